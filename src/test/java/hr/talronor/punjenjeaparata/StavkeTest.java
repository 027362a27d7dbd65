package hr.talronor.punjenjeaparata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Items: filling, inventory, moving stock, their lists, search and scan. */
@RunWith(RobolectricTestRunner.class)
public class StavkeTest {
    private static final String STAVKE = "SELECT group_concat(tip || ' ' || skladiste || ' ' || artikl || ' '"
            + " || kolicina || ' ' || korisnik, '|') FROM stavke";
    private Telefon t;

    @Before
    public void pripremi() {
        Podaci.upisi();
        t = new Telefon();
        Podaci.prijava(t, Podaci.LOZINKA);
    }

    // An unknown warehouse code is refused, A01 is confirmed with Da; empty fields, an
    // unknown article, a too large and a badly written quantity are refused, then a tip 1 row is saved.
    @Test
    public void punjenjeAparata() {
        t.click("btnPunjenjeAparata");
        t.type("unosBCSkladiste", "X99");
        t.click("btnPrihvati");
        assertEquals(List.of("Nepostojeća šifra skladišta!"), t.toasts());
        t.type("unosBCSkladiste", "A01");
        t.click("btnPrihvati");
        Podaci.vidi(t, "Odabrali ste skladište \\nAparat hodnik prizemlje\\nLipova 3, Zagreb (A01)?\" [Da] [Ne]");
        t.yes();
        assertEquals("Aparat hodnik prizemlje\nLipova 3, Zagreb", t.front().getTitle().toString());
        t.click("btnZapisScan");
        assertEquals(List.of("Morate upisati artikl i količinu!"), t.toasts());
        assertEquals(List.of("Nepostojeći artikl!"), unos("999", "1"));
        assertEquals(List.of("Netočna količina. Upišite ponovo."), unos("101", "100000"));
        assertEquals(List.of("Neispravan format količine!"), unos("101", "1,5"));
        assertEquals(List.of("Podaci su zapisani!"), unos("101", "99999"));
        assertEquals("1 21 11 99999.0 2", Podaci.upit(STAVKE));
    }

    // Inventory, the warehouse taken with Enter (no question, code in any case): a tip 2 row.
    @Test
    public void inventuraAparata() {
        aparat("btnInventuraAparata", "a02");
        assertEquals(Punjenje.class, t.front().getClass());
        unos("101", "3");
        assertEquals("2 22 11 3.0 2", Podaci.upit(STAVKE));
    }

    // Moving to O02 is refused above the 48 in the user's own O01 and at 0; 48 is saved as tip 3.
    @Test
    public void prebacivanjeSkladista() {
        aparat("btnPrebacivanjeSkladista", "O02");
        assertEquals(List.of("Nemate dovoljno količine na skladištu. Upišite ponovo."), unos("101", "49"));
        assertEquals(List.of("Količina ne može biti 0. Upišite ponovo."), unos("101", "0"));
        assertEquals(List.of("Podaci su zapisani!"), unos("101", "48"));
        assertEquals("3 32 11 48.0 2", Podaci.upit(STAVKE));
    }

    // Uneseno lists the unsent rows; a tapped row is deleted after Da, Obriši sve deletes
    // the rest and closes. The row already sent stays.
    @Test
    public void unesenoBrisanje() {
        stavka("21", "1", "11", "5", null);
        stavka("21", "1", "1", "2", null);
        stavka("21", "1", "1", "9", "1");
        aparat("btnPunjenjeAparata", "A01");
        t.click("btnUneseno");
        Podaci.vidi(t, "listStavke ListView: 2 rows", "1. \"101\" | \"VODA IZVORSKA 0,5 L\"",
                "2. \"1\" | \"KRUH BIJELI\"");
        t.row(1);
        Podaci.vidi(t, "Želite obrisati artikl VODA IZVORSKA 0,5 L?");
        t.yes();
        Podaci.vidi(t, "listStavke ListView: 1 row", "1. \"1\" | \"KRUH BIJELI\"");
        t.click("btnBrisiStavke");
        t.yes();
        assertEquals(Punjenje.class, t.front().getClass());
        assertEquals("1 21 1 9.0 2", Podaci.upit(STAVKE));
    }

    // Meter readings (tip 7): a tapped reading is marked done, the other one stays listed.
    @Test
    public void unesenoBrojiloOznacavaJedno() {
        stavka("21", "7", "0", "1000", null);
        stavka("21", "7", "0", "1100", null);
        t.click("btnSkladistaCekanje");
        t.row(1);
        t.row(1);
        t.yes();
        Podaci.vidi(t, "listStavke ListView: 1 row");
        assertEquals("1000.0 1|1100.0 -", Podaci.upit("SELECT group_concat(kolicina || ' ' || ifnull(kljucnet, '-'),"
                + " '|') FROM stavke"));
    }

    // Only warehouses with this user's unsent rows wait; a tap opens their rows.
    @Test
    public void skladistaNaCekanju() {
        stavka("22", "2", "11", "4", null);
        stavka("21", "1", "11", "5", "1");
        Podaci.red("stavke", "skladiste,tip,korisnik,artikl,kolicina", "23", "1", "3", "11", "6");
        t.click("btnSkladistaCekanje");
        Podaci.vidi(t, "listSkladistaCek ListView: 1 row", "1. \"A02\" | \"Aparat čekaonica\"");
        t.row(1);
        assertEquals(StavkeObrada.class, t.front().getClass());
        Podaci.vidi(t, "listStavke ListView: 1 row", "1. \"101\" | \"VODA IZVORSKA 0,5 L\"");
    }

    // The warehouse search (machines only) filters by place and returns the code; the
    // article search filters by name and returns the code, which Punjenje checks.
    @Test
    public void trazenjeSkladistaIArtikla() {
        t.click("btnPunjenjeAparata");
        t.click("btnTraziSkladiste");
        Podaci.vidi(t, "listSkladista ListView: 3 rows");
        t.type("menu_sklad_search", "gorica");
        Podaci.vidi(t, "listSkladista ListView: 1 row");
        t.row(1);
        Podaci.vidi(t, "unosBCSkladiste EditText \"A03\"", "txtOpisSkladiste TextView \"Aparat sportska dvorana");
        t.enter("unosBCSkladiste");
        t.click("btnTraziArtikl");
        t.type("menu_item_search", "xyz");
        Podaci.vidi(t, "listArtikli ListView: 0 rows");
        t.type("menu_item_search", "voda");
        Podaci.vidi(t, "listArtikli ListView: 1 row");
        t.row(1);
        Podaci.vidi(t, "unosBCArtikl EditText \"101\"", "txtOpisArtikl TextView \"VODA IZVORSKA 0,5 L\"");
    }

    // A scanned barcode goes into the article field and is checked; an unknown one is refused.
    @Test
    public void skeniranjeArtikla() {
        aparat("btnPunjenjeAparata", "A01");
        t.click("btnScanArtikl");
        t.scan("2000000001012");
        Podaci.vidi(t, "unosBCArtikl EditText \"2000000001012\"", "txtOpisArtikl TextView \"VODA IZVORSKA 0,5 L\"");
        t.click("btnScanArtikl");
        t.scan("2000000009999");
        assertEquals(List.of("Netočna šifra/barcode artikla!!!"), t.toasts());
        assertFalse(t.screen().contains("VODA"));
    }

    /** Opens the screen behind the main button and picks the warehouse by code and Enter. */
    private void aparat(String gumb, String oznaka) {
        t.click(gumb);
        t.type("unosBCSkladiste", oznaka);
        t.enter("unosBCSkladiste");
    }

    /** Types article and quantity and saves; the toasts of the save. */
    private List<String> unos(String artikl, String kolicina) {
        t.type("unosBCArtikl", artikl);
        t.type("unosKolicina", kolicina);
        t.click("btnZapisScan");
        return t.toasts();
    }

    /** A row of the logged-in user in stavke; kljucnet null means unsent. */
    private static void stavka(String skladiste, String tip, String artikl, String kolicina, String kljucnet) {
        Podaci.red("stavke", "skladiste,tip,korisnik,artikl,kolicina,kljucnet", skladiste, tip, "2", artikl, kolicina,
                kljucnet);
    }
}
