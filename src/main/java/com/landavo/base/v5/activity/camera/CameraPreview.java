package com.landavo.base.v5.activity.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.landavo.base.v5.global.BundleKey;
import com.landavo.base.v5.global.Params;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo with the older camera API (the front camera when there is one) and saves it as a
 * JPEG at Params.USER_AVATAR_PATH, where the caller reads it after RESULT_OK. A tap on the preview
 * takes the photo.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {

    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera != null) {
                    // A second tap before the picture arrives would make takePicture throw.
                    v.setEnabled(false);
                    camera.takePicture(null, null, CameraPreview.this);
                }
            }
        });
        setContentView(surfaceView);
        Toast.makeText(this, "Tap the picture to take your photo", Toast.LENGTH_LONG).show();
    }

    /**
     * The surface lives while the screen is visible, so the camera is opened and released with it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
            }
        }
        try {
            camera = Camera.open(cameraId);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        savePhoto(this, data);
    }

    /**
     * Writes the JPEG to Params.USER_AVATAR_PATH, sets the result (the path also under
     * BundleKey.PHOTO_PATH) and closes the screen.
     */
    static void savePhoto(Activity activity, byte[] jpeg) {
        File file = new File(Params.USER_AVATAR_PATH);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
            activity.setResult(RESULT_OK, new Intent().putExtra(BundleKey.PHOTO_PATH.key, file.getPath()));
        } catch (IOException e) {
            activity.setResult(RESULT_CANCELED);
        }
        activity.finish();
    }
}
