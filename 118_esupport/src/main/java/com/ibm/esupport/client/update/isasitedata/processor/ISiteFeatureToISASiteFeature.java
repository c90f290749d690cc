/*
 * Converts Eclipse site feature references into isaSiteFeature beans. Each reference is wrapped in
 * an ISAFeature, and its id, version, name, included features, required imports and tool
 * associations are copied into the bean and its child objects. Finished beans are appended to
 * siteFeatures in input order. Each call to generateISASiteXMLFile adds to the same list, so
 * repeated calls accumulate beans rather than replacing them.
 */
package com.ibm.esupport.client.update.isasitedata.processor;

import com.ibm.esupport.client.update.core.ISAFeature;
import com.ibm.esupport.client.update.core.ISAIncludeReference;
import com.ibm.esupport.client.update.core.ISAProductReference;
import com.ibm.esupport.client.update.core.ISARequiredReference;
import com.ibm.esupport.client.update.isasitedata.featureAssociation;
import com.ibm.esupport.client.update.isasitedata.isaFeatureData;
import com.ibm.esupport.client.update.isasitedata.isaImport;
import com.ibm.esupport.client.update.isasitedata.isaIncludes;
import com.ibm.esupport.client.update.isasitedata.isaRequires;
import com.ibm.esupport.client.update.isasitedata.isaSiteFeature;

import java.util.ArrayList;

import org.eclipse.update.core.ISiteFeatureReference;

public class ISiteFeatureToISASiteFeature {

	/**
	 * holds the generated isaSiteFeature objects
	 */
	private ArrayList siteFeatures = new ArrayList();

	public ISiteFeatureToISASiteFeature() {

	}

	/**
	 * Runs the conversion immediately, so getSiteFeatures is populated as soon as the object is
	 * built.
	 */
	public ISiteFeatureToISASiteFeature(ISiteFeatureReference[] features) {

		generateISASiteXMLFile(features);

	}

	public void generateISASiteXMLFile(ISiteFeatureReference[] features) {

		isaSiteFeature isaSiteFeature = null;

		//loop through and create a set of isaSiteFeature objects
		for (int i = 0; i < features.length; i++) {
			// Every value copied below is read through this ISAFeature wrapper rather than from
			// the raw reference.
			ISAFeature iSAFeature = new ISAFeature(features[i], false, false);
			isaSiteFeature = new isaSiteFeature();
			isaSiteFeature.setId(iSAFeature.getId());
			isaSiteFeature.setVersion(iSAFeature.getVersion());
			isaSiteFeature.setLabel_en(iSAFeature.getName());

			//isaIncludes
			for (int k = 0; k < iSAFeature.getIncludes().length; k++) {
				isaIncludes isaIncludes = new isaIncludes();
				ISAIncludeReference ISAincl = iSAFeature.getIncludes()[k];
				isaIncludes.setId(ISAincl.getId());
				isaIncludes.setName(ISAincl.getLabel());
				isaIncludes.setVersion(ISAincl.getVersion());
				//platform filters are left empty
				isaIncludes.setOs("");
				isaIncludes.setArch("");
				isaIncludes.setWs("");
				isaIncludes.setNl("");
				// Each include is stored at index k, the same position it has in the feature's
				// include array.
				isaSiteFeature.setIsaIncludes(k, isaIncludes);
			}

			//isaRequires
			isaRequires isaRequires = new isaRequires();
			for (int l = 0; l < iSAFeature.getRequired().length; l++) {
				isaImport isaImport = new isaImport();
				ISARequiredReference ir = iSAFeature.getRequired()[l];
				isaImport.setVersion(ir.getVersion());
				isaImport.setMatch(ir.getMatch());
				isaImport.setFeature(ir.getId());
				// The plugin field receives the four-letter text null, not a null reference.
				isaImport.setPlugin("null");
				isaRequires.setIsaImport(l, isaImport);
			}
			isaSiteFeature.setIsaRequires(isaRequires);

			//isaFeatureData
			isaFeatureData isaFeatureData = new isaFeatureData();
			// The feature data always records the feature's type, even when no tool associations
			// follow.
			isaFeatureData.setType(iSAFeature.getTypeAsString());
			for (int j = 0; j < iSAFeature.getToolAssociation().length; j++) {
				ISAProductReference prod = iSAFeature.getToolAssociation()[j];
				featureAssociation fassoc = new featureAssociation();
				fassoc.setId(prod.getId());
				fassoc.setVersion(prod.getVersion());
				fassoc.setName(prod.getLabel());
				isaFeatureData.setFeatureAssociation(j, fassoc);
			}
			isaSiteFeature.setIsaFeatureData(isaFeatureData);
			siteFeatures.add(isaSiteFeature);
		}
	}

	/**
	 * @return the generated isaSiteFeature objects
	 */
	public ArrayList getSiteFeatures() {
		// Returns the list the converter itself appends to, so later conversions also show up in a
		// list fetched earlier.
		return siteFeatures;
	}
}
