/*
 * Robolectric tests of the settings, backup and restore screens. Each test points the app at a
 * port nobody listens on and logs in with the administrator password 111. Podaci.upisi is not
 * called, so the tests run on the app's own default data. The Postavke menu plus the PIN opens
 * Parametri, whose list rows 1 to 3 lead to the three screens tested below.
 */
package hr.talronor.punjenjeaparata;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings, backup and restore, as the seeded administrator. */
@RunWith(RobolectricTestRunner.class)
public class PostavkeTest {
    private Telefon t;

    @Before
    public void pripremi() {
        // Any send made during these tests fails instead of leaving the machine.
        Podaci.bezServera();
        t = new Telefon();
        Podaci.prijava(t, "111");
    }

    // A wrong PIN is refused; 3664 opens Parametri, whose three entries open
    // their screens.
    @Test
    public void pinOtvaraParametre() {
        t.menu("action_setings");
        t.type("logLozinka", "1234");
        t.click("btnPrijava");
        assertEquals(List.of("Krivi pin"), t.toasts());
        t.type("logLozinka", "3664");
        t.click("btnPrijava");
        assertEquals(Parametri.class, t.front().getClass());
        t.row(1);
        assertEquals(PostavkePrograma.class, t.front().getClass());
        t.back();
        t.row(2);
        assertEquals(PrijenosCServer.class, t.front().getClass());
        t.back();
        t.row(3);
        assertEquals(VracanjeZastite.class, t.front().getClass());
    }

    // The screen shows the stored parameters; Zapiši stores the new ones in parametri and
    // in the globals.
    @Test
    public void postavkeProgramaSeZapisuju() {
        // Read first, because bezServera stored an address with a chosen port; the expected text
        // is built from whatever is stored.
        String server = Podaci.upit("SELECT webserver FROM parametri WHERE id = 1");
        parametri();
        t.row(1);
        Podaci.vidi(t, "paramServer EditText \"" + server + "\"", "paramBaza EditText \"vepis\"",
                "switchINV Switch \"Samo inventura (INV)\" off");
        // Appending to the stored value makes it differ from it, which proves the new text was
        // written.
        String novi = server + "?novi";
        t.type("paramPod", "7");
        t.type("paramOJ", "3");
        t.type("paramServer", novi);
        t.type("paramBaza", "glavna2");
        t.type("paramPomocna", "pomocna2");
        // Turning the switch on is checked as tipunosa 1 in the query below.
        t.click("switchINV");
        t.click("zapisParam");
        assertEquals(List.of("Podaci su zapisani!"), t.toasts());
        assertEquals("7|3|" + novi + "|glavna2|pomocna2|1", Podaci.upit("SELECT poduzece || '|' || oj || '|'"
                + " || webserver || '|' || glavna || '|' || pomocna || '|' || tipunosa FROM parametri WHERE id = 1"));
        // The globals are checked too: Zapiši must update funkcije, not only the parametri row.
        assertEquals("7|3|" + novi + "|glavna2|pomocna2", funkcije.pubPoduzece + "|" + funkcije.pubOJ + "|"
                + funkcije.pubWebServerPrijenos + "|" + funkcije.pubWebServerBaza + "|" + funkcije.pubWebServerBazaPom);
    }

    // The database is copied to Aparati/dbPunAparat_bcp.db on the card, and the e-mail
    // with that file goes to another app.
    @Test
    public void zastitaNaKarticuINaMail() {
        t.menu("action_nadisk");
        assertEquals(List.of("Podaci su uspješno kopirani na SD karticu!"), t.toasts());
        File kopija = kopija();
        // Equal file lengths show that the whole database file was copied to the card.
        assertEquals(RuntimeEnvironment.getApplication().getDatabasePath("dbPunAparat").length(), kopija.length());
        t.menu("action_namail");
        assertEquals(1, t.external().size());
        String mail = t.external().get(0);
        // The send intent is wrapped in a chooser and carries the backup file as its stream extra.
        assertTrue(mail, mail.startsWith("android.intent.action.CHOOSER "));
        assertTrue(mail, mail.contains("{android.intent.action.SEND "));
        assertTrue(mail, mail.contains("android.intent.extra.STREAM=file://" + kopija.getPath()));
    }

    // Without a chosen file or with a wrong code nothing is restored; with the backup and
    // the right code a change made after the backup is gone.
    @Test
    public void vracanjeZastite() {
        t.menu("action_nadisk");
        // The change is made after the backup, so finding vepis again later shows that the restore
        // came from that file.
        Podaci.baza().IzvrsiUpitNoRet("UPDATE parametri SET glavna = 'promijenjeno' WHERE id = 1");
        parametri();
        t.row(3);
        t.click("btnVratiZast");
        assertEquals(List.of("Morate odabrati bazu podataka sa SD kartice."), t.toasts());
        t.click("btnOdaberiBazu");
        Podaci.vidi(t, "dialog: \"Odaberite bazu podataka\"");
        t.row(1);
        Podaci.vidi(t, "btnOdaberiBazu Button \"dbPunAparat_bcp.db\"");
        // A chosen file alone is not enough: the code is checked before anything is restored.
        t.type("txtZastKod", "krivo");
        t.click("btnVratiZast");
        assertEquals(List.of("Morate unijeti ispravan zaštitni kod."), t.toasts());
        assertEquals("promijenjeno", Podaci.upit("SELECT glavna FROM parametri WHERE id = 1"));
        t.type("txtZastKod", "<ZASTITNI_KOD>");
        t.click("btnVratiZast");
        assertThat(t.toasts(), hasItem("Podaci su uspješno vraćeni!"));
        assertEquals("vepis", Podaci.upit("SELECT glavna FROM parametri WHERE id = 1"));
    }

    /**
     * The path that the backup menu writes to, under external storage.
     */
    private static File kopija() {
        return new File(Environment.getExternalStorageDirectory(), "Aparati/dbPunAparat_bcp.db");
    }

    /** Menu Postavke with the PIN: Parametri in front. */
    private void parametri() {
        t.menu("action_setings");
        t.type("logLozinka", "3664");
        t.click("btnPrijava");
    }
}
