/*
 * Reuses the camera layout, hiding the info view, the torch switch and the photo list. It then
 * asks for camera and storage permission, and only after the grant does it attach a CameraPreview,
 * whose surface starts the shared camera. The shutter saves through CameraInterface. The success
 * callback rotates the JPEG in place and returns its path; the failure callback shows a toast and
 * closes. The activity sets itself as the shared camera's listener, so it receives capture results
 * until another screen sets its own.
 */
package com.zenmetix.cg.zjgzhcg.choosephoto;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zenmetix.cg.zjgzhcg.AppBaseActivity;
import com.zenmetix.cg.zjgzhcg.R;
import com.zenmetix.cg.zjgzhcg.choosephoto.camera.CameraInterface;
import com.zenmetix.cg.zjgzhcg.choosephoto.camera.CameraParaUtil;
import com.zenmetix.cg.zjgzhcg.choosephoto.camera.CameraPreview;
import com.zenmetix.cg.zjgzhcg.choosephoto.camera.utils.BitmapUtils;
import com.zenmetix.cg.zjgzhcg.choosephoto.camera.utils.DialogUtil;
import com.zenmetix.cg.zjgzhcg.choosephoto.camera.utils.XPermissionUtils;

import java.io.File;

/**
 * OCR 拍照: takes one photo into TakePhotoActivity.rootPath and returns RESULT_OK with its path in
 * the extra "value". Uses the camera screen's layout without the photo list and torch.
 */
public class OcrPhotoActivity extends AppBaseActivity implements View.OnClickListener, CameraInterface.CameraListener {
    /**
     * The request code given to XPermissionUtils, which matches it again when the result comes
     * back through onRequestPermissionsResult.
     */
    private final int PERMISSION_REQUEST_CODE_CAMERA = 2;
    ImageButton btnCancel;
    ImageButton btnTakePhoto;
    private FrameLayout preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takephoto);
        preview = (FrameLayout) findViewById(R.id.camera_preview);
        btnCancel = (ImageButton) findViewById(R.id.cancel);
        btnTakePhoto = (ImageButton) findViewById(R.id.picture);
        findViewById(R.id.info).setVisibility(View.GONE);
        findViewById(R.id.switch_light).setVisibility(View.GONE);
        findViewById(R.id.recy_photo).setVisibility(View.GONE);
        btnCancel.setOnClickListener(this);
        btnTakePhoto.setOnClickListener(this);
        // If both permissions are already granted, the grant callback runs right here inside
        // onCreate; otherwise it runs later, from onRequestPermissionsResult.
        XPermissionUtils.requestPermissions(this, PERMISSION_REQUEST_CODE_CAMERA,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new XPermissionUtils.OnPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        // The minimum sizes and the listener are set before the preview view is
                        // added, because the preview's surface creation is what reads them when it
                        // configures and starts the camera.
                        CameraInterface.getInstance().setMinPreViewWidth(CameraParaUtil.defaultPreviewWidth);
                        CameraInterface.getInstance().setMinPicWidth(CameraParaUtil.defaultPicWidth);
                        CameraInterface.getInstance().setCameraListener(OcrPhotoActivity.this);
                        // Adding the view leads to surfaceCreated, which opens and starts the
                        // camera. When the surface is destroyed, surfaceDestroyed stops the camera
                        // and releases it.
                        preview.addView(new CameraPreview(OcrPhotoActivity.this));
                    }

                    @Override
                    public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied) {
                        // Any denial shows the go-to-settings dialog, whether or not "don't ask
                        // again" was chosen; alwaysDenied is not read here.
                        DialogUtil.showPermissionDeniedDialog(OcrPhotoActivity.this, "相机");
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result to XPermissionUtils, which ignores any request code other than its
        // latest one.
        XPermissionUtils.onRequestPermissionsResult(this, requestCode, permissions);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        if (v == btnTakePhoto) {
            // One photo only: the button stays disabled until the screen closes.
            btnTakePhoto.setEnabled(false);
            // The file is named after the capture time in milliseconds, for example
            // 1700000000000.jpg in that directory.
            CameraInterface.getInstance().takePicture(TakePhotoActivity.rootPath);
        } else if (v == btnCancel) {
            finish();
        }
    }

    @Override
    public void onTakePictureSuccess(File file) {
        // Turned upright for a portrait screen and written back over the same file.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // The device orientation passed is 0, so the turn comes only from the current camera's
        // sensor orientation; a back sensor at 90 degrees gives a 90-degree rotation. If decoding
        // fails the bitmap is null, nothing is rewritten, and the unrotated file's path is still
        // returned.
        BitmapUtils.saveBitmapToSd(BitmapUtils.rotateBitmap(bitmap, CameraInterface.getInstance().getmCameraId(), 0),
                file.getPath(), CameraParaUtil.defaultPicQuality);
        Intent data = new Intent();
        data.putExtra("value", file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onTakePictureFail(byte[] data) {
        // Reached when the camera could not be opened or the JPEG could not be written. The screen
        // closes without setting a result, so the caller sees a cancel.
        Toast.makeText(this, "拍照失败，请检查权限设置!", Toast.LENGTH_SHORT).show();
        finish();
    }
}
