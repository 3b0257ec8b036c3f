/*
 * Shows a full-screen camera preview on a TextureView and takes one JPEG when the preview is
 * tapped, passing the bytes to CameraPreview.savePhoto. The camera opens from onResume when the
 * texture already exists, or from onSurfaceTextureAvailable otherwise. Its open callback builds a
 * capture session over the preview surface and a 640x480 JPEG ImageReader, and starts a repeating
 * preview request. onPause closes the session, the camera and the reader. The resumed flag stops a
 * late open from keeping the camera. Camera failures end the activity.
 */
package com.landavo.base.v5.activity.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Takes a photo with the camera2 API (the front camera when there is one) and hands it back as
 * CameraPreview does. A tap on the preview takes the photo.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Preview extends Activity implements TextureView.SurfaceTextureListener, ImageReader.OnImageAvailableListener {

    private TextureView textureView;
    private CameraDevice camera;
    /**
     * Set only once the session is configured; takePhoto treats null as not ready.
     */
    private CameraCaptureSession session;
    private ImageReader imageReader;
    /**
     * Read in onOpened to drop a device that opens after the screen is paused.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textureView = new TextureView(this);
        textureView.setSurfaceTextureListener(this);
        textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        setContentView(textureView);
        Toast.makeText(this, "Tap the picture to take your photo", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // On the first resume the texture is not ready yet; onSurfaceTextureAvailable opens then.
        if (textureView.isAvailable()) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // Cleared first so that a pending open closes its device in onOpened.
        resumed = false;
        // The session and the device close before the reader whose surface they write to.
        if (session != null) {
            session.close();
            session = null;
        }
        if (camera != null) {
            camera.close();
            camera = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        super.onPause();
    }

    private void openCamera() {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            if (ids.length == 0) {
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
                return;
            }
            String cameraId = ids[0];
            // Starts with the first id, and each front-facing id replaces it. Example: ids "0"
            // (back) and "1" (front) give "1".
            for (String id : ids) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    cameraId = id;
                }
            }
            // A null handler makes the callbacks run on this thread's looper, here the main
            // thread.
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice device) {
                    if (!resumed) {
                        device.close();
                        return;
                    }
                    camera = device;
                    startPreview();
                }

                @Override
                public void onDisconnected(CameraDevice device) {
                    device.close();
                    // Fields are cleared only for the current device; closing the device also ends
                    // its session.
                    if (camera == device) {
                        camera = null;
                        session = null;
                    }
                }

                @Override
                public void onError(CameraDevice device, int error) {
                    device.close();
                    finish();
                }
            }, null);
        } catch (CameraAccessException | SecurityException e) {
            finish();
        }
    }

    private void startPreview() {
        // With maxImages 1, only one image can be held, so onImageAvailable must close each image
        // it takes.
        imageReader = ImageReader.newInstance(640, 480, ImageFormat.JPEG, 1);
        imageReader.setOnImageAvailableListener(this, null);
        final Surface preview = new Surface(textureView.getSurfaceTexture());
        try {
            // Both surfaces must be session outputs, so that later requests can target either one.
            camera.createCaptureSession(Arrays.asList(preview, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession captureSession) {
                    // Null means onPause or a disconnect happened before setup finished, so the
                    // session is not kept.
                    if (camera == null) {
                        return;
                    }
                    session = captureSession;
                    try {
                        CaptureRequest.Builder builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        // The repeating request targets only the preview, so the reader gets a
                        // frame only from takePhoto.
                        builder.addTarget(preview);
                        session.setRepeatingRequest(builder.build(), null, null);
                    } catch (CameraAccessException e) {
                        finish();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession captureSession) {
                    finish();
                }
            }, null);
        } catch (CameraAccessException e) {
            finish();
        }
    }

    private void takePhoto() {
        // Taps before the session is ready, or after onPause, do nothing.
        if (session == null) {
            return;
        }
        try {
            CaptureRequest.Builder builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            // A single still capture goes to the reader; the picture arrives in onImageAvailable.
            builder.addTarget(imageReader.getSurface());
            session.capture(builder.build(), null, null);
        } catch (CameraAccessException e) {
            finish();
        }
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Image image = reader.acquireLatestImage();
        // acquireLatestImage returns null when no image is queued.
        if (image == null) {
            return;
        }
        // A JPEG image has one plane that holds the compressed bytes; remaining() is their length.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] jpeg = new byte[buffer.remaining()];
        buffer.get(jpeg);
        // Closing the image frees the reader's only slot before the file is written.
        image.close();
        // This writes the file, sets the result and finishes the activity.
        CameraPreview.savePhoto(this, jpeg);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
