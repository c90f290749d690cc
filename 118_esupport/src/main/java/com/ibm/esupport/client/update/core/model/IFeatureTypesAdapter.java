/*
 * Exposes a feature group's type string and an adjustable integer sort order.
 */
package com.ibm.esupport.client.update.core.model;

public interface IFeatureTypesAdapter {
	public String getType();

	public int getOrder();

	public void setOrder(int specific);

}
