/*
 * Creates or edits the note of one service record in the servisi table for a warehouse. The intent
 * supplies idDoc (0 for a new record) and skladiste; vratiPodatke fills the screen from the
 * existing record and its warehouse name. Saving updates the row when idDoc is positive or inserts
 * a new one with a fresh GUID, and only after a successful save does SlanjeNaServer start the sync
 * service for SERVISI, closing the screen when a network is available. Messages from that service
 * come back through onReceiveResult as toasts.
 */
package hr.talronor.punjenjeaparata;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Implementing AppReceiver lets SyncMessageHandler deliver the sync service's messages to this
 * screen.
 */
public class ServisUnos extends AppCompatActivity implements SyncMessageHandler.AppReceiver{
    EditText txtBCartikl, unosNapomena;
    TextView txtSkladiste, txtDatum;
    Button zapis, trazi, uneseno;
    int skladiste;
    /**
     * 0 means no record yet; after an insert it holds the new id, so a later save on the same
     * screen takes the update branch.
     */
    int idDoc;
    String imeskladiste;
    /**
     * Dates are written with minute precision in the device's time zone.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servis_unos);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent in1 = getIntent();
        // Both extras default to 0 when the caller does not pass them.
        idDoc = in1.getIntExtra("idDoc", 0);
        skladiste = in1.getIntExtra("skladiste", 0);
        //inicijaliziraj varijable
        unosNapomena = (EditText) findViewById(R.id.unosNapomena);
        txtSkladiste = (TextView) findViewById(R.id.txtSkladiste);
        txtSkladiste.setText("");
        txtDatum = (TextView) findViewById(R.id.txtDatum);
        txtDatum.setText("");

        zapis = (Button) findViewById(R.id.btnZapis);
        zapis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zapisPodataka();
            }
        });
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex2) {
        }
        // Runs once here, not on resume, so returning to the screen keeps any unsaved note text.
        vratiPodatke();//popuni podatke za prvi ekran
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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

    public void onStart() {
        super.onStart();
    }

    public void onResume() {
        super.onResume();
    }

    //popuni podatke za prvi ekran (skladiste, datum, napomena)
    private void vratiPodatke() {
        txtDatum.setText("");
        unosNapomena.setText("");
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        try {
            //provjeri postoji li vec dokument za servis iz tabele servisi
            Cursor curPret = dbHelper.VratiPodatkeRaw(
                    "SELECT A.*, naziv AS SkladisteNaziv FROM servisi A " +
                            "LEFT JOIN skladista S ON S.skladiste_id=A.skladiste WHERE id = " + idDoc + " ");
            if (curPret != null && curPret.getCount() > 0) {
                curPret.moveToFirst();
                txtDatum.setText(curPret.getString(curPret.getColumnIndexOrThrow("datum")));
                unosNapomena.setText(curPret.getString(curPret.getColumnIndexOrThrow("napomena")));
                imeskladiste = curPret.getString(curPret.getColumnIndexOrThrow("SkladisteNaziv"));
                txtSkladiste.setText(imeskladiste);
            }
            curPret.close();
            // With no record, or no joined name, the warehouse name is looked up directly from the
            // skladiste extra.
            if(TextUtils.isEmpty(imeskladiste)){
                imeskladiste=dbHelper.VratiKljucString("SELECT naziv FROM skladista WHERE skladiste_id=" +
                        String.valueOf(skladiste)+";");
                txtSkladiste.setText(imeskladiste);
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            dbHelper.close();
        }
    }

    void zapisPodataka() {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        try {
            Date now = new Date();
            String dateString = sdf.format(now);
            String napomena = unosNapomena.getText().toString();
            if(TextUtils.isEmpty(napomena)) napomena="";
            // The update leaves datum and orig_kor unchanged and changes dat_uno, korisnik and
            // napomena; both branches write preneseno as "0".
            if (idDoc > 0) {
                dbHelper.UpdatePodatke("servisi",
                        new String[]{"dat_uno", "korisnik", "napomena", "preneseno"},
                        new String[]{dateString, funkcije.pubKorisnik, napomena, "0"}, "id=?",
                        new String[]{String.valueOf(idDoc)});
                // The note change is logged and the LOGS action is started without a Messenger, so
                // it sends no results back to this screen.
                funkcije.LogirajPoruku(this, funkcije.pubKorisnik,1,"Korisnik je promjenio napomenu za servis aparata " + String.valueOf(skladiste) + " (" + imeskladiste + ")");
                //slanje LOGA na server
                Intent intent = new Intent(this, SyncIntentService.class);//SERVICE
                intent.setAction("hr.talronor.punjenjeaparata.action.LOGS");
                startService(intent);
                Toast.makeText(this, "Podaci su ažurirani", Toast.LENGTH_SHORT).show();
            } else {
                String nguid = UUID.randomUUID().toString();
                // A new record gets datum and dat_uno set to the same current time, and korisnik
                // and orig_kor both set to the current user.
                dbHelper.ZapisiPodatke("servisi",
                        new String[] {"skladiste", "guid_servis", "datum", "dat_uno", "korisnik", "orig_kor", "napomena", "preneseno"},
                        new String[] {String.valueOf(skladiste), nguid, dateString, dateString, funkcije.pubKorisnik, funkcije.pubKorisnik, napomena, "0"});
                // The new id is read back using the GUID just written, which identifies this row.
                idDoc = dbHelper.VratiKljucInt("SELECT id FROM servisi WHERE guid_servis = '" + nguid + "' ");
                Toast.makeText(this, "Podaci su zapisani", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            // Not saved: the screen stays open with the note, and nothing is sent.
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            return;
        } finally {
            dbHelper.close();
        }
        // Reached only after a successful save, since the catch above returns early.
        SlanjeNaServer();//odmah šalji na server
    }

    private void SlanjeNaServer() {
        // Without a network the screen stays open and the saved record is not sent from here; a
        // further save updates the same row.
        if (InternetChecker.isNetworkAvaliable(this)) {
            try {
                //SERVICE
                Intent intent = new Intent(this, SyncIntentService.class);
                SyncMessageHandler handlersync = new SyncMessageHandler(this);
                // The Messenger wraps the handler so the service can send messages back to
                // onReceiveResult; prikazPoruke is passed as true.
                intent.putExtra("handler", new Messenger(handlersync));
                intent.putExtra("prikazPoruke", true);
                intent.setAction("hr.talronor.punjenjeaparata.action.SERVISI");
                startService(intent);
            } catch (Exception ex) {
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            // The screen closes whenever the network check passed, even if starting the service
            // threw.
            finish(); //vrati na prethodni (prošli) ekran
        } else {
            Toast.makeText(this, "NEMA KONEKCIJE PREMA INTERNETU.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onReceiveResult(Message message) {
        // Shows the text of message.obj, which the service is expected to fill.
        Toast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT).show();
    }
}
