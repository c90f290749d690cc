package com.ibm.rcp.swt.swidgets.table;

/**
 * Expose font and text decorations support in the advanced mode.
 * 
 */
public interface IAdvancedPaintModifier2 extends ITextDecorationModifier, IConfiguredFontPaintModifier {
}
