/*
 * Mutable holder for a list of VoziloKilometri readings with an Uspjesno status and a Greska
 * string.
 */
package hr.talronor.punjenjeaparata.klase;

import java.util.List;

public class VoziloPrijenos {

    private List<VoziloKilometri> VozilaKilometri;
    private int Uspjesno;
    private String Greska;

    /**
     * Greska starts as "" and Uspjesno as 0, but VozilaKilometri stays null until
     * setVozilaKilometri is called.
     */
    public VoziloPrijenos() {
        this.Uspjesno = 0;
        this.Greska   = "";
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

    public List<VoziloKilometri> getVozilaKilometri() { return VozilaKilometri; }

    public void setVozilaKilometri(List<VoziloKilometri> voziloKilometri) {
        this.VozilaKilometri = voziloKilometri;
    }

}
