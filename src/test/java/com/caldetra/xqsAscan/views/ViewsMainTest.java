/*
 * Drives MainActivity under Robolectric against the HTTP server that TestSupport starts on a
 * loopback port. Before each test the station settings are saved and sound info is registered, so
 * the activity opens on a known station and can play its sounds. Scans arrive as broadcasts of the
 * decode action, and numbers are typed on the number tab. Replies come back on the main looper, so
 * each test runs it through idleUntil until a result view such as NetStatus or reasion exists, and
 * only then reads the texts.
 */
package com.caldetra.xqsAscan.views;

import static com.caldetra.xqsAscan.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.device.ScanManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldetra.xqsAscan.R;
import com.caldetra.xqsAscan.TestSupport;
import com.caldetra.xqsAscan.views.activitys.MainActivity;
import com.drarito.IdReader.controller.UsbController;
import com.drarito.IdReader.domain.IdCard;
import com.jalnelio.piccreaderid.DicotCardInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The other version's main screen (views MainActivity), started by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class ViewsMainTest {
    /**
     * The action the activity's scan receiver listens for; the first test checks that a receiver
     * for it is registered once the activity has started.
     */
    private static final String DECODE = "android.intent.ACTION_DECODE_DATA";
    /**
     * The toast shown when an NFC card read is refused for want of a licence; the identity test
     * waits until it is the latest toast.
     */
    private static final String REFUSED = "授权失败，请在这里判断是否无网络连接，网络正常请联系身份证识别服务商";
    private Application app;

    /**
     * Runs before every test: saveStation also starts the server once per JVM and points the
     * address constants at it, and addSounds lets the activity's MediaPlayer calls succeed.
     */
    @Before
    public void station() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.saveStation(app);
        TestSupport.addSounds(app);
    }


    /**
     * Puts the code under "barcode_string"; the last but one test shows the activity reading
     * another extra key once the scanner is set to it.
     */
    private void scan(String code) {
        app.sendBroadcast(new Intent(DECODE).putExtra("barcode_string", code));
    }

    /**
     * The order matters: the type is chosen first so that Check validates the text by that type.
     */
    private static void number(Activity a, int type, String code) {
        a.findViewById(type).performClick();
        ((EditText) a.findViewById(R.id.InputTicketCode)).setText(code);
        a.findViewById(R.id.Check).performClick();
    }

    @Test
    public void startThenScanChecksTicketType1() throws Exception {
        // setup() takes the activity through create, start and resume, so the title and the
        // selected scan tab come from the saved settings.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("青石山-东门检票口", text(main, R.id.title));
        assertTrue(main.findViewById(R.id.scan).isSelected());
        assertTrue(new ScanManager().getScannerState());
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(DECODE)));

        // Although the scan carries "+20240101", the ticket name shown is only the part before
        // '+'.
        scan("T1001+20240101");
        TestSupport.idleUntil(() -> main.findViewById(R.id.NetStatus) != null);
        assertEquals(1, main.codeType);
        assertEquals("T1001", text(main, R.id.TicketName));
        assertEquals("3", text(main, R.id.PeopleNum));
        assertEquals("正常", text(main, R.id.NetStatus));
        // A second scan of a ticket the server reports as already checked shows the reason view
        // instead.
        scan("T1003");
        TestSupport.idleUntil(() -> main.findViewById(R.id.reasion) != null);
        assertEquals("此票已检", text(main, R.id.reasion));
    }

    @Test
    public void numberAndHistoryTabs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.check).performClick();
        // Idles so the tab switch is done before the number tab's views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        number(main, R.id.ticketNum, "T1001");
        TestSupport.idleUntil(() -> main.findViewById(R.id.NetStatus) != null);
        assertEquals("T1001", text(main, R.id.TicketName));
        assertEquals("3", text(main, R.id.PeopleNum));
        assertEquals(View.GONE, main.findViewById(R.id.iconParent).getVisibility());

        main.findViewById(R.id.checkLog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The one checked ticket counted 3 people, which is the day's total on the history tab.
        assertEquals("今日总人数 ：3人", text(main, R.id.total));
        ListView log = main.findViewById(R.id.checkLogList);
        // The history list is filled later, so the test waits for an adapter with rows before
        // reading the first row.
        TestSupport.idleUntil(() -> log.getAdapter() != null && log.getAdapter().getCount() > 0);
        View row = log.getAdapter().getView(0, null, log);
        assertEquals("T1001", ((TextView) row.findViewById(R.id.ticketNum)).getText().toString());
    }

    @Test
    public void identityTagRefusedByLicenceThenCardResults() throws Exception {
        // With the NFC feature present, the tag intent gets as far as the card reader, which is
        // then refused.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        main.findViewById(R.id.indentity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        c.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED));
        TestSupport.idleUntil(() -> REFUSED.equals(ShadowToast.getTextOfLatestToast()));

        IdCard card = new IdCard();
        card.setNumber("110101199001011237");
        // The callbacks are called directly, so the result handling is tested without a real card;
        // this number maps to codeType 3 and ticket T1002.
        main.onReadCardSuccess(new DicotCardInfo(card));
        TestSupport.idleUntil(() -> main.findViewById(R.id.NetStatus) != null);
        assertEquals(3, main.codeType);
        assertEquals("T1002", text(main, R.id.TicketName));
        assertEquals("正常", text(main, R.id.NetStatus));
        main.onReadCardError(-1, "身份证接触不良");
        assertEquals("身份证接触不良", ShadowToast.getTextOfLatestToast());
        // a card read without a number closes the reading dialog
        main.showProgressDialog("正在联网检票,请稍等。");
        main.onReadCardSuccess(new DicotCardInfo(new IdCard()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void usbCardReaderWithOneEndpointDoesNotOpen() {
        // A HID interface with only one interrupt IN endpoint, so the controller cannot find the
        // endpoints it needs and open fails.
        UsbInterface hid = new UsbInterface(0, 0, "reader", 3, 0, 0);
        hid.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, 3, 64, 1)});
        UsbConfiguration config = new UsbConfiguration(1, "config", 0, 50);
        config.setInterfaces(new Parcelable[]{hid});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x10c4, 0x8468, 0, 0, 0, "maker", "reader",
                "1.0", new UsbConfiguration[]{config}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        // Permission is granted here, so the refusal comes from the endpoints and not from
        // permission.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        assertFalse(new UsbController(app, device).open());
    }

    @Test
    public void scanUnderTheBarcodeTagTheScannerIsSetTo() throws Exception {
        // Sets the scanner to put its codes under "scan_data"; the finally block sets it back to
        // null so other tests get the default key.
        new ScanManager().setParameterString(new int[]{200002}, new String[]{"scan_data"});
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            app.sendBroadcast(new Intent(DECODE).putExtra("scan_data", "T1001"));
            TestSupport.idleUntil(() -> main.findViewById(R.id.NetStatus) != null);
            assertEquals("T1001", text(main, R.id.TicketName));
        } finally {
            new ScanManager().setParameterString(new int[]{200002}, new String[]{null});
        }
    }

    @Test
    public void refusalsAndIgnoredScans() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        // no NFC adapter on this host: a tag intent ends before the reader
        c.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未获取到NFC数据或接口未实现", ShadowToast.getTextOfLatestToast());

        // an empty code does nothing; T1008 comes while T1005 is being checked and is ignored
        scan("");
        // The first scan starts a check whose reply takes a while, and that check is still running
        // when the next scan arrives.
        scan("T1005");
        scan("T1008");
        TestSupport.idleUntil(() -> main.findViewById(R.id.reasion) != null);
        assertEquals("此票已过期", text(main, R.id.reasion));
        // Once the first check has finished, the same code is accepted.
        scan("T1008");
        TestSupport.idleUntil(() -> main.findViewById(R.id.NetStatus) != null);
        assertEquals("T1008", text(main, R.id.TicketName));

        main.findViewById(R.id.check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared so that each assertion below sees only the toast of its own click.
        ShadowToast.reset();
        number(main, R.id.ticketNum, " ");
        assertEquals("请输入编号!", ShadowToast.getTextOfLatestToast());
        // Ten digits fail the 11-digit mobile pattern.
        number(main, R.id.phoneNum, "1380013800");
        assertEquals("请检查输入的手机号!", ShadowToast.getTextOfLatestToast());
        // 18 digits with the real date 19900101, so under personIdValidation only the check digit
        // can reject it.
        number(main, R.id.cerNum, "110101199001011235");
        assertEquals("请检查输入的身份证号!", ShadowToast.getTextOfLatestToast());
        // After refusals only, the result panel stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.result).getVisibility());
    }
}
