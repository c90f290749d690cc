/*
 * Describes one problem in a planned install, keyed by a type string. The subject passed to
 * setSelfFeature picks the wording: a BrandModel supplies its brand name, a Components its label,
 * and anything else is cast to BaseFeatureModel. getReason and getSuggestion fill NLS templates
 * with that name plus either the requirer names from setRequiresBy or the incompatibility list
 * from setIncompatible, and cache the text in fields. Without a subject, both return an empty
 * string.
 */
package com.ibm.esupport.client.update.core.model;

import com.ibm.esupport.update.client.core.nls.UIStrings;

import java.util.ArrayList;

import org.eclipse.osgi.util.NLS;

/**
 * This maintains what the installer view should be checking for.
 */
public class InstallInvalidConfiguration implements IInvalidConfiguration {
	/**
	 * Text that the caller has already formatted; only the two mismatch types read it.
	 */
	private String listOfIncompatible;
	private String message;
	private String type;
	private String suggestion;
	/**
	 * Expected to be a BrandModel, a Components or a BaseFeatureModel; any other type fails with
	 * ClassCastException in the message branches.
	 */
	private Object self;
	private boolean visible;
	private ArrayList<String> requiresBy;
	/**
	 * Version the requirement was recorded for; the deselected-feature reason compares it with the
	 * subject's own version.
	 */
	private UMVersionIdentifier which;

	public InstallInvalidConfiguration(final String type) {
		this.listOfIncompatible = "";
		this.message = "";
		this.type = "";
		this.suggestion = "";
		this.self = null;
		this.visible = true;
		this.requiresBy = new ArrayList<String>();
		this.which = null;
		this.type = type;
	}

	/**
	 * Having a subject is the only condition; the type is not checked, so an unknown type with a
	 * subject returns the stored text.
	 */
	private boolean isValid() {
		if (this.self != null) {
			return true;
		}
		return false;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public void setVisible(final boolean visible) {
		this.visible = visible;
	}

	private boolean sourceIsBrand() {
		if (!isValid()) {
			return false;
		}
		if (this.self instanceof BrandModel) {
			return true;
		}
		return false;
	}

	private boolean sourceIsComponents() {
		if (!isValid()) {
			return false;
		}
		if (this.self instanceof Components) {
			return true;
		}
		return false;
	}

	/**
	 * Branches first on type and then on the subject's class, so each of the two requirement types
	 * has three message templates; the two mismatch types assume a feature subject.
	 */
	public String getReason() {
		if (!isValid()) {
			return "";
		}
		if (this.type.equals("deselectedRequiresOnInstall")) {
			if (sourceIsBrand()) {
				final String brandLabel = ((BrandModel) this.self).getBrandName();
				this.message = NLS.bind(
						UIStrings.Deselect_Requires_On_Install_Message_Brand,
						(Object[]) new String[] { brandLabel,
								getRequiresByListAsString() });
			} else if (sourceIsComponents()) {
				final String toolLabel = ((Components) this.self).getLabel();
				this.message = NLS.bind(
						UIStrings.Deselect_Requires_On_Install_Message_Components,
						(Object[]) new String[] { toolLabel,
								getRequiresByListAsString() });
			} else {
				// setWhich must have been called before this branch runs, since which is
				// dereferenced.
				final BaseFeatureModel feature = (BaseFeatureModel) this.self;
				final String featureLabel = feature.getLabel();
				// Versions are compared as strings: if which reads "1.0.0" and the feature reports
				// "1.1.0", the reason becomes empty, which suppresses the message for a different
				// version of the feature.
				if (!this.which.toString().equals(feature.getVersionId().toString())) {
					this.message = "";
				} else {
					this.message = NLS
							.bind(
									UIStrings.Deselect_Requires_On_Install_Message_Feature,
									(Object[]) new String[] { featureLabel,
											getRequiresByListAsString() });
				}
			}
		} else if (this.type.equals("missingRequiresOnInstall")) {
			if (sourceIsBrand()) {
				final String brandLabel = ((BrandModel) this.self).getBrandName();
				this.message = NLS.bind(
						UIStrings.Missing_Requires_On_Install_Message_Brand,
						(Object[]) new String[] { brandLabel,
								getRequiresByListAsString() });
			} else if (sourceIsComponents()) {
				final String toolLabel = ((Components) this.self).getLabel();
				this.message = NLS.bind(
						UIStrings.Missing_Requires_On_Install_Message_Components,
						(Object[]) new String[] { toolLabel,
								getRequiresByListAsString() });
			} else {
				final String featureLabel2 = ((BaseFeatureModel) this.self).getLabel();
				this.message = NLS.bind(
						UIStrings.Missing_Requires_On_Install_Message_Feature,
						(Object[]) new String[] { featureLabel2,
								getRequiresByListAsString() });
			}
		} else if (this.type.equals("deselectedCreatesMismatch")) {
			final String featureLabel = ((BaseFeatureModel) this.self).getLabel();
			// The list is inserted as-is, so its separators come from whoever called
			// setIncompatible.
			final String listOfIncompatible = this.getIncompatibleAddOn();
			this.message = NLS
					.bind(
							UIStrings.Deselect_Requires_On_Install_Mismatch_Feature,
							(Object[]) new String[] { featureLabel, listOfIncompatible });
		} else if (this.type.equals("selectedCreatesMismatch")) {
			final String featureLabel = ((BaseFeatureModel) this.self).getLabel();
			final String listOfIncompatible = this.getIncompatibleAddOn();
			this.message = NLS
					.bind(
							UIStrings.Select_Requires_On_Install_Mismatch_Feature,
							(Object[]) new String[] { featureLabel, listOfIncompatible });
		}
		return this.message;
	}

	public void setIncompatible(final String listOfIncompatible) {
		this.listOfIncompatible = listOfIncompatible;
	}

	public String getIncompatibleAddOn() {
		return this.listOfIncompatible;
	}

	public void setWhich(final UMVersionIdentifier which) {
		this.which = which;
	}

	public UMVersionIdentifier getWhich() {
		return this.which;
	}

	/**
	 * Mirrors the branching of getReason, but the deselected-feature case has no version check.
	 * Each mismatch suggestion takes a single argument: the feature label for a deselect, and the
	 * incompatibility list for a select.
	 */
	public String getSuggestion() {
		if (!isValid()) {
			return "";
		}
		if (this.type.equals("deselectedRequiresOnInstall")) {
			if (sourceIsBrand()) {
				final String brandLabel = ((BrandModel) this.self).getBrandName();
				this.suggestion = NLS.bind(
						UIStrings.Deselect_Requires_On_Install_Suggestion_Brand,
						(Object[]) new String[] { brandLabel,
								getRequiresByListAsString() });
			} else if (sourceIsComponents()) {
				final String toolLabel = ((Components) this.self).getLabel();
				this.suggestion = NLS.bind(
						UIStrings.Deselect_Requires_On_Install_Suggestion_Components,
						(Object[]) new String[] { toolLabel,
								getRequiresByListAsString() });
			} else {
				final String featureLabel = ((BaseFeatureModel) this.self).getLabel();
				this.suggestion = NLS
						.bind(
								UIStrings.Deselect_Requires_On_Install_Suggestion_Feature,
								(Object[]) new String[] { featureLabel,
										getRequiresByListAsString() });
			}
		} else if (this.type.equals("missingRequiresOnInstall")) {
			if (sourceIsBrand()) {
				final String brandLabel = ((BrandModel) this.self).getBrandName();
				this.suggestion = NLS.bind(
						UIStrings.Missing_Requires_On_Install_Suggestion_Brand,
						(Object[]) new String[] { brandLabel,
								getRequiresByListAsString() });
			} else if (sourceIsComponents()) {
				final String toolLabel = ((Components) this.self).getLabel();
				this.suggestion = NLS.bind(
						UIStrings.Missing_Requires_On_Install_Suggestion_Components,
						(Object[]) new String[] { toolLabel,
								getRequiresByListAsString() });
			} else {
				final String featureLabel = ((BaseFeatureModel) this.self).getLabel();
				this.suggestion = NLS
						.bind(
								UIStrings.Missing_Requires_On_Install_Suggestion_Feature,
								(Object[]) new String[] { featureLabel,
										getRequiresByListAsString() });
			}
		} else if (this.type.equals("deselectedCreatesMismatch")) {
			final String featureLabel = ((BaseFeatureModel) this.self).getLabel();
			this.suggestion = NLS
					.bind(
							UIStrings.Deselect_Requires_On_Install_Mismatch_Suggestion_Feature,
							(Object[]) new String[] { featureLabel });
		} else if (this.type.equals("selectedCreatesMismatch")) {
			final String listOfIncompatible = this.getIncompatibleAddOn();
			this.suggestion = NLS
					.bind(
							UIStrings.Select_Requires_On_Install_Mismatch_Suggestion_Feature,
							(Object[]) new String[] { listOfIncompatible });
		}
		return this.suggestion;
	}

	/**
	 * Declared as Object so that brands and component groups can be subjects as well as features;
	 * the runtime type decides which template is used.
	 */
	public void setSelfFeature(final Object self) {
		this.self = self;
	}

	public Object getSelf() {
		return self;
	}

	/**
	 * Appends, so repeated calls accumulate names, duplicates included.
	 */
	public void setRequiresBy(final String by) {
		this.requiresBy.add(by);
	}

	/**
	 * Concatenates with no separator; InstalledProductsModel passes one string per call, already
	 * joined with " ; ".
	 */
	public String getRequiresByListAsString() {
		String result = "";
		for (int i = 0; i < this.requiresBy.size(); i++) {
			result += this.requiresBy.get(i);
		}
		return result;
	}

	public String getType() {
		return this.type;
	}
}
