/*
 * Checks UploadFileUtil through JsSide. callBack stores the success body or the failure text in
 * the shared fields, and each test waits until the field it expects is set. One test follows the
 * returned AttachUrl to the stored three-byte photo; the other, run inside JsSide.withServerDown,
 * expects only onFail.
 */
package com.zenmetix.cg.zjgzhcg.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenmetix.cg.zjgzhcg.JsSide;
import com.zenmetix.cg.zjgzhcg.task.TaskCallBack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UploadFileUtilTest {
    /**
     * JUnit creates a fresh instance for each test, so both fields start out null in every test.
     */
    String body;
    String failure;

    final TaskCallBack<String> callBack = new TaskCallBack<String>() {
        @Override
        public void onFail(String e) {
            // String.valueOf turns a null e into "null", so failure still becomes non-null and the
            // wait below ends.
            failure = String.valueOf(e);
        }

        @Override
        public void onSuccess(String s) {
            body = s;
        }

        @Override
        public void onFinish() {
        }
    };

    @Test
    public void uploadReachesTheServerSetInCgHost() throws Exception {
        new JsSide();
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        new UploadFileUtil().newUploadAction("rec-7", "tag", photo, callBack);
        JsSide.waitFor(() -> body != null);
        JSONObject attach = new JSONObject(body).getJSONObject("UserArea").getJSONArray("jsonList").getJSONObject(0);
        String url = attach.getString("AttachUrl");
        assertTrue(url, url.startsWith("http://" + System.getProperty("cg.host") + "/"));
        File stored = new File(JsSide.SERVER_DIR, url.substring(url.indexOf('/', 7) + 1));
        assertEquals(3, stored.length());
    }

    @Test
    public void serverDownEndsInOnFail() throws Exception {
        new JsSide();
        JsSide.withServerDown(port -> {
            new UploadFileUtil().uploadWT("rec-8", File.createTempFile("photo", ".jpg"), "", "", callBack);
            JsSide.waitFor(() -> failure != null);
            assertNull(body);
            assertNotNull(failure);
        });
    }
}
