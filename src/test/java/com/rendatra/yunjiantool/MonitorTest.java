package com.rendatra.yunjiantool;

import static com.rendatra.yunjiantool.AppDriver.app;
import static com.rendatra.yunjiantool.AppDriver.idleUntil;
import static com.rendatra.yunjiantool.AppDriver.prefs;
import static com.rendatra.yunjiantool.AppDriver.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.FetalMonitor.frame;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.luckcome.lmtpdecorder.data.FhrData;
import com.rendatra.yunjiantool.bluetoothbean.ADPCM;
import com.rendatra.yunjiantool.bluetoothbean.Listener;
import com.rendatra.yunjiantool.bluetoothbean.Utils;
import com.rendatra.yunjiantool.bluetoothbean.WaveFile;
import com.rendatra.yunjiantool.service.BLEBluetoothService;
import com.rendatra.yunjiantool.service.BluetoothBaseService;
import com.rendatra.yunjiantool.service.SPPBluetoothService;
import com.rendatra.yunjiantool.utils.UrlUtils;

import java.io.File;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** Finding and connecting the monitor, its live data, recording. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
    private static final String PHONE = "13800000004";
    private static final int PORT = java.net.URI.create(UrlUtils.SERVER_URL).getPort();
    private BluetoothDevice device;
    private PipedOutputStream feeder;
    private ActivityController<MainActivity> main;
    /**
     * Replaced by a real server-issued token in the upload test before home() stores it.
     */
    private String token = "hmon-token";

    @Before
    public void setUp() throws Exception {
        // Bluetooth must be enabled, or the scan started from tv_monitor would not run.
        StandInServer.start(PORT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("LCeFM-0001");
        // the monitor's bytes: every RFCOMM socket here is this one
        feeder = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder();
    }

    @After
    public void tearDown() throws IOException {
        // Closing the feeder first ends the app's reads from the socket before MainActivity is
        // torn down; main is null in tests that never call home().
        feeder.close();
        if (main != null) main.pause().stop().destroy();
    }

    /** The app's start with a token and a due date stored: the launcher routes to MainActivity. */
    private HomeFragment home() {
        prefs("NewGuide").edit().putBoolean("isGuide", true).putBoolean("isHomeGuide", true).commit();
        // The due date is 90 days ahead in milliseconds; 90L makes the product a long, since
        // 90*24*3600*1000 = 7,776,000,000 overflows an int.
        prefs("yunjiantool").edit().putString("token", token).putString("phone", PHONE)
                .putString("PRODUCTION_DATE", String.valueOf(System.currentTimeMillis() + 90L * 24 * 3600 * 1000)).commit();
        AppDriver.launch();
        // The launch only starts MainActivity, so the started intent is built here and kept in
        // main so that tearDown can destroy it.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return (HomeFragment) main.get().getSupportFragmentManager().findFragmentByTag("产检");
    }

    /** Taps tv_monitor: permissions granted, an LE scan starts and the device list shows. */
    private HomeFragment scan() {
        HomeFragment home = home();
        // Both permissions are granted up front, so tapping tv_monitor goes straight to the scan
        // instead of a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(home.tv_monitor);
        assertTrue(home.bluetoothPopupWindow.isShowing());
        return home;
    }

    private static void found(BluetoothDevice found) {
        // Reports the device through the one registered LE callback with RSSI -60 and a flags-only
        // advertisement, then idles so the list updates.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(found, -60, new byte[]{2, 1, 6});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scans, sees two devices, picks the only LCeFM one listed and connects over SPP. */
    private HomeFragment connect() {
        // Binding returns this real service instance, so the app's calls reach the SPP service
        // that reads the fed socket.
        SPPBluetoothService service = Robolectric.setupService(SPPBluetoothService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), SPPBluetoothService.class), service.onBind(null));
        HomeFragment home = scan();
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(other).setName("Mi Band 3");
        found(other);
        found(device);
        View pop = home.bluetoothPopupWindow.getContentView();
        ListView list = pop.findViewById(R.id.lv_context);
        // Two devices were seen, but only the one named LCeFM-0001 may be listed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("LCeFM-0001", list.getAdapter().getItem(0));
        pick(home);
        // A first rate frame of 140 is fed, and waiting for "140" on screen proves that the
        // socket, parser and display are joined.
        feed(rate(140, 20, 5, 0x0E, 0xD3));
        idleUntil("heart rate", () -> "140".equals(home.tv_heart_rate.getText().toString()));
        return home;
    }

    /** Picks the first device listed and taps 连接设备. */
    private static void pick(HomeFragment home) {
        ListView list = home.bluetoothPopupWindow.getContentView().findViewById(R.id.lv_context);
        // Clicks position 0 with a view built by the adapter, as a real tap would, so the fragment
        // records the choice before tv_confirm.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        tap(home.bluetoothPopupWindow.getContentView().findViewById(R.id.tv_confirm));
        assertFalse(home.bluetoothPopupWindow.isShowing());
    }

    /** With the scan showing again, the monitor is seen on a new link and picked. */
    private void reconnect(HomeFragment home) throws IOException {
        // After the reset a new socket is made for the device, and its feeder replaces the one the
        // lost link closed, so later feed() calls reach the new connection.
        ShadowBluetoothDevice.reset();
        feeder = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder();
        found(device);
        pick(home);
    }

    private static byte[] rate(int fhr1, int toco, int afm, int status1, int status2) {
        // A type-2 frame body holds fhr1, a zero byte, toco, afm and two status bytes, in that
        // order.
        return frame(2, new byte[]{(byte) fhr1, 0, (byte) toco, (byte) afm, (byte) status1, (byte) status2});
    }

    /** A sound frame: predictor -2, step index 20, 100 ADPCM bytes. */
    private static byte[] sound() {
        // The body is 103 bytes: 2 predictor bytes, 1 step index and 100 data bytes, which decode
        // to 200 samples as the WAV test counts.
        byte[] body = new byte[103];
        body[0] = (byte) 0xFE;
        body[1] = (byte) 0xFF;
        body[2] = 20;
        // The data bytes alternate with position: odd indexes get 0xB9 and even ones 0x37,
        // starting with 0xB9 at index 3.
        for (int i = 3; i < body.length; i++) body[i] = (byte) (i % 2 == 0 ? 0x37 : 0xB9);
        return frame(1, body);
    }

    private void feed(byte[]... frames) {
        try {
            // Flushing after all the frames lets the service read them as one stream, which may
            // cut across frame boundaries.
            for (byte[] f : frames) feeder.write(f);
            feeder.flush();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static Listener listener(HomeFragment home) {
        // The elapsed-time state lives in the fragment's private dataThread listener, so it is
        // reached by reflection.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(home, "dataThread"), "listener");
    }

    private static String outputName(HomeFragment home) {
        return ((WaveFile) ReflectionHelpers.getField(home, "mWaveFile")).mOutputName;
    }

    /** Starts recording from the prompt, then feeds 6 rate and 10 sound frames. */
    private void record(HomeFragment home) {
        tap(home.tv_monitor);
        // Confirming the monitor prompt starts recording; the button label then switches to
        // stop_record.
        tap(home.monitorPopupWindow.getContentView().findViewById(R.id.tv_confirm));
        assertEquals(home.getString(R.string.stop_record), home.tv_monitor.getText().toString());
        feed(rate(150, 30, 0, 0x01, 0x54));
        // One lone rate frame plus five rounds give 6 rate frames, with fhr1 running 150 to 154,
        // and 10 sound frames.
        for (int i = 0; i < 5; i++) feed(rate(150 + i, 30, 0, 0x01, 0x54), sound(), sound());
        idleUntil("sound", () -> com.rendatra.yunjiantool.bluetoothbean.Test.playCount == 10);
    }

    /** Moves the recording's start back, as if that many seconds had passed, and lets the timer show it. */
    private static void elapse(HomeFragment home, int seconds, String shown) {
        // For example, 1075 s puts startT 1,075,000 ms back and the timer reads 17:55, so it
        // starts with "17:5".
        listener(home).startT = System.currentTimeMillis() - seconds * 1000L;
        idleUntil("timer " + shown, () -> home.tv_time.getText().toString().startsWith(shown));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void connectingShowsTheMonitorsRateBatteryChartAndProgress() {
        HomeFragment home = connect();

        assertEquals("蓝牙连接成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.monitoring_battery3, shadowOf(home.iv_monitoring_battery.getDrawable()).getCreatedFromResId());
        idleUntil("chart", () -> {
            // Reads the chart's list under its own lock while frames may still be arriving, so
            // isEmpty and getLast see the same list.
            synchronized (home.mtev_monitor.getDataList()) {
                return !home.mtev_monitor.getDataList().isEmpty() && home.mtev_monitor.getDataList().getLast().heartRate == 140;
            }
        });
        // Moving the start 90,000 ms back makes secTime reach 90 once the timer runs again.
        listener(home).startT -= 90_000;
        idleUntil("90 s", () -> listener(home).secTime >= 90);
        // A rate of 250 with a changed last status byte must clear the rate display to data_none
        // and switch to the lowest battery icon.
        feed(rate(250, 20, 5, 0x0E, 0xD1));
        idleUntil("no rate", () -> home.getString(R.string.data_none).equals(home.tv_heart_rate.getText().toString()));
        assertEquals(R.mipmap.monitoring_battery1, shadowOf(home.iv_monitoring_battery.getDrawable()).getCreatedFromResId());
        int margin = home.layoutParams.leftMargin;
        // At 90 the progress line sits at width*90/180 = width/2 plus 3; the upper bound,
        // width*92/180, allows two more units in case the timer moves on before the check.
        assertTrue("progress line at " + margin, margin >= home.width / 2 + 3 && margin <= home.width * 92 / 180 + 3);
    }

    @Test
    public void noDeviceWithinTenSecondsShowsTheOvertimeState() {
        HomeFragment home = scan();
        View pop = home.bluetoothPopupWindow.getContentView();

        // The popup's label must still be unchanged at 9 s and change at exactly 10 s, when the
        // hint row also shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("连接设备", text(pop, R.id.tv_confirm));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新连接", text(pop, R.id.tv_confirm));
        assertEquals(View.VISIBLE, pop.findViewById(R.id.ll_hint).getVisibility());
    }

    @Test
    public void confirmingWithNoDevicePickedAsksForOne() {
        HomeFragment home = scan();
        // The device is listed but no item is clicked, so confirming must show a toast and keep
        // the popup open.
        found(device);

        tap(home.bluetoothPopupWindow.getContentView().findViewById(R.id.tv_confirm));

        assertEquals("请选择连接蓝牙", ShadowToast.getTextOfLatestToast());
        assertTrue(home.bluetoothPopupWindow.isShowing());
    }

    @Test
    public void aLostConnectionOffersToReconnect() throws IOException {
        HomeFragment home = connect();

        // Closing the feeder ends the socket's stream, which the app must treat as a lost link.
        feeder.close();

        idleUntil("disconnect dialog", () -> home.sWindow != null && home.sWindow.isShowing());
        View dialog = home.sWindow.getContentView();
        assertEquals(home.getString(R.string.exception_exit), text(dialog, R.id.tv_content));
        // The rate display resets to "----" when the link drops.
        assertEquals("----", home.tv_heart_rate.getText().toString());
        assertEquals("重连", text(dialog, R.id.tv_cancel));
        // The dialog's cancel button reads "重连"; tapping it must reopen the device list and reset
        // tv_monitor to start_ss.
        tap(dialog.findViewById(R.id.tv_cancel));
        assertTrue(home.bluetoothPopupWindow.isShowing());
        assertEquals(home.getString(R.string.start_ss), home.tv_monitor.getText().toString());

        // reconnected, but the monitor sends nothing within 20 s
        reconnect(home);
        // Twenty seconds with no frame on the new link must bring the dialog back with
        // exception_exits instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(home.sWindow.isShowing());
        assertEquals(home.getString(R.string.exception_exits), text(home.sWindow.getContentView(), R.id.tv_content));
    }

    @Test
    public void aMonitorAdvertisingBleIsReadOverGatt() {
        BLEBluetoothService ble = Robolectric.setupService(BLEBluetoothService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), BLEBluetoothService.class), ble.onBind(null));
        HomeFragment home = scan();
        // This advertisement carries more bytes after the flags that found() sends, and the pick
        // must then start BLEBluetoothService rather than using SPP.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback()
                .onLeScan(device, -60, new byte[]{2, 1, 6, (byte) 0xFF, (byte) 0xA8, 0x11, 0x10, 0x21});
        shadowOf(Looper.getMainLooper()).idle();

        pick(home);

        assertEquals(BLEBluetoothService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void stoppingAtOrUnder1080SecondsDiscardsTheRecording() {
        HomeFragment home = connect();
        record(home);
        String name = outputName(home);
        // Both sound files exist while recording, so the check after stopping proves that they
        // were deleted.
        File mp3 = new File(Utils.RecordFile, name + ".mp3");
        File wav = new File(Utils.RecordFile, name + ".wav");
        assertTrue(mp3.exists() && wav.exists());

        // 1075 s is under the 1080 s limit, so stopping must offer monitor_completion, and
        // confirming deletes all four files.
        elapse(home, 1075, "17:5");
        tap(home.tv_monitor);
        View dialog = home.monitorPopupWindow.getContentView();
        assertEquals(home.getString(R.string.monitor_completion), text(dialog, R.id.tv_content));
        tap(dialog.findViewById(R.id.tv_confirm));

        for (String suffix : new String[]{".mp3", ".wav", ".json", ".fhr"}) {
            assertFalse(suffix, new File(Utils.RecordFile, name + suffix).exists());
        }
        assertEquals(home.getString(R.string.start_ss), home.tv_monitor.getText().toString());
    }

    @Test
    public void stoppingAfter1080SecondsSavesUploadsAndOpensTheRecord() throws Exception {
        token = signIn();
        HomeFragment home = connect();
        // a first recording, discarded; the saved one below keeps only its own samples
        record(home);
        // Stopping the first recording, which is under 1080 s, and confirming discards it; the
        // next tap on tv_monitor, now start_ss, brings back the scan that reconnect() expects.
        tap(home.tv_monitor);
        tap(home.monitorPopupWindow.getContentView().findViewById(R.id.tv_confirm));
        tap(home.tv_monitor);
        reconnect(home);
        record(home);
        String name = outputName(home);

        // 1081 s shows as 18:01 and is over the limit, so stopping offers monitor_stop_note; its
        // cancel button saves and uploads.
        elapse(home, 1081, "18:0");
        tap(home.tv_monitor);
        View dialog = home.monitorPopupWindow.getContentView();
        assertEquals(home.getString(R.string.monitor_stop_note), text(dialog, R.id.tv_content));
        tap(dialog.findViewById(R.id.tv_cancel));

        // Waits because the upload's HTTP callbacks arrive on the main looper, and only then is
        // the record screen started.
        idleUntil("record screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(RecordTocoPromptUploadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(name, next.getStringExtra("fileName"));
        assertEquals(2, next.getIntExtra("isUpload", 0));
        JSONArray json = new JSONArray(new String(Files.readAllBytes(new File(Utils.RecordFile, name + ".json").toPath())));
        // The json holds one entry per rate frame of this recording: 6, the last with rate 154 and
        // isToco 1, and none from the discarded one.
        assertEquals(6, json.length());
        assertEquals(154, json.getJSONObject(5).getInt("rate"));
        assertEquals(1, json.getJSONObject(5).getInt("isToco"));
        byte[] mp3 = Files.readAllBytes(new File(Utils.RecordFile, name + ".mp3").toPath());
        // An MP3 frame starts with 11 set sync bits: the first byte 0xFF and the top three bits of
        // the second.
        assertTrue(mp3.length > 100 && (mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xE0) == 0xE0);
        // The server's record list and download URL confirm that the upload under this name
        // reached it.
        JSONObject list = new JSONObject(post(UrlUtils.getFHRecordListUrl, "token", token));
        assertTrue(list.getJSONArray("returnObj").toString().contains(name));
        JSONObject url = new JSONObject(post(UrlUtils.getDownloadUrlUrl, "token", token, "fileName", name + ".mp3"));
        assertEquals(200, url.getInt("accessCode"));
    }

    private static String signIn() throws Exception {
        StandInServer server = StandInServer.start(PORT);
        post(UrlUtils.getVerifyCodeUrl, "mobile", PHONE);
        String reply = post(UrlUtils.loginRegisterUrl, "mobile", PHONE, "code", server.codeFor(PHONE));
        return new JSONObject(reply).getJSONObject("returnObj").getString("token");
    }

    private static String post(String url, String... params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // Params are name/value pairs taken two at a time; an odd count would read past the end of
        // the array.
        for (int i = 0; i < params.length; i += 2) form.add(params[i], params[i + 1]);
        // Runs the call synchronously on the test thread and returns the body as a string.
        return new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build())
                .execute().body().string();
    }

    @Test
    public void theParserCutsFramesFromTheByteStream() {
        List<FhrData> got = new CopyOnWriteArrayList<>();
        // The service is started without any activity, and frames reach the callback, so parsing
        // is checked on its own.
        SPPBluetoothService service = Robolectric.setupService(SPPBluetoothService.class);
        service.setBluetoothDevice(device);
        service.setCallback(new BluetoothBaseService.Callback() {
            public void dispInfor(String status) {
            }

            public void dispServiceStatus(String status) {
            }

            public void dispData(FhrData fhrData) {
                got.add(fhrData);
            }
        });
        service.start();
        byte[] first = rate(140, 20, 5, 0x0E, 0xD3);
        // Raising the tenth byte of a valid frame must make the parser drop it, so only the first
        // and third of three complete frames arrive.
        byte[] broken = rate(90, 0, 0, 0, 0);
        broken[9]++;

        // Three stray bytes come before the first frame, and that frame is split after its fourth
        // byte, across two feed() calls.
        feed(new byte[]{0x55, 0x13, (byte) 0xAA}, Arrays.copyOf(first, 4));
        feed(Arrays.copyOfRange(first, 4, 10), broken, rate(150, 30, 0, 0x01, 0x24));
        idleUntil("two frames", () -> got.size() == 2);

        FhrData a = got.get(0);
        // Expected fields in the order listed on the right; they come from fhr1 140, toco 20, afm
        // 5 and the two status bytes of the first frame.
        assertArrayEquals(new int[]{140, 0, 20, 5, 2, 4, 1, 0, 3, 1, 0, 1, 1}, new int[]{a.fhr1, a.fhr2, a.toco, a.afm,
                a.fhrSignal, a.afmFlag, a.fmFlag, a.tocoFlag, a.devicePower, a.isHaveFhr1, a.isHaveFhr2, a.isHaveToco, a.isHaveAfm});
        FhrData b = got.get(1);
        assertArrayEquals(new int[]{150, 30, 1, 0, 0, 0, 4, 0, 1, 0, 0}, new int[]{b.fhr1, b.toco, b.fhrSignal, b.afmFlag,
                b.fmFlag, b.tocoFlag, b.devicePower, b.isHaveFhr1, b.isHaveFhr2, b.isHaveToco, b.isHaveAfm});
    }

    @Test
    public void recordedSoundIsAWavWhoseHeaderSizesMatchItsSamplesAndAnMp3() throws IOException {
        SPPBluetoothService service = Robolectric.setupService(SPPBluetoothService.class);
        service.setBluetoothDevice(device);
        service.start();
        // recordStart is called before the sound frames arrive, so all five are written to hmon_1.
        service.recordStart("hmon_1");
        com.rendatra.yunjiantool.bluetoothbean.Test.clean();
        feed(sound(), sound(), sound(), sound(), sound());
        idleUntil("sound", () -> com.rendatra.yunjiantool.bluetoothbean.Test.playCount == 5);
        service.recordFinished();

        byte[] wav = Files.readAllBytes(new File(Utils.RecordFile, "hmon_1.wav").toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // Five frames of 200 16-bit samples give 44 + 2000 = 2044 bytes.
        assertEquals(44 + 5 * 200 * 2, wav.length);
        assertEquals("RIFF", new String(wav, 0, 4));
        // The RIFF size counts everything after its first 8 bytes: 2044 - 8 = 2036.
        assertEquals(wav.length - 8, header.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8));
        // These are the standard PCM fields: fmt size 16, format 1, 1 channel, 4000 Hz, byte rate
        // 4000*1*2 = 8000, block align 2 and 16 bits.
        assertEquals(16, header.getInt(16));
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(4000, header.getInt(24));
        assertEquals(8000, header.getInt(28));
        assertEquals(2, header.getShort(32));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(wav, 36, 4));
        assertEquals(5 * 200 * 2, header.getInt(40));
        short[] samples = new short[200];
        ADPCM.decodeAdpcm(samples, 0, sound(), 0, 100, 107);
        // Offset 44 + 4*400 + 199*2 is the last sample of the fifth frame, and it must equal the
        // last sample from decoding one such frame alone.
        assertEquals(samples[199], header.getShort(44 + 4 * 400 + 199 * 2));
        byte[] mp3 = Files.readAllBytes(new File(Utils.RecordFile, "hmon_1.mp3").toPath());
        assertTrue((mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xE0) == 0xE0);
    }

    @Test
    public void recordingWithoutItsFolderKeepsReadingTheMonitor() {
        // Moving the record folder away makes writing the files impossible; the test passes if the
        // three sound frames are still counted and recordFinished returns.
        File moved = new File(Utils.RecordFile.getPath() + ".moved");
        assertTrue(Utils.RecordFile.renameTo(moved));
        try {
            SPPBluetoothService service = Robolectric.setupService(SPPBluetoothService.class);
            service.setBluetoothDevice(device);
            service.start();
            service.recordStart("hmon_2");
            com.rendatra.yunjiantool.bluetoothbean.Test.clean();
            feed(sound(), sound(), sound());
            idleUntil("sound", () -> com.rendatra.yunjiantool.bluetoothbean.Test.playCount == 3);
            service.recordFinished();
        } finally {
            // The folder is put back even when the recording fails, so later tests find it.
            assertTrue(moved.renameTo(Utils.RecordFile));
        }
    }

    @Test
    public void analyse1WritesTheSamplesItCountsToTheWav() throws IOException {
        WaveFile wave = new WaveFile(app());
        wave.mOutputName = "hmon_3";
        short[] samples = new short[200];
        samples[199] = 1234;
        // 200 samples go to the WAV as 400 bytes, with sample 199, 1234, last at offset 44 + 398.
        wave.analyse1(samples, 200, new byte[6], false, true);
        // The test expects the header's data size to be filled in, as 400, once this call with no
        // samples returns.
        wave.analyse1(null, 0, null, true, false);

        byte[] wav = Files.readAllBytes(new File(Utils.RecordFile, "hmon_3.wav").toPath());
        assertEquals(44 + 400, wav.length);
        assertEquals(400, ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).getInt(40));
        assertEquals(1234, ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).getShort(44 + 398));
    }

    @Test
    public void adpcmDecodesAKnownSequence() {
        // Two samples come from each data byte, low nibble first, so two bytes give the 4 that the
        // call returns.
        short[] out = new short[8];
        // predictor 0, step index 0; nibbles 7, 0, F, 8
        assertEquals(4, ADPCM.decodeAdpcm(out, 0, frame(1, new byte[]{0, 0, 0, 0x07, (byte) 0x8F}), 0, 2, 9));
        // predictor 1000, step index 88: clamps at 32767; predictor -2, index 0, nibbles 0
        ADPCM.decodeAdpcm(out, 4, frame(1, new byte[]{(byte) 0xE8, 0x03, 88, 0x07}), 0, 1, 8);
        // The second and third calls write two samples each at offsets 4 and 6, one data byte
        // apiece.
        ADPCM.decodeAdpcm(out, 6, frame(1, new byte[]{(byte) 0xFE, (byte) 0xFF, 0, 0x00}), 0, 1, 8);
        // Tracing IMA ADPCM from step 7: nibble 7 adds 0+1+3+7 = 11; index 8, step 16, nibble 0
        // adds 2 for 13; index 7, step 14, F subtracts 1+3+7+14 = 25 for -12; index 15, step 31, 8
        // subtracts 3 for -15. Step 32767 pushes past the top twice, which clamps at 32767, and
        // from -2 with step 7 a zero nibble adds 7>>3 = 0.
        assertArrayEquals(new short[]{11, 13, -12, -15, 32767, 32767, -2, -2}, out);
    }
}
