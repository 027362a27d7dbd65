/*
 * Pulls code lists from a server into the local database: articles, warehouses, users and
 * vehicles. Each button checks that a server name is set and that a network is reported, then a
 * ucitaj method shows a progress dialog and starts a worker thread. That thread calls
 * RequestServer and stores the reply in the shared field rez. The worker then messages the
 * handler, which runs on the main thread, closes the dialog and picks a branch by the reply's
 * prefix, calling the matching zapisi method to write the rows. Vehicles differ: their JSON reply
 * is parsed and written on the worker thread, and only a status text goes back through rez.
 */
package hr.talronor.punjenjeaparata;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;

import hr.talronor.punjenjeaparata.klase.SifarniciPrijenos;
import hr.talronor.punjenjeaparata.klase.Vozilo;
import hr.talronor.punjenjeaparata.klase.WmZahtjev;

public class PrijenosCServer extends AppCompatActivity {
    Button bPrimiArt,bPrimiSkladista, bPrimiKorisnike, bPrimiVozila;


    private Handler handler;
    /**
     * The dialog from the most recent load; the handler dismisses this one, so each load assigns
     * it before starting its thread.
     */
    private ProgressDialog dialog;
    /**
     * Reply of the last request, written by a worker thread and read by the handler after the
     * message arrives; each load overwrites it, so the handler reads whatever was written last.
     */
    String rez;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prijenos_cserver);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Created on the main thread in onCreate, so handleMessage runs there and may show toasts
        // and run the zapisi database writes. Branches are tested in order by reply prefix: a
        // reply such as "#A#1;..." goes to zapisiArtikle, and any prefix not listed ends in the
        // generic error toast.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Dismissed first so the dialog closes whatever the reply turns out to be.
                dialog.dismiss();
                if (rez == "#") {
                    Toast.makeText(PrijenosCServer.this, "NEMA konkecija prema serveru. Provjerite IP adresu i port!", Toast.LENGTH_SHORT).show();
                } else if(rez.startsWith("#A#")){
                    zapisiArtikle();
                } else if (rez.startsWith("#Z1#")) {
                    Toast.makeText(PrijenosCServer.this, "Podaci su uspješno prebačeni na server.", Toast.LENGTH_SHORT).show();
                } else if(rez.startsWith("#err")){
                    Toast.makeText(PrijenosCServer.this, "Problem kod zapisa podataka: " + rez, Toast.LENGTH_SHORT).show();
                } else if(rez.startsWith("#K#")){
                    zapisiKorisnike();
                } else if(rez.startsWith("#S#")){
                    zapisiSkladista();
                } else if(rez.startsWith("#VOZ")){
                    // Vehicle results already carry their message after the "#VOZ" tag; removing
                    // it leaves, for example, "Uspiješan prijenos vozila." for the toast.
                    Toast.makeText(PrijenosCServer.this, rez.replace("#VOZ", ""), Toast.LENGTH_SHORT).show();
                } else if(rez.startsWith("#OK")){
                    Toast.makeText(PrijenosCServer.this, "Uspješno spajanje!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PrijenosCServer.this, "Greška kod pokušaja slanja podataka! " + rez, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // All four buttons share the same guard: a server name must be set and a network must be
        // reported, otherwise only a toast is shown and no thread is started.
        bPrimiArt = (Button) findViewById(R.id.btnLoadArtikli);
        bPrimiArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(funkcije.pubWebServerPrijenos == "") {
                    Toast.makeText(PrijenosCServer.this, "Upišite ime web servera.", Toast.LENGTH_SHORT).show();
                } else if (!InternetChecker.isNetworkAvaliable(PrijenosCServer.this)){
                    Toast.makeText(PrijenosCServer.this, "Nema konekcije prema Internetu.", Toast.LENGTH_SHORT).show();
                } else {
                    ucitajArtikle();
                }
            }
        });

        bPrimiSkladista = (Button) findViewById(R.id.btnLoadSkladista);
        bPrimiSkladista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(funkcije.pubWebServerPrijenos == "") {
                    Toast.makeText(PrijenosCServer.this, "Upišite ime web servera.", Toast.LENGTH_SHORT).show();
                } else if (!InternetChecker.isNetworkAvaliable(PrijenosCServer.this)){
                    Toast.makeText(PrijenosCServer.this, "Nema konekcije prema Internetu.", Toast.LENGTH_SHORT).show();
                } else {
                    ucitajSkladista();
                }
            }
        });
        bPrimiKorisnike = (Button) findViewById(R.id.btnLoadKorisnika);
        bPrimiKorisnike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(funkcije.pubWebServerPrijenos == "") {
                    Toast.makeText(PrijenosCServer.this, "Upišite ime web servera.", Toast.LENGTH_SHORT).show();
                } else if (!InternetChecker.isNetworkAvaliable(PrijenosCServer.this)){
                    Toast.makeText(PrijenosCServer.this, "Nema konekcije prema Internetu.", Toast.LENGTH_SHORT).show();
                } else {
                    ucitajKorisnike();
                }
            }
        });

        bPrimiVozila = (Button) findViewById(R.id.btnLoadVozila);
        bPrimiVozila.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(funkcije.pubWebServerPrijenos == "") {
                    Toast.makeText(PrijenosCServer.this, "Upišite ime web servera.", Toast.LENGTH_SHORT).show();
                } else if (!InternetChecker.isNetworkAvaliable(PrijenosCServer.this)){
                    Toast.makeText(PrijenosCServer.this, "Nema konekcije prema Internetu.", Toast.LENGTH_SHORT).show();
                } else {
                    ucitajVozila();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        // A transfer still running reports to this screen's handler, whose dialog is already gone.
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }


    //Ucitavanje
    private void ucitajArtikle(){
        // The blocking request runs off the main thread; rez is assigned before the message is
        // sent, so the handler reads the reply and not an older value.
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                RequestServer rserv = new RequestServer();
                rez = rserv.posaljiZahtjev("#AR","");
                handler.sendEmptyMessage(0);
            }
        };
        // The dialog is shown before the thread starts, so the handler's dismiss finds it set;
        // only outside touches are blocked from closing it.
        dialog = ProgressDialog.show(this, "Spajanje", "Učitavanje artikala sa servera ...");
        dialog.setCanceledOnTouchOutside(false);
        new Thread(runnable).start();
    }

    /**
     * Replaces the whole artikli table with the reply: rows are separated by "|" and fields by
     * ";", and each row needs at least nine fields in column order. For
     * "#A#1;A1;Vijak;G1;2.5;385;kom;10;kom|2;A2;..." the first row becomes id 1, artikl A1, naziv
     * Vijak and so on. The DELETE runs before the loop, so a row with too few fields throws, the
     * exception text is toasted, and only the rows before it remain.
     */
    private void zapisiArtikle(){
        String rez1=rez.replace("#A#", "");
        // An empty payload leaves the existing table untouched and only shows a toast.
        if (!rez1.isEmpty()) {
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            dbHelper.IzvrsiUpitNoRet("DELETE FROM artikli ");
            String[] mat_gl = rez1.split("\\|");
            String[] mat;
            try {
                for (int i = 0; i < mat_gl.length; i++) {
                    // -1 keeps empty fields at the end of the row, such as a missing limit_jmj
                    mat = mat_gl[i].split("\\;", -1);
                    dbHelper.ZapisiPodatke("artikli",
                            new String[]{"id", "artikl", "naziv", "grupa", "cijena", "barkod", "jmj",
                                    "limit_kolicina", "limit_jmj"},
                            new String[]{mat[0], mat[1], mat[2], mat[3], mat[4], mat[5], mat[6], mat[7], mat[8]});
                }
                Toast.makeText(this, "Artikli su prebačeni!", Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
            } finally {
                // Closes the helper on success and after a failed row alike.
                dbHelper.close();
            }
        }else{ Toast.makeText(this, "Nema artikala!", Toast.LENGTH_SHORT).show();}

    }

    /**
     * Same flow as ucitajArtikle with the request "#SK"; a reply starting with "#S#" is written by
     * zapisiSkladista.
     */
    private void ucitajSkladista(){
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                RequestServer rserv = new RequestServer();
                rez = rserv.posaljiZahtjev("#SK","");
                handler.sendEmptyMessage(0);
            }
        };
        dialog = ProgressDialog.show(this, "Spajanje", "Učitavanje skladišta sa servera ...");
        dialog.setCanceledOnTouchOutside(false);
        new Thread(runnable).start();
    }

    /**
     * Same replace-all scheme as zapisiArtikle for skladista, needing six fields per row; an empty
     * payload keeps the old rows, and a short row stops the loop with the earlier rows already
     * written.
     */
    private void zapisiSkladista(){
        String rez1=rez.replace("#S#", "");
        if (!rez1.isEmpty()) {
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            dbHelper.IzvrsiUpitNoRet("DELETE FROM skladista ");
            String[] mat_gl = rez1.split("\\|");
            String[] mat;
            try {
                for (int i = 0; i < mat_gl.length; i++) {
                    mat = mat_gl[i].split("\\;", -1);
                    dbHelper.ZapisiPodatke("skladista",
                            new String[]{"skladiste_id", "naziv", "adresa", "mjesto", "oznaka", "vrsta"},
                            new String[]{mat[0], mat[1], mat[2], mat[3], mat[4], mat[5]});
                }
                Toast.makeText(this, "Skladišta su prebačena!", Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
            } finally {
                dbHelper.close();
            }
        }else{ Toast.makeText(this, "Nema skladišta!", Toast.LENGTH_SHORT).show();}

    }

    /**
     * Requests users with "#KO"; the handler passes a reply starting with "#K#" to
     * zapisiKorisnike.
     */
    private void ucitajKorisnike(){
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                RequestServer rserv = new RequestServer();
                rez = rserv.posaljiZahtjev("#KO","");
                handler.sendEmptyMessage(0);
            }
        };
        dialog = ProgressDialog.show(this, "Spajanje", "Učitavanje korisnika sa servera ...");
        dialog.setCanceledOnTouchOutside(false);
        new Thread(runnable).start();
    }

    /**
     * Unlike the other tables, users are merged rather than replaced: each row is looked up by its
     * first field and updated if found, otherwise inserted, so users absent from the reply stay in
     * the table. Rows need seven fields: korisnik, imeprezime, partner, skladiste, lozinka, nivo,
     * OIB.
     */
    private void zapisiKorisnike(){
        String rez1=rez.replace("#K#", "");
        if(!rez1.isEmpty()){
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            String[] mat;
            String[] mat_gl = rez1.split("\\|");
            try {
                for (int i = 0; i < mat_gl.length; i++) {
                    mat = TextUtils.split(mat_gl[i], ";");
                    // Single quotes are doubled so a name containing an apostrophe stays inside
                    // the SQL string literal.
                    Cursor cur = dbHelper.VratiPodatkeRaw("SELECT korisnik FROM korisnici WHERE korisnik='"+mat[0].replace("'", "''")+"'");
                    int postoji = cur.getCount();
                    cur.close();
                    // A name repeated within one reply is inserted by its first row and updated by
                    // the later ones, so the last row's values remain.
                    if(postoji > 0){
                        //Ako već postoji korisnik - ažuriraj podatke
                        dbHelper.UpdatePodatke("korisnici",
                                new String[]{"imeprezime", "partner", "skladiste","lozinka", "nivo", "OIB"},
                                new String[]{mat[1], mat[2], mat[3], mat[4], mat[5], mat[6]},
                                "korisnik=?",new String[] {String.valueOf(mat[0])});
                    }else{
                        //Ako podatak ne postoji radi zapis
                        dbHelper.ZapisiPodatke("korisnici",
                                new String[]{"korisnik", "imeprezime", "partner", "skladiste","lozinka", "nivo","OIB"},
                                new String[]{mat[0], mat[1], mat[2], mat[3], mat[4], mat[5], mat[6]});
                    }
                }
                Toast.makeText(this, "Korisnici su prebačeni!", Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
            } finally {
                dbHelper.close();
            }

        }else{ Toast.makeText(this, "Nema korisnika!", Toast.LENGTH_SHORT).show(); }
    }

    /**
     * Unlike the other loads, the reply is parsed and written on the worker thread, and rez is
     * replaced by a "#VOZ" status text, so the handler only shows a toast.
     */
    private void ucitajVozila(){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                RequestServer rserv = new RequestServer();
                // The request body is the JSON built by IzradiZahtjevVozila.
                rez = rserv.posaljiZahtjev("#VOZ",IzradiZahtjevVozila(),true);
                //Zapis vozila; a failed request keeps its "#err" text for the handler
                if (!rez.startsWith("#err")) rez = zapisiJsonVozila();
                handler.sendEmptyMessage(0);
            }
        };
        dialog = ProgressDialog.show(this, "Spajanje", "Učitavanje vozila sa servera ...");
        dialog.setCanceledOnTouchOutside(false);
        new Thread(runnable).start();
    }

    /**
     * Builds the request from the session values held in funkcije and serializes it with Gson into
     * a JSON object of the WmZahtjev fields; any exception yields an empty body.
     */
    private String IzradiZahtjevVozila() {
        try {
            WmZahtjev zahtjev = new WmZahtjev();
            zahtjev.setZahtjevOznaka("VOZ");
            zahtjev.setKorisnik(funkcije.pubKorisnik);
            zahtjev.setAparatId(funkcije.pubAparatId);
            zahtjev.setPoduzece(funkcije.pubPoduzece);
            zahtjev.setOrgJedinica(funkcije.pubOJ);

            //Napravi JSON
            Gson gson = new Gson();
            return gson.toJson(zahtjev);
        }catch (Exception e) {
            return "";
        }
    }

    /**
     * Accepts only text starting with "[" or "{"; anything else, such as a reply beginning with
     * "#", returns a "#VOZ" format message without touching the database.
     */
    private String zapisiJsonVozila(){
        String jsonData = rez;

        if(jsonData == "" || !(jsonData.startsWith("[") || jsonData.startsWith("{"))) {
            return "#VOZNeispravan format podataka. Prijenos nije mogući.";
        }else{
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            //Deserijaliziraj JSON
            try {
                Gson gson = new Gson();
                // The reply is mapped onto SifarniciPrijenos, whose vehicle list supplies the rows
                // written below.
                SifarniciPrijenos sifPrijenos = gson.fromJson(jsonData, SifarniciPrijenos.class);

                //Zapis u bazu
                dbHelper.IzvrsiUpitNoRet("DELETE FROM vozila ");
                // vozila_kilometri is cleared together with vozila, and both deletes sit inside
                // the try, so a failure while inserting leaves only the vehicles written so far.
                dbHelper.IzvrsiUpitNoRet("DELETE FROM vozila_kilometri ");
                // Each vehicle's numeric code is stored as text next to its model and registration
                // plate.
                for (Vozilo vz : sifPrijenos.getVozila()) {
                    dbHelper.ZapisiPodatke("vozila",
                            new String[]{"sif_vozila", "model", "registarska_oznaka"},
                            new String[]{String.valueOf(vz.GetSifVozilo()), vz.GetModel(), vz.GetRegOznaka()});
                }

            } catch (Exception e) {
                dbHelper.close();
                // The message goes back through rez; the handler strips "#VOZ" and shows "Greška:
                // " followed by the exception text.
                return "#VOZGreška: " + e.getMessage();
            }
            dbHelper.close();
            return "#VOZUspiješan prijenos vozila.";
        }

    }

    /**
     * Sends the "#01test" request with the same dialog and thread pattern; its reply goes through
     * the handler like any other, and one starting with "#OK" shows the success toast.
     */
    private void provjeriKonekciju(){
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                RequestServer rserv = new RequestServer();
                rez = rserv.posaljiZahtjev("#01test","");
                handler.sendEmptyMessage(0);
            }
        };
        dialog = ProgressDialog.show(this, "Veza", "Spajanje na server ...");
        dialog.setCanceledOnTouchOutside(false);
        new Thread(runnable).start();
    }

}
