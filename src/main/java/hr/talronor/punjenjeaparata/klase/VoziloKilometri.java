/*
 * Mutable odometer entry tying a kilometre reading and a date string to a vehicle code and a user
 * name, set by the constructor and read or changed through uppercase Get and Set accessors.
 */
package hr.talronor.punjenjeaparata.klase;

public class VoziloKilometri {

    /**
     * kljuc is only set by the constructor. It has no getter or setter here, so no method of this
     * class exposes it.
     */
    private int kljuc;
    private int sif_vozilo;
    private String datum;
    private int kilometri;
    private String korisnik;

    public VoziloKilometri(int kljuc, int sif_vozilo, String datum, int kilometri, String korisnik) {
        this.kljuc = kljuc;
        this.sif_vozilo = sif_vozilo;
        this.datum = datum;
        this.kilometri = kilometri;
        this.korisnik = korisnik;
    }

    public int GetSifVozilo() {
        return sif_vozilo;
    }

    public void SetSifVozilo(int sif_vozilo) {
        this.sif_vozilo = sif_vozilo;
    }

    public String GetDatum() {
        return datum;
    }

    public void SetDatum(String datum) {
        this.datum = datum;
    }

    public String GetKorisnik() {
        return korisnik;
    }

    public void SetKorisnik(String korisnik) {
        this.korisnik = korisnik;
    }

    public int GetKilometri() {
        return kilometri;
    }

    public void SetKilometri(int kilometri) {
        this.kilometri = kilometri;
    }

}
