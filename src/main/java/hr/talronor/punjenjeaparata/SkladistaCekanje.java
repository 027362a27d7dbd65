/*
 * Lists the skladista that still have stavke with kljucnet null for funkcije.pubKorisnik, with one
 * list row for each distinct skladista row and stavke tip, and opens StavkeObrada for the tapped
 * row. The click handler turns the row's displayed oznaka back into skladiste_id with a second
 * query. It passes that id and the parsed tip as the extras skladiste and tip, under request code
 * 99. popuniSkladistaCekanje rebuilds the list and its adapter from the database on every
 * onResume, after a result whose sklad_del is 0, and after each sync message.
 */
package hr.talronor.punjenjeaparata;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class SkladistaCekanje extends AppCompatActivity implements SyncMessageHandler.AppReceiver {

    ListView lista;

    int trazi;
    /**
     * Rebuilt by popuniSkladistaCekanje; the adapter built there wraps this same list.
     */
    ArrayList<SkladisteRow> skladista;

    SkladisteArrayAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skladista_cekanje);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        lista = (ListView) findViewById(R.id.listSkladistaCek);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
                public void onItemClick(AdapterView<?> listView, View view,
                        int position, long id) {
                    // Both values are read from the tapped row's views, which
                    // SkladisteArrayAdapter.getView filled with oznaka and the tip number.
                    String sif = ((TextView) view.findViewById(R.id.colSifraSkladiste)).getText().toString();
                    String tipStavke = ((TextView) view.findViewById(R.id.colTipStavaka)).getText().toString();

                    DatabaseHelper dbHelper = new DatabaseHelper(SkladistaCekanje.this);
                    // Single quotes are doubled, so an oznaka such as A'1 becomes the SQL literal
                    // 'A''1'.
                    int sifra=dbHelper.VratiKljucInt("SELECT skladiste_id FROM skladista WHERE oznaka='"+sif.replace("'", "''")+"'");
                    dbHelper.close();

                    Intent in1 = new Intent(SkladistaCekanje.this, StavkeObrada.class);
                    if (tipStavke=="") tipStavke="1";
                    // Integer.parseInt throws on text that is not a whole number; this column
                    // holds String.valueOf of the row's int tip.
                    int tipskl=Integer.parseInt(tipStavke);
                    in1.putExtra("tip", tipskl);
                    in1.putExtra("skladiste", sifra);
                    // With this flag, a StavkeObrada already in the task is brought to the front
                    // rather than started again.
                    in1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(in1, 99);

                }
            }
        );

        // getSupportActionBar returns null when no action bar is set, and the catch swallows the
        // resulting exception.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception noActionbar){}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.skladista_cekanje, menu);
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

    private void popuniSkladistaCekanje(){

        DatabaseHelper dbHelper = new DatabaseHelper(this);

        // DISTINCT covers b.* together with a.tip, so a skladista row whose pending stavke have
        // tips 1 and 2 appears twice, once per tip.
        Cursor cur = dbHelper.VratiPodatkeRaw("SELECT DISTINCT b.*, a.tip FROM stavke a "+
                "INNER JOIN skladista b on b.skladiste_id=a.skladiste " +
                "WHERE a.korisnik='"+ String.valueOf(funkcije.pubKorisnik).replace("'", "''") + "' AND kljucnet is null");

        skladista = new ArrayList<SkladisteRow>();

        // A missing column makes getColumnIndexOrThrow throw; the catch skips only that row.
        while (cur.moveToNext()) {
            try {

                int id_skl = cur.getInt(cur.getColumnIndexOrThrow("skladiste_id"));
                int stTip = cur.getInt(cur.getColumnIndexOrThrow("tip"));
                String oznaka = cur.getString(cur.getColumnIndexOrThrow("oznaka"));
                String adresa = cur.getString(cur.getColumnIndexOrThrow("adresa"));
                String naziv = cur.getString(cur.getColumnIndexOrThrow("naziv"));
                String mjesto = cur.getString(cur.getColumnIndexOrThrow("mjesto"));
                String vrsta = cur.getString(cur.getColumnIndexOrThrow("vrsta"));

                SkladisteRow item = new SkladisteRow(oznaka, naziv, adresa, mjesto, id_skl, stTip, vrsta);
                skladista.add(item);

            } catch (Exception ex) {
            }
        }

        cur.close();

        // A fresh adapter on each call replaces the previous one and drops any filter applied to
        // it.
        adapter = new SkladisteArrayAdapter(this, R.layout.skladiste_red, skladista);
        lista.setAdapter(adapter);

        dbHelper.close();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode==99 && resultCode== RESULT_OK) {

            // Bundle.getInt gives 0 when sklad_del is absent, so a result without that key also
            // reloads the list.
            int result1 = data.getExtras().getInt("sklad_del");

            if (result1==0) {
                popuniSkladistaCekanje();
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

        popuniSkladistaCekanje();

    }

    @Override
    public void onReceiveResult(Message message) {
        // message.obj is shown as text, and then the list is read again from the database.
        Toast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT).show();
        popuniSkladistaCekanje();
    }

}
