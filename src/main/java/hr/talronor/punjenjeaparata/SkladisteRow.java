/*
 * Holder for one warehouse row: the constructor stores all seven values, and the getters return
 * them as given, with no checks.
 */
package hr.talronor.punjenjeaparata;

/**
 * One row of skladista. tip is the tip of the waiting stavke in SkladistaCekanje, 0 elsewhere.
 */
public class SkladisteRow {

    private String oznaka;
    private String naziv;
    private String adresa;
    private String mjesto;
    private int id;
    private int tip;
    private String vrsta;

    /**
     * The arguments follow the field order, with id after the four texts and vrsta last, so
     * callers must pass each value in exactly that position.
     */
    public SkladisteRow(String oznaka, String naziv, String adresa, String mjesto, int id, int tip, String vrsta) {
        this.oznaka = oznaka;
        this.naziv = naziv;
        this.adresa = adresa;
        this.mjesto = mjesto;
        this.id = id;
        this.tip = tip;
        this.vrsta = vrsta;
    }

    public String getoznaka() {
        return oznaka;
    }

    public String getNaziv() {
        return naziv;
    }

    public String getadresa() {
        return adresa;
    }

    public String getmjesto() {
        return mjesto;
    }

    public int getID() {
        return id;
    }

    public int getTip() {
        return tip;
    }
}
