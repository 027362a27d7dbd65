/*
 * Shows every article from the local database, sorted by name, with a search field in the toolbar
 * that narrows the list by name as the user types. onCreate reads the launching intent, wires the
 * row click and loads rows through popuniArtikle, which hands them to ArtikliArrayAdapter;
 * onCreateOptionsMenu later ties the search view to that adapter's filter. Started with the extra
 * trazi set to 1, it acts as a picker: tapping a row returns that article's code to the caller and
 * closes.
 */
package hr.talronor.punjenjeaparata;

import android.app.SearchManager;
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

public class Artikli extends AppCompatActivity
        implements SearchView.OnQueryTextListener, //for Search
        SearchView.OnSuggestionListener {          //for search

    ListView lista;
    ArrayList<ArtiklRow> artikli;
    /**
     * Stays null if loading fails, which is why the search callback checks it before filtering.
     */
    ArtikliArrayAdapter adapter = null;
    //potprogram za nadopunjavanje artikla
    int trazi = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artikli);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Contol setup
        Intent conIntent = getIntent();
        // Any value other than 1, including the default 0 when the extra is missing, makes row
        // taps do nothing.
        trazi = conIntent.getIntExtra("trazi", 0);
        lista = findViewById(R.id.listArtikli);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (trazi == 1) {
                    // The code is read from the tapped row's own view rather than from the artikli
                    // list, so it matches the row actually shown even after filtering has shifted
                    // positions.
                    TextView colArt = view.findViewById(R.id.colArtiklArt);
                    String sifraArt = colArt.getText().toString();
                    Bundle conData = new Bundle();
                    conData.putString("artikl", sifraArt);
                    Intent retIntent = new Intent();
                    retIntent.putExtras(conData);
                    // The caller receives the code under the key artikl; leaving by Up or Back
                    // instead sets no result, which the caller sees as cancelled.
                    setResult(RESULT_OK, retIntent);
                    finish();
                }
            }
        });

        popuniArtikle();

        //Add button for Up in title bar.
        try {
            // Any exception here is swallowed, so a missing action bar only loses the Up arrow and
            // does not stop the screen from opening.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) { //Loads ToolBar
        //Load options menu from xml. This adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.artikli, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_item_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        // Without the search service the listeners are never attached, so typing in the field
        // would not filter the list.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(this);
            searchView.setOnSuggestionListener(this);
        }

        searchView.setIconifiedByDefault(false); //Do not iconify the widget; expand it by default

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:    // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    private void popuniArtikle() {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        try {
            Cursor curArtikl = dbHelper.VratiPodatkeRaw("SELECT * FROM artikli ORDER BY naziv");
            artikli = new ArrayList<ArtiklRow>();
            while (curArtikl.moveToNext()) {
                try {
                    // Any exception while reading a row drops just that row without a message.
                    String artikl = curArtikl.getString(curArtikl.getColumnIndexOrThrow("artikl"));
                    double cijena = curArtikl.getDouble(curArtikl.getColumnIndexOrThrow("cijena"));
                    String naziv = curArtikl.getString(curArtikl.getColumnIndexOrThrow("naziv"));
                    String jmj = curArtikl.getString(curArtikl.getColumnIndexOrThrow("jmj"));
                    // Only code, name, price and unit come from the table; id, limit quantity and
                    // limit unit get the fixed values 0, 0.0 and empty.
                    artikli.add(new ArtiklRow(artikl, naziv, cijena, 0, jmj, 0.0, ""));
                } catch (Exception e) {
                }
            }
            curArtikl.close();
            adapter = new ArtikliArrayAdapter(this, R.layout.artikli_red, artikli);
            lista.setAdapter(adapter);
        } catch (Exception e) {
            // A failed query or adapter setup shows the exception text instead of a list; the
            // helper is still closed in the finally block.
            Toast msg = Toast.makeText(this, e.toString(), Toast.LENGTH_LONG);
            msg.show();
        } finally {
            dbHelper.close();
        }
    }

    //Search functions
    @Override
    public boolean onSuggestionSelect(int position) {
        // Returning false leaves suggestion handling to the SearchView's default behaviour.
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing here, since onQueryTextChange already filters on every
        // keystroke.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filtering runs in the background and updates the list when it finishes. Returning false
        // keeps the SearchView's own default handling. Without a list there is nothing to filter.
        if (adapter != null) adapter.getFilter().filter(newText);
        return false;
    }
}
