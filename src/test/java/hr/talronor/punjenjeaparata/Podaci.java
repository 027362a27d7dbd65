package hr.talronor.punjenjeaparata;

import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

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

    /**
     * A server on 127.0.0.1 with a chosen reply: it answers every call with odgovor.get() as the
     * SOAP result, and the app is pointed at it. odgovor runs on the server's thread while the app
     * waits for the reply.
     */
    static HttpServer lazniServer(Supplier<String> odgovor) throws IOException {
        HttpServer lazni = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        lazni.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            byte[] b = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><R><Result>"
                    + odgovor.get() + "</Result></R></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        lazni.start();
        server(lazni.getAddress().getPort());
        return lazni;
    }

    /** For lazniServer: the phone is turned while the request runs, then odgovor is the reply. */
    static Supplier<String> poOkretu(Telefon t, String odgovor) {
        return () -> {
            CountDownLatch okrenut = new CountDownLatch(1);
            new Handler(Looper.getMainLooper()).post(() -> {
                t.rotate();
                okrenut.countDown();
            });
            try {
                okrenut.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return odgovor;
        };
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
