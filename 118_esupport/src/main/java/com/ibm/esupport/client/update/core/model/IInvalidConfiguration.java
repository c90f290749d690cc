/*
 * Common view of a detected configuration problem: a type code, localized reason and suggestion
 * text, and a visibility flag. The implementations compare their type with literal strings equal
 * to these values, so changing a constant here does not change what they match.
 */
package com.ibm.esupport.client.update.core.model;

public interface IInvalidConfiguration {
	public static final String UNINSTALL_ISA = "uninstallISA";
	public static final String ISAFEATURE_MISSING = "missingISAFeature";
	public static final String MISSING_REQUIRES_ON_UNINSTALL = "missingRequiresOnUninstall";
	public static final String MISSING_REQUIRES_ON_INSTALL = "missingRequiresOnInstall";
	public static final String MISSING_REQUIRES_ON_CURRENT = "missingRequiresOnCurrent";
	public static final String DESELECTED_REQUIRES_ON_INSTALL = "deselectedRequiresOnInstall";
	public static final String DESELECTED_CREATES_MISMATCH_ON_INSTALL = "deselectedCreatesMismatch";
	public static final String SELECTED_CREATES_MISMATCH_ON_INSTALL = "selectedCreatesMismatch";

	public String getType();

	public String getReason();

	public String getSuggestion();

	public boolean isVisible();

}
