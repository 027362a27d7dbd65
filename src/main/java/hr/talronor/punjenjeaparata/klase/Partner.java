/*
 * Immutable partner record with fifteen public final fields: two int keys, Kljuc and Sifra, and
 * thirteen String address and contact values. Only the constructor sets them.
 */
package hr.talronor.punjenjeaparata.klase;

public class Partner {

    public final int    Kljuc;
    public final int    Sifra;
    public final String Naziv;
    public final String Ulica;
    public final String Kbroj;
    public final String Posta;
    public final String Mjesto;
    public final String Drzava;
    public final String Email;
    public final String Telefon;
    public final String Fax;
    public final String Kontakt;
    public final String KontaktNaziv;
    public final String PdvId;
    public final String OIB;

    /**
     * OIB comes before PdvId in the parameter list but after it in the field list. Swapping these
     * two strings at a call site compiles silently, because both are String.
     */
    public Partner(int kljuc, int sifra, String Naziv, String Ulica, String Kbroj, String Posta, String Mjesto, String Drzava, String Email, String Telefon, String Fax, String Kontakt, String KontaktNaziv, String OIB, String PdvId) {
        this.Kljuc     = kljuc;
        this.Sifra     = sifra;
        this.Naziv     = Naziv;
        this.Ulica     = Ulica;
        this.Kbroj     = Kbroj;
        this.Posta     = Posta;
        this.Mjesto    = Mjesto;
        this.Drzava    = Drzava;
        this.Email     = Email;
        this.Telefon   = Telefon;
        this.Fax       = Fax;
        this.Kontakt   = Kontakt;
        this.KontaktNaziv = KontaktNaziv;
        this.PdvId     =PdvId;
        this.OIB       =OIB;
    }
}
