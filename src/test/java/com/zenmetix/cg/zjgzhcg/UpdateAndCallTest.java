/*
 * Robolectric tests for the updateApp, saveUserInfo and logout bridge calls and for the call and
 * ring services, driving an activity through the JsSide helper. The update tests put an APK in
 * JsSide.SERVER_DIR and fetch it from the cg.host address. They confirm the dialog, run the
 * DownloadAppService the activity asked for by hand, and check the progress dialog and the install
 * intent. The call tests log in through saveUserInfo and then check which services the activity
 * starts and stops. The default EventBus, FileProvider's path cache and ProfileManager's login
 * flag are reset before and after every test, so no state carries over.
 */
package com.zenmetix.cg.zjgzhcg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.example.trtslogin.model.ProfileManager;
import com.zenmetix.cg.zjgzhcg.service.CallService;
import com.zenmetix.cg.zjgzhcg.service.DownloadAppService;
import com.zenmetix.cg.zjgzhcg.service.RingtonePlayingService;
import com.zenmetix.cg.zjgzhcg.utils.LmmSharePreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

/** updateApp with the download service and install; the IM login and the call/ring services. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndCallTest {
    /**
     * Statics outlive a test in Robolectric's sandbox, unlike in the app's one process: MainActivities
     * of earlier tests stay subscribed, FileProvider keeps the first test's files dir, and the
     * sign-in stand-in stays logged in (later tests' MainActivity.onResume would start CallService).
     */
    @Before
    @After
    public void freshStatics() {
        // With the default instance set to null, the next EventBus.getDefault() builds a new bus,
        // so subscribers left by earlier tests are dropped.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Forces the logged-out state, because loggedIn asserts that onResume starts no service
        // before the login.
        ReflectionHelpers.setField(ProfileManager.getInstance(), "login", false);
    }

    /** updateApp, confirmed: runs the download service the app started, as Android would. */
    private static void confirmUpdate(JsSide js, String url) {
        // The dialog title is built from version_no, and content becomes the message, as the next
        // two checks show.
        js.invoke("updateApp", "{\"url\":\"" + url + "\",\"content\":\"修复若干问题\",\"version_no\":\"3.2.6\"}");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本3.2.6", ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("修复若干问题", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's pending main-thread work, so the service start is recorded before it is
        // read.
        JsSide.idle();
        Intent intent = shadowOf(js.activity).getNextStartedService();
        // Robolectric only records startService, so the service is built from the captured intent
        // and given a single start command.
        ServiceController<DownloadAppService> service = Robolectric.buildService(DownloadAppService.class, intent).create().startCommand(0, 1);
        // The service stops itself after both a successful and a failed download, so this wait
        // ends in both update tests.
        JsSide.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // Runs whatever the service posted to the main thread before the caller checks the dialog
        // and the intents.
        JsSide.idle();
    }

    @Test
    public void updateAppDownloadsShowsProgressAndInstalls() throws Exception {
        byte[] apk = new byte[50000];
        // The fixed seed gives the same 50000 bytes on every run, so the installed file can be
        // compared byte for byte.
        new Random(7).nextBytes(apk);
        Files.write(new File(JsSide.SERVER_DIR, "cg-3.2.6.apk").toPath(), apk);
        JsSide js = new JsSide();
        confirmUpdate(js, "http://" + System.getProperty("cg.host") + "/cg-3.2.6.apk");
        // The progress dialog was shown at some point and is dismissed by the end, with its max
        // and progress both equal to 50000.
        assertTrue(ShadowDialog.getShownDialogs().contains(js.activity.pd));
        assertFalse(js.activity.pd.isShowing());
        assertEquals(apk.length, js.activity.pd.getMax());
        assertEquals(apk.length, js.activity.pd.getProgress());
        Intent install = shadowOf(js.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is saved as update.apk in the files dir and exposed through the fileprovider
        // authority under the download path.
        assertEquals("content://com.zenmetix.cg.zjgzhcg.fileprovider/download/update.apk", install.getDataString());
        assertArrayEquals(apk, Files.readAllBytes(new File(js.activity.getFilesDir(), "update.apk").toPath()));
    }

    @Test
    public void updateFromMissingOrUnreachableUrlInstallsNothing() {
        JsSide js = new JsSide();
        // One URL points to a file missing from the server and the other to port 1 on the local
        // host; neither run may start an install.
        confirmUpdate(js, "http://" + System.getProperty("cg.host") + "/no-such.apk");
        confirmUpdate(js, "http://127.0.0.1:1/cg.apk");
        assertFalse(js.activity.pd.isShowing());
        assertNull(shadowOf(js.activity).getNextStartedActivity());
    }

    /** saveUserInfo, then the CallService start that follows the IM login. */
    private static JsSide loggedIn() {
        JsSide js = new JsSide();
        assertNull(shadowOf(js.activity).getNextStartedService()); // onResume, not logged in yet
        js.invoke("saveUserInfo", "{\"loginId\":\"wangwu\",\"deptCode\":\"3205\"}");
        // The login finishes asynchronously, so the test polls until a service start has been
        // recorded.
        JsSide.waitFor(() -> shadowOf(js.activity).peekNextStartedService() != null);
        assertEquals(CallService.class.getName(), shadowOf(js.activity).getNextStartedService().getComponent().getClassName());
        return js;
    }

    @Test
    public void saveUserInfoStoresUserAndLogsIntoCallService() {
        JsSide js = new JsSide();
        assertThrows(NullPointerException.class, () -> js.invoke("saveUserInfo", "{\"deptCode\":\"3205\"}"));
        // Concatenating both reads checks that neither key was stored after the failed call.
        assertEquals("", LmmSharePreferencesUtil.getValue(js.activity, "loginId") + LmmSharePreferencesUtil.getValue(js.activity, "deptCode"));
        JsSide logged = loggedIn();
        assertEquals("wangwu", LmmSharePreferencesUtil.getValue(logged.activity, "loginId"));
        assertEquals("3205", LmmSharePreferencesUtil.getValue(logged.activity, "deptCode"));
        assertTrue(ProfileManager.getInstance().isLogin());
        // The start above was only recorded, so CallService is built directly and must go to the
        // foreground with a notification.
        CallService service = Robolectric.buildService(CallService.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void onResumeStartsCallServiceAgain() {
        JsSide js = loggedIn();
        // A pause and resume while logged in must make onResume start CallService again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(js.activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(js.activity);
        assertEquals(CallService.class.getName(), shadowOf(js.activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void logoutStopsCallService() {
        JsSide out = new JsSide();
        out.invoke("logout", "{}");
        // Logging out before any login stops no service.
        assertNull(shadowOf(out.activity).getNextStoppedService());
        JsSide js = loggedIn();
        js.invoke("logout", "{}");
        assertEquals(CallService.class.getName(), shadowOf(js.activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void stringEventStopsVibrationAndRingtone() {
        JsSide js = new JsSide();
        Vibrator vibrator = (Vibrator) js.activity.getSystemService(Vibrator.class);
        // A 60-second vibration is still running when the event arrives, so stopping it can be
        // observed.
        vibrator.vibrate(60000);
        // A plain String event on the default bus must stop both the vibration and
        // RingtonePlayingService.
        EventBus.getDefault().post("hangup");
        // Runs any delivery posted to the main thread before the checks.
        JsSide.idle();
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(RingtonePlayingService.class.getName(), shadowOf(js.activity).getNextStoppedService().getComponent().getClassName());
    }
}
