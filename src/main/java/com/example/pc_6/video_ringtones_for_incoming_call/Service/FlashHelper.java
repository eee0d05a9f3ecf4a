package com.example.pc_6.video_ringtones_for_incoming_call.Service;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

/**
 * Switches the camera torch for CallReceiver's blinking: camera2 torch mode above M, the legacy
 * Camera below. isFlashOn follows the torch's state.
 */
public class FlashHelper {
    public static boolean isFlashOn;
    private static Context appContext;
    private static Camera camera;

    /**
     * appContext is static, so above M a FlashHelper must be built before the static turn methods;
     * otherwise setTorch only logs.
     */
    public FlashHelper(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void turnOnFlash() {
        setTorch(true);
    }

    public static void turnOffFlash() {
        setTorch(false);
    }

    /**
     * Leaves the torch off and releases the legacy camera when the call is answered or ends.
     */
    public void destroy(Context context) {
        // Switched off before release, while the legacy camera is still open.
        turnOffFlash();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    private static void setTorch(boolean on) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                CameraManager cameraManager = (CameraManager) appContext.getSystemService(Context.CAMERA_SERVICE);
                // Only the first listed camera id is used; no other id is tried.
                cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], on);
            } else {
                if (camera == null) {
                    // Opened once and kept until destroy releases it.
                    camera = Camera.open();
                }
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                // The preview runs only while the torch is on.
                if (on) {
                    camera.startPreview();
                } else {
                    camera.stopPreview();
                }
            }
            // Set only after the switch succeeds, so a failure leaves isFlashOn at the last state
            // reached.
            isFlashOn = on;
        } catch (Exception e) {
            Log.e("FlashLight", "torch unavailable", e);
        }
    }
}
