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

/** Sending to the server: entered items and the background sync at start. */
@RunWith(RobolectricTestRunner.class)
public class SlanjeServerTest {
    private final WmServis server = new WmServis(new File("stubs/server/data"));
    private HttpServer lazni;                 // a server with a chosen reply
    private volatile String odgovor;
    private Telefon t;

    @Before
    public void setUp() {
        Podaci.upisi();
        Podaci.server(server.start(0));
        t = new Telefon();
    }

    @After
    public void tearDown() {
        server.stop();
        if (lazni != null) lazni.stop(0);
    }

    // Skladišta na čekanju → A01 → send (#INV): the server keeps the rows, they go locally.
    @Test
    public void enteredItemsAreSentAndDeleted() {
        dvijeStavkeNaA01();
        posalji();
        assertEquals(List.of("Zaprimljeno stavaka: 2"), t.toasts());
        assertEquals("0", Podaci.upit("SELECT count(*) FROM stavke"));
        assertEquals(2, server.getStavke().size());
        WmServis.Stavka s = server.getStavke().get(0);
        assertEquals("uuid-1 1 21 11 5.0 2 31", s.UUid + " " + s.Tip + " " + s.Skladiste + " " + s.Artikl
                + " " + s.Kolicina + " " + s.Korisnik + " " + s.SkladisteKorisnik);
    }

    // Errors: a rejection keeps all rows and shows the server's error; only acknowledged
    // rows are deleted; with the server down the rows stay and the failure is shown.
    @Test
    public void unacknowledgedItemsStay() throws IOException {
        lazni = Podaci.lazniServer(() -> odgovor);
        dvijeStavkeNaA01();
        odgovor = "{\"UspjesanZapis\":0,\"Greske\":[\"Skladište A01 je zaključano.\"]}";
        posalji();
        assertEquals(List.of("Skladište A01 je zaključano."), t.toasts());
        assertEquals("2", Podaci.upit("SELECT count(*) FROM stavke"));

        odgovor = "{\"UspjesanZapis\":1,\"AkcijaOk\":[\"uuid-1\"],\"Poruke\":[\"Zaprimljena 1 stavka.\"]}";
        t.click("btnSaljiStavke");
        t.yes();
        assertEquals(List.of("Zaprimljena 1 stavka."), t.toasts());
        assertEquals("uuid-2", Podaci.upit("SELECT group_concat(ident) FROM stavke"));

        lazni.stop(0);
        t.click("btnSaljiStavke");
        t.yes();
        assertEquals(1, t.toasts().size());
        assertTrue(t.toasts().get(0), t.toasts().get(0).startsWith("NEUSPJEŠNO SLANJE PODATAKA: "));
        assertEquals("uuid-2", Podaci.upit("SELECT group_concat(ident) FROM stavke"));
    }

    // The phone is turned while the items are sent; the server's answer is still shown.
    @Test
    public void sendGoesOnWhenThePhoneIsTurned() throws IOException {
        lazni = Podaci.lazniServer(Podaci.poOkretu(t, "{\"UspjesanZapis\":1,\"AkcijaOk\":[\"uuid-1\",\"uuid-2\"],"
                + "\"Poruke\":[\"Zaprimljeno stavaka: 2\"]}"));
        dvijeStavkeNaA01();
        posalji();
        assertEquals(List.of("Zaprimljeno stavaka: 2"), t.toasts());
        assertEquals("0", Podaci.upit("SELECT count(*) FROM stavke"));
    }

    // At start the unsent log, km reading and service go to the server and are marked sent.
    @Test
    public void startSendsWhatWasLeftUnsent() {
        Podaci.red("log_poruke", "datum,korisnik,tip,poruka,preseno",
                "2024-05-02 08:00:00", "2", "1", "Brojač resetiran", "0");
        Podaci.red("vozila_kilometri", "sif_vozila,datum,kilometri,korisnik,preneseno",
                "1", "2024-05-02 07:30", "120500", "2", "0");
        Podaci.red("servisi", "guid_servis,skladiste,datum,korisnik,napomena,preneseno",
                "g-1", "21", "2024-05-02 09:00", "2", "Očišćen", "0");
        t.start();
        assertEquals(List.of("Zaprimljeno zapisa kilometara: 1"), t.toasts());
        assertEquals("1 1 1", Podaci.upit("SELECT (SELECT preseno FROM log_poruke) || ' ' || (SELECT preneseno"
                + " FROM vozila_kilometri) || ' ' || (SELECT preneseno FROM servisi)"));
        assertEquals("Brojač resetiran", server.getLogs().get(0).poruka);
        assertEquals(120500, server.getKilometri().get(0).kilometri);
        assertEquals("Očišćen", server.getServisi().get(0).Napomena);
    }

    // A log row written while the logs are on their way stays unsent for the next sync.
    @Test
    public void logWrittenDuringTheSendStaysUnsent() throws IOException {
        Podaci.red("log_poruke", "datum,korisnik,tip,poruka,preseno",
                "2024-05-02 08:00:00", "2", "1", "Brojač resetiran", "0");
        lazni = Podaci.lazniServer(() -> {
            Podaci.red("log_poruke", "datum,korisnik,tip,poruka,preseno",
                    "2024-05-02 08:01:00", "2", "1", "Stanje brojača promijenjeno", "0");
            return "#LOGS#OK";
        });
        t.start();
        assertEquals("Brojač resetiran 1|Stanje brojača promijenjeno 0", Podaci.upit("SELECT group_concat(poruka"
                + " || ' ' || preseno, '|') FROM (SELECT * FROM log_poruke ORDER BY id)"));
    }

    private void dvijeStavkeNaA01() {
        String polja = "skladiste,tip,korisnik,datum,docID,artikl,kolicina,ident";
        String sada = String.valueOf(System.currentTimeMillis());
        Podaci.red("stavke", polja, "21", "1", "2", sada, "1", "11", "5", "uuid-1");
        Podaci.red("stavke", polja, "21", "1", "2", sada, "1", "11", "7", "uuid-2");
    }

    /** Logs in, opens the waiting warehouse A01 and sends its items. */
    private void posalji() {
        Podaci.prijava(t, Podaci.LOZINKA);
        t.click("btnSkladistaCekanje");
        t.row(1);
        t.click("btnSaljiStavke");
        t.yes();
    }

}
