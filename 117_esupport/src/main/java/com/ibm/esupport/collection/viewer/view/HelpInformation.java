package com.ibm.esupport.collection.viewer.view;

import com.ibm.esupport.collection.viewer.CollectionViewerUIPlugin;
import com.ibm.esupport.internal.collection.viewer.nls.UIStrings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * This class shows the help and information tips for the Data collection viewer eclipse plug-in.
 */
public class HelpInformation {

	FormToolkit toolKit = null;

	Form infoForm = null;

	Composite parent = null;

	Section infoSection = null;

	Composite infoSectionComposite = null;
	
	/**
	 * Created eagerly. create may run many times, and each call replaces the fields with widgets
	 * under the new parent.
	 */
	private static HelpInformation instance = new HelpInformation();
	
	private HelpInformation()
	{
		// Suppress default constructor
	}
	
	public static HelpInformation getInstance() {
		return instance;
	}

	/**
	 * Creates the UI elements required for the tips and information for the documentation of Data Collection Viewer.
	 * @param parent {@link Composite} parent composite - A simple SWT {@link Composite} where the widget of the help information will be created.
	 */
	public void create(Composite parent) {

		// Kept for the layout calls in createInformationText and dispose. dispose relies on create
		// having set it.
		this.parent = parent;

		// Initialize toolkit
		toolKit = new FormToolkit(parent.getDisplay());

		// Create scrollable form
		createInfoScrollableForm();

	}

	/**
	 * creates scrollable form
	 */
	private void createInfoScrollableForm() {

		// create form
		infoForm = toolKit.createForm(parent);
		final FormToolkit formToolkit = toolKit;
		infoForm.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				formToolkit.dispose();
			}
		});

		// create layout
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		infoForm.setLayout(new GridLayout());
		infoForm.setLayoutData(gd);

		GridData gd1 = new GridData();
		// The body needs its own layout, or the section created under it is not laid out.
		infoForm.getBody().setLayout(new GridLayout());
		infoForm.getBody().setLayoutData(gd1);

		// create information section
		createInformationText();
	}

	/**
	 * create the section which holds the tips and information for the Data Collection Viewer's documentation.
	 */
	private void createInformationText() {
		GridData infoSectionLayoutData = new GridData();
		infoSectionLayoutData.grabExcessHorizontalSpace = true;
		infoSectionLayoutData.horizontalAlignment = GridData.FILL;

		// create section
		infoSection = toolKit.createSection(infoForm.getBody(), Section.EXPANDED);
		// set layout data of section
		infoSection.setLayoutData(infoSectionLayoutData);

		// create section composite
		infoSectionComposite = toolKit.createComposite(infoSection);
		infoSectionComposite.setLayout(new TableWrapLayout());
		infoSectionComposite.setLayoutData(new TableWrapData(128));

		infoSection.setClient(infoSectionComposite);

		// bold text
		CLabel textLabel = new CLabel(infoSectionComposite, SWT.NONE);
		textLabel.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		Image lightBulb = CollectionViewerUIPlugin.getDefault().getImage("LIGHT_BULB");
		textLabel.setImage(lightBulb);

		// Uses the font name recorded by DataCollectionViewer, so the view's createPartControl
		// must have run first.
		FontData fontData = new FontData(DataCollectionViewer.getFontName(), 12, SWT.BOLD);
		final Font font = new Font(parent.getDisplay(), fontData);
		textLabel.setFont(font);
		textLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
		textLabel.setText(UIStrings.DID_YOU_KNOW);

		// free text
		FormText element = toolKit.createFormText(infoSectionComposite, true);
		// set whitespace ignore property to true
		element.setWhitespaceNormalized(true);
		// register the color for the "summary" key
		element.setColor("summary", parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
		// set layout data
		element.setLayoutData(new TableWrapData(128));

		StringBuffer text = new StringBuffer();
		// With tag parsing on, FormText requires the markup to sit inside a form root element,
		// with the text in paragraphs.
		text.append("<form>");
		text.append("<p>");
		text.append("<br/>");
		text.append(UIStrings.TIP_1a);
		text.append("</p>");
		text.append("</form>");

		// finally set the text to the FormText
		element.setText(text.toString(), true, true);
		// The new text changes the preferred size, so the body and parent are laid out again.
		infoForm.getBody().layout();
		parent.layout();
	}

	/**
	 * This method disposes the help information tips.
	 */
	public void dispose()
	{
		// Children are disposed before their containers. Each field is nulled, so a second dispose
		// skips widgets that are already gone.
		if (infoSectionComposite != null) {
			infoSectionComposite.dispose();
			infoSectionComposite = null;
		}
		if (infoSection != null) {
			infoSection.dispose();
			infoSection = null;
		}
		if (infoForm != null) {
			infoForm.dispose();
			infoForm = null;
		}
		parent.layout();
	}
}
