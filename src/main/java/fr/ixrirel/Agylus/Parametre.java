/*
 * Holds the description and current value of one parameter in public fields that the constructor
 * sets: names in two languages, unit, address, size in bytes, type label, precision, limits, write
 * and display flags, period, and maps of possible values. A static helper finds the key for a
 * given value in such a map.
 */
package fr.ixrirel.Agylus;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Classe des paramètres qui permet d'avoir un accés simple aux informations des paramètres.
 */

public class Parametre {

    /**
     * Labels a Parametre's Type can hold. Type is a plain String, and the constructor does not
     * check it against these.
     */
    public static final String LABEL_CHAR = "char";
    public static final String LABEL_SHORT = "short";
    public static final String LABEL_FLOAT = "float";
    public static final String LABEL_STRING = "string";
    public static final String LABEL_LONG = "long";
    public static final String LABEL_DATE = "date";



    public String Nom = null;
    public String NomEnglish = null;

    public String Unite = null;
    public double Valeur =0.0;
    public String Texte = "";

    public String Adresse = "";

    /** Taille en octet*/
    public int Taille = 4;
    public String Type = "";

    public float Precision = 1;
    public float Min = 0;
    public float Max = 0;
    public boolean Ecriture = false;
    public float Periode =0;
    public boolean Affichable = false;

    /**
     * Raw maps that the constructor replaces with the caller's own map objects, without copying
     * them.
     */
    public Map ValeurPossibles  = new HashMap();
    public Map ValeurPossiblesEnglish = new HashMap();

    public Parametre(String Nom, String NomEnglish, String Unite, double Valeur, String Adresse, int Taille, String Type, float Precision,
                     float Min, float Max, boolean Ecriture, float Periode, boolean Affichable, Map ValeurPossibles, Map ValeurPossiblesEnglish) {
        this.Nom = Nom;
        this.NomEnglish = NomEnglish;
        this.Unite = Unite;
        this.Valeur=Valeur;
        this.Adresse = Adresse;
        this.Taille = Taille;
        this.Type = Type;
        this.Precision = Precision;
        this.Min = Min;
        this.Max = Max;
        this.Ecriture = Ecriture;
        this.Periode = Periode;
        this.Affichable=Affichable;

        this.ValeurPossibles = ValeurPossibles;
        this.ValeurPossiblesEnglish = ValeurPossiblesEnglish;
    }


    /**
     * Scans the entries in the map's iteration order and returns the key of the first whose value
     * equals value. Objects.equals lets a null value match a null entry value. Returns null when
     * nothing matches, which looks the same as a null key. With a HashMap and a value shared by
     * several keys, which key comes back is not fixed.
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (Objects.equals(value, entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

}
