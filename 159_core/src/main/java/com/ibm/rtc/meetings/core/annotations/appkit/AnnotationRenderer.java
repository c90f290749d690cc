/*
 * Contract for drawing one annotation. It supplies the bounds used for initial sizing, hit testing
 * and drawing, stores font settings as a string, and draws control points from given bounds.
 */
package com.ibm.rtc.meetings.core.annotations.appkit;

import com.ibm.rtc.meetings.core.util.Rectangle;

public interface AnnotationRenderer
{
	public void setAnnotation(Annotation annotation);
	public Annotation getAnnotation();
	public AnnotationRenderer copy();

	public void clear();

	public boolean containsPoint(Rectangle bounds);

	public Rectangle getInitialBounds();

	public Rectangle getHitBounds();

	public Rectangle getDrawBounds();

	public String getFontInfo();

	public void setFontFromInfo(String info);

	public void draw(Object g);

	public void drawControlPoint(Object g, Rectangle bounds);
}
