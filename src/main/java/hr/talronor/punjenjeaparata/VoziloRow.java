/*
 * Holds one row of the vozila table for the vehicle picker: the table id, the vehicle code from
 * sif_vozila, the model and the registration text, each with a plain getter and setter.
 */
package hr.talronor.punjenjeaparata;

public class VoziloRow {

    private int id;
    private int sif_vozilo;
    private String model;
    private String reg_oznaka;


    public VoziloRow(int id, int sif_vozilo, String model, String reg_oznaka ){
        this.id = id;
        this.sif_vozilo = sif_vozilo;
        this.model = model;
        this.reg_oznaka = reg_oznaka;
    }

    public String getModel(){
        return model;
    }
    public void setModel(String model) {
        this.model = model;
    }
    public String getReg_oznaka(){
        return reg_oznaka;
    }
    public void setReg_oznaka(String reg_oznaka) {
        this.reg_oznaka = reg_oznaka;
    }
    public int getId(){
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getSif_vozilo(){
        return sif_vozilo;
    }
    public void setSif_vozilo(int sif_vozilo) {
        this.sif_vozilo = sif_vozilo;
    }

}
