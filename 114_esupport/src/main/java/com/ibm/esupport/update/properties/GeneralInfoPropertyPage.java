/*
 * Builds a read-only property page with general information about the selected feature.
 * createContents finds the feature for the page element, then stacks sections in one column. The
 * first is a name, id, version and size grid taken from the IISAFeature. Only when an internal
 * IFeature exists does it add a platform group and a description group. Empty field values are
 * skipped, and '&' is doubled so labels show it literally.
 */
package com.ibm.esupport.update.properties;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISAUpdateManager;
import com.ibm.esupport.client.update.core.model.BaseFeatureModel;
import com.ibm.esupport.client.update.ui.UpdateUIActivator;
import com.ibm.esupport.client.update.ui.parts.SWTUtil;

import java.net.URL;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IURLEntry;

public class GeneralInfoPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {
	public GeneralInfoPropertyPage() {
		super();
		noDefaultAndApplyButton();
		setMessage(com.ibm.esupport.update.ui.nls.UIStrings.FeatureGeneralPropertyPage_plugin_general_information);
	}

	/*
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {

		IISAFeature feature = ISAUpdateManager.getInstance().findFeature(
			(BaseFeatureModel)getElement(), null);
		
		if (feature==null) return null;
		
		String featureLabel=null;
		
		IFeature internalFeature = feature.getFeature();
		if (internalFeature!=null) featureLabel = internalFeature.getLabel();

		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		// Zero margins leave no inset around the stacked sections, which are kept 15 pixels apart.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 15;
		container.setLayout(layout);

		// The call order sets the vertical order of the sections. The platform and description
		// sections read the internal feature directly, so they are added only when it is non-null.
		addGeneralSection(feature, container);
		if (internalFeature != null) {
			addSupportedPlatformsSection(internalFeature, container);
			addDescription(internalFeature, container);
		}

		Dialog.applyDialogFont(parent);
		
		// A missing internal feature leaves featureLabel null, so the title then ends in the text
		// "null".
		getShell().setText(com.ibm.esupport.update.ui.nls.UIStrings.FeatureGeneralPropertyPage_plugin_properties + featureLabel);

		return container;
	}

	/**
	 * Puts a two-column grid of label and value pairs in the left cell of an outer two-column
	 * composite. The right cell holds an empty right-aligned label that fills the remaining width.
	 */
	private void addGeneralSection(IISAFeature feature, Composite parent) {
		Composite generalInfo = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		generalInfo.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		generalInfo.setLayoutData(gd);
		Composite textComposite = new Composite(generalInfo, SWT.NULL);
		GridLayout innerLayout = new GridLayout();
		innerLayout.numColumns = 2;
		textComposite.setLayout(innerLayout);
		Label separator = new Label(generalInfo, SWT.RIGHT);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		separator.setLayoutData(gd);

		addField(textComposite, com.ibm.esupport.update.ui.nls.UIStrings.FeatureGeneralPropertyPage_name, feature.getName());
		addField(textComposite, com.ibm.esupport.update.ui.nls.UIStrings.FeatureGeneralPropertyPage_id, feature
			.getId());
		addField(textComposite, com.ibm.esupport.update.ui.nls.UIStrings.FeatureGeneralPropertyPage_version, feature.getVersion());
		// A size of -1 is left out; any other value, e.g. 2048, is shown as "2048", a space and
		// the kilobytes string.
		long size = feature.getInstallSize();
		if (size != -1) {
			addField(textComposite, com.ibm.esupport.update.ui.nls.UIStrings.FeatureGeneralPropertyPage_size, new Long(size).toString()
					+ " " + com.ibm.esupport.update.ui.nls.UIStrings.FeatureGeneralPropertyPage_Kilobytes);
		}
	}


	/**
	 * The four labels fill an equal-width two-column grid row by row: OS and windowing system
	 * first, then architecture and language.
	 */
	private void addSupportedPlatformsSection(IFeature feature, Composite parent) {
		Group platformComposite = new Group(parent, SWT.NONE);
		platformComposite.setText(com.ibm.esupport.update.ui.nls.UIStrings.FeatureGeneralPropertyPage_platforms);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;
		platformComposite.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		platformComposite.setLayoutData(gd);

		Label os = new Label(platformComposite, SWT.NULL);
		os.setText(com.ibm.esupport.update.ui.nls.UIStrings.FeatureGeneralPropertyPage_os+extractValue(feature.getOS()));

		Label ws = new Label(platformComposite, SWT.NULL);
		ws.setText(com.ibm.esupport.update.ui.nls.UIStrings.FeatureGeneralPropertyPage_ws+extractValue(feature.getWS()));

		Label osArch = new Label(platformComposite, SWT.NULL);
		osArch.setText(com.ibm.esupport.update.ui.nls.UIStrings.FeatureGeneralPropertyPage_arch + extractValue(feature.getOSArch()));

		Label nl = new Label(platformComposite, SWT.NULL);
		nl.setText(com.ibm.esupport.update.ui.nls.UIStrings.FeatureGeneralPropertyPage_nl+ extractValue(feature.getNL()));
	}

	/**
	 * Both labels are made or both skipped, so a null or empty value never breaks the label and
	 * value pairing in the two-column grid.
	 */
	private void addField(Composite parent, String labelName, String value) {
		if (value != null && value.length() > 0) {
			Label label = new Label(parent, SWT.NULL);
			label.setText(labelName);
			Label valueLabel = new Label(parent, SWT.NULL);
			valueLabel.setText(getEscapedString(value));
		}
	}


	/**
	 * A null value and a literal "*" both become the localized all string; any other value, e.g.
	 * "win32", passes through unchanged.
	 */
	private String extractValue(String value) {
		return value == null || value.equals("*") ? com.ibm.esupport.update.ui.nls.UIStrings.FeatureGeneralPropertyPage_all:value;
		
	}

	/**
	 * Adds nothing unless the description entry exists and has a non-empty annotation. The browser
	 * button goes on the page container rather than the group, so it sits right-aligned below the
	 * group. It appears only when the URL's file ends in .htm or .html.
	 */
	private void addDescription(IFeature feature, Composite parent) {
		IURLEntry descr = feature.getDescription();
		if (descr != null) {
			String text = descr.getAnnotation();
			if (text != null && text.length() > 0) {
				Group group = new Group(parent, SWT.NONE);
				group.setText(com.ibm.esupport.update.ui.nls.UIStrings.FeatureGeneralPropertyPage_desc);
				group.setLayout(new GridLayout());
				GridData gd = new GridData(GridData.FILL_BOTH);
				group.setLayoutData(gd);
				final Text fText = new Text(group, SWT.MULTI | SWT.WRAP);
				gd = new GridData(GridData.FILL_BOTH);
				gd.heightHint = 200;
				gd.widthHint = 350;
				fText.setEditable(false);
				fText.setText(text);
				fText.setLayoutData(gd);
				final URL url = descr.getURL();
				String file = url!=null?url.getFile():null;
				if (url != null && file != null && (file.endsWith(".htm")
						|| url.getFile().endsWith(".html"))) {
					Button button = new Button(parent, SWT.PUSH);
					button.setText(com.ibm.esupport.update.ui.nls.UIStrings.FeatureDetDescriptionPropertyPage_showInBrowser);
					button.setLayoutData(new GridData(
						GridData.HORIZONTAL_ALIGN_END));
					SWTUtil.setButtonDimensionHint(button);
					button.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							UpdateUIActivator.showURL(url.toExternalForm());
						}
					});
				}
			}
		}
	}
	
	/**
	 * SWT labels treat a single '&' as a mnemonic marker, so doubling it shows the character
	 * itself, e.g. "A&B" becomes "A&&B". The buffer starts ten characters larger than the input.
	 */
	private String getEscapedString(String aString) {

		// replace single occurrences of '&' with double '&&'
		StringBuffer buffer = new StringBuffer(aString.length() + 10);
		for (int i = 0; i < aString.length(); i++) {
			char c = aString.charAt(i);
			if ('&' == c) {
				buffer.append("&&"); //$NON-NLS-1$
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
