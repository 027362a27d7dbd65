/*
 * Mutable set of extra request fields: a partner key and name, a document number, Skladista and
 * Dogadjaji strings, Artikl, Spremnik and a document type. WmZahtjev either holds one instance
 * made at construction or replaces it with a new instance from its setZahtjevPopuniExtra
 * overloads.
 */
package hr.talronor.punjenjeaparata.klase;

public class WmZahtjevExtra {

    /**
     * The ints default to 0 and the strings to null, so an unset PartnerKljuc is indistinguishable
     * from a key of 0.
     */
    private int    PartnerKljuc;
    private String PartnerNaziv;
    private int    BrojDokumenta;
    private String Skladista;
    private String Dogadjaji;
    /**
     * Neither WmZahtjev fill overload sets Artikl or Spremnik, so they change only through their
     * own setters here.
     */
    private String Artikl;
    private String Spremnik;
    private String VrstaDokumenta;

    public int getPartnerKljuc() {
        return PartnerKljuc;
    }

    public void setPartnerKljuc(int PartnerKljuc) { this.PartnerKljuc = PartnerKljuc;
    }

    public String getPartnerNaziv() {
        return PartnerNaziv;
    }

    public void setPartnerNaziv(String PartnerNaziv) { this.PartnerNaziv = PartnerNaziv;
    }

    public int getBrojDokumenta() { return BrojDokumenta; }

    public void setBrojDokumenta(int BrojDokumenta) { this.BrojDokumenta = BrojDokumenta;
    }

    public String getSkladista() {
        return Skladista;
    }

    public void setSkladista(String Skladista) {
        this.Skladista = Skladista;
    }

    public String getDogadjaji() { return Dogadjaji; }

    public void setDogadjaji(String Dogadjaji) { this.Dogadjaji = Dogadjaji;
    }

    public String getArtikl() {
        return Artikl;
    }

    public void setArtikl(String Artikl) {
        this.Artikl = Artikl;
    }

    public String getSpremnik() {
        return Spremnik;
    }

    public void setSpremnik(String Spremnik) {
        this.Spremnik = Spremnik;
    }

    public String getVrstaDokumenta() { return VrstaDokumenta; }

    public void setVrstaDokumenta(String VrstaDokumenta) {
        this.VrstaDokumenta = VrstaDokumenta;
    }
}
