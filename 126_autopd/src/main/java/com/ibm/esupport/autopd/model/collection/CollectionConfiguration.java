package com.ibm.esupport.autopd.model.collection;

/**
 * A product's collector configuration: its menu file and the menu read from it.
 */
public class CollectionConfiguration {

	private String menuFile;
	private AutoPDMenu autoPDMenu;

	public CollectionConfiguration(String menuFile, AutoPDMenu autoPDMenu) {
		this.menuFile = menuFile;
		this.autoPDMenu = autoPDMenu;
	}

	public String getMenuFile() {
		return menuFile;
	}

	public AutoPDMenu getAutoPDMenu() {
		return autoPDMenu;
	}
}
