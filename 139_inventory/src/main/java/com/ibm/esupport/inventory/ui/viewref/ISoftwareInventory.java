/*
 * Gives callers a fixed view identifier string and one method for creating a task from a name,
 * item source and integer type.
 */
package com.ibm.esupport.inventory.ui.viewref;

public interface ISoftwareInventory {

	public final static String viewName = "com.ibm.esupport.inventory.ui.views.InventoryTabView";

	public void createTask(String taskName, String itemSource, int type);
}
