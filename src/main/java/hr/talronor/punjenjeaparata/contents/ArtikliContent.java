/*
 * Loads every row of the artikli table into static in-memory collections and then answers article
 * lookups by article code or by numeric id without touching the database again. setContext must
 * run first: it empties the list and both maps, reads the table row by row, and puts each article
 * into the list and the code-keyed map, plus a second, separate instance into the id-keyed map.
 * The lookup methods only read those maps and return null, 0 or an empty string for an absent key,
 * so results always reflect the most recent load.
 */
package hr.talronor.punjenjeaparata.contents;

import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import hr.talronor.punjenjeaparata.ArtiklRow;
import hr.talronor.punjenjeaparata.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// ==== HELPER ZA PRETRAŽIVANJE ARTIKALA ===== //
public class ArtikliContent {

    /**
     * Svi učitani artikli.
     */
    public static final List<ArtiklRow> ARTIKLI = new ArrayList<>();

    /**
     * Artikli po šifri artikla i po ključu (id).
     */
    public static final Map<String, ArtiklRow> ARTIKL_SIFRA = new HashMap<>();
    /**
     * Keyed by the decimal string of the article id, so id 42 is stored under "42"; its entries
     * are different ArtiklRow objects from those in ARTIKLI and ARTIKL_SIFRA.
     */
    public static final Map<String, ArtiklRow> ARTIKL_KLJUC = new HashMap<>();

    /**
     * Clearing first makes a repeated call replace the cache rather than append to it; the helper
     * is opened per call and closed in finally even when reading fails.
     */
    public static void setContext(Context c) {
        ARTIKLI.clear();
        ARTIKL_SIFRA.clear();
        ARTIKL_KLJUC.clear();

        DatabaseHelper dbHelper = new DatabaseHelper(c);

        try {

            //Dohvat podataka o artiklima iz db-a
            Cursor curObjekti = dbHelper.VratiPodatkeRaw("SELECT * FROM artikli ");

            while (curObjekti.moveToNext()) {
                // A row whose column is missing or unreadable throws here and is skipped silently,
                // and the loop moves on to the next row.
                try {
                    int id = curObjekti.getInt(curObjekti
                            .getColumnIndexOrThrow("id"));
                    String naziv = curObjekti.getString(curObjekti
                            .getColumnIndexOrThrow("naziv"));
                    String artikl = curObjekti.getString(curObjekti
                            .getColumnIndexOrThrow("artikl"));
                    Double cijena = curObjekti.getDouble(curObjekti
                            .getColumnIndexOrThrow("cijena"));
                    curObjekti.getString(curObjekti
                            .getColumnIndexOrThrow("barkod"));
                    curObjekti.getInt(curObjekti
                            .getColumnIndexOrThrow("grupa"));
                    String jmj = curObjekti.getString(curObjekti
                            .getColumnIndexOrThrow("jmj"));
                    String limitjmj = curObjekti.getString(curObjekti
                            .getColumnIndexOrThrow("limit_jmj"));
                    Double limitkol = curObjekti.getDouble(curObjekti
                            .getColumnIndexOrThrow("limit_kolicina"));

                    // Two ArtiklRow objects with identical values are built, one for the list and
                    // code map and one for the id map.
                    addItem(new ArtiklRow(artikl, naziv, cijena, id, jmj, limitkol, limitjmj));

                    addKljucArtikl(new ArtiklRow(artikl, naziv, cijena, id, jmj, limitkol, limitjmj));
                } catch (Exception ex) {
                }
            }

            curObjekti.close();

        } catch (Exception ex) {
            // A failure outside a single row, such as the query itself, shows the exception text
            // in a long toast and leaves only the rows read before it.
            Toast.makeText(c, ex.toString(), Toast.LENGTH_LONG).show();
        } finally {
            dbHelper.close();
        }

    }

    private static void addItem(ArtiklRow item) {
        ARTIKLI.add(item);
        // With duplicate article codes the list keeps every row, but the map keeps only the last
        // one read.
        ARTIKL_SIFRA.put(item.getArtikl(), item);
    }

    private static void addKljucArtikl(ArtiklRow item) {
        ARTIKL_KLJUC.put(String.valueOf(item.getId()), item);
    }

    public static ArtiklRow getItemBySifraArtikl(String zaArtikl) {
        if (ARTIKL_SIFRA.containsKey(zaArtikl)) {
            return ARTIKL_SIFRA.get(zaArtikl);
        } else {
            return null;
        }
    }

    /**
     * An unknown code returns 0, which callers cannot tell apart from an article whose id is 0.
     */
    public static int getArtiklKljuc(String zaArtikl) {
        if (ARTIKL_SIFRA.containsKey(zaArtikl)) {
            return ARTIKL_SIFRA.get(zaArtikl).getId();
        } else {
            return 0;
        }
    }

    public static ArtiklRow getItemByKljucArtikl(String zaKljuc) {
        if (ARTIKL_KLJUC.containsKey(zaKljuc)) {
            return ARTIKL_KLJUC.get(zaKljuc);
        } else {
            return null;
        }
    }

    /**
     * The key must be the id in the string form that addKljucArtikl builds; an unknown key gives
     * an empty string.
     */
    public static String getArtiklSifra(String zaKljuc) {
        if (ARTIKL_KLJUC.containsKey(zaKljuc)) {
            return ARTIKL_KLJUC.get(zaKljuc).getArtikl();
        } else {
            return "";
        }
    }

}
