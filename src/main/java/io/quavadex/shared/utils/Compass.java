/*
 * Turns rotation-vector sensor readings into a heading in degrees and passes it to a listener at
 * most once every 600 ms. onResume registers for sensor events and onPause unregisters, so the two
 * must be paired. onDestroy only drops the listener and leaves unregistering to onPause.
 */
package io.quavadex.shared.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

public class Compass implements SensorEventListener {

    private static final int COMPASS_UPDATE_RATE_MS = 600;

    private final SensorManager sensorManager;
    private Sensor rotationVectorSensor;
    float[] matrix = new float[9];
    float[] orientation = new float[3];

    private float magneticHeading = 0f;

    private long compassUpdateNextTimestamp = 0L;

    private CompassListener compassListener = null;

    public interface CompassListener {
        void compassUpdate(float heading);
    }

    public Compass(Context context, CompassListener compassListener) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Null when the device has no rotation vector sensor, which isSensorAvailable reports.
        rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        this.compassListener = compassListener;
    }

    public void onResume() {
        // Requests a 200000 µs (200 ms) sampling period; the 600 ms throttle then drops most
        // events.
        sensorManager.registerListener(this, rotationVectorSensor, 200000);
    }

    public void onPause() {
        sensorManager.unregisterListener(this, rotationVectorSensor);
    }

    public void onDestroy() {
        compassListener = null;
    }

    public boolean isSensorAvailable() {
        return rotationVectorSensor != null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Throttle: after an update at 1000 ms, events before 1600 ms return here without work.
        if (elapsedRealtime < compassUpdateNextTimestamp) {
            return;
        }

        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(matrix, event.values);
            SensorManager.getOrientation(matrix, orientation);
            // Element 0 of the orientation is the azimuth in radians, from -π to π, so the heading
            // ranges from -180 to 180 degrees.
            magneticHeading =
                    (float) Math.toDegrees(SensorManager.getOrientation(matrix, orientation)[0]);

            if (compassListener != null) compassListener.compassUpdate(magneticHeading);

            compassUpdateNextTimestamp = elapsedRealtime + COMPASS_UPDATE_RATE_MS;
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
