/*
 * Holds one service record as plain fields: record id, document GUID, warehouse number, two date
 * values, user fields, a note and one more string, each with a getter and setter. Nothing is
 * validated, parsed or copied, so nulls and any string values are stored as given.
 */
package hr.talronor.punjenjeaparata;

public class ServisRow {
    private int Id;
    private String DocGuid;
    private int Skladiste;
    /**
     * Datum and DatUno are kept as text exactly as supplied; no date parsing happens here.
     */
    private String Datum;
    private String DatUno;
    private String Korisnik;
    private String KorisnikNaziv;
    private String KorisnikOriginal;
    private String Napomena;
    private String Ostalo;

    /**
     * Parameter order differs from field order: KorisnikOriginal is the last argument, after
     * Napomena and Ostalo, so callers must pass the original user tenth, not eighth.
     */
    public  ServisRow(int Id, String DocGuid, int Skladiste, String Datum, String DatUno, String Korisnik,
                      String KorisnikNaziv, String Napomena, String Ostalo, String KorisnikOriginal) {
        this.Id = Id;
        this.DocGuid = DocGuid;
        this.Skladiste = Skladiste;
        this.Datum = Datum;
        this.DatUno = DatUno;
        this.Korisnik = Korisnik;
        this.KorisnikNaziv = KorisnikNaziv;
        this.KorisnikOriginal = KorisnikOriginal;
        this.Napomena = Napomena;
        this.Ostalo = Ostalo;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public String getDocGuid() {
        return DocGuid;
    }

    public void setDocGuid(String docGuid) {
        this.DocGuid = docGuid;
    }

    public int getSkladiste() {
        return Skladiste;
    }

    public void setSkladiste(int skladiste) {
        this.Skladiste = skladiste;
    }

    public String getDatum() {
        return Datum;
    }

    public void setDatum(String datum) {
        this.Datum = datum;
    }

    public String getDatUno() {
        return DatUno;
    }

    public void setDatUno(String datUno) {
        this.DatUno = datUno;
    }

    public String getKorisnik() {
        return Korisnik;
    }

    public void setKorisnik(String korisnik) {
        this.Korisnik = korisnik;
    }

    public String getKorisnikOriginal() { return KorisnikOriginal; }

    public void setKorisnikOriginal(String korisnikOriginal) { this.KorisnikOriginal = korisnikOriginal; }

    public String getKorisnikNaziv() {
        return KorisnikNaziv;
    }

    public void setKorisnikNaziv(String KorisnikNaziv) {
        this.KorisnikNaziv = KorisnikNaziv;
    }

    public String getNapomena() {
        return Napomena;
    }

    public void setNapomena(String napomena) {
        this.Napomena = napomena;
    }

    public String getOstalo() {
        return Ostalo;
    }

    public void setOstalo(String ostalo) {
        this.Ostalo = ostalo;
    }
}
