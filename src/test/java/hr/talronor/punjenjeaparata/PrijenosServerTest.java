package hr.talronor.punjenjeaparata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wmservis.WmServis;

/** The code lists come from the server through Postavke → Prijenos podataka. */
@RunWith(RobolectricTestRunner.class)
public class PrijenosServerTest {
    private final WmServis server = new WmServis(new File("stubs/server/data"));
    private HttpServer lazni;                 // a server with a chosen reply
    private volatile String odgovor;
    private Telefon t;

    @Before
    public void setUp() {
        Podaci.server(server.start(0));
        t = new Telefon();
    }

    @After
    public void tearDown() {
        server.stop();
        if (lazni != null) lazni.stop(0);
    }

    // Each button fills its table from the server; the downloaded user can then log in.
    @Test
    public void codeListsAreDownloadedAndTheirUserLogsIn() {
        otvoriPrijenos();
        t.click("btnLoadArtikli");
        assertEquals(List.of("Artikli su prebačeni!"), t.toasts());
        t.click("btnLoadSkladista");
        assertEquals(List.of("Skladišta su prebačena!"), t.toasts());
        t.click("btnLoadKorisnika");
        assertEquals(List.of("Korisnici su prebačeni!"), t.toasts());
        t.click("btnLoadVozila");
        assertEquals(List.of("Uspiješan prijenos vozila."), t.toasts());

        // The seeded articles are replaced, the seeded user stays beside the downloaded ones.
        assertEquals("5|KAVA U ZRNU 1 KG 2000000001050", Podaci.upit("SELECT count(*) || '|' || (SELECT naziv"
                + " || ' ' || barkod FROM artikli WHERE artikl = '105') FROM artikli"));
        assertEquals("5|O01 O", Podaci.upit("SELECT count(*) || '|' || (SELECT oznaka || ' ' || vrsta"
                + " FROM skladista WHERE skladiste_id = 31) FROM skladista"));
        assertEquals("3|MARKO HORVAT 31", Podaci.upit("SELECT count(*) || '|' || (SELECT imeprezime || ' '"
                + " || skladiste FROM korisnici WHERE lozinka = '2222') FROM korisnici"));
        assertEquals("3|ZG-5678-CD", Podaci.upit("SELECT count(*) || '|' || (SELECT registarska_oznaka"
                + " FROM vozila WHERE sif_vozila = 2) FROM vozila"));

        t.back();
        t.back();
        t.click("btnOdjava");
        Podaci.prijava(t, "2222");
        assertEquals("MARKO HORVAT", t.front().getTitle().toString());
    }

    // Errors: with the server down the articles stay as they were and the error is shown;
    // so it is for the vehicles.
    @Test
    public void serverDownKeepsTheCodeLists() {
        Podaci.bezServera();
        otvoriPrijenos();
        t.click("btnLoadArtikli");
        assertEquals(1, t.toasts().size());
        assertTrue(t.toasts().get(0), t.toasts().get(0).startsWith("Problem kod zapisa podataka: #err"));
        assertEquals("4", Podaci.upit("SELECT count(*) FROM artikli"));
        t.click("btnLoadVozila");
        assertEquals(1, t.toasts().size());
        assertTrue(t.toasts().get(0), t.toasts().get(0).startsWith("Problem kod zapisa podataka: #err"));
    }

    // Rows: an article whose last fields are empty is stored; a row with fields missing
    // shows its error and no success, for articles and for warehouses.
    @Test
    public void rowsWithEmptyOrMissingFields() throws IOException {
        lazni = Podaci.lazniServer(() -> odgovor);
        otvoriPrijenos();
        odgovor = "#A#11;101;VODA IZVORSKA 0,5 L;2;1.20;;KOM;;";
        t.click("btnLoadArtikli");
        assertEquals(List.of("Artikli su prebačeni!"), t.toasts());
        assertEquals("1 VODA IZVORSKA 0,5 L KOM", Podaci.upit("SELECT count(*) || ' ' || naziv || ' ' || jmj FROM artikli"));
        odgovor = "#A#11;101;VODA IZVORSKA 0,5 L;2";
        t.click("btnLoadArtikli");
        assertEquals(1, t.toasts().size());
        assertTrue(t.toasts().get(0), t.toasts().get(0).contains("ArrayIndexOutOfBoundsException"));
        odgovor = "#S#21;Aparat hodnik prizemlje;Lipova 3;Zagreb";
        t.click("btnLoadSkladista");
        assertEquals(1, t.toasts().size());
        assertTrue(t.toasts().get(0), t.toasts().get(0).contains("ArrayIndexOutOfBoundsException"));
    }

    // The phone is turned while the articles load; the transfer finishes and says so.
    @Test
    public void transferGoesOnWhenThePhoneIsTurned() throws IOException {
        lazni = Podaci.lazniServer(Podaci.poOkretu(t, "#A#11;101;VODA IZVORSKA 0,5 L;2;1.20;2000000001012;KOM;24;KOM"));
        otvoriPrijenos();
        t.click("btnLoadArtikli");
        assertEquals(List.of("Artikli su prebačeni!"), t.toasts());
        assertEquals("1", Podaci.upit("SELECT count(*) FROM artikli"));
    }

    /** The seeded user logs in and opens Postavke (PIN) → Prijenos podataka. */
    private void otvoriPrijenos() {
        Podaci.prijava(t, "111");
        t.menu("action_setings");
        t.type("logLozinka", "3664");
        t.click("btnPrijava");
        t.row(2);
        assertEquals(PrijenosCServer.class, t.front().getClass());
    }
}
