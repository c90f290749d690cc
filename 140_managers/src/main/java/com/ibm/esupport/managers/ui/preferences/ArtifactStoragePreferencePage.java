package com.ibm.esupport.managers.ui.preferences;

import com.ibm.esupport.managers.artifact.ArtifactManagerHelper;
import com.ibm.esupport.managers.ui.TopologyManagerPlugin;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import java.io.File;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The preference page for configuring the artifact storage directory.
 */
public class ArtifactStoragePreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	final static String ARTIFACT_HOME_LABEL = UIStrings.ArtifactStoragePreferencePage_ARTIFACT_HOME_LABEL;
	final static String PREFS_PAGE_DESCRIPTION = UIStrings.ArtifactStoragePreferencePage_PREFS_PAGE_DESCRIPTION;
	
	/**
	 * The preference store key for the directory path. ArtifactStoragePreferenceInitializer also
	 * reads it to set its default.
	 */
	final static String ARTIFACT_HOME_KEY = "artifactHomeKey";
	
	MyDirectoryFieldEditor artifactHomeEditor = null;
	
	private IPropertyChangeListener artifactHomeListener = null;
	
	/**
	 * Provide access to the getChangeControl function outside of the package.
	 */
	static class MyDirectoryFieldEditor extends DirectoryFieldEditor
	{
		MyDirectoryFieldEditor( String name, String labelText, Composite parent)
		{
			super(name, labelText, parent);
		}

		public Button getChangeControl(Composite parent) {
			return super.getChangeControl(parent);
		}
	}

	/**
	 * Class used to ensure that the user has inputted a valid directory
	 * and disable the Okay button if not.
	 */
	static class Validator implements FocusListener, ModifyListener, SelectionListener
	{
		Text 					text;
		ArtifactStoragePreferencePage 	page;
		
		Validator(Text text, ArtifactStoragePreferencePage page)
		{
			this.text = text;
			this.page = page;
		}

		/**
		 * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
		 */
		public void focusGained(FocusEvent e) {
			update();
		}
		
		/**
		 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
		 */
		public void focusLost(FocusEvent e) {
			update();
		}
		
		/**
		 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
		 */
		public void modifyText(ModifyEvent e) {
			update();
		}

		private void update()
		{
			// The page is valid only when the text names a directory that already exists. A
			// missing path or an existing plain file both disable OK.
			File dir = new File(text.getText());
			if ( dir.exists() && dir.isDirectory() ) {
				page.setErrorMessage(null);
				page.setValid(true);
			}
			else {
				// Uses the JFace bundle's own key, so the message matches the stock directory
				// field editor.
				page.setErrorMessage(JFaceResources.getString("DirectoryFieldEditor.errorMessage")); //$NON-NLS-1$
				page.setValid(false);
			}
		}

		/**
		 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetDefaultSelected(SelectionEvent e) {
			update();
		}

		/**
		 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent e) {
			update();
		}
	}
	
	/**
	 * Initialize the artifact storage preference page.
	 *
	 */
	public ArtifactStoragePreferencePage() {
		super(GRID);
		
		IPreferenceStore prefs = ((TopologyManagerPlugin)TopologyManagerPlugin.getDefault()).getPreferenceStore();
		setPreferenceStore(prefs);
		setDescription(PREFS_PAGE_DESCRIPTION);
		
		// Pushes the new path into ArtifactManagerHelper whenever this key changes in the plugin
		// store while the page exists, not only when this page changes it; dispose removes it. The
		// new value is cast to String.
		prefs.addPropertyChangeListener(artifactHomeListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				String propertyName = event.getProperty();
				Object newValue = event.getNewValue();
				if ( ARTIFACT_HOME_KEY.equals(propertyName) ) {
					ArtifactManagerHelper.setArtifactRootParentDirectory(new File((String)newValue));
				}
			}
		});
	}

	/**
	 * Creates the field editors for the preference fields.
	 * 
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	protected void createFieldEditors() {
		Composite parent = getFieldEditorParent();

		artifactHomeEditor = new MyDirectoryFieldEditor(
				ARTIFACT_HOME_KEY,
				ARTIFACT_HOME_LABEL,
				parent);
		// Both controls come from the editor built just above. Listeners must be attached before
		// addField so that they are in place when the page loads its value.
		Text text = artifactHomeEditor.getTextControl(parent);
		Validator listener = new Validator(text, this);
		Button button = artifactHomeEditor.getChangeControl(parent);
		button.addFocusListener(listener);
		button.addSelectionListener(listener);
		text.addModifyListener(listener);
		text.addFocusListener(listener);
		addField(artifactHomeEditor);
	}
	
	/*
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}
	
	public void dispose() {
		getPreferenceStore().removePropertyChangeListener(artifactHomeListener);
		super.dispose();
	}
}
