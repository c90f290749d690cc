/*
 * Describes a product-level feature that another feature depends on, always under the "compatible"
 * match rule. It is built from an included-feature reference, plain strings, or a site feature
 * association, and carries a display label.
 */
package com.ibm.esupport.client.update.core;

import com.ibm.esupport.client.update.isasitedata.featureAssociation;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.update.core.IIncludedFeatureReference;

public class ISAProductReference extends ISAFeatureDependent {
	
	/**
	 * The label is the feature identifier itself, not a display name, and the feature is resolved
	 * twice, each time with a null monitor.
	 */
	public ISAProductReference(IIncludedFeatureReference iref) throws CoreException {
		super(iref.getFeature(null).getVersionedIdentifier(),"compatible");
		setLabel(iref.getFeature(null).getVersionedIdentifier().getIdentifier());
	}
	
	public ISAProductReference(String id, String version, String label) {
		super(id, version,"compatible");
		setLabel(label);
	}
	
    public ISAProductReference(featureAssociation association) {
		super(association.getId(), association.getVersion(),"compatible");
		setLabel(association.getName());
		}
    
    
    /**
     * Example: label "a.b" and version "1.0" give "Feature ID:a.b Version 1.0".
     */
    public String getISAProductReferenceAsString(){
    	return new String("Feature ID:" + getLabel() + " Version " + getVersion());
    }

	@Override
	public String toString() {
		return super.toString();
	}

}
