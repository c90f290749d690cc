/*
 * Describes one problem found in the currently installed configuration, keyed by a type string
 * from IInvalidConfiguration. getReason and getSuggestion rebuild localized text from NLS
 * templates on each call. They fill in the label of the feature given to setSelfFeature and the
 * names gathered through setRequiresBy, then store the result in fields that toString reports.
 * Only "missingISAFeature" and "missingRequiresOnCurrent" produce text; any other type returns the
 * stored value, which is empty unless it was set earlier.
 */
package com.ibm.esupport.client.update.core.model;

import com.ibm.esupport.update.client.core.nls.UIStrings;

import java.util.ArrayList;

import org.eclipse.osgi.util.NLS;

public class CurrentInvalidConfiguration implements IInvalidConfiguration {
	private String message;
	private String type;
	private String suggestion;
	private boolean visible;
	private BaseFeatureModel self;
	private ArrayList<String> requiresBy;

	public CurrentInvalidConfiguration() {
		this.message = "";
		this.type = "";
		this.suggestion = "";
		this.visible = true;
		requiresBy = new ArrayList<String>();
	}

	/**
	 * The type must not be null, since getReason and getSuggestion call equals on it.
	 */
	public CurrentInvalidConfiguration(final String type) {
		this.message = "";
		this.type = "";
		this.suggestion = "";
		this.visible = true;
		requiresBy = new ArrayList<String>();
		this.type = type;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public void setVisible(final boolean visible) {
		this.visible = visible;
	}

	public String getReason() {
		if (this.type.equals("missingISAFeature")) {
			this.message = NLS
					.bind(
							UIStrings.Missing_IBM_Support_Assistant_Feature_From_Configuration_Message,
							(Object[]) new String[] { "" });
		} else if (this.type.equals("missingRequiresOnCurrent")) {
			// setSelfFeature must have been called first, because self is dereferenced here.
			this.message = NLS.bind(
					UIStrings.Required_Features_Missing_From_Configuration_Message,
					(Object[]) new String[] { this.self.getLabel(), getRequiresByListAsString()  });
		}
		return this.message;
	}

	public String getSuggestion() {
		if (this.type.equals("missingISAFeature")) {
			this.suggestion = NLS
					.bind(
							UIStrings.Missing_IBM_Support_Assistant_Feature_From_Configuration_Suggestion,
							(Object[]) new String[] { "" });
		} else if (this.type.equals("missingRequiresOnCurrent")) {
			this.suggestion = NLS
					.bind(
							UIStrings.Required_Features_Missing_From_Configuration_Suggestion,
							(Object[]) new String[] { this.self.getLabel(),
									getRequiresByListAsString() });
		}
		return this.suggestion;
	}

	public void setSelfFeature(final BaseFeatureModel self) {
		this.self = self;
	}

	public BaseFeatureModel getSelf() {
		return self;
	}

	/**
	 * Appends rather than replaces, so each call adds a name and duplicates are kept.
	 */
	public void setRequiresBy(final String by) {
		this.requiresBy.add(by);
	}

	/**
	 * Joins the names with no separator, so "A" then "B" yields "AB"; an empty list yields "".
	 */
	public String getRequiresByListAsString() {
		String result = "";
		for (int i = 0; i < this.requiresBy.size(); i++) {
			result += this.requiresBy.get(i);
		}
		return result;
	}

	public String getType() {
		return type;
	}

	/**
	 * Shows the cached message and suggestion, which stay empty until getReason or getSuggestion
	 * has run.
	 */
	public String toString() {
		return "Type: " + this.type + "  \nmessage: " + this.message + " \nSuggestion: " + this.suggestion;
	}

}
