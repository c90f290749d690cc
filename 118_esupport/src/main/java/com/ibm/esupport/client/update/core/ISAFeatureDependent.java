package com.ibm.esupport.client.update.core;

import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.update.client.core.nls.Messages;

import org.eclipse.osgi.util.NLS;
import org.eclipse.update.core.VersionedIdentifier;

/**
 * Class that maintains a dependent entity
 *
 */
public class ISAFeatureDependent extends UMVersionIdentifier implements
		ISAUpdateConstants {

	/**
	 * Rule names. They are compared by string equality in the is...Match helpers and in equals.
	 */
	public static final String eclipse_compatible = "compatible"; //$NON-NLS-1$
	public static final String eclipse_perfect = "perfect"; //$NON-NLS-1$
	public static final String eclipse_equivalent = "equivalent"; //$NON-NLS-1$
	public static final String eclipse_greaterOrEqual = "greaterOrEqual"; //$NON-NLS-1$
	public static final String eclipse_unknown = "unknownRule"; //$NON-NLS-1$

	/**
	 * Values for setLocation. Each new instance starts at LOCATION_UNKNOWN.
	 */
	public static final int LOCATION_UNKNOWN = 0;
	public static final int LOCATION_LOCAL = 1;
	public static final int LOCATION_REMOTE = 2;

	private int location;
	private boolean exists;
	private String match;
	private String label;
	private boolean isShared;
	private boolean isEclipse;

	/**
	 * Constructor
	 * 
	 * @param id A String representing the Id of a selected or required feature
	 * @param version A String representing the version of a selected or required feature
	 * @param ruleString the match rule (as a string) between the selected and required feature.
	 */
	public ISAFeatureDependent(String id, String version, String ruleString) {
		// Every constructor starts with an unknown location and with the exists, shared and
		// Eclipse flags all false.
		super(id, version);
		match = ruleString; 
		setLocation(LOCATION_UNKNOWN);
		this.exists = false;
		this.isShared = false;
		this.isEclipse = false;
	}

	/**
	 * Constructor
	 * 
	 * @param uf An instance of VersionedIdentifier.
	 * @param ruleString the match rule (as a string) between the selected and required feature.
	 */
	public ISAFeatureDependent(VersionedIdentifier uf, String ruleString) {
		super(uf);
		match = ruleString;
		setLocation(LOCATION_UNKNOWN);
		this.exists = false;
		this.isShared = false; 
		this.isEclipse = false;
	}

	/**
	 * Constructor
	 * 
	 * @param uf An instance of UMVersionIdentifier.
	 * @param ruleString the match rule (as a string) between the selected and required feature.
	 */
	public ISAFeatureDependent(UMVersionIdentifier uf, String ruleString) {
		// Only the id and version are copied from the given identifier.
		super(uf.getId(), uf.getVersion());
		match = ruleString;
		setLocation(LOCATION_UNKNOWN);
		this.exists = false;
		this.isShared = false;
		this.isEclipse = false;
	}

	/**
	 * Set the label (displayname) of the missing dependent feature.
	 * @param label
	 */
	public void setLabel(String label) {
		this.label=label;
	}
	
	/**
	 * 	Get the label (displayname) of the missing dependent feature, if the label/displayname was not set, the feature id is returned instead.
	 *  
	 * @return the displayname or id of a missing feature.
	 */
	public String getLabel() {
		// Falls back to the feature id until setLabel has been called with a non-null value.
		if (label == null)
			return super.getId();
		else
			return label;
	}

	/**
	 * Get the match rule associated with this dependent entity
	 * 
	 * @return  a String representing the match rule (perfect, equivalent, compatible, greaterOrEqual or unknownRule)
	 */
	public String getMatch() {
		return match;
	}
	
	public String getMissingDependentDisplayString() {
		return getLabel();
	}

	/**
	 * Set the match rule associated with this dependent entity
	 * 
	 * @param newMatch  a String representing the match rule (perfect, equivalent, compatible, greaterOrEqual or unknownRule)
	 */
	public void setMatch(String newMatch) {
		match = newMatch;
	}

	/**
	 * Set the match rule associated with this dependent entity
	 * 
	 * @param newVal  an integer representing the match rule (0 unknown, 1 perfect, 2 equivalent, 3 compatible, 4 greaterOrEqual)
	 */
	public void setMatch(int newVal) {
		// Values outside 0 to 4 store an empty string. An empty string matches none of the rule
		// names, so getRequiresAsString then uses the compatible message.
		match = getMatchingRule(newVal);
	}

	public void setIsShared(boolean b) {
		isShared = b;
	}
	
	public void setExists(boolean b) {
		exists = b;
	}
	
	public void setEclipse(boolean b) {
		isEclipse = b;
	}

	public boolean exists() {
		return exists;
	}
	
	public boolean isShared() {
		return isShared;
	}
	
	public boolean isEclipse() {
		return isEclipse;
	}

	private String getMatchingRule(int newVal) {
		String match_s = "";
		switch (newVal) {
		case 4:
			match_s = eclipse_greaterOrEqual;
			break;
		case 3:
			match_s = eclipse_compatible;
			break;
		case 2:
			match_s = eclipse_equivalent;
			break;
		case 1:
			match_s = eclipse_perfect;
			break;
		case 0:
			match_s = eclipse_unknown;
			break;
		}
		return match_s;
	}

	public void setLocation(int l) {
		location = l;
	}

	public int getLocation() {
		return location;
	}

	public boolean isRemote() {
		if (location == LOCATION_REMOTE) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isLocal() {
		if (location == LOCATION_LOCAL) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * View this object and its sub-components as an instance of the 
	 * UMVersionIdentifer class (simply returns a reference to this object)
	 * @return this object
	 */
	public UMVersionIdentifier getVId() {
		return this;
	}

	/**
	 * Get the hashCode for this object
	 * @return the result.
	 */
	public int hashCode() {
		// The match rule must be non-null here. Two dependents with the same id and version but
		// different rules hash differently, consistent with equals.
		return super.hashCode() + getMatch().hashCode();
	}

	/**
	 * Return the String representation of this object
	 * @return the id and version with the match rule and exists flag
	 */
	public String toString() {
		return super.toString() + " match=" + getMatch() + " exists=" + exists;
	}

	/**
	 * Tests this object for equality.
	 */
	public boolean equals(Object o) {
		if (o instanceof ISAFeatureDependent) {
			ISAFeatureDependent dep = (ISAFeatureDependent) o;
			// Equality requires the same id and version plus the same rule string. Location,
			// label, exists and the other flags are ignored.
			if (super.equals(dep) && match.equals(dep.getMatch())) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Does the given feature meet the match rule established for this dependent feature?
	 * @param featureVId the feature id and version to be tested.
	 * @return the result
	 */
	public boolean matches(UMVersionIdentifier featureVId) {
		// The stored rule string decides how the version comparison is done.
		return super.matches(featureVId,getMatch());
	}

	private boolean isCompatibleMatch() {
		return (getMatch().equals(eclipse_compatible));
	}

	private boolean isEquivalentMatch() {
		return (getMatch().equals(eclipse_equivalent));
	}

	private boolean isPerfectMatch() {
		return (getMatch().equals(eclipse_perfect));
	}

	private boolean isGreaterEqualsMatch() {
		return (getMatch().equals(eclipse_greaterOrEqual));
	}

	private boolean isUnknownMatch() {
		return (getMatch().equals(eclipse_unknown));
	}

	private String getIdAndVersion() {
		// For example, id "a.b" with version "1.0.0" gives "a.b(1.0.0)".
		return getId() + "(" + getVersion() + ")";
	}

	/**
	 * Construct a user-friendly string describing a 'required' relationship of
	 * the parent feature for this dependency.
	 * @param rootFeatureName the caller-provided parent feature name
	 * @return the result.
	 */
	public String getRequiresAsString(String rootFeatureName) {
		String result;
		if (isCompatibleMatch()) {
			result = NLS.bind(
					Messages.ISAREQUIRED_REFERENCE_COMPATIBLE_MESSAGE,
					rootFeatureName, getIdAndVersion());
		} else if (isEquivalentMatch()) {
			result = NLS.bind(Messages.ISAREQUIRED_REFERENCE_EQUIVALENT_MESSAGE,
					rootFeatureName, getIdAndVersion());
		} else if (isPerfectMatch()) {
			result = NLS.bind(Messages.ISAREQUIRED_REFERENCE_PERFECT_MESSAGE,
					rootFeatureName, getIdAndVersion());
		} else if (isGreaterEqualsMatch()) {
			result = NLS.bind(
					Messages.ISAREQUIRED_REFERENCE_GREATEROREQUAL_MESSAGE,
					rootFeatureName, getIdAndVersion());
		} else {
			// Unknown or unrecognised rules get the compatible wording.
			result = NLS.bind(
					Messages.ISAREQUIRED_REFERENCE_COMPATIBLE_MESSAGE, rootFeatureName,
					getIdAndVersion());
		}
		return result;
	}
}
