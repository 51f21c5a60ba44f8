package fr.ixrirel.Agylus;

import java.util.Date;

/**
 * Un contact du carnet de l'Agylus, tel que la carte le décrit sur 20 octets.
 */
public class Contact {
    public String numRadio;
    public int EtatContact;
    public int EtatSurveillanceContact;
    public int indiceListeMemoireT4R3;
    public Date LastSeenDate;
    public int RSSIMoy;
    public int RSSIMin;
    public int ValTimeoutTicContact;
    public int CompteurRsRssiOK;
}
