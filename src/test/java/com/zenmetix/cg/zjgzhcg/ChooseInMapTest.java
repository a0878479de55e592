/*
 * Tests chooselocation: the bridge starts ChooseInMapActivity for result with request 34, and the
 * test builds that screen from the started intent. The test then drives it through the Geocoder
 * shadow's places, a long press, row clicks and the confirm button. result() hands the screen's
 * result back to MainActivity, which makes the callback answer. open must run first, because
 * map(), rows() and result() all use the screen and started fields it sets.
 */
package com.zenmetix.cg.zjgzhcg;

import static com.zenmetix.cg.zjgzhcg.LocationTest.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.GeoServer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.facebook.react.bridge.ReadableNativeMap;
import com.zenmetix.cg.zjgzhcg.rnplugins.map.ChooseInMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** chooselocation: ChooseInMapActivity, its search, long press, list and result (request 34). */
@RunWith(RobolectricTestRunner.class)
public class ChooseInMapTest {
    /**
     * JUnit creates a new test instance per test, so each test gets its own MainActivity and
     * answer list.
     */
    JsSide js = new JsSide();
    /**
     * Kept so result() can deliver the screen's result against the intent that started it.
     */
    ShadowActivity.IntentForResult started;
    ChooseInMapActivity screen;

    void open(String args) {
        js.invoke("chooselocation", args);
        started = shadowOf(js.activity).getNextStartedActivityForResult();
        assertEquals(34, started.requestCode);
        // setup() takes the screen through create, start and resume, as a real launch would.
        screen = Robolectric.buildActivity(ChooseInMapActivity.class, started.intent).setup().get();
    }

    BaiduMap map() {
        return ((MapView) screen.findViewById(R.id.bmapView)).getMap();
    }

    /** The rows shown: name, and "✓" when checked. */
    List<String> rows() {
        // Runs pending main-thread work first, so list updates posted by the screen are applied
        // before the rows are read.
        JsSide.idle();
        RecyclerView list = screen.findViewById(R.id.recy_address);
        // Robolectric does not lay out views by itself; measuring and laying out at 480 by 2000
        // makes the RecyclerView create its row views, so getChildCount counts the rows shown.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_name)).getText()
                    + (row.findViewById(R.id.iv_sure).getVisibility() == View.VISIBLE ? "✓" : ""));
        }
        return rows;
    }

    /** The screen's result handed back to MainActivity, as Android would; the callback's answer. */
    ReadableNativeMap result() {
        // The screen must already have called finish, which the confirm button does once an
        // address is set.
        assertTrue(screen.isFinishing());
        // receiveResult passes the result code and intent to MainActivity's onActivityResult as
        // the system would; the callback answers from there.
        shadowOf(js.activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return js.answer();
    }

    @Test
    public void searchLongPressPickAndConfirm() {
        open("{\"lat\":31.87,\"lon\":120.55}");
        assertEquals(31.87, map().getMapStatus().target.latitude, 1e-9);
        // The passed coordinates both centre the map and place a marker as the first overlay.
        assertEquals(120.55, ((MarkerOptions) map().getOverlays().get(0)).getPosition().longitude, 1e-9);

        shadowOf(GeoServer.geocoder()).setFromLocation(Arrays.asList(place("杨舍镇", 31.8703, 120.5502, "张家港市"),
                place("步行街", 31.8710, 120.5490, "张家港市"), place("观前街", 31.3200, 120.6300, "姑苏区")));
        ((SearchView) screen.findViewById(R.id.search)).setQuery("街", true);
        // The rows come from the Geocoder's results, not from matching the query text: "杨舍镇" has
        // no "街" yet is listed, and only the first two of the three places appear.
        assertEquals(Arrays.asList("杨舍镇", "步行街"), rows());

        // A long press on the map checks the first row.
        screen.findViewById(R.id.bmapView).performLongClick();
        assertEquals(Arrays.asList("杨舍镇✓", "步行街"), rows());
        ((RecyclerView) screen.findViewById(R.id.recy_address)).getChildAt(1).performClick();
        assertEquals(Arrays.asList("杨舍镇", "步行街✓"), rows());
        screen.findViewById(R.id.tvRightTxt).performClick();
        ReadableNativeMap answer = result();
        // The answer joins the address line and the feature name: "苏州市张家港市步行街" followed by "步行街".
        assertEquals("苏州市张家港市步行街步行街", answer.getString("address"));
        assertEquals(31.8710, answer.getDouble("lat"), 1e-9);
        assertEquals(120.5490, answer.getDouble("lon"), 1e-9);
    }

    /** 确定 with no address chosen: the dialog asks for one; answer it with the text typed. */
    void confirmTyping(String typed) {
        // With no address chosen, confirm opens an AlertDialog that holds a text field.
        screen.findViewById(R.id.tvRightTxt).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work the button click posted run before the test checks the outcome.
        JsSide.idle();
    }

    @Test
    public void withNoAddressConfirmAsksForOne() {
        open("{\"lat\":31.87,\"lon\":120.55}");
        confirmTyping("");
        assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
        // An empty entry only toasts, and the screen stays open.
        assertFalse(screen.isFinishing());
        confirmTyping("沙洲中路1号");
        ReadableNativeMap answer = result();
        // The typed text becomes the address, paired with the coordinates given at open, since no
        // place was picked.
        assertEquals("沙洲中路1号", answer.getString("address"));
        assertEquals(31.87, answer.getDouble("lat"), 1e-9);
        assertEquals(120.55, answer.getDouble("lon"), 1e-9);
    }

    @Test
    public void withoutCoordinatesOnceLocationIsAllowedTheFirstFixIsCentredAndListed() {
        // Empty strings for lat and lon count as no coordinates, so the screen asks for location
        // permission.
        open("{\"lat\":\"\",\"lon\":\"\"}");
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        for (String permission : asked.requestedPermissions) {
            // Reporting that a rationale should be shown makes the refusal one the screen may ask
            // about again, so it shows its reminder dialog.
            shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // -1 is PERMISSION_DENIED, one for each permission asked.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        assertEquals("获取位置信息失败", ShadowToast.getTextOfLatestToast());
        android.app.AlertDialog remind = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("获取位置信息需要相关权限，请允许", shadowOf(remind).getMessage().toString());
        remind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JsSide.idle();
        ShadowActivity.PermissionsRequest again = shadowOf(screen).getLastRequestedPermission();
        // The reminder's positive button requests the permissions again, as a new request with the
        // same request code.
        assertNotSame(asked, again);
        assertEquals(asked.requestCode, again.requestCode);

        // Granting before the result keeps the permission check in step with the 0
        // (PERMISSION_GRANTED) results.
        shadowOf(screen.getApplication()).grantPermissions(again.requestedPermissions);
        screen.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, new int[]{0, 0});
        shadowOf(GeoServer.geocoder()).setFromLocation(Arrays.asList(place("杨舍镇", 31.8703, 120.5502, "张家港市"),
                place("步行街", 31.8710, 120.5490, "张家港市")));
        // The first fix centres the map on it and lists the Geocoder's places, with the first one
        // checked.
        LocationTest.fix(screen, 31.87, 120.55);
        assertEquals(31.87, map().getMapStatus().target.latitude, 1e-9);
        assertEquals(120.55, map().getMapStatus().target.longitude, 1e-9);
        assertEquals(Arrays.asList("杨舍镇✓", "步行街"), rows());

        // a later fix leaves the picked address's coordinates as they are
        ((RecyclerView) screen.findViewById(R.id.recy_address)).getChildAt(1).performClick();
        // This fix comes after the second row was picked; the answer still carries that row's own
        // coordinates.
        LocationTest.fix(screen, 31.90, 120.60);
        screen.findViewById(R.id.tvRightTxt).performClick();
        ReadableNativeMap answer = result();
        assertEquals(31.8710, answer.getDouble("lat"), 1e-9);
        assertEquals(120.5490, answer.getDouble("lon"), 1e-9);
    }
}
