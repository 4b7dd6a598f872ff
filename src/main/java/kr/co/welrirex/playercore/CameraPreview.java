/*
 * Shows a camera's preview on this surface and takes pictures with it. The preview starts only
 * when a camera is set and the surface exists, so setCamera and surfaceCreated each try
 * startPreview, and the later of the two succeeds; surfaceDestroyed stops it. The picture callback
 * writes the JPEG bytes to DCIM, registers the file with the media store and restarts the preview,
 * which taking a picture stops.
 */
package kr.co.welrirex.playercore;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The camera's preview surface. A picture taken is saved in DCIM as CameraCapture_<time>.jpg and
 * entered in the media store, where MTopLayout.deletePictureFile finds it.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final Activity mActivity;
    private final MTopLayout mTopLayout;
    private Camera mCamera;
    /**
     * True between surfaceCreated and surfaceDestroyed; setPreviewDisplay needs a live surface.
     */
    private boolean mSurfaceReady = false;

    public CameraPreview(Activity activity, Context context, int cameraId, MTopLayout topLayout) {
        super(context);
        mActivity = activity;
        mTopLayout = topLayout;
        getHolder().addCallback(this);
    }

    public void setCamera(Camera camera) {
        // The old camera's preview is stopped when another replaces it; setting the same camera
        // again only restarts the preview.
        if (mCamera != null && mCamera != camera) mCamera.stopPreview();
        mCamera = camera;
        startPreview();
    }

    public void setCamera(Camera camera, int width, int height) {
        setCamera(camera);
        // Width and height go unused; the orientation comes from the loaded content.
        if (camera != null) setCameraViewOrientation(mActivity, mTopLayout.getContentInfo().orientation);
    }

    public void switchCamera(Camera camera, int width, int height) {
        setCamera(camera, width, height);
    }

    /**
     * A portrait content (orientation 1) turns the preview upright.
     */
    public void setCameraViewOrientation(Activity activity, int orientation) {
        // Every other orientation, including 2 and 3, leaves the preview at 0 degrees.
        if (mCamera != null) mCamera.setDisplayOrientation(orientation == 1 ? 90 : 0);
    }

    public void takePictureCamera(int cameraId) {
        if (mCamera == null) return;
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                folder.mkdirs();
                File file = new File(folder, "CameraCapture_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // With null data the file is still created, but empty.
                    if (data != null) out.write(data);
                } catch (IOException e) {
                    ULog.e("CameraPreview", "picture not saved: " + e);
                    return;
                }
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // The camera stops its preview after a capture, so it is restarted for the next
                // shot.
                camera.startPreview();
            }
        });
    }

    private void startPreview() {
        // Does nothing until both the camera and the surface are ready; whichever of the two comes
        // later starts it.
        if (mCamera == null || !mSurfaceReady) return;
        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            ULog.e("CameraPreview", "preview failed: " + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null) mCamera.stopPreview();
    }
}
