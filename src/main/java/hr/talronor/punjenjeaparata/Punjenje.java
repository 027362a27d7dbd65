/*
 * Lets the user record item quantities for one warehouse (skladiste) as rows in the stavke table.
 * On each resume with no warehouse set, it opens the warehouse picker (request 92) and either
 * keeps the returned warehouse or closes. An item code can be typed, scanned with the camera
 * (IntentIntegrator.REQUEST_CODE) or picked from the item search (request 96); each path goes
 * through provjeriSifru, which shows the item name and its price for the current warehouse.
 * zapisPodataka then checks the code and quantity again, writes one row and clears the form for
 * the next item.
 */
package hr.talronor.punjenjeaparata;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Date;
import java.util.UUID;

public class Punjenje extends AppCompatActivity {
    EditText txtBCartikl, txtKolicina;
    TextView txtOpisArtikl, txtCijenaArtikla;
    Button skeniraj, zapis, trazi, uneseno;
    /**
     * tip comes from the launching intent (default 1), picks the background colour and is stored
     * with each row; skladiste stays 0 until a warehouse is chosen, and 0 is what makes onResume
     * open the picker.
     */
    int tip, skladiste;
    String imeskladiste;
    /**
     * Result of the last provjeriSifru call; zapisPodataka does not read it but looks the code up
     * again itself.
     */
    boolean dobrasifra;
    /**
     * Created with the activity on the main thread; the scan result is posted through it.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punjenje);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent in1=getIntent();
        tip=in1.getIntExtra("tip",1);
        // Only tip 2 and 3 recolour the layout; any other value keeps the layout's own background.
        if(tip==2) {
            LinearLayout rl = (LinearLayout) findViewById(R.id.layoutUnosArtikla);
            rl.setBackgroundColor(getResources().getColor(R.color.inventura));
        } else if(tip==3) {
            LinearLayout rl = (LinearLayout) findViewById(R.id.layoutUnosArtikla);
            rl.setBackgroundColor(getResources().getColor(R.color.colorLightGreen));
        }
        //inicijaliziraj varijable
        txtBCartikl=(EditText) findViewById(R.id.unosBCArtikl);

        txtKolicina=(EditText) findViewById(R.id.unosKolicina);
        // Moving into the quantity field checks the code first, so the name and price are shown
        // before a quantity is typed; String.matches("") is true only for an empty field, in which
        // case focus is sent back to the code field.
        txtKolicina.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            public void onFocusChange(View v,boolean hasFocus){
                if(hasFocus){ //polje kolicine je dobilo fokus
                    if (!txtBCartikl.getText().toString().matches("")) {
                        dobrasifra=provjeriSifru(txtBCartikl.getText().toString());
                    } else {
                        Toast.makeText(getApplicationContext(), "Upišite prvo artikl.", Toast.LENGTH_LONG).show();
                        txtBCartikl.requestFocus();
                    }
                }
            }
        });
        txtKolicina.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on the quantity field saves at once; returning true consumes the key so no
                // newline is inserted, while other keys pass through.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    zapisPodataka();
                    return true;
                }
                return false;
            }
        });

        txtOpisArtikl=(TextView) findViewById(R.id.txtOpisArtikl);
        txtOpisArtikl.setText("");
        txtCijenaArtikla=(TextView) findViewById(R.id.txtCijenaArtikl);
        txtCijenaArtikla.setText("");

        skeniraj=(Button) findViewById(R.id.btnScanArtikl);
        skeniraj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before the scanner opens so an earlier valid code does not count for the
                // new scan.
                dobrasifra=false;
                try {
                    Intent inFL = new Intent(Punjenje.this, CustomScannerActivity.class);
                    // Using IntentIntegrator.REQUEST_CODE sends the scanner's result to the
                    // scanner branch of onActivityResult, where parseActivityResult decodes it.
                    startActivityForResult(inFL, IntentIntegrator.REQUEST_CODE);
                }
                catch (Exception ex) {
                    Toast.makeText(Punjenje.this, ex.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
        zapis=(Button) findViewById(R.id.btnZapisScan);
        zapis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zapisPodataka();
            }
        });
        trazi=(Button) findViewById(R.id.btnTraziArtikl);
        trazi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trazenjeArtikala();
            }
        });
        uneseno=(Button) findViewById(R.id.btnUneseno);
        uneseno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the list of entered items for this warehouse and type; REORDER_TO_FRONT
                // reuses an existing instance of that screen, and its result (request 94) can
                // close this one.
                Intent in1=new Intent(Punjenje.this,StavkeObrada.class);
                in1.putExtra("tip",tip);
                in1.putExtra("skladiste",skladiste);
                in1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(in1, 94);
            }
        });
        // Keeps the soft keyboard shown, since entry is mostly typing into the two fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Failure to show the Up arrow is ignored; the screen works without it.
        try {getSupportActionBar().setDisplayHomeAsUpEnabled(true);} catch (Exception ex2) {}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.unos_artikla, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's Up arrow behaves exactly like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //obrada rezultata skenera i ostalih ekrana
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each request code maps to one launched screen: 94 item list, 96 item search, 92
        // warehouse picker, and the scanner's own code.
        switch (requestCode) {
            case 94: //povratak iz liste stavki
                if(resultCode == Activity.RESULT_OK) {
                    Bundle res = intent.getExtras();
                    int sklad_del = res.getInt("sklad_del");
                    // sklad_del equal to 1 means the warehouse was deleted in the item list, so
                    // this screen closes instead of writing to it.
                    if(sklad_del==1) finish(); //skladiste je obrisano
                }
                break;
            case 96: //povratak iz artikala
                if(resultCode==Activity.RESULT_OK) {
                    String result = intent.getExtras().getString("artikl");
                    // An empty code from the search is ignored; otherwise handling matches the
                    // scanner branch.
                    if (!result.matches("")) {
                        txtBCartikl.setText(result);
                        dobrasifra = provjeriSifru(result);
                        if (dobrasifra) {
                            txtKolicina.requestFocus();
                            txtKolicina.selectAll();
                        } else {
                            txtBCartikl.requestFocus();
                            txtBCartikl.selectAll();
                            Toast.makeText(this, "Netočna šifra/barcode artikla!!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case 92: //povratak iz odabira skladista
                if(resultCode == Activity.RESULT_OK) {
                    Bundle res = intent.getExtras();
                    int skladnovi = res.getInt("sklad_result");
                    // A returned warehouse 0, or any non-OK result below, closes the screen, so
                    // entry never continues without a warehouse.
                    if(skladnovi==0) finish();
                    else {
                        skladiste = skladnovi;
                        imeskladiste = res.getString("skladnaz_result");
                        // The warehouse name becomes the toolbar title.
                        setTitle(imeskladiste);
                    }
                } else {
                    finish();
                }
                break;
            case IntentIntegrator.REQUEST_CODE: //povratak iz skenera
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                if (scanResult == null) return;

                // getContents is null when the scan produced no code, for example when it was
                // cancelled, and the code field is then left as it was.
                final String result = scanResult.getContents();
                if (result != null) {
                    // Posting runs the field update on the main thread after onActivityResult has
                    // returned.
                    handler.post(new Runnable() {
                        public void run() {
                            txtBCartikl.setText(result);
                            dobrasifra = provjeriSifru(result);
                            if (dobrasifra) {
                                txtKolicina.requestFocus();
                                txtKolicina.selectAll();
                            } else {
                                txtBCartikl.requestFocus();
                                txtBCartikl.selectAll();
                                Toast.makeText(Punjenje.this, "Netočna šifra/barcode artikla!!!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                break;
        }
    }

    public void onStart(){
        super.onStart();
    }

    public void onResume(){
        super.onResume();
        // Android delivers onActivityResult before onResume, so a warehouse returned by the picker
        // is already stored when this check runs again and the picker is not reopened.
        if(skladiste==0){
            Intent in1=new Intent(Punjenje.this,OdabirSkladista.class);
            startActivityForResult(in1,92);
        }
    }

    private void trazenjeArtikala(){
        Intent in1=new Intent(Punjenje.this,Artikli.class);
        in1.putExtra("trazi",1);//u ovom slucaju, vrati samo sifru i zatvori
        in1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The chosen code comes back as the "artikl" extra under request 96.
        startActivityForResult(in1, 96);
    }

    /**
     * Looks the input up as either item code or barcode; a match shows the name, then fetches the
     * item id with the same condition and fills the price. Returns whether the code matched.
     */
    boolean provjeriSifru(String zaSifru){
        boolean dobrasifra=false;
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        //navodnici se udvostrucuju da unos ne prekine SQL upit
        String sifraSql = zaSifru.replace("'", "''");
        //provjeri sifru postoji li u lokalnoj bazi (postoji li u tabeli artikli)
        String nazivartikl=dbHelper.VratiKljucString("SELECT naziv FROM artikli WHERE " +
                "artikl='" + sifraSql + "' OR barkod='" + sifraSql + "'");
        // Price is cleared first so an unmatched code never shows the previous item's price.
        txtCijenaArtikla.setText("");
        if(nazivartikl!=""){
            dobrasifra=true;
            txtOpisArtikl.setText(nazivartikl);
            int kljucartikl=dbHelper.VratiKljucInt("SELECT id FROM artikli WHERE " +
                    "artikl='" + sifraSql + "' OR barkod='" + sifraSql + "'");
            // Closed before PopuniCijenuArtikla, which opens its own DatabaseHelper.
            dbHelper.close();
            PopuniCijenuArtikla(kljucartikl);
        } else {
            txtOpisArtikl.setText("");
            dbHelper.close();
        }
        return dobrasifra;
    }

    /**
     * Reads the price of one item in the current warehouse from kartica; only the first row is
     * used, and with no row the price field is left untouched, so callers clear it beforehand.
     */
    private void PopuniCijenuArtikla(int kljucartikla){
        double CijenaArtikl=0;
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        //nadi cijenu u tabeli kartica
        Cursor curArtikl=dbHelper.VratiPodatkeRaw(
                "SELECT cijena FROM " +
                        "kartica WHERE artikl="+String.valueOf(kljucartikla) +" AND skladiste="+String.valueOf(skladiste));
        if(curArtikl.getCount()>0) {
            curArtikl.moveToFirst();
            CijenaArtikl=curArtikl.getDouble(curArtikl.getColumnIndexOrThrow("cijena"));
            // The price text is produced by funkcije.formatHRiznos.
            txtCijenaArtikla.setText(funkcije.formatHRiznos(CijenaArtikl,true,2));
        }
        curArtikl.close();
        dbHelper.close();
    }

    /**
     * Saves one row from the two fields: both must be non-empty, the code must resolve to an item
     * id and the quantity must parse and be no more than 99999. Each failure shows a toast, closes
     * the helper and returns without writing.
     */
    void zapisPodataka(){
        txtCijenaArtikla.setText("");
        if (txtBCartikl.getText().toString().matches("") || txtKolicina.getText().toString().matches("")) {
            Toast.makeText(this, "Morate upisati artikl i količinu!", Toast.LENGTH_LONG).show();
        } else {
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            String sifraSql = txtBCartikl.getText().toString().replace("'", "''");
            int kljucartikl = dbHelper.VratiKljucInt("SELECT id FROM artikli WHERE " +
                    "artikl='" + sifraSql + "' OR barkod='" + sifraSql + "'");
            // An id of 0 from VratiKljucInt is taken as no matching item.
            if (kljucartikl == 0) {
                Toast.makeText(this, "Nepostojeći artikl!", Toast.LENGTH_SHORT).show();
                dbHelper.close();
                return;
            }
            PopuniCijenuArtikla(kljucartikl);
            //ispravna sifra, koliocina i tip upisivanja
            double kol1;
            String text = txtKolicina.getText().toString();
            try {
                // Double.parseDouble takes "2.5" or "1e3" but throws on "2,5", which goes to the
                // format message below.
                kol1 = Double.parseDouble(text);
                // Only values above 99999 are rejected here: 99999 passes, 100000 and 99999.5 do
                // not.
                if(kol1>99999) {
                    Toast.makeText(this, "Netočna količina. Upišite ponovo.", Toast.LENGTH_SHORT).show();
                    txtKolicina.setText("");
                    txtKolicina.requestFocus();
                    dbHelper.close();
                    return;
                }
            } catch (NumberFormatException nfe){
                Toast.makeText(this, "Neispravan format količine!", Toast.LENGTH_SHORT).show();
                txtKolicina.requestFocus();
                dbHelper.close();
                return;
            }
            Date now = new Date();
            // Stored in datum as milliseconds since the epoch, written as a decimal string.
            long now_ms = now.getTime();

            // A fresh random UUID per row goes into ident, so two entries of the same item and
            // quantity still differ.
            UUID uuid = UUID.randomUUID();
            String randomUUIDString = uuid.toString();

            // All values are passed as strings: docID is always "1", and kolicina is
            // String.valueOf(double), so typing 5 stores "5.0".
            dbHelper.ZapisiPodatke("stavke",
                   new String[]{"skladiste", "tip", "korisnik", "datum", "docID", "artikl", "kolicina", "ident"},
                    new String[]{String.valueOf(skladiste), String.valueOf(tip),
                            String.valueOf(funkcije.pubKorisnik), String.valueOf(now_ms), "1",
                            String.valueOf(kljucartikl), String.valueOf(kol1), randomUUIDString });
            dbHelper.close();
            Toast.makeText(Punjenje.this, "Podaci su zapisani!", Toast.LENGTH_LONG).show();
            // The form is reset and focus returned to the code field, ready for the next item.
            txtBCartikl.setText("");
            txtOpisArtikl.setText("");
            txtKolicina.setText("");
            txtCijenaArtikla.setText("");
            txtBCartikl.requestFocus();
        }
    }
}
