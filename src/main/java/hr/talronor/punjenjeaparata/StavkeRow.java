/*
 * Value holder: the constructor stores article code, name, price, quantity and id, and the getters
 * return them as given.
 */
package hr.talronor.punjenjeaparata;

/**
 * One entered stavke row as the lists show it: article code, name, price and quantity.
 */
public class StavkeRow {

    private String artikl;
    private String naziv;
    private Double cijena;
    private Double kolicina;
    private int id;
    private String izSkladista;

    /**
     * id is the last argument. InternoSkladiste passes the kartica row id here, and its price and
     * quantity arrive autoboxed from cursor doubles.
     */
    public StavkeRow(String artikl, String naziv, Double cijena, Double kolicina, int id) {
        this.artikl = artikl;
        this.naziv = naziv;
        this.cijena = cijena;
        this.kolicina = kolicina;
        this.id = id;
    }

    public String getArtikl() {
        return artikl;
    }

    public String getNaziv() {
        return naziv;
    }

    public Double getCijena() {
        return cijena;
    }

    public Double getKolicina() {
        return kolicina;
    }

    public int getID() {
        return id;
    }

    public String getIzSkladista() {
        return izSkladista;
    }
}
