/*
 * Models a tool feature and records the identifiers of the products it is attached to. The
 * id-based addProductReference skips an id when an existing entry is a perfect match, while the
 * product-based overload appends the product's version identifier directly. isAttachedToProduct
 * then tests the entries with matches instead of isPerfect.
 */
package com.ibm.esupport.client.update.core.model;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISAUpdateConstants;

import java.util.ArrayList;
import java.util.Date;

/** Object that contains all info of a Tool. */
public class ToolModel extends BaseFeatureModel implements ISAUpdateConstants{
	
	/** Array that keeps a reference to which products it is attached. */
	private ArrayList<UMVersionIdentifier> productList = new ArrayList<UMVersionIdentifier>();

	public ToolModel(String id, String label, String description,Date date, boolean installed,
			boolean update, boolean newFeature) {
		super(id, label, description , date , installed, update, newFeature);
		setType("Tool");
	}

	/**
	 * As with products built from IISAFeature, a tool is flagged new exactly when it is not
	 * installed.
	 */
	public ToolModel(IISAFeature feature) {
		super(feature.getVersionedIdentifier(), feature.getName(), feature.getInstalledDate(),
				feature.isInstalled() , feature.isUpdate(),!feature.isInstalled());
		setType("Tool");
	}
	
	public void addProductReference(UMVersionIdentifier id)
	{
		boolean found = false;
		for(int i=0; i< productList.size();i++)
		{
			if (productList.get(i).isPerfect(id)){
				found = true;
			}
		}
		if (!found){
			this.productList.add(id);
		}
	}
	public void addProductReference(ProductModel pModel)
	{
		this.productList.add(pModel.getVersionId());
	}
	
	/** Returns the identifiers of the products this tool is attached to. */
	public UMVersionIdentifier[] getProductReference()
	{
		return productList.toArray( new UMVersionIdentifier[productList.size()]);
	}

	public boolean isAttachedToProduct(UMVersionIdentifier productId) {
		boolean found = false;
		// The whole list is scanned; any single match makes the result true, and an empty list
		// gives false.
		for (int i=0;i<productList.size();i++){
			if (productList.get(i).matches(productId)) {
				found = true;
			}
		}
		return found;
	}
}
