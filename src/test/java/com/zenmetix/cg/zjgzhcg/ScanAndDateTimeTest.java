/*
 * Robolectric tests drive the qrscan and choosedatetime bridge calls through the JsSide helper and
 * check the answers it collects, and they also test the example scanner screen directly. Scanned
 * codes are simulated by appending bytes to a port file under a temporary root that the zyapi.root
 * system property points at. Scan tests poll with JsSide.waitFor, because the screen's code also
 * runs on threads other than the test's. Date-time tests find the dialog's NumberPickers by
 * walking its view tree, then compare their ranges and values with the request and the answer.
 */
package com.zenmetix.cg.zjgzhcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableNativeMap;
import com.zenmetix.cg.zjgzhcg.rnplugins.ExampleScanTest;
import com.zenmetix.cg.zjgzhcg.third.scan.ScanTestActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** qrscan and the scanner demo screen (the PDA's serial port is a file); choosedatetime. */
@RunWith(RobolectricTestRunner.class)
public class ScanAndDateTimeTest {
    /**
     * Gives every test a fresh root directory that is deleted afterwards, so codes written by one
     * test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Only dev is created in setUp; the file itself appears on the first scan call, so a test that
     * never scans leaves the port absent.
     */
    private File port;

    @Before
    public void setUp() throws Exception {
        // Supplies an empty MediaInfo for any data source, so a MediaPlayer prepared by the code
        // under test does not fail in Robolectric's shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Set before any activity is built, so the port path dev/ttyMT2 created below lies under
        // this root.
        System.setProperty("zyapi.root", tmp.getRoot().getPath());
        port = new File(tmp.newFolder("dev"), "ttyMT2");
    }

    private void scan(String code) throws Exception {
        // APPEND keeps earlier codes, so A100 and then B200 arrive in that order. CREATE makes the
        // file on first use, so scan("") only creates an empty port.
        Files.write(port.toPath(), code.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    @Test
    public void qrscanAnswersTheCodeReadFromThePort() throws Exception {
        scan("6901234567892");
        JsSide js = new JsSide();
        js.invoke("qrscan", "{}");
        // The qrscan call only records a start-for-result, so the test builds ScanTestActivity
        // itself from the captured intent.
        ShadowActivity.IntentForResult started = shadowOf(js.activity).getNextStartedActivityForResult();
        ScanTestActivity screen = Robolectric.buildActivity(ScanTestActivity.class, started.intent).setup().get();
        // The screen finishes once it has read the code written above; the test polls until then.
        JsSide.waitFor(screen::isFinishing);
        // Passes the screen's result code and intent back to the calling activity, and that is
        // what produces the JS answer checked next.
        shadowOf(js.activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("6901234567892", js.answer().getString("result"));
    }

    /** Whether a thread runs the scanner screen's code. */
    private static boolean reading() {
        // Searches every live thread's stack for a frame whose class name starts with
        // ScanTestActivity's name, which also matches its nested and anonymous classes.
        return Thread.getAllStackTraces().values().stream().anyMatch(trace -> Arrays.stream(trace)
                .anyMatch(frame -> frame.getClassName().startsWith(ScanTestActivity.class.getName())));
    }

    @Test
    public void qrscanLeftWithoutACodeStopsReadingAndLetsTheScanKeyGo() throws Exception {
        // The port exists but is empty, so the screen has no code to read and keeps reading until
        // it is torn down.
        scan("");
        JsSide js = new JsSide();
        js.invoke("qrscan", "{}");
        ActivityController<ScanTestActivity> screen = Robolectric.buildActivity(ScanTestActivity.class,
                shadowOf(js.activity).getNextStartedActivityForResult().intent).setup();
        // Waits until a reading thread is really running before teardown; without this wait the
        // checks below could pass without testing anything.
        JsSide.waitFor(ScanAndDateTimeTest::reading);
        screen.pause().stop().destroy();
        JsSide.waitFor(() -> !reading());
        // After teardown, no receiver may remain registered for the ismart.intent.scandown action.
        assertTrue(shadowOf(js.activity.getApplication()).getReceiversForIntent(new Intent("ismart.intent.scandown")).isEmpty());
    }

    @Test
    public void exampleScanScreenOpensAppendsCodesAndCloses() throws Exception {
        scan("A100");
        ExampleScanTest screen = Robolectric.buildActivity(ExampleScanTest.class).setup().get();
        TextView tv = screen.findViewById(R.id.tv);
        screen.findViewById(R.id.btn_open).performClick();
        assertTrue(screen.findViewById(R.id.btn_close).isEnabled() && screen.findViewById(R.id.btn_scan).isEnabled());
        JsSide.waitFor(() -> tv.getText().toString().contains("code=A100"));
        scan("B200");
        JsSide.waitFor(() -> tv.getText().toString().contains("code=B200"));
        // Each code read is appended as its own line after the open message, in the order it was
        // written.
        assertEquals("扫描设备打开成功(open the device success)\ncode=A100\ncode=B200\n", tv.getText().toString());
        screen.findViewById(R.id.btn_close).performClick();
        // Closing replaces the whole text instead of appending to it.
        assertEquals("扫描设备关闭成功(close device success)", tv.getText().toString());
        assertFalse(screen.findViewById(R.id.btn_scan).isEnabled());
    }

    @Test
    public void exampleScanScreenTellsWhenThePortCannotOpen() {
        // There is no scan call here, so dev/ttyMT2 does not exist and opening the device fails.
        ExampleScanTest screen = Robolectric.buildActivity(ExampleScanTest.class).setup().get();
        screen.findViewById(R.id.btn_open).performClick();
        assertEquals("扫描设备打开失败(open the device failed)\n", ((TextView) screen.findViewById(R.id.tv)).getText().toString());
        assertFalse(screen.findViewById(R.id.btn_close).isEnabled());
    }

    /** The picker's fields, in order: year, month, day, hour, minute. */
    private static List<NumberPicker> fields(View view, List<NumberPicker> found) {
        // The walk is depth-first with children in index order, so the pickers are collected in
        // layout order, which callers take to be year, month, day, hour, minute.
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fields(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void choosedatetimeShowsTheRangeAndAnswersThePick() {
        JsSide js = new JsSide();
        // Requests a range from 2023-03-10 08:30 to 2023-03-12 18:00.
        js.invoke("choosedatetime", "{\"start\":true,\"startYear\":2023,\"startMonth\":3,\"startDay\":10,\"startHour\":8,\"startMinute\":30,"
                + "\"end\":true,\"endYear\":2023,\"endMonth\":3,\"endDay\":12,\"endHour\":18,\"endMinute\":0}");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> f = fields(dialog.getWindow().getDecorView(), new ArrayList<>());
        // Only the first four pickers are checked: year is fixed at 2023, month at 3, day spans 10
        // to 12 and hour 8 to 18.
        int[][] ranges = {{2023, 2023}, {3, 3}, {10, 12}, {8, 18}};
        for (int i = 0; i < ranges.length; i++) {
            assertEquals(ranges[i][0], f.get(i).getMinValue());
            assertEquals(ranges[i][1], f.get(i).getMaxValue());
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ReadableNativeMap answer = js.answer();
        String[] keys = {"year", "month", "day", "hour", "minute"};
        for (int i = 0; i < keys.length; i++) {
            // Year is compared without padding and the other fields are zero-padded to two digits,
            // so a month value of 3 must come back as "03".
            assertEquals(String.format(i == 0 ? "%d" : "%02d", f.get(i).getValue()), answer.getString(keys[i]));
        }
    }

    @Test
    public void choosedatetimeDefaultsAndMissingStartYear() {
        JsSide js = new JsSide();
        js.invoke("choosedatetime", "{}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker year = fields(dialog.getWindow().getDecorView(), new ArrayList<>()).get(0);
        // With no start or end given, the year picker spans 2020 to 2025.
        assertEquals(2020, year.getMinValue());
        assertEquals(2025, year.getMaxValue());
        dialog.dismiss();
        // Clears the recorded dialogs, so the null check below sees only what the next call shows.
        ShadowDialog.reset();
        // start set to true without startYear makes the call throw NullPointerException before any
        // dialog is shown.
        assertThrows(NullPointerException.class, () -> js.invoke("choosedatetime", "{\"start\":true,\"startMonth\":3}"));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
