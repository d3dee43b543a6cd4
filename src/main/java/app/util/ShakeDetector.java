/*
 * Turns accelerometer readings into shake events. start registers this detector with the sensor
 * service and stop removes it; between them, each reading is scaled to units of gravity, its total
 * magnitude is compared with the threshold, and a shake is passed to the listener at most once per
 * interval.
 */
package app.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Reports a shake when the acceleration reaches SHAKE_THRESHOLD times gravity. Shakes closer than
 * SHAKE_INTERVAL_MS to the last one are ignored.
 */
public class ShakeDetector implements SensorEventListener {
    private static final float SHAKE_THRESHOLD = 2.5f;
    private static final long SHAKE_INTERVAL_MS = 500;

    private final SensorManager sensorManager;
    private ShakeListener shakeListener;
    /**
     * Starts at 0 and is compared with elapsedRealtime, so the first strong reading counts once
     * the device has been up over 500 ms.
     */
    private long lastShakeTime;

    public interface ShakeListener {
        void onShake();
    }

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setShakeListener(ShakeListener listener) {
        shakeListener = listener;
    }

    public void start() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        // A phone at rest reads about 1; a reading of (24, 0, 9.81) gives sqrt(2.45² + 0 + 1²) ≈
        // 2.64, which counts.
        double gForce = Math.sqrt(x * x + y * y + z * z);
        long now = SystemClock.elapsedRealtime();
        // The timestamp is updated even with no listener set, so a shake then still blocks the
        // next 500 ms.
        if (gForce >= SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL_MS) {
            lastShakeTime = now;
            if (shakeListener != null) {
                shakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
