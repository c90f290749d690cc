/*
 * Contract for the surface that receives pointer input, forwarding activate (with click count),
 * move, drag and deactivate events with key modifiers, and drawing the annotations.
 */
package com.ibm.rtc.meetings.core.annotations.appkit;

import com.ibm.rtc.meetings.core.annotations.appkit.tools.AnnotationTool;

public interface AnnotationView
{
	public void setAnnotationCanvas(AnnotationCanvas canvas);
	public void setActiveAnnotationTool(AnnotationTool tool);
	public void activate(int x, int y, int clicks, int keyModifiers);
	public void move(int x, int y, int keyModifiers);
	public void drag(int x, int y, int keyModifiers);
	public void deactivate(int x, int y, int keyModifiers);

	public void draw(Object g);
}
