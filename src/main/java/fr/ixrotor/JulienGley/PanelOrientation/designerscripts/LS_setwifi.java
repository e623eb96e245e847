/*
 * Scales all views, then splits the screen into two label-and-field halves above a bottom strip,
 * 40*scale tall, holding two side-by-side buttons.
 */
package fr.ixrotor.JulienGley.PanelOrientation.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_setwifi
{ 
  public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, 
		               int width, int height, float scale) { 

                            LayoutBuilder.setScaleRate(0.3d);
LayoutBuilder.scaleAll(views);
// With height 800 and scale 1, each field is (800 - 40) / 2 - 55 = 325 tall.
views.get("edtssid").vw.setHeight((int) (((height*1.0d)-(40d*scale))/2-55d*scale));
views.get("edtpassword").vw.setHeight((views.get("edtssid").vw.getHeight()));
views.get("btnok").vw.setTop((int) ((height*1.0d)-(40d*scale)));
views.get("btncancel").vw.setTop((views.get("btnok").vw.getTop()));
views.get("btnok").vw.setLeft(0);
views.get("btnok").vw.setWidth((int) ((width*0.5d)-1d*scale));
views.get("btncancel").vw.setWidth((views.get("btnok").vw.getWidth()));
// btnok ends at width/2 - scale and btncancel starts at width/2 + 2*scale, leaving a 3*scale gap.
views.get("btncancel").vw.setLeft((int) ((width*0.5d)+2d*scale));
views.get("label2").vw.setTop((int) (10d*scale));
// Starts 10*scale below the midpoint of the area above the buttons, so the password pair fills the
// lower half.
views.get("label3").vw.setTop((int) (((height*1.0d)-(40d*scale))/2.0+10d*scale));
views.get("edtssid").vw.setTop((int) ((views.get("label2").vw.getTop())+40d*scale));
views.get("edtpassword").vw.setTop((int) ((views.get("label3").vw.getTop())+40d*scale));
}
}
