package com.ibm.rcp.swt.swidgets.skins;

/**
 * Skin information for the parts of an {@link com.ibm.rcp.swt.swidgets.table.STable}. The part and
 * state values are the ones the table skin draws.
 */
public class STableSkinInfo extends AbstractSkinInfo {

	/** States. */
	public static final int NORMAL = 0;
	public static final int DOWN = 4;
	public static final int HOWER = 8;

	/** Parts. */
	public static final int HEADER_BORDER_BACKGROUND = 3;
	public static final int HEADER_REGION = 16;
	public static final int HEADER_BACKGROUND = 17;
	public static final int COLUMN_TEXT = 27;
	public static final int HEADER_ICON = 29;
}
