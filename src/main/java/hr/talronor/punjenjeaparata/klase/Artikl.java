/*
 * Immutable article record with public final fields and no methods beyond the constructor, which
 * copies every argument as given.
 */
package hr.talronor.punjenjeaparata.klase;

public class Artikl {

    public final String artikl;
    public final String naziv;
    public final Double cijena;
    public final String barcode;
    public final int    id;
    public final String jmj;
    public final String grupa;
    public final String grupanaziv;

    /**
     * cijena and limit_kolicina are boxed Double and can hold null, unlike the primitive id.
     * Readers must check them for null before unboxing.
     */
    public final Double limit_kolicina;
    public final String limit_jmj;

    public Artikl(String artikl, String naziv, Double cijena, String barcode, int id, String jmj, String grupa, String grupanaziv, Double limit_kolicina, String limit_jmj) {
        this.artikl    = artikl;
        this.naziv     = naziv;
        this.cijena    = cijena;
        this.barcode   = barcode;
        this.id        = id;
        this.jmj       = jmj;
        this.grupa     = grupa;
        this.grupanaziv= grupanaziv;
        this.limit_kolicina = limit_kolicina;
        this.limit_jmj = limit_jmj;
    }
}
