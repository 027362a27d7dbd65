/*
 * Single item record that carries ids, a date and UUID as strings, a price and quantity as
 * doubles, warehouse and article keys and a user name. Apart from Korisnik, which also has a
 * setter, values can only be set through the full constructor, and every field can be read through
 * its getter.
 */
package hr.talronor.punjenjeaparata.klase;

public class AparatStavka {

    private int Id;
    private int Tip;
    private String Datum;
    private String UUid;
    private double Cijena;
    private double Kolicina;
    private int Skladiste;
    private int SkladisteKorisnik;
    private int IdDok;
    private int Artikl;
    private int Kljuc;
    private String Korisnik;
    /**
     * Leaves every field at its default: 0 for ints, 0.0 for doubles and null for Datum, UUid and
     * Korisnik.
     */
    public AparatStavka() {
    }

    /**
     * The parameter order differs from the field order. For example, skladiste comes second and
     * kljuc last, so positional callers must follow this signature and not the field list.
     */
    public AparatStavka(int id, int skladiste, int tip, String korisnik, int artikl, double kolicina, double cijena, String datum, String uuid, int idDok, int skladisteKorisnik, int kljuc) {
        this.Id = id;
        this.Skladiste = skladiste;
        this.Tip = tip;
        this.Korisnik = korisnik;
        this.Artikl = artikl;
        this.Kolicina = kolicina;
        this.Cijena = cijena;
        this.UUid = uuid;
        this.IdDok = idDok;
        this.SkladisteKorisnik = skladisteKorisnik;
        this.Datum = datum;
        this.Kljuc = kljuc;
    }

    public String getKorisnik() {
        return Korisnik;
    }

    public void setKorisnik(String korisnik) {
        this.Korisnik = korisnik;
    }

    public int getId() {
        return Id;
    }

    public int getTip() {
        return Tip;
    }

    public String getDatum() {
        return Datum;
    }

    public String getUUid() {
        return UUid;
    }

    public double getCijena() {
        return Cijena;
    }

    public double getKolicina() {
        return Kolicina;
    }

    public int getSkladiste() {
        return Skladiste;
    }

    public int getSkladisteKorisnik() {
        return SkladisteKorisnik;
    }

    public int getIdDok() {
        return IdDok;
    }

    public int getArtikl() {
        return Artikl;
    }

    public int getKljuc() {
        return Kljuc;
    }
}
