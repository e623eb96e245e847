/*
 * Launches the app on a simulated phone and prints what it logged and shows, for manual inspection
 * rather than assertions.
 */
package fr.ixrotor.JulienGley.PanelOrientation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import anywheresoftware.b4a.objects.LabelWrapper;

/**
 * Starts the app with Robolectric as the phone (mvn -q test -Dtest=Launcher): launches main,
 * answers the location request as a user tapping Allow, creates the starter service that main
 * starts, runs the main looper for a few seconds, then prints the app's log and the compass labels.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void run() throws Exception {
		// true answers the location prompt with Allow, so the labels can show a position once one
		// arrives.
		main m = Phone.start(true);
		Phone.idle(3000);
		for (String line : Phone.log())
			System.out.println(line);
		for (LabelWrapper label : new LabelWrapper[] {m._lbsunaz, m._lbpanelaz, m._lbsunel, m._lbpanelel, m._lblatitude, m._lblongitude, m._lbstatus})
			System.out.println(label.getObject().getResources().getResourceEntryName(label.getObject().getId()) + ": " + Phone.text(label));
	}
}
