/*
 * Pushes unsent local data to a server on the IntentService worker thread, with the intent action
 * choosing what to send: log messages, items, vehicle kilometre readings or services. Log and
 * kilometre rows are read from the local database, sent in one request and marked as transferred
 * according to the server's reply. Items and services are handed to PodaciSlanjeNaServer, and only
 * its message is used here. Every text for the caller goes back through the Messenger in the
 * "handler" extra, with what set to STATUS_FINISHED.
 */
package hr.talronor.punjenjeaparata;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;

import hr.talronor.punjenjeaparata.klase.RezultatJson;
import hr.talronor.punjenjeaparata.klase.VoziloKilometri;
import hr.talronor.punjenjeaparata.klase.VoziloPrijenos;

import java.util.ArrayList;

public class SyncIntentService extends IntentService {

    /**
     * A caller sets one of these as the intent action; onHandleIntent compares them by string
     * equality, and any other action does nothing.
     */
    public static final String ACTION_LOGS         = "hr.talronor.punjenjeaparata.action.LOGS";
    public static final String ACTION_STAVKE       = "hr.talronor.punjenjeaparata.action.STAVKE";
    public static final String ACTION_KILOMETRI    = "hr.talronor.punjenjeaparata.action.KILOMETRI";
    public static final String ACTION_SERVISI      = "hr.talronor.punjenjeaparata.action.SERVISI";

    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_ERROR = 2;

    /**
     * Read again from each intent; PozadinskaPoruka sends through it, so a caller that wants
     * results or errors must put a Messenger in the "handler" extra.
     */
    private Messenger handler;

    /**
     * Keeps the raw reply of the last #LOGS request.
     */
    String rez = "";

    public SyncIntentService() {
        super("SyncIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Without a network the intent is dropped at once, so no message reaches the caller and
        // the rows stay unsent for a later run.
        if (!InternetChecker.isNetworkAvaliable(this)) return;

        try {
            handler = intent.getParcelableExtra("handler");
        } catch ( Exception ex ) {
        }

        if (intent != null && InternetChecker.isNetworkAvaliable(this) ) {
            final String action = intent.getAction();
            if (ACTION_LOGS.equals(action)) {
                SyncLogsToNetis(intent);
            } else if (ACTION_STAVKE.equals(action)) {
                SyncStavkeToNetis(intent);
            } else if (ACTION_KILOMETRI.equals(action)) {
                SyncKilometriToNetis(intent);
            } else if (ACTION_SERVISI.equals(action)) {
                SyncServisiToNetis(intent);
            }
        }
    }

    /**
     * Joins all unsent log rows into one payload: fields are separated by ';' and each row ends
     * with '¤', so a row with id 5, type 2 gives "5;datum;2;korisnik;poruka¤".
     */
    private void SyncLogsToNetis(Intent intent) {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        String podaci = "";
        int zadnjiId = 0;
        try {
            Cursor cur = dbHelper.VratiPodatkeRaw("SELECT * FROM log_poruke WHERE IFNULL(preseno,0) = 0 ");
            while (cur.moveToNext()) {
                String docId = cur.getString(cur.getColumnIndexOrThrow("id"));
                String datumDokumenta = cur.getString(cur.getColumnIndexOrThrow("datum"));
                int tip = cur.getInt(cur.getColumnIndexOrThrow("tip"));
                String korisnik = cur.getString(cur.getColumnIndexOrThrow("korisnik"));
                String poruka = cur.getString(cur.getColumnIndexOrThrow("poruka"));
                podaci += docId + ";" + datumDokumenta + ";" + String.valueOf(tip) + ";" + korisnik + ";" + poruka + "¤";
                // Tracks the highest id sent; a non-numeric id makes parseInt throw, and the outer
                // catch reports it as "ERROR: ...".
                zadnjiId = Math.max(zadnjiId, Integer.parseInt(docId));
            }
            cur.close();
            // No unsent rows means no request is made.
            if (!podaci.equals("")) {
                rez = new RequestServer().posaljiZahtjev("#LOGS", podaci);
                try {
                    // Only a reply starting with "#LOGS#OK" marks rows; any other reply leaves
                    // them unsent, so they go out again next time.
                    if (rez.startsWith("#LOGS#OK")) {
                        // Marks the rows sent above: a row written while the request ran has a
                        // higher id and stays unsent.
                        dbHelper.UpdatePodatke("log_poruke", new String[]{"preseno"}, new String[]{"1"},
                                "IFNULL(preseno,0) = 0 AND id <= ?", new String[]{String.valueOf(zadnjiId)});
                    } else if (rez.startsWith("#LOGS#ERR")) {

                    }
                } catch (Exception exrez) {
                    PozadinskaPoruka(intent, "ERROR SYNC: " + exrez.getMessage(), "");
                }
            }
        } catch ( Exception ex ) {
            PozadinskaPoruka(intent, "ERROR: " + ex.toString(), "");
        } finally {
            // Runs on every path, including after an exception, so the helper is closed once per
            // call.
            dbHelper.close();
        }
    }

    private void SyncServisiToNetis(Intent intent) {

        // Defaults to false when the extra is missing and is passed straight to PosaljiServise.
        boolean prikazPoruke = intent.getBooleanExtra("prikazPoruke",false);

        PodaciSlanjeNaServer clsSlanje = new PodaciSlanjeNaServer(this);

        clsSlanje.PosaljiServise(prikazPoruke);

        String poruka = clsSlanje.GetPoruka();

        // Only a non-empty message is forwarded to the caller.
        if ( !TextUtils.isEmpty(poruka) ) PozadinskaPoruka(intent, poruka, "");

    }

    private void SyncStavkeToNetis(Intent intent) {

        // Both extras default to 0 when absent and are passed on unchanged.
        int zaTip = intent.getIntExtra("tip",0);
        int zaSkladiste =  intent.getIntExtra("skladiste",0);

        PodaciSlanjeNaServer clsSlanje = new PodaciSlanjeNaServer(this);

        clsSlanje.PosaljiPodatke(zaTip, zaSkladiste);

        String poruka = clsSlanje.GetPoruka();

        if ( !TextUtils.isEmpty(poruka) ) PozadinskaPoruka(intent, poruka, "");

    }

    /**
     * Sends the unsent kilometre readings as one JSON object through #ZAPKM and marks as
     * transferred only the ids the server lists in akcijaOk.
     */
    private void SyncKilometriToNetis(Intent intent) {

        int zaVozilo = intent.getIntExtra("vozilo",0);

        DatabaseHelper dbHelper = new DatabaseHelper(this);

        String dodSel = "";
        // A vehicle code above 0 limits the query to that vehicle, e.g. 12 adds " AND
        // sif_vozila=12 "; 0 or a missing extra selects all vehicles.
        if ( zaVozilo > 0 ) dodSel = " AND sif_vozila=" + String.valueOf(zaVozilo) + " ";

        VoziloPrijenos voziloPrijenos = new VoziloPrijenos();
        ArrayList<VoziloKilometri> lstKilometri = new ArrayList<>();

        try {
            Cursor cur = dbHelper.VratiPodatkeRaw("SELECT * FROM vozila_kilometri WHERE IFNULL(preneseno,0)=0 " + dodSel);
            while (cur.moveToNext()) {
                int id = cur.getInt(cur.getColumnIndexOrThrow("id"));
                int sifra = cur.getInt(cur.getColumnIndexOrThrow("sif_vozila"));
                String datum = cur.getString(cur.getColumnIndexOrThrow("datum"));
                String datum_uno = cur.getString(cur.getColumnIndexOrThrow("dat_uno"));
                int kilometri = cur.getInt(cur.getColumnIndexOrThrow("kilometri"));
                String korisnik = cur.getString(cur.getColumnIndexOrThrow("korisnik"));

                lstKilometri.add(new VoziloKilometri(id, sifra, datum, kilometri, korisnik));
            }
            cur.close();

            //punim liste
            voziloPrijenos.setVozilaKilometri(lstKilometri);

            // An empty list means no request is made.
            if ( lstKilometri.size() > 0 ) {
                Gson gson = new Gson();
                String jsonData = gson.toJson(voziloPrijenos);

                RequestServer rserv = new RequestServer();

                String rezult = rserv.posaljiZahtjev("#ZAPKM", jsonData,true);

                try {

                    //ovaj dio oznacava kao preseno
                    RezultatJson rezultat =  gson.fromJson(rezult, RezultatJson.class);

                    // Rows are marked only when uspjesanZapis is 1; if the reply is empty, Gson
                    // returns null, and the call here throws, which the inner catch reports as
                    // "ERROR SYNC: ...".
                    if ( rezultat.getUspjesanZapis() == 1 ) {

                        if ( rezultat.getAkcijaOk() != null && rezultat.getAkcijaOk().size() > 0 ) {
                            for (String akcOK : rezultat.getAkcijaOk() ) {
                                // id comes from the server response, so it is quoted and escaped
                                dbHelper.IzvrsiUpitNoRet("UPDATE vozila_kilometri SET preneseno = 1 WHERE id = '" + String.valueOf(akcOK).replace("'", "''") + "' ");
                            }

                            // Server messages are shown only in this branch, that is when
                            // something was acknowledged.
                            if ( rezultat.getPoruke() != null && rezultat.getPoruke().size() > 0 ) {
                                String porukaDisplay = "";
                                for ( String porukaM : rezultat.getPoruke() ) {
                                    // Messages are joined by newlines and the last one is trimmed
                                    // off, so ["A","B"] is shown as "A\nB".
                                    porukaDisplay += porukaM + "\n";
                                }
                                if ( !porukaDisplay.equals("")) PozadinskaPoruka(intent, porukaDisplay.trim(), "");
                            }

                        }
                    } else if ( rezultat.getUspjesanZapis() == 0 ) {

                    }

                    // Errors are shown whatever uspjesanZapis was, in the same joined form.
                    if ( rezultat.getGreske() != null && rezultat.getGreske().size() > 0 ) {
                        String errorDisplay = "";
                        for ( String porukaG : rezultat.getGreske() ) {
                            errorDisplay += porukaG + "\n";
                        }
                        if ( !errorDisplay.equals("")) PozadinskaPoruka(intent, errorDisplay.trim(), "");
                    }

                } catch ( Exception exrez ) {
                    PozadinskaPoruka(intent, "ERROR SYNC: " + exrez.getMessage(), "");
                }

            }

        } catch ( Exception ex ) {
            PozadinskaPoruka(intent, "ERROR: " + ex.toString(), "");
        } finally {
            dbHelper.close();
        }

    }

    /**
     * Wraps the text in a Message with what set to STATUS_FINISHED and sends it to the caller's
     * Messenger; a RemoteException is only printed, so the sync result stands.
     */
    private void PozadinskaPoruka( Intent intent, String poruka, String lokacija ) {

        Message msg = new Message();
        msg.obj = poruka;
        msg.what = STATUS_FINISHED;

        try {
            handler.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }
}
