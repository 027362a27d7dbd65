/*
 * Records an odometer reading for a vehicle into the local vozila_kilometri table and then hands
 * the upload to SyncIntentService. On resume the activity preselects the vehicle that the current
 * user (funkcije.pubKorisnik) last recorded, or else opens a picker dialog that lists the vozila
 * table. Choosing a vehicle goes through ProvjeriVozilo, which labels the button and then calls
 * VratiZadnjiUnos to load the latest reading into kolicinaPrethodnoOcitanje. The fields vozilo,
 * postojeciKljuc and kolicinaPrethodnoOcitanje carry state between these steps, and
 * ZapisKilometara needs vozilo to be set before it writes. Saving is started by the button or by
 * Enter in the kilometre field.
 */
package hr.talronor.punjenjeaparata;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import hr.talronor.punjenjeaparata.klase.VoziloArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements SyncMessageHandler.AppReceiver so that the handler passed to the sync service in
 * SlanjeNaServer can report back through onReceiveResult.
 */
public class UnosKilometri extends AppCompatActivity implements SyncMessageHandler.AppReceiver {

    Button btnOdabirVozilo;
    TextView txtPrethodnoStanje;
    EditText txtKilometri;
    Button zapis;

    /**
     * Selected vehicle code, the sif_vozila value rather than the vozila row id. A value of 0
     * means no vehicle is chosen, which both onResume and ZapisKilometara test for.
     */
    int vozilo;
    /**
     * Rebuilt by popuniSvaVozila each time the picker dialog opens and bound to that dialog's
     * list.
     */
    ArrayList<VoziloRow> vozila;
    VoziloArrayAdapter adapter;

    /**
     * Minute resolution matters here. ZapisKilometara matches existing rows by this exact string,
     * so readings saved within the same minute share one row. Because the pattern runs from year
     * down to minute, sorting the stored text by datum also sorts it by time.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Id of a reading for the same vehicle and minute, found by ZapisKilometara. A value above 0
     * makes the save update that row instead of inserting a new one.
     */
    int postojeciKljuc = 0;
    /**
     * Kilometres from the vehicle's latest stored reading, or 0 when there is none. It is used
     * only as the old value in the change-log message.
     */
    int kolicinaPrethodnoOcitanje = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unos_kilometri);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        txtKilometri = (EditText) findViewById(R.id.unosKM);
        txtKilometri.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        txtKilometri.setOnKeyListener(new View.OnKeyListener() {
                                                 @Override
                                                 public boolean onKey(View v, int keyCode, KeyEvent event) {
                                                     // Only the key-down event of Enter saves, so one
                                                     // press triggers one save. Returning true consumes
                                                     // the key so the field does not also handle Enter
                                                     // itself.
                                                     if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                                         UnosKilometri.this.ZapisKilometara();
                                                         return true;
                                                     }
                                                     return false;
                                                 }
                                             }
        );

        txtPrethodnoStanje = (TextView)findViewById(R.id.txtPrethodnoStanje); txtPrethodnoStanje.setText("");

        // povezujem gumb za odabir vozila
        btnOdabirVozilo = (Button)findViewById(R.id.btnOdabirVozilo);
        btnOdabirVozilo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OdaberiVozilo(true);
            }
        });

        zapis = (Button)findViewById(R.id.btnZapisKM);
        zapis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnosKilometri.this.ZapisKilometara();
            }
        });

        // Any failure while enabling the up arrow is ignored, so the toolbar simply shows without
        // it.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
        }

        // Keeps the soft keyboard up whenever this window takes focus, so the number field is
        // ready for typing.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.unos_kilometri, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar up arrow acts like the back button instead of navigating to a parent
            // activity.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 96 with a non-empty artikl extra moves focus back to the kilometre
        // field with its text selected, so the next typed value replaces the old one.
        if (requestCode == 96 && resultCode == Activity.RESULT_OK) {
            String sif = data.getExtras().getString("artikl");
            if (!sif.matches("")){
                txtKilometri.requestFocus();
                txtKilometri.selectAll();
            }
        }
    }



    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // A vehicle already chosen in this instance is kept and only refreshed. Otherwise the
        // user's last-used vehicle is tried before asking.
        if (vozilo == 0) {
            // prvo provjeravam da li postoji zapis u bazi na strani mobitela
            OdaberiZadnjeVozilo();
            if (vozilo == 0) {
                // Still 0 here means the user has no stored reading, so the picker opens on its
                // own.
                OdaberiVozilo(false);
            }
        }else{
            ProvjeriVozilo();
        }
    }

    private void popuniSvaVozila(){
        // Empty placeholder adapter. If the query below fails, it stays in place and the dialog
        // shows an empty list.
        vozila = new ArrayList<VoziloRow>();
        adapter = new VoziloArrayAdapter(this, R.layout.vozilo_red, vozila);
        String queryString = "SELECT * FROM vozila ";

        // instanca baze
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        try {
            // ucitavam vozila u cursor
            Cursor cur = dbHelper.VratiPodatkeRaw(queryString);
            // Rows are collected in this local list. After the loop the adapter is rebuilt over
            // it, replacing the empty placeholder above.
            ArrayList<VoziloRow> vozila = new ArrayList<VoziloRow>();

            // moram napuniti
            while(cur.moveToNext()) {
                // A row whose read throws is skipped, and the loop moves on to the next row.
                try {
                    int id = cur.getInt(cur.getColumnIndexOrThrow("id"));
                    int sifra = cur.getInt(cur.getColumnIndexOrThrow("sif_vozila"));
                    String model = cur.getString(cur.getColumnIndexOrThrow("model"));
                    String regoznaka = cur.getString(cur.getColumnIndexOrThrow("registarska_oznaka"));
                    vozila.add(new VoziloRow(id, sifra, model, regoznaka));
                }catch (Exception ex){
                }
            }
            // zatvaram cur
            cur.close();
            adapter = new VoziloArrayAdapter(this,R.layout.vozilo_red,vozila);
        }catch (Exception ex) {
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();

        }finally{
            dbHelper.close();
        }
    };

    private void OdaberiVozilo(boolean kliknuto){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.filter_vozilo);
        dialog.setCanceledOnTouchOutside(true);
        ListView lista = (ListView)dialog.findViewById(R.id.lista_vozila);

        popuniSvaVozila();
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                // Cleared first so that an empty code cell leaves no vehicle selected, instead of
                // keeping the previous one.
                UnosKilometri.this.vozilo = 0;
                // The vehicle code is taken from the text of the clicked row's colSifraVozilo
                // view.
                String sifra = ((TextView) view.findViewById(R.id.colSifraVozilo)).getText().toString();
                dialog.dismiss();
                if (!TextUtils.isEmpty(sifra)) {
                    UnosKilometri.this.vozilo = Integer.parseInt(sifra);
                }
                // Refreshes the button label and the previous reading for the newly chosen code.
                ProvjeriVozilo();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                // Back closes the dialog. Returning false leaves the key unconsumed, so the
                // dialog's own handling still runs.
                if(arg1==KeyEvent.KEYCODE_BACK)
                {
                    dialog.dismiss();
                }

                return false;
            }
        });
        // Hides the keyboard that the activity keeps visible, because the dialog is a tap-only
        // list.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.show();
    }

    private void ProvjeriVozilo(){
        // The prompt is set first so it stays when no vozila row has this code, for example when
        // vozilo is 0.
        btnOdabirVozilo.setText("Odaberite vozilo ...");
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        try {
            // ucitavam podatke
            Cursor curPret = dbHelper.VratiPodatkeRaw("SELECT * FROM vozila" +
                    " WHERE sif_vozila = " + String.valueOf(vozilo) +"; ");
            if ((curPret != null) && (curPret.getCount() > 0)) {
                curPret.moveToFirst();
                String regOznaka = curPret.getString(curPret.getColumnIndexOrThrow("registarska_oznaka"));
                String model = curPret.getString(curPret.getColumnIndexOrThrow("model"));
                btnOdabirVozilo.setText(regOznaka + "\n" + model);
            }
            // zatvaram cur
            curPret.close();
        }catch (Exception ex){
            Toast.makeText(UnosKilometri.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }finally{
            dbHelper.close();
        }
        // Runs whether or not the vehicle was found, so the previous reading is reloaded for the
        // current vozilo.
        VratiZadnjiUnos();
    }

    private void VratiZadnjiUnos(){
        // Reset before the query so that a vehicle with no readings, or a failed query, leaves 0
        // instead of the previous vehicle's value.
        postojeciKljuc = 0;
        kolicinaPrethodnoOcitanje = 0;
        final DatabaseHelper dbHelper = new DatabaseHelper(this);
        try {
            // ucitavam podatke
            // sa order by datum pozicio sam na zadnje podatke
            Cursor curPret = dbHelper.VratiPodatkeRaw("SELECT * FROM vozila_kilometri" +
                    " WHERE sif_vozila = " + String.valueOf(vozilo) + " ORDER BY datum DESC LIMIT 1");
            if ((curPret != null) && (curPret.getCount() > 0)) {
                curPret.moveToFirst();
                String datumPrethodno = curPret.getString(curPret.getColumnIndexOrThrow("datum"));
                kolicinaPrethodnoOcitanje = curPret.getInt(curPret.getColumnIndexOrThrow("kilometri"));
                if (datumPrethodno == null) {
                    datumPrethodno = sdf.format(new Date());
                }
            }
            // zatvaram cur
            curPret.close();
        }catch (Exception ex){
            Toast.makeText(UnosKilometri.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }finally{
            dbHelper.close();
        }
    }

    private void OdaberiZadnjeVozilo(){
        postojeciKljuc = 0;
        final DatabaseHelper dbHelper = new DatabaseHelper(this);
        try {
            // ucitavam podatke
            // sa order by id pozicio sam na zadnji unos korisnika
            Cursor curPret = dbHelper.VratiPodatkeRaw("SELECT * FROM vozila_kilometri" +
                    " WHERE korisnik = '" + funkcije.pubKorisnik + "'" +
                    " ORDER BY id DESC LIMIT 1");
            if ((curPret != null) && (curPret.getCount() > 0)) {
                curPret.moveToFirst();
                vozilo = curPret.getInt(curPret.getColumnIndexOrThrow("sif_vozila"));
                String datumPrethodno = curPret.getString(curPret.getColumnIndexOrThrow("datum"));
                if (datumPrethodno == null) {
                    datumPrethodno = sdf.format(new Date());
                }
            }
            // zatvaram cur
            curPret.close();
            // Called inside the try, so the label and previous reading are loaded only when the
            // query succeeded.
            ProvjeriVozilo();
        }catch (Exception ex){
            Toast.makeText(UnosKilometri.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }finally{
            dbHelper.close();
        }
    }

    void ZapisKilometara() {
        // Without a vehicle nothing is written, not even the typed value.
        if (vozilo == 0) {
            ShowToast("Odaberite vozilo! Prekid zapisa.");
            return;
        }

        final DatabaseHelper dbHelper;
        int kol1 = 0;

        // Reloads kolicinaPrethodnoOcitanje for the selected vehicle so the update log below shows
        // the reading from before this save.
        ProvjeriVozilo();
        // An empty field writes nothing and only shows a prompt.
        if (!txtKilometri.getText().toString().matches("")) {
            dbHelper = new DatabaseHelper(this);
            String textKol = txtKilometri.getText().toString();
            try {
                kol1 = Integer.parseInt(textKol);
                // Caps input at eight digits: 99999999 is accepted, 123456789 is refused and the
                // field is cleared. Text that parseInt cannot read goes to the catch below.
                if (kol1 > 99999999) {
                    ShowToast("Netočno stanje. Upišite ponovo.");
                    txtKilometri.setText("");
                    txtKilometri.requestFocus();
                    return;
                }
            } catch (NumberFormatException e) {
                ShowToast("Neispravan format broja! Prekid zapisa.");
                txtKilometri.requestFocus();
                return;
            }
            Date now = new Date();

            String dateString = sdf.format(now);
            // Looks for a row with the same vehicle and the same minute text. For example, two
            // saves for vehicle 5 within one minute find the first row's id, so the second save
            // overwrites its kilometres instead of adding a row.
            postojeciKljuc = dbHelper.VratiKljucInt("SELECT id FROM vozila_kilometri" +
                    " WHERE sif_vozila = " + String.valueOf(vozilo) +
                    " AND datum = '" + dateString + "' ORDER BY datum DESC LIMIT 1");
            // Only a positive id counts as an existing row. Anything else takes the insert branch.
            if (postojeciKljuc > 0) {
                // Every column is rewritten, and preneseno is set back to "0" just as on insert.
                dbHelper.UpdatePodatke("vozila_kilometri",
                        new String[]{"sif_vozila",
                                "datum",
                                "kilometri",
                                "korisnik",
                                "preneseno"},
                        new String[]{String.valueOf(vozilo),
                                dateString,
                                String.valueOf(kol1),
                                String.valueOf(funkcije.pubKorisnik),
                                "0"
                        },
                        "id=?",
                        new String[]{String.valueOf(postojeciKljuc)});
                // zapisujem log promjene
                funkcije.LogirajPoruku(UnosKilometri.this, funkcije.pubKorisnik, 1,
                        "Korisnik je promjenio stanje kilometara na vozilu " + String.valueOf(vozilo) +
                                " (" + String.valueOf(kolicinaPrethodnoOcitanje) + " -> " + String.valueOf(kol1) + ")");
                // pucam slanje logova
                Intent intent = new Intent(UnosKilometri.this, SyncIntentService.class);    // Explicit
                // Only the overwrite path starts the LOGS sync action, which pushes the change log
                // just written.
                intent.setAction("hr.talronor.punjenjeaparata.action.LOGS");
                startService(intent);
                ShowToast("Kilometri su ažurirani!");
            } else {
                dbHelper.ZapisiPodatke("vozila_kilometri",
                        new String[]{"sif_vozila",
                                "datum",
                                "kilometri",
                                "korisnik",
                                "preneseno"},
                        new String[]{String.valueOf(vozilo),
                                dateString,
                                String.valueOf(kol1),
                                String.valueOf(funkcije.pubKorisnik),
                                "0"
                        });
                ShowToast("Kilometri su zapisani!");
            }
            // Closed before VratiZadnjiUnos, which opens its own helper.
            dbHelper.close();
            txtKilometri.requestFocus();
            // Reloads the previous reading, which now equals the value just saved.
            VratiZadnjiUnos();
            // May close the activity, depending on connectivity.
            SlanjeNaServer();
        } else {
            Toast.makeText(UnosKilometri.this, "Morate upisati stanje!", Toast.LENGTH_LONG).show();
        }
    }

    private void SlanjeNaServer() {
        // Without a connection the reading stays only in the local table and the activity stays
        // open.
        if (InternetChecker.isNetworkAvaliable(UnosKilometri.this)) {
            try {
                Intent intent = new Intent(UnosKilometri.this, SyncIntentService.class);    // Explicit
                SyncMessageHandler handlersync = new SyncMessageHandler(UnosKilometri.this);
                // The Messenger wraps a handler built with this activity, which implements its
                // AppReceiver callback, so the service's Messages come back through
                // onReceiveResult.
                intent.putExtra("handler", new Messenger(handlersync));      // messenger for Server IntentService to Activity communication
                intent.putExtra("vozilo", 0);
                intent.setAction("hr.talronor.punjenjeaparata.action.KILOMETRI");
                startService(intent);
            } catch (Exception ex) {
                Toast.makeText(UnosKilometri.this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            // The activity closes once the service start has been attempted, even if that attempt
            // threw.
            finish();
        } else {
            Toast.makeText(UnosKilometri.this, "NEMA KONEKCIJE PREMA INTERNETU.", Toast.LENGTH_LONG).show();
        }
    }



    private void ShowToast(String poruka) {
        LayoutInflater inflater = getLayoutInflater();
        // Inflates the custom_toast layout so the message appears in the app's own toast view.
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
        TextView text = (TextView) layout.findViewById(R.id.customToastText);
        text.setText(poruka);

        Toast toast = new Toast(getApplicationContext());
        // Placed near the top, 130 pixels down, instead of the default bottom position.
        toast.setGravity(Gravity.TOP, 0, 130);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public void onReceiveResult(Message message) {
        // Shows, as text, whatever object the sync service put in Message.obj.
        Toast.makeText(UnosKilometri.this, message.obj.toString(), Toast.LENGTH_SHORT).show();
    }
}
