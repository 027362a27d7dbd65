/*
 * Holds one article row: code, name, nullable price, id, unit and an optional quantity limit with
 * its own unit, as plain fields behind getters and setters. The list screen builds these from the
 * article table, and its adapter displays them and filters them by name.
 */
package hr.talronor.punjenjeaparata;

public class ArtiklRow {

    private String artikl;
    private String naziv;
    private Double cijena; //Value can be null (Double is object, double is primitive)
    private int id;
    private String jmj;
    /**
     * Like cijena, this is a boxed value that may be null; the list screen fills it with 0.0 and
     * leaves limit_jmj empty.
     */
    private Double limit_kolicina;
    private String limit_jmj;

    public ArtiklRow(String artikl, String naziv, Double cijena, int id, String jmj, Double limit_kolicina, String limit_jmj) {
        super();
        this.artikl = artikl;
        this.naziv = naziv;
        this.cijena = cijena;
        this.id = id;
        this.jmj = jmj;
        this.limit_kolicina = limit_kolicina;
        this.limit_jmj=limit_jmj;
    }

    public String getArtikl() {
        return artikl;
    }

    public void setArtikl(String artikl) {
        this.artikl = artikl;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public Double getCijena() {
        return cijena;
    }

    public void setCijena(Double cijena) {
        this.cijena = cijena;
    }

    public String getJmj() {
        return jmj;
    }

    public void setJmj(String jmj) {
        this.jmj = jmj;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Double getLimit_kolicina() {
        return limit_kolicina;
    }

    public void setLimit_kolicina(Double limit_kolicina) {
        this.limit_kolicina = limit_kolicina;
    }

    public String getLimit_jmj() {
        return limit_jmj;
    }

    public void setLimit_jmj(String limit_jmj) {
        this.limit_jmj = limit_jmj;
    }

    @Override
    public String toString() {
        // Gives the name first, then the code on a second line.
        return naziv + "\n" + artikl;
    }
}
