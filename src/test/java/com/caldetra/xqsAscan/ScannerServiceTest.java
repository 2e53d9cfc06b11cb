/*
 * Runs CaptureService against a named pipe, made with mkfifo at dev/ttyMT1 under a temporary root
 * given by the stubs.dev.root property, so bytes written to the pipe reach the service as its
 * serial input. send writes one burst, then waits for two new broadcasts, com.qs.scancode followed
 * by com.zkc.scancode, carrying the same code. The tests cover the beep, the media-button power
 * cycle of the scan engine as read through CommonApi GPIO values, teardown, and the decoding of
 * UTF-8, GBK and a lone zero byte.
 */
package com.caldetra.xqsAscan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.zyapi.CommonApi;

import com.caldetra.xqsAscan.Service.CaptureService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** CaptureService reads the scan engine's serial line (device stand-in) and broadcasts; the remote key scans. */
@RunWith(RobolectricTestRunner.class)
public class ScannerServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private File line;
    private ServiceController<CaptureService> service;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.addSounds(app);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        line = new File(tmp.getRoot(), "dev/ttyMT1");
        line.getParentFile().mkdirs();
        // The test needs a host with mkfifo; a nonzero exit fails setup at once.
        assertEquals(0, new ProcessBuilder("mkfifo", line.getPath()).start().waitFor());
        // The property is set before create() so the service finds the pipe under this root.
        System.setProperty("stubs.dev.root", tmp.getRoot().getPath());
        service = Robolectric.buildService(CaptureService.class).create();
    }

    /** Puts the bytes on the serial line and returns the code of the two broadcasts they give. */
    private String send(byte[] bytes) throws Exception {
        // Counting broadcasts first lets the new pair be found by index, whatever this test has
        // already sent.
        int before = shadowOf(app).getBroadcastIntents().size();
        // Opening a FIFO for writing blocks until a reader has it open, so reaching the write also
        // shows that the service is reading.
        try (FileOutputStream out = new FileOutputStream(line)) {
            out.write(bytes);
        }
        TestSupport.idleUntil(() -> shadowOf(app).getBroadcastIntents().size() >= before + 2);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The qs broadcast must come first and the zkc one right after it, with equal codes.
        Intent qs = sent.get(before);
        Intent zkc = sent.get(before + 1);
        assertEquals("com.qs.scancode", qs.getAction());
        assertEquals("com.zkc.scancode", zkc.getAction());
        assertEquals(qs.getStringExtra("code"), zkc.getStringExtra("code"));
        return zkc.getStringExtra("code");
    }

    @Test
    public void codeOnSerialLineIsBroadcastAndBeepsRemoteKeyScans() throws Exception {
        // The trailing CR LF is not part of the code.
        assertEquals("T1001", send("T1001\r\n".getBytes("UTF-8")));
        ShadowMediaPlayer beep = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, beep.getState());

        CommonApi gpio = new CommonApi();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, gpio.getGpioIn(78));
        assertEquals(0, gpio.getGpioIn(86));
        // no code within 3 s: the scan engine is powered down
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, gpio.getGpioIn(78));

        // once destroyed, the service reads the line no more and has released the beep
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, beep.getState());
        int before = shadowOf(app).getBroadcastIntents().size();
        try (RandomAccessFile out = new RandomAccessFile(line, "rw")) { // opened like the stand-in, so no reader is awaited
            out.write("T1002\n".getBytes("UTF-8"));
            // Sleeping while the file is still open gives any reader time to pick up the line
            // before the counts are compared.
            Thread.sleep(2500);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void decodesUtf8OrGbkAndSkipsALoneZeroByte() throws Exception {
        assertEquals("检T3", send("检T3".getBytes("UTF-8")));
        // The same text sent as GBK bytes decodes to the same characters, so the service tells the
        // two encodings apart.
        assertEquals("票号T2", send("票号T2".getBytes("GBK")));
        int before = shadowOf(app).getBroadcastIntents().size();
        try (FileOutputStream out = new FileOutputStream(line)) {
            // A single zero byte with no newline gives no broadcast, and the next code after it
            // still comes through as T1 alone.
            out.write(0);
        }
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, shadowOf(app).getBroadcastIntents().size());
        assertEquals("T1", send("T1\n".getBytes("UTF-8")));
    }
}
