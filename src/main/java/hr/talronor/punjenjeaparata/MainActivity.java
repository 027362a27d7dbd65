/*
 * Serves as the app's main menu. On creation it restores the logged-in user, partner and warehouse
 * from the "rkeyPunAparat" shared preferences into static fields of funkcije, runs the database
 * update, loads the parametri row and wires the buttons that open the other screens. Most buttons
 * refuse to open unless funkcije.pubKorisnikSkladiste is nonzero. onResume shows a password dialog
 * whenever the stored user name is empty; a successful login writes the user to both funkcije and
 * the preferences, so later starts skip the dialog until logout clears it. When the network is
 * reachable, three SyncIntentService jobs are started, and their messages come back through
 * onReceiveResult.
 */
package hr.talronor.punjenjeaparata;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import hr.talronor.punjenjeaparata.contents.ArtikliContent;
import hr.talronor.punjenjeaparata.contents.SkladisteContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements SyncMessageHandler.AppReceiver so each SyncMessageHandler created in StartSyncToNetis
 * can hand its messages back to this activity.
 */
public class MainActivity extends AppCompatActivity implements SyncMessageHandler.AppReceiver {
    /**
     * The activity itself, kept as a Context so anonymous listeners and dialogs can reach it
     * without qualifying MainActivity.this.
     */
    final Context context = this;
    /**
     * Request code passed to requestPermissions in verifyStoragePermissions.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Request code for the overlay settings screen; onActivityResult matches it to re-check the
     * permission after the user returns.
     */
    private static final int REQUEST_SYSTEM_ALERT_WINDOW = 2325;
    /**
     * Both storage permissions are requested together, although verifyStoragePermissions checks
     * only the write permission before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Button references, looked up with findViewById in onCreate after setContentView.
     */
    Button btnUlazArtikala, btnUlazSkladisnica, btnPrebacivanjeSkladista, btnInventuraAparata,
        btnOdjava,btnPunjenjeAparata,btnMojeSkladiste,btnOcitavanjeBrojac,btnSkladistaCekanje,btnOcitavanjeKilometri,
        btnServisiAparata;

    /**
     * Result text that handleMessage inspects to decide which toast, if any, to show.
     */
    String rez;
    /**
     * Set to false by onResume whenever no user is stored, just before the login dialog is shown.
     */
    boolean logiran;
    String IdsToDelete="";
    boolean hasInternetConnection = false;
    /**
     * Kept so logiranjeKorisnika can tell that a login dialog is already on screen and not stack a
     * second one.
     */
    Dialog dlgPrijava;   // the login dialog, while it is shown
    /**
     * Progress dialog that the handler dismisses as its first step when a message arrives.
     */
    private static ProgressDialog dialog;   //  ProgresDijalog
    /**
     * Static, so the single handler is replaced each time onCreate runs.
     */
    private static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or the button lookups return
        // null.
        setContentView(R.layout.activity_main);
        // Created on the main thread in onCreate, so handleMessage runs on the UI thread and may
        // dismiss dialogs and show toasts.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dialog.dismiss();
                // The "#" result is reported as no connection to the server, and the user is asked
                // to check the IP address and port.
                if (rez == "#") {
                    Toast.makeText(MainActivity.this, "NEMA konkecija prema serveru. Provjerite IP adresu i port!", Toast.LENGTH_SHORT).show();
                }
                else if (!rez.startsWith("[") && !rez.startsWith("{")) {
                    // Example: "#ERRU-" followed by a message is shown as just that message,
                    // because the prefix is removed before the toast.
                    if (rez.startsWith("#ERRU")) {
                        String rez1 = rez.replace("#ERRU-", "");
                        Toast.makeText(MainActivity.this, rez1, Toast.LENGTH_SHORT).show();
                    }
                    else if (rez != "OK" && rez != "PRAZNO") {
                        Toast.makeText(MainActivity.this, "Greška kod pokušaja sinkronizacije podataka sa serverom! " + rez, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        // The same preferences file is written by logout, ucitajKorisnika and dobraLozinka, so
        // these keys carry the login across restarts.
        SharedPreferences settings = getSharedPreferences("rkeyPunAparat", MODE_PRIVATE);
        // If a key holds a value of another type, the getter throws; the catch then resets
        // everything to "no user", which makes onResume ask for a login.
        try {
            funkcije.pubKorisnik = settings.getString("ActivKor", "");
            funkcije.pubKorisnikPartner = settings.getInt("ActivPar", 0);
            funkcije.pubKorisnikSkladiste = settings.getInt("ActivSkl", 0);
        }
        catch (Exception e) {
            funkcije.pubKorisnik = "";
            funkcije.pubKorisnikPartner = 0;
            funkcije.pubKorisnikSkladiste = 0;
        }
        // Falls back to "test" when OznakaRet was never stored.
        funkcije.pubLozinka = settings.getString("OznakaRet","test");
        // Current calendar year, kept as text.
        funkcije.pubGodina = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

        // A stored user name with partner or warehouse still 0 triggers a lookup in the local
        // korisnici table. With an empty name nothing is looked up, and the login in onResume
        // fills all three fields.
        if (funkcije.pubKorisnikPartner ==0 || funkcije.pubKorisnikSkladiste==0) { //ako je 0 pokušaj pronaći
            if (!funkcije.pubKorisnik.matches(""))
                ucitajKorisnika();
        }
        // Must run after the user name is restored, because it looks up the display name for that
        // user.
        odrediImeKorisnika();
        UpdateBaze upbaza = new UpdateBaze();
        // Runs the database update before ucitajParametre reads the parametri table.
        upbaza.AzurirajBazu(this);
        ucitajParametre();
        // Ensures the working folder exists on external storage before the backup menu items write
        // to or read from it.
        kreirajGlavniDirektorij(funkcije.radniDir);

        btnOdjava = (Button) findViewById(R.id.btnOdjava);
        //  ------------------------------------  KLIK NA BUTTON LOGOFF   ----------------------------------------------------------------------------------------------------
        btnOdjava.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout clears the static user and only the ActivKor key; partner and warehouse
                // stay stored. finish closes the menu, and on the next start the empty name makes
                // onResume ask for a password.
                funkcije.pubKorisnik= "";
                SharedPreferences settings = getSharedPreferences("rkeyPunAparat", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("ActivKor", "");
                editor.commit();
                finish();
            }
        });
        btnMojeSkladiste = (Button) findViewById(R.id.btnMojeSkladiste);
        //  ------------------------------------  KLIK NA BUTTON SKLADIŠTE   ----------------------------------------------------------------------------------------------------
        btnMojeSkladiste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same guard is repeated on most buttons: with warehouse 0 the screen is not
                // opened and a long toast forbids input.
                if (funkcije.pubKorisnikSkladiste==0) {
                    Toast.makeText(context, "Nemate pridruženo skladište. Unos je zabranjen!", Toast.LENGTH_LONG ).show();
                }
                else {
                    Intent intent = new Intent(MainActivity.this, InternoSkladiste.class);
                    // REORDER_TO_FRONT brings an existing instance of the target activity forward
                    // instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }
        });
        btnPrebacivanjeSkladista = (Button) findViewById(R.id.btnPrebacivanjeSkladista);
        //  ------------------------------------  KLIK NA BUTTON PREBACIVANJE SKLADIŠTA   ----------------------------------------------------------------------------------------------------
        btnPrebacivanjeSkladista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (funkcije.pubKorisnikSkladiste==0) {
                    Toast.makeText(context, "Nemate pridruženo skladište. Unos je zabranjen!", Toast.LENGTH_LONG ).show();
                }
                else {
                    Intent intent = new Intent(MainActivity.this, PrebacivanjeSkladista.class);
                    // Extra "tip" is 3 here. The same Punjenje screen is started with tip 1 from
                    // btnPunjenjeAparata and tip 2 from btnInventuraAparata.
                    intent.putExtra("tip", 3);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }
        });
        btnPunjenjeAparata = (Button) findViewById(R.id.btnPunjenjeAparata);
        //  ------------------------------------  KLIK NA BUTTON PUNJENJE   ----------------------------------------------------------------------------------------------------
        btnPunjenjeAparata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (funkcije.pubKorisnikSkladiste==0) {
                    Toast.makeText(context, "Nemate pridruženo skladište. Unos je zabranjen!", Toast.LENGTH_LONG ).show();
                }
                else {
                    Intent intent = new Intent(MainActivity.this, Punjenje.class);
                    // Same target class as the inventory button below; only the tip value (1 here,
                    // 2 there) tells them apart.
                    intent.putExtra("tip", 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }
        });
        btnInventuraAparata = (Button) findViewById(R.id.btnInventuraAparata);
        //  ------------------------------------  KLIK NA BUTTON INVENTURA   ----------------------------------------------------------------------------------------------------
        btnInventuraAparata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (funkcije.pubKorisnikSkladiste==0) {
                    Toast.makeText(context, "Nemate pridruženo skladište. Unos je zabranjen!", Toast.LENGTH_LONG ).show();
                }
                else {
                    Intent intent = new Intent(MainActivity.this, Punjenje.class);
                    intent.putExtra("tip", 2);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }
        });
        btnOcitavanjeBrojac = (Button) findViewById(R.id.btnOcitavanjeBrojac);
        //  ------------------------------------  KLIK NA BUTTON OČITAVANJE BROJAČA   ----------------------------------------------------------------------------------------------------
        btnOcitavanjeBrojac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (funkcije.pubKorisnikSkladiste==0) {
                    Toast.makeText(context, "Nemate pridruženo skladište. Unos je zabranjen!", Toast.LENGTH_LONG ).show();
                }
                else {
                    Intent intent = new Intent(MainActivity.this, UnosBrojaca.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }
        });
        btnSkladistaCekanje = (Button) findViewById(R.id.btnSkladistaCekanje);
        //  ------------------------------------  KLIK NA BUTTON SKLADIŠTA ZA ČEkAnje   ----------------------------------------------------------------------------------------------------
        btnSkladistaCekanje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (funkcije.pubKorisnikSkladiste==0) {
                    Toast.makeText(context, "Nemate pridruženo skladište. Unos je zabranjen!", Toast.LENGTH_LONG ).show();
                }
                else {
                    Intent intent = new Intent(MainActivity.this, SkladistaCekanje.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }
        });
        btnOcitavanjeKilometri = (Button) findViewById(R.id.btnOcitavanjeKilometri);
        //  ------------------------------------  KLIK NA BUTTON OČITAVANJE KILOMETARA   ----------------------------------------------------------------------------------------------------
        btnOcitavanjeKilometri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other entry buttons, this one opens its screen without checking for
                // an assigned warehouse.
                Intent intent = new Intent(MainActivity.this, UnosKilometri.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        btnServisiAparata = (Button) findViewById(R.id.btnServisiAparata);
        //  ------------------------------------  KLIK NA BUTTON SERVISI APARATA   ----------------------------------------------------------------------------------------------------
        btnServisiAparata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (funkcije.pubKorisnikSkladiste==0) {
                    Toast.makeText(context, "Nemate pridruženo skladište. Unos je zabranjen!", Toast.LENGTH_LONG ).show();
                }
                else {
                    Intent intent = new Intent(MainActivity.this, Servisi.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }
        });
        // Gives ArtikliContent a context only while its static ARTIKLI list is empty, so a list
        // already filled in this process is left as it is.
        if (ArtikliContent.ARTIKLI.isEmpty())
            ArtikliContent.setContext(this);

        // Same rule for SkladisteContent and its SKLADISTA list.
        if (SkladisteContent.SKLADISTA.isEmpty())
           SkladisteContent.setContext(this);

        // Settings.canDrawOverlays exists only from API 23, so the overlay check runs only there;
        // on older versions the flag is left untouched here.
        if (funkcije.getAndroidVersion() >= Build.VERSION_CODES.M) {
            verifySystemAlertPermissions();
        }
        // Sync starts on every creation of the menu, before the internet warning below is shown.
        StartSyncToNetis();
        if(!InternetChecker.isNetworkAvaliable(this)){
            Toast.makeText(this, "Nema konekcije prema Internetu.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onReceiveResult(Message message) {
        // Shows whatever object a sync service put into the message, converted with toString.
        Toast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        final int id = item.getItemId();
        // The backup item copies the database file; the settings item opens the PIN-protected
        // parameter screen.
        if (id == R.id.action_nadisk) {
            kopirajNaSDkarticu();
            return true;
        }
        else if (id == R.id.action_namail) {
            kopirajNaEmail();
        }
        else if (id == R.id.action_setings) {
            logPostavke();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // matches("") is true only for an empty name, which is the state after logout or on a
        // first start.
        if(funkcije.pubKorisnik.matches("")) {
            logiran = false;
            logiranjeKorisnika();
        }
        InternetChecker.isNetworkAvaliable(this);
    }

    /**
     * Starts three separate SyncIntentService requests with the actions LOGS, KILOMETRI and
     * SERVISI. Each gets its own SyncMessageHandler wrapped in a Messenger, so the service can
     * send results back to onReceiveResult. Nothing is started when the network check fails.
     */
    private void StartSyncToNetis() {
        if (InternetChecker.isNetworkAvaliable(this)) {
            //slanje knjige
            Intent intent = new Intent(this,SyncIntentService.class);
            SyncMessageHandler handlersync =  new SyncMessageHandler(this);
            intent.putExtra("handler", new Messenger(handlersync));
            intent.setAction("hr.talronor.punjenjeaparata.action.LOGS");
            startService(intent);
            //slanje kilometri
            Intent intent2 = new Intent(this,SyncIntentService.class);
            SyncMessageHandler handlersync2 =  new SyncMessageHandler(this);
            intent2.putExtra("handler", new Messenger(handlersync2));
            intent2.setAction("hr.talronor.punjenjeaparata.action.KILOMETRI");
            startService(intent2);
            //slanje servisa
            Intent intent3 = new Intent(this,SyncIntentService.class);
            SyncMessageHandler handlersync3 =  new SyncMessageHandler(this);
            intent3.putExtra("handler", new Messenger(handlersync3));
            // Only the third request passes prikazPoruke=false; the first two send no such extra.
            intent3.putExtra("prikazPoruke", false);
            intent3.setAction("hr.talronor.punjenjeaparata.action.SERVISI");
            startService(intent3);
        }
    }

    /**
     * Copies row id 1 of the parametri table into funkcije. Any failure, including a missing row
     * or column, is shown as a long toast, and the finally block closes the cursor and the helper
     * in every case.
     */
    private void ucitajParametre() {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        Cursor cur = null;
        try {
            cur = dbHelper.VratiPodatkeRaw("SELECT * FROM parametri WHERE id = 1");
            if (cur != null) {
                // The return of moveToFirst is not checked; with no row 1 the next getInt throws,
                // which lands in the catch and only shows the message.
                cur.moveToFirst();
                funkcije.pubPoduzece = cur.getInt(cur.getColumnIndexOrThrow("poduzece"));
                funkcije.pubOJ = cur.getInt(cur.getColumnIndexOrThrow("oj"));
                funkcije.pubWebServerPrijenos = cur.getString(cur.getColumnIndexOrThrow("webserver"));
                funkcije.pubWebServerBaza = cur.getString(cur.getColumnIndexOrThrow("glavna"));
                funkcije.pubWebServerBazaPom = cur.getString(cur.getColumnIndexOrThrow("pomocna"));
                funkcije.pubAparatId = funkcije.ReplaceStringNull(cur.getString(cur.getColumnIndexOrThrow("aparat_id")));
                cur.getInt(cur.getColumnIndexOrThrow("reg_aparat"));
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            if (cur != null) cur.close();
            dbHelper.close();
        }
    }

    /**
     * Fills partner and warehouse for the stored user name from korisnici and saves them to the
     * preferences, so the next start finds them nonzero and skips this lookup.
     */
    private void ucitajKorisnika() {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        Cursor cur = null;
        try {
            // Single quotes in the name are doubled so it stays inside the SQL string literal; for
            // example a'b becomes 'a''b'.
            cur = dbHelper.VratiPodatkeRaw("SELECT * FROM korisnici WHERE korisnik = '"+ funkcije.pubKorisnik.replace("'", "''") + "'");
            if (cur != null) {
                cur.moveToFirst();
                funkcije.pubKorisnikPartner = cur.getInt(cur.getColumnIndexOrThrow("partner"));
                funkcije.pubKorisnikSkladiste = cur.getInt(cur.getColumnIndexOrThrow("skladiste"));
                SharedPreferences settings = getSharedPreferences("rkeyPunAparat", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("ActivPar", funkcije.pubKorisnikPartner);
                editor.putInt("ActivSkl", funkcije.pubKorisnikSkladiste);
                editor.commit();
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            if (cur != null) cur.close();
            dbHelper.close();
        }
    }

    private void logiranjeKorisnika() {
        // onResume can run again while the dialog is open, for example after the overlay settings
        // screen returns; this guard keeps a single dialog.
        if (dlgPrijava != null && dlgPrijava.isShowing()) return;   // already asking
        final Dialog dialog = new Dialog(context);
        dlgPrijava = dialog;
        dialog.setContentView(R.layout.login_kor);
        dialog.setTitle("Prijava korisnika");
        // Neither an outside touch nor the back key just hides the dialog: back closes the whole
        // activity, so the menu cannot be used without a login.
        dialog.setCanceledOnTouchOutside(false);            //dialog se ne može zatvoriti klikom izvan
        // set the custom dialog components - text, image and button
        final TextView lozinka = (TextView) dialog.findViewById(R.id.logLozinka);
        Button bPrijava = (Button) dialog.findViewById(R.id.btnPrijava);
        bPrijava.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the dialog closes; dobraLozinka has already set the user fields and
                // the title.
                if (dobraLozinka(lozinka.getText().toString())) {
                    dialog.dismiss();
                }
                else {
                    lozinka.setText("");
                    Toast.makeText(context, "Kriva lozinka", Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // onKey is called for both key down and key up, so finish may be requested twice.
                // Returning false still lets the dialog do its own back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {   //zatvori aplikaciju
                    finish();
                }
                return false;
            }
        });
        // Keeps the soft keyboard open so the password can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

    /**
     * Looks up the first korisnici row whose lozinka equals the typed text, passed as a bound
     * argument. On a match it copies user, partner and warehouse to funkcije and to all three
     * preference keys, then updates the title. With no match nothing changes and it returns false.
     */
    private boolean dobraLozinka(String zaLoz) {
        DatabaseHelper dbHelper = new DatabaseHelper(this.context);
        boolean vrati = false;
        Cursor cur = dbHelper.VratiPodatke("korisnici",new String[]{"id","korisnik","partner","skladiste","imeprezime"},"lozinka = ?",new String[]{zaLoz},"","","");
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            funkcije.pubKorisnik=cur.getString(cur.getColumnIndexOrThrow("korisnik"));
            funkcije.pubKorisnikPartner = cur.getInt(cur.getColumnIndexOrThrow("partner"));
            funkcije.pubKorisnikSkladiste = cur.getInt(cur.getColumnIndexOrThrow("skladiste"));
            SharedPreferences settings = getSharedPreferences("rkeyPunAparat", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("ActivKor", funkcije.pubKorisnik);
            editor.putInt("ActivSkl", funkcije.pubKorisnikSkladiste);
            editor.putInt("ActivPar", funkcije.pubKorisnikPartner);
            editor.commit();
            vrati = true;
            odrediImeKorisnika();
        }
        cur.close();
        dbHelper.close();
        return vrati;
    }


    /**
     * Sets the activity title to the imeprezime of the current user; with an empty user name the
     * title is left alone.
     */
    private void odrediImeKorisnika() {
        if (!funkcije.pubKorisnik.matches("")) {
            DatabaseHelper dbHelper = new DatabaseHelper(this.context);
            // Quotes are doubled the same way as in ucitajKorisnika.
            String nazivkorisnik = dbHelper.VratiKljucString("SELECT imeprezime FROM korisnici WHERE korisnik = '" + funkcije.pubKorisnik.replace("'", "''") + "' ");
            dbHelper.close();
            if (nazivkorisnik != "")
                this.setTitle(nazivkorisnik);
        }
    }

    /**
     * Static, so any activity can call it. It only asks for the permission and does not wait for
     * the answer.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity,PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
        }
    }

    //posebna provjera zbog verzije 23 i novije
    @TargetApi(Build.VERSION_CODES.M)
    public void verifySystemAlertPermissions() {
        // The flag is cleared first and set true only when overlays are already allowed. Otherwise
        // the system settings screen for this package opens, and the answer is evaluated later in
        // onActivityResult.
        funkcije.pubDozvoljeniSystemAlert = false;
        if (!Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_SYSTEM_ALERT_WINDOW);
        } else {
            funkcije.pubDozvoljeniSystemAlert = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //za kontrolu korisnika nakon postavljanja pristupa systemalert
        if (requestCode == REQUEST_SYSTEM_ALERT_WINDOW) {
            // Only the overlay request is handled; the user may have granted or refused it in
            // settings, so it is checked again rather than taken from resultCode.
            KontrolaPristupaSystemAlert();
        }
    }

    /**
     * Recomputes pubDozvoljeniSystemAlert: true below API 23 without a check, otherwise true only
     * if canDrawOverlays now reports permission.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void KontrolaPristupaSystemAlert(){
        funkcije.pubDozvoljeniSystemAlert = false;
        if (funkcije.getAndroidVersion() < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            funkcije.pubDozvoljeniSystemAlert = true;
        }
    }

    /**
     * Copies the app database file into the working folder on external storage as
     * dbPunAparat_bcp.db. verifyStoragePermissions only prompts, so the copy is attempted right
     * away; a missing permission then surfaces as an exception shown in the catch toast.
     */
    private void kopirajNaSDkarticu(){
        verifyStoragePermissions(MainActivity.this);
        try{
            File sd = new File(Environment.getExternalStorageDirectory(), funkcije.radniDir);
            File data = Environment.getDataDirectory();
            boolean canwrite = false;
            String state = Environment.getExternalStorageState();
            // Only a mounted, writable medium allows the copy; read-only and other states each get
            // their own toast, followed by the "not available" toast below.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                canwrite = true;
            }
            else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                Toast.makeText(context, "SDcard readonly", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(context, "SDcard state: " + state, Toast.LENGTH_SHORT).show();
            }
            if (canwrite) {
                // The path is resolved under the system data directory; the doubled slashes are
                // collapsed by File.
                String currentDBPath = "//data//hr.talronor.punjenjeaparata//databases//dbPunAparat";
                String backupDBPath = "dbPunAparat_bcp.db";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);
                if (currentDB.exists()) {
                    // try-with-resources closes both channels even if the transfer fails;
                    // transferFrom copies from position 0 for the whole source size and overwrites
                    // any earlier backup.
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }
                    Toast.makeText(context, "Podaci su uspješno kopirani na SD karticu!", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(context, "Nema baze podataka za kopiranje!", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(context, "SD kartica NIJE dostupna za kopiranje!", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e) {
            Toast.makeText(context, "Greška kod kopiranja: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Opens a chooser to mail the backup file made by kopirajNaSDkarticu; it does not create the
     * file itself, so a backup has to be made first. The body carries the current time formatted
     * as day.month.year hour:minute:second.
     */
    private void kopirajNaEmail(){
        File root = new File(Environment.getExternalStorageDirectory(),funkcije.radniDir);
        String fileName ="dbPunAparat_bcp.db";
        File attachment = new File(root, fileName);
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        Date now=new Date();
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("vnd.android.cursor.dir/email");
        String to[] = {"podrska@firma.example"};
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Zaštita podataka");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Zaštita podataka na dan " + sdf.format(now));
        // The attachment is passed as a file URI that points into the working folder.
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
        startActivity( Intent.createChooser(emailIntent, "Slanje e-mail...") );
    }

    /**
     * Returns true when the folder already exists or mkdirs succeeds, and false when mkdirs fails
     * or throws.
     */
    public static boolean kreirajGlavniDirektorij(String path) {
        boolean ret = true;
        File file = new File(Environment.getExternalStorageDirectory(), path);
        try {
            if (file.exists()) return ret;

            if (!file.mkdirs()) {
                ret = false;
            }
        } catch (Exception ex) {
            ret = false;
        }

        return ret;
    }


    /**
     * Guards the Parametri screen with the same layout as the login dialog, but the typed text is
     * compared with a fixed PIN in the code instead of the korisnici table. The back key here
     * closes only this dialog, while in the login dialog it closes the activity.
     */
    private void logPostavke() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.login_kor);
        dialog.setTitle("Prijava - postavke");
        dialog.setCanceledOnTouchOutside(false);            //dialog se ne može zatvoriti klikom izvan
        // set the custom dialog components - text, image and button
        final TextView lozinka = (TextView) dialog.findViewById(R.id.logLozinka);
        Button bPrijava = (Button) dialog.findViewById(R.id.btnPrijava);
        bPrijava.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a wrong PIN the field is cleared and a toast is shown, so the user can try
                // again without reopening the dialog.
                if (lozinka.getText().toString().equals("3664")) {
                    dialog.dismiss();
                    Intent intent = new Intent(MainActivity.this.context, Parametri.class);
                    startActivity(intent);
                }
                else {
                    lozinka.setText("");
                    Toast.makeText(MainActivity.this.context, "Krivi pin", Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {   //zatvori dialog
                    dialog.dismiss();
                }
                return false;
            }
        });
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }
}
