/*
 * Declares how inventory is collected by attribute name and value, and exposes the agent GUID, the
 * subagent working directory and the inventory filenames, of which only the inventory filename is
 * settable.
 */
package com.ibm.esupport.inventory.service;

public interface InventoryCollectionService {
	
  public int collectInventory(String attributeName, String value, String parameters);
  public String getSubagentWorkingDir();
  public String getAgentGUID();
  public String getInventoryFilename();
  public void setInventoryFilename(String filename);
  public String getAgentInventoryFilename();
}
