/*
 * Shows the pending stavke of funkcije.pubKorisnik for one tip and one skladiste, both taken from
 * the launching intent. The user can delete one row, delete all of them, or send them to the
 * server. popuniListu reads only rows with kljucnet null into listStavke, which also backs the
 * adapter, so a tapped position indexes it directly. Sending runs PodaciSlanjeNaServer on a new
 * thread while a progress dialog shows. The thread stores its message in rez and signals handler,
 * which dismisses the dialog, toasts rez and reloads the list. Deleting everything ends the screen
 * with RESULT_OK and a sklad_del extra for the caller.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

public class StavkeObrada extends AppCompatActivity implements SyncMessageHandler.AppReceiver {

    /**
     * Opened by saljiStavke before the worker starts, and dismissed by handler and in onDestroy.
     */
    private ProgressDialog dialog;
    /**
     * Created in onCreate with the no-argument constructor, so it is bound to the main thread's
     * looper and its handleMessage runs on the UI thread.
     */
    private Handler handler;

    MenuItem part;

    Boolean ok;
    /**
     * Written by the send thread and read by handler after the message arrives; saljiStavke clears
     * it before each send.
     */
    String rez;
    ListView lista;
    int ukupnoStavaka = 0;
    /**
     * Both come from the intent extras, with 1 as the default. They restrict every query and
     * statement to one tip and one skladiste.
     */
    int tip;
    int skladiste1;

    /**
     * Replaced by each popuniListu call; click positions index it because the adapter is built
     * from this same list.
     */
    ArrayList<StavkeRow> listStavke;

    Button btnZapis;
    Button btnBrisi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stavke_obrada);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The only message this class sends comes after PosaljiPodatke returns, and dialog
                // is assigned before that thread starts, so it is set here.
                dialog.dismiss();

                if (!TextUtils.isEmpty(rez)) {
                    Toast.makeText(StavkeObrada.this, rez, Toast.LENGTH_SHORT).show();
                }

                // The list is read again whether or not the send produced a message.
                popuniListu();
            }
        };

        Intent in1 = getIntent();
        tip = in1.getIntExtra("tip", 1);
        skladiste1 = in1.getIntExtra("skladiste", 1);

        // Tip 2 and tip 3 get their own background colours; other tips keep the layout's default.
        if (tip == 2) {
            RelativeLayout rl=(RelativeLayout) findViewById(R.id.layoutObradaArtikla);
            rl.setBackgroundColor(getResources().getColor(R.color.inventura));
        } else if (tip == 3) {
            RelativeLayout rl=(RelativeLayout) findViewById(R.id.layoutObradaArtikla);
            rl.setBackgroundColor(getResources().getColor(R.color.colorLightGreen));

        }

        lista = (ListView) findViewById(R.id.listStavke);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                         @Override
                                         public void onItemClick(AdapterView<?> listView, View view,
                                                                 int position, long id) {

                                             // sifra is the stavke id read as a.id, not the artikl
                                             // code.
                                             final int sifra = listStavke.get(position).getID();

                                             AlertDialog.Builder adb = new AlertDialog.Builder(StavkeObrada.this);
                                             adb.setTitle("Brisanje artikla");
                                             adb.setMessage("Želite obrisati artikl " + listStavke.get(position).getNaziv() + "?");
                                             adb.setPositiveButton("Da", new DialogInterface.OnClickListener() {
                                                 public void onClick(DialogInterface dialog, int id) {
                                                     // A positive id limits BrisanjePodataka to that one
                                                     // row and keeps the screen open. An id of 0 would
                                                     // add no id condition, act like delete-all and
                                                     // finish.
                                                     BrisanjePodataka(0,sifra);
                                                     dialog.dismiss();
                                                 }
                                             });
                                             adb.setNegativeButton("Ne", new DialogInterface.OnClickListener() {
                                                 public void onClick(DialogInterface dialog, int id) {
                                                     dialog.dismiss();
                                                 }
                                             });

                                             adb.show();

                                         }
                                     }
        );

        btnZapis = (Button) findViewById(R.id.btnSaljiStavke);

        btnZapis.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder adb = new AlertDialog.Builder(StavkeObrada.this);
                adb.setTitle("Prijenos na server");
                adb.setMessage("Želite poslati sve upisane stavke?");
                adb.setPositiveButton("Da", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        saljiStavke();
                    }
                });
                adb.setNegativeButton("Ne", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                adb.show();
            }
            });

        btnBrisi = (Button) findViewById(R.id.btnBrisiStavke);

        btnBrisi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AlertDialog.Builder adb = new AlertDialog.Builder(StavkeObrada.this);
                adb.setTitle("Brisanje stavaka");
                adb.setMessage("Želite obrisati sve upisane stavke?");
                adb.setPositiveButton("Da", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // With zaID 0 there is no id condition, so every listed row of this user,
                        // tip and skladiste is affected and the screen then finishes.
                        BrisanjePodataka(0,0);
                        dialog.dismiss();
                    }
                });
                adb.setNegativeButton("Ne", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                adb.show();

            }
        });

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception noActionbar){}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.stavke_obrada, menu);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the load finds no rows, the screen shows a toast and closes itself as soon as it
        // resumes; the catch ignores any failure while loading.
        try {
            popuniListu();

            if (listStavke.size()==0) {
                Toast.makeText(this, "Nema niti jedna upisana stavka.", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

        } catch (Exception ex) {
        }

    }

    void popuniListu(){


        listStavke = new ArrayList<StavkeRow>();

        DatabaseHelper dbHelper = new DatabaseHelper(StavkeObrada.this);

        // The LEFT JOINs keep stavke rows that have no matching artikli or skladista row; their
        // joined columns then come back null.
        String sviUpisano="SELECT a.id, b.artikl, b.naziv, a.kolicina, b.cijena,skl.naziv AS naziv_skladiste "+
                    "FROM stavke a "+
                    "LEFT JOIN artikli b on b.id=a.artikl " +
                    "LEFT JOIN skladista skl on skl.skladiste_id=a.skladiste " +
                    "WHERE a.korisnik='"+ String.valueOf(funkcije.pubKorisnik).replace("'", "''") + "' AND a.tip=" + String.valueOf(tip) + " AND a.skladiste=" + String.valueOf(skladiste1) + " AND kljucnet is null";

        Cursor cur = dbHelper.VratiPodatkeRaw(sviUpisano);

        while (cur.moveToNext()) {

            int redID = cur.getInt(cur.getColumnIndexOrThrow("id"));
            String nazivArt = cur.getString(cur.getColumnIndexOrThrow("naziv"));
            Double cijenaArt = cur.getDouble(cur.getColumnIndexOrThrow("cijena"));
            String ArtiklArt = cur.getString(cur.getColumnIndexOrThrow("artikl"));
            Double kolicinaArt = cur.getDouble(cur.getColumnIndexOrThrow("kolicina"));

            // For tip 7 the row shows the skladista name in place of the artikl name.
            if (tip == 7) {
                nazivArt = cur.getString(cur.getColumnIndexOrThrow("naziv_skladiste"));
            }

            StavkeRow item = new StavkeRow(ArtiklArt, nazivArt, cijenaArt,kolicinaArt,redID);
            listStavke.add(item);

        }

        cur.close();
        dbHelper.close();

        StavkeArrayAdapter adapter = new StavkeArrayAdapter(this, R.layout.stavka_red, listStavke);
        lista.setAdapter(adapter);

    }

    private void saljiStavke() {

        // Because rez is cleared first, a send that sets no message leads to no toast in handler.
        rez = "";

        // A null list, before any load, skips this check and the send goes ahead.
        if (listStavke != null) {
            if (listStavke.size() == 0) {
                Toast.makeText(this, "Nema niti jedna upisana stavka.", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Without a network the send is not started and only a long toast appears.
        if (InternetChecker.isNetworkAvaliable(this)) {

            Runnable runnable = new Runnable() {
                public void run() {

                    PodaciSlanjeNaServer clsSlanje = new PodaciSlanjeNaServer(StavkeObrada.this);
                    // PosaljiPodatke is called on this worker thread with the screen's tip and
                    // skladiste1, and GetPoruka is read after it returns.
                    clsSlanje.PosaljiPodatke(tip, skladiste1);

                    rez = clsSlanje.GetPoruka();
                    // The empty message hands control back to handler on the UI thread, where
                    // views must be touched.
                    handler.sendEmptyMessage(0);
                }

            };

            dialog = ProgressDialog.show(StavkeObrada.this, "Slanje podataka", "Slanje podataka na server je u tijeku ...");
            // Touching outside closes the dialog without stopping the thread; handler later calls
            // dismiss again and reloads the list.
            dialog.setCanceledOnTouchOutside(true);

            Thread t = new Thread(runnable);
            t.start();

        } else {
            Toast.makeText(this, "NEMA KONEKCIJE PREMA INTERNETU.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * spovratom becomes the sklad_del result extra, and every call here passes 0, which makes
     * SkladistaCekanje reload its list. A zaID above 0 limits the statement to one stavke id.
     */
    private void BrisanjePodataka(int spovratom, int zaID) {
        Boolean ok = false;

        DatabaseHelper dbHelper = new DatabaseHelper(StavkeObrada.this);

        try {

            String dodsel = "";

            if (zaID>0) dodsel=" AND id=" + String.valueOf(zaID);

            // Single quotes in the user value are doubled so it stays one SQL literal.
            String korisnik = String.valueOf(funkcije.pubKorisnik).replace("'", "''");

            // Tip 7 rows are marked with kljucnet=1 instead of being deleted. This removes them
            // from every kljucnet IS NULL query here and in SkladistaCekanje. Like the DELETE, the
            // UPDATE covers the tapped row, or all unmarked rows of this user, tip and warehouse.
            if (tip == 7) {
                dbHelper.IzvrsiUpitNoRet("UPDATE stavke SET kljucnet=1 WHERE korisnik='" + korisnik + "' AND tip=" + String.valueOf(tip) + " AND skladiste=" + String.valueOf(skladiste1) + " AND kljucnet IS NULL " + dodsel);

            } else {
                dbHelper.IzvrsiUpitNoRet("DELETE FROM stavke WHERE korisnik='" + korisnik + "' AND tip=" + String.valueOf(tip) + " AND skladiste=" + String.valueOf(skladiste1) + " AND kljucnet IS NULL " + dodsel);
            }

            ok=true;
            // The list is reloaded before returning, so a single-row delete shows the remaining
            // rows.
            popuniListu();

        } catch (Exception ex) {
            ok=false;
            // A failed statement shows its exception text, and the helper is still closed in
            // finally.
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
        } finally {
            dbHelper.close();
        }

        //brisanje jedne stavke - ostaje se na ekranu
        if (zaID>0) return;

        // This is reached after a failed delete-all too, so the caller still gets RESULT_OK and
        // reloads.
        Bundle conData = new Bundle();
        conData.putInt("sklad_del", spovratom);
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    protected void onDestroy() {
        // A send still running reports to this screen's handler, whose dialog is already gone.
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onReceiveResult(Message message) {
        // Unlike in SkladistaCekanje, a sync message here only shows its text and does not reload
        // the list.
        Toast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT).show();
    }

}
