package com.ibm.rcp.swt.swidgets.skins;

/**
 * Names what a {@link Skin} is asked to draw or measure: the part of the widget, its state and,
 * for parts that point somewhere (arrows, chevrons, drop cues), the direction.
 */
public abstract class AbstractSkinInfo {

	public int part;

	public int state;

	public int direction;
}
