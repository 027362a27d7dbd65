package hr.talronor.punjenjeaparata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wmservis.WmServis;

/** Moje skladište, the stock of the user's own warehouse O01 loaded from the server. */
@RunWith(RobolectricTestRunner.class)
public class SkladisteServerTest {
    private static final String KARTICA = "SELECT group_concat(artikl || ':' || kolicina || ':' || cijena, ' ')"
            + " FROM (SELECT * FROM kartica WHERE skladiste = 31 AND korisnik = '2' ORDER BY artikl)";
    private final WmServis server = new WmServis(new File("stubs/server/data"));
    private Telefon t;

    @Before
    public void setUp() {
        Podaci.upisi();
        Podaci.red("kartica", "skladiste,korisnik,artikl,kolicina,cijena", "31", "2", "14", "9", "0.90");
        t = new Telefon();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Opening loads O01's stock (#LOADKARTICA) in place of the old rows and lists it;
    // fabOsvjezi loads it again, without duplicates.
    @Test
    public void stockOfOwnWarehouseIsLoadedAndRefreshed() {
        Podaci.server(server.start(0));
        Podaci.prijava(t, Podaci.LOZINKA);
        t.click("btnMojeSkladiste");
        String stanje = "11:48.0:1.2 12:24.0:1.8 13:60.0:1.0 15:4.0:16.5";
        assertEquals(stanje, Podaci.upit(KARTICA));
        Podaci.vidi(t, "InternoSkladiste: Vozilo ZG-1234-AB (Marko)", "listInterno ListView: 4 rows");

        Podaci.baza().IzvrsiUpitNoRet("DELETE FROM kartica WHERE artikl = 15");
        t.click("fabOsvjezi");
        assertEquals(stanje, Podaci.upit(KARTICA));
        Podaci.vidi(t, "listInterno ListView: 4 rows");
    }

    // Error: with the server down the old stock stays listed and the failure is shown.
    @Test
    public void serverDownKeepsTheOldStock() {
        Podaci.prijava(t, Podaci.LOZINKA);
        t.click("btnMojeSkladiste");
        assertEquals(1, t.toasts().size());
        String poruka = t.toasts().get(0);
        assertTrue(poruka, poruka.startsWith("Greška kod učitavanja stanja skladišta! #err"));
        assertEquals("11:48.0:1.2 14:9.0:0.9", Podaci.upit(KARTICA));
        Podaci.vidi(t, "listInterno ListView: 2 rows");
    }
}
