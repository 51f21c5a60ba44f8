/*
 * Pairs a phone number with a name in two public mutable fields.
 */
package fr.ixrirel.Agylus;

public class ContactTelephoneSMS {

   public String numero;
   public String nom;

   public ContactTelephoneSMS(String Numero, String Nom)
   {
      this.numero = Numero;
      this.nom = Nom;
   }

}
