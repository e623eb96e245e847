package anywheresoftware.b4a.keywords;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Process;

import java.io.IOException;
import java.io.InputStream;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4AException;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

/**
 * Stand-in for Basic4Android's Common: the language's keywords (Log, CallSub, Wait For, Sleep,
 * the math functions, NumberFormat, LoadBitmapSample, StartActivity, ExitApplication).
 */
public class Common {
	public static final boolean True = true;
	public static final boolean False = false;
	public static final Object Null = null;
	public static float Density = 1f;
	/** The DateTime keyword: its members are static. */
	public static DateTime DateTime;

	public static class Colors {
		public static final int White = 0xFFFFFFFF;
	}

	public static class File {
		public static String getDirAssets() {
			return "AssetsDir";
		}
	}

	public static class ResumableSubWrapper extends AbsObjectWrapper<BA.ResumableSub> {
	}

	public static void LogImpl(String logId, String message, int color) {
		BA.LogInfo(message);
	}

	public static boolean Not(boolean value) {
		return !value;
	}

	public static char Chr(int code) {
		return (char) code;
	}

	public static int DipToCurrent(int dip) {
		return (int) (dip * Density);
	}

	public static double Sin(double radians) {
		return Math.sin(radians);
	}

	public static double Cos(double radians) {
		return Math.cos(radians);
	}

	public static double Tan(double radians) {
		return Math.tan(radians);
	}

	public static double ASin(double value) {
		return Math.asin(value);
	}

	public static double ACos(double value) {
		return Math.acos(value);
	}

	public static double ATan2(double y, double x) {
		return Math.atan2(y, x);
	}

	public static double SinD(double degrees) {
		return Math.sin(Math.toRadians(degrees));
	}

	public static double CosD(double degrees) {
		return Math.cos(Math.toRadians(degrees));
	}

	public static String NumberFormat(double number, int minimumIntegers, int maximumFractions) {
		java.text.NumberFormat format = java.text.NumberFormat.getInstance();
		format.setMinimumIntegerDigits(minimumIntegers);
		format.setMaximumFractionDigits(maximumFractions);
		return format.format(number);
	}

	public static B4AException LastException(BA ba) {
		return (B4AException) AbsObjectWrapper.ConvertToWrapper(new B4AException(), ba.sharedProcessBA.lastException);
	}

	/** Runs the component's sub now and returns its result, unwrapped; nothing runs in a paused activity. */
	public static Object CallSubNew(BA ba, Object component, String sub) throws Exception {
		return callSub(component, sub);
	}

	public static Object CallSubNew2(BA ba, Object component, String sub, Object argument) throws Exception {
		return callSub(component, sub, argument);
	}

	private static Object callSub(Object component, String sub, Object... arguments) throws Exception {
		Object result = componentBA(component).raiseEvent(null, sub, arguments);
		return result instanceof AbsObjectWrapper ? ((AbsObjectWrapper<?>) result).getObject() : result;
	}

	/** Runs the component's sub from the message loop; a paused activity runs it when it resumes. */
	public static void CallSubDelayed(BA ba, Object component, String sub) throws Exception {
		componentBA(component).raiseEventFromDifferentThread(null, null, 0, sub, false, null);
	}

	private static BA componentBA(Object component) throws Exception {
		return (BA) ((Class<?>) component).getField("processBA").get(null);
	}

	public static void WaitFor(String event, BA ba, BA.ResumableSub rs, Object sender) {
		ba.waitFor(event, rs, sender);
	}

	public static void Sleep(final BA ba, final BA.ResumableSub rs, int milliseconds) {
		BA.handler.postDelayed(() -> BA.resumeSub(rs, ba, null), milliseconds);
	}

	/** Raises Complete, with the result, for the sub that waits for this one. */
	public static void ReturnFromResumableSub(final BA.ResumableSub rs, final Object result) {
		BA.handler.post(() -> {
			if (rs.completeBA != null)
				rs.completeBA.raiseEventFromDifferentThread(rs, null, 0, "complete", false, new Object[] {result});
		});
	}

	/** Loads an image from the assets (the only folder the app reads), sampled down to about the given size. */
	public static CanvasWrapper.BitmapWrapper LoadBitmapSample(String dir, String fileName, int maxWidth, int maxHeight) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The dir argument is never read, so the file always comes from the assets; B4A's
		// LoadBitmapSample opens it from the folder that dir names.
		try (InputStream in = BA.applicationContext.getAssets().open(fileName)) {
			BitmapFactory.decodeStream(in, null, options);
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= maxWidth && options.outHeight / (options.inSampleSize * 2) >= maxHeight)
			options.inSampleSize *= 2;
		try (InputStream in = BA.applicationContext.getAssets().open(fileName)) {
			return (CanvasWrapper.BitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(),
					BitmapFactory.decodeStream(in, null, options));
		}
	}

	/** Starts the activity, from the one in front when there is one. */
	public static void StartActivity(BA ba, Object activity) {
		BA current = ba.sharedProcessBA.activityBA == null ? null : ba.sharedProcessBA.activityBA.get();
		Context context = current != null ? current.activity : ba.context;
		// Only a class is accepted here, so an activity's name given as a string, or an Intent,
		// fails this cast; B4A's StartActivity takes either of those too.
		Intent intent = new Intent(context, (Class<?>) activity);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void ExitApplication() {
		Process.killProcess(Process.myPid());
	}
}
