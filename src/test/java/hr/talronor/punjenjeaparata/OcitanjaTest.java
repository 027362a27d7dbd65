package hr.talronor.punjenjeaparata;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Meter and km readings and service notes; their sends go nowhere. */
@RunWith(RobolectricTestRunner.class)
public class OcitanjaTest {
    private static final String JUCER = String.valueOf(System.currentTimeMillis() - 24 * 3600_000L);
    private static final String SERVISI = "SELECT group_concat(skladiste || ' ' || korisnik || ' ' || orig_kor || ' '"
            + " || napomena || ' ' || preneseno) FROM servisi";
    private Telefon t;

    @Before
    public void pripremi() {
        Podaci.upisi();
        t = new Telefon();
        Podaci.prijava(t, Podaci.LOZINKA);
    }

    // Yesterday's reading is shown; today's is saved as tip 7, and a second one today
    // asks twice (on opening and on saving), then updates the row and logs old and new.
    @Test
    public void ocitanjeBrojaca() {
        brojilo("21", "1000");
        brojac();
        Podaci.vidi(t, "txtPrethodnoStanje TextView \"Zadnje stanje: 1000 (");
        t.type("unosKolicinaBrojac", "1200");
        t.click("btnZapisScan");
        assertThat(t.toasts(), hasItem("Stanje brojača je zapisano!"));
        brojac();
        Podaci.vidi(t, "Postoji očitanje brojača na današnji dan.");
        t.yes();
        t.type("unosKolicinaBrojac", "1250");
        t.click("btnZapisScan");
        t.yes();
        assertThat(t.toasts(), hasItem("Stanje brojača je ažurirano!"));
        assertEquals("21 1000.0|21 1250.0", Podaci.upit("SELECT group_concat(skladiste || ' ' || kolicina, '|')"
                + " FROM (SELECT * FROM stavke WHERE tip = 7 AND korisnik = '2' ORDER BY datum)"));
        assertEquals("Korisnik je promjenio stanje brojača na skladištu 21 (1200 -> 1250)",
                Podaci.upit("SELECT group_concat(poruka) FROM log_poruke"));
    }

    // The reset from the menu deletes this machine's readings only, after Da, and logs it.
    @Test
    public void resetBrojaca() {
        brojilo("21", "1000");
        brojilo("22", "500");
        brojac();
        t.menu("action_reset_brojac");
        t.yes();
        assertThat(t.toasts(), hasItem("Brojač je poništen (obrisana su sva očitanja)"));
        assertEquals("22", Podaci.upit("SELECT group_concat(skladiste) FROM stavke"));
        assertEquals("Korisnik je resetirao brojač na skladištu: 21",
                Podaci.upit("SELECT group_concat(poruka) FROM log_poruke"));
    }

    // No save without a vehicle; the vehicle picked in the dialog gets the typed km.
    @Test
    public void kilometri() {
        t.click("btnOcitavanjeKilometri");
        Podaci.vidi(t, "lista_vozila ListView: 1 row");
        t.back();
        t.click("btnZapisKM");
        assertEquals(List.of("Odaberite vozilo! Prekid zapisa."), t.toasts());
        t.click("btnOdabirVozilo");
        t.row(1);
        Podaci.vidi(t, "btnOdabirVozilo Button \"ZG-1234-AB\\nDostavni kombi (bijeli)\"");
        t.type("unosKM", "123456");
        t.click("btnZapisKM");
        assertThat(t.toasts(), hasItem("Kilometri su zapisani!"));
        assertEquals("1 123456 2 0", Podaci.upit("SELECT group_concat(sif_vozila || ' ' || kilometri || ' ' || korisnik"
                + " || ' ' || preneseno) FROM vozila_kilometri"));
    }

    // Servisi → A01 → + saves a new note; its row opens it again, and the edit updates
    // the same record and is logged.
    @Test
    public void servisnaNapomena() {
        t.click("btnServisiAparata");
        t.type("unosBCSkladiste", "A01");
        t.enter("unosBCSkladiste");
        t.click("fabAdd");
        Podaci.vidi(t, "txtSkladiste TextView \"Aparat hodnik prizemlje\"");
        t.type("unosNapomena", "Zamijenjen filtar");
        t.click("btnZapis");
        assertThat(t.toasts(), hasItem("Podaci su zapisani"));
        assertEquals("21 2 2 Zamijenjen filtar 0", Podaci.upit(SERVISI));
        Podaci.vidi(t, "listServisi ListView: 1 row");
        t.row(1);
        Podaci.vidi(t, "unosNapomena EditText \"Zamijenjen filtar\"");
        t.type("unosNapomena", "Zamijenjen filtar i brtva");
        t.click("btnZapis");
        assertThat(t.toasts(), hasItem("Podaci su ažurirani"));
        assertEquals("21 2 2 Zamijenjen filtar i brtva 0", Podaci.upit(SERVISI));
        assertEquals("Korisnik je promjenio napomenu za servis aparata 21 (Aparat hodnik prizemlje)",
                Podaci.upit("SELECT group_concat(poruka) FROM log_poruke"));
    }

    /** Očitavanje brojača for machine A01. */
    private void brojac() {
        t.click("btnOcitavanjeBrojac");
        t.type("unosBCSkladiste", "A01");
        t.enter("unosBCSkladiste");
    }

    /** Yesterday's meter reading of the user on that warehouse. */
    private static void brojilo(String skladiste, String stanje) {
        Podaci.red("stavke", "skladiste,tip,korisnik,datum,artikl,kolicina", skladiste, "7", "2", JUCER, "0", stanje);
    }
}
