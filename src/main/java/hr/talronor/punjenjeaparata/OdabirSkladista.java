/*
 * Lets the user pick a row of the local skladista table by its oznaka code, typed, scanned or
 * found through a search screen, and returns that row to the calling activity. Each input path
 * ends in provjeriSifru, which looks the code up ignoring case and fills the description label.
 * ProvjeraSkladistaSifre then either asks for confirmation or finishes at once, returning
 * skladiste_id as sklad_result and the label text as skladnaz_result. provjeriSifru writes
 * nskladiste and nazivsklad, which the dialog and the result read, so it must run before them.
 */
package hr.talronor.punjenjeaparata;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class OdabirSkladista extends AppCompatActivity {
    EditText txtBCskladiste;
    TextView txtOpisSkladiste;
    Button skeniraj;
    Button okskladiste;
    Button cancskladiste;
    Button trazi;

    /**
     * Set false before each scan and then set to the lookup result when a scanned or searched code
     * comes back.
     */
    boolean dobrasifra;
    String nazivsklad;
    private Handler handler=new Handler();

    /**
     * Id of the last matched row, 0 when the last lookup found nothing; provjeriSifru writes it
     * and the result Bundle reads it.
     */
    int nskladiste=0;
    /**
     * Read from the launching intent and passed on unchanged to the search activity; 0 when the
     * extra is absent.
     */
    int tip_skladista=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_odabir_skladista);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tip_skladista=getIntent().getIntExtra("tip_skladista", 0);

        txtBCskladiste=(EditText) findViewById(R.id.unosBCSkladiste);
        txtBCskladiste.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is handled, so one press runs one lookup rather than
                // one on down and one on up. Passing true accepts a matching code without the
                // confirmation dialog.
                if((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_ENTER) {
                    ProvjeraSkladistaSifre(true);
                    return true;
                }
                return false;
            }
        });
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txtBCskladiste.getWindowToken(),0);

        txtOpisSkladiste =(TextView) findViewById(R.id.txtOpisSkladiste);

        skeniraj=(Button) findViewById(R.id.btnScanSkladiste);
        skeniraj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The scanner's answer comes back in onActivityResult under
                // IntentIntegrator.REQUEST_CODE.
                dobrasifra=false;
                Intent inFL = new Intent(OdabirSkladista.this,CustomScannerActivity.class);
                startActivityForResult(inFL, IntentIntegrator.REQUEST_CODE);
            }
        });

        okskladiste=(Button) findViewById(R.id.btnPrihvati);
        okskladiste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button passes false, so a matching code is confirmed in a dialog before the
                // activity finishes.
                ProvjeraSkladistaSifre(false);
            }
        });

        cancskladiste=(Button) findViewById(R.id.btnNazadSkl);
        cancskladiste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OdabirSkladista.this.finish();
            }
        });

        trazi=(Button) findViewById(R.id.btnTraziSkladiste);
        trazi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 98 routes the chosen code, sent back in the "skladiste" extra, to
                // the first branch of onActivityResult. REORDER_TO_FRONT brings an existing
                // instance of that activity forward instead of starting a new one.
                Intent in1 = new Intent(OdabirSkladista.this, Skladista.class);
                in1.putExtra("trazi", 1);
                in1.putExtra("tip_skladista", tip_skladista);
                in1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                OdabirSkladista.this.startActivityForResult(in1,98);
            }
        });

        // Any exception while enabling the Up arrow is swallowed, so the screen still opens
        // without it.
        try{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch(Exception er){}

        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    /**
     * Validates the code now in the text field; bezpitanja true skips the dialog. On a match both
     * branches send the same extras with RESULT_OK and finish. On no match a toast is shown and
     * focus returns to the field so the code can be retyped.
     */
    private void ProvjeraSkladistaSifre(boolean bezpitanja){
        if (provjeriSifru(txtBCskladiste.getText().toString())){
            if (!bezpitanja) {
                AlertDialog.Builder adb = new AlertDialog.Builder(OdabirSkladista.this);
                adb.setTitle("Odabir skladišta");
                adb.setMessage("Odabrali ste skladište \n" + nazivsklad +" ("+txtBCskladiste.getText().toString()+")?");
                adb.setPositiveButton("Da", new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Bundle conData = new Bundle();
                        conData.putInt("sklad_result", nskladiste);
                        // The label holds the multi-line text provjeriSifru built for the matched
                        // row.
                        conData.putString("skladnaz_result", txtOpisSkladiste.getText().toString());
                        Intent intent = new Intent();
                        intent.putExtras(conData);
                        OdabirSkladista.this.setResult(RESULT_OK, intent);
                        OdabirSkladista.this.finish();
                    }
                });
                // Declining only closes the dialog; the activity stays open with the code still
                // entered.
                adb.setNegativeButton("Ne", new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                adb.show();
            }else{
                Bundle conData = new Bundle();
                conData.putInt("sklad_result", nskladiste);
                conData.putString("skladnaz_result", txtOpisSkladiste.getText().toString());
                Intent intent = new Intent();
                intent.putExtras(conData);
                OdabirSkladista.this.setResult(RESULT_OK, intent);
                OdabirSkladista.this.finish();
            }
        }else{
            Toast.makeText(OdabirSkladista.this, "Nepostojeća šifra skladišta!", Toast.LENGTH_LONG).show();
            txtBCskladiste.requestFocus();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the toolbar carries only the Up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home){
            // Up behaves like Back, which finishes without setResult, so the caller gets
            // RESULT_CANCELED.
            this.onBackPressed();
            return true;
        }else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A code returned by the search screen is only checked and shown here; the user still has
        // to press OK or Enter to return it. An empty string leaves the field as it was.
        if (requestCode == 98) {
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("skladiste");
                if (!result.matches("")) {
                    txtBCskladiste.setText(result);
                    dobrasifra = provjeriSifru(result);
                    if (dobrasifra) {
                        okskladiste.requestFocus();
                    } else {
                        txtBCskladiste.requestFocus();
                        Toast.makeText(OdabirSkladista.this, "Netočna šifra/barcode skladišta!!!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }else if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (scanResult == null) {
                return;
            }
            // Null contents, as when the scan is cancelled, leave the field unchanged.
            final String result = scanResult.getContents();
            if (result != null) {
                // The update is queued on the Handler created with the activity, so it runs on the
                // main thread after onActivityResult returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        txtBCskladiste .setText(result);
                        dobrasifra=provjeriSifru(result);
                        if (dobrasifra){
                            okskladiste.requestFocus();
                        }else{
                            txtBCskladiste.requestFocus();
                            Toast.makeText(OdabirSkladista.this, "Netočna šifra/barcode skladišta!!!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Resets nskladiste and nazivsklad, then reads only the first row whose oznaka equals the
     * input ignoring case. Example: naziv "A", adresa "B 1", mjesto "C" gives "A\nB 1, C"; a null
     * adresa or mjesto appears as "null" through string concatenation. A match counts only when
     * skladiste_id is above 0; otherwise the label is cleared and false is returned.
     */
    boolean provjeriSifru(String zaSifru) {
        nazivsklad="";
        nskladiste=0;
        DatabaseHelper dbHelper=new DatabaseHelper(this);
        // apostrofi se udvostručuju da unos ne može izaći iz SQL literala
        Cursor cur=dbHelper.VratiPodatkeRaw("SELECT skladiste_id, naziv, adresa, mjesto FROM skladista WHERE lower(oznaka)=lower('"+zaSifru.replace("'", "''")+"') ");
        if ((cur!=null) &&  (cur.moveToFirst())){
            nskladiste =cur.getInt(cur.getColumnIndexOrThrow("skladiste_id"));
            nazivsklad =cur.getString(cur.getColumnIndexOrThrow("naziv"));
            String adresa=cur.getString(cur.getColumnIndexOrThrow("adresa"));
            String mjesto=cur.getString(cur.getColumnIndexOrThrow("mjesto"));
            nazivsklad=nazivsklad+"\n"+adresa+", "+mjesto;
        }
        cur.close();
        dbHelper.close();
        if (nskladiste>0){
            txtOpisSkladiste.setText(nazivsklad);
            return true;
        }else{
            txtOpisSkladiste.setText("");
            return false;
        }
    }
}
