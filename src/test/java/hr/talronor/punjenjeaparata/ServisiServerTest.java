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

/** Services of a machine: loaded from the server, a new note sent to it. */
@RunWith(RobolectricTestRunner.class)
public class ServisiServerTest {
    private final WmServis server = new WmServis(new File("stubs/server/data"));
    private Telefon t;

    @Before
    public void setUp() {
        Podaci.upisi();
        Podaci.server(server.start(0));
        t = new Telefon();
        Podaci.prijava(t, Podaci.LOZINKA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Picking A01 loads the services the server holds for A01 only (#LOADSERVISI);
    // fabOsvjezi loads again and a changed service replaces its row (same guid), no duplicate.
    @Test
    public void servicesOfTheMachineComeFromTheServer() {
        naServer("g-a", 21, "Zamijenjen filter");
        naServer("g-b", 22, "Drugi aparat");
        servisiA01();
        Podaci.vidi(t, "listServisi ListView: 1 row", "Zamijenjen filter");

        naServer("g-a", 21, "Zamijenjen filter i brtva");
        t.click("fabOsvjezi");
        Podaci.vidi(t, "listServisi ListView: 1 row", "Zamijenjen filter i brtva");
        assertEquals("g-a 21 1", Podaci.upit("SELECT group_concat(guid_servis || ' ' || skladiste || ' '"
                + " || preneseno) FROM servisi"));
    }

    // A new note (fabAdd → ServisUnos → Zapiši) is sent (#SERVISI) and marked sent.
    @Test
    public void newNoteIsSentAndMarked() {
        servisiA01();
        t.click("fabAdd");
        t.type("unosNapomena", "Zaglavljen novčić");
        t.click("btnZapis");
        assertEquals(List.of("Podaci su zapisani", "Zaprimljeno servisa: 1"), t.toasts());
        Podaci.vidi(t, "listServisi ListView: 1 row", "Zaglavljen novčić");
        WmServis.Servis s = server.getServisi().get(0);
        assertEquals(s.DocGuid + " 21 2 Zaglavljen novčić 1", Podaci.upit("SELECT guid_servis || ' '"
                + " || skladiste || ' ' || korisnik || ' ' || napomena || ' ' || preneseno FROM servisi"));
        assertEquals("21 2", s.Skladiste + " " + s.Korisnik);
    }

    // Error: with the server down the failed request is shown, not a format error.
    @Test
    public void serverDownIsShown() {
        server.stop();
        servisiA01();
        assertEquals(1, t.toasts().size());
        assertTrue(t.toasts().get(0), t.toasts().get(0).startsWith("Greška kod pokušaja slanja podataka! #err"));
    }

    // The phone is turned while the services load; no error is shown, and the services
    // are stored for the screen, which asks for the machine again.
    @Test
    public void loadGoesOnWhenThePhoneIsTurned() throws IOException {
        HttpServer lazni = Podaci.lazniServer(Podaci.poOkretu(t, "{\"Servisi\":[{\"DocGuid\":\"g-a\","
                + "\"Skladiste\":21,\"Datum\":\"2024-05-02 09:00\",\"Korisnik\":\"3\",\"Napomena\":\"Očišćen\"}]}"));
        t.click("btnOdjava");                      // the next start reads the server's address
        Podaci.prijava(t, Podaci.LOZINKA);
        try {
            servisiA01();
        } finally {
            lazni.stop(0);
        }
        assertEquals(List.of(), t.toasts());
        assertEquals(OdabirSkladista.class, t.front().getClass());
        assertEquals("g-a 21 Očišćen", Podaci.upit("SELECT guid_servis || ' ' || skladiste || ' ' || napomena FROM servisi"));
    }

    private void servisiA01() {
        t.click("btnServisiAparata");
        t.type("unosBCSkladiste", "A01");
        t.enter("unosBCSkladiste");
    }

    /** Another filler's service, sent to the server the way the app sends one. */
    private static void naServer(String guid, int skladiste, String napomena) {
        new RequestServer().posaljiZahtjev("#SERVISI", "{\"Servisi\":[{\"DocGuid\":\"" + guid
                + "\",\"Skladiste\":" + skladiste + ",\"Datum\":\"2024-05-02 09:00\",\"Korisnik\":\"3\","
                + "\"Napomena\":\"" + napomena + "\"}]}");
    }
}
