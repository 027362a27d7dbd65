/*
 * Mutable result holder with a Tip label, two int status values and five lists: error messages,
 * other messages, two lists of action strings and one RezultatJsonDokument per document. Every
 * list starts null and is stored by reference as passed.
 */
package hr.talronor.punjenjeaparata.klase;

import java.util.List;

public class RezultatJson {

    private String Tip;
    private int UspjesanZapis;
    private int UspjesnoAzuriranjeNetis;
    /**
     * Greske, Poruke, AkcijaOk and AkcijaNotOk stay null, not empty, until set, so readers must
     * guard against null before iterating.
     */
    private List<String> Greske;
    private List<String> Poruke;
    private List<String> AkcijaOk;
    private List<String> AkcijaNotOk;
    /**
     * Per-document outcomes, one RezultatJsonDokument each, kept alongside the summary counters
     * above.
     */
    private List<RezultatJsonDokument> RezultatPoDokumentu;

    public String getTip() {
        return Tip;
    }

    public void setTip(String Tip) {
        this.Tip = Tip;
    }

    public int getUspjesanZapis() {
        return UspjesanZapis;
    }

    public void setUspjesanZapis(int UspjesanZapis) {
        this.UspjesanZapis = UspjesanZapis;
    }

    public int getUspjesnoAzuriranjeNetis() {
        return UspjesnoAzuriranjeNetis;
    }

    public void setUspjesnoAzuriranjeNetis(int UspjesnoAzuriranjeNetis) {
        this.UspjesnoAzuriranjeNetis = UspjesnoAzuriranjeNetis;
    }

    public List<String> getGreske() {
        return Greske;
    }

    public void setGreske(List<String> Greske) {
        this.Greske = Greske;
    }

    public List<String> getPoruke() {
        return Poruke;
    }

    public void setPoruke(List<String> Poruke) {
        this.Poruke = Poruke;
    }

    public List<String> getAkcijaOk() { return AkcijaOk;}

    /**
     * Both setters name their parameter Dokumenti but store into AkcijaOk and AkcijaNotOk.
     */
    public void setAkcijaOk(List<String> Dokumenti) { this.AkcijaOk = Dokumenti;}

    public List<String> getAkcijaNotOk() { return AkcijaNotOk;}

    public void setAkcijaNotOk(List<String> Dokumenti) { this.AkcijaNotOk = Dokumenti;}

    public List<RezultatJsonDokument> getRezultatPoDokumentu() {
        return RezultatPoDokumentu;
    }

    public void setRezultatPoDokumentu(List<RezultatJsonDokument> RezultatPoDokumentu) {
        this.RezultatPoDokumentu = RezultatPoDokumentu;
    }
}
