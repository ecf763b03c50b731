/*
 * Connects one Android camera to one LiveDetector. startLive arms the detector with the action
 * list, then opens the camera and configures it for NV21. It then forwards every preview frame to
 * the detector with the camera's orientation and, for front cameras, a mirror flag. The preview
 * view must be created with getPreview before startLive, because the surface callback is only
 * attached when the view exists. stopLive releases the camera and may run more than once; destroy
 * also releases the detector.
 */
package com.dravelin.ivs.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.dravelin.ivs.alg.ActionConfig;
import com.dravelin.ivs.alg.LiveConfig;
import com.dravelin.ivs.alg.LiveDetector;
import com.dravelin.ivs.alg.LiveException;

import java.util.ArrayList;

/**
 * 相机与活体检测引擎的连接
 */
public class LiveCamera {
    private final LiveDetector detector;
    private final CameraConfig config;
    private MLiveView preview;
    private Camera camera;

    public LiveCamera(Context context, String license, CameraConfig config) throws LiveException {
        this(context, new LiveDetector(context, license), config);
    }

    /**
     * Takes an already built detector in place of the licence path.
     */
    LiveCamera(Context context, LiveDetector detector, CameraConfig config) {
        this.detector = detector;
        this.config = config;
    }

    public static String getExpireDate(String license) {
        return LiveDetector.checkLicense(license);
    }

    public void setLiveConfig(LiveConfig liveConfig) {
        detector.applyConfig(liveConfig);
    }

    public MLiveView getPreview(Context context) {
        if (preview == null) {
            preview = new MLiveView(context);
        }
        return preview;
    }

    /**
     * The detector is armed first, so a rejected action list throws before any camera is opened; a
     * non-numeric camId throws NumberFormatException, and a failure to open the camera becomes
     * LiveException.
     */
    public void startLive(ArrayList<ActionConfig> actionList, LiveCallback callback) throws LiveException {
        detector.startActions(actionList, callback);
        int camId = Integer.parseInt(config.camId);
        final Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(camId, info);
            camera = Camera.open(camId);
        } catch (RuntimeException e) {
            throw new LiveException("can not open camera " + config.camId);
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(config.previewWidth, config.previewHeight);
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        // The sensor orientation serves both as the display rotation and as the rotation sent with
        // each frame.
        camera.setDisplayOrientation(info.orientation);
        if (preview != null) {
            preview.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    try {
                        if (camera != null) {
                            camera.setPreviewDisplay(holder);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                }
            });
        }
        // Front cameras give a mirrored image, so their frames are flagged for flipping.
        final boolean mirrored = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                // Width and height come from the config, not from the delivered buffer, so they
                // rely on the requested preview size having been applied.
                detector.pushFrame(data, config.previewWidth, config.previewHeight, info.orientation, ImageFormat.NV21, mirrored);
            }
        });
        camera.startPreview();
    }

    public void stopLive() {
        detector.stop();
        if (camera != null) {
            // Clearing the callback first stops frames from reaching the detector during teardown;
            // setting camera to null makes repeated calls do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void destroy() {
        stopLive();
        detector.release();
    }
}
