/*
 * Detects shakes from the accelerometer. The constructor registers at once through start. Each
 * reading is compared with the previous one, and when the sum of the absolute changes on the three
 * axes is greater than 15, the OnShakeListener is called. stop unregisters the listener. Calling
 * start again resets the baseline.
 */
package com.zenvalia.zengpinhui.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听：两次读数之间加速度变化之和超过阈值即为一次摇动
 */
public class ShakeListener implements SensorEventListener {
	private static final float SHAKE_THRESHOLD = 15f;
	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;
	private float lastX, lastY, lastZ;
	/**
	 * Stays false until the first reading after start, so that reading only sets the baseline and
	 * can never count as a shake.
	 */
	private boolean hasLast;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		start();
	}

	public void start() {
		hasLast = false;
		// SENSOR_DELAY_GAME gives frequent readings, so each change is measured over a short
		// interval.
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// For example, a jump from (0, 9.8, 0) to (10, 2, 1) sums to 10 + 7.8 + 1 = 18.8. That is
		// above 15, so it counts as a shake.
		boolean shaken = hasLast && Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ) > SHAKE_THRESHOLD;
		lastX = x;
		lastY = y;
		lastZ = z;
		// The reading is stored whether or not it was a shake, so every reading is compared only
		// with the one just before it.
		hasLast = true;
		if (shaken && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
