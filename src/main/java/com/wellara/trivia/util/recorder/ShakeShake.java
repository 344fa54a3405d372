/*
 * Wraps a ShakeDetector with the system sensor and vibrator services. Each detected shake calls
 * the registered listener and then vibrates for 300 ms. startDetection must run before
 * stopDetection, which dereferences the detector it creates.
 */
package com.wellara.trivia.util.recorder;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Vibrator;

public class ShakeShake {
    private SensorManager sensorManager = null;
    private final Vibrator vibrator; // 手机震动
    private ShakeShake.OnShakeListener shakeListener = null;
    private ShakeDetector shakeDetector;

    public interface OnShakeListener {
        void onShake();
    }

    @SuppressWarnings("ResourceType")
    public ShakeShake(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void setOnShakeListener(ShakeShake.OnShakeListener shakeListener) {
        this.shakeListener = shakeListener;
    }

    /**
     * Builds a new detector on each call. If sensorManager is null, the detector is created but
     * never started.
     */
    public void startDetection() {
        shakeDetector = new ShakeDetector(new ShakeDetector.ShakeListener() {
            @Override
            public void onShake() {
                // The listener field is read at shake time, so a listener set after startDetection
                // still applies.
                if (shakeListener != null) {
                    shakeListener.onShake();
                }

                if (vibrator != null) {
                    vibrator.vibrate(300);
                }
            }
        });

        if (sensorManager != null) {
            shakeDetector.start(sensorManager);
        }
    }

    public void stopDetection() {
        shakeDetector.stop();
    }
}
