package hr.talronor.punjenjeaparata;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wmservis.WmServis;

/** Readings sent to the server: meter, its same-day correction and log, km. */
@RunWith(RobolectricTestRunner.class)
public class OcitanjeServerTest {
    private final WmServis server = new WmServis(new File("stubs/server/data"));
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
    }

    // A new reading of A01 is saved as tip 7, sent (#BROJACI) and marked sent.
    @Test
    public void meterReadingIsSentAndMarked() {
        brojacA01();
        t.type("unosKolicinaBrojac", "1200");
        t.click("btnZapisScan");
        assertEquals(List.of("Stanje brojača je zapisano!", "Zaprimljeno stavaka: 1"), t.toasts());
        assertEquals("21 1200.0 1", Podaci.upit("SELECT skladiste || ' ' || kolicina || ' ' || kljucnet"
                + " FROM stavke WHERE tip = 7"));
        WmServis.Stavka s = server.getStavke().get(0);
        assertEquals("7 21 1200.0", s.Tip + " " + s.Skladiste + " " + s.Kolicina);
    }

    // Today's sent reading is corrected after the question; the change is logged,
    // the log goes out (#LOGS) and is marked sent, and the corrected reading is sent again.
    @Test
    public void sameDayCorrectionIsLoggedAndResent() {
        Podaci.red("stavke", "skladiste,tip,korisnik,datum,docID,artikl,kolicina,ident,kljucnet",
                "21", "7", "2", String.valueOf(System.currentTimeMillis()), "1", "0", "1200", "uuid-b", "1");
        brojacA01();
        t.yes();                                   // "Postoji očitanje brojača na današnji dan."
        t.type("unosKolicinaBrojac", "1250");
        t.click("btnZapisScan");
        t.yes();
        assertEquals(List.of("Stanje brojača je ažurirano!", "Zaprimljeno stavaka: 1"), t.toasts());
        assertEquals("1250.0 1", Podaci.upit("SELECT kolicina || ' ' || kljucnet FROM stavke"));
        assertEquals(1250.0, server.getStavke().get(0).Kolicina, 0);
        assertEquals("1", Podaci.upit("SELECT preseno FROM log_poruke"));
        WmServis.Log log = server.getLogs().get(0);
        assertEquals("2: Korisnik je promjenio stanje brojača na skladištu 21 (1200 -> 1250)",
                log.korisnik + ": " + log.poruka);
    }

    // A km reading of the chosen vehicle is sent (#ZAPKM) and marked sent.
    @Test
    public void kmReadingIsSentAndMarked() {
        Podaci.prijava(t, Podaci.LOZINKA);
        t.click("btnOcitavanjeKilometri");
        t.row(1);                                  // ZG-1234-AB in the vehicle list
        t.type("unosKM", "120500");
        t.click("btnZapisKM");
        assertEquals(List.of("Kilometri su zapisani!", "Zaprimljeno zapisa kilometara: 1"), t.toasts());
        assertEquals("1 120500 2 1", Podaci.upit("SELECT sif_vozila || ' ' || kilometri || ' ' || korisnik"
                + " || ' ' || preneseno FROM vozila_kilometri"));
        WmServis.Kilometri k = server.getKilometri().get(0);
        assertEquals("1 120500 2", k.sif_vozilo + " " + k.kilometri + " " + k.korisnik);
    }

    /** Očitavanje brojača for machine A01. */
    private void brojacA01() {
        Podaci.prijava(t, Podaci.LOZINKA);
        t.click("btnOcitavanjeBrojac");
        t.type("unosBCSkladiste", "A01");
        t.enter("unosBCSkladiste");
    }
}
