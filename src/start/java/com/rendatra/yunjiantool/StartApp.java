/*
 * Runs the app interactively: run sets up the simulated phone, starts the launcher activity, then
 * reads one command per line. After every command it calls settle and show. stack holds an
 * ActivityController for each open activity, and its last entry is the screen in front. settle
 * keeps stack in step with what the app starts and finishes, and roots lists the windows over that
 * screen, top first, for find, pickDate and show. The loop ends on quit, at the end of input, or
 * when the stack empties.
 */
package com.rendatra.yunjiantool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import standin.FetalMonitor;

/**
 * The app's start on this machine (not a test): Robolectric plays the phone (today's date, Bluetooth on, the
 * manifest's permissions allowed, external storage mounted under target/, MP3 lengths read from their frames),
 * creates the launcher activity named by the manifest's MAIN/LAUNCHER entry and prints the texts its screen shows.
 * Commands on standard input, one a line: tap ID|TEXT, type ID TEXT, back, swipe (to the next page),
 * date YYYY-MM-DD (on the date picker shown), device NAME RATE... (a fetal monitor in range), device off,
 * wait SECONDS, show, quit. Activities the app starts are created in turn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Layer III bitrates in kbps, indexed by a frame header's 4-bit bitrate field; index 0 (free)
     * and 15 are rejected before lookup.
     */
    private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    /**
     * The foreground activity is the last entry; earlier ones are paused below it.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private String lastToast;
    /**
     * Null while no device is in range; settle calls advertise on it each time.
     */
    private FetalMonitor monitor;

    @Test
    public void run() throws Exception {
        // Robolectric's clock starts in 1970: give the app today's date, as a phone would.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // Bluetooth is reported as switched on, so the app can go straight to scanning.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Every permission the manifest requests is granted up front, so no permission prompts
        // appear.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The path is relative to the working directory, so recordings land under target/sdcard
        // there.
        File sdcard = new File("target/sdcard").getAbsoluteFile();
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.out.println("external storage: " + sdcard);
        // The shadow player needs a length for every source; the file path is read from its
        // dataSource field, with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                mp3Millis(new File((String) ReflectionHelpers.getField(source, "dataSource"))), 0));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // The explicit class name gives start a component whose class it can load.
        start(main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
        settle();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; current() != null && (line = in.readLine()) != null; ) {
            // At most three words, so in "type et_phone hello world" the text stays "hello world";
            // rest keeps everything after the command, for tap targets with spaces.
            String[] w = line.trim().split("\\s+", 3);
            String rest = line.trim().substring(w[0].length()).trim();
            if (w[0].equals("quit")) break;
            try {
                if (w[0].equals("tap")) tap(find(rest));
                else if (w[0].equals("type")) ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : "");
                else if (w[0].equals("back")) back();
                else if (w[0].equals("date")) pickDate(LocalDate.parse(w[1]));
                else if (w[0].equals("swipe")) swipe();
                else if (w[0].equals("device")) device(rest.split("\\s+"));
                else if (w[0].equals("wait")) waitFor(Double.parseDouble(w[1]));
                else if (!w[0].equals("show")) {
                    System.out.println("? commands: tap, type, back, swipe, date, device, wait, show, quit");
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            // Runs even after an unknown command, so the screen is printed again each time.
            settle();
            show();
        }
    }

    private void start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        // The old top is paused before the new one is set up, the order Android uses.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
        stack.add(c);
        c.setup();
    }

    private Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs what is due, creates the activities the app started and drops the finished ones. */
    private void settle() throws ClassNotFoundException {
        if (monitor != null) monitor.advertise();
        // Each round idles the main looper, creates at most one started activity and drops the
        // finished ones; the 20-round cap stops an app that keeps starting activities.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            boolean changed = false;
            // An intent without a component, such as an implicit one, is taken off the queue and
            // ignored.
            if (next != null && next.getComponent() != null) {
                start(next);
                changed = true;
            }
            // Walking from the top down keeps the indices of entries not yet visited valid while
            // entries are removed.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    ActivityController<? extends Activity> c = stack.remove(i);
                    // An activity can already be destroyed; destroying it again is avoided.
                    if (!c.get().isDestroyed()) c.pause().stop().destroy();
                    changed = true;
                }
            }
            if (!changed) return;
            // The top is resumed so an activity uncovered by a finished one gets its onResume.
            if (!stack.isEmpty()) stack.get(stack.size() - 1).resume();
        }
    }

    private void waitFor(double seconds) throws Exception {
        // Each step advances the looper by 100 ms and also sleeps 100 ms of real time, so
        // background threads such as the Bluetooth reader keep pace; "wait 2.5" runs at most 25
        // steps.
        for (long end = System.currentTimeMillis() + (long) (seconds * 1000); System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            settle();
        }
    }

    private void back() {
        PopupWindow popup = popup();
        // On a phone a focusable popup takes Back first, so it is dismissed without the activity
        // seeing the key.
        if (popup != null && popup.isFocusable()) {
            popup.dismiss();
            return;
        }
        current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** device NAME RATE... puts a fetal monitor in range (again), device off switches it off. */
    private void device(String[] args) {
        // "device off" gives args ["off"] and no rates; a bare "device" gives args [""], no rates,
        // and the exception below.
        boolean off = args[0].equals("off");
        int[] rates = new int[args.length - 1];
        for (int i = 1; i < args.length; i++) rates[i - 1] = Integer.parseInt(args[i]);
        // "device M1 140 142" makes a monitor named M1 with rates {140, 142}; a word that is not a
        // number throws NumberFormatException.
        if (!off && rates.length == 0) throw new IllegalArgumentException("device NAME RATE... or device off");
        // Only one monitor is in range at a time, so the previous one is switched off first.
        if (monitor != null) monitor.off();
        monitor = off ? null : new FetalMonitor(args[0], rates);
    }

    /** The length of an MP3 file in ms, from its frames' headers (layer III; MPEG 1, 2 and 2.5). */
    private static int mp3Millis(File file) {
        byte[] b;
        try {
            b = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            // An unreadable file counts as 0 ms long.
            return 0;
        }
        int pos = 0;
        if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
            // An ID3v2 tag's size is stored in 7 bits per byte after a 10-byte header; bytes 0, 0,
            // 2, 1 give 2<<7 | 1 = 257, so frames start at 267.
            pos = 10 + ((b[6] & 0x7F) << 21 | (b[7] & 0x7F) << 14 | (b[8] & 0x7F) << 7 | (b[9] & 0x7F));
        }
        double seconds = 0;
        while (pos + 4 <= b.length) {
            int h = (b[pos] & 0xFF) << 24 | (b[pos + 1] & 0xFF) << 16 | (b[pos + 2] & 0xFF) << 8 | (b[pos + 3] & 0xFF);
            int version = (h >> 19) & 3, layer = (h >> 17) & 3, bitrate = (h >> 12) & 15, rateIndex = (h >> 10) & 3;
            // The header needs 11 sync bits, a non-reserved version, layer III, a listed bitrate
            // and sample rate; anything else moves on one byte, which also skips junk between
            // frames.
            if ((h & 0xFFE00000) != 0xFFE00000 || version == 1 || layer != 1 || bitrate == 0 || bitrate == 15 || rateIndex == 3) {
                pos++;
                continue;
            }
            boolean mpeg1 = version == 3;
            // MPEG 2 halves the table rate and MPEG 2.5 quarters it; index 0 gives 44100, 22050 or
            // 11025 Hz.
            int rate = new int[]{44100, 48000, 32000}[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
            // MPEG 1 at 128 kbps and 44100 Hz: 144000*128/44100 = 417 bytes, plus 1 when the
            // padding bit is set.
            pos += (mpeg1 ? 144000 * MPEG1_KBPS[bitrate] : 72000 * MPEG2_KBPS[bitrate]) / rate + ((h >> 9) & 1);
            // An MPEG 1 frame at 44100 Hz lasts 1152/44100 ≈ 26.1 ms.
            seconds += (mpeg1 ? 1152.0 : 576.0) / rate;
        }
        return (int) Math.round(seconds * 1000);
    }

    private void pickDate(LocalDate date) {
        for (View root : roots()) {
            View picker = first(root, DatePicker.class);
            if (picker != null) {
                ((DatePicker) picker).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
                return;
            }
        }
        throw new IllegalArgumentException("no date picker shown");
    }

    private void swipe() {
        ViewPager pager = (ViewPager) first(current().getWindow().getDecorView(), ViewPager.class);
        // The pager is moved without animation; with no pager on screen the NullPointerException
        // is reported by run.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
    }

    /** A finger's tap lands on the nearest view under it that takes it: the view or a parent taking clicks, or a list's row. */
    private static void tap(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.isClickable()) {
                p.performClick();
                return;
            }
            // A list row itself is seldom clickable; the click goes to the list as an item click
            // at the row's position.
            if (p.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                int position = list.getPositionForView(p);
                list.performItemClick(p, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // With nothing clickable on the way up, the view's own performClick is still tried.
        v.performClick();
    }

    private static View first(View v, Class<?> type) {
        // Search is depth-first, and only a view of the wanted type must be on screen to be
        // returned.
        if (type.isInstance(v) && onScreen(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private PopupWindow popup() {
        // Only the most recently shown popup is checked, and only while it is showing over the
        // current activity.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() && onCurrent(p.getContentView().getContext()) ? p : null;
    }

    /** A popup or dialog shows over the activity it belongs to; a finished activity takes its windows along. */
    private boolean onCurrent(Context context) {
        // Views' contexts can be wrappers such as theme wrappers, so they are unwrapped down to
        // the activity they belong to.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == current();
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (popup() != null) roots.add(popup().getContentView());
        // Dialogs of covered activities are left out, as they are not on the screen.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && onCurrent(d.getContext())) roots.add(d.getWindow().getDecorView());
        // Order matters: find and pickDate search from the first root, so the topmost window wins.
        roots.add(current().getWindow().getDecorView());
        return roots;
    }

    private View find(String target) {
        for (View root : roots()) {
            View v = find(root, target);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view shown with id or text " + target);
    }

    /** Shown and on the screen: a pager's other pages are laid out beside it, not on it. */
    private static boolean onScreen(View v) {
        // getGlobalVisibleRect returns false for a view laid out outside the visible area.
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    private View find(View v, String target) {
        // An off-screen view is skipped along with all its children.
        if (!onScreen(v)) return null;
        // Matches either the id's entry name or the exact text shown, so "tap tv_confirm" and a
        // tap on a button's label both work.
        if (target.equals(idName(v)) || v instanceof TextView && target.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), target);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void show() {
        Activity a = current();
        if (a == null) {
            System.out.println("== (the app has closed)");
            return;
        }
        System.out.println("== " + a.getClass().getSimpleName());
        List<View> roots = roots();
        // Printed bottom-up: the activity first, then each window over it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (i < roots.size() - 1) System.out.println("  -- over it:");
            print(roots.get(i));
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("  toast: " + toast);
        lastToast = toast;
        // Clearing the toasts makes the next show report only toasts raised after this one.
        ShadowToast.reset();
        lastToast = null;
    }

    private void print(View v) {
        if (!onScreen(v)) return;
        if (v instanceof ImageView && v.getId() != View.NO_ID) System.out.println("  [" + idName(v) + "] (image)");
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty field shows its hint in parentheses; an EditText is listed even with
            // neither text nor hint, so every input is visible.
            String text = t.getText().length() > 0 ? t.getText().toString()
                    : t.getHint() != null ? "(" + t.getHint() + ")" : "";
            if (!text.isEmpty() || v instanceof EditText) {
                System.out.println("  [" + idName(v) + "] " + text.replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return "";
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
