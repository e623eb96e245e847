package anywheresoftware.b4a.phone;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import anywheresoftware.b4a.BA;

/** Stand-in for Basic4Android's Phone library; the app uses only its orientation sensor. */
public class Phone {
	/** Raises name_OrientationChanged (azimuth, pitch, roll, in degrees) for each reading of the orientation sensor. */
	public static class PhoneOrientation {
		private SensorEventListener listener;

		@SuppressWarnings("deprecation")
		public void StartListening(final BA ba, String eventName) {
			StopListening();
			SensorManager sensors = (SensorManager) BA.applicationContext.getSystemService(Context.SENSOR_SERVICE);
			final String event = eventName + "_orientationchanged";
			listener = new SensorEventListener() {
				public void onSensorChanged(SensorEvent e) {
					ba.raiseEvent(PhoneOrientation.this, event, e.values[0], e.values[1], e.values[2]);
				}

				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			};
			sensors.registerListener(listener, sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
		}

		public void StopListening() {
			SensorManager sensors = (SensorManager) BA.applicationContext.getSystemService(Context.SENSOR_SERVICE);
			if (listener != null)
				sensors.unregisterListener(listener);
			listener = null;
		}
	}
}
