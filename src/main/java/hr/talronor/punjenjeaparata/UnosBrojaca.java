/*
 * Records a daily counter reading for a chosen warehouse in the local stavke table and sends it to
 * a server. On resume, if no warehouse is set, it opens OdabirSkladista for result 92. Once one is
 * set, ProvjeriDodajStanjeBrojila loads the newest reading before today and today's reading, shows
 * them, and remembers today's row id. Saving from the Enter key or the button reruns that check
 * with zapis true, which may ask for confirmation. ZapisBrojaca then updates or inserts the row,
 * and SlanjeNaServer hands the upload to SyncIntentService. The steps share skladiste, tip and
 * postojeciKljuc and read them in that order.
 */
package hr.talronor.punjenjeaparata;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class UnosBrojaca extends AppCompatActivity implements SyncMessageHandler.AppReceiver {

    /**
     * Date-only pattern used to build today's date string, to find today's local midnight, and to
     * compare a reading's day with today.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Id of today's stavke row found by ProvjeriDodajStanjeBrojila, or 0 when there is none.
     * ZapisBrojaca updates that row when it is above 0 and inserts otherwise, so the check must
     * run before every save.
     */
    int postojeciKljuc = 0;
    /**
     * Selected warehouse id. 0 means none has been chosen yet, which makes onResume open the
     * picker.
     */
    int skladiste;
    String imeskladiste;
    /**
     * Row type used as a filter in every query, insert and delete here.
     */
    int tip;
    EditText txtKolicina;
    TextView txtPrethodnoStanje;
    Button zapis;
    /**
     * Posts focus changes so they run after the current callback returns instead of inside it.
     */
    private Handler handlerFocus = new Handler();
    boolean dobrasifra;
    boolean flag = false;
    private String rez = "";
    /**
     * Quantity of the newest reading dated before today, or 0 when there is none.
     */
    int kolicinaPrethodnoOcitanje = 0;
    /**
     * Quantity of today's reading, logged as the old value when ZapisBrojaca overwrites it.
     */
    int kolicinaTrenutnoOcitanje = 0;


    private static ProgressDialog dialog;
    private static Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unos_brojaca);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Maps the prefix of rez to a toast. ZP1 and ZP3 also mark the pending rows as sent
        // through BrisanjePodataka, which closes the activity.
        handler = new Handler() {
            public void handleMessage(Message msg) {

                dialog.dismiss();

                if ( rez == "#" ) {
                    Toast.makeText(UnosBrojaca.this, "NEMA konkecija prema serveru. Provjerite IP adresu i port!", Toast.LENGTH_LONG).show();
                } else if (rez.startsWith("#ZP1")){
                    Toast.makeText(UnosBrojaca.this, "Podaci su uspješno prebačeni na server.", Toast.LENGTH_LONG).show();
                    BrisanjePodataka(1);
                } else if (rez.startsWith("#ZP2")) {

                    Toast.makeText(UnosBrojaca.this, "Greška prilikom zapisa na serveru.", Toast.LENGTH_LONG).show();

                } else if (rez.startsWith("#ZP3")) {

                    Toast.makeText(UnosBrojaca.this, "Sve stavke su ranije zapisane!.", Toast.LENGTH_LONG).show();
                    BrisanjePodataka(1);

                } else if (rez.startsWith("#err")){
                    Toast.makeText(UnosBrojaca.this, "Problem kod zapisa podataka (nema konekcije): " + rez, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(UnosBrojaca.this, "Greška kod pokušaja slanja podataka! " + rez, Toast.LENGTH_LONG).show();
                }
            }

        };

        // Fixed type 7 separates counter readings from other stavke rows for the same warehouse.
        tip = 7;


        txtKolicina = (EditText) findViewById(R.id.unosKolicinaBrojac);


        txtKolicina.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        txtKolicina.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" key, check and save the reading
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    ProvjeriDodajStanjeBrojila(true);
                    // Consuming the Enter key-down stops the field from handling it as well. Other
                    // keys and the key-up fall through to normal handling.
                    return true;
                }
                return false;
            }
        });

        txtPrethodnoStanje = (TextView) findViewById(R.id.txtPrethodnoStanje);
        txtPrethodnoStanje.setText("");

        zapis = (Button) findViewById(R.id.btnZapisScan);

        zapis.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ProvjeriDodajStanjeBrojila(true);
            }
        });

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {

        }

        // Keeps the keyboard open so the reading can be typed as soon as the screen appears.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.unos_brojaca, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            // Reset asks for confirmation before ResetBrojac deletes anything.
            case R.id.action_reset_brojac:
                ObrisiSvaOcitanjaBrojaca();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode){
            // Result of the warehouse picker started in onResume. A cancel, or a returned id of 0,
            // closes the activity, because nothing here works without a warehouse.
            case 92:
                // OdabirSkladista
                if ( resultCode == RESULT_OK ) {
                    Bundle res = data.getExtras();
                    int result1 = res.getInt("sklad_result");

                    if ( result1 == 0 ) {
                        finish();
                    } else {
                        skladiste = result1;
                        imeskladiste = res.getString("skladnaz_result");
                        // onActivityResult runs before onResume, so the onResume that follows sees
                        // the new skladiste and loads its readings instead of reopening the
                        // picker.
                        setTitle(imeskladiste);
                    }

                } else finish();

                break;

            case 94:


                if ( resultCode == RESULT_OK ) {
                    // A sklad_del value of 1 in the result closes this screen.
                    if (data.getExtras().getInt("sklad_del") == 1){
                        finish();
                    }
                }

                break;

            case 96:

                if ( resultCode == RESULT_OK ) {

                    // An empty artikl means nothing was picked, so focus is left alone. Otherwise
                    // focus moves to the quantity with its text selected, ready to be overwritten.
                    if ( data.getExtras().getString("artikl").matches("") ) {
                        // Nije nista odabrano
                    }
                    else {

                        // Fokus i select text
                        txtKolicina.requestFocus();
                        txtKolicina.selectAll();
                    }
                }
                break;
            case IntentIntegrator.REQUEST_CODE:
                // BARKOD
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                // parseActivityResult gives null when the result is not a scan, so nothing else
                // happens.
                if (scanResult == null) {
                    return;
                }

                String result = scanResult.getContents();

                if (result != null) {

                    // Only a scan with contents moves focus. The text is selected so the next
                    // typed digits replace it.
                    handlerFocus.post(new Runnable(){
                        @Override
                        public void run(){
                            txtKolicina.requestFocus();
                            txtKolicina.selectAll();
                        }
                    });

                }
                break;
            default:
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
        // With no warehouse chosen, the picker opens. Otherwise the readings are reloaded for
        // display only, with zapis false, so resuming never saves.
        if ( skladiste == 0 ) {

            Intent in1 = new Intent(UnosBrojaca.this, OdabirSkladista.class);
            startActivityForResult(in1, 92);


        } else {

            // Updejtaj prethodno stanje itd....
            ProvjeriDodajStanjeBrojila(false);
        }
    }

    /**
     * Loads the reading shown as the last state and, when zapis is true, saves the typed value. If
     * today already has a reading, the save waits for a Da answer in a dialog. Without one, it
     * saves at once.
     */
    private void ProvjeriDodajStanjeBrojila(boolean zapis){

        flag = true;

        // Cleared first so that a missing row for today leads to an insert rather than an update
        // of a row found earlier.
        postojeciKljuc = 0;
        kolicinaPrethodnoOcitanje = 0;
        kolicinaTrenutnoOcitanje = 0;

        DatabaseHelper dbHelper = new DatabaseHelper(this);

        // Ocitaj zadnje stanje za brojac
        Date now = new Date();
        String dateString = sdf.format(now);

        String dateStart = dateString + " 00:00:00";
        long dateIntMsStart = 0;
        try {
            // Parsing with the date-only pattern reads just the leading date and ignores the time
            // text, giving today's local midnight. If parsing fails, the start stays 0.
            dateIntMsStart = sdf.parse(dateStart).getTime();
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // 86399998 ms is one day minus 2 ms. For a midnight start, the end lands at 23:59:59.998
        // of the same day, so the second query covers only today.
        long dateIntMsEnd = dateIntMsStart + 86399998;

        // The first query takes the newest row before today's midnight. The second takes the
        // newest row within today's range.
        String prethodnoStanjeText = "";
        // 1) Provjeri prethodno stanje
        Cursor curPret = dbHelper.VratiPodatkeRaw("SELECT * FROM stavke WHERE skladiste = " + String.valueOf(skladiste) +
                " AND tip = " + String.valueOf(tip) + " AND datum<" + String.valueOf(dateIntMsStart) + " ORDER BY datum DESC LIMIT 1" );

        if ( curPret != null && curPret.getCount() > 0) {
            curPret.moveToFirst();

            Date datumPrethodno;
            datumPrethodno = new Date(curPret.getLong(curPret.getColumnIndexOrThrow("datum")));

            kolicinaPrethodnoOcitanje = curPret.getInt(curPret.getColumnIndexOrThrow("kolicina"));

            prethodnoStanjeText = "Zadnje stanje: " + String.valueOf(kolicinaPrethodnoOcitanje);
            SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            prethodnoStanjeText += " (" + sdfTime.format(datumPrethodno) + ")";

        }

        curPret.close();

        // 2) Trenutno očitanje
        Cursor cur = dbHelper.VratiPodatkeRaw("SELECT * FROM stavke WHERE skladiste = " + String.valueOf(skladiste) +
                " AND tip = " + String.valueOf(tip) + " AND datum>= " + String.valueOf(dateIntMsStart) + " AND datum<= " + String.valueOf(dateIntMsEnd) + " ORDER BY datum DESC LIMIT 1" );

        // A row for today gives the id to update later and replaces the last-state text with
        // today's value and time.
        if ( cur != null && cur.getCount() > 0 ) {
            cur.moveToFirst();

            try {

                postojeciKljuc = cur.getInt(cur.getColumnIndexOrThrow("id"));

                Date datum;
                datum = new Date(cur.getLong(cur.getColumnIndexOrThrow("datum")));

                kolicinaTrenutnoOcitanje = cur.getInt(cur.getColumnIndexOrThrow("kolicina"));

                // The stored value fills the field only when it is empty, so a number the user has
                // typed is not overwritten on resume.
                if ( txtKolicina.getText().toString().matches("") ) {
                    txtKolicina.setText(String.valueOf(kolicinaTrenutnoOcitanje));
                }

                cur.close();
                dbHelper.close();

                prethodnoStanjeText = "Zadnje stanje: " + String.valueOf(kolicinaTrenutnoOcitanje);

                String datumParsedString = sdf.format(datum);
                SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                prethodnoStanjeText += " (" + sdfTime.format(datum) + ")";

                // Ako postoji današnje očitanje, pitaj želi li korisnik nastaviti
                if ( dateString.equals(datumParsedString) ) {

                    // The range query keeps found rows within today, so this asks whenever today
                    // already has a reading. Da saves only when the method was called with zapis
                    // true. Ne closes the activity without saving.
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setTitle("Unos stanja brojača");
                    adb.setMessage("Postoji očitanje brojača na današnji dan. \nŽelite li nastaviti?");

                    adb.setPositiveButton("Da", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            if (zapis){
                                ZapisBrojaca();
                            }
                        }
                    });

                    adb.setNegativeButton("Ne", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                        }
                    });

                    adb.show();

                }

                txtPrethodnoStanje.setText(prethodnoStanjeText);

            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            // With no reading today, the text from the earlier-day query is shown (empty if none),
            // and the save goes ahead without asking.
            cur.close();
            dbHelper.close();
            txtPrethodnoStanje.setText(prethodnoStanjeText);
            if (zapis) {
                ZapisBrojaca();
            }
        }



    }

    /**
     * Validates the typed reading, writes it locally, then starts the upload. An empty field only
     * shows a toast and writes nothing.
     */
    void ZapisBrojaca() {

        if (!txtKolicina.getText().toString().matches("")) {

            DatabaseHelper dbHelper = new DatabaseHelper(this);

            // Kolicina
            int kol1;
            String textKol = txtKolicina.getText().toString();

            try {
                kol1 = Integer.parseInt(textKol);
                // Values above 99999999 are refused and the field is cleared. For example,
                // "123456789" is rejected. Text that is not an int, such as "12a" or a number too
                // big for int, fails parseInt instead; the field is kept and the save stops.
                if (kol1 > 99999999) {
                    ShowToast("Netočno stanje. Upišite ponovo.");
                    txtKolicina.setText("");
                    txtKolicina.requestFocus();
                    return;
                }
            } catch (NumberFormatException ex) {
                ShowToast("Neispravan format broja! Prekid zapisa.");
                txtKolicina.requestFocus();
                return;
            }

            Date now = new Date();

            // The random ident is stored only on newly inserted rows.
            UUID uuid = UUID.randomUUID();
            String randomUUIDString = uuid.toString();

            if ( postojeciKljuc > 0) {

                // Updating today's row replaces its user, time and quantity and writes "null" to
                // kljucnet. The change is logged as old value -> new value, and the log sync is
                // started.
                dbHelper.UpdatePodatke("stavke", new String[]{"kljucnet", "korisnik", "datum", "kolicina"},
                        new String[]{"null", String.valueOf(funkcije.pubKorisnik), String.valueOf(now.getTime()), String.valueOf(kol1)},
                        "id=?", new String[]{String.valueOf(postojeciKljuc)});

                funkcije.LogirajPoruku(this, funkcije.pubKorisnik, 1, "Korisnik je promjenio stanje brojača na skladištu "  + String.valueOf(skladiste) + " (" + String.valueOf(kolicinaTrenutnoOcitanje) + " -> " + String.valueOf(kol1) + ")");

                // Starts SyncIntentService with the LOGS action so the log entry just written is
                // sent.
                Intent intent = new Intent(this, SyncIntentService.class);
                intent.setAction("hr.talronor.punjenjeaparata.action.LOGS");
                startService(intent);

                ShowToast("Stanje brojača je ažurirano!");
            } else {

                // A new row gets the current warehouse, type, user and time, docID "1" and artikl
                // "0".
                dbHelper.ZapisiPodatke("stavke",
                        new String[]{"skladiste", "tip", "korisnik", "datum", "docID", "artikl", "kolicina", "ident"},
                        new String[]{String.valueOf(skladiste), String.valueOf(tip), String.valueOf(funkcije.pubKorisnik), String.valueOf(now.getTime()), "1",
                                String.valueOf(0), String.valueOf(kol1), randomUUIDString});

                ShowToast("Stanje brojača je zapisano!");
            }

            dbHelper.close();

            txtKolicina.requestFocus();

            // The upload starts after the local write and the database close, so the service reads
            // the saved row.
            SlanjeNaServer();

        } else {
            Toast.makeText(this, "Morate upisati stanje!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Starts the STAVKE sync for this warehouse and type. The Messenger wraps a
     * SyncMessageHandler, and the service's replies reach onReceiveResult. With no network, only a
     * toast is shown and the activity stays open.
     */
    private void SlanjeNaServer(){
        if (InternetChecker.isNetworkAvaliable(this)) {

            try {

                Intent intent = new Intent(this, SyncIntentService.class);
                SyncMessageHandler handlersync = new SyncMessageHandler(this);
                intent.putExtra("handler", new Messenger(handlersync));
                intent.putExtra("tip", tip);
                intent.putExtra("skladiste", skladiste);
                intent.setAction("hr.talronor.punjenjeaparata.action.STAVKE");
                startService(intent);

            } catch (Exception ex) {
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            // The activity closes once the sync has been requested, even if starting the service
            // threw.
            finish();

        } else {
            Toast.makeText(this, "NEMA KONEKCIJE PREMA INTERNETU.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Marks this user's rows of this type and warehouse that have a null kljucnet by setting it to
     * 1, then closes the activity whether or not the update succeeded.
     */
    private void BrisanjePodataka(int spovratom) {

        Boolean ok = false;
        DatabaseHelper dbHelper = new DatabaseHelper(this);

        String sqlupdate;

        try {

            // Doubling single quotes keeps the user value a valid SQL string literal.
            sqlupdate = "UPDATE stavke SET kljucnet=1 WHERE korisnik='" + String.valueOf(funkcije.pubKorisnik).replace("'", "''") + "' AND tip=" + String.valueOf(tip) + " AND skladiste=" + String.valueOf(skladiste) + " AND kljucnet IS NULL ";
            dbHelper.IzvrsiUpitNoRet(sqlupdate);
            ok = true;

        } catch (Exception ex) {
            ok = false;
            Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
        } finally {
            dbHelper.close();
        }
        finish();
    }

    /**
     * Confirmation before the reset. Ne only dismisses the dialog.
     */
    private void ObrisiSvaOcitanjaBrojaca(){
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Resetiranje brojača");
        adb.setMessage("Želite obrisati sva očitanja brojila za ovaj aparat?");

        adb.setPositiveButton("Da", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

                ResetBrojac();
            }
        });

        adb.setNegativeButton("Ne", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        adb.show();
    }

    /**
     * Deletes every reading of this user, type and warehouse, then writes a log entry and starts
     * the LOGS sync. A failure shows the exception and skips the success toast.
     */
    private void ResetBrojac(){
        DatabaseHelper dbHelper = new DatabaseHelper(this);

        String sqlupdate;
        Boolean ok = false;
        try {
            sqlupdate = "DELETE FROM stavke WHERE korisnik='" + String.valueOf(funkcije.pubKorisnik).replace("'", "''") + "' AND tip=" + String.valueOf(tip) + " AND skladiste=" + String.valueOf(skladiste) + "  ";
            dbHelper.IzvrsiUpitNoRet(sqlupdate);
            ok = true;

            funkcije.LogirajPoruku(this, funkcije.pubKorisnik, 1, "Korisnik je resetirao brojač na skladištu: "  + String.valueOf(skladiste));

            Intent intent = new Intent(this, SyncIntentService.class);
            intent.setAction("hr.talronor.punjenjeaparata.action.LOGS");
            startService(intent);

        } catch (Exception ex){
            ok = false;
            Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
        } finally {
            // ok is set only after the delete and the logging finished, so the success toast is
            // never shown after an exception.
            if (ok) {
                ShowToast("Brojač je poništen (obrisana su sva očitanja)");
            }
            dbHelper.close();
        }
    }

    /**
     * Shows a short toast built from the custom_toast layout, placed near the top of the screen
     * 130 px down.
     */
    private void ShowToast(String poruka){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));

        TextView text = (TextView) layout.findViewById(R.id.customToastText);
        text.setText(poruka);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP, 0, 130);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Receives messages from the sync service through SyncMessageHandler and shows message.obj as
     * text.
     */
    @Override
    public void onReceiveResult(Message message) {
        Toast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT).show();
    }
}
