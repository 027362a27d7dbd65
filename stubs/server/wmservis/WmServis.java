// Stand-in for the company's SOAP transfer server, for running and testing the app locally.
// It is not the real server: a small HTTP server on 127.0.0.1 that answers the app's
// ProcessAparati and ProcessVozila calls from the code lists in its data folder and keeps what
// the app sends in memory until it stops.
package wmservis;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WmServis {

    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String NIJE_JSON = "Podaci nisu ispravan JSON.";

    // ---- what the app sends; field names are the JSON names the app's Gson writes ----

    /** One row of the "Stavke" list of #INV and #BROJACI. */
    public static class Stavka {
        public int Id, Tip, Skladiste, SkladisteKorisnik, IdDok, Artikl, Kljuc;
        public double Cijena, Kolicina;
        public String Datum, UUid, Korisnik;
    }

    /** One service of #SERVISI; also what #LOADSERVISI sends back. */
    public static class Servis {
        public String DocGuid;
        public int Skladiste;
        public String Datum, DatUno, Korisnik, KorisnikOriginal, Napomena, Ostalo;
    }

    /** One kilometre reading of #ZAPKM. */
    public static class Kilometri {
        public int kljuc, sif_vozilo, kilometri;
        public String datum, korisnik;
    }

    /** One record of #LOGS ("id;datum;tip;korisnik;poruka"). */
    public static class Log {
        public final String id, datum, tip, korisnik, poruka;

        Log(String[] f) {
            id = f[0];
            datum = f[1];
            tip = f[2];
            korisnik = f[3];
            poruka = f[4];
        }
    }

    // ---- request and answer shapes used only inside the server ----

    private static class Prijenos {          // AparatPrijenos as the app sends it
        List<Stavka> Stavke;
        List<Servis> Servisi;
    }

    private static class KmPrijenos {        // VoziloPrijenos
        List<Kilometri> VozilaKilometri;
    }

    private static class Zahtjev {           // WmZahtjev, only the part the server reads
        Extra ZahtjevExtra;
    }

    private static class Extra {
        String Skladista;
    }

    private static class Rezultat {          // RezultatJson
        int UspjesanZapis;
        List<String> Poruke = new ArrayList<>();
        List<String> Greske = new ArrayList<>();
        List<String> AkcijaOk = new ArrayList<>();
        List<String> AkcijaNotOk = new ArrayList<>();
        String Tip;

        Rezultat(String oznaka) {
            Tip = oznaka.substring(1);
        }
    }

    private static class KarticaStavka {     // one stock row, sent as an AparatStavka
        int Skladiste, Artikl;
        double Kolicina, Cijena;
    }

    private static class AparatOdgovor {     // AparatPrijenos as the server sends it
        List<KarticaStavka> Stavke;
        List<Servis> Servisi;
        int Uspjesno;
        String Greska = "";
    }

    private static class Vozilo {
        int sif_vozilo;
        String model, registarska_oznaka;
    }

    private static class VozilaOdgovor {     // SifarniciPrijenos
        List<Vozilo> Vozila;
        int Uspjesno = 1;
        String Greska = "";
    }

    /** A request the server does not understand; answered with a SOAP fault. */
    private static class Fault extends Exception {
        private static final long serialVersionUID = 1L;

        Fault(String reason) {
            super(reason);
        }
    }

    // ---- state ----

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<String[]> artikli, skladista, korisnici;
    private final List<Vozilo> vozila = new ArrayList<>();
    private final List<KarticaStavka> kartica = new ArrayList<>();

    private final List<Stavka> stavke = new ArrayList<>();
    private final Map<String, Servis> servisi = new LinkedHashMap<>();
    private final List<Log> logs = new ArrayList<>();
    private final List<Kilometri> kilometri = new ArrayList<>();

    private HttpServer server;

    /** Reads the code lists (artikli, skladista, korisnici, vozila, kartica .txt) from dataDir. */
    public WmServis(File dataDir) {
        artikli = citajDatoteku(dataDir, "artikli.txt", 9);
        skladista = citajDatoteku(dataDir, "skladista.txt", 6);
        korisnici = citajDatoteku(dataDir, "korisnici.txt", 7);
        for (String[] r : citajDatoteku(dataDir, "vozila.txt", 3)) {
            Vozilo v = new Vozilo();
            v.sif_vozilo = Integer.parseInt(r[0]);
            v.model = r[1];
            v.registarska_oznaka = r[2];
            vozila.add(v);
        }
        for (String[] r : citajDatoteku(dataDir, "kartica.txt", 4)) {
            KarticaStavka k = new KarticaStavka();
            k.Skladiste = Integer.parseInt(r[0]);
            k.Artikl = Integer.parseInt(r[1]);
            k.Kolicina = Double.parseDouble(r[2]);
            k.Cijena = Double.parseDouble(r[3]);
            kartica.add(k);
        }
    }

    /** Listens on 127.0.0.1:port (0 = any free port) and returns the bound port. */
    public int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // ---- what has been kept, for tests (snapshots, read-only) ----

    public synchronized List<Stavka> getStavke() {
        return Collections.unmodifiableList(new ArrayList<>(stavke));
    }

    public synchronized List<Servis> getServisi() {
        return Collections.unmodifiableList(new ArrayList<>(servisi.values()));
    }

    public synchronized List<Log> getLogs() {
        return Collections.unmodifiableList(new ArrayList<>(logs));
    }

    public synchronized List<Kilometri> getKilometri() {
        return Collections.unmodifiableList(new ArrayList<>(kilometri));
    }

    /** args[0] = port (default 8080), args[1] = data folder (default stubs/server/data). */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        int bound = new WmServis(dataDir).start(port);
        System.out.println("WmServis listening on http://127.0.0.1:" + bound + "/ (data: " + dataDir.getPath() + ")");
    }

    // ---- HTTP and SOAP ----

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();   // replaced by the SOAP method once it is known
        String oznaka = "-";
        try {
            if (!"POST".equals(method)) {
                throw new Fault("Podržan je samo POST, ne " + method + ".");
            }
            Element call = citajPoziv(ex);
            method = call.getLocalName();
            Element oznakaEl = dijete(call, "oznaka");
            Element podaciEl = dijete(call, "podaci");
            if (oznakaEl == null) {
                throw new Fault("Nedostaje oznaka.");
            }
            oznaka = oznakaEl.getTextContent();
            String text = odgovor(method, oznaka, podaciEl == null ? "" : podaciEl.getTextContent());
            System.out.println(method + " " + oznaka + " -> " + skrati(text));
            posalji(ex, 200, "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                    + escape(text) + "</" + method + "Result></" + method + "Response>");
        } catch (Fault f) {
            System.out.println(method + " " + oznaka + " -> fault: " + f.getMessage());
            posalji(ex, 500, fault("soap:Client", f.getMessage()));
        } catch (RuntimeException e) {
            System.out.println(method + " " + oznaka + " -> server error: " + e);
            posalji(ex, 500, fault("soap:Server", "Greška na poslužitelju: " + e));
        }
    }

    /** The method element inside the SOAP Body of the request. */
    private static Element citajPoziv(HttpExchange ex) throws Fault {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = f.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler()); // errors become exceptions, nothing printed
            Element envelope = builder.parse(ex.getRequestBody()).getDocumentElement();
            Element body = dijete(envelope, "Body");
            Element call = body == null ? null : dijete(body, null);
            if (call != null) {
                return call;
            }
        } catch (Exception e) {
            throw new Fault("Zahtjev nije ispravan XML: " + e.getMessage());
        }
        throw new Fault("Zahtjev nema SOAP Body s pozivom metode.");
    }

    private static String fault(String code, String reason) {
        return "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(reason)
                + "</faultstring></soap:Fault>";
    }

    private static void posalji(HttpExchange ex, int status, String bodyContent) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS
                + "\"><soap:Body>" + bodyContent + "</soap:Body></soap:Envelope>";
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- the requests ----

    private synchronized String odgovor(String method, String oznaka, String podaci) throws Fault {
        if ("ProcessAparati".equals(method)) {
            switch (oznaka) {
                case "#AR": return "#A#" + spoji(artikli);
                case "#SK": return "#S#" + spoji(skladista);
                case "#KO": return "#K#" + spoji(korisnici);
                case "#INV": return primiStavke(oznaka, podaci, false);
                case "#BROJACI": return primiStavke(oznaka, podaci, true);
                case "#SERVISI": return primiServise(oznaka, podaci);
                case "#LOADSERVISI": return posaljiServise(podaci);
                case "#LOGS": return primiLogove(podaci);
                case "#LOADKARTICA": return posaljiKarticu(podaci);
                default: break;
            }
        } else if ("ProcessVozila".equals(method)) {
            switch (oznaka) {
                case "#VOZ": return posaljiVozila();
                case "#ZAPKM": return primiKilometre(oznaka, podaci);
                default: break;
            }
        } else {
            throw new Fault("Nepoznata metoda: " + method);
        }
        throw new Fault("Nepoznata oznaka za " + method + ": " + oznaka);
    }

    /** #INV and #BROJACI: keeps the rows; acknowledges each by UUid, or by Id for meter readings. */
    private String primiStavke(String oznaka, String podaci, boolean poId) {
        Rezultat r = new Rezultat(oznaka);
        Prijenos p = citajJson(podaci, Prijenos.class);
        if (p == null || p.Stavke == null) {
            r.Greske.add(p == null ? NIJE_JSON : "U podacima nema stavaka (Stavke).");
            return gson.toJson(r);
        }
        for (Stavka s : p.Stavke) {
            stavke.add(s);
            String kljuc = poId ? String.valueOf(s.Id) : s.UUid;
            if (kljuc != null) {
                r.AkcijaOk.add(kljuc);
            }
        }
        r.UspjesanZapis = 1;
        r.Poruke.add("Zaprimljeno stavaka: " + p.Stavke.size());
        return gson.toJson(r);
    }

    /** #SERVISI: keeps or replaces each service by its DocGuid. */
    private String primiServise(String oznaka, String podaci) {
        Rezultat r = new Rezultat(oznaka);
        Prijenos p = citajJson(podaci, Prijenos.class);
        if (p == null || p.Servisi == null) {
            r.Greske.add(p == null ? NIJE_JSON : "U podacima nema servisa (Servisi).");
            return gson.toJson(r);
        }
        for (Servis s : p.Servisi) {
            if (s.DocGuid == null || s.DocGuid.isEmpty()) {
                r.Greske.add("Servis bez DocGuid nije zapisan.");
                continue;
            }
            servisi.put(s.DocGuid, s);
            r.AkcijaOk.add(s.DocGuid);
        }
        r.UspjesanZapis = 1;
        r.Poruke.add("Zaprimljeno servisa: " + r.AkcijaOk.size());
        return gson.toJson(r);
    }

    /** #LOADSERVISI: the services kept for the warehouse in ZahtjevExtra.Skladista. */
    private String posaljiServise(String podaci) {
        AparatOdgovor o = new AparatOdgovor();
        Integer skladiste = skladisteIzZahtjeva(podaci, o);
        if (skladiste != null) {
            o.Servisi = new ArrayList<>();
            for (Servis s : servisi.values()) {
                if (s.Skladiste == skladiste) {
                    o.Servisi.add(s);
                }
            }
        }
        return gson.toJson(o);
    }

    /** #LOADKARTICA: the stock rows of the warehouse in ZahtjevExtra.Skladista. */
    private String posaljiKarticu(String podaci) {
        AparatOdgovor o = new AparatOdgovor();
        Integer skladiste = skladisteIzZahtjeva(podaci, o);
        if (skladiste != null) {
            o.Stavke = new ArrayList<>();
            for (KarticaStavka k : kartica) {
                if (k.Skladiste == skladiste) {
                    o.Stavke.add(k);
                }
            }
        }
        return gson.toJson(o);
    }

    /**
     * The known warehouse id of a WmZahtjev, with Uspjesno set to 1. Otherwise null, with
     * Uspjesno 0 and Greska set; the answer then carries no list at all.
     */
    private Integer skladisteIzZahtjeva(String podaci, AparatOdgovor o) {
        Zahtjev z = citajJson(podaci, Zahtjev.class);
        String id = z == null || z.ZahtjevExtra == null ? null : z.ZahtjevExtra.Skladista;
        if (id == null) {
            o.Greska = z == null ? NIJE_JSON : "Nije zadano skladište (ZahtjevExtra.Skladista).";
            return null;
        }
        for (String[] s : skladista) {
            if (s[0].equals(id.trim())) {
                o.Uspjesno = 1;
                return Integer.valueOf(s[0]);
            }
        }
        o.Greska = "Nepoznato skladište: " + id;
        return null;
    }

    /** #LOGS: records "id;datum;tip;korisnik;poruka", each ended by ¤; all or nothing. */
    private String primiLogove(String podaci) {
        List<Log> novi = new ArrayList<>();
        for (String zapis : podaci.split("¤")) {
            if (zapis.isEmpty()) {
                continue;
            }
            String[] f = zapis.split(";", 5);
            if (f.length < 5) {
                return "#LOGS#ERR Neispravan zapis: " + zapis;
            }
            novi.add(new Log(f));
        }
        logs.addAll(novi);
        return "#LOGS#OK";
    }

    /** #VOZ: all vehicles; the request (a WmZahtjev) needs nothing else. */
    private String posaljiVozila() {
        VozilaOdgovor o = new VozilaOdgovor();
        o.Vozila = vozila;
        return gson.toJson(o);
    }

    /** #ZAPKM: keeps the kilometre readings; acknowledges each by its kljuc. */
    private String primiKilometre(String oznaka, String podaci) {
        Rezultat r = new Rezultat(oznaka);
        KmPrijenos p = citajJson(podaci, KmPrijenos.class);
        if (p == null || p.VozilaKilometri == null) {
            r.Greske.add(p == null ? NIJE_JSON : "U podacima nema kilometara (VozilaKilometri).");
            return gson.toJson(r);
        }
        for (Kilometri k : p.VozilaKilometri) {
            kilometri.add(k);
            r.AkcijaOk.add(String.valueOf(k.kljuc));
        }
        r.UspjesanZapis = 1;
        r.Poruke.add("Zaprimljeno zapisa kilometara: " + p.VozilaKilometri.size());
        return gson.toJson(r);
    }

    // ---- small helpers ----

    /** The JSON read into type, or null if it is empty or not readable as that type. */
    private <T> T citajJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** Rows of a ';'-separated file; blank lines and lines starting with # are skipped. */
    private static List<String[]> citajDatoteku(File dir, String ime, int stupaca) {
        File file = new File(dir, ime);
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cols = line.split(";", -1);
            if (cols.length != stupaca) {
                throw new IllegalArgumentException(file + ":" + (i + 1) + ": expected " + stupaca + " columns");
            }
            rows.add(cols);
        }
        return rows;
    }

    /** Rows joined as the app expects: fields by ';', rows by '|'. */
    private static String spoji(List<String[]> rows) {
        StringBuilder sb = new StringBuilder();
        for (String[] row : rows) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(String.join(";", row));
        }
        return sb.toString();
    }

    /** The first child element with the given local name, or the first child element if name is null. */
    private static Element dijete(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;");
    }

    private static String skrati(String text) {
        return text.length() <= 80 ? text : text.substring(0, 80) + "...";
    }
}
