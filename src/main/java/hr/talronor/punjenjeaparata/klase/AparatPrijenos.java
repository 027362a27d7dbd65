/*
 * Mutable carrier that groups AparatStavka items and ServisRow entries under a Poduzece and
 * OrgJedinica pair, with an integer Uspjesno status and a Greska string. Nothing is initialised,
 * so both lists start null, the ints start at 0 and Greska starts null until a setter runs.
 */
package hr.talronor.punjenjeaparata.klase;

import hr.talronor.punjenjeaparata.ServisRow;

import java.util.List;

public class AparatPrijenos {

    private int Poduzece;
    private int OrgJedinica;
    /**
     * Stored by reference. The list passed to setStavke is the same object getStavke later
     * returns, so changes made through either are shared.
     */
    private List<AparatStavka> Stavke;
    private List<ServisRow> Servisi;
    private int Uspjesno;
    private String Greska;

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

    public List<AparatStavka> getStavke() {
        return Stavke;
    }

    /**
     * The parameter is named dokumenti, but it fills Stavke.
     */
    public void setStavke(List<AparatStavka> dokumenti) {
        this.Stavke = dokumenti;
    }

    public List<ServisRow> getServisi() {
        return Servisi;
    }

    public void setServisi(List<ServisRow> servisi) {
        this.Servisi = servisi;
    }

    public int getUspjesno() {
        return Uspjesno;
    }

    public void setUspjesno(int uspjesno) {
        this.Uspjesno = uspjesno;
    }

    public String getGreska() {
        return Greska;
    }

    public void setGreska(String greska) {
        this.Greska = greska;
    }
}
