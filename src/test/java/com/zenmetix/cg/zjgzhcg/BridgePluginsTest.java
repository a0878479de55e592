/*
 * Drives the simple RNJsBridge actions through JsSide and checks what each one leaves behind: a
 * toast, a dialog, a log entry, or an answer passed to the callback. Each test builds its own
 * JsSide, which starts MainActivity; the push-token tests rely on the token MainActivity stored
 * under "pushToken" at startup.
 */
package com.zenmetix.cg.zjgzhcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableNativeMap;
import com.zenmetix.cg.zjgzhcg.utils.LmmSharePreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The plain bridge actions, invoked as JS does through RNJsBridge. */
@RunWith(RobolectricTestRunner.class)
public class BridgePluginsTest {

    @Test
    public void showinfoToastsTheInfoAndNothingWithoutIt() {
        JsSide js = new JsSide();
        // With no "info" key nothing is shown, so the latest toast is still null.
        js.invoke("showinfo", "{}");
        assertNull(ShadowToast.getTextOfLatestToast());
        js.invoke("showinfo", "{\"info\":\"你好\"}");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        // a whole number past int's range, such as a time in milliseconds, arrives whole
        js.invoke("showinfo", "{\"info\":1600000000000}");
        // Gson parses JSON numbers in a Map into Double, whose toString would give "1.6E12"; the
        // toast must still show the plain digits.
        assertEquals("1600000000000", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showloadingThenHideloading() {
        JsSide js = new JsSide();
        js.invoke("showloading", "{}");
        // Keeps the loading dialog that showloading opened, so the same instance can be checked
        // after hideloading.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("正在加载", ((TextView) dialog.findViewById(R.id.tvTips)).getText().toString());
        js.invoke("hideloading", "{}");
        // hideloading closes the dialog that showloading opened rather than a new one.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deviceinfoNamesPdaModelsPda() {
        JsSide js = new JsSide();
        // ShadowBuild.setModel changes the Build.MODEL the action reads: both handheld model names
        // answer "pda", while "Pixel 8" comes back unchanged.
        ShadowBuild.setModel("Hand-held Terminal");
        js.invoke("deviceinfo", "{}");
        // answer() reads the answers in order, so each invoke's answer is taken before the next
        // invoke.
        assertEquals("pda", js.answer().getString("device"));
        ShadowBuild.setModel("PDA");
        js.invoke("deviceinfo", "{}");
        assertEquals("pda", js.answer().getString("device"));
        ShadowBuild.setModel("Pixel 8");
        js.invoke("deviceinfo", "{}");
        assertEquals("Pixel 8", js.answer().getString("device"));
    }

    @Test
    public void getPushTokenAnswersTheTokenRegisteredAtStart() {
        JsSide js = new JsSide();
        // The token MainActivity stored at startup; the test needs it to be non-empty.
        String registered = LmmSharePreferencesUtil.getValue(js.activity, "pushToken");
        assertFalse(registered.isEmpty());
        js.invoke("getPushToken", "{}");
        ReadableNativeMap answer = js.answer();
        assertEquals(registered, answer.getString("token"));
        assertEquals("android", answer.getString("type"));
    }

    @Test
    public void getPushTokenWithoutTokenToastsAndNeverAnswers() {
        JsSide js = new JsSide();
        // An empty stored token takes the failure path.
        LmmSharePreferencesUtil.setValue(js.activity, "pushToken", "");
        js.invoke("getPushToken", "{}");
        assertEquals("推送Token获取失败,请联系管理员", ShadowToast.getTextOfLatestToast());
        // The failure is also recorded as an event, logged under the MobclickAgent tag as the
        // first entry.
        assertEquals("event pushTokenFail {}", ShadowLog.getLogsForTag("MobclickAgent").get(0).msg);
        // The callback is never called on this path.
        assertTrue(js.answers.isEmpty());
    }

    @Test
    public void getversionAnswersTheBuildVersion() {
        JsSide js = new JsSide();
        js.invoke("getversion", "{}");
        ReadableNativeMap answer = js.answer();
        assertEquals(BuildConfig.VERSION_NAME, answer.getString("versionName"));
        assertEquals(BuildConfig.VERSION_CODE, answer.getInt("versionCode"));
    }
}
