/*
 * Tests the bridge print actions end to end. Each test saves a printer address and name, routes
 * the shadow socket's output into a pipe, invokes an action through JsSide and compares the
 * GBK-decoded bytes. Depending on the address's type and the printer name, the expected output is
 * either plain text ending in GS FF or CPCL pages built from JSON commands. The last test covers
 * an unknown printer, disabled Bluetooth and a failed connection.
 */
package com.zenmetix.cg.zjgzhcg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenmetix.cg.zjgzhcg.blueteeth.DeviceListActivity;
import com.zenmetix.cg.zjgzhcg.blueteeth.common.CommonPrintUtils;
import com.zenmetix.cg.zjgzhcg.blueteeth.qr380.QRPrintUtils;
import com.zenmetix.cg.zjgzhcg.rnplugins.cgPrinter.PrintJycxPlugin;
import com.zenmetix.cg.zjgzhcg.utils.LmmSharePreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Bluetooth printing from the bridge: Robolectric's Bluetooth shadows are the printer, the server
 * stand-in answers the device-type lookup (devices.txt: ...:55 is type 1, ...:66 type 2).
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrintTest {
    static final String TYPE1 = "00:11:22:33:44:55", TYPE2 = "00:11:22:33:44:66", QR = "QR-380A-1234567";
    static final Charset GBK = Charset.forName("GBK");
    JsSide js;

    /** One CPCL page with one text. */
    static String page(String text) {
        return "[{\"type\":\"setup\",\"params\":{\"width\":576,\"height\":300}},{\"type\":\"print-text\",\"params\":"
                + "{\"text_x\":10,\"text_y\":20,\"text\":\"" + text + "\",\"fontSize\":3}},{\"type\":\"feed\"}]";
    }

    @Before
    public void setUp() throws Exception {
        // the printer singletons live as long as the JVM: each test starts as a fresh app
        QRPrintUtils.qrPrinter = null;
        // Reflection reaches these fields whatever their visibility, and passing null as the
        // target works because they are static.
        for (String name : new String[]{"commonPrintUtils", "activity"}) {
            Field field = CommonPrintUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Printing needs Bluetooth on; the unreachable-printer test turns it off for its first
        // part.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        js = new JsSide();
    }

    /**
     * Stores the picked printer and gives it a fresh socket (the shadow hands out one socket to every
     * device until reset); returns what the app writes to it.
     */
    PipedInputStream printer(String address, String name) throws Exception {
        // The print actions use the printer saved under these keys, the same ones setBlueThooth
        // stores.
        LmmSharePreferencesUtil.setValue(js.activity.getApplication(), "bluetoothaddress", address);
        LmmSharePreferencesUtil.setValue(js.activity.getApplication(), "bluetoothname", name);
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        // A 1 MB buffer leaves room for a whole print without the writer blocking; the 1080-row
        // raster alone is 145,800 bytes.
        PipedInputStream sink = new PipedInputStream(1 << 20);
        shadowOf(socket).setOutputStream(new PipedOutputStream(sink));
        return sink;
    }

    static byte[] bytes(PipedInputStream sink) throws Exception {
        // Takes whatever is buffered right now, so it is called only after the print has finished.
        return sink.readNBytes(sink.available());
    }

    /** Invokes a print and waits for its callback ({}) and the wait dialog to hide. */
    void print(String action, String content) {
        // The payload is {"content": content}, so a print's own fields sit one level down.
        js.invoke(action, "{\"content\":" + content + "}");
        // A successful print calls back with an empty map.
        assertEquals("{}", js.answer().toString());
        JsSide.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void setBlueThoothPicksBondedPrinter() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(TYPE2);
        shadowOf(device).setName(QR);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(device));
        js.invoke("setBlueThooth", "{}");
        ShadowActivity.IntentForResult started = shadowOf(js.activity).getNextStartedActivityForResult();
        // The picker is started for result with code 17; receiveResult below feeds the list's
        // result back by hand.
        assertEquals(17, started.requestCode);
        assertEquals(DeviceListActivity.class.getName(), started.intent.getComponent().getClassName());
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, started.intent).setup().get();
        ListView devices = list.findViewById(R.id.lv_devices);
        // Each row reads name, newline, address, and the only bonded device is row 0.
        assertEquals(QR + "\n" + TYPE2, devices.getAdapter().getItem(0));
        devices.performItemClick(null, 0, 0);
        assertTrue(list.isFinishing());
        shadowOf(js.activity).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // The callback gets the picked address and name, and both are saved for later prints.
        assertEquals("{address=" + TYPE2 + ", name=" + QR + "}", js.answer().toString());
        assertEquals(TYPE2, LmmSharePreferencesUtil.getValue(js.activity, "bluetoothaddress"));
        assertEquals(QR, LmmSharePreferencesUtil.getValue(js.activity, "bluetoothname"));
    }

    @Test
    public void printerWttxPrintsTextOnTypeOnePrinter() throws Exception {
        PipedInputStream sink = printer(TYPE1, QR);
        print("printerWttx", "{\"content\":\"问题提醒单\",\"380\":" + page("x") + "}");
        // Type 1 prints only the content string followed by GS FF (0x1D 0x0C), with nothing from
        // the 380 pages.
        assertEquals("问题提醒单\u001d\f", new String(bytes(sink), GBK));
    }

    @Test
    public void printerCpglPrintsCpclOnQrPrinter() throws Exception {
        PipedInputStream sink = printer(TYPE2, QR);
        print("printerCpgl", "{\"content\":\"x\",\"380\":" + page("城管") + "}");
        String out = new String(bytes(sink), GBK);
        // In the header, 300 is the page height from setup, and every CPCL line ends in CRLF.
        assertTrue(out, out.startsWith("! 0 200 200 300 1\r\nPAGE-WIDTH 576\r\nTEXT 3 0 10 20 城管\r\n"));
        assertTrue(out, out.endsWith("FORM\r\nPRINT\r\n"));
    }

    @Test
    public void printerNameChoosesFormatOnOtherTypes() throws Exception {
        PipedInputStream sink = printer(TYPE2, "ULT-80");
        print("printerWttx", "{\"content\":\"文本\",\"380\":" + page("列表") + "}");
        // With the name ULT-80, a type 2 address prints the text content the same way type 1 does.
        assertEquals("文本\u001d\f", new String(bytes(sink), GBK));
        // a QR name of 13 characters or fewer is no QR-380: the list still prints, as for any name
        sink = printer(TYPE2, "QR-380A-12345");
        print("printerWttx", "{\"content\":\"文本\",\"380\":" + page("列表") + "}");
        assertTrue(new String(bytes(sink), GBK).contains("TEXT 3 0 10 20 列表\r\n"));
    }

    @Test
    public void printerJycxPrintsTextAndPayQrCode() throws Exception {
        PipedInputStream sink = printer(TYPE1, QR);
        print("printerJycx", "{\"content1\":\"第一联\",\"content2\":\"第二联\",\"payUrl\":\"http://pay/1\"}");
        byte[] out = bytes(sink);
        // Two parts, each closed by GS FF, then six line feeds before the raster image.
        byte[] text = "第一联\u001d\f第二联\u001d\f\n\n\n\n\n\n".getBytes(GBK);
        int start = text.length + 8;
        assertArrayEquals(text, Arrays.copyOf(out, text.length));
        // GS v 0: 135 bytes a row, 1080 rows
        assertArrayEquals(new byte[]{0x1d, 0x76, 0x30, 0, (byte) 135, 0, 0x38, 4}, Arrays.copyOfRange(out, text.length, start));
        // 4 * 256 + 0x38 = 1080 rows of 135 bytes make 145,800 image bytes, and 11 more bytes
        // follow the image.
        assertEquals(start + 135 * 1080 + 11, out.length);
        int[] pixels = new int[1080 * 1080];
        for (int i = 0; i < pixels.length; i++) {
            // Unpacks bit i % 8 of byte i / 8, most significant first, as PrintUtil packs it: set
            // bits become opaque black and clear ones white (-1). There is no row padding because
            // 1080 is a multiple of 8.
            pixels[i] = (out[start + i / 8] << (i % 8) & 0x80) != 0 ? 0xff000000 : -1;
        }
        // Decoding the raster back with ZXing shows that the printed code carries payUrl.
        assertEquals("http://pay/1", new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(1080, 1080, pixels)))).getText());
    }

    @Test
    public void printerJycxPrintsListsOnQrPrinter() throws Exception {
        PipedInputStream sink = printer(TYPE2, QR);
        // Two lists, 3801 and 3803, hold one page each and print in that order.
        print("printerJycx", "{\"data3801_android\":" + page("第一页") + ",\"data3803_android\":" + page("第三页") + "}");
        String out = new String(bytes(sink), GBK);
        assertTrue(out, out.contains("TEXT 3 0 10 20 第一页\r\nFORM\r\nPRINT\r\n! 0 200 200 300 1\r\nPAGE-WIDTH 576\r\nTEXT 3 0 10 20 第三页\r\n"));
        // Exactly two PRINT commands: split yields one piece more than the number of occurrences.
        assertEquals(2, out.split("PRINT").length - 1);
    }

    @Test
    public void templatePrintPrintsBothCopies() throws Exception {
        PipedInputStream sink = printer(TYPE1, QR);
        Map<String, Object> args = new HashMap<>(Map.of("zfrId", "Z7", "cardType", 1, "cfNo", "CF001", "dsrPerson", "张三"));
        // Calls the plugin directly, without JsSide, and ignores its callback; here cardType 1 is
        // an Integer.
        new PrintJycxPlugin(js.activity).call(args, values -> { });
        // With no callback to wait for, polling until the wait dialog is hidden marks the end of
        // the print.
        JsSide.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        String out = new String(bytes(sink), GBK);
        // cardType 1 gives the 身份证号码 label.
        assertTrue(out, out.contains("NO:CF001\n当事人：张三  身份证号码："));
        assertTrue(out, out.contains("（第一联   执法部门存档）\n\u001d\f"));
        assertTrue(out, out.endsWith("（第二联   当事人执收）\n\u001d\f"));

        // a missing field and a number that is not an Integer leave the other fields in place
        sink = printer(TYPE1, QR);
        // cardType 2 as a Long selects 社会信用代码, and cfAddress and cfXw fill the sentence checked
        // below.
        args = new HashMap<>(Map.of("zfrId", "Z7", "cardType", 2L, "cfNo", "CF002", "dsrPerson", "李四", "cfAddress", "步行街", "cfXw", "占道经营"));
        new PrintJycxPlugin(js.activity).call(args, values -> { });
        JsSide.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        out = new String(bytes(sink), GBK);
        assertTrue(out, out.contains("NO:CF002\n当事人：李四  社会信用代码："));
        assertTrue(out, out.contains("在步行街进行占道经营的行为"));
    }

    @Test
    public void unknownOrUnreachablePrinterPrintsNothing() throws Exception {
        // the lookup answers 404 for an unknown printer: nothing prints, not even the Bluetooth request
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Address ...77 is unknown to the device-type lookup.
        printer("00:11:22:33:44:77", QR);
        js.invoke("printerCpgl", "{\"content\":{\"380\":" + page("x") + "}}");
        printer(TYPE2, QR);
        // A known type 2 printer while Bluetooth is off: this invoke reaches the enable request.
        js.invoke("printerCpgl", "{}");
        // Waits for a started activity, then idles so the first invoke has also settled.
        JsSide.waitFor(() -> shadowOf(js.activity).peekNextStartedActivity() != null);
        JsSide.idle();
        // Exactly one start, the enable request; the unknown printer started nothing.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(js.activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(js.activity).getNextStartedActivity());
        // a printer that doesn't connect
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        printer(TYPE2, QR);
        // the shadow's one socket, closed: connect() throws
        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(TYPE2).createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        // Bluetooth is on again, but connecting to the closed socket fails.
        js.invoke("printerCpgl", "{}");
        // ToastUtils shows its own view: the text is in the toast's view
        JsSide.waitFor(() -> ShadowToast.getLatestToast() != null);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("连接失败，请重新连接", toast.getText().toString());
        JsSide.idle();
        // No callback answers the failed print, and its wait dialog is hidden again.
        assertTrue(js.answers.isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
