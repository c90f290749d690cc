/*
 * Defines a component tool, a feature model whose type is always set to "CompTool" after the base
 * constructor runs. Its three constructors build an instance with default values, from explicit
 * fields, or from an IISAFeature.
 */
package com.ibm.esupport.client.update.core.model;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISAUpdateConstants;

import java.util.Date;

public class ComponentToolModel extends BaseFeatureModel implements ISAUpdateConstants {


	 public ComponentToolModel() {
		 super();
		 setType("CompTool");
	 }
	 
	  public ComponentToolModel(String id,
              String version,
              String label,
              Date installedDate,
              boolean installed,
              boolean update,
              boolean newFeature) {
		  super(id, version, label, installedDate,
					installed, update, newFeature);
		  setType("CompTool");
	 }
	  
	  public ComponentToolModel(IISAFeature isaFeature) 
	  {
			// The new-feature flag is the inverse of installed, so every uninstalled feature
			// counts as new. An uninstalled update therefore has both the update flag and the
			// new-feature flag set.
			super(isaFeature.getVersionedIdentifier(), 
					isaFeature.getName(), isaFeature.getInstalledDate(), 
					isaFeature.isInstalled(), isaFeature.isUpdate(),
					!isaFeature.isInstalled());
			setType("CompTool");  
	  }
}
