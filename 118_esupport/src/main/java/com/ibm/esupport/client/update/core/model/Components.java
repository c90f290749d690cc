/*
 * Holds a named set of common component tools and answers filtered queries over them. Tools enter
 * through addComponentTool and leave through removeComponentTool. Each find method walks the list
 * and keeps the tools whose BaseFeatureModel flags (new, update, installed, selected) match. Some
 * results are gathered in a HashSet, so tools with equal version identifiers collapse into one
 * entry and the order is unspecified; the list-based results keep insertion order and duplicates.
 */
package com.ibm.esupport.client.update.core.model;

import com.ibm.esupport.client.update.core.ISAUpdateConstants;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Object model for a set of common component tools.
 * 
 * @see ISAUpdateConstants
 * 
 * 
 */
public class Components implements ISAUpdateConstants {

	private String name;
	private String description;
	/**
	 * Only addComponentTool inserts into this list, so every element is a ComponentToolModel and
	 * the casts in the find methods hold.
	 */
	private ArrayList<BaseFeatureModel> components;	
 
  //----------------------------------------------------------------------
  //               CONSTRUCTORS
  //----------------------------------------------------------------------
  public Components() {
    components = new ArrayList<BaseFeatureModel>();
    // Neither constructor sets a description, so getDescription returns null until setDescription
    // is called.
    name = "Common Component Tools";
  }
   
  /**
   * Utility constructor which creates the component set from a name.
   * @param name : The name of the component set.
   */
  public Components(String name) {
    components = new ArrayList<BaseFeatureModel>();
    this.name = name;
 
  }   
  
	//----------------------------------------------------------------------
	//  GETTERS AND SETTERS
	//----------------------------------------------------------------------

	/**
	 * Returns the description.
	 * 
	 * @return String description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 * 
	 * @param description
	 *            : String description.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the name.
	 * 
	 * @return String name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name
	 *            : String name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	   * Adds a common comp tool
	   */
	  public void addComponentTool(ComponentToolModel compTool) {
	    if (compTool != null) {
	    	// No duplicate check is made here, unlike BrandModel.addProduct, so the same tool or
	    	// an equal version can be added twice.
	    	this.components.add(compTool);
	    } 
	  }    

	  /**
	   * Removes a common comp tool
	   */
	  public void removeComponentTool(ComponentToolModel compTool) {
		    if (compTool != null) {
		        // List.remove uses BaseFeatureModel.equals, which compares version identifiers
		        // only. It therefore removes the first entry with an equal identifier, which need
		        // not be this same object.
		        components.remove(compTool);
		    }    
	  }   
	  
	  public boolean hasComponentTools() {
		  if (this.components.size()>0)
			  return true;
		  return false;
	  }
	  
	  public int numberOfComponentTools() {
		   return components.size();
	  }

	  public ComponentToolModel[] getNewComponents() {
		  ArrayList<ComponentToolModel> tools = new ArrayList<ComponentToolModel>();
		  for (int i=0; i< components.size(); i++) {
	  		  ComponentToolModel ctm = (ComponentToolModel) components.get(i);
			  if (ctm.isNewFeature()) {
				  tools.add(ctm);
			  }
		  }
		  return tools.toArray(new ComponentToolModel[tools.size()]);
	  }

	  /**
	   * Returns the union of new and update tools. A tool that is both new and an update, as an
	   * uninstalled update built from an IISAFeature is, appears only once because the set
	   * compares version identifiers.
	   */
	  public BaseFeatureModel[] findNewAndUpdateFeatures() {
		    HashSet<BaseFeatureModel> features = new HashSet<BaseFeatureModel>();
		    BaseFeatureModel[] newFeatures = findNewFeatures();
		    BaseFeatureModel[] updateFeatures = findUpdateComponents();
		    for (int i=0; i< newFeatures.length; i++) {
		    	features.add(newFeatures[i]);
		    }
		    for (int j=0; j< updateFeatures.length; j++) {
		    	features.add(updateFeatures[j]);
		    }
		    return features.toArray(new BaseFeatureModel[features.size()]);
	  }
	  
	  public BaseFeatureModel[] findNewFeatures() {
	    ArrayList<BaseFeatureModel> newTools = new ArrayList<BaseFeatureModel>();
	    for (int i=0; i< components.size(); i++) {
	      ComponentToolModel tool = (ComponentToolModel) components.get(i);
	      if (tool.isNewFeature()) newTools.add(tool); 
	    }
	    return newTools.toArray(new BaseFeatureModel[newTools.size()]);
	  }

	  
	  public BaseFeatureModel[] findSelectedComponents() {
	    ArrayList<BaseFeatureModel> tools = new ArrayList<BaseFeatureModel>();
	    for (int i=0; i< components.size(); i++) {
	      ComponentToolModel tool = (ComponentToolModel) components.get(i);
	      if (tool.isSelected()) tools.add(tool); 
	    }
	    return tools.toArray(new BaseFeatureModel[tools.size()]);
	  }

	  /**
	   * Keeps a tool only if it is both selected and new; a selected update or an installed tool
	   * is left out.
	   */
	  public BaseFeatureModel[] findNewSelectedFeatures() {
		    ArrayList<BaseFeatureModel> tools = new ArrayList<BaseFeatureModel>();
		    for (int i=0; i< components.size(); i++) {
		      ComponentToolModel tool = (ComponentToolModel) components.get(i);
		      if (tool.isSelected() && tool.isNewFeature()) tools.add(tool); 
		    }
		    return tools.toArray(new BaseFeatureModel[tools.size()]);
	  }
	  
	  public BaseFeatureModel[] findInstalledComponents() {
		  ArrayList<BaseFeatureModel> list = new ArrayList<BaseFeatureModel>();
		  for (int i=0; i< components.size(); i++) {
			  ComponentToolModel tm = (ComponentToolModel) components.get(i);
			  if (tm.isInstalled()) {
				  list.add(tm);
			  }
		  }
		  return list.toArray(new BaseFeatureModel[list.size()]);
	  }
	  
	  /**
	   * A HashSet is used here, so update tools with equal version identifiers are reduced to one.
	   * findInstalledComponents keeps such duplicates.
	   */
	  public BaseFeatureModel[] findUpdateComponents() {
		  HashSet<BaseFeatureModel> updates = new HashSet<BaseFeatureModel>();
		  for (int i=0; i< components.size(); i++) {
			  ComponentToolModel tm = (ComponentToolModel) components.get(i);
			  if (tm.isUpdate()) {
				  updates.add(tm);
			  }
		  }
		  return updates.toArray(new BaseFeatureModel[updates.size()]);
	  }
	  
	  /**
	   * Returns the first stored tool whose version identifier is a perfect match by
	   * UMVersionIdentifier.isPerfect. It returns null when there is none or the list is empty.
	   */
	  public ComponentToolModel findInComponents(ComponentToolModel componentTool) {
	      for (int i=0; i< components.size(); i++) {
	    	  ComponentToolModel tool = (ComponentToolModel) components.get(i);
	        if (tool.isPerfect(componentTool)) {
	          return tool;
	        }
	      }
	      return null;
	  }
 


  
   /**
    * Returns the set's name, the same value toString gives.
    */
   public String getLabel() {
		return name;
	}

    public String toString() {
        return name;
    }

	
}
