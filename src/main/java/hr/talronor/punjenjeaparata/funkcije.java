/*
 * Static helpers and state shared across the package: rounding and Croatian-style number
 * formatting, string checks, quote escaping for SQLite, writing entries to the log_poruke table,
 * and a reversible string encoding. The encoding runs an RC4-style keystream over characters
 * indexed through a windows-1250 table, then wraps the result in Base64. RC41250 rebuilds that
 * table through popuni_set on every call before pronadji_znak searches it, so the table is always
 * filled before lookups. The pub* fields are mutable statics that other classes of the package
 * read and set directly.
 */
package hr.talronor.punjenjeaparata;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class funkcije {

    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                    .toCharArray();

    /**
     * Filled by the static block so that each ALPHABET character code maps to its position, for
     * example 'A' to 0 and '/' to 63; all other codes stay 0.
     */
    private static int[] toInt = new int[128];

    static {

        for (int i = 0; i < ALPHABET.length; i++) {

            toInt[ALPHABET[i]] = i;

        }

    }

    static String pubKorisnik = "";
    static int pubKorisnikPartner = 0;
    static int pubKorisnikSkladiste = 0;
    static int pubPoduzece = 0;
    static int pubOJ = 0;
    static String pubLozinka = "test";
    static String pubGodina = "2013";
    static String pubPodNaziv = "";
    static String pubPodAdresa = "";
    static String pubPodMjesto = "";
    static String pubPodOIB = "";
    static String pubPodDodatno = "";
    static String pubWebServerBaza = "NETIS";
    static String pubWebServerBazaPom = "INITVE";
    static String pubWebServerPrijenos = "http://192.168.1.2/androidws/VEM_servis.asmx?WSDL";
    static int pubPodVrsta = 1;
    static String radniDir = "Aparati";

    /**
     * Rebuilt by popuni_set on each RC41250 call and read only by pronadji_znak.
     */
    static char[] chr1250;

    static final String dpe = "DPE_PLACEHOLDER";

    static byte[] podaciIspis = null;

    static String pubAparatId = "";

    static boolean pubDozvoljeniSystemAlert = false; // da li je dopušten pristup za system-alert

    /**
     * Works in two phases: key scheduling mixes S with the repeated key, then each input character
     * is looked up in chr1250, XORed with a keystream value and decoded back to a windows-1250
     * character. kriptirajString and dekriptirajString both call it with the same key, so the same
     * XOR undoes itself. A character whose step throws is dropped from the output.
     */
    public static final String RC41250(String inp, String key) throws UnsupportedEncodingException {

        popuni_set();
        int[] S = new int[256];
        int[] k = new int[256];

        String Outp = "";

        int i;
        int j = 1;

        for (i = 0; i <= 255; i++) {

            S[i] = i;

        }

        j = 1;

        // The key is repeated cyclically, with j as a 1-based position reset to 1 once it passes
        // the end; for key "abc", k receives a, b, c, a, b, c and so on. The byte cast makes codes
        // above 127 negative.
        for (i = 0; i <= 255; i++) {

            if (key == null) {
                j = (j > 0 ? j : 1);
            } else {
                j = (j > key.length() ? 1 : j);
            }

            int valKey = Integer.valueOf(key.charAt(j - 1));
            if (valKey < 0) {
                valKey += 256;
            }

            k[i] = (byte) valKey;
            j = j + 1;
        }

        j = 0;
        int temp;

        // Swaps S entries driven by the key bytes, with j accumulated modulo 256; an exception
        // stops the mixing and keeps S as it is.
        for (i = 0; i <= 255; i++) {
            try {

                if (S[i] < 0) {
                    j = ((256 - S[i]) + j + k[i]) % 256;
                } else {
                    j = (S[i] + j + k[i]) % 256;
                }

                temp = S[i];
                if (temp < 0)
                    temp += 256;

                S[i] = S[j];
                if (S[i] < 0)
                    S[i] += 256;
                S[j] = temp;
                if (S[j] < 0)
                    S[j] += 256;

            } catch (Exception ex) { // greška prekida miješanje tablice
                break;
            }
        }

        i = 0;
        j = 0;

        // The loop runs once per input character and not at all for a null input, which yields an
        // empty string.
        for (int X = 1; X <= (inp == null ? 0 : inp.length()); X++) {
            try {
                i = (i + 1) % 256;
                if (S[i] < 0) {
                    j = ((256 - S[i]) + j) % 256;
                } else {
                    j = (S[i] + j) % 256;
                }
                temp = S[i];
                S[i] = S[j];
                S[j] = temp;
                int Si = S[i];
                int Sj = S[j];
                if (Si < 0)
                    Si += 256;
                if (Sj < 0)
                    Sj += 256;
                // The two swapped entries pick an index t modulo 256, and S[t] becomes the
                // keystream value for this character.
                int t = (Si + (Sj % 256)) % 256;
                int Y = S[t];
                // The character is replaced by its position in chr1250, or 0 when it is not found.
                int test1 = Y ^ pronadji_znak(inp.charAt(X - 1));
                byte[] byt1 = {(byte) test1};
                Outp += new String(byt1, "windows-1250");
            } catch (Exception ex) { // znak koji ne uspije preskače se
                continue;
            }
        }

        return Outp;

    }

    /**
     * Linear search over positions 1 to 512 that returns the first match, so a character appearing
     * twice maps to its lower position.
     */
    private static int pronadji_znak(char znak) {

        int vrati = 0;

        for (int i = 1; i < 513; i++) {
            if (chr1250[i] == znak) {
                vrati = i;
                break;
            }
        }

        return vrati;
    }

    /**
     * Casting i to byte wraps above 255, so positions 256 to 512 repeat bytes 0 to 256 mod 256.
     * Position 0 stays 0 and is never searched.
     */
    private static void popuni_set() throws UnsupportedEncodingException {

        byte[] aBytes = new byte[513];

        for (int i = 1; i < 513; i++) {
            aBytes[i] = (byte) i;
        }

        chr1250 = new String(aBytes, "windows-1250").toCharArray();
    }

    /**
     * Gives the unsigned value of a byte, for example (byte) -1 becomes 255.
     */
    public static int unsignedToBytes(byte b) {
        return b & 0xFF;
    }

    /**
     * Going through Double.toString rounds the decimal text rather than the binary value, so 2.675
     * to two places gives 2.68 with half-up rounding.
     */
    public static double zaokruzi(double broj, int decimale) { // Zaokruživanje

        return (new BigDecimal(Double.toString(broj)).setScale(decimale, BigDecimal.ROUND_HALF_UP)).doubleValue();

    }

    /**
     * Always prints at least one integer digit and exactly two decimals without grouping, so
     * 1234.5 becomes "1234,50". The separator comes from the default locale, and the replace turns
     * a point into a comma.
     */
    public static String promjeniTockaZarez(double iznos) { // Formatiranje iznosa s decimalnim zarezom

        NumberFormat formatter = new DecimalFormat("#############0.00");
        String rez = formatter.format(iznos);
        rez = rez.replace(".", ",");
        return rez;

    }

    /**
     * Doubling apostrophes keeps a value inside a single-quoted SQL literal, for example O'Brien
     * becomes O''Brien.
     */
    public static String FormatZaSqlite(String izraz) { // HR: Udvostruči apostrofe da ne zeza upite

        izraz = izraz.replace("'", "''");

        return izraz;

    }

    public static boolean isNumeric(String s) { // Provjeri da li je broj

        if (TextUtils.isEmpty(s)) {
            return false;
        }

        // Accepts an optional minus sign and at most one point or comma, and it must end in a
        // digit: "-12,5" and ".5" match, but "5." and "1e3" do not.
        Pattern p = Pattern.compile("-?[0-9]*[.,]?[0-9]+");
        Matcher m = p.matcher(s);
        return m.matches();

    }

    public static String formatHRiznos(double iznos, boolean bezGrupiranja, int decimale) { // Prikaz formatiranog iznosa

        Locale localHR = new Locale("hr", "HR");
        NumberFormat numberFormatter = NumberFormat.getNumberInstance(localHR);

        // A value of 0 or less leaves the locale's default fraction digits unchanged.
        if (decimale > 0) {
            numberFormatter.setMaximumFractionDigits(decimale);
            numberFormatter.setMinimumFractionDigits(decimale);
        }
        if (!bezGrupiranja)
            numberFormatter.setGroupingUsed(bezGrupiranja);

        String rez = numberFormatter.format(iznos);

        return rez;

    }

    public static boolean isNullOrBlank(String s) { // Provjera stringa

        // A string made only of whitespace counts as blank.
        return (s == null || s.trim().equals(""));

    }

    public static String ReplaceStringNull(String s) { // Zamjena null vrijednosti praznim stringom

        if (isNullOrBlank(s)) {
            return "";
        } else {
            return s;
        }

    }

    /**
     * Encodes the RC41250 output as windows-1250 bytes and then Base64 with DEFAULT flags, which
     * can insert line breaks. An unsupported encoding gives an empty string.
     */
    public static String kriptirajString(String izraz) {

        try {
            return new String(Base64.encode(RC41250(izraz, "RC4_KEY_PLACEHOLDER").getBytes("windows-1250"), Base64.DEFAULT), "windows-1250");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Reverses kriptirajString: it Base64-decodes the input, reads the bytes as windows-1250 and
     * runs the same keystream with the same key.
     */
    public static String dekriptirajString(String izraz) {

        try {
            return RC41250(new String(Base64.decode(izraz, Base64.DEFAULT), "windows-1250"), "RC4_KEY_PLACEHOLDER");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Stores the current time as yyyy-MM-dd HH:mm:ss with preseno set to "0". A write error is
     * shown as a short toast instead of being thrown, and the method returns true either way.
     */
    public static boolean LogirajPoruku(Context context, String korisnik, int tip, String poruka) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);

        try {

            Date date = new Date();
            SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            dbHelper.ZapisiPodatke("log_poruke",
                    new String[] {"datum","korisnik","tip","poruka","preseno"},
                    new String[] {sdfTime.format(date), korisnik, String.valueOf(tip), poruka, String.valueOf(0)});

        } catch (Exception ex) {
            Toast.makeText(context, ex.toString(), Toast.LENGTH_SHORT).show();
        } finally {
            dbHelper.close();
        }

        return true;
    }

    /**
     * Returns the API level of the running device as an integer.
     */
    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }



}
