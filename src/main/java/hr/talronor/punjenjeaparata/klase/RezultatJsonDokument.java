/*
 * Per-document outcome entry with a string id, an int Akcija, a Boolean Uspjelo flag and a Razlog
 * string, accessed through plain getters and setters.
 */
package hr.talronor.punjenjeaparata.klase;

public class RezultatJsonDokument {

    private String DokumentId;
    private int Akcija;
    /**
     * A boxed Boolean, so null is a third state besides true and false. Unboxing it while it is
     * still unset throws a NullPointerException.
     */
    private Boolean Uspjelo;
    private String Razlog;

    public String getDokumentId() {
        return DokumentId;
    }

    public void setDokumentId(String DokumentId) {
        this.DokumentId = DokumentId;
    }

    public int getAkcija() {
        return Akcija;
    }

    public void setAkcija(int Akcija) {
        this.Akcija = Akcija;
    }

    public Boolean getUspjelo() {
        return Uspjelo;
    }

    public void setUspjelo(Boolean Uspjelo) {
        this.Uspjelo = Uspjelo;
    }

    public String getRazlog() {
        return Razlog;
    }

    public void setRazlog(String Razlog) {
        this.Razlog = Razlog;
    }
}
