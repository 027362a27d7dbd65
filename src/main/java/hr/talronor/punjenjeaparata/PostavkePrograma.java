/*
 * Edits the one settings row (id 1) of the parametri table. onCreate binds the fields, hooks the
 * save button and then fills the fields from that row. Saving writes every field back to the row
 * and then copies server, base names, company and unit into static fields of funkcije. The view
 * fields must be bound before ucitajPodatake runs, because it writes straight into them.
 */
package hr.talronor.punjenjeaparata;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

public class PostavkePrograma extends AppCompatActivity {

    /**
     * Each input maps to one column of parametri: POD to poduzece, OJ to oj, Server to webserver,
     * Baza to glavna and Pomocna to pomocna.
     */
    EditText paramPOD;
    EditText paramOJ;
    EditText paramServer;
    EditText paramPomocna;
    EditText paramBaza;
    /**
     * Stored as the integer column tipunosa, with 1 for on and 0 for off.
     */
    Switch samoINV;

    Button zapis;

    TextView txtOpisArtikl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postavke_programa);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        paramServer =  findViewById(R.id.paramServer);
        paramPomocna =  findViewById(R.id.paramPomocna);
        paramBaza =  findViewById(R.id.paramBaza);
        paramPOD =  findViewById(R.id.paramPod);
        paramOJ = findViewById(R.id.paramOJ);
        samoINV = findViewById(R.id.switchINV);

        zapis = findViewById(R.id.zapisParam);
        zapis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zapisPodataka();
            }
        });

        ucitajPodatake();
    }

    /**
     * Reads the settings row once and copies each column into its field. If the row is missing,
     * the cursor stays before the first row and the first getString throws. That exception is
     * caught and shown as a toast, and the fields keep their layout values.
     */
    void ucitajPodatake() {

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        Cursor cur = null;
        try {

            cur = dbHelper.VratiPodatkeRaw("SELECT * FROM parametri WHERE id=1");
            if (cur != null) {
                cur.moveToFirst();

                paramPOD.setText(cur.getString(cur.getColumnIndexOrThrow("poduzece")));
                paramOJ.setText(cur.getString(cur.getColumnIndexOrThrow("oj")));
                paramServer.setText(cur.getString(cur.getColumnIndexOrThrow("webserver")));
                paramBaza.setText(cur.getString(cur.getColumnIndexOrThrow("glavna")));
                paramPomocna.setText(cur.getString(cur.getColumnIndexOrThrow("pomocna")));
                int chkTmp = cur.getInt(cur.getColumnIndexOrThrow("tipunosa"));
                // The switch is only ever turned on here. Any value other than 1 leaves it as the
                // layout sets it.
                if (chkTmp == 1) samoINV.setChecked(true);
            }
        } catch (Exception ex) {
            Toast.makeText(this, "ERROR: " + ex.toString(), Toast.LENGTH_LONG).show();
        } finally {
            // The cursor is closed before the helper, on every path, including after an exception.
            if (cur != null) cur.close();
            dbHelper.close();
        }
    }

    void zapisPodataka() {

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        // Maps the switch to the stored integer, so checked gives "1" and unchecked gives "0".
        int valSwitch = 0;
        if (samoINV.isChecked()) {
            valSwitch = 1;
        }
        // Column names and values are paired by position, so both arrays must keep the same order.
        // Only the row with id 1 is updated.
        dbHelper.UpdatePodatke("parametri", new String[]{"poduzece","oj","glavna","pomocna","tipunosa","webserver"},
                new String[]{ paramPOD.getText().toString(),paramOJ.getText().toString(),paramBaza.getText().toString(),paramPomocna.getText().toString(), String.valueOf(valSwitch),paramServer.getText().toString()}, "id=?", new String[]{"1"});
        dbHelper.close();
        Toast.makeText(this, "Podaci su zapisani!", Toast.LENGTH_LONG).show();

        //Još nove parametre u globalne postavke
        try {
            // The row is already written at this point. The server and bases are taken first; if
            // company or unit is not an integer, Integer.valueOf throws and the error is shown.
            funkcije.pubWebServerPrijenos = paramServer.getText().toString();
            funkcije.pubWebServerBaza = paramBaza.getText().toString();
            funkcije.pubWebServerBazaPom = paramPomocna.getText().toString();
            funkcije.pubPoduzece =  Integer.valueOf(paramPOD.getText().toString());
            funkcije.pubOJ = Integer.valueOf(paramOJ.getText().toString());
        }
        catch (Exception ex) {
            Toast.makeText(this, "ERROR: " + ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

}
