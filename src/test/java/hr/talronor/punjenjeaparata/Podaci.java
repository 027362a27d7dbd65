package hr.talronor.punjenjeaparata;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.robolectric.RuntimeEnvironment;

/**
 * Test data, written with the app's own DatabaseHelper before Telefon.start(). The rows mirror
 * stubs/server/data: user MARKO HORVAT (password 2222) with own warehouse O01, machines A01 to A03,
 * article 101 with a barcode and 48 of it in O01, vehicle ZG-1234-AB.
 */
final class Podaci {
    static final String LOZINKA = "2222";

    private Podaci() {
    }

    /** Points the app at 127.0.0.1:port, e.g. the port WmServis.start(0) returned. */
    static void server(int port) {
        baza().UpdatePodatke("parametri", new String[]{"webserver"},
                new String[]{"http://127.0.0.1:" + port + "/wmservice/wmservis.svc"}, "id=?", new String[]{"1"});
    }

    /** Points the app at a loopback port nobody listens on: every send fails on this machine. */
    static void bezServera() {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server(s.getLocalPort());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** bezServera() and the rows above. */
    static void upisi() {
        bezServera();
        red("korisnici", "korisnik,imeprezime,partner,skladiste,lozinka", "2", "MARKO HORVAT", "1", "31", LOZINKA);
        String polja = "skladiste_id,naziv,adresa,mjesto,oznaka,vrsta";
        red("skladista", polja, "21", "Aparat hodnik prizemlje", "Lipova 3", "Zagreb", "A01", "A");
        red("skladista", polja, "22", "Aparat čekaonica", "Kestenova 12", "Zagreb", "A02", "A");
        red("skladista", polja, "23", "Aparat sportska dvorana", "Javorova 7", "Velika Gorica", "A03", "A");
        red("skladista", polja, "31", "Vozilo ZG-1234-AB (Marko)", "Skladišna 1", "Zagreb", "O01", "O");
        red("skladista", polja, "32", "Vozilo ZG-5678-CD (Iva)", "Skladišna 1", "Zagreb", "O02", "O");
        red("artikli", "id,artikl,naziv,cijena,barkod", "11", "101", "VODA IZVORSKA 0,5 L", "1.20", "2000000001012");
        red("kartica", "skladiste,korisnik,artikl,kolicina,cijena", "31", "2", "11", "48", "1.20");
        red("vozila", "sif_vozila,model,registarska_oznaka", "1", "Dostavni kombi (bijeli)", "ZG-1234-AB");
    }

    /** One row; polja is a comma-separated column list. */
    static void red(String tablica, String polja, String... vrijednosti) {
        baza().ZapisiPodatke(tablica, polja.split(","), vrijednosti);
    }

    /** First column of the first row of an SQL query on the app's database, "" if none. */
    static String upit(String sql) {
        return baza().VratiKljucString(sql);
    }

    /** Starts the app and logs in with that password. */
    static void prijava(Telefon t, String lozinka) {
        t.start();
        t.type("logLozinka", lozinka);
        t.click("btnPrijava");
    }

    /** Asserts that the screen (Telefon.screen()) shows each of the texts. */
    static void vidi(Telefon t, String... tekstovi) {
        String ekran = t.screen();
        for (String tekst : tekstovi) assertTrue("no " + tekst + " on\n" + ekran, ekran.contains(tekst));
    }

    static DatabaseHelper baza() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication());
    }
}
