/*
 * Tests the location bridge actions: one-shot getlocation, toggling LocationService, reading its
 * state, and MapActivity for staff positions and the two map actions. It also holds helpers that
 * ChooseInMapTest shares. place builds a Geocoder Address, fix feeds a GPS fix through the
 * LocationManager shadow, and running fills in the running-services list that Robolectric leaves
 * empty. Permission is either granted up front or answered through onRequestPermissionsResult.
 * catuserposition's positions come from the local server that JsSide starts.
 */
package com.zenmetix.cg.zjgzhcg;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.baidu.mapapi.GeoServer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.facebook.react.bridge.ReadableNativeMap;
import com.zenmetix.cg.zjgzhcg.rnplugins.map.MapActivity;
import com.zenmetix.cg.zjgzhcg.service.LocationService;
import com.zenmetix.cg.zjgzhcg.utils.LmmSharePreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** getlocation, locationservice, getlocationservicestate, catuserposition, gisaj and gisadv. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /** A place the Geocoder knows: featureName, street and first address line are the name. */
    static Address place(String name, double lat, double lon, String district) {
        // The locale only tags the Address; its fields are all set below.
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setThoroughfare(name);
        // For example, "人民中路" in "张家港市" gives the line "苏州市张家港市人民中路".
        a.setAddressLine(0, "苏州市" + district + name);
        a.setLocality("苏州市");
        a.setSubLocality(district);
        a.setLatitude(lat);
        a.setLongitude(lon);
        return a;
    }

    static JsSide grantedJsSide() {
        JsSide js = new JsSide();
        // Granting both permissions up front lets the action start without asking.
        shadowOf(js.activity.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        return js;
    }

    /** A GPS fix, 6 s after the last (updates are asked for every 5 s). */
    static void fix(Context context, double lat, double lon) {
        // Advances the main looper's clock so this fix falls outside the update interval measured
        // from the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        // Sets both the wall time and the elapsed realtime so the fix reads as current.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the fix to the listeners registered for the GPS provider.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Runs the callbacks the fix posted to the main looper.
        JsSide.idle();
    }

    @Test
    public void getlocationAnswersOnceWithTheStreetThenStops() {
        JsSide js = grantedJsSide();
        // The single place has the street "人民中路", which is what the answer's address must show.
        shadowOf(GeoServer.geocoder()).setFromLocation(Collections.singletonList(place("人民中路", 31.87, 120.55, "张家港市")));
        js.invoke("getlocation", "{}");
        fix(js.activity, 31.87, 120.55);
        ReadableNativeMap answer = js.answer();
        assertEquals("人民中路", answer.getString("address"));
        assertEquals(31.87, answer.getDouble("lat"), 1e-9);
        assertEquals(120.55, answer.getDouble("lon"), 1e-9);
        // A second fix adds no answer, so updates stopped after the first one.
        fix(js.activity, 31.88, 120.56);
        assertEquals(1, js.answers.size());
    }

    @Test
    public void getlocationAsksFirstAndStartsOnlyOnceAllowed() {
        JsSide js = new JsSide();
        js.invoke("getlocation", "{}");
        LocationManager lm = (LocationManager) js.activity.getSystemService(Context.LOCATION_SERVICE);
        // No GPS request is registered while the permission is still missing.
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        ShadowActivity.PermissionsRequest asked = shadowOf(js.activity).getLastRequestedPermission();
        shadowOf(js.activity.getApplication()).grantPermissions(asked.requestedPermissions);
        // Granting before the result keeps the permission check in step with the 0
        // (PERMISSION_GRANTED) results.
        js.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        fix(js.activity, 31.87, 120.55);
        assertEquals(31.87, js.answer().getDouble("lat"), 1e-9);
        fix(js.activity, 31.88, 120.56);
        assertEquals(1, js.answers.size());
    }

    @Test
    public void getlocationWithLocationRefusedToastsAndNeverAnswers() {
        JsSide js = new JsSide();
        js.invoke("getlocation", "{}");
        ShadowActivity.PermissionsRequest asked = shadowOf(js.activity).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED for both permissions.
        js.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        assertEquals("获取位置信息失败", ShadowToast.getTextOfLatestToast());
        // Besides the toast, a dialog about the refusal stays on screen.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(js.answers.isEmpty());
    }

    /** Robolectric neither runs a started service nor lists it in getRunningServices: the test does Android's part. */
    static void running(Context context, ComponentName... services) {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (ComponentName service : services) {
            // Each entry carries only the service's component name.
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = service;
            infos.add(info);
        }
        // setServices replaces the whole list getRunningServices returns; calling running with no
        // names empties it.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    @Test
    public void locationserviceTogglesTheServiceAndStateReadsIt() {
        JsSide js = grantedJsSide();
        js.invoke("locationservice", "{}");
        // The first call starts the service and answers state 1.
        assertEquals(1, js.answer().getInt("state"));
        Intent started = shadowOf(js.activity).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service, so it is built from the started intent and
        // run through onCreate and onStartCommand (flags 0, startId 1).
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        // The running service puts itself in the foreground with a notification.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        LocationManager lm = (LocationManager) js.activity.getSystemService(Context.LOCATION_SERVICE);
        // While running it holds exactly one GPS update request.
        assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        // Only after being listed as running does getlocationservicestate read 1.
        running(js.activity, started.getComponent());

        js.invoke("getlocationservicestate", "{}");
        assertEquals(1, js.answer().getInt("state"));
        // A second call toggles the service off and answers 0.
        js.invoke("locationservice", "{}");
        assertEquals(0, js.answer().getInt("state"));
        assertEquals(started.getComponent(), shadowOf(js.activity).getNextStoppedService().getComponent());
        // onDestroy must remove the GPS request, which the next line checks.
        service.destroy();
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        running(js.activity);
        js.invoke("getlocationservicestate", "{}");
        assertEquals(0, js.answer().getInt("state"));
        // Reading the state does not start the service.
        assertNull(shadowOf(js.activity).getNextStartedService());
    }

    @Test
    public void catuserpositionMarksAndNamesEachStaffPosition() throws Exception {
        JsSide js = new JsSide();
        js.invoke("catuserposition", "{}");
        // catuserposition opens MapActivity with startActivity, not for a result.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, shadowOf(js.activity).getNextStartedActivity()).setup().get();
        assertEquals("人员位置查询", ((TextView) map.findViewById(R.id.tvTitle)).getText().toString());
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        // The positions arrive from the server: two people, each adding a marker and a text label,
        // so four overlays in all.
        JsSide.waitFor(() -> baiduMap.getOverlays().size() == 4);
        String[] names = {"张三", "李四"};
        double[][] points = {{31.875253, 120.555807}, {31.870118, 120.561230}};
        for (int i = 0; i < 2; i++) {
            // Overlays alternate, so person i's marker is at 2i and its label at 2i+1.
            MarkerOptions marker = (MarkerOptions) baiduMap.getOverlays().get(2 * i);
            TextOptions label = (TextOptions) baiduMap.getOverlays().get(2 * i + 1);
            assertEquals(names[i], label.getText());
            assertEquals(points[i][0], marker.getPosition().latitude, 1e-9);
            assertEquals(points[i][1], marker.getPosition().longitude, 1e-9);
            // Each label sits at its marker's position.
            assertEquals(marker.getPosition(), label.getPosition());
        }

        // the signed-in user's positions are asked for
        LmmSharePreferencesUtil.setValue(js.activity, "loginId", "李四");
        // With loginId set, only that user's positions are shown: one marker and one label.
        js.invoke("catuserposition", "{}");
        MapActivity mine = Robolectric.buildActivity(MapActivity.class, shadowOf(js.activity).getNextStartedActivity()).setup().get();
        List<OverlayOptions> overlays = ((MapView) mine.findViewById(R.id.bmapView)).getMap().getOverlays();
        // Waits for the loading dialog to close, which happens once the positions have been
        // loaded.
        JsSide.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, overlays.size());
        assertEquals("李四", ((TextOptions) overlays.get(1)).getText());

        // with the server down the wait dialog goes away
        JsSide.withServerDown(port -> {
            // The request fails because no server is listening; the dialog must still close,
            // otherwise waitFor times out and fails the test.
            js.invoke("catuserposition", "{}");
            Robolectric.buildActivity(MapActivity.class, shadowOf(js.activity).getNextStartedActivity()).setup();
            JsSide.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
    }

    @Test
    public void gisajAndGisadvOpenTheMap() {
        JsSide js = new JsSide();
        // Both actions open MapActivity; the action name is the assertion message, so a failure
        // names the action that failed.
        for (String action : new String[]{"gisaj", "gisadv"}) {
            js.invoke(action, "{}");
            assertEquals(action, MapActivity.class.getName(),
                    shadowOf(js.activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
