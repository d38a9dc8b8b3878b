/*
 * Exercises the records tab, RecordTocoPromptUploadActivity and MonitoringDetailsActivity under
 * Robolectric, against the server that StandInServer starts. Before each test, signIn registers a
 * new phone number over HTTP and writes the returned token into the app's preferences. Each test
 * then makes records in one of two ways: localRecord writes files into Utils.RecordFile and a row
 * through SQLUtils, while serverRecord uploads both files and calls addFHFile. The test opens a
 * screen with launch and follow or with Robolectric.buildActivity. It then checks views, toasts,
 * popups, the captured MediaPlayer, the database and the server's record list. The static serial
 * counter is shared by all tests, so phones and record names differ within a run.
 */
package com.rendatra.yunjiantool;

import static com.rendatra.yunjiantool.AppDriver.app;
import static com.rendatra.yunjiantool.AppDriver.follow;
import static com.rendatra.yunjiantool.AppDriver.idleUntil;
import static com.rendatra.yunjiantool.AppDriver.launch;
import static com.rendatra.yunjiantool.AppDriver.prefs;
import static com.rendatra.yunjiantool.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rendatra.yunjiantool.bluetoothbean.FhrData;
import com.rendatra.yunjiantool.bluetoothbean.Utils;
import com.rendatra.yunjiantool.model.YtxtoolModel;
import com.rendatra.yunjiantool.utils.SQLUtils;
import com.rendatra.yunjiantool.utils.UrlUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The records list, the record screen and the score, on records made as the app makes them. */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {
    /**
     * Started once for the class on the port of UrlUtils.SERVER_URL, so requests built from the
     * UrlUtils addresses reach it.
     */
    private static StandInServer server;
    /**
     * Starts at the current time in milliseconds and is incremented for each phone and each record
     * name.
     */
    private static long serial = System.currentTimeMillis();
    private String phone;
    /**
     * Login token, sent with addFHFile and getFHRecordListUrl and stored in the "yunjiantool"
     * preferences.
     */
    private String token;
    /**
     * The most recently created MediaPlayer, captured by the create listener set in signIn.
     */
    private MediaPlayer player;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start(java.net.URI.create(UrlUtils.SERVER_URL).getPort());
    }

    @Before
    public void signIn() throws Exception {
        // A 13-digit millisecond value minus its first five digits leaves eight, so "139" plus
        // eight digits gives an 11-digit number.
        phone = "139" + String.valueOf(serial++).substring(5);
        // The verification code must be requested first so that server.codeFor has a code for this
        // phone.
        post(UrlUtils.getVerifyCodeUrl, "mobile", phone);
        // The token sits at returnObj.token in the login reply.
        token = new JSONObject(post(UrlUtils.loginRegisterUrl, "mobile", phone, "code", server.codeFor(phone)))
                .getJSONObject("returnObj").getString("token");
        // commit writes synchronously, so the values are in place before any activity is built.
        prefs("yunjiantool").edit().putString("token", token).putString("phone", phone).commit();
        // isTiShi is left unset, so the record screen still shows its first-use overlay, which two
        // tests rely on.
        prefs("NewGuide").edit().putBoolean("isGuide", true).putBoolean("isHomeGuide", true).commit();
        // Robolectric's MediaPlayer takes every file as 3 minutes long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // A later player replaces an earlier one, so tests read the player of the screen they have
        // just opened.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> this.player = player);
    }

    /**
     * Parameters come as name and value pairs; an odd count throws on params[i + 1]. The call is
     * synchronous and returns the whole body as text.
     */
    private static String post(String url, String... params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) form.add(params[i], params[i + 1]);
        return new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build())
                .execute().body().string();
    }

    /** A recording's .json as HomeFragment writes it: Gson of FhrData, four packets a second. */
    private static String json(int seconds, IntUnaryOperator rateAt) {
        List<FhrData> list = new ArrayList<>();
        for (int i = 0; i < seconds * 4; i++) {
            FhrData data = new FhrData();
            // i / 4 turns the packet index into whole seconds, so rateAt sees 0 to seconds - 1;
            // 120 seconds give 480 packets.
            data.rate = rateAt.applyAsInt(i / 4);
            // Toco cycles through 20 to 59.
            data.tocoValue = 20 + i % 40;
            data.isRate = 1;
            data.isToco = 1;
            list.add(data);
        }
        return new Gson().toJson(list);
    }

    /** What a saved recording leaves: name.json, name.mp3 and the T_List row (not uploaded). */
    private String localRecord(String json) throws IOException {
        // The part after "_" is the serial, which serverRecord sends as gestationalTimestamp.
        String name = "ytxtool" + phone + "_" + serial++;
        Files.write(new File(Utils.RecordFile, name + ".json").toPath(), json.getBytes());
        // 2048 zero bytes. Playback length comes from the media info provider set in signIn
        // (180000 ms), not from this content.
        Files.write(new File(Utils.RecordFile, name + ".mp3").toPath(), new byte[2048]);
        YtxtoolModel model = new YtxtoolModel();
        model.setUserId(phone);
        model.setFileName(name);
        model.setCreateTime(String.valueOf(System.currentTimeMillis()));
        // 1200 seconds, which the list shows as "时长 20:00" and passes on as the "time" extra.
        model.setDuration("1200");
        // 1 is what the list shows as "未上传" and passes on as isUpload; server records come through
        // as 2.
        model.setIsUpload(1);
        SQLUtils.insertYtxtoolModel(model);
        return name;
    }

    /** A record already on the server (.json and .mp3 in the object store, then addFHFile), none of it here. */
    private String serverRecord(String json) throws Exception {
        String name = "ytxtool" + phone + "_" + serial++;
        for (String file : new String[]{name + ".json", name + ".mp3"}) {
            // Each file first gets its own upload token for its name.
            String upToken = new JSONObject(post(UrlUtils.getYunfhrUpTokenUrl, "fileName", file))
                    .getJSONObject("returnObj").getString("uploadToken");
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("token", upToken).addFormDataPart("key", file)
                    .addFormDataPart("file", file, RequestBody.create(MediaType.parse("application/octet-stream"),
                            file.endsWith(".json") ? json.getBytes() : new byte[2048])).build();
            // The multipart form carries token, key and file, posted to the server root; close
            // releases the response.
            new OkHttpClient().newCall(new Request.Builder().url(UrlUtils.SERVER_URL).post(body).build()).execute().close();
        }
        // Registers the record under its name once both files are stored.
        post(UrlUtils.addFHFileUrl, "token", token, "fileName", name, "duration", "1200",
                "gestationalTimestamp", name.split("_")[1]);
        return name;
    }

    private static RecordTocoPromptUploadActivity open(Intent intent) {
        intent.setClass(app(), RecordTocoPromptUploadActivity.class);
        // setup runs create, start and resume and makes the activity visible.
        return Robolectric.buildActivity(RecordTocoPromptUploadActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    private static View popupView() {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // Fails the test unless the latest popup is still showing.
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static void touch(View view, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // The event is at (x, 50), with the same down and event time.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 50, 0));
        // Idling the main looper runs whatever the touch posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView recordTab(Activity main) {
        tap(main.findViewById(R.id.ll_icon_record));
        RecyclerView list = main.findViewById(R.id.rv_record);
        // Either the blank page or at least one row ends the wait, so an empty list does not time
        // out.
        idleUntil("records loaded", () -> main.findViewById(R.id.tv_blankpage).getVisibility() == View.VISIBLE
                || list.getChildCount() > 0);
        return list;
    }

    @Test
    public void recordsListShowsLocalAndServerRecordsAndOpensOne() throws Exception {
        Activity main = launch();
        main = follow();
        recordTab(main);
        // With no records, the blank-page image shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_blankpage).getVisibility());

        String local = localRecord(json(120, s -> 140));
        String uploaded = serverRecord(json(120, s -> 140));
        // The records are made after the first load, so the app is launched again to list them.
        launch();
        main = follow();
        RecyclerView list = recordTab(main);
        idleUntil("both records", () -> list.getChildCount() == 2);
        assertEquals(View.GONE, main.findViewById(R.id.tv_blankpage).getVisibility());
        // The local record comes first and the server record second.
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("未上传", ((TextView) first.findViewById(R.id.tv_upload)).getText().toString());
        assertEquals("时长 20:00", ((TextView) first.findViewById(R.id.tv_duration)).getText().toString());
        assertEquals("已上传", ((TextView) second.findViewById(R.id.tv_upload)).getText().toString());

        tap(first);
        // getNextStartedActivity removes the intent it returns, so the next call sees the second
        // tap's intent.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(RecordTocoPromptUploadActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(local, intent.getStringExtra("fileName"));
        assertEquals(1, intent.getIntExtra("isUpload", 0));
        assertEquals(1200, intent.getIntExtra("time", 0));
        tap(second);
        intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(uploaded, intent.getStringExtra("fileName"));
        assertEquals(2, intent.getIntExtra("isUpload", 0));
        // A server record carries no "time" extra.
        assertFalse(intent.hasExtra("time"));
    }

    @Test
    public void localRecordReplaysDragsAndClosesItsOverlay() throws Exception {
        // Rate 140 for seconds 0 to 59 and 150 from second 60 on.
        String name = localRecord(json(120, s -> s < 60 ? 140 : 150));
        RecordTocoPromptUploadActivity screen = open(new Intent().putExtra("fileName", name)
                .putExtra("isUpload", 1).putExtra("time", 1200));
        // The button offers upload because the row is not uploaded.
        assertEquals("上传记录", text(screen, R.id.tv_details));
        assertEquals("140", text(screen, R.id.tv_heart_rate));
        assertEquals("00:00", text(screen, R.id.tv_time));

        View overlay = screen.findViewById(R.id.ll_newguide_newguide);
        // Shown because signIn never sets isTiShi.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        tap(overlay);
        assertEquals(View.GONE, overlay.getVisibility());
        // Closing the overlay records it in NewGuide as isTiShi.
        assertTrue(prefs("NewGuide").getBoolean("isTiShi", false));

        tap(screen.findViewById(R.id.tv_play));
        assertEquals("暂停", text(screen, R.id.tv_play));
        assertTrue(player.isPlaying());
        tap(screen.findViewById(R.id.tv_play));
        assertEquals("播放", text(screen, R.id.tv_play));
        assertFalse(player.isPlaying());

        // a drag to the left by 70 s of chart: time and rate follow, the player seeks there
        float to = 300 - 140 * screen.rtev_monitor.wide - 0.5F;
        // 140 × wide pixels are taken as 70 seconds, and the extra 0.5 px moves just past that
        // point. Releasing at 300 - 140 × wide - 0.5 should land on 01:10.
        touch(screen.rtev_monitor, MotionEvent.ACTION_DOWN, 300);
        touch(screen.rtev_monitor, MotionEvent.ACTION_MOVE, to);
        assertEquals("01:10", text(screen, R.id.tv_time));
        // At second 70 the rate is past 60, so it is 150.
        assertEquals("150", text(screen, R.id.tv_heart_rate));
        touch(screen.rtev_monitor, MotionEvent.ACTION_UP, to);
        // Lifting the finger seeks the player to 70 s, that is 70000 ms.
        assertEquals(70000, player.getCurrentPosition());
    }

    @Test
    public void uploadingALocalRecordTurnsIntoItsScore() throws Exception {
        // Seconds 60 to 79 are at 165; otherwise five seconds at 135 alternate with five at 145.
        // That gives the 140 baseline, 10 variation and one acceleration asserted below.
        String name = localRecord(json(180, s -> s >= 60 && s < 80 ? 165 : s % 10 < 5 ? 135 : 145));
        RecordTocoPromptUploadActivity screen = open(new Intent().putExtra("fileName", name)
                .putExtra("isUpload", 1).putExtra("time", 1200));
        tap(screen.findViewById(R.id.tv_details));
        // The label changes once the upload has finished.
        idleUntil("upload", () -> "查看评分".equals(text(screen, R.id.tv_details)));
        // After upload, the local row is gone.
        assertTrue(SQLUtils.queryYtxtoolModel(phone).isEmpty());
        assertTrue(post(UrlUtils.getFHRecordListUrl, "token", token).contains(name));

        tap(screen.findViewById(R.id.tv_details));
        // A second tap, now "查看评分", opens the score screen.
        Activity score = follow();
        assertTrue(score instanceof MonitoringDetailsActivity);
        idleUntil("score", () -> !text(score, R.id.tv_monitoring_results).isEmpty());
        assertEquals("140bpm", text(score, R.id.tv_bfhr));
        assertEquals("10bpm", text(score, R.id.tv_var));
        assertEquals("1次", text(score, R.id.tv_acct));
        assertEquals("否", text(score, R.id.tv_isSine));
        assertEquals("否", text(score, R.id.tv_isDec));
        assertTrue(text(score, R.id.tv_monitoring_results).contains("为Ⅰ类"));
        for (int id : new int[]{R.id.iv_bfhr, R.id.iv_var, R.id.iv_acct, R.id.iv_isSine, R.id.iv_isDec}) {
            ImageView icon = score.findViewById(id);
            // Every item must use the normal result icon.
            assertEquals(R.mipmap.scoreresult_normal, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void savingTheChartWritesAPngAndDeletingRemovesTheLocalRow() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Saving the chart needs write permission and mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String name = localRecord(json(120, s -> 140));
        RecordTocoPromptUploadActivity screen = open(new Intent().putExtra("fileName", name)
                .putExtra("isUpload", 1).putExtra("time", 1200));

        tap(screen.findViewById(R.id.iv_expecteds));
        tap(popupView().findViewById(R.id.tv_save));
        idleUntil("saved", () -> "保存成功".equals(toast()));
        // If the folder is missing, listFiles gives null and the length check fails the test.
        File[] pngs = new File(Environment.getExternalStorageDirectory(), "yuntaixin").listFiles();
        assertEquals(1, pngs.length);
        assertTrue(pngs[0].getName().startsWith(name) && pngs[0].getName().endsWith(".png") && pngs[0].length() > 0);

        tap(screen.findViewById(R.id.iv_expecteds));
        // Delete opens a second popup asking for confirmation.
        tap(popupView().findViewById(R.id.tv_delete));
        tap(popupView().findViewById(R.id.tv_confirm));
        assertTrue(screen.isFinishing());
        // A local record's delete removes its database row.
        assertTrue(SQLUtils.queryYtxtoolModel(phone).isEmpty());
    }

    @Test
    public void aServerRecordIsDownloadedPlayedAndDeletedOnTheServer() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String name = serverRecord(json(120, s -> 145));
        // A server record is opened with isUpload 2 and no time, as the list passes it.
        RecordTocoPromptUploadActivity screen = open(new Intent().putExtra("fileName", name).putExtra("isUpload", 2));
        // The rate shows only after the .json has been downloaded.
        idleUntil("chart downloaded", () -> "145".equals(text(screen, R.id.tv_heart_rate)));
        assertEquals("查看评分", text(screen, R.id.tv_details));
        assertTrue(new File(Utils.RecordFile, name + ".json").exists());

        tap(screen.findViewById(R.id.tv_play));
        // Play first downloads the .mp3, then the label turns to "暂停".
        idleUntil("mp3 downloaded", () -> "暂停".equals(text(screen, R.id.tv_play)));
        assertTrue(new File(Utils.RecordFile, name + ".mp3").exists());

        // back first closes the first-use overlay, then delete asks and removes the record on the server
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back only hides the overlay; the screen stays open.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_newguide_newguide).getVisibility());
        assertFalse(screen.isFinishing());
        tap(screen.findViewById(R.id.iv_expecteds));
        tap(popupView().findViewById(R.id.tv_delete));
        tap(popupView().findViewById(R.id.tv_confirm));
        // Deleting a server record waits for the server before the screen finishes.
        idleUntil("deleted", screen::isFinishing);
        assertEquals("删除成功", toast());
        assertFalse(post(UrlUtils.getFHRecordListUrl, "token", token).contains(name));
    }

    /** The score screen's classes, each from a record whose server score lands in it. */
    @Test
    public void theScoreScreenClassesEachRecord() throws Exception {
        // Each case holds the chart, a part of the expected result text and the expected ending of
        // textView32. A 30-second record has no score, marked by nulls.
        Object[][] cases = {
                {json(180, s -> s >= 60 && s < 80 ? 165 : s % 10 < 5 ? 135 : 145), "为Ⅰ类，正常的胎心监护图形，提示在监护期内胎儿酸碱平衡状态良好，继续", "85.11%"},
                {json(180, s -> s % 10 < 5 ? 135 : 145), "为Ⅰ类，正常的胎心监护图形，提示在监护期内胎儿酸碱平衡状态良好。没有加速", "5.01%"},
                {json(180, s -> 100), "为Ⅲ类", "0.65%"},
                {json(180, s -> 140), "为Ⅱ类", "9.23%"},
                {json(30, s -> 140), null, null},
        };
        for (Object[] c : cases) {
            String name = serverRecord((String) c[0]);
            // Each case builds a new score screen with only the record's name.
            Activity score = Robolectric.buildActivity(MonitoringDetailsActivity.class,
                    new Intent(app(), MonitoringDetailsActivity.class).putExtra("fileName", name)).setup().get();
            if (c[1] == null) {
                // With no score, the screen shows this toast and leaves the result empty.
                idleUntil("no result", () -> "数据异常，无法判读".equals(toast()));
                assertEquals("", text(score, R.id.tv_monitoring_results));
            } else {
                idleUntil("score", () -> !text(score, R.id.tv_monitoring_results).isEmpty());
                assertTrue(text(score, R.id.tv_monitoring_results).contains((String) c[1]));
                assertTrue(text(score, R.id.textView32).endsWith((String) c[2]));
            }
        }
    }
}
