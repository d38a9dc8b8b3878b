package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the fetal heart monitor (a Bluetooth device), on Robolectric's Bluetooth shadows. While it is in
 * range, each LE scan that the app runs sees it under its name. Once the app has connected its RFCOMM socket (under
 * Robolectric every RFCOMM socket is one socket), it sends in the framing that BluetoothBaseService.parse reads
 * (0x55 0xAA, type, body, checksum) a rate frame every 250 ms, with the given heart rates in turn and over again
 * (toco 20, no movement, signal good, battery full), and a sound frame, 50 ms of heart sound, every 50 ms. The link
 * drops when the app closes its socket or the monitor is switched off; while in range it waits for the next one.
 */
public class FetalMonitor {
    private static final byte[] SCAN_RECORD = {2, 1, 6};
    private static final byte[] SOUND_FRAME = frame(1, sound());
    private final BluetoothDevice device;
    private final int[] rates;
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "fetal monitor");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean inRange = true;
    private OutputStream link;
    private int tick;

    public FetalMonitor(String name, int... rates) {
        this.rates = rates;
        device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        ShadowBluetoothDevice.reset(); // the app's next socket is a new one
        clock.scheduleAtFixedRate(this::tick, 0, 50, TimeUnit.MILLISECONDS);
    }

    /** Answers each LE scan that the app has running, as the monitor's advertising does. On the main thread. */
    public void advertise() {
        if (!inRange) return;
        for (BluetoothAdapter.LeScanCallback callback
                : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, SCAN_RECORD);
        }
    }

    /** Switched off: the link drops and no scan sees it. */
    public void off() {
        inRange = false;
        clock.execute(this::drop);
        clock.shutdown();
    }

    private void tick() {
        BluetoothSocket socket = ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket");
        if (socket == null || !socket.isConnected()) {
            drop();
            return;
        }
        try {
            if (link == null) {
                link = shadowOf(socket).getInputStreamFeeder();
                tick = 0;
            }
            if (tick % 5 == 0) {
                // fhr1, fhr2, toco, afm, status1 (signal 3), status2 (battery 4, fhr1 and toco present)
                link.write(frame(2, new byte[]{(byte) rates[tick / 5 % rates.length], 0, 20, 0, 0x03, 0x54}));
            }
            link.write(SOUND_FRAME);
            link.flush();
            tick++;
        } catch (IOException e) {
            drop();
        }
    }

    private void drop() {
        if (link == null) return;
        try {
            link.close();
        } catch (IOException ignored) {
        }
        link = null;
        ShadowBluetoothDevice.reset();
    }

    /** Predictor 0 and step index 20, then 100 IMA ADPCM bytes: 200 samples at 4000 Hz. */
    private static byte[] sound() {
        byte[] body = new byte[103];
        body[2] = 20;
        for (int i = 3; i < body.length; i++) body[i] = (byte) (i % 2 == 0 ? 0x37 : 0xB9);
        return body;
    }

    /** A frame as the monitor sends it: 0x55 0xAA, type, body, checksum (the low 8 bits of type and body's sum). */
    public static byte[] frame(int type, byte[] body) {
        byte[] frame = new byte[body.length + 4];
        frame[0] = 0x55;
        frame[1] = (byte) 0xAA;
        frame[2] = (byte) type;
        System.arraycopy(body, 0, frame, 3, body.length);
        for (int i = 2; i < frame.length - 1; i++) frame[frame.length - 1] += frame[i];
        return frame;
    }
}
