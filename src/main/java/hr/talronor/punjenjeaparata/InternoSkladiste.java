/*
 * Shows the stock of the user's own warehouse and refreshes it from the server. onCreate sets the
 * title from skladista, fills the list from local kartica rows at once, then starts a load. The
 * load runs on a worker thread: it fetches the reply, rewrites kartica, stores the outcome in rez
 * and then signals handler. On the main thread the handler closes the progress dialog, shows rez
 * if it is not empty and redraws the list from the database. The first load and the refresh button
 * both take this path, and the list is redrawn even after a failed load.
 */
package hr.talronor.punjenjeaparata;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import hr.talronor.punjenjeaparata.klase.AparatPrijenos;
import hr.talronor.punjenjeaparata.klase.AparatStavka;
import hr.talronor.punjenjeaparata.klase.WmZahtjev;

import java.util.ArrayList;

/**
 * Stock of the user's own warehouse (funkcije.pubKorisnikSkladiste): the kartica rows of that
 * warehouse and user. The stock is loaded from the server (#LOADKARTICA) when the screen opens
 * and from the refresh button, and it replaces those kartica rows.
 */
public class InternoSkladiste extends AppCompatActivity {

    private ProgressDialog dialog;
    private Handler handler;
    /**
     * Written by the worker thread: empty after a successful load, otherwise the message to show.
     */
    String rez = "";

    ListView lista;
    ArrayList<StavkeRow> listStavke;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interno_skladiste);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Created with no Looper argument in onCreate, so it is bound to the main thread and
        // handleMessage may touch views. The worker assigns rez before it sends the message, so
        // the handler reads the value the worker set.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dialog.dismiss();
                if (!TextUtils.isEmpty(rez)) {
                    Toast.makeText(InternoSkladiste.this, rez, Toast.LENGTH_SHORT).show();
                }
                // Also runs when rez holds an error; kartica is then unchanged, so the list shows
                // the old stock again.
                popuniListu();
            }
        };

        FloatingActionButton fabOsvjezi = (FloatingActionButton) findViewById(R.id.fabOsvjezi);
        fabOsvjezi.setImageResource(R.drawable.ic_refresh_white_24dp);
        fabOsvjezi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DohvacanjeKarticeSaServera();
            }
        });

        lista = (ListView) findViewById(R.id.listInterno);

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        Cursor cur = dbHelper.VratiPodatke("skladista", new String[]{"naziv"}, "skladiste_id=?",
                new String[]{String.valueOf(funkcije.pubKorisnikSkladiste)}, null, null, null);
        // With no matching skladista row, the activity keeps its default title.
        if (cur.moveToFirst()) setTitle(cur.getString(0));
        cur.close();
        dbHelper.close();

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
        }

        // Local rows are shown first, so the screen is not empty while the server load runs.
        popuniListu();
        DohvacanjeKarticeSaServera();
    }

    @Override
    protected void onDestroy() {
        // A load still running reports to this screen's handler, whose dialog is already gone.
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new adapter on each call. The LEFT JOIN keeps kartica rows whose article is missing
     * from artikli, with a null code and name. Rows are sorted by article name, and the kartica id
     * from column 0 goes last into StavkeRow.
     */
    void popuniListu() {
        listStavke = new ArrayList<StavkeRow>();
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        Cursor cur = dbHelper.VratiPodatke("kartica k LEFT JOIN artikli b ON b.id=k.artikl",
                new String[]{"k.id", "b.artikl", "b.naziv", "k.cijena", "k.kolicina"},
                "k.skladiste=? AND k.korisnik=?",
                new String[]{String.valueOf(funkcije.pubKorisnikSkladiste), funkcije.pubKorisnik}, null, null, "b.naziv");
        while (cur.moveToNext()) {
            listStavke.add(new StavkeRow(cur.getString(1), cur.getString(2), cur.getDouble(3), cur.getDouble(4), cur.getInt(0)));
        }
        cur.close();
        dbHelper.close();
        lista.setAdapter(new StavkeArrayAdapter(this, R.layout.stavka_red, listStavke));
    }

    private void DohvacanjeKarticeSaServera() {
        // When offline, the load is skipped with no message or dialog, and the list keeps the
        // local data.
        if (!InternetChecker.isNetworkAvaliable(this)) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                rez = zapisiJsonKartica(new RequestServer().posaljiZahtjev("#LOADKARTICA", IzradiZahtjevKartica()));
                handler.sendEmptyMessage(0);
            }
        };
        // The dialog is created before the thread starts, so handleMessage finds one to dismiss.
        // Touching outside it does not close it while the request runs.
        dialog = ProgressDialog.show(this, "Spajanje", "Učitavanje stanja skladišta sa servera ...");
        dialog.setCanceledOnTouchOutside(false);
        new Thread(runnable).start();
    }

    /**
     * Same request as Servisi.IzradiZahtjevServisi, with the user's warehouse as the extra.
     */
    private String IzradiZahtjevKartica() {
        WmZahtjev zahtjev = new WmZahtjev();
        zahtjev.setZahtjevOznaka("LOADKARTICA");
        zahtjev.setKorisnik(funkcije.pubKorisnik);
        zahtjev.setAparatId(funkcije.pubAparatId);
        zahtjev.setPoduzece(funkcije.pubPoduzece);
        zahtjev.setOrgJedinica(funkcije.pubOJ);
        zahtjev.setZahtjevPopuniExtra("", 0, String.valueOf(funkcije.pubKorisnikSkladiste), "");
        return new Gson().toJson(zahtjev);
    }

    /**
     * The reply's Stavke replace the kartica rows of the user's warehouse in one transaction.
     * Returns "" on success, else the message for the user; a failed reply leaves kartica as it was.
     */
    private String zapisiJsonKartica(String jsonData) {
        // A reply that is not a JSON object is taken as the server's error text and added to the
        // message.
        if (!jsonData.startsWith("{")) {
            return "Greška kod učitavanja stanja skladišta! " + jsonData;
        }
        try {
            AparatPrijenos aparatPrijenos = new Gson().fromJson(jsonData, AparatPrijenos.class);
            ArrayList<String> upiti = new ArrayList<String>();
            ArrayList<Object[]> parametri = new ArrayList<Object[]>();
            // The delete comes first in the batch, so the inserts replace the old stock. For a
            // reply with two Stavke, the transaction gets three statements, one delete and two
            // inserts, each with its parameter array at the same index.
            upiti.add("DELETE FROM kartica WHERE skladiste=? AND korisnik=?");
            parametri.add(new Object[]{funkcije.pubKorisnikSkladiste, funkcije.pubKorisnik});
            for (AparatStavka st : aparatPrijenos.getStavke()) {
                upiti.add("INSERT INTO kartica (poduzece, org_jedinica, skladiste, korisnik, artikl, kolicina, cijena) VALUES (?,?,?,?,?,?,?)");
                // The values follow the column order of the INSERT. Company, unit, warehouse and
                // user come from funkcije; only article, quantity and price come from the reply.
                parametri.add(new Object[]{funkcije.pubPoduzece, funkcije.pubOJ, funkcije.pubKorisnikSkladiste, funkcije.pubKorisnik, st.getArtikl(), st.getKolicina(), st.getCijena()});
            }
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            boolean izv = dbHelper.IzvrsiTransaction(upiti, parametri);
            dbHelper.close();
            return izv ? "" : "Greška kod zapisa stanja skladišta u bazu!";
        } catch (Exception ex) {
            // Any exception while parsing or building the batch becomes a message for the user
            // instead of reaching the worker thread.
            return "Greška: " + ex.getMessage();
        }
    }
}
