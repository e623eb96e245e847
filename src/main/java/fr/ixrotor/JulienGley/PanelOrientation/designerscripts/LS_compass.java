/*
 * Sizes and places a square radar panel from the screen size, then gives five other panels the
 * radar's width and height so they all share its square.
 */
package fr.ixrotor.JulienGley.PanelOrientation.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_compass
{ 
  public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, 
		               int width, int height, float scale) { 

                            LayoutBuilder.setScaleRate(0.3d);
views.get("pnlradar").vw.setWidth((int) (width*0.7d));
// Centres the panel horizontally: with width 1000 it is 700 wide and its left is 500 - 350 = 150.
views.get("pnlradar").vw.setLeft((int) ((width*0.5d)-(((views.get("pnlradar").vw.getWidth())/2))));
// Height copies width, so the panel is square, and its centre sits at 30% of the screen height
// (height 1600 gives top 480 - 350 = 130).
views.get("pnlradar").vw.setHeight((views.get("pnlradar").vw.getWidth()));
views.get("pnlradar").vw.setTop((int) ((height*0.3d)-(((views.get("pnlradar").vw.getHeight())/2))));
views.get("pnlnorth").vw.setHeight((views.get("pnlradar").vw.getWidth()));
views.get("pnlhorizon").vw.setHeight((views.get("pnlradar").vw.getWidth()));
views.get("pnlpitch").vw.setHeight((views.get("pnlradar").vw.getWidth()));
views.get("pnldrone").vw.setHeight((views.get("pnlradar").vw.getWidth()));
views.get("pnlpilot").vw.setHeight((views.get("pnlradar").vw.getWidth()));
views.get("pnlnorth").vw.setWidth((views.get("pnlradar").vw.getWidth()));
views.get("pnlhorizon").vw.setWidth((views.get("pnlradar").vw.getWidth()));
views.get("pnlpitch").vw.setWidth((views.get("pnlradar").vw.getWidth()));
views.get("pnldrone").vw.setWidth((views.get("pnlradar").vw.getWidth()));
views.get("pnlpilot").vw.setWidth((views.get("pnlradar").vw.getWidth()));
}
}
