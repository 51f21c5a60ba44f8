#!/usr/bin/env bash
# Build step called by Maven (generate-sources): unpacks the support library AARs (their classes into
# target/classes, their res/ for aapt), generates R with Debian's aapt and writes the configuration
# that Robolectric reads from the test class path.
set -euo pipefail
cible=$1
framework=$2
racine=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$cible/aar-x"
mkdir -p "$cible/aar-x" "$cible/classes" "$cible/test-classes/com/android/tools" "$cible/generated-sources/r"
res=()
paquets=()
for aar in $(cd "$cible/aar" && find . -name '*.aar' | sort); do
  d="$cible/aar-x/$(dirname "$aar" | tr '/' '_')"
  unzip -qo "$cible/aar/$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$cible/classes"; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  paquets+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M "$racine/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$racine/src/main/res" "${res[@]}" --extra-packages "$(IFS=:; echo "${paquets[*]}")" \
  -J "$cible/generated-sources/r" -F "$cible/ressources.ap_"
cat > "$cible/test-classes/com/android/tools/test_config.properties" <<FIN
android_merged_manifest=$racine/src/main/AndroidManifest.xml
android_resource_apk=$cible/ressources.ap_
android_custom_package=fr.ixrirel.Agylus
FIN
