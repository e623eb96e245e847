package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import anywheresoftware.b4a.BA;

/**
 * Stand-in for Basic4Android's ServiceHelper. The starter service is created before any activity:
 * an activity that starts first starts it and waits for it to be created.
 */
public class ServiceHelper {
	private final Service service;

	public ServiceHelper(Service service) {
		this.service = service;
	}

	/** Nothing to prepare: no service of this app runs in the foreground. */
	public static void init() {
	}

	public void StopAutomaticForeground() {
		service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
	}

	public static class StarterHelper {
		private static final ArrayList<Runnable> waitForLayouts = new ArrayList<Runnable>();

		/** True when the starter runs already; else starts it, and runs waitForLayout once it is created. */
		public static boolean startFromActivity(Activity activity, BA processBA, Runnable waitForLayout, boolean notUsed) {
			try {
				Class<?> starter = Class.forName(activity.getPackageName() + ".starter");
				if (starter.getField("processBA").get(null) != null)
					return true;
				waitForLayouts.add(waitForLayout);
				activity.startService(new Intent(activity, starter));
				return false;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		public static void runWaitForLayouts() {
			for (Runnable r : waitForLayouts)
				BA.handler.post(r);
			waitForLayouts.clear();
		}

		public static void addWaitForLayout(Runnable r) {
			waitForLayouts.add(r);
		}

		/** The runnables leave the list as they run (runWaitForLayouts). */
		public static void removeWaitForLayout() {
		}

		/** The starter handles its start now. */
		public static boolean onStartCommand(BA processBA, Runnable handleStart) {
			handleStart.run();
			return true;
		}

		public static void startServiceFromReceiver(Context context, Intent intent, boolean notUsed, Class<?> notUsed2) {
			context.startService(intent);
		}

		/** The intent that started the service, or the one that a receiver handed on. */
		public static IntentWrapper handleStartIntent(Intent intent, ServiceHelper helper, BA ba) {
			Intent inner = intent == null ? null : (Intent) intent.getParcelableExtra("b4a_internal_intent");
			IntentWrapper wrapper = new IntentWrapper();
			wrapper.setObject(inner != null ? inner : intent);
			return wrapper;
		}
	}
}
