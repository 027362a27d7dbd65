/*
 * Caches the skladista table in static memory, in naziv order, and looks warehouses up by their id
 * as a string. setContext must be called first: it clears the list and the map, turns each row
 * into a SkladisteRow and adds it to both. The lookups return null or an empty string when the id
 * was not loaded.
 */
package hr.talronor.punjenjeaparata.contents;

import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import hr.talronor.punjenjeaparata.DatabaseHelper;
import hr.talronor.punjenjeaparata.SkladisteRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// ==== HELPER ZA PRETRAŽIVANJE SKLADIŠTA ===== //
public class SkladisteContent {

    /**
     * Sva učitana skladišta.
     */
    public static final List<SkladisteRow> SKLADISTA = new ArrayList<>();

    /**
     * A map of items, by ID.
     */
    public static final Map<String, SkladisteRow> SKLADISTE_SIFRA = new HashMap<>();

    /**
     * Clears both collections so a reload replaces them; the helper is closed in finally whether
     * or not the query succeeds.
     */
    public static void setContext(Context c) {
        SKLADISTA.clear();
        SKLADISTE_SIFRA.clear();

        DatabaseHelper dbHelper = new DatabaseHelper(c);

        try {

            //Dohvat podataka o skladištima iz db-a
            Cursor cur = dbHelper.VratiPodatkeRaw("SELECT * FROM skladista ORDER BY naziv");

            while (cur.moveToNext()) {
                // A row that fails to read, for example because a column is missing, is skipped
                // silently and reading continues.
                try {
                    int id_skl = cur.getInt(cur.getColumnIndexOrThrow("skladiste_id"));
                    String oznaka = cur.getString(cur.getColumnIndexOrThrow("oznaka"));
                    String adresa = cur.getString(cur.getColumnIndexOrThrow("adresa"));
                    String naziv = cur.getString(cur.getColumnIndexOrThrow("naziv"));
                    String mjesto = cur.getString(cur.getColumnIndexOrThrow("mjesto"));
                    String vrsta = cur.getString(cur.getColumnIndexOrThrow("vrsta"));
                    // Every row gets 0 as the sixth constructor argument; only the listed columns
                    // come from the database.
                    addItem(new SkladisteRow(oznaka, naziv, adresa, mjesto, id_skl, 0, vrsta));
                } catch (Exception ex) {
                }
            }

            cur.close();

        } catch (Exception ex) {
            // A query or cursor failure is reported as a long toast, leaving only the rows read up
            // to that point.
            Toast.makeText(c, ex.toString(), Toast.LENGTH_LONG).show();
        } finally {
            dbHelper.close();
        }

    }

    private static void addItem(SkladisteRow item) {
        SKLADISTA.add(item);
        // The map key is String.valueOf(getID()), so a warehouse with id 7 is found with "7"; a
        // duplicate id replaces the earlier map entry while the list keeps both.
        SKLADISTE_SIFRA.put(String.valueOf(item.getID()), item);
    }

    public static SkladisteRow getItemBySifraSkladiste(String zaSkladiste) {
        if (SKLADISTE_SIFRA.containsKey(zaSkladiste)) {
            return SKLADISTE_SIFRA.get(zaSkladiste);
        } else {
            return null;
        }
    }

    /**
     * Returns an empty string rather than null for an unknown id, so callers can display the
     * result directly.
     */
    public static String getSkladisteOznaka(String zaSkladiste) {
        if (SKLADISTE_SIFRA.containsKey(zaSkladiste)) {
            return SKLADISTE_SIFRA.get(zaSkladiste).getoznaka();
        } else {
            return "";
        }
    }

    public static String getSkladisteNaziv(String zaSkladiste) {
        if (SKLADISTE_SIFRA.containsKey(zaSkladiste)) {
            return SKLADISTE_SIFRA.get(zaSkladiste).getNaziv();
        } else {
            return "";
        }
    }

}
