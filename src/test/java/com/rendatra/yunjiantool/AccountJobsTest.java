/*
 * Drives the app under Robolectric against the server opened in startServer. It covers sign-in by
 * code, switching main tabs, picking and saving the due date, logout and a rejected token, and
 * also checks RegexUtils and DateUtils directly. signedIn creates accounts over HTTP and writes
 * the prefs a signed-in app keeps, so most tests begin at MainActivity. Screen steps go through
 * AppDriver. Results that depend on a server reply are awaited with idleUntil or idleToast, while
 * checks that need no reply read the toast straight after the tap.
 */
package com.rendatra.yunjiantool;

import static com.rendatra.yunjiantool.AppDriver.follow;
import static com.rendatra.yunjiantool.AppDriver.idleUntil;
import static com.rendatra.yunjiantool.AppDriver.launch;
import static com.rendatra.yunjiantool.AppDriver.nextStarted;
import static com.rendatra.yunjiantool.AppDriver.prefs;
import static com.rendatra.yunjiantool.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendatra.yunjiantool.utils.DateUtils;
import com.rendatra.yunjiantool.utils.RegexUtils;
import com.rendatra.yunjiantool.utils.UrlUtils;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Sign-in, main tabs, due date, logout and the expired token, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        // The port comes from the app's own SERVER_URL, so the app's requests reach this server.
        server = StandInServer.start(URI.create(UrlUtils.SERVER_URL).getPort());
    }

    private static String call(String path, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // params alternate name and value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) form.add(params[i], params[i + 1]);
        Request request = new Request.Builder().url(UrlUtils.SERVER_URL + "chanjiangonglue-fh/" + path).post(form.build()).build();
        // Runs synchronously on the test thread and returns the response body as text.
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /** Signs the phone in on the server (not through the app) and stores what LoginActivity stores. */
    private static String signedIn(String phone) throws Exception {
        call("sms/getVerifyCode", "mobile", phone);
        String token = new JSONObject(call("user/loginRegister", "mobile", phone, "code", server.codeFor(phone)))
                .getJSONObject("returnObj").getString("token");
        // With token, phone and isGuide set, launch leads straight to MainActivity, which the
        // casts after follow expect.
        prefs("yunjiantool").edit().putString("token", token).putString("phone", phone).commit();
        prefs("NewGuide").edit().putBoolean("isGuide", true).commit();
        return token;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits until that exact text is the latest toast.
     */
    private static void idleToast(String text) {
        idleUntil("toast " + text, () -> text.equals(toast()));
    }

    @Test
    public void loginGetsACodeAndSignsIn() throws Exception {
        String phone = "13800000001";
        // 86400000 ms is one day, so this is 100 days ahead, in milliseconds as a string.
        String birth = String.valueOf(System.currentTimeMillis() + 86400000L * 100);
        call("user/addOrUpdateBirthTime", "token", signedIn(phone), "birthTime", birth);
        // Clearing the prefs makes the app start signed out, yet the due date saved on the server
        // must come back at sign-in.
        prefs("yunjiantool").edit().clear().commit();
        launch();
        Activity login = follow();
        assertTrue(login instanceof LoginActivity);
        EditText etPhone = login.findViewById(R.id.et_phone), etCode = login.findViewById(R.id.et_code);
        TextView getCode = login.findViewById(R.id.tv_getCode);

        // Seven digits fail the mobile-number check before any code is requested.
        etPhone.setText("1380000");
        tap(getCode);
        assertEquals("请输入正确的手机号码", toast());
        tap(login.findViewById(R.id.tv_login_sign_in));
        assertEquals("请输入手机号码和验证码", toast());
        // The first Back only warns; the activity has to stay open.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再次点击退出", toast());
        assertFalse(login.isFinishing());

        etPhone.setText(phone);
        tap(getCode);
        idleToast("验证码已发送");
        assertFalse(getCode.isEnabled());
        // Advances the main looper 61 seconds so the resend countdown runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        etCode.setText("0000");
        tap(login.findViewById(R.id.tv_login_sign_in));
        idleToast("验证码错误或已过期");
        // A wrong code must not store a token.
        assertNull(prefs("yunjiantool").getString("token", null));

        etCode.setText(server.codeFor(phone));
        tap(login.findViewById(R.id.tv_login_sign_in));
        final Activity signingIn = login;
        idleUntil("sign-in", signingIn::isFinishing);
        assertEquals(MainActivity.class, nextStarted());
        // The token comes from the server reply and is 32 characters long.
        assertEquals(32, prefs("yunjiantool").getString("token", "").length());
        assertEquals(phone, prefs("yunjiantool").getString("phone", null));
        // The server's value is stored as the same millisecond string that was sent.
        assertEquals(birth, prefs("yunjiantool").getString("PRODUCTION_DATE", null));
    }

    @Test
    public void mainTabsSwitchAndTheOverlayCloses() throws Exception {
        signedIn("13800000002");
        launch();
        MainActivity main = (MainActivity) follow();
        View overlay = main.findViewById(R.id.ll_newguide_newguide);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Tapping the overlay hides it and records isHomeGuide, so it is not shown again.
        tap(overlay);
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(prefs("NewGuide").getBoolean("isHomeGuide", false));

        tap(main.findViewById(R.id.ll_icon_record));
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("产检");
        Fragment record = main.getSupportFragmentManager().findFragmentByTag("记录");
        assertTrue(home.isHidden());
        assertTrue(record instanceof RecordFragment && record.isVisible());
        ImageView recordIcon = main.findViewById(R.id.iv_icon_record);
        // The selected tab shows its yes icon and the highlight colour.
        assertEquals(R.mipmap.monitor_record_icon_yes, shadowOf(recordIcon.getDrawable()).getCreatedFromResId());
        assertEquals(0xFFD33C59, ((TextView) main.findViewById(R.id.tv_icon_record)).getCurrentTextColor());

        tap(main.findViewById(R.id.ll_icon_home));
        assertTrue(home.isVisible() && record.isHidden());
        assertEquals(0xFFD33C59, ((TextView) main.findViewById(R.id.tv_icon_home)).getCurrentTextColor());

        prefs("NewGuide").edit().putBoolean("isHomeGuide", false).commit();
        launch();
        main = (MainActivity) follow();
        // With isHomeGuide reset, the overlay appears again and Back closes it instead of leaving
        // the app.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, main.findViewById(R.id.ll_newguide_newguide).getVisibility());
        assertFalse(main.isFinishing());
    }

    private static String pick(PreproductionActivity activity, int daysFromToday) {
        View picker = activity.preproductionPopupWindow.getContentView();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        ((DatePicker) picker.findViewById(R.id.dp_time)).updateDate(
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tap(picker.findViewById(R.id.tv_confirm));
        // The returned text uses the same yyyy-MM-dd format as the activity's tv_time.
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    @Test
    public void dueDateIsOfferedFromHomeCheckedAndSaved() throws Exception {
        signedIn("13800000003");
        launch();
        MainActivity main = (MainActivity) follow();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("产检");
        tap(home.getView().findViewById(R.id.tv_monitor));
        assertTrue(home.monitorDatePopupWindow.isShowing());
        tap(home.monitorDatePopupWindow.getContentView().findViewById(R.id.tv_confirm));
        PreproductionActivity due = (PreproductionActivity) follow();

        tap(due.findViewById(R.id.tv_expected));
        // Saving before a date is picked is refused with a toast.
        assertEquals("请修改预产期后保存", toast());
        tap(due.findViewById(R.id.view_preproduction));
        assertTrue(due.preproductionPopupWindow.isShowing());
        pick(due, -1);
        assertEquals("预产期不能小于当前天数", toast());
        // 40 weeks are 280 days, so 281 days is refused and 280 is accepted.
        pick(due, 281);
        assertEquals("预产期不能大于40周", toast());
        String date = pick(due, 280);
        assertFalse(due.preproductionPopupWindow.isShowing());
        assertEquals(date, ((TextView) due.findViewById(R.id.tv_time)).getText().toString());

        tap(due.findViewById(R.id.tv_expected));
        // A successful save finishes the activity.
        idleUntil("saved", due::isFinishing);
        assertEquals("保存成功", toast());
        String stored = prefs("yunjiantool").getString("PRODUCTION_DATE", null);
        // The stored millisecond string must format back to the picked day.
        assertEquals(date, DateUtils.getbirthdayTime(stored));
    }

    @Test
    public void logoutClearsThePrefsAndOpensLogin() throws Exception {
        signedIn("13800000004");
        launch();
        MainActivity main = (MainActivity) follow();
        tap(main.findViewById(R.id.ll_icon_record));
        RecordFragment record = (RecordFragment) main.getSupportFragmentManager().findFragmentByTag("记录");
        tap(record.getView().findViewById(R.id.tv_expected));
        assertTrue(record.popupWindow.isShowing());
        // Confirming logout empties yunjiantool, opens login and finishes MainActivity.
        tap(record.popupWindow.getContentView().findViewById(R.id.tv_confirm));

        assertTrue(prefs("yunjiantool").getAll().isEmpty());
        assertEquals(LoginActivity.class, nextStarted());
        assertTrue(main.isFinishing());
    }

    @Test
    public void expiredTokenClosesEveryActivityAndOpensLogin() throws Exception {
        signedIn("13800000005");
        // This token is expected to be refused when the app uses it to save.
        prefs("yunjiantool").edit().putString("token", "expired").commit();
        launch();
        MainActivity main = (MainActivity) follow();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("产检");
        tap(home.getView().findViewById(R.id.tv_expected));
        PreproductionActivity due = (PreproductionActivity) follow();
        tap(due.findViewById(R.id.view_preproduction));
        pick(due, 100);
        tap(due.findViewById(R.id.tv_expected));

        // Waits until both open activities have finished after the refusal.
        idleUntil("1001", () -> main.isFinishing() && due.isFinishing());
        assertEquals(LoginActivity.class, nextStarted());
        assertNull(prefs("yunjiantool").getString("token", null));
    }

    @Test
    public void mobileNumbersAreElevenDigitsStartingWithOne() {
        assertTrue(RegexUtils.isMobileSimple("13800000000"));
        assertTrue(RegexUtils.isMobileSimple("19912345678"));
        // Ten digits, twelve digits, a leading 2, a letter and an empty string all fail.
        assertFalse(RegexUtils.isMobileSimple("1380000000"));
        assertFalse(RegexUtils.isMobileSimple("138000000001"));
        assertFalse(RegexUtils.isMobileSimple("23800000000"));
        assertFalse(RegexUtils.isMobileSimple("1380000000a"));
        assertFalse(RegexUtils.isMobileSimple(""));
    }

    @Test
    public void dayDifferenceCountsCalendarDays() {
        Date late = DateUtils.StringToDate("2024-03-09 23:59", "yyyy-MM-dd HH:mm");
        // Both dates are cut to the start of their day, so 23:59 and midnight on the same day
        // differ by 0.
        assertEquals(0, DateUtils.getDayDiff(late, DateUtils.StringToDate("2024-03-09", "yyyy-MM-dd")));
        assertEquals(1, DateUtils.getDayDiff(late, DateUtils.StringToDate("2024-03-10", "yyyy-MM-dd")));
        assertEquals(-1, DateUtils.getDayDiff(late, DateUtils.StringToDate("2024-03-08", "yyyy-MM-dd")));
        // The multi-month span counts each calendar day once, however long each month is.
        assertEquals(280, DateUtils.getDayDiff(late, DateUtils.StringToDate("2024-12-14", "yyyy-MM-dd")));
    }
}
