/*
 * Shows the locally stored service records for one storage location and pulls new ones from a
 * server. The storage id comes in as the "skladiste" intent extra. When it is 0, onResume opens
 * OdabirSkladista with request code 92, and onActivityResult either keeps the chosen id and starts
 * a fetch or closes the screen. A fetch runs RequestServer on a worker thread and stores the reply
 * in rez. zapisiJsonServisi then writes it into the servisi table and handler reports the outcome
 * on the main thread and reloads the list through popuniServise. Tapping a row or the add button
 * opens ServisUnos for the same storage.
 */
package hr.talronor.punjenjeaparata;

import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import hr.talronor.punjenjeaparata.klase.AparatPrijenos;
import hr.talronor.punjenjeaparata.klase.WmZahtjev;

import java.util.ArrayList;

public class Servisi extends AppCompatActivity {

    // web
    private ProgressDialog dialog;
    /**
     * Built in onCreate on the main thread, so handleMessage runs there and may touch the dialog,
     * toasts and the list, which the worker thread must not do.
     */
    private Handler handler;
    /**
     * The worker thread writes the server reply and then, unless the request failed, the import
     * result here. The handler reads it only after the worker has sent its message.
     */
    String rez = "";

    /**
     * Selected storage id. 0 means none is chosen: row taps, new entries and server fetches are
     * then refused, and onResume asks for a choice.
     */
    int skladiste;
    String imeskladiste;

    ListView lista;
    ArrayList<ServisRow> servisi;
    ServisiArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servisi);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // web server
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dialog.dismiss();
                // Outcomes: "#" gives the connection toast; "#SERVIS" plus optional text shows
                // that text and reloads from the database; anything else, such as an "#err..."
                // reply, shows the generic error followed by the raw text.
                if (rez == "#"){
                    Toast.makeText(Servisi.this, "NEMA konkecija prema serveru. Provjerite IP adresu i port!", Toast.LENGTH_SHORT).show();
                } else if (rez.startsWith("#SERVIS")){
                    // A bare "#SERVIS" leaves an empty message, so a successful import shows no
                    // toast and only refreshes the list.
                    String poruka = rez.replace("#SERVIS","");
                    if(!TextUtils.isEmpty(poruka)) {
                        Toast.makeText(Servisi.this, poruka, Toast.LENGTH_SHORT).show();
                    }
                    popuniServise();
                } else
                {
                    Toast.makeText(Servisi.this, "Greška kod pokušaja slanja podataka! " + rez, Toast.LENGTH_SHORT).show();
                }
            }
        };

        FloatingActionButton fabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);
        fabAdd.setImageResource(R.drawable.ic_add_white_24dp);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoviServis();
            }
        });


        FloatingActionButton fabOsvjezi = (FloatingActionButton) findViewById(R.id.fabOsvjezi);
        fabOsvjezi.setImageResource(R.drawable.ic_refresh_white_24dp);
        fabOsvjezi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DohvacanjeServisaSaServera();
            }
        });

        Intent in1 = getIntent();
        // A missing extra defaults to 0, which later triggers the storage chooser in onResume.
        skladiste = in1.getIntExtra("skladiste", 0); // 0 - nema odabranog skladišta

        lista = (ListView) findViewById(R.id.listServisi);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                TextView textView;
                String idDoc;
                // Without a storage there is nothing to pass to ServisUnos, so the tap is ignored.
                if (skladiste == 0)
                {
                    return;
                }
                // colId holds the row id that ServisiArrayAdapter wrote as text, so parsing it
                // gives the local database id; text that is not a number makes parseInt throw
                // NumberFormatException.
                textView = (TextView)view.findViewById(R.id.colId);
                idDoc = textView.getText().toString();

                Bundle conData = new Bundle();
                conData.putInt("idDoc", Integer.parseInt(idDoc));
                conData.putInt("skladiste", skladiste);
                Intent intent = new Intent(Servisi.this, ServisUnos.class);
                intent.putExtras(conData);
                // REORDER_TO_FRONT brings an already running ServisUnos forward instead of
                // stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (Exception ex)
        {
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            // Result of the storage chooser started in onResume. A returned id of 0 or a cancelled
            // chooser closes this screen, since it cannot work without a storage.
            case (92) : { // odabir skladista
                if (resultCode == RESULT_OK) {
                    Bundle res = data.getExtras();
                    int result1 = res.getInt("sklad_result");
                    if (result1 == 0)
                    {
                        finish();
                    }
                    else {
                        skladiste = result1;
                        imeskladiste = res.getString("skladnaz_result");
                        // The chosen storage name becomes the screen title; the fetch below then
                        // refreshes its records from the server.
                        setTitle(imeskladiste);
                        // refresh sa servera
                        DohvacanjeServisaSaServera();
                     }
                } else
                {
                    finish();
                }
                break;
            }
            case (94) :
            {
                if (resultCode == RESULT_OK) {
                    Bundle res = data.getExtras();
                    int del = res.getInt("sklad_del");
                    // A result with sklad_del set to 1 closes this screen; any other value or a
                    // cancelled result leaves it open.
                    if (del == 1) // ako je obrisano, zatvori
                    {
                        finish();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so right after a choice skladiste is already set
        // and the local list is shown while the fetch is still running. Returning from ServisUnos
        // also lands here and reloads the list, which shows its edits.
        if(skladiste == 0) {
            // otvori odabir skladista ako nije poslano
            Intent in1 = new Intent(this, OdabirSkladista.class);
            startActivityForResult(in1, 92);
        }else {
            // popuni servise
            popuniServise();
        }
    }

    @Override
    protected void onDestroy() {
        // A fetch still running reports to this screen's handler, whose dialog is already gone.
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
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


    ////
    ///  Pomoćne funkcije
    //

    private void NoviServis()
    {
        if (skladiste == 0)
        {
            Toast.makeText(Servisi.this, "Nema odabranog skladišta za unos.", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(Servisi.this, ServisUnos.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("skladiste", skladiste);
        startActivity(intent);
    }


    /**
     * Rebuilds the list from the local servisi table for the current storage, newest date first,
     * with the user's full name taken from korisnici through a left join. A row that fails to read
     * is skipped. A failed query shows the exception text and leaves the list empty. The adapter
     * is replaced in every case, so the list view always matches servisi.
     */
    private void popuniServise()
    {
        servisi = new ArrayList<ServisRow>();

        DatabaseHelper dbHelper = new DatabaseHelper(Servisi.this);
        try
        {
            String dodSel = " WHERE A.skladiste = " + String.valueOf(skladiste) + " ";

            Cursor cur = dbHelper.VratiPodatkeRaw("SELECT A.*, K.imeprezime AS KorisnikNaziv,naziv AS SkladisteNaziv FROM servisi A LEFT JOIN korisnici K ON K.korisnik=A.korisnik LEFT JOIN skladista S ON S.skladiste_id=A.skladiste  " + dodSel + " ORDER BY A.datum DESC");
            while (cur.moveToNext())
            {
                try {
                    int    id = cur.getInt(cur.getColumnIndexOrThrow("id"));
                    String datum = cur.getString(cur.getColumnIndexOrThrow("datum"));
                    String napomena = cur.getString(cur.getColumnIndexOrThrow("napomena"));
                    String korisnik = cur.getString(cur.getColumnIndexOrThrow("korisnik"));
                    String  korisnikNaziv = cur.getString(cur.getColumnIndexOrThrow("KorisnikNaziv"));

                    // The adapter displays only the id, date, user name and note; the empty
                    // strings fill the remaining constructor slots.
                    servisi.add(new ServisRow(id, "",  skladiste,  datum,  "",  korisnik,  korisnikNaziv,  napomena,  "",  ""));

                } catch (Exception ex)
                {
                }

            }

            // The cursor is closed before the helper in finally, so the database outlives its
            // cursor.
            cur.close();

        }
        catch (Exception ex)
        {
            Toast.makeText(Servisi.this, ex.toString(), Toast.LENGTH_LONG).show();
        } finally {
            dbHelper.close();
        }

        adapter = new ServisiArrayAdapter(Servisi.this, R.layout.servis_red, servisi);
        lista.setAdapter(adapter);
    }


    /**
     * Both guards return without any message: no storage or no network means no fetch and no
     * dialog.
     */
    private void DohvacanjeServisaSaServera() {
        if(skladiste == 0)
        {
            return;
        }
        if(!InternetChecker.isNetworkAvaliable(Servisi.this))
        {
            return;
        }
        // web
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // The network call runs off the main thread. rez is then replaced by the import
                // result, which always starts with #SERVIS; a failed request keeps its "#err" text.
                rez = new RequestServer().posaljiZahtjev("#LOADSERVISI", IzradiZahtjevServisi());
                // parsiraj json
                if (!rez.startsWith("#err")) rez = zapisiJsonServisi();
                // Sent only once rez holds its final value for this fetch, which is what lets
                // handleMessage read it.
                handler.sendEmptyMessage(0);
            }
        };
        // The dialog is created before the thread starts, so handleMessage always finds one to
        // dismiss. Touches outside it do not close it.
        dialog = ProgressDialog.show(Servisi.this, "Spajanje", "Učitavanje poruka sa servera ...");
        dialog.setCanceledOnTouchOutside(false);
        new Thread(runnable).start();
    }

    /**
     * Builds the JSON request body: a WmZahtjev tagged LOADSERVISI, carrying the user, device,
     * company and organisational unit from funkcije's shared fields and the storage id as a string
     * extra. Any exception while building it yields an empty body.
     */
    private String IzradiZahtjevServisi()
    {
        try {
            WmZahtjev zahtjev = new WmZahtjev();

            zahtjev.setZahtjevOznaka("LOADSERVISI");
            zahtjev.setKorisnik(funkcije.pubKorisnik);
            zahtjev.setAparatId(funkcije.pubAparatId);
            zahtjev.setPoduzece(funkcije.pubPoduzece);
            zahtjev.setOrgJedinica(funkcije.pubOJ);
            zahtjev.setZahtjevPopuniExtra("", 0,  String.valueOf(skladiste), "");


            Gson gson = new Gson();
            String jsonZahtjev = gson.toJson(zahtjev);

            return jsonZahtjev;
        }
        catch (Exception ex)
        {
        }
        return "";
    }


    /**
     * Reads rez, so it must run after the request has stored the reply there. The reply is parsed
     * into AparatPrijenos and each ServisRow is matched by guid_servis: a known guid becomes an
     * UPDATE and a new one an INSERT, and both set preneseno to 1. All statements are collected
     * first and run through a single IzvrsiTransaction call. Every return value starts with
     * #SERVIS so that the handler reloads the list.
     */
    private String zapisiJsonServisi()
    {
        String jsonData = rez;
        if(jsonData == "" )
        {
            return "#SERVISNeispravan format podataka. Prijenos nije mogući.";
        }

        // Only a reply that starts like a JSON array or object is parsed. Any other text, for
        // example a plain message from the server, returns the format error.
        if(!jsonData.startsWith("[") && !jsonData.startsWith("{"))
        {
            return "#SERVISNeispravan format podataka. Prijenos nije mogući.";
        }

        DatabaseHelper dbHelper = new DatabaseHelper(Servisi.this);

        try {

            ArrayList<String> upiti = new ArrayList<String>();
            Gson gson = new Gson();
            AparatPrijenos aparatPrijenos  = gson.fromJson(jsonData, AparatPrijenos.class);

            for (ServisRow sr : aparatPrijenos.getServisi()) {
                // One lookup per incoming row decides between update and insert, so a record sent
                // twice updates the existing row instead of duplicating it.
                Cursor cr = dbHelper.VratiPodatkeRaw("SELECT id FROM servisi WHERE guid_servis='" + sqlTekst(sr.getDocGuid()) +"'");
                if(cr.getCount() > 0)
                {
                    upiti.add("UPDATE servisi SET datum='" + sqlTekst(sr.getDatum()) + "', dat_uno='" + sqlTekst(sr.getDatUno()) + "', korisnik = '" + sqlTekst(sr.getKorisnik()) + "', orig_kor='" + sqlTekst(sr.getKorisnikOriginal()) + "', napomena='" + funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(sr.getNapomena())) + "', ostalo='" + funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(sr.getOstalo())) + "', preneseno=1 WHERE guid_servis='" + sqlTekst(sr.getDocGuid()) + "'");

                } else
                {
                    // The storage id goes in unquoted as a number. The text columns are quoted
                    // literals, which is why each value goes through sqlTekst or
                    // funkcije.FormatZaSqlite first.
                    upiti.add("INSERT INTO servisi(guid_servis, skladiste,datum, dat_uno, korisnik, orig_kor, napomena, ostalo, preneseno) VALUES ('" + sqlTekst(sr.getDocGuid()) + "'," + sr.getSkladiste() + ",'" + sqlTekst(sr.getDatum()) + "','" + sqlTekst(sr.getDatUno()) + "','" + sqlTekst(sr.getKorisnik())  + "','" + sqlTekst(sr.getKorisnikOriginal())  + "','" + funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(sr.getNapomena())) + "','" + funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(sr.getOstalo())) + "',1" + " )");
                }
                cr.close();
            }

            // With no incoming rows the transaction is skipped and the plain success marker is
            // returned.
            if(upiti.size() > 0) {
                boolean izv = dbHelper.IzvrsiTransaction(upiti);

                if (!izv)
                {
                    dbHelper.close();
                    // The helper is closed before each early return, just as it is after a
                    // successful run.
                    return "#SERVISGreška kod zapisa servisa u bazu!";
                }
                upiti.clear();
            }
        } catch (Exception ex)
        {
            dbHelper.close();
            // A parse or database exception becomes a #SERVIS message carrying its text, so it
            // reaches the user through the handler's toast.
            return "#SERVISGreška: " + ex.getMessage();
        }

        dbHelper.close();
        return "#SERVIS";
    }

    /**
     * Doubles single quotes so a value can sit inside a '...' SQL literal: a'b becomes a''b. A
     * null stays null and, once concatenated, becomes the text null inside the quotes.
     */
    private static String sqlTekst(String vrijednost)
    {
        return vrijednost == null ? null : vrijednost.replace("'", "''");
    }


}
