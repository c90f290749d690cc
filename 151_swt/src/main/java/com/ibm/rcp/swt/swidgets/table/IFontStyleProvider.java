package com.ibm.rcp.swt.swidgets.table;

/**
 * Marks a modifier that decides on the font of the text it decorates.
 */
public interface IFontStyleProvider {
}
