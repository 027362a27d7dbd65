/*
 * Mutable vehicle record holding sif_vozilo, model and registarska_oznaka, set first by the
 * constructor and changeable later through its accessors.
 */
package hr.talronor.punjenjeaparata.klase;

public class Vozilo {

    private int sif_vozilo;
    private String model;
    private String registarska_oznaka;

    public Vozilo(int sif_vozilo, String model, String registarska_oznaka) {
        this.sif_vozilo = sif_vozilo;
        this.model = model;
        this.registarska_oznaka = registarska_oznaka;
    }

    /**
     * The accessors start with an uppercase Get and Set, so code that looks up lowercase get and
     * set methods by name will not find them.
     */
    public int GetSifVozilo(){
        return sif_vozilo;
    }
    public void SetSifVozilo(int sif_vozilo){
        this.sif_vozilo = sif_vozilo;
    }

    public String GetModel(){
        return model;
    }
    public void SetModel(String model){
        this.model = model;
    }

    public String GetRegOznaka(){
        return registarska_oznaka;
    }
    public void SetRegOznaka(String oznaka){
        this.registarska_oznaka = oznaka;
    }

}
