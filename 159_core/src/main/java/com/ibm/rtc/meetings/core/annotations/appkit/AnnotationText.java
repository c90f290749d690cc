/*
 * Represents a text annotation that accepts a font but not a stroke size, fill or resizing.
 */
package com.ibm.rtc.meetings.core.annotations.appkit;

public class AnnotationText extends AnnotationShape
{

	public AnnotationText()
	{
		super();
	}

	public AnnotationText(AnnotationText annotation)
	{
		super(annotation);
	}

	public Annotation copy()
	{
		return new AnnotationText(this);
	}

	public boolean isFontable()
	{
		return true;
	}

	public boolean isStrokeSizeable()
	{
		return false;
	}

	public boolean isFillable()
	{
		return false;
	}

	/**
	 * Clear the renderer whenever text is set.
	 */
	public void setText(String text)
	{
		super.setText(text);
		// The renderer is cleared only after the superclass has stored the new text. Whatever it
		// rebuilds therefore sees the new value, and setFont follows the same order.
		getRenderer().clear();
	}

	/**
	 * Clear the renderer whenever the font is set.
	 */
	public void setFont(Object font)
	{
		super.setFont(font);
		getRenderer().clear();
	}

	public boolean resizeOnCreate()
	{
		return false;
	}

	public boolean isResizable()
	{
		return false;
	}

}
