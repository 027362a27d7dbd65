/*
 * Records stock moves as rows of the stavke table. When the activity resumes with no warehouse, it
 * first sends the user to OdabirSkladista, and it closes if no warehouse is chosen. An article is
 * entered by typing, by scanning or by picking from the Artikli list. Each of these runs
 * provjeriSifru, which shows the article name and the warehouse price. The quantity is checked
 * against stock before one row is saved per entry. The child activities report back through
 * onActivityResult, keyed by request codes 92, 94, 96 and the scanner's code.
 */
package hr.talronor.punjenjeaparata;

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

public class PrebacivanjeSkladista extends AppCompatActivity {

    EditText txtBCartikl;
    EditText txtKolicina;

    TextView txtOpisArtikl;
    TextView txtCijenaArtikla;

    Button skeniraj;
    Button zapis;
    Button trazi;
    Button uneseno;

    /**
     * Holds the result of the latest article check. It is cleared before each scan.
     */
    boolean dobrasifra;

    /**
     * Zero means no warehouse has been chosen yet. onResume uses that to open the warehouse
     * picker.
     */
    int skladiste;
    /**
     * Read from the starting intent and saved with every row. It also sets the background colour:
     * 2 gives the inventura colour, 3 gives light green, and any other value keeps the default.
     */
    int tip;

    String imeskladiste;

    /**
     * Created on the main thread, so posted tasks run there after the current callback returns.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prebacivanje_skladista);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tip = getIntent().getIntExtra("tip", 1);
        if (tip == 2) {
            LinearLayout rl = findViewById(R.id.layoutUnosArtikla);
            rl.setBackgroundColor(getResources().getColor(R.color.inventura));
        } else if (tip == 3){
            LinearLayout rl = findViewById(R.id.layoutUnosArtikla);
            rl.setBackgroundColor(getResources().getColor(R.color.colorLightGreen));
        }

        txtBCartikl = findViewById(R.id.unosBCArtikl);

        txtKolicina = findViewById(R.id.unosKolicina);
        // When focus moves to the quantity field, the entered article is checked first. If none
        // has been typed, focus is sent back to the article field.
        txtKolicina.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!txtBCartikl.getText().toString().matches("")) {
                        dobrasifra = provjeriSifru(txtBCartikl.getText().toString());
                    } else {
                        Toast.makeText(getApplicationContext(), "Upišite prvo artikl.", Toast.LENGTH_LONG).show();
                        txtBCartikl.requestFocus();
                    }
                }
            }
        });
        // Enter pressed in the quantity field saves the entry. Returning true consumes the key so
        // nothing else handles it.
        txtKolicina.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    zapisPodataka();
                    return true;
                }
                return false;
            }
        });

        txtOpisArtikl = findViewById(R.id.txtOpisArtikl);
        txtOpisArtikl.setText("");

        txtCijenaArtikla = findViewById(R.id.txtCijenaArtikl);
        txtCijenaArtikla.setText("");

        skeniraj = findViewById(R.id.btnScanArtikl);
        skeniraj.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears the last check result so it cannot stand for an article that the scan
                // then replaces.
                dobrasifra = false;
                try {
                    Intent inFL = new Intent(PrebacivanjeSkladista.this, CustomScannerActivity.class);
                    startActivityForResult(inFL, IntentIntegrator.REQUEST_CODE);
                } catch (Exception ex) {
                    Toast.makeText(PrebacivanjeSkladista.this, ex.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });

        zapis = findViewById(R.id.btnZapisScan);
        zapis.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                zapisPodataka();
            }
        });

        trazi = findViewById(R.id.btnTraziArtikl);
        trazi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                trazenjeArtikala();
            }
        });

        uneseno = findViewById(R.id.btnUneseno);
        uneseno.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent in1 = new Intent(PrebacivanjeSkladista.this, StavkeObrada.class);
                in1.putExtra("tip", tip);
                in1.putExtra("skladiste", skladiste);
                // REORDER_TO_FRONT brings an existing StavkeObrada instance forward rather than
                // stacking a new one.
                in1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(in1, 94);
            }
        });
        //Tipkovnica uvijek vidljiva
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // If no action bar is set, this call throws. The exception is ignored and the up arrow is
        // simply not shown.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.unos_artikla, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {

            // Result from the warehouse picker. A cancel, or a returned id of 0, closes this
            // activity. Otherwise the id and name are kept and the name becomes the title. Android
            // delivers this before onResume, so the picker is not opened a second time.
            case 92:
                //posebna grana za set skladista
                if (resultCode == RESULT_OK) {
                    Bundle res = intent.getExtras();
                    int result1 = res.getInt("sklad_result");
                    if (result1 == 0) finish();
                    else {
                        skladiste = result1;
                        imeskladiste = res.getString("skladnaz_result");
                        setTitle(imeskladiste);
                    }
                } else finish();
                break;

            case IntentIntegrator.REQUEST_CODE:
                // parseActivityResult returns null when the result is not a scan. A null content
                // means the scan was cancelled, and in both cases the fields are left alone.
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                if (scanResult == null) {
                    return;
                }
                final String result = scanResult.getContents();
                if (result != null) {
                    // The field update and the lookup are posted to run on the main thread after
                    // this callback has returned. A valid code moves focus to the quantity, and an
                    // invalid one reselects the code.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            txtBCartikl.setText(result);
                            dobrasifra = provjeriSifru(result);
                            if (dobrasifra) {
                                txtKolicina.requestFocus();
                                txtKolicina.selectAll();
                            } else {
                                txtBCartikl.requestFocus();
                                txtBCartikl.selectAll();
                                Toast.makeText(PrebacivanjeSkladista.this, "Netočna šifra/barcode artikla!!!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                break;

            // Result from the Artikli search. An empty code is ignored, and any other code goes
            // through the same check as a scanned one.
            case 96:
                if (resultCode == RESULT_OK) {
                    String result1 = intent.getExtras().getString("artikl");
                    if (!result1.matches("")) {
                        txtBCartikl.setText(result1);
                        dobrasifra = provjeriSifru(result1);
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

            // When the items screen returns sklad_del equal to 1, this activity closes as well.
            case 94:
                //Ovo su stavke za prenijeti
                if (resultCode == RESULT_OK) {
                    int in1 = intent.getExtras().getInt("sklad_del");
                    if (in1 == 1) finish();
                }
                break;

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume. The picker is opened with tip_skladista 1 only while no warehouse
        // is set.
        if (skladiste == 0) {
            Intent in1 = new Intent(this, OdabirSkladista.class);
            in1.putExtra("tip_skladista", 1);
            startActivityForResult(in1, 92);
        }
    }

    private void trazenjeArtikala() {
        Intent in1 = new Intent(this, Artikli.class);
        in1.putExtra("trazi", 1);

        in1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(in1, 96);
    }

    /**
     * Returns true when the code matches an article's code or barcode. It also fills the name
     * label, and clears the price label before filling it again.
     */
    boolean provjeriSifru(String zaSifru) {

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        //Navodnici se udvostručuju zbog SQL-a
        String sifraSql = zaSifru.replace("'", "''");
        String nazivartikl = dbHelper.VratiKljucString("SELECT naziv FROM artikli WHERE artikl='" + sifraSql
                + "' OR barkod='" + sifraSql + "'");
        txtCijenaArtikla.setText("");
        // A non-empty name counts as a match. After a match, the id is read with the same
        // condition.
        if (nazivartikl != "") {
            txtOpisArtikl.setText(nazivartikl);
            int kljucartikl = dbHelper.VratiKljucInt("SELECT id FROM artikli WHERE artikl='" + sifraSql + "' OR barkod='" + sifraSql + "'");
            // The helper is closed before PopuniCijenuArtikla, which opens its own.
            dbHelper.close();
            PopuniCijenuArtikla(kljucartikl);
            return true;
        } else {
            txtOpisArtikl.setText("");
            dbHelper.close();
            return false;
        }

    }

    /**
     * Shows the price of the article from kartica for the chosen warehouse. With no such row, the
     * price label stays as the caller left it.
     */
    private void PopuniCijenuArtikla(int kljucartikla) {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        Cursor curArtikl = dbHelper.VratiPodatkeRaw("SELECT cijena FROM kartica WHERE artikl=" + String.valueOf(kljucartikla) + " AND skladiste=" + String.valueOf(skladiste));
        if (curArtikl.getCount() > 0) {
            curArtikl.moveToFirst();
            double CijenaArtikl = curArtikl.getDouble(curArtikl.getColumnIndexOrThrow("cijena"));

            // Formatted by funkcije.formatHRiznos with 2 decimals.
            txtCijenaArtikla.setText(funkcije.formatHRiznos(CijenaArtikl, true, 2));
        }
        curArtikl.close();
        dbHelper.close();
    }

    /**
     * Validates and saves one entry, then clears the form for the next one. Every early return
     * closes the helper and leaves the article text in place, so it can be corrected.
     */
    void zapisPodataka() {

        txtCijenaArtikla.setText("");
        // matches("") is true only for an empty string, so both fields must be filled.
        if (!txtBCartikl.getText().toString().matches("") && !txtKolicina.getText().toString().matches("")) {
            DatabaseHelper dbHelper = new DatabaseHelper(this);

            //Prvo dohvati ključ artikla
            String sifraSql = txtBCartikl.getText().toString().replace("'", "''");
            int kljucartikl = dbHelper.VratiKljucInt("SELECT id FROM artikli WHERE artikl='" + sifraSql +
                    "' OR barkod='" + sifraSql + "'");
            // An id of 0 is taken to mean that no article has this code or barcode.
            if (kljucartikl == 0) {
                Toast.makeText(this, "Nepostojeći artikl!", Toast.LENGTH_SHORT).show();
                dbHelper.close();
                return;
            }
            PopuniCijenuArtikla(kljucartikl);

            //Prvo pogledaj postoji li dovoljna količina na skladištu
            double raspolozivaKolicina = 0;
            // Available stock is read for the warehouse held in funkcije.pubKorisnikSkladiste.
            // With no card row it stays 0, and then every quantity fails the later check.
            Cursor curArtikl = dbHelper.VratiPodatkeRaw("SELECT kolicina FROM kartica WHERE artikl=" + String.valueOf(kljucartikl) + " AND skladiste=" + String.valueOf(funkcije.pubKorisnikSkladiste));
            if (curArtikl.getCount() > 0) {
                curArtikl.moveToFirst();
                raspolozivaKolicina = curArtikl.getDouble(curArtikl.getColumnIndexOrThrow("kolicina"));
            }
            curArtikl.close();
            double kol1 = 0;
            String text = txtKolicina.getText().toString();
            try {
                // For example, "2.5" passes. "0" or "-1" is rejected as zero, "100000" as too
                // large, and "abc" as bad format.
                kol1 = Double.parseDouble(text);
                if (kol1 > 99999) {
                    Toast.makeText(this, "Netočna količina. Upišite ponovo.", Toast.LENGTH_SHORT).show();
                    txtKolicina.setText("");
                    txtKolicina.requestFocus();
                    dbHelper.close();
                    return;
                } else if (kol1 <= 0) {
                    Toast.makeText(this, "Količina ne može biti 0. Upišite ponovo.", Toast.LENGTH_SHORT).show();
                    txtKolicina.setText("");
                    txtKolicina.requestFocus();
                    dbHelper.close();
                    return;
                }
            } catch (NumberFormatException nfe) {
                Toast.makeText(this, "Neispravan format količine!", Toast.LENGTH_SHORT).show();
                txtKolicina.requestFocus();
                dbHelper.close();
                return;
            }
            // Where 5 units are available, an entry of 6 is refused and 5 is allowed.
            if (kol1 > raspolozivaKolicina) {
                Toast.makeText(this, "Nemate dovoljno količine na skladištu. Upišite ponovo.", Toast.LENGTH_SHORT).show();
                txtKolicina.setText("");
                txtKolicina.requestFocus();
                dbHelper.close();
                return;
            }
            // The date is stored as epoch milliseconds in text form, and docID is always "1".
            Date now = new Date();

            // A random UUID gives each saved row its own ident.
            UUID uuid = UUID.randomUUID();
            String randomUUIDString = uuid.toString();
            //Ovdje se još šalje jedinstveni ident
            dbHelper.ZapisiPodatke("stavke", new String[]{"skladiste", "tip", "korisnik", "datum", "docID",
                            "artikl", "kolicina", "ident"},
                    new String[]{String.valueOf(skladiste), String.valueOf(tip), String.valueOf(funkcije.pubKorisnik),
                            String.valueOf(now.getTime()), "1", String.valueOf(kljucartikl), String.valueOf(kol1), randomUUIDString});
            dbHelper.close();
            Toast.makeText(this, "Podaci su zapisani!", Toast.LENGTH_LONG).show();

            // After the save, the form is cleared and focus returns to the article field for the
            // next entry.
            txtBCartikl.setText("");
            txtOpisArtikl.setText("");
            txtKolicina.setText("");
            txtCijenaArtikla.setText("");
            txtBCartikl.requestFocus();
        } else {
            Toast.makeText(this, "Morate upisati artikl i količinu!", Toast.LENGTH_LONG).show();
        }
    }

}
