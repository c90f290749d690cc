/*
 * Common page contract: skip(); V3 and V4 match the wizard's migration version.
 */
package com.ibm.esupport.migration.wizard.wizards;

public interface IMigrationWizardPage {
	
	public final int V3 = 3;
	
	public final int V4 = 4;

	boolean skip();

}
