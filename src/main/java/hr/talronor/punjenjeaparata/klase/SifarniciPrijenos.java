/*
 * Mutable bundle of Partner, Artikl and Vozilo lists with an Uspjesno status and three strings:
 * Greska, Dodatno and Oznaka. The constructor gives the scalars defined starting values, while
 * each list stays null until its setter is called.
 */
package hr.talronor.punjenjeaparata.klase;

import java.util.List;

public class SifarniciPrijenos {

    private List<Partner> Partneri;
    private List<Artikl>  Artikli;
    private List<Vozilo>  Vozila;
    private int Uspjesno;
    private String Greska;
    private String Dodatno;
    private String Oznaka;

    /**
     * Starts the strings as "" and Uspjesno as 0, so getGreska, getDodatno and getOznaka return ""
     * rather than null on a fresh instance. No list is created here, so getPartneri, getArtikli
     * and getVozila still return null.
     */
    public SifarniciPrijenos() {
        this.Uspjesno = 0;
        this.Greska   = "";
        this.Dodatno   = "";
        this.Oznaka   = "";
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

    public List<Partner> getPartneri() {
        return Partneri;
    }

    public void setPartneri(List<Partner> partneri) {
        this.Partneri = partneri;
    }

    public List<Artikl> getArtikli() {
        return Artikli;
    }

    /**
     * The parameter names sifre_artikala and sifre_vozila differ from the fields they fill,
     * Artikli and Vozila.
     */
    public void setArtikli(List<Artikl> sifre_artikala) {
        this.Artikli = sifre_artikala;
    }

    public List<Vozilo> getVozila() {
        return Vozila;
    }

    public void setVozila(List<Vozilo> sifre_vozila) {
        this.Vozila = sifre_vozila;
    }

    public String getDodatno() {
        return Dodatno;
    }

    public void setDodatno(String dodatno) {
        this.Dodatno = dodatno;
    }

    public String getOznaka() {
        return Oznaka;
    }

    public void setOznaka(String oznaka) {
        this.Oznaka = oznaka;
    }

}
