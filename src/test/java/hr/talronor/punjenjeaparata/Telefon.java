// Telefon: the stand-in for the Android device. It runs the app under Robolectric as a phone
// would: it launches the app's activities and services, hands results back, waits for the app's
// worker threads and shows the screen. A person drives it from a terminal (main), a test through
// its public methods. It is the host's part only and holds no app logic.
package hr.talronor.punjenjeaparata;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.*;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

public class Telefon {
    private static final long SETTLE_MS = 30_000;   // the longest a command waits for the app

    /** An activity of the task, with the one that started it for a result and the request code. */
    private static class Ekran {
        ActivityController<? extends Activity> ctl;
        Ekran caller;
        int request;
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<Ekran> task = new ArrayDeque<>();   // front first
    private final List<String> toasts = new ArrayList<>(), external = new ArrayList<>();
    private final List<String> notes = new ArrayList<>();   // unknown ids and commands, and the like
    private Set<Thread> threadsBefore = Set.of();
    private int toastsSeen, serviceStarts;

    /** The phone's state a user has: storage, granted permissions, camera, sound. Nothing runs yet. */
    public Telefon() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            String[] asked = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (asked != null) shadowOf(app).grantPermissions(asked);
            mapDataDirectory();
        } catch (Exception e) {
            throw new IllegalStateException("cannot set up the phone", e);
        }
        Camera.CameraInfo camera = new Camera.CameraInfo();   // without a camera the scanner
        camera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;   // shows a camera error and closes
        ShadowCamera.addCameraInfo(0, camera);
        // Sounds play (the scanner beeps): Robolectric's media player has to know their length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        toastsSeen = shadowOf(app).getShownToasts().size();
    }

    /**
     * On a phone /data/data/<package> is the app's data folder. Under Robolectric that folder is a
     * temp folder and Environment.getDataDirectory() a bare /data, so the data directory becomes a
     * temp folder whose data/<package> links to the app's data folder.
     */
    private void mapDataDirectory() throws Exception {
        Path data = RuntimeEnvironment.getTempDirectory().createIfNotExists("android-data");
        Path link = Files.createDirectories(data.resolve("data")).resolve(app.getPackageName());
        if (!Files.exists(link, LinkOption.NOFOLLOW_LINKS)) Files.createSymbolicLink(link, app.getDataDir().toPath());
        Field dir = Environment.class.getDeclaredField("DIR_ANDROID_DATA");   // not final in the sandbox
        dir.setAccessible(true);
        dir.set(null, data.toFile());
    }

    // ---- what a user does; each one settles before it returns

    /** Opens the app from the launcher; when it is open already nothing happens. */
    public void start() {
        begin();
        if (!task.isEmpty()) notes.add("the app is already open");
        else launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        settle();
    }

    public void click(String id) {
        begin();
        View v = view(id);
        if (usable(v, id)) v.performClick();
        settle();
    }

    /** Sets a field's text (a search field's query) as typing does; the field gets the focus. */
    public void type(String id, String text) {
        begin();
        View v = view(id);
        if (v instanceof SearchView && usable(v, id)) ((SearchView) v).setQuery(text, false);
        else if (v instanceof TextView && usable(v, id)) {
            v.requestFocus();
            ((TextView) v).setText(text);
        } else if (v != null) notes.add(id + " is not a text field");
        settle();
    }

    /** The Enter key on a view: a real key down and up, so the app's OnKeyListeners run. */
    public void enter(String id) {
        begin();
        View v = view(id);
        if (usable(v, id)) {
            v.requestFocus();
            v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
        settle();
    }

    /** Taps row n (from 1) of the list shown: the dialog's first, else the activity's. */
    public void row(int n) {
        begin();
        AbsListView list = dialog() == null ? null : find(dialog().getWindow().getDecorView(), AbsListView.class);
        if (list == null && front() != null) list = find(content(front()), AbsListView.class);
        Adapter a = list == null ? null : list.getAdapter();
        if (a == null) notes.add("no list on the screen");
        else if (n < 1 || n > a.getCount()) notes.add("no row " + n + " (the list has " + a.getCount() + ")");
        else {
            View rowView = list.getChildAt(n - 1 - list.getFirstVisiblePosition());
            if (rowView == null) rowView = a.getView(n - 1, null, list);
            list.performItemClick(rowView, n - 1, a.getItemId(n - 1));
        }
        settle();
    }

    /** Selects an item of the front activity's options menu ("home": the up arrow). */
    public void menu(String id) {
        begin();
        int res = idOf(id);
        Menu m = front() == null ? null : menuOf(front());
        if (front() == null) notes.add("the app is closed");
        else if (res == 0) notes.add("unknown id: " + id);
        else if (m != null && m.findItem(res) == null && res != android.R.id.home) notes.add("no menu item " + id);
        else shadowOf(front()).clickMenuItem(res);
        settle();
    }

    public void yes() { dialogButton(DialogInterface.BUTTON_POSITIVE, "yes"); }

    public void no() { dialogButton(DialogInterface.BUTTON_NEGATIVE, "no"); }

    /** Back goes to the open dialog's key handling, else to the front activity. */
    public void back() {
        begin();
        Dialog d = dialog();
        if (d != null) {
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (front() != null) front().onBackPressed();
        else notes.add("the app is closed");
        settle();
    }

    /**
     * The camera sees a code: the scanner's barcode view gets the message its decoder thread sends
     * on a successful decode, and the scanner returns the code through its own code.
     */
    public void scan(String code) {
        begin();
        if (!(front() instanceof CustomScannerActivity)) notes.add("no scanner on the screen");
        else {
            Handler decoder = ReflectionHelpers.getField(
                    ((CustomScannerActivity) front()).barcodeScannerView.getBarcodeView(), "resultHandler");
            BarcodeFormat format = code.matches("\\d{13}") ? BarcodeFormat.EAN_13 : BarcodeFormat.CODE_128;
            Message.obtain(decoder, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                    new BarcodeResult(new Result(code, null, null, format), null)).sendToTarget();
        }
        settle();
    }

    /**
     * The phone is turned: as for any activity of this app (none handles the change itself),
     * Android makes the front activity anew. A test posts it to the main looper to turn the
     * phone while a command settles.
     */
    public void rotate() {
        task.peek().ctl.recreate();
    }

    /** Runs one command line; an unknown command is reported on the screen. */
    public void command(String line) {
        String[] p = line.trim().split("\\s+", 3);
        switch (p.length == 1 ? p[0] : p[0] + " _") {
            case "click _" -> click(p[1]);
            case "type _" -> type(p[1], p.length > 2 ? p[2] : "");
            case "enter _" -> enter(p[1]);
            case "menu _" -> menu(p[1]);
            case "scan _" -> scan(p[1]);
            case "row _" -> {
                if (p[1].matches("\\d{1,9}")) row(Integer.parseInt(p[1]));
                else unknown(line);
            }
            case "yes" -> yes();
            case "no" -> no();
            case "back" -> back();
            case "start" -> start();
            default -> unknown(line);
        }
    }

    private void unknown(String line) {
        begin();
        notes.add("unknown command: " + line.trim());
    }

    // ---- what the phone shows

    /** The front activity, or null when the app is closed. */
    public Activity front() { return task.isEmpty() ? null : task.peek().ctl.get(); }

    /** The front activity's open dialog, or null. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && front() != null && owner(shown.get(i)) == front()) return shown.get(i);
        }
        return null;
    }

    /** Toasts shown since the last command. */
    public List<String> toasts() { return new ArrayList<>(toasts); }

    /** Intents handed to other apps since the last command, one line each. */
    public List<String> external() { return new ArrayList<>(external); }

    public String screen() {
        StringBuilder s = new StringBuilder();
        Activity f = front();
        if (f == null) s.append("(the app is closed)\n");
        else {
            s.append("== ").append(f.getClass().getSimpleName()).append(": ").append(oneLine(f.getTitle())).append('\n');
            Dialog d = dialog();
            if (d != null) {   // title, message, [buttons], then its views
                s.append("  dialog: ").append(text(shadowOf(d).getTitle()));
                CharSequence message = d instanceof AlertDialog ? shadowOf((AlertDialog) d).getMessage() : null;
                if (message != null && message.length() > 0) s.append(' ').append(text(message));
                for (int b : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                    TextView button = d instanceof AlertDialog ? ((AlertDialog) d).getButton(b) : null;
                    if (button != null && button.getVisibility() == View.VISIBLE) {
                        s.append(" [").append(button.getText()).append(']');
                    }
                }
                views(d.getWindow().getDecorView(), "    ", s.append('\n'));
            }
            views(content(f), "  ", s);
            Menu m = menuOf(f);
            for (int i = 0; m != null && i < m.size(); i++) {
                MenuItem item = m.getItem(i);
                s.append("  menu: ").append(idName(item.getItemId())).append(' ').append(text(item.getTitle()));
                if (item.getActionView() instanceof SearchView) {
                    s.append(" SearchView ").append(text(((SearchView) item.getActionView()).getQuery()));
                }
                s.append('\n');
            }
        }
        toasts.forEach(t -> s.append("  toast: ").append(text(t)).append('\n'));
        external.forEach(e -> s.append("  external: ").append(e).append('\n'));
        notes.forEach(n -> s.append("  ! ").append(n).append('\n'));
        return s.toString();
    }

    /** Shown views with an app id (kind, text or hint, checked state), and lists with their rows. */
    private void views(View v, String indent, StringBuilder s) {
        if (v.getVisibility() != View.VISIBLE || v instanceof Toolbar) return;   // menus are shown apart
        String name = v.getId() == View.NO_ID ? null : idName(v.getId());
        if (v instanceof AbsListView) {
            Adapter a = ((AbsListView) v).getAdapter();
            int n = a == null ? 0 : a.getCount();
            s.append(indent).append(name == null ? "list" : name).append(' ').append(kind(v))
                    .append(": ").append(n).append(n == 1 ? " row\n" : " rows\n");
            for (int i = 0; i < n; i++) {
                List<String> texts = new ArrayList<>();
                texts(a.getView(i, null, (ViewGroup) v), texts);
                texts.replaceAll(Telefon::text);
                s.append(indent).append("  ").append(i + 1).append(". ").append(String.join(" | ", texts)).append('\n');
            }
            return;
        }
        if (name != null) {
            s.append(indent).append(name).append(' ').append(kind(v));
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                if (t.length() == 0 && t.getHint() != null) s.append(" hint ").append(text(t.getHint()));
                else s.append(' ').append(text(t.getText()));
            }
            if (v instanceof Checkable) s.append(((Checkable) v).isChecked() ? " on" : " off");
            s.append(v.isEnabled() ? "\n" : " (disabled)\n");
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            views(((ViewGroup) v).getChildAt(i), indent, s);
        }
    }

    // ---- what Android does

    /** Before a command: no toasts, intents or notes yet; the threads that run so far. */
    private void begin() {
        toasts.clear();
        external.clear();
        notes.clear();
        threadsBefore = Thread.getAllStackTraces().keySet();
    }

    /**
     * Runs the main looper and what the app asked the system for (activities, services, finishing)
     * until the screen settles: no progress dialog, no thread of this command at work.
     */
    private void settle() {
        long end = System.currentTimeMillis() + SETTLE_MS;
        while (true) {
            boolean busy = working();   // before idle(), which then runs what they posted last
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                notes.add("still busy after " + SETTLE_MS / 1000 + " s");
                break;
            }
            if (step()) continue;
            if (!(dialog() instanceof ProgressDialog) && !busy && !working()) break;
            LockSupport.parkNanos(5_000_000);
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toastsSeen < shown.size(); toastsSeen++) toasts.add(toastText(shown.get(toastsSeen)));
    }

    /** One round of the system's work; true if there was any. */
    private boolean step() {
        boolean did = false;
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; did = true) runService(s);
        List<IntentForResult> started = new ArrayList<>();   // Robolectric hands them newest first
        for (IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; ) started.add(0, r);
        shadowOf(app).clearNextStartedActivities();
        for (IntentForResult r : started) launch(r.intent, r.requestCode);
        did |= !started.isEmpty();
        for (Ekran e : new ArrayList<>(task)) {
            if (e.ctl.get().isFinishing()) {
                close(e);
                did = true;
            }
        }
        return did;
    }

    /**
     * Whether a thread started during this command is still at work: it runs, or its stack holds
     * the app's code, which may be waiting for a moment (for the database, say).
     */
    private boolean working() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (threadsBefore.contains(t.getKey())) continue;
            Thread.State st = t.getKey().getState();
            if (st == Thread.State.RUNNABLE || st == Thread.State.BLOCKED) return true;
            for (StackTraceElement f : t.getValue()) {
                if (f.getClassName().startsWith(app.getPackageName() + ".")) return true;
            }
        }
        return false;
    }

    /** Starts an activity of this app over the front one (paused, then stopped); others go out. */
    private void launch(Intent intent, int request) {
        ActivityInfo info = intent.resolveActivityInfo(app.getPackageManager(), 0);
        if (info == null || !app.getPackageName().equals(info.packageName)) {
            external.add(describe(intent));
            return;
        }
        Ekran caller = task.peek(), e = new Ekran();
        if (caller != null) caller.ctl.pause();
        e.caller = request >= 0 ? caller : null;
        e.request = request;
        e.ctl = Robolectric.buildActivity(appClass(info.name).asSubclass(Activity.class), intent);
        task.push(e);
        e.ctl.setup();
        if (caller != null) caller.ctl.stop();   // so only the front activity is ever not stopped
    }

    /**
     * A finishing activity goes: it pauses, its caller gets the result and, unless it is finishing
     * too, comes back (restart, start, resume); then the finished one stops and is destroyed.
     */
    private void close(Ekran e) {
        boolean wasFront = e == task.peek();
        task.remove(e);
        if (wasFront) e.ctl.pause();
        if (e.caller != null && task.contains(e.caller)) {
            shadowOf(e.caller.ctl.get()).callOnActivityResult(e.request,
                    shadowOf(e.ctl.get()).getResultCode(), shadowOf(e.ctl.get()).getResultIntent());
        }
        Ekran next = task.peek();
        if (wasFront && next != null && !next.ctl.get().isFinishing()) next.ctl.restart().resume();
        if (wasFront) e.ctl.stop();
        e.ctl.destroy();
    }

    /** Runs a service of the app (the app has one, an IntentService: it does its work here). */
    private void runService(Intent intent) {
        Class<?> cls = appClass(intent.getComponent().getClassName());
        Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent)
                .create().startCommand(0, ++serviceStarts).destroy();
    }

    private static Class<?> appClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers

    private void dialogButton(int which, String word) {
        begin();
        View b = dialog() instanceof AlertDialog ? ((AlertDialog) dialog()).getButton(which) : null;
        if (b == null || b.getVisibility() != View.VISIBLE) notes.add("no " + word + " button");
        else b.performClick();
        settle();
    }

    /** The view named id: the dialog's, else the front activity's (or its menu item's action view). */
    private View view(String id) {
        int res = idOf(id);
        View v = res == 0 || dialog() == null ? null : dialog().findViewById(res);
        if (v == null && res != 0 && front() != null) {
            v = front().findViewById(res);
            Menu m = v == null ? menuOf(front()) : null;
            if (m != null && m.findItem(res) != null) v = m.findItem(res).getActionView();
        }
        if (v == null) notes.add(res == 0 ? "unknown id: " + id : "no " + id + " on the screen");
        return v;
    }

    /** Whether a user can reach the view: it and its parents are shown, and it is enabled. */
    private boolean usable(View v, String id) {
        if (v == null) return false;
        String problem = v.isEnabled() ? null : " is disabled";
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
            if (((View) p).getVisibility() != View.VISIBLE) problem = " is not shown";
        }
        if (problem != null) notes.add(id + problem);
        return problem == null;
    }

    /** An id of the app's R.id, or android.R.id.home for "home"; 0 if there is none. */
    private int idOf(String name) {
        if (name.equals("home")) return android.R.id.home;
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** The name of an id of the app's resources; null for the framework's and unnamed ones. */
    private String idName(int id) {
        try {
            return app.getPackageName().equals(app.getResources().getResourcePackageName(id))
                    ? app.getResources().getResourceEntryName(id) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static View content(Activity a) { return a.findViewById(android.R.id.content); }

    /** An AppCompat activity's options menu: the menu of its toolbar or of its action bar's. */
    private static Menu menuOf(Activity a) {
        Toolbar t = find(a.getWindow().getDecorView(), Toolbar.class);
        return t == null || t.getMenu().size() == 0 ? null : t.getMenu();
    }

    /** The first shown view of a class under v, or null. */
    private static <T> T find(View v, Class<T> cls) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (cls.isInstance(v)) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) return t;
        }
        return null;
    }

    /** The texts of the shown TextViews under v. */
    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static String kind(View v) { return v.getClass().getSimpleName().replaceFirst("^AppCompat", ""); }

    /** A text on one line (a line break shows as \n), quoted. */
    private static String text(CharSequence t) {
        return "\"" + oneLine(t) + "\"";
    }

    private static String oneLine(CharSequence t) {
        return String.valueOf(t).replace("\n", "\\n");
    }

    private static Activity owner(Dialog d) {
        Context c = d.getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /** A toast's text; for a toast with its own view, the texts in that view. */
    private static String toastText(Toast t) {
        if (t.getView() == null) return ReflectionHelpers.getField(Shadow.extract(t), "text");
        List<String> texts = new ArrayList<>();
        texts(t.getView(), texts);
        return String.join(" | ", texts);
    }

    /** An intent as another app would get it: action, data, type and extras. */
    private static String describe(Intent i) {
        StringBuilder s = new StringBuilder(String.valueOf(i.getAction()));
        if (i.getData() != null) s.append(' ').append(i.getData());
        if (i.getType() != null) s.append(" type=").append(i.getType());
        Bundle extras = i.getExtras();
        for (String k : extras == null ? Set.<String>of() : new TreeSet<>(extras.keySet())) {
            Object v = extras.get(k);
            s.append(' ').append(k).append('=').append(v instanceof Intent ? "{" + describe((Intent) v) + "}"
                    : v instanceof Object[] ? Arrays.toString((Object[]) v) : String.valueOf(v));
        }
        return s.toString();
    }

    // ---- the console

    /**
     * The console: mvn -q test-compile exec:java -Dexec.classpathScope=test
     * -Dexec.mainClass=hr.talronor.punjenjeaparata.Telefon, one command a line on standard input.
     */
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        org.junit.runner.Result r = new JUnitCore().run(Konzola.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** The console session, run by main() only: its name is no test's, so surefire leaves it. */
    @RunWith(RobolectricTestRunner.class)
    public static class Konzola {
        @Test
        public void konzola() throws Exception {
            boolean echo = System.console() == null;   // commands come from a file: show each one
            PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
            Telefon phone = new Telefon();
            phone.start();
            out.print(phone.screen());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                if (line.isBlank() || line.trim().startsWith("#")) continue;
                if (echo) out.println("> " + line.trim());
                try {
                    phone.command(line);
                } catch (RuntimeException e) {   // the app crashed: show it and go on
                    e.printStackTrace();
                    out.println("  ! the app threw " + e);
                }
                out.print(phone.screen());
            }
        }
    }
}
