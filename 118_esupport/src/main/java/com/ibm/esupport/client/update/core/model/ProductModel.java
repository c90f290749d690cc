/*
 * Models a product feature that owns a list of tool features and answers queries over it. Tools
 * enter only through addTool, which drops null and any tool for which an existing entry's
 * isPerfect check succeeds. Each find method walks the list in insertion order and copies the
 * tools whose flags (installed, new, update, selected) pass its filter into a fresh array, so
 * callers get a new array on every call rather than the live list.
 */
package com.ibm.esupport.client.update.core.model;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISAUpdateConstants;

import java.util.ArrayList;
import java.util.Date;

public class ProductModel extends BaseFeatureModel implements ISAUpdateConstants{
	/** Array of tools for this product */
	private ArrayList<BaseFeatureModel> tools = new ArrayList<BaseFeatureModel>();
	
	public ProductModel(String id, String label, String description,Date date, boolean installed,
			boolean update, boolean newFeature) {
		super(id, label, description , date , installed,update, newFeature);
		setType("Product");
	}
	
	public ProductModel(IISAFeature feature) {
		// A product built from an IISAFeature is flagged new exactly when it is not installed.
		super(feature.getVersionedIdentifier(), feature.getName(), feature.getInstalledDate(), feature.isInstalled() ,
				feature.isUpdate(),!feature.isInstalled());
		// The type string "ISA" is what isISAProduct tests; every other product gets "Product".
		setType(feature.isISAProductFeature()?"ISA":"Product");
	}
	
	public boolean isISAProduct()
	{
		return getType().equals("ISA");
	}
	public void addTool(ToolModel tool)
	{
		if (tool == null){
			return;
		}
		// An empty list has nothing to compare against, so the tool is added without a scan.
		if (tools.size()==0){
			tools.add(tool);
			return;
		}
		boolean found =false;
		for (int i=0; i < tools.size();i++){
			if (tools.get(i).isPerfect(tool)){
				found = true;
			}
		}
		if (!found){
			tools.add(tool);
		}
	}
	
	
	public ToolModel[] findInstalledTools() 
	{
		ArrayList<ToolModel> installedTools = new ArrayList<ToolModel>();
		for(int i=0; i < tools.size();i++)
		{
			ToolModel tool = (ToolModel)tools.get(i);
			if (tool.isInstalled()){
				installedTools.add(tool);
			}
		}
		return installedTools.toArray(new ToolModel[installedTools.size()]);
	}
	
	public ToolModel[] findNewTools() 
	{
		ArrayList<ToolModel> installedTools = new ArrayList<ToolModel>();
		for(int i=0; i < tools.size();i++)
		{
			ToolModel tool = (ToolModel)tools.get(i);
			if (tool.isNewFeature()){
				installedTools.add(tool);
			}
		}
		return installedTools.toArray(new ToolModel[installedTools.size()]);
	}
	
	public ToolModel[] findNewAndUpdateTools() 
	{
		ArrayList<ToolModel> installedTools = new ArrayList<ToolModel>();
		for(int i=0; i < tools.size();i++)
		{
			ToolModel tool = (ToolModel)tools.get(i);
			// A tool that is both an update and new is added once, since each tool is tested only
			// once.
			if ( tool.isUpdate() || tool.isNewFeature()){
				installedTools.add(tool);
			}
		}
		return installedTools.toArray(new ToolModel[installedTools.size()]);
	}
	
	public ToolModel[] findUpdateTools() 
	{
		ArrayList<ToolModel> installedTools = new ArrayList<ToolModel>();
		for(int i=0; i < tools.size();i++)
		{
			ToolModel tool = (ToolModel)tools.get(i);
			if ( tool.isUpdate()){
				installedTools.add(tool);
			}
		}
		return installedTools.toArray(new ToolModel[installedTools.size()]);
	}
	
	/**
	 * Builds the full filtered array just to take its length.
	 */
	public int numberOfNewTools() {
		return findNewTools().length;
	}

	/**
	 * Finds a tool whose identifier is a perfect match for the given one.
	 * @param identifier {@link UMVersionIdentifier}.
	 * @return ToolModel, or null if none matches.
	 */
	public ToolModel findToolByVersionIdentifier(UMVersionIdentifier identifier) {
		// Returns the first perfect match in insertion order.
		for (int i=0; i < tools.size();i++){
			ToolModel tool = (ToolModel)tools.get(i);
			if (tool.isPerfect(identifier)) {
				return tool;
			}						
		}
		return null;
	}

	public ToolModel[] findSelectedTools() 
	{
		final ArrayList<ToolModel> list = new ArrayList<ToolModel>();
		for (int i=0; i < tools.size();i++){
			final ToolModel model = (ToolModel)tools.get(i);
			if (model.isSelected()) {
				list.add(model);
			}						
		}
		return list.toArray(new ToolModel[list.size()]);
	}
	
	public ToolModel[] findNewSelectedTools() 
	{
		final ArrayList<ToolModel> list = new ArrayList<ToolModel>();
		for (int i=0; i < tools.size();i++){
			final ToolModel model = (ToolModel)tools.get(i);
			if (model.isSelected() && model.isNewFeature()) {
				list.add(model);
			}						
		}
		return list.toArray(new ToolModel[list.size()]);
	}

	public boolean hasNewTools() 
	{
		if (this.findNewTools().length >0){
			return true;
		}
		return false;
	}
}
