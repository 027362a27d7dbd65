/*
 * Mutable request record carrying credentials, an AparatId, Poduzece and OrgJedinica keys, a date
 * range as strings, a label and a hash string, plus a nested WmZahtjevExtra. Plain setters fill
 * the scalars. The two setZahtjevPopuniExtra overloads each replace the nested object with a
 * freshly built one rather than editing the current one.
 */
package hr.talronor.punjenjeaparata.klase;

public class WmZahtjev {

    private String Korisnik;
    private String Lozinka;
    private String AparatId;
    private int    Poduzece;
    private int    OrgJedinica;
    private String OdDatuma;
    private String DoDatuma;
    private String ZahtjevOznaka;
    private String MDHash;
    /**
     * Created eagerly, so getZahtjevExtra does not return null unless setZahtjevExtra is given
     * null.
     */
    private WmZahtjevExtra ZahtjevExtra = new WmZahtjevExtra();

    public String getKorisnik() {
        return Korisnik;
    }

    public void setKorisnik(String korisnik) {
        this.Korisnik = korisnik;
    }

    public String getLozinka() {
        return Lozinka;
    }

    public void setLozinka(String lozinka) {
        this.Lozinka = lozinka;
    }

    public String getAparatId() {
        return AparatId;
    }

    public void setAparatId(String aparatId) {
        this.AparatId = aparatId;
    }

    public int getPoduzece() {
        return Poduzece;
    }

    public void setPoduzece(int poduzece) {
        this.Poduzece = poduzece;
    }

    public int getOrgJedinica() {
        return OrgJedinica;
    }

    public void setOrgJedinica(int orgJedinica) {
        this.OrgJedinica = orgJedinica;
    }

    public String getOdDatuma() {
        return OdDatuma;
    }

    public void setOdDatuma(String odDatuma) {
        this.OdDatuma = odDatuma;
    }

    public String getDoDatuma() {
        return DoDatuma;
    }

    public void setDoDatuma(String doDatuma) {
        this.DoDatuma = doDatuma;
    }

    public String getZahtjevOznaka() {
        return ZahtjevOznaka;
    }

    public void setZahtjevOznaka(String zahtjevOznaka) {
        this.ZahtjevOznaka = zahtjevOznaka;
    }

    public String getMDHash() {
        return MDHash;
    }

    public void setMDHash(String MDHash) {
        this.MDHash = MDHash;
    }

    public WmZahtjevExtra getZahtjevExtra() {
        return ZahtjevExtra;
    }

    public void setZahtjevExtra(WmZahtjevExtra zahtjevExtra) {
        this.ZahtjevExtra = zahtjevExtra;
    }

    /**
     * Builds a new WmZahtjevExtra and replaces the old one, so any value set earlier is lost. For
     * example, a PartnerKljuc of 7 set earlier drops back to 0, and VrstaDokumenta, Artikl and
     * Spremnik drop back to null.
     */
    public void setZahtjevPopuniExtra(String PartnerNaziv, int BrojDokumenta, String Skladista, String Dogadjaji) {
        WmZahtjevExtra zahtjev = new WmZahtjevExtra();

        zahtjev.setPartnerNaziv   (PartnerNaziv);
        zahtjev.setBrojDokumenta  (BrojDokumenta);
        zahtjev.setSkladista      (Skladista);
        zahtjev.setDogadjaji      (Dogadjaji);

        this.ZahtjevExtra = zahtjev;
    }

    /**
     * Same as the four-argument form, but also sets PartnerKljuc and VrstaDokumenta. Artikl and
     * Spremnik still come out null, because neither overload sets them.
     */
    public void setZahtjevPopuniExtra(String PartnerNaziv, int BrojDokumenta, String Skladista, String Dogadjaji, int PartnerKljuc, String VrstaDokumenta) {
        WmZahtjevExtra zahtjev = new WmZahtjevExtra();

        zahtjev.setPartnerNaziv   (PartnerNaziv);
        zahtjev.setBrojDokumenta  (BrojDokumenta);
        zahtjev.setSkladista      (Skladista);
        zahtjev.setDogadjaji      (Dogadjaji);
        zahtjev.setPartnerKljuc   (PartnerKljuc);
        zahtjev.setVrstaDokumenta (VrstaDokumenta);

        this.ZahtjevExtra = zahtjev;
    }

}
