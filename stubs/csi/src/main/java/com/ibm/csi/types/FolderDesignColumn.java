// Stand-in for the platform document store API (not served by any registry).
package com.ibm.csi.types;

/** Design of one folder column: title, alias, alignment, width and sort order. */
public class FolderDesignColumn {

	private String alias;

	private String displayName = ""; //$NON-NLS-1$

	private boolean hidden;

	private Alignment alignment = Alignment.LEFT;

	private Alignment headerAlignment = Alignment.LEFT;

	private boolean showOnlineStatus;

	private int onlineNameColumn = -1;

	private int width = 80;

	private SortDirection sortDirection = SortDirection.NONE;

	private boolean resizable;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public Alignment getAlignment() {
		return alignment;
	}

	public void setAlignment(Alignment alignment) {
		this.alignment = alignment;
	}

	public Alignment getHeaderAlignment() {
		return headerAlignment;
	}

	public void setHeaderAlignment(Alignment headerAlignment) {
		this.headerAlignment = headerAlignment;
	}

	public boolean isShowOnlineStatus() {
		return showOnlineStatus;
	}

	public void setShowOnlineStatus(boolean showOnlineStatus) {
		this.showOnlineStatus = showOnlineStatus;
	}

	public int getOnlineNameColumn() {
		return onlineNameColumn;
	}

	public void setOnlineNameColumn(int onlineNameColumn) {
		this.onlineNameColumn = onlineNameColumn;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public SortDirection getSortDirection() {
		return sortDirection;
	}

	public void setSortDirection(SortDirection sortDirection) {
		this.sortDirection = sortDirection;
	}

	public boolean isResizable() {
		return resizable;
	}

	public void setResizable(boolean resizable) {
		this.resizable = resizable;
	}
}
