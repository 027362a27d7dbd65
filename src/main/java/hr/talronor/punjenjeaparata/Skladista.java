/*
 * Lists storage locations from the local skladista table, sorted by name, and optionally acts as a
 * picker. Intent extras set the mode: trazi set to 1 makes a tap return the location's code and
 * close the screen, and tip_skladista picks vrsta 'A' for 0 or 'O' for 1. The list is loaded once
 * in onCreate. A SearchView in the action bar passes each change of text to the adapter's filter.
 */
package hr.talronor.punjenjeaparata;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Skladista extends AppCompatActivity implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {

    ArrayList<SkladisteRow> skladista;
    SkladisteArrayAdapter adapter;

    int trazi; // 0 - nema povratno vrijednost, 1 - vrati šifru odabranog skladišta
    int tip_skladista = 0; // 0 - aparati  1- otpis

    ListView lista;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skladista);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent in1 = getIntent();
        // Both extras default to 0 when absent, so a plain start shows the vrsta 'A' list and
        // ignores taps.
        trazi = in1.getIntExtra("trazi", 0);
        tip_skladista = in1.getIntExtra("tip_skladista", 0);

        lista = (ListView) findViewById(R.id.listSkladista);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                TextView textView;
                if (trazi == 1) {
                    textView = (TextView)view.findViewById(R.id.colSifraSkladiste);
                    String sifra = textView.getText().toString();

                    Bundle conData = new Bundle();
                    // The code is returned as a String read from the row's text, under the key
                    // "skladiste", so a caller has to read it with getString.
                    conData.putString("skladiste", sifra);
                    Intent intent = new Intent();
                    intent.putExtras(conData);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // popuni skladista
        popuniSkladista();

        // If the action bar is missing, the exception is swallowed and the screen simply has no up
        // arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (Exception ex)
        {
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.skladista, menu);

        // Get the search menu.
        MenuItem searchItem = menu.findItem(R.id.menu_sklad_search);

        // Get SearchView object.
        SearchView searchView = (SearchView) searchItem.getActionView();

        // Get SearchManager.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // Without a SearchManager no listeners are attached, so typing in the search field does
        // not filter the list.
        if (searchManager != null)
        {

            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(this);
            searchView.setOnSuggestionListener(this);
        }

        // Keeps the search field expanded instead of showing it collapsed to an icon.
        searchView.setIconifiedByDefault(false);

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

    ///////////////////
    //
    ///  Pomoćne funkcije
    //
    ///////////////////

    private void popuniSkladista()
    {
        // A row that fails to read is skipped. If the query itself fails, the exception text is
        // shown and no adapter is set, which is the null case that onQueryTextChange checks for.
        DatabaseHelper dbHelper = new DatabaseHelper(Skladista.this);
        try
        {
            String dodSel = " WHERE vrsta = 'A' ";
            // Example: tip_skladista 1 gives " WHERE vrsta = 'O' ", and any other value keeps the
            // 'A' clause.
            if (tip_skladista == 1)
            {
                dodSel = " WHERE vrsta = 'O' ";
            }

            Cursor cur = dbHelper.VratiPodatkeRaw("SELECT * FROM skladista" + dodSel +  " ORDER BY naziv");


            skladista = new ArrayList<SkladisteRow>();

            while (cur.moveToNext()) {
                try {

                    int id_skl = cur.getInt(cur.getColumnIndexOrThrow("skladiste_id"));
                    String oznaka = cur.getString(cur.getColumnIndexOrThrow("oznaka"));
                    String adresa = cur.getString(cur.getColumnIndexOrThrow("adresa"));
                    String naziv = cur.getString(cur.getColumnIndexOrThrow("naziv"));
                    String  mjesto = cur.getString(cur.getColumnIndexOrThrow("mjesto"));
                    String  vrsta = cur.getString(cur.getColumnIndexOrThrow("vrsta"));

                    skladista.add(new SkladisteRow(oznaka, naziv, adresa, mjesto, id_skl, 0, vrsta));
                } catch (Exception ex)
                {
                }
            }

            cur.close();

            adapter = new SkladisteArrayAdapter(Skladista.this, R.layout.skladiste_red, skladista);
            lista.setAdapter(adapter);

        }
        catch (Exception ex)
        {
            Toast.makeText(Skladista.this, ex.toString(), Toast.LENGTH_LONG).show();
        } finally {
            dbHelper.close();
        }
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        // Returning false leaves selecting a suggestion to the SearchView's default handling.
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView run its default submit action; the filtering itself
        // already happened while typing.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters on every keystroke; without a list (the query failed) there is nothing to
        // filter. Returning false leaves the SearchView's default handling in place.
        if (adapter != null) adapter.getFilter().filter(newText);
        return false;
    }
}
