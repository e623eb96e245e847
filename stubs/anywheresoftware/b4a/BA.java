package anywheresoftware.b4a;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Stand-in for Basic4Android's BA, the runtime core of a component (an activity or a service).
 * A component's subs are its static methods _name; an event x_y runs _x_y. An activity's BA and
 * its process BA share their subs, their waiting resumable subs and their paused state.
 */
public class BA {
	public static Context applicationContext;
	public static String packageName;
	public static final Handler handler = new Handler(Looper.getMainLooper());
	public static final Locale cul = Locale.US;

	public final Context context;
	public final Activity activity;
	public final ViewGroup vg;
	public final SharedProcessBA sharedProcessBA;
	public final HashMap<String, Method> htSubs;
	public Service service;

	public BA(Context context, ViewGroup vg, BA processBA, String packageName, String className) {
		this.context = context;
		this.activity = context instanceof Activity ? (Activity) context : null;
		this.vg = vg;
		this.sharedProcessBA = processBA == null ? new SharedProcessBA() : processBA.sharedProcessBA;
		this.htSubs = processBA == null ? new HashMap<String, Method>() : processBA.htSubs;
		applicationContext = context.getApplicationContext();
		BA.packageName = packageName;
	}

	public static class SharedProcessBA {
		public WeakReference<BA> activityBA;
		public Exception lastException;
		boolean paused;
		final ArrayList<Runnable> whilePaused = new ArrayList<Runnable>();
		final ArrayList<Object[]> waiting = new ArrayList<Object[]>();
		IOnActivityResult onActivityResult;
	}

	public abstract static class ResumableSub {
		public int state;
		/** The BA whose sub waits for this one to complete. */
		public BA completeBA;

		public abstract void resume(BA ba, Object[] result) throws Exception;
	}

	public interface IOnActivityResult {
		void ResultArrived(int resultCode, Intent data);
	}

	public static void LogInfo(String message) {
		Log.i("B4A", message);
	}

	public static String ObjectToString(Object o) {
		return String.valueOf(o);
	}

	public static CharSequence ObjectToCharSequence(Object o) {
		return o instanceof CharSequence ? (CharSequence) o : String.valueOf(o);
	}

	public static int switchObjectToInt(Object test, Object... values) {
		for (int i = 0; i < values.length; i++)
			if (values[i].equals(test))
				return i;
		return -1;
	}

	/** The shell is B4A's debugging host; the app never runs inside it here. */
	public static boolean isShellModeRuntimeCheck(BA ba) {
		return false;
	}

	/** Hooks are subs that inline Java code adds to a component; no component of this app has one. */
	public boolean runHook(String hook, Object target, Object[] args) {
		return false;
	}

	public void loadHtSubs(Class<?> component) {
		for (Method m : component.getDeclaredMethods())
			if (m.getName().startsWith("_") && Modifier.isStatic(m.getModifiers()))
				htSubs.put(m.getName().substring(1).toLowerCase(cul), m);
	}

	public boolean subExists(String sub) {
		return htSubs.containsKey(sub.toLowerCase(cul));
	}

	public boolean isActivityPaused() {
		return sharedProcessBA.paused;
	}

	/** On resume, the calls that waited for it run. */
	public void setActivityPaused(boolean paused) {
		sharedProcessBA.paused = paused;
		if (!paused) {
			for (Runnable r : sharedProcessBA.whilePaused)
				handler.post(r);
			sharedProcessBA.whilePaused.clear();
		}
	}

	public void setLastException(Exception e) {
		sharedProcessBA.lastException = e;
	}

	public Object raiseEvent(Object sender, String event, Object... params) {
		return raiseEvent2(sender, false, event, false, params);
	}

	/** A resumable sub that waits for the event (from that sender) takes it; else the event's sub runs. */
	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
		if (isActivityPaused() && !allowDuringPause)
			return null;
		event = event.toLowerCase(cul);
		for (Object[] w : sharedProcessBA.waiting) {
			if (w[0].equals(event) && (w[1] == null || w[1] == sender)) {
				sharedProcessBA.waiting.remove(w);
				resumeSub((ResumableSub) w[2], (BA) w[3], params);
				return null;
			}
		}
		Method sub = htSubs.get(event);
		if (sub == null) {
			if (throwErrorIfMissingSub)
				throw new RuntimeException("Sub " + event + " was not found.");
			return null;
		}
		try {
			return sub.invoke(null, params);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Raises the event later, from the message loop; skipped if the activity is paused by then. */
	public Object raiseEventFromUI(final Object sender, final String event, final Object... params) {
		handler.post(() -> raiseEvent(sender, event, params));
		return null;
	}

	/** Raises the event later, from the message loop; if the activity is paused, it waits for its resume. */
	public void raiseEventFromDifferentThread(final Object sender, Object container, int taskId, final String event,
			final boolean throwErrorIfMissingSub, final Object[] params) {
		handler.post(new Runnable() {
			public void run() {
				if (isActivityPaused())
					sharedProcessBA.whilePaused.add(this);
				else
					raiseEvent2(sender, false, event, throwErrorIfMissingSub, params);
			}
		});
	}

	/** Parks the resumable sub until the event is raised (by that sender, if one is given). */
	public void waitFor(String event, ResumableSub rs, Object sender) {
		if (sender instanceof AbsObjectWrapper)
			sender = ((AbsObjectWrapper<?>) sender).getObject();
		if (sender instanceof ResumableSub)
			((ResumableSub) sender).completeBA = this;
		sharedProcessBA.waiting.add(new Object[] {event.toLowerCase(cul), sender, rs, this});
	}

	public static void resumeSub(ResumableSub rs, BA ba, Object[] result) {
		try {
			rs.resume(ba, result);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void startActivityForResult(IOnActivityResult callback, Intent intent) {
		sharedProcessBA.onActivityResult = callback;
		activity.startActivityForResult(intent, 1);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		IOnActivityResult callback = sharedProcessBA.onActivityResult;
		sharedProcessBA.onActivityResult = null;
		if (callback != null)
			callback.ResultArrived(resultCode, data);
	}
}
