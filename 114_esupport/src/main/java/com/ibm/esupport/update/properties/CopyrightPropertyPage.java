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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IURLEntry;

public class CopyrightPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {
	public CopyrightPropertyPage() {
		super();
		noDefaultAndApplyButton();
		setMessage(com.ibm.esupport.update.ui.nls.UIStrings.FeatureGeneralPropertyPage_plugin_copyright);
	}

	/*
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {
		// The page element must be a BaseFeatureModel, or the cast throws ClassCastException; if
		// no feature matches, null is returned before any widget is made.
		IISAFeature feature = ISAUpdateManager.getInstance().findFeature(
				(BaseFeatureModel)getElement(), null);
		if (feature==null) return null;
		
		String featureLabel=null;
		
		IFeature internalFeature = feature.getFeature();
		if (internalFeature!=null) featureLabel = internalFeature.getLabel();
		
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new GridLayout());
		
		// With no internal IFeature, featureLabel stays null and string concatenation puts the
		// text "null" at the end of the title.
		getShell().setText(com.ibm.esupport.update.ui.nls.UIStrings.FeatureGeneralPropertyPage_plugin_properties + featureLabel);

		IURLEntry urlEntry = internalFeature!=null?internalFeature.getCopyright():null;
		String annotation = urlEntry!=null?urlEntry.getAnnotation():null;
		if (annotation != null && annotation.length() > 0) {
			Text text = new Text(container, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
			GridData gd = new GridData(GridData.FILL_BOTH);
			gd.heightHint = 200;
			gd.widthHint = 350;
			text.setLayoutData(gd);
			text.setText(annotation);
			text.setEditable(false);
			URL url = urlEntry!=null?urlEntry.getURL():null;
			String file = url!=null?url.getFile():null;
			// The test is case-sensitive and covers the whole file part, query included, so
			// "/c.html" gets a button while "/c.HTML" and "/c.html?x=1" do not.
			if (file != null && (file.endsWith(".htm")
					|| file.endsWith(".html"))) {
				Button button = new Button(container, SWT.PUSH);
				button.setText(com.ibm.esupport.update.ui.nls.UIStrings.FeatureCopyrightPropertyPage_showInBrowser);
				button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
				SWTUtil.setButtonDimensionHint(button);
				button.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e) {
						if (url!=null)
							UpdateUIActivator.showURL(url.toExternalForm());
					}
				});
			}
		} else {
			Label label = new Label(container, SWT.NULL);
			label.setText(com.ibm.esupport.update.ui.nls.UIStrings.FeatureCopyrightPropertyPage_noCopyright);
		}

		// Called after every widget exists, so the dialog font reaches all the children made
		// above.
		Dialog.applyDialogFont(parent);
		return container;
	}
}
