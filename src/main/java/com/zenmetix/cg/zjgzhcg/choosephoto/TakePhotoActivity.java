/*
 * Runs a camera screen that takes photos, compresses each one and uploads it at once to a server
 * call chosen by the "type" extra, then hands the uploaded addresses back to the caller. onCreate
 * reads the intent extras and fills the thumbnail list with photos passed in as already uploaded.
 * It then asks for camera and storage permission before the preview is added. A shutter press goes
 * through CameraInterface to onTakePictureSuccess, which rotates and re-saves the shot, compresses
 * it with Luban, appends it to fileLst and calls uploadItem. fileLst, uploadCount and isUpload are
 * shared by these callbacks and uploadAllFile, which sends pending items one per call and finishes
 * the activity once it has nothing left it may send.
 */
package com.zenmetix.cg.zjgzhcg.choosephoto;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.zenmetix.cg.zjgzhcg.AppBaseActivity;
import com.zenmetix.cg.zjgzhcg.R;
import com.zenmetix.cg.zjgzhcg.choosephoto.camera.CameraInterface;
import com.zenmetix.cg.zjgzhcg.choosephoto.camera.CameraParaUtil;
import com.zenmetix.cg.zjgzhcg.choosephoto.camera.CameraPreview;
import com.zenmetix.cg.zjgzhcg.choosephoto.camera.utils.BitmapUtils;
import com.zenmetix.cg.zjgzhcg.choosephoto.camera.utils.DeleteFileUtil;
import com.zenmetix.cg.zjgzhcg.choosephoto.camera.utils.DialogUtil;
import com.zenmetix.cg.zjgzhcg.choosephoto.camera.utils.XPermissionUtils;
import com.zenmetix.cg.zjgzhcg.config.ConfigValue;
import com.zenmetix.cg.zjgzhcg.task.TaskCallBack;
import com.zenmetix.cg.zjgzhcg.utils.UploadFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class TakePhotoActivity extends AppBaseActivity implements View.OnClickListener, CameraInterface.CameraListener {
    /**
     * Directory the camera writes raw shots into through takePicture(rootPath); onDestroy deletes
     * this whole directory, so nothing stored here outlives the activity.
     */
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "cg" + File.separator;
    /**
     * Target directory for the Luban-compressed copies, which are the files shown and uploaded; it
     * lies inside rootPath, so it is a subdirectory of what onDestroy deletes.
     */
    public static String extPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "cg" + File.separator + "sydPhoto" + File.separator;
    private final String TAG = "SydCamera";
    /**
     * Passed to the remind dialog when some permissions were refused; onRequestPermissionsResult
     * only reacts to PERMISSION_REQUEST_CODE_STORAGE.
     */
    private final int PERMISSION_REQUEST_CODE_CAMERA = 2;
    /**
     * Request code of the single request that asks for camera, write and read storage together.
     */
    private final int PERMISSION_REQUEST_CODE_STORAGE = 3;
    ImageButton btnCancel;
    ImageButton btnComplete;
    ImageButton btnTakePhoto;
    Switch switchLight;
    RecyclerView recyclerView;
    PhotoSimpleAdapter photpAdapter;
    /**
     * Built at field initialisation with the activity as context; initView makes it horizontal
     * before it is attached to the thumbnail list.
     */
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    private CameraPreview mSurfaceView;
    private FrameLayout preview;
    private OrientationEventListener mOrientationListener;
    /**
     * 预览分辨率
     */
    private int previewWidth;
    /**
     * 图片分辨率
     */
    private int picWidth;
    /**
     * 图片质量
     */
    private int picQuality;
    /**
     * Last angle in degrees reported by the orientation listener, used to rotate each saved shot;
     * the listener only reports between onResume and onPause, and the value may be
     * OrientationEventListener.ORIENTATION_UNKNOWN (-1) when the device lies flat.
     */
    private int cameraOrientation = 0;
    /**
     * One PhotoModal per thumbnail, preloaded and new alike; the adapter is given this same list,
     * so any add or remove here must be followed by a notifyDataSetChanged.
     */
    private List<PhotoModal> fileLst = new ArrayList<>();
    /**
     * Addresses passed in by the caller; guids at the same index in oldPhotoGuids belong to the
     * photo at that index.
     */
    public ArrayList<String> oldPhotos = new ArrayList<>();
    public ArrayList<String> oldPhotoGuids = new ArrayList<>();
    public String uploadType = "";
    public String recordGuid = "";
    public String cliengTag = "";

    private int delIndex=-1;
    /**
     * Number of uploads uploadAllFile may still start. It stays 99 for most types; for cpgl and
     * wttx setOldPhotos sets it to 3 minus the preloaded count, and a server delete through
     * delWttxdPhoto or delNetPhoto gives one slot back.
     */
    private int uploadCount = 99;
    public String refreshToken="";
    public String accessToken="";
    /**
     * Becomes true when complete is pressed and is not cleared in this class; while true, each
     * upload answer that yields an address calls uploadAllFile again.
     */
    private boolean isUpload=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_takephoto);

        // 设置默认图片质量和分辨率
        picQuality = CameraParaUtil.defaultPicQuality;

        picWidth = CameraParaUtil.defaultPicWidth;

        previewWidth = CameraParaUtil.defaultPreviewWidth;

        // Intent data must be read before initView, because setOldPhotos (called from initView)
        // uses uploadType to set uploadCount.
        initIntentData();
        initView();
        // The permission answer comes back later; the camera preview is only added from its
        // callback, so the screen has no preview until permission is granted.
        checkPermission();

        // mkdirs also creates the parent cg directory; both must exist before a shot is written to
        // rootPath or compressed into extPath.
        File f = new File(rootPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        File extF = new File(extPath);
        if (!extF.exists()) {
            extF.mkdirs();
        }
    }

    /**
     * Returns the app-specific external files directory when storage is mounted or not removable,
     * otherwise the internal files directory, with "cg" and a trailing separator appended, e.g.
     * ".../files" becomes ".../files/cg/".
     */
    public String getStoragePath(){
        String path;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            path = getApplication().getExternalFilesDir(null).getAbsolutePath();
        } else {
            path = getApplication().getFilesDir().getAbsolutePath();
        }
        path = path + File.separator + "cg" + File.separator;
        return path;
    }

    /**
     * Each extra is read only when present, so an absent one leaves the field at its "" default
     * and the string compares on uploadType keep working.
     */
    private void initIntentData() {
        if (getIntent().hasExtra("type")) {
            uploadType = getIntent().getStringExtra("type");
        }
        if (getIntent().hasExtra("recordGuid")) {
            recordGuid = getIntent().getStringExtra("recordGuid");
        }
        if (getIntent().hasExtra("refreshToken")) {
            refreshToken = getIntent().getStringExtra("refreshToken");
        }
        if (getIntent().hasExtra("accessToken")) {
            accessToken = getIntent().getStringExtra("accessToken");
        }

        if (getIntent().hasExtra("cliengTag")) {
            cliengTag = getIntent().getStringExtra("cliengTag");
        }
    }

    private void initView() {
        preview = (FrameLayout) findViewById(R.id.camera_preview);
        // The thumbnails scroll sideways under the preview.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        btnCancel = (ImageButton) findViewById(R.id.cancel);
        btnComplete = (ImageButton) findViewById(R.id.info);
        btnTakePhoto = (ImageButton) findViewById(R.id.picture);
        switchLight = (Switch) findViewById(R.id.switch_light);
        recyclerView = (RecyclerView) findViewById(R.id.recy_photo);
        recyclerView.setLayoutManager(layoutManager);
        btnComplete.setOnClickListener(this);
        btnTakePhoto.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // The switch drives the camera torch: it reads the current parameters of the camera
        // CameraInterface holds, changes only the flash mode and writes them back.
        switchLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Camera.Parameters params = CameraInterface.getInstance().getCamera().getParameters();
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    CameraInterface.getInstance().getCamera().setParameters(params);
                } else {
                    Camera.Parameters params = CameraInterface.getInstance().getCamera().getParameters();
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    CameraInterface.getInstance().getCamera().setParameters(params);
                }
            }
        });
        // Preloaded photos are added before the adapter is built, so they appear in the first
        // layout pass.
        setOldPhotos();
        photpAdapter = new PhotoSimpleAdapter(fileLst);
        photpAdapter.setContext(this);
        // Removes thumbnail i. An item with a net address is also deleted on the server: wttx by
        // address, dbdcaj by the guid kept in info, any other type by address. An item whose
        // address is empty is only removed from the list.
        photpAdapter.setDelInterface(new PhotoDelInterface() {
            @Override
            public void delAction(int i) {
                delIndex=i;
                if (fileLst.get(i).getNetAddress().length() > 0) {
                    if (uploadType.equalsIgnoreCase("wttx")) {
                        delWttxdPhoto(fileLst.get(i).getNetAddress());
                    } else if (uploadType.equalsIgnoreCase("dbdcaj")) {
                        delNewPhotos(fileLst.get(i).getInfo());
                    } else {
                        delNetPhoto(fileLst.get(i).getNetAddress());
                    }
                }
                // The item leaves the list at once, without waiting for the server answer; a
                // failed server delete is only logged.
                fileLst.remove(i);
                photpAdapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(photpAdapter);
        // Keeps cameraOrientation current so each shot can be turned upright; onResume enables and
        // onPause disables this listener.
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                cameraOrientation = rotation;
            }
        };
    }

    /**
     * 设置已有照片
     */
    private void setOldPhotos() {
        // Reads the caller's existing photos and guids, replacing the empty defaults only when the
        // extras are present.
        if (getIntent().hasExtra("photos")) {
            oldPhotos = getIntent().getStringArrayListExtra("photos");
        }
        if (getIntent().hasExtra("guids")) {
            oldPhotoGuids = getIntent().getStringArrayListExtra("guids");
        }

        if (oldPhotos.size() > 0) {
            for (int i = 0; i < oldPhotos.size(); i++) {
                // Empty addresses are skipped but i still advances, so guids stay matched by
                // index. Example: photos ["u1","","u2"] with guids ["g1","g2"] give u1 with info
                // g1 and u2 with info "guid", since index 2 is past the end of guids.
                if (!oldPhotos.get(i).equals("")) {
                    PhotoModal item = new PhotoModal();
                    item.setFilePath("");
                    if (oldPhotoGuids.equals("")) {
                        item.setInfo("guid");
                    } else {
                        if (oldPhotoGuids.size() > i) {
                            item.setInfo(oldPhotoGuids.get(i));
                        } else {
                            item.setInfo("guid");
                        }

                    }

                    // A preloaded item has no local file and an empty file path; marked uploaded
                    // with its address, uploadAllFile passes over it and onDestroy finds no file
                    // to delete.
                    item.setMfile(null);
                    item.setNetAddress(oldPhotos.get(i));
                    item.setUpload(true);
                    fileLst.add(item);
                }

            }
        }

        // cpgl and wttx allow three photos in total, so the upload budget is what is left after
        // the preloaded ones, e.g. one preloaded photo leaves uploadCount at 2.
        if (uploadType.toLowerCase().equals("cpgl")) {
            uploadCount = 3 - fileLst.size();
        }
        if (uploadType.toLowerCase().equals("wttx")) {
            uploadCount = 3 - fileLst.size();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnTakePhoto) {
            // The shutter stays disabled until onTakePictureSuccess or compression re-enables it,
            // or the limit check below returns, so one press yields at most one shot.
            btnTakePhoto.setEnabled(false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showWaitDialog("正在生成图片");
                }
            });
            // For cpgl and wttx the limit of three counts preloaded and new photos together; other
            // types have no limit here.
            if (uploadType.toLowerCase().equals("cpgl") || uploadType.toLowerCase().equals("wttx")) {
                if (fileLst.size() >= 3) {
                    hideWaitDialog();
                    btnTakePhoto.setEnabled(true);
                    ToastUtils.showShort("照片已达上限");
                    return;
                }
                // The result arrives later through onTakePictureSuccess or onTakePictureFail,
                // which this activity registered as CameraListener in initCameraView.
                CameraInterface.getInstance().takePicture(rootPath);
            } else {
                CameraInterface.getInstance().takePicture(rootPath);
            }

        } else if (v == btnComplete) {
            // Other types may complete with any number of photos; with an empty list uploadAllFile
            // finishes at once with imgs, ajbh and guids all "".
            if (!(uploadType.toLowerCase().equals("cpgl") || uploadType.toLowerCase().equals("wttx"))) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitDialog("正在上传");
                    }
                });

            } else {
                // cpgl and wttx may only complete with exactly three photos, preloaded ones
                // included.
                if (fileLst.size() != 3) {
                    Toast.makeText(this, "请选择3张照片上传", Toast.LENGTH_SHORT).show();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWaitDialog("正在上传");
                    }
                });
            }
            uploadAllFile();


        } else if (v == btnCancel) {
            // Finishing without setResult gives the caller RESULT_CANCELED; onDestroy still
            // deletes the local files.
            finish();
        }
    }

    //检查CAMERA和SDCARD权限
    private void checkPermission() {
        // Camera, write and read storage are requested in one call under
        // PERMISSION_REQUEST_CODE_STORAGE.
        String[] permission = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        XPermissionUtils.requestPermissions(this, PERMISSION_REQUEST_CODE_STORAGE,
                permission, new XPermissionUtils.OnPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        Log.i(TAG, "checkSdPermission onPermissionGranted");
                        // A granted permission can still leave CameraInterface without a camera,
                        // e.g. when the device camera cannot be opened; that case is shown as a
                        // camera permission problem instead of a preview.
                        if (CameraInterface.getInstance().getCamera() == null) {
                            Log.e(TAG, "checkCameraPermission getCamera() == null");
                            DialogUtil.showPermissionDeniedDialog(TakePhotoActivity.this, "相机");
                            return;
                        } else {
                            initCameraView();
                        }
                    }

                    @Override
                    public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied) {
                        Log.i(TAG, "checkSdPermission onPermissionDenied");
                        // alwaysDenied means the system will not ask again, so only the denied
                        // dialog is shown; otherwise the remind dialog may ask again with
                        // PERMISSION_REQUEST_CODE_CAMERA.
                        if (alwaysDenied) {
                            DialogUtil.showPermissionDeniedDialog(TakePhotoActivity.this, "应用获取权限");
                        } else {
                            DialogUtil.showPermissionRemindDiaog(TakePhotoActivity.this, "应用获取权限", deniedPermissions, PERMISSION_REQUEST_CODE_CAMERA);
                        }
                    }
                });
    }


    //初始化相机预览界面
    private void initCameraView() {
        // The minimum sizes and the listener are set on CameraInterface before the preview view is
        // created and added.
        CameraInterface.getInstance().setMinPreViewWidth(previewWidth);
        CameraInterface.getInstance().setMinPicWidth(picWidth);
        CameraInterface.getInstance().setCameraListener(this);
        mSurfaceView = new CameraPreview(this);
        // Returning false lets the preview handle touches itself; touches no view consumes reach
        // this activity's onTouchEvent, where pinch zoom is handled.
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        preview.addView(mSurfaceView);
    }

    /*** 两根手指的上一次距离 */
    private float oldDist;

    /*** 触碰两点间距离 */
    private float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        double distSq = x * x + y * y;
        Log.e("Camera","getFingerSpacing ，计算距离 = "+(float) Math.sqrt(distSq));
        return (float) Math.sqrt(distSq);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only multi-touch events are handled; a single finger is ignored, but the event is still
        // reported as consumed.
        if (event.getPointerCount() != 1) {
            float currentFingerSpac;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // A second finger landing sets the starting spacing that later moves are compared
                // against.
                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = getFingerSpacing(event);
                    break;
                // Each move changes zoom by one step in the direction the spacing changed and then
                // takes the new spacing as the base, e.g. 200 then 210 px zooms in one step, then
                // 205 px zooms out one step; equal spacing does nothing.
                case MotionEvent.ACTION_MOVE:
                    currentFingerSpac = getFingerSpacing(event);
                    if (currentFingerSpac > oldDist) {
                        Log.e("Camera", "进入放大手势");
                        handleZoom(true, CameraInterface.getInstance().getCamera());
                    } else if (currentFingerSpac < oldDist) {
                        Log.e("Camera", "进入缩小手势");
                        handleZoom(false, CameraInterface.getInstance().getCamera());
                    }
                    oldDist = currentFingerSpac;
                    break;
            }
        }
        return true; // 处理了触摸信息，消息不再传递
    }

    /**
     * Moves the zoom index one step while keeping it within 0 to getMaxZoom; at a limit the index
     * is unchanged but the parameters are still written back, e.g. zoom 0 with a zoom-out stays 0.
     */
    private void handleZoom(boolean isZoomIn, Camera camera) {
        Log.e("Camera", "进入缩小放大方法");
        Camera.Parameters params = camera.getParameters();
        if (params.isZoomSupported()) {
            int maxZoom = params.getMaxZoom();
            int zoom = params.getZoom();
            if (isZoomIn && zoom < maxZoom) {
                Log.e("Camera", "进入放大方法" + "zoom=" + zoom);
                zoom++;
            } else if (!isZoomIn && zoom > 0) {
                Log.e("Camera", "进入缩小方法" + "zoom=" + zoom);
                zoom--;
            }
            params.setZoom(zoom);
            camera.setParameters(params);
        } else {
            Log.i(TAG, "zoom not supported");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_STORAGE:
                Log.i("PhotoUpload", String.valueOf(grantResults));
                // Only the first result, the camera, is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Mirrors the granted branch of checkPermission for answers that arrive
                    // through the activity callback.
                    initCameraView();
                }
                break;
        }
        // Passed on to the base class after local handling so it can also see the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shared by all upload and delete calls and created on first use by whichever of them runs
     * first.
     */
    private UploadFileUtil uploadUtil;

    private void delWttxdPhoto(String url) {
        if (uploadUtil == null) {
            uploadUtil = new UploadFileUtil();
        }
        // On a successful server delete the shutter is re-enabled and the slot freed by the
        // removed photo is returned to uploadCount.
        uploadUtil.deleteWttxdFile(url,uploadType, refreshToken, accessToken, new TaskCallBack<String>() {
            @Override
            public void onSuccess(String resp) {
                btnTakePhoto.setEnabled(true);
                photpAdapter.notifyDataSetChanged();
                uploadCount++;
            }

            @Override
            public void onFail(String errMsg) {
                Log.i(TAG, errMsg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 删除网络照片
     *
     * @param url
     */
    private void delNetPhoto(String url) {
        if (uploadUtil == null) {
            uploadUtil = new UploadFileUtil();
        }
        // Same as the wttx delete but through deleteNetFile; a failure is only logged, and the
        // item has already left the list.
        uploadUtil.deleteNetFile(url,uploadType, refreshToken, accessToken, new TaskCallBack<String>() {
            @Override
            public void onSuccess(String resp) {
                btnTakePhoto.setEnabled(true);
                photpAdapter.notifyDataSetChanged();
                uploadCount++;
            }

            @Override
            public void onFail(String errMsg) {
                Log.i(TAG, errMsg);
            }

            @Override
            public void onFinish() {

            }
        });

    }

    private void delNewPhotos(String guid) {
        if (uploadUtil == null) {
            uploadUtil = new UploadFileUtil();
        }
        // dbdcaj photos are deleted by the guid the upload stored in info, not by address; the
        // answer is only logged and uploadCount is left unchanged.
        uploadUtil.delNewNetFile(guid, new TaskCallBack<String>() {
            @Override
            public void onSuccess(String resp) {
                Log.i("PhotoUpload", resp);
            }

            @Override
            public void onFail(String errMsg) {
                Log.i("PhotoUpload", errMsg);
            }

            @Override
            public void onFinish() {
                Log.i("PhotoUpload", "onFinish");
            }
        });
    }

    @Override
    public void onTakePictureSuccess(final File file) {


        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving the memory of the
        // full-size decode.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        // Turns the shot upright from the camera id and the last device angle, then overwrites the
        // same file at picQuality, so the compressed copy starts from the rotated image.
        Bitmap newBitmap = BitmapUtils.rotateBitmap(bitmap, CameraInterface.getInstance().getmCameraId(), cameraOrientation);
        BitmapUtils.saveBitmapToSd(newBitmap, file.getPath(), picQuality);

        // Compression runs asynchronously; the shutter and wait dialog are released below without
        // waiting for it, and the photo only enters the list in the compression callback.
        CompressImg(file, extPath);
        btnTakePhoto.setEnabled(true);
        hideWaitDialog();
    }

    @Override
    public void onTakePictureFail(byte[] data) {
        Log.e(TAG, "拍照失败，请检查权限设置!");
        // The rotated raw bytes are left in the static CameraParaUtil.pictureBitmap, and result
        // code 1502 tells the caller to take the picture from there.
        CameraParaUtil.pictureBitmap = BitmapUtils.rotateBitmap(BitmapUtils.Bytes2Bitmap(data),
                CameraInterface.getInstance().getmCameraId(), cameraOrientation);
        setResult(1502, new Intent());
        finish();
    }

    private void CompressImg(final File loadFile, String outPath) {
        // ignoreBy(100) lets Luban skip files under 100 KB, and the filter skips empty paths and
        // GIFs; the output goes to outPath, while the rotated original in rootPath is kept as the
        // big file path.
        Luban.with(this).load(loadFile).ignoreBy(100).
                setTargetDir(outPath).
                filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                }).
                setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        Log.i(TAG, "onstart");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The compressed file becomes the upload and thumbnail path;
                        // setUpload(false) marks it pending until uploadItem picks it up.
                        PhotoModal photo = new PhotoModal();
                        photo.setFilePath(file.getAbsolutePath());
                        photo.setBigFilePath(loadFile.getAbsolutePath());
                        photo.setUpload(false);
                        fileLst.add(photo);
                        btnTakePhoto.setEnabled(true);
                        // Each photo is uploaded as soon as it is compressed. uploadAllFile
                        // therefore only finds photos whose upload failed, or waits for one that
                        // has not answered yet.
                        uploadItem(photo);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure no item is added, so the shot is neither shown nor uploaded.
                        Log.i(TAG, String.valueOf(e.getMessage()));
                        Toast.makeText(TakePhotoActivity.this, "图片压缩出错", Toast.LENGTH_LONG).show();
                    }
                }).launch();
    }

    private void refreshImgs() {
        // Posted to the UI thread so the adapter is refreshed there whichever thread the upload
        // callback runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                photpAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Uploads at most one pending photo per call and returns at once, so that call does not finish
     * the activity; nor does it while a photo's upload has not answered. The upload's answer calls
     * it again. The result is built only when no item is pending or uploadCount has reached
     * zero. imgs joins every net address with a trailing ";" and guids joins every info with a
     * trailing ",", so two photos "a" and "b" give "a;b;".
     */
    private void uploadAllFile() {
        // Set before scanning so each later upload answer re-enters this method through uploaded.
        isUpload=true;
        btnTakePhoto.setEnabled(false);

        for (PhotoModal item : fileLst) {
            // An item marked uploaded but with no address is still waiting for the server, so the
            // scan stops and the answer resumes it.
            if (item.isUpload() && item.getNetAddress().length() == 0) {
                return;
            }
            if (!item.isUpload()) {
                // With no budget left a pending item is passed over, and the result is built with
                // its address still empty. Example: items a(done), b(pending), c(done) with
                // uploadCount 1 send b and return; when b's answer gives an address, uploaded
                // calls back here and the list is returned.
                if (uploadCount > 0) {
                    uploadCount--;
                    Log.i(TAG, "uploadCount:" + uploadCount);
                    uploadItem(item);
                    return;
                }
            }
        }
        Intent data = new Intent();
        String photoString = "";
        String ajbh = "";
        String guids = "";
        for (PhotoModal item : fileLst) {
            // Example: addresses "a", "" and "b" give "a;;b;", so the caller can split the string
            // by position.
            photoString += item.getNetAddress() + ";";
            // The case number of the last photo in the list that has one is returned.
            if (!TextUtils.isEmpty(item.getAjbh())) {
                ajbh = item.getAjbh();
            }
            guids += item.getInfo() + ",";
        }
        data.putExtra("imgs", photoString);
        data.putExtra("ajbh", ajbh);
        data.putExtra("guids", guids);
        Log.i(TAG, photoString);
        // RESULT_OK is set only here, after every item has been either uploaded or passed over.
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The server has given the photo's address: it counts as uploaded, and once complete was
     * pressed the upload goes on with uploadAllFile.
     */
    private void uploaded(PhotoModal photo) {
        // The item now counts as done; without isUpload the photo was taken before complete was
        // pressed, and nothing more happens.
        photo.setUpload(true);
        if (isUpload) {
            uploadAllFile();
        }
    }

    /**
     * The upload did not reach the server: the photo is left for uploadAllFile to send again, and
     * the user is told.
     */
    private void uploadFailed(PhotoModal photo, String errMsg) {
        Log.i("PhotoUpload", errMsg);
        hideWaitDialog();
        // Pending again, so the next uploadAllFile run will resend this photo while uploadCount
        // allows.
        photo.setUpload(false);
        Toast.makeText(TakePhotoActivity.this, "图片上传出错", Toast.LENGTH_LONG).show();
    }

    /**
     * Picks the upload call by uploadType. jycx, ybaj, ssj and adImg names must match exactly,
     * while dbdcaj and wttx ignore case. Any other type uses uploadWT. Until the server answers,
     * the photo counts as uploaded with no net address, so it is not sent twice.
     */
    private void uploadItem(PhotoModal photo) {
        // Marked in flight so uploadAllFile waits for this photo instead of sending it a second
        // time.
        photo.setUpload(true);
        if (uploadType.equals("jycxPj") || uploadType.equals("jycxZp")) {
            if (uploadUtil == null) {
                uploadUtil = new UploadFileUtil();
            }
            uploadUtil.uploadJXAJ(recordGuid, uploadType, new File(photo.getFilePath()), refreshToken, accessToken, new TaskCallBack<String>() {
                @Override
                public void onSuccess(String resp) {
                    Log.i("PhotoUpload", resp);
                    // The photo counts as uploaded only once the server has given its address
                    // (uploaded); any other answer leaves it for uploadAllFile to send again.
                    photo.setUpload(false);
                    try {
                        JSONObject jb = new JSONObject(resp);
                        // A missing result or data field throws JSONException, which is only
                        // printed; the photo then stays pending with no address.
                        int result = jb.getInt("result");
                        if (result == 200) {
                            JSONObject data = jb.getJSONObject("data");
                            if (data.has("filename")) {
                                String savePath = data.getString("filename");
                                String imgNetUrl = "";
                                // The address is built from the store base, the record guid and
                                // the returned filename, e.g. filename "x.jpg" with recordGuid "r"
                                // gives base + "JYAJ/r/01/x.jpg" for jycxPj and ".../02/x.jpg" for
                                // jycxZp.
                                if (uploadType.equals("jycxPj")) {
                                    imgNetUrl = ConfigValue.IMG_STORE_Url + "JYAJ" + File.separator
                                            + recordGuid + File.separator + "01" + File.separator
                                            + savePath;
                                } else {
                                    imgNetUrl = ConfigValue.IMG_STORE_Url + "JYAJ" + File.separator
                                            + recordGuid + File.separator + "02" + File.separator
                                            + savePath;
                                }
                                photo.setNetAddress(imgNetUrl);
                                refreshImgs();
                                uploaded(photo);
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                }

                @Override
                public void onFail(String errMsg) {
                    uploadFailed(photo, errMsg);
                }

                @Override
                public void onFinish() {
                    // The wait dialog is hidden when the call ends, whatever the answer.
                    hideWaitDialog();
                    Log.i("PhotoUpload", "onFinish");
                }
            });
        } else {
            if(uploadType.equals("ybaj_zj")||uploadType.equals("ybaj_xc")){
                if(uploadUtil==null){
                    uploadUtil=new UploadFileUtil();
                }
                uploadUtil.uploadYBAJ(recordGuid, new File(photo.getFilePath()), uploadType,refreshToken, accessToken, new TaskCallBack<String>() {
                    @Override
                    public void onSuccess(String resp) {
                        Log.i("PhotoUpload", resp);
                        photo.setUpload(false);
                        try {
                            JSONObject jb = new JSONObject(resp);
                            int result = jb.getInt("result");
                            String sl_ajbh="";
                            if (result == 200) {
                                JSONObject data = jb.getJSONObject("data");
                                if (data.has("filename")) {
                                    String savePath = data.getString("filename");
                                    // The first ybaj upload for a new record may create it on the
                                    // server; its ajGuid is kept in recordGuid, so later photos go
                                    // to the same record and the address uses it.
                                    if(TextUtils.isEmpty(recordGuid)){
                                        recordGuid=data.getString("ajGuid");
                                    }
                                    if(data.has("sl_ajbh")){
                                        sl_ajbh=data.getString("sl_ajbh");
                                    }
                                    // Only a non-empty case number is stored on the photo.
                                    // uploadAllFile hands back the last one stored.
                                    if(!TextUtils.isEmpty(sl_ajbh)){
                                        //受理案件编号
                                        photo.setAjbh(sl_ajbh);
                                    }
                                    String imgNetUrl = "";
                                    // ybaj_zj photos go under "ajzj" and ybaj_xc photos under
                                    // "xcczws", e.g. base + "YBAJ/r/ajzj/x.jpg".
                                    if(uploadType.equals("ybaj_zj")){
                                        imgNetUrl = ConfigValue.IMG_STORE_Url + "YBAJ" + File.separator
                                                + recordGuid + File.separator + "ajzj" + File.separator
                                                +  savePath;
                                    }else{
                                        imgNetUrl = ConfigValue.IMG_STORE_Url + "YBAJ" + File.separator
                                                + recordGuid + File.separator + "xcczws" + File.separator
                                                +  savePath;
                                    }
                                    photo.setNetAddress(imgNetUrl);

                                    refreshImgs();
                                    uploaded(photo);
                                }
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                    }

                    @Override
                    public void onFail(String errMsg) {
                        uploadFailed(photo, errMsg);
                    }

                    @Override
                    public void onFinish() {
                        hideWaitDialog();
                        Log.i("PhotoUpload", "onFinish");
                    }
                });
            }else {
                if (uploadType.equals("ssj_fk")) {
                    if (uploadUtil == null) {
                        uploadUtil = new UploadFileUtil();
                    }
                    uploadUtil.uploadSSJFK(recordGuid, new File(photo.getFilePath()), refreshToken, accessToken, new TaskCallBack<String>() {
                        @Override
                        public void onSuccess(String resp) {
                            Log.i("PhotoUpload", resp);
                            photo.setUpload(false);
                            try {
                                JSONObject jb = new JSONObject(resp);
                                int result = jb.getInt("result");
                                if (result == 200) {
                                    JSONObject data = jb.getJSONObject("data");
                                    // ssj answers carry the name in picName instead of filename;
                                    // the address has no subfolder, e.g. base + "FK/r/x.jpg".
                                    if (data.has("picName")) {
                                        String savePath = data.getString("picName");
                                        String imgNetUrl = ConfigValue.IMG_STORE_Url + "FK" + File.separator
                                                + recordGuid + File.separator + savePath;
                                        photo.setNetAddress(imgNetUrl);
                                        refreshImgs();
                                        uploaded(photo);
                                    }
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }

                        }

                        @Override
                        public void onFail(String errMsg) {
                            uploadFailed(photo, errMsg);
                        }

                        @Override
                        public void onFinish() {
                            hideWaitDialog();
                            Log.i("PhotoUpload", "onFinish");
                        }
                    });
                } else if (uploadType.equals("ssj_hf")) {
                    if (uploadUtil == null) {
                        uploadUtil = new UploadFileUtil();
                    }
                    uploadUtil.uploadSSJHF(recordGuid, new File(photo.getFilePath()), refreshToken, accessToken, new TaskCallBack<String>() {
                        @Override
                        public void onSuccess(String resp) {
                            Log.i("PhotoUpload", resp);
                            photo.setUpload(false);
                            try {
                                JSONObject jb = new JSONObject(resp);
                                int result = jb.getInt("result");
                                if (result == 200) {
                                    JSONObject data = jb.getJSONObject("data");
                                    if (data.has("picName")) {
                                        String savePath = data.getString("picName");
                                        // Same as ssj_fk but under "HF", e.g. base + "HF/r/x.jpg".
                                        String imgNetUrl = ConfigValue.IMG_STORE_Url + "HF" + File.separator
                                                + recordGuid + File.separator + savePath;
                                        photo.setNetAddress(imgNetUrl);
                                        refreshImgs();
                                        uploaded(photo);
                                    }
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }

                        }

                        @Override
                        public void onFail(String errMsg) {
                            uploadFailed(photo, errMsg);
                        }

                        @Override
                        public void onFinish() {
                            hideWaitDialog();
                            Log.i("PhotoUpload", "onFinish");
                        }
                    });
                } else if (uploadType.equals("adImg")) {
                    if (uploadUtil == null) {
                        uploadUtil = new UploadFileUtil();
                    }

                    // adImg answers use a different format: success is ReturnInfo.Code "1", and
                    // the first entry of UserArea.jsonList gives the full address and the guid.
                    uploadUtil.uploadAdImg(recordGuid, cliengTag, new File(photo.getFilePath()), new TaskCallBack<String>() {
                        @Override
                        public void onSuccess(String resp) {
                            Log.i("PhotoUpload", resp);
                            photo.setUpload(false);

                            try {
                                JSONObject jo = new JSONObject(resp);
                                JSONObject itemJson = jo.getJSONObject("ReturnInfo");
                                String success = itemJson.getString("Code");
                                if (success.equals("1")) {
                                    itemJson = jo.getJSONObject("UserArea");
                                    JSONArray jsonList = itemJson.getJSONArray("jsonList");
                                    itemJson = jsonList.getJSONObject(0);

                                    String guid = itemJson.getString("AttachGuid");
                                    String SavePath = itemJson.getString("AttachUrl");

                                    photo.setNetAddress(SavePath);
                                    // The guid is kept in info, so uploadAllFile returns it in the
                                    // guids extra.
                                    photo.setInfo(guid);
                                    refreshImgs();
                                    uploaded(photo);
                                } else {
                                    Toast.makeText(TakePhotoActivity.this, "图片上传失败", Toast.LENGTH_LONG).show();
                                    hideWaitDialog();
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                hideWaitDialog();
                            }
                        }

                        @Override
                        public void onFail(String errMsg) {
                            uploadFailed(photo, errMsg);
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                }else if(uploadType.equalsIgnoreCase("dbdcaj")){
                    if (uploadUtil == null) {
                        uploadUtil = new UploadFileUtil();
                    }

                    // dbdcaj uses the same answer format as adImg; the stored guid is what
                    // delNewPhotos later sends to delete the photo.
                    uploadUtil.newUploadAction(recordGuid, cliengTag, new File(photo.getFilePath()), new TaskCallBack<String>() {
                        @Override
                        public void onSuccess(String resp) {
                            photo.setUpload(false);

                            try {
                                JSONObject jo = new JSONObject(resp);
                                JSONObject itemJson = jo.getJSONObject("ReturnInfo");
                                String success = itemJson.getString("Code");
                                if (success.equals("1")) {
                                    itemJson = jo.getJSONObject("UserArea");
                                    JSONArray jsonList = itemJson.getJSONArray("jsonList");
                                    itemJson = jsonList.getJSONObject(0);

                                    String guid = itemJson.getString("AttachGuid");
                                    String SavePath = itemJson.getString("AttachUrl");

                                    photo.setNetAddress(SavePath);
                                    photo.setInfo(guid);
                                    refreshImgs();
                                    uploaded(photo);
                                } else {
                                    Toast.makeText(TakePhotoActivity.this, "图片上传失败", Toast.LENGTH_LONG).show();
                                    hideWaitDialog();
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                hideWaitDialog();
                            }
                        }

                        @Override
                        public void onFail(String errMsg) {
                            uploadFailed(photo, errMsg);
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                }
                else if (uploadType.equalsIgnoreCase("wttx")) {
                    if (uploadUtil == null) {
                        uploadUtil = new UploadFileUtil();
                    }
                    // wttx shows its own upload dialog, which onSuccess hides before parsing;
                    // onFail hides it through uploadFailed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showWaitDialog("正在上传图片");
                        }
                    });
                    uploadUtil.uploadWTTXD(recordGuid, new File(photo.getFilePath()), refreshToken, accessToken, new TaskCallBack<String>() {
                        @Override
                        public void onSuccess(String resp) {
                            Log.i("PhotoUpload", resp);
                            photo.setUpload(false);
                            hideWaitDialog();
                            try {
                                JSONObject jb = new JSONObject(resp);
                                int result = jb.getInt("result");
                                if (result == 200) {
                                    JSONObject data = jb.getJSONObject("data");
                                    if (data.has("filename")) {
                                        String savePath = data.getString("filename");
                                        // The address is base + "WTTX/" + record guid + "/" +
                                        // filename, e.g. base + "WTTX/r/x.jpg".
                                        String imgNetUrl = ConfigValue.IMG_STORE_Url + "WTTX" + File.separator
                                                + recordGuid + File.separator + savePath;
                                        photo.setNetAddress(imgNetUrl);
                                        refreshImgs();
                                        uploaded(photo);
                                    }
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }

                        }

                        @Override
                        public void onFail(String errMsg) {
                            uploadFailed(photo, errMsg);
                        }

                        @Override
                        public void onFinish() {
                            Log.i("PhotoUpload", "onFinish");
                        }
                    });
                }else {
                    // Any type not matched above, including cpgl and an empty type, goes through
                    // uploadWT.
                    Log.i("PhotoUpload", "开始上传：" + photo.getFilePath());
                    if (uploadUtil == null) {
                        uploadUtil = new UploadFileUtil();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showWaitDialog("正在上传");
                        }
                    });
                    uploadUtil.uploadWT(recordGuid, new File(photo.getFilePath()), refreshToken, accessToken, new TaskCallBack<String>() {
                        @Override
                        public void onSuccess(String resp) {
                            Log.i("PhotoUpload", resp);
                            photo.setUpload(false);
                            hideWaitDialog();
                            try {
                                JSONObject jb = new JSONObject(resp);
                                int result = jb.getInt("result");
                                if (result == 200) {
                                    JSONObject data = jb.getJSONObject("data");
                                    if (data.has("filename")) {
                                        String savePath = data.getString("filename");
                                        String imgNetUrl = "";
                                        // The address is base + "WT/" + record guid + "/" +
                                        // filename, e.g. base + "WT/r/x.jpg".
                                        imgNetUrl = ConfigValue.IMG_STORE_Url + "WT" + File.separator
                                                + recordGuid + File.separator + savePath;

                                        photo.setNetAddress(imgNetUrl);
                                        refreshImgs();
                                        uploaded(photo);
                                    }
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }

                        }

                        @Override
                        public void onFail(String errMsg) {
                            uploadFailed(photo, errMsg);
                        }

                        @Override
                        public void onFinish() {
                            Log.i("PhotoUpload", "onFinish");
                        }
                    });
                }
            }
        }


    }

    private void delJYAJPhoto(PhotoModal delPhoto) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mOrientationListener != null) {
            // Angle updates are only needed while the activity is in front; onPause stops them
            // again.
            mOrientationListener.enable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the compressed copies; preloaded items have an empty path, which names no
        // existing file, so they are skipped.
        for (PhotoModal item : fileLst) {
            deleteItem(item.getFilePath());
        }
        // Then removes rootPath with everything in it, including the raw shots and the extPath
        // subdirectory; any failure is swallowed so closing the screen cannot throw here.
        File sydPath = new File(rootPath);
        try {
            deleteDirectory(sydPath.getPath());
        } catch (Exception exp) {

        }
    }

    /**
     * 删除缓存图片
     *
     * @param path
     */
    private void deleteItem(String path) {
        // Only an existing, non-empty file is deleted; a zero-byte file is left in place.
        File f = new File(path);
        if (f.exists() && f.length() > 0) {
            f.delete();
        }
    }

    /**
     * 删除目录及其中的文件
     */
    public boolean deleteDirectory(String dir) {
        // A trailing separator is added first, e.g. "/sdcard/cg" becomes "/sdcard/cg/", before the
        // File is built.
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        // A missing path or a plain file returns false without deleting anything.
        if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
            System.out.println("删除目录失败：" + dir + "不存在！");
            return false;
        }
        boolean flag = true;
        // 删除文件夹中的所有文件包括子目录
        File[] files = dirFile.listFiles();
        // Files are deleted through DeleteFileUtil.deleteFile and subdirectories through
        // DeleteFileUtil.deleteDirectory; the first failure stops the loop, and the directory
        // itself is then kept.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                try {
                    flag = DeleteFileUtil.deleteFile(files[i].getAbsolutePath());
                } catch (Exception exp) {

                }
                if (!flag) {
                    break;
                }
            } else {
                if (files[i].isDirectory()) {
                    flag = DeleteFileUtil.deleteDirectory(files[i].getAbsolutePath());
                    if (!flag) {
                        break;
                    }
                }
            }
        }
        if (!flag) {
            System.out.println("删除目录失败！");
            return false;
        }
        // 删除当前目录
        if (dirFile.delete()) {
            System.out.println("删除目录" + dir + "成功！");
            return true;
        } else {
            return false;
        }
    }
}
