/*
 * Tests the cgPhotos and imagepreview actions. With type takephoto, the bridge starts
 * TakePhotoActivity (request 277), or OcrPhotoActivity (275) for ocrSfz; with type choose it
 * starts an image picker (276). Photos are compressed and uploaded to the local server, landing
 * under STORE in a folder chosen by fileType and recordGuid. The answer lists the stored
 * addresses. The camera and the gallery are replaced by PictureCamera and Gallery. settle waits
 * for the upload threads before the test checks results. setUp grants permissions and registers a
 * camera for each test, and tearDown stops the shared CameraInterface so the next test starts it
 * afresh.
 */
package com.zenmetix.cg.zjgzhcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.ReadableNativeMap;
import com.sun.net.httpserver.HttpServer;
import com.zenmetix.cg.zjgzhcg.choosephoto.OcrPhotoActivity;
import com.zenmetix.cg.zjgzhcg.choosephoto.TakePhotoActivity;
import com.zenmetix.cg.zjgzhcg.choosephoto.camera.CameraInterface;
import com.zenmetix.cg.zjgzhcg.rnplugins.imagepreview.ImagePreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotosTest.PictureCamera.class)
public class PhotosTest {
    /** The device's camera, taking a real JPEG (Robolectric's own hands over byte[0]). */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * The Camera being shadowed, passed back to the picture callback as a real camera would.
         */
        @RealObject Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is called, with a 480 by 360 picture; the shutter and raw
            // callbacks are ignored.
            jpeg.onPictureTaken(jpeg(480, 360), camera);
        }
    }

    /** The device's gallery (Robolectric's own needs native SQLite), holding the picked image. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; gallery() sets the path, and
         * null gives a row with no file path.
         */
        static String picked;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers one row whatever the uri, holding only the path, so the projection is
            // expected to ask for a single column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{picked});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Uploads are written here, inside the server's data dir, so tests can count and inspect the
     * stored files.
     */
    static final File STORE = new File(JsSide.SERVER_DIR, "zjgszcg_2019/QingWuMana/AttachStorage");
    JsSide js;

    @Before
    public void setUp() {
        // Camera 0 with default info, so the screen finds a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        js = new JsSide();
    }

    @After
    public void tearDown() {
        // CameraInterface is a shared instance, so each test stops its camera to keep it from
        // carrying over.
        CameraInterface.getInstance().doStopCamera();
    }

    /** A noisy picture, so that it is over Luban's 100 KB and gets compressed. */
    static byte[] jpeg(int w, int h) {
        // Seeding with w*h makes each size give the same bytes on every run; 480 by 360 seeds
        // 172800.
        Random random = new Random(w * h);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            // Full alpha with random RGB; the noise keeps the JPEG large.
            pixels[i] = 0xff000000 | random.nextInt(0xffffff);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Puts a picture on the server and returns its address. */
    static String serve(String name, int w, int h) throws Exception {
        Files.write(new File(JsSide.SERVER_DIR, name).toPath(), jpeg(w, h));
        // The address is built from the cg.host property JsSide set, so the picture is fetched
        // from the local server.
        return "http://" + System.getProperty("cg.host") + "/" + name;
    }

    /** Runs the main looper until the uploads and deletes under way have answered. */
    static void settle() {
        JsSide.idle();
        // RxJava's new-thread scheduler names its threads "RxNewThreadScheduler-n"; once none are
        // left, the uploads and deletes have ended.
        JsSide.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("RxNewThread")));
        // Runs the results those threads posted back to the main thread.
        JsSide.idle();
    }

    static File[] files(File dir) {
        // listFiles gives null for a folder not created yet; returning an empty array lets counts
        // read 0.
        File[] files = dir.listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    Intent started(Class<?> screen, int request) {
        ShadowActivity.IntentForResult started = shadowOf(js.activity).getNextStartedActivityForResult();
        // A null screen means an implicit intent such as the picker's, which has no component.
        assertEquals(screen == null ? null : new ComponentName(js.activity, screen), started.intent.getComponent());
        assertEquals(request, started.requestCode);
        return started.intent;
    }

    TakePhotoActivity camera(String json) {
        js.invoke("cgPhotos", json);
        return Robolectric.buildActivity(TakePhotoActivity.class, started(TakePhotoActivity.class, 277)).setup().get();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    /** Puts a picture in the gallery and returns the address the picker hands back for it. */
    static Uri gallery(String name) throws Exception {
        // The picked file goes in the app's external files dir; the provider hands back its
        // absolute path.
        File picked = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Files.write(picked.toPath(), jpeg(480, 360));
        Gallery.picked = picked.getAbsolutePath();
        // Registers Gallery under MediaStore's authority, so queries on the picked uri reach it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The provider ignores the uri, so the appended id only makes it look like a gallery
        // entry.
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
    }

    /** Completes the screen: it answers the one photo stored in dir. */
    static void completeAnswersTheOnePhotoIn(TakePhotoActivity screen, String dir) {
        click(screen, R.id.info);
        File[] uploaded = files(new File(STORE, dir));
        assertEquals(1, uploaded.length);
        // Each address in imgs ends in ";", so the last one ends with the stored file's name and
        // ";".
        assertTrue(shadowOf(screen).getResultIntent().getStringExtra("imgs").endsWith("/" + uploaded[0].getName() + ";"));
    }

    @Test
    public void takephotoUploadsEachPhotoAtOnceAndCompleteAnswers() throws Exception {
        // An existing 40 by 30 photo already on the server, listed when the screen opens.
        String old = serve("old.jpg", 40, 30);
        TakePhotoActivity screen = camera("{type:'takephoto',fileType:'jycxPj',recordGuid:'r1',photos:[{url:'" + old + "',guid:'g0'}]}");
        RecyclerView list = screen.findViewById(R.id.recy_photo);
        // Waits until the existing photo's row has loaded its thumbnail from the server.
        JsSide.waitFor(() -> list.getChildCount() == 1 && thumbnail(list, 0) != null);

        // Taking a picture uploads it at once: jycxPj with record r1 goes to JYAJ/r1/01.
        click(screen, R.id.picture);
        File[] uploaded = files(new File(STORE, "JYAJ/r1/01"));
        assertEquals(1, uploaded.length);
        // the compressed copy in extPath went up, not the picture itself
        assertTrue(Arrays.stream(files(new File(TakePhotoActivity.extPath))).anyMatch(f -> f.length() == uploaded[0].length()));

        click(screen, R.id.info);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Hands the screen's result to MainActivity by hand, as the system would.
        js.activity.onActivityResult(277, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        ReadableNativeMap answer = js.answer();
        String stored = "http://" + System.getProperty("cg.imghost") + "/zjgszcg_2019/QingWuMana/AttachStorage/JYAJ/r1/01/" + uploaded[0].getName();
        // The old address comes first, then the new one on the cg.imghost host, each followed by
        // ";".
        assertEquals(old + ";" + stored + ";", answer.getString("imgs"));
        assertEquals("", answer.getString("ajbh"));
        // Matches each guid being followed by a comma: "g0" for the old photo, and an empty guid
        // for the new one.
        assertEquals("g0,,", answer.getString("guids"));

        // the returned address is served back: the next call's list and imagepreview show the photo
        TakePhotoActivity again = camera("{type:'takephoto',fileType:'jycxPj',recordGuid:'r1',photos:[{url:'" + stored + "'}]}");
        RecyclerView relist = again.findViewById(R.id.recy_photo);
        JsSide.waitFor(() -> relist.getChildCount() == 1 && thumbnail(relist, 0) != null);
        js.invoke("imagepreview", "{imgs:'" + stored + "'}");
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, shadowOf(js.activity).getNextStartedActivity()).setup().get();
        JsSide.waitFor(() -> shown(preview.findViewById(R.id.iv_preview), true));
    }

    @Test
    public void eachFileTypeUploadsToItsFolderAndDeletingRemovesItThere() {
        // Each pair is a fileType and the folder its uploads land in for record r2.
        String[][] routes = {{"jycxZp", "JYAJ/r2/02"}, {"ybaj_zj", "YBAJ/r2/ajzj"}, {"ybaj_xc", "YBAJ/r2/xcczws"},
                {"ssj_fk", "FK/r2"}, {"ssj_hf", "HF/r2"}, {"adImg", "ADIMG/r2"}, {"dbdcaj", "NEW/r2"},
                {"wttx", "WTTX/r2"}, {"xcwt", "WT/r2"}};
        for (String[] route : routes) {
            TakePhotoActivity screen = camera("{type:'takephoto',fileType:'" + route[0] + "',recordGuid:'r2'}");
            click(screen, R.id.picture);
            File dir = new File(STORE, route[1]);
            assertEquals(route[0], 1, files(dir).length);
            RecyclerView list = screen.findViewById(R.id.recy_photo);
            JsSide.waitFor(() -> list.getChildCount() == 1);
            // Tapping the row's delete removes the photo, and settle waits for the server file to
            // be deleted.
            list.getChildAt(0).findViewById(R.id.tv_del).performClick();
            settle();
            assertEquals(route[0], 0, files(dir).length);
        }
    }

    @Test
    public void cpglAndWttxCompleteOnlyWithThreePhotos() throws Exception {
        String old = serve("old3.jpg", 40, 30);
        // Each pair is a fileType and its upload folder; both require exactly three photos before
        // completing.
        for (String[] type : new String[][]{{"cpgl", "WT/r3"}, {"wttx", "WTTX/r3"}}) {
            ShadowToast.reset();
            TakePhotoActivity screen = camera("{type:'takephoto',fileType:'" + type[0] + "',recordGuid:'r3',photos:[{url:'" + old + "'}]}");
            click(screen, R.id.picture);
            click(screen, R.id.info);
            // With too few photos, complete only toasts and the screen stays open.
            assertEquals("请选择3张照片上传", ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
            click(screen, R.id.picture);
            click(screen, R.id.picture);
            click(screen, R.id.picture); // a fourth is not taken
            // Two photos were uploaded, which with the old one make the three that complete
            // answers.
            assertEquals(2, files(new File(STORE, type[1])).length);
            click(screen, R.id.info);
            // Splitting on ";" gives three addresses, one per photo.
            assertEquals(3, shadowOf(screen).getResultIntent().getStringExtra("imgs").split(";").length);
        }
    }

    @Test
    public void cancelClosesTheCameraWithoutAnswer() {
        TakePhotoActivity screen = camera("{type:'takephoto',fileType:'jycxPj',recordGuid:'r4'}");
        // Cancel finishes the screen with RESULT_CANCELED, so no answer reaches the callback.
        click(screen, R.id.cancel);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void ocrTakesOnePhotoAndAnswersItsPath() {
        // The ocrSfz fileType opens OcrPhotoActivity with request 275 instead of the usual camera
        // screen.
        js.invoke("cgPhotos", "{type:'takephoto',fileType:'ocrSfz'}");
        OcrPhotoActivity screen = Robolectric.buildActivity(OcrPhotoActivity.class, started(OcrPhotoActivity.class, 275)).setup().get();
        click(screen, R.id.picture);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        js.activity.onActivityResult(275, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // The answer is a local file path that decodes as an image; this screen does not upload.
        assertNotNull(BitmapFactory.decodeFile(js.answer().getString("imgs")));
    }

    @Test
    public void choosePicksAnImageThenCompressesUploadsAndAnswers() throws Exception {
        Uri uri = gallery("picked.jpg");
        File picked = new File(Gallery.picked);
        // Each entry is fileType, recordGuid and a pattern for the stored path; ybaj_xc with an
        // empty recordGuid still gets a folder, matched here by [^/]+.
        String[][] routes = {{"jycxPj", "r5", "JYAJ/r5/01/[^/]+"}, {"ybaj_xc", "", "YBAJ/[^/]+/xcczws/[^/]+"}, {"dbdcaj", "r5", "NEW/r5/[^/]+"}};
        for (String[] route : routes) {
            js.invoke("cgPhotos", "{type:'choose',fileType:'" + route[0] + "',recordGuid:'" + route[1] + "'}");
            Intent pick = started(null, 276);
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            assertEquals("image/*", pick.getType());
            // The picker's result carries the gallery uri, which MainActivity resolves through
            // Gallery to a file.
            js.activity.onActivityResult(276, Activity.RESULT_OK, new Intent().setData(uri));
            ReadableNativeMap answer = js.answer();
            // The part after "AttachStorage/" is the file's path under STORE.
            String stored = answer.getString("imgs").split("AttachStorage/")[1];
            assertTrue(stored, stored.matches(route[2]));
            File file = new File(STORE, stored);
            // The stored file is the compressed copy, smaller than the picked original.
            assertTrue(file.length() > 0 && file.length() < picked.length());
            // Only the ybaj types answer an ajbh starting with "SL".
            assertEquals(route[0].startsWith("ybaj"), answer.getString("ajbh").startsWith("SL"));
            // Only dbdcaj answers a guid: the stored file's name without ".jpg"; the others answer
            // an empty string.
            assertEquals(route[0].equals("dbdcaj") ? file.getName().replace(".jpg", "") : "", answer.getString("guids"));
        }

        // a gallery entry with no file path is told, not a crash
        Gallery.picked = null;
        js.invoke("cgPhotos", "{type:'choose',fileType:'jycxPj',recordGuid:'r5'}");
        js.activity.onActivityResult(276, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureTakenInLandscapeIsTurnedUpright() {
        js.invoke("cgPhotos", "{type:'takephoto',fileType:'jycxPj',recordGuid:'r6'}");
        ActivityController<TakePhotoActivity> controller = Robolectric.buildActivity(TakePhotoActivity.class, started(TakePhotoActivity.class, 277));
        // The accelerometer is added before setup, so the screen finds it when it registers for
        // sensor events.
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        TakePhotoActivity screen = controller.setup().get();
        // Gravity of 9.8 along x means the device is lying on its side, in landscape.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 0, 0}).build());
        click(screen, R.id.picture);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(files(new File(STORE, "JYAJ/r6/01"))[0].getPath(), size);
        // Only the bounds are decoded: the stored photo is taller than wide, although the camera
        // gave 480 by 360.
        assertTrue(size.outHeight > size.outWidth);
    }

    @Test
    public void completeWhileTheNewestUploadIsUnderWayWaitsForItAndSendsItOnce() {
        TakePhotoActivity screen = camera("{type:'takephoto',fileType:'jycxZp',recordGuid:'r7'}");
        // Counts the compressed copies before the picture is taken.
        int compressed = files(new File(TakePhotoActivity.extPath)).length;
        screen.findViewById(R.id.picture).performClick();
        // Runs the main looper one task at a time until the new compressed copy appears, so
        // complete is tapped while its upload is still under way.
        while (files(new File(TakePhotoActivity.extPath)).length == compressed) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Exactly one file lands on the server, so the upload that was under way is not sent a
        // second time.
        completeAnswersTheOnePhotoIn(screen, "JYAJ/r7/02");
    }

    @Test
    public void aPhotoTheServerRefusedIsSentAgainOnComplete() throws Exception {
        TakePhotoActivity screen = camera("{type:'takephoto',fileType:'jycxPj',recordGuid:'r8'}");
        JsSide.withServerDown(port -> {
            // A server on the same port that answers result 500 to every request, so the upload
            // reaches it and is refused.
            HttpServer refusing = HttpServer.create(new InetSocketAddress(port), 0);
            refusing.createContext("/", ex -> {
                ex.getRequestBody().readAllBytes();
                byte[] body = "{\"result\":500,\"msg\":\"busy\"}".getBytes();
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            refusing.start();
            try {
                click(screen, R.id.picture);
            } finally {
                // Stopped so that withServerDown can start the usual server again on this port.
                refusing.stop(0);
            }
        });
        // On complete, the refused photo is sent again and now lands in its folder.
        completeAnswersTheOnePhotoIn(screen, "JYAJ/r8/01");
    }

    @Test
    public void anAdImgOrDbdcajUploadThatCannotReachTheServerIsTold() throws Exception {
        Uri uri = gallery("unsent.jpg");
        JsSide.withServerDown(port -> {
            // For adImg and dbdcaj, both the choose path and the camera's complete toast the
            // upload error when no server is reachable.
            for (String type : new String[]{"adImg", "dbdcaj"}) {
                ShadowToast.reset();
                js.invoke("cgPhotos", "{type:'choose',fileType:'" + type + "',recordGuid:'r9'}");
                js.activity.onActivityResult(276, Activity.RESULT_OK, new Intent().setData(uri));
                settle();
                assertEquals(type, "图片上传出错", ShadowToast.getTextOfLatestToast());

                ShadowToast.reset();
                TakePhotoActivity screen = camera("{type:'takephoto',fileType:'" + type + "',recordGuid:'r9'}");
                click(screen, R.id.picture);
                click(screen, R.id.info);
                assertEquals(type, "图片上传出错", ShadowToast.getTextOfLatestToast());
                // The loading dialog is closed after the failure.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        });
    }

    @Test
    public void anotherTypeOnlyToasts() {
        // A type other than takephoto or choose only toasts and never calls the callback.
        js.invoke("cgPhotos", "{type:'scan'}");
        assertEquals("cgPhotos方法中,type参数不对", ShadowToast.getTextOfLatestToast());
        assertTrue(js.answers.isEmpty());
    }

    @Test
    public void imagepreviewListsAllAndShowsTheFirstThenATappedOneLarge() throws Exception {
        // Two pictures: one 60 by 20 (wide) and one 20 by 60 (tall).
        String wide = serve("wide.jpg", 60, 20);
        String tall = serve("tall.jpg", 20, 60);
        js.invoke("imagepreview", "{imgs:'" + wide + ";" + tall + "'}");
        ImagePreviewActivity screen = Robolectric.buildActivity(ImagePreviewActivity.class, shadowOf(js.activity).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycle);
        ImageView large = screen.findViewById(R.id.iv_preview);
        // the thumbnails are cropped square, the large one keeps its shape
        JsSide.waitFor(() -> list.getChildCount() == 2 && thumbnail(list, 0) != null && thumbnail(list, 1) != null && shown(large, true));
        // Tapping the second thumbnail shows the tall picture large.
        list.getChildAt(1).performClick();
        JsSide.waitFor(() -> shown(large, false));
    }

    static Drawable thumbnail(RecyclerView list, int row) {
        // Null until the row's image has loaded.
        return ((ImageView) list.getChildAt(row).findViewById(R.id.iv_photo)).getDrawable();
    }

    /** Whether the view shows a loaded image, wide or tall. */
    static boolean shown(ImageView view, boolean wide) {
        Drawable image = view.getDrawable();
        // The comparison binds before ==, so this checks whether width > height matches wide.
        return image != null && image.getIntrinsicWidth() > image.getIntrinsicHeight() == wide;
    }
}
