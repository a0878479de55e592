package com.zenmetix.cg.zjgzhcg.choosephoto.camera;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The one camera of the app (android.hardware.Camera), shared by the photo screens and their
 * preview. The camera opens on first use and is released when the preview surface goes away.
 */
public class CameraInterface {
    private static final String TAG = "CameraInterface";
    private static CameraInterface mCameraInterface;
    private Camera mCamera;
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int minPreviewWidth;
    private int minPicWidth;
    private CameraListener mCameraListener;

    public interface CameraListener {
        /**
         * The JPEG has been saved to file.
         */
        void onTakePictureSuccess(File file);

        /**
         * The JPEG could not be saved (data may be null when there is no camera).
         */
        void onTakePictureFail(byte[] data);
    }

    private CameraInterface() {
    }

    public static synchronized CameraInterface getInstance() {
        if (mCameraInterface == null) {
            mCameraInterface = new CameraInterface();
        }
        return mCameraInterface;
    }

    /**
     * Opens the camera if it is not open yet; null when it cannot be opened (no permission, no
     * camera, in use).
     */
    public Camera getCamera() {
        if (mCamera == null) {
            try {
                mCamera = Camera.open(mCameraId);
            } catch (RuntimeException e) {
                Log.e(TAG, "open camera failed", e);
            }
        }
        return mCamera;
    }

    public int getmCameraId() {
        return mCameraId;
    }

    public void setMinPreViewWidth(int width) {
        minPreviewWidth = width;
    }

    public void setMinPicWidth(int width) {
        minPicWidth = width;
    }

    public void setCameraListener(CameraListener listener) {
        mCameraListener = listener;
    }

    /**
     * Sets the preview and picture sizes, shows the preview on holder and starts it.
     */
    public void doStartPreview(SurfaceHolder holder) {
        Camera camera = getCamera();
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            Camera.Size previewSize = pickSize(params.getSupportedPreviewSizes(), minPreviewWidth);
            if (previewSize != null) {
                params.setPreviewSize(previewSize.width, previewSize.height);
            }
            Camera.Size picSize = pickSize(params.getSupportedPictureSizes(), minPicWidth);
            if (picSize != null) {
                params.setPictureSize(picSize.width, picSize.height);
            }
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(params);
            // 竖屏预览
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "start preview failed", e);
        }
    }

    /**
     * Stops the preview and releases the camera; the next getCamera opens it again.
     */
    public void doStopCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * The smallest size at least minWidth wide, else the widest one.
     */
    private Camera.Size pickSize(List<Camera.Size> sizes, int minWidth) {
        Camera.Size best = null;
        Camera.Size widest = null;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            if (size.width >= minWidth && (best == null || size.width < best.width)) {
                best = size;
            }
            if (widest == null || size.width > widest.width) {
                widest = size;
            }
        }
        return best != null ? best : widest;
    }

    /**
     * Takes a picture and saves the JPEG as dir/&lt;time&gt;.jpg, then tells the listener.
     */
    public void takePicture(final String dir) {
        Camera camera = getCamera();
        if (camera == null) {
            if (mCameraListener != null) {
                mCameraListener.onTakePictureFail(null);
            }
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                // The preview stops after a capture; start it again for the next picture.
                cam.startPreview();
                File file = new File(dir, System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                } catch (IOException e) {
                    Log.e(TAG, "save picture failed", e);
                    file = null;
                }
                if (mCameraListener == null) {
                    return;
                }
                if (file != null) {
                    mCameraListener.onTakePictureSuccess(file);
                } else {
                    mCameraListener.onTakePictureFail(data);
                }
            }
        });
    }
}
