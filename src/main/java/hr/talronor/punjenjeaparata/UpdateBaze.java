/*
 * Applies schema changes to the local SQLite database by running the statements in upiti, resuming
 * after the last one already applied. Progress is kept in the parametri row with id 6, whose
 * tipunosa column stores the index of the last statement run. Each statement therefore runs once
 * per install, as long as new statements are only appended to the end of the array.
 */
package hr.talronor.punjenjeaparata;

import android.content.Context;
import android.database.Cursor;

public class UpdateBaze {
    // upiti za nadogradnju baze, izvrsavaju se redom
    private String[] upiti =
            {   "ALTER TABLE artikli ADD COLUMN jmj TEXT;",
                    "ALTER TABLE artikli ADD COLUMN limit_kolicina FLOAT;",
                    "ALTER TABLE artikli ADD COLUMN limit_jmj TEXT;",
                    "CREATE TABLE vozila (id INTEGER PRIMARY KEY AUTOINCREMENT " +
                            ", sif_vozila INTEGER"+
                            ", model TEXT"+
                            ", registarska_oznaka TEXT)",
                    "CREATE INDEX tabVozila_1 ON vozila (sif_vozila) ",
                    "CREATE TABLE vozila_kilometri (id INTEGER PRIMARY KEY AUTOINCREMENT " +
                            ", sif_vozila INTEGER"+
                            ", datum DATE"+
                            ", kilometri INTEGER"+
                            ", korisnik TEXT"+
                            ", dat_uno DATE)",
                    "CREATE INDEX tabVozilaKilometri_1 ON vozila_kilometri (sif_vozila,datum) ",
                    "ALTER TABLE vozila_kilometri ADD COLUMN preneseno INTEGER;",
                    "CREATE TABLE servisi (id INTEGER PRIMARY KEY AUTOINCREMENT " +
                            ", guid_servis TEXT"+
                            ", skladiste INTEGER"+
                            ", datum DATE"+
                            ", korisnik TEXT"+
                            ", orig_kor TEXT"+
                            ", dat_uno DATE"+
                            ",napomena TEXT"+
                            ",ostalo TEXT"+
                            ", preneseno INTEGER)",
                    "CREATE INDEX tabServisi_1 ON servisi (skladiste,datum) ",
                    "CREATE INDEX tabServisi_2 ON servisi (guid_servis) ",
            };

    // indeks zadnjeg izvrsenog upita, -1 ako jos nijedan nije izvrsen
    int zadnji = -1;

    public boolean AzurirajBazu(Context context){
        boolean ok = true;

        zadnji = -1;
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // indeks zadnjeg izvrsenog upita cuva se u parametrima (id = 6, polje tipunosa)
        Cursor curParam = dbHelper.VratiPodatkeRaw(
                "SELECT tipunosa" +
                        " FROM parametri" +
                        " WHERE id = 6");
        // An existing row resumes from its stored index. Otherwise the row is created holding -1,
        // so every statement runs.
        if (curParam.getCount() > 0) {
            curParam.moveToFirst();
            zadnji = curParam.getInt(curParam.getColumnIndexOrThrow("tipunosa"));
            curParam.close();
        }else {
            curParam.close();
            dbHelper.ZapisiPodatke("parametri",
                    new String[]{"id",
                            "poduzece",
                            "oj",
                            "tipunosa"},
                    new String[]{"6", "1", "1", String.valueOf(zadnji)});
        }
        int oldZadnji = zadnji;
        // For example, a stored 7 with 11 statements runs indexes 8, 9 and 10 and leaves zadnji at
        // 10. A stored 10 runs nothing.
        for (int i = zadnji + 1; i < upiti.length; i++) {
            zadnji = i;
            String upit = upiti[zadnji];
            // Errors from a statement are ignored and the index still moves past it, so the later
            // statements keep running.
            try {
                dbHelper.UpdateNovaBaza(upit);
            }catch (Exception ex){
            }
        }
        // The stored index is written only when at least one statement ran in this call.
        if (zadnji > oldZadnji) {
            dbHelper.UpdatePodatke("parametri",
                    new String[]{"poduzece",
                            "oj",
                            "tipunosa"},
                    new String[]{"1", "1", String.valueOf(zadnji)},
                    "id=?",
                    new String[]{"6"});
        }
        return ok;
    }
}
