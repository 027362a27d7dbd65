package hr.talronor.punjenjeaparata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start, log in, log out. */
@RunWith(RobolectricTestRunner.class)
public class PrijavaTest {
    private Telefon t;

    @Before
    public void pripremi() {
        Podaci.bezServera();
        t = new Telefon();
    }

    // The start upgrades the database (row 6 = index of the last of UpdateBaze's 11
    // statements), loads the parameters, makes the work folder and asks for the password.
    @Test
    public void startNadograđujeBazuITraziLozinku() {
        t.start();
        assertEquals("10", Podaci.upit("SELECT tipunosa FROM parametri WHERE id = 6"));
        assertEquals(Podaci.upit("SELECT webserver FROM parametri WHERE id = 1"), funkcije.pubWebServerPrijenos);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Aparati").isDirectory());
        Podaci.vidi(t, "dialog: \"Prijava korisnika\"", "logLozinka");
    }

    // After an update of the app: the database of the older version keeps its tables and
    // opens, and the seeded user logs in.
    @Test
    public void startNakonNadogradnjeAplikacije() {
        SQLiteDatabase db = Podaci.baza().getWritableDatabase();
        db.setVersion(32);
        db.close();
        Podaci.prijava(t, "111");
        assertEquals("ADMINISTRATOR", t.front().getTitle().toString());
        assertEquals("33", Podaci.upit("PRAGMA user_version"));
    }

    // A wrong password keeps the dialog, the right one names the user in the title.
    @Test
    public void prijava() {
        Podaci.prijava(t, "999");
        assertEquals(List.of("Kriva lozinka"), t.toasts());
        Podaci.vidi(t, "dialog: \"Prijava korisnika\"");
        t.type("logLozinka", "111");
        t.click("btnPrijava");
        assertNull(t.dialog());
        assertEquals("ADMINISTRATOR", t.front().getTitle().toString());
    }

    // Odjava closes the app and the next start asks again; Back there closes it too.
    @Test
    public void odjavaIBackZatvarajuAplikaciju() {
        Podaci.prijava(t, "111");
        t.click("btnOdjava");
        assertNull(t.front());
        t.start();
        Podaci.vidi(t, "dialog: \"Prijava korisnika\"");
        t.back();
        assertNull(t.front());
    }
}
