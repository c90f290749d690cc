/*
 * Builds a two-column form of up to four conference options; each option's presence, label text
 * and required marker come from the properties returned by TelephonyCallHandler.getProperties().
 * For each option whose "ConferenceOptionNEnabled" property is "true", the constructor creates a
 * label and a text field and fills the field from CTCPreferences. applySettings writes back only
 * the fields that exist, so a null field means its option was hidden. With no properties nothing
 * is built and getComposite returns null. When the IM service is unavailable, every created field
 * is disabled at the end of construction.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;

import java.util.Properties;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ConfOptions {
	private static final Logger logger = Logger.getLogger(ConfOptions.class.getPackage().getName());
	private Text option1_txt;
	private Text option2_txt;
	private Text option3_txt;
	private Text option4_txt;
	/**
	 * Checked for null before any widget is made; after that check every row reads its settings
	 * from here.
	 */
	private final Properties properties;
	private Composite comp;
	
	public ConfOptions(Composite parent) throws TelephonyServiceException {
		properties = TelephonyCallHandler.getProperties();
		
		if(properties == null) {
			return;
		}
				
		// Required options get "* " before their label; mark is cleared after each option so the
		// marker applies to one row only.
		String reqMark = "* ";
		String mark = "";
		
		comp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		comp.setLayout(gl);
		GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.FILL;
		comp.setLayoutData(gd);
		
		// Boolean.valueOf is true only for "true", ignoring case, so an absent property hides
		// option 1.
		boolean show = Boolean.valueOf(properties.getProperty("ConferenceOption1Enabled"));
		if(show){
			Label option1_label = new Label(comp, SWT.NONE);
			String lbl = properties.getProperty("OptionLabel1");
			String tmp = properties.getProperty("ConferenceOption1Required");
			boolean b = Boolean.valueOf(tmp);
			if(b)
				mark = reqMark;
			// With no "OptionLabel1" property the label is left without text, so the required
			// marker is not shown either.
			if(lbl != null)
				option1_label.setText(mark+lbl);
			mark = "";
			// The label's enabled state follows the same property that decided the row is shown.
			option1_label.setEnabled(Boolean.valueOf(properties.getProperty("ConferenceOption1Enabled")));
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			option1_label.setLayoutData(gd);
			
			option1_txt = new Text(comp, SWT.BORDER);
			option1_txt.setText(CTCPreferences.getOption1());
			option1_txt.setSize(200, SWT.DEFAULT);	
			if(properties != null){
				// The field's enabled state also follows the option's enabled property; the
				// IM-service check at the end of the constructor may still disable it.
				option1_txt.setEnabled(Boolean.valueOf(properties.getProperty("ConferenceOption1Enabled")));
			}else {
				option1_txt.setEnabled(false);
			}
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			option1_txt.setLayoutData(gd);
		}
		// Options 2 to 4 repeat the same steps with their own numbered names:
		// "ConferenceOptionNEnabled", "ConferenceOptionNRequired" and "OptionLabelN".
		show = Boolean.valueOf(properties.getProperty("ConferenceOption2Enabled"));
		if(show){
			Label option2_label = new Label(comp, SWT.NONE);
			String lbl = properties.getProperty("OptionLabel2");		
			String tmp = properties.getProperty("ConferenceOption2Required");
			boolean b = Boolean.valueOf(tmp);
			if(b)
				mark = reqMark;
			if(lbl != null)
				option2_label.setText(mark+lbl);
			mark = "";
			option2_label.setEnabled(Boolean.valueOf(properties.getProperty("ConferenceOption2Enabled")));
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			option2_label.setLayoutData(gd);
			
			option2_txt = new Text(comp, SWT.BORDER);
			option2_txt.setText(CTCPreferences.getOption2());
			option2_txt.setSize(200, SWT.DEFAULT);
			if(properties != null){
				option2_txt.setEnabled(Boolean.valueOf(properties.getProperty("ConferenceOption2Enabled")));
			} else {
				option2_txt.setEnabled(false);
			}
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			option2_txt.setLayoutData(gd);
		}
		show = Boolean.valueOf(properties.getProperty("ConferenceOption3Enabled"));
		if(show){
			Label option3_label = new Label(comp, SWT.NONE);
			if(properties != null){
				String lbl = properties.getProperty("OptionLabel3");
				String tmp = properties.getProperty("ConferenceOption3Required");
				boolean b = Boolean.valueOf(tmp);
				if(b)
					mark = reqMark;
				if(lbl != null)
					option3_label.setText(mark+lbl);
				mark = "";
				option3_label.setEnabled(Boolean.valueOf(properties.getProperty("ConferenceOption3Enabled")));
			}else {
				option3_label.setEnabled(false);
			}
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			option3_label.setLayoutData(gd);
			
			option3_txt = new Text(comp, SWT.BORDER);
			// Each field starts with the value saved for its option number in CTCPreferences.
			option3_txt.setText(CTCPreferences.getOption3());
			option3_txt.setSize(200, SWT.DEFAULT);
			if(properties != null){
				option3_txt.setEnabled(Boolean.valueOf(properties.getProperty("ConferenceOption3Enabled")));
			}else {
				option3_txt.setEnabled(false);
			}
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			option3_txt.setLayoutData(gd);
		}
		show = Boolean.valueOf(properties.getProperty("ConferenceOption4Enabled"));
		if(show){
			Label option4_label = new Label(comp, SWT.NONE);
			String lbl = properties.getProperty("OptionLabel4");
			String tmp = properties.getProperty("ConferenceOption4Required");
			boolean b = Boolean.valueOf(tmp);
			if(b)
				mark = reqMark;
			if(lbl != null)
				option4_label.setText(mark+lbl);
			mark = "";
			option4_label.setEnabled(Boolean.valueOf(properties.getProperty("ConferenceOption4Enabled")));
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			option4_label.setLayoutData(gd);
			
			option4_txt = new Text(comp, SWT.BORDER);
			option4_txt.setText(CTCPreferences.getOption4());
			option4_txt.setSize(200, SWT.DEFAULT);			
			if(properties != null){
				option4_txt.setEnabled(Boolean.valueOf(properties.getProperty("ConferenceOption4Enabled")));
			}else {
				option4_txt.setEnabled(false);
			}
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			option4_txt.setLayoutData(gd);
		}
		
		// Runs after all rows exist so it can disable whichever fields were created; the labels
		// are left enabled.
		if(!CommunityAdapter.isImServiceAvailable()){
			if (option1_txt!=null)
				option1_txt.setEnabled(false);
			if (option2_txt!=null)
				option2_txt.setEnabled(false);
			if (option3_txt!=null)
				option3_txt.setEnabled(false);
			if(option4_txt!=null)
				option4_txt.setEnabled(false);
		} 
	}

	/**
	 * Nothing to undo, since values reach CTCPreferences only in applySettings.
	 */
	public void cancel() throws TelephonyServiceException {
	}

	/**
	 * Saves the text of each created field, disabled ones included, to the CTCPreferences option
	 * with the same number.
	 */
	public void applySettings() throws TelephonyServiceException {
		if(option1_txt!=null)
			CTCPreferences.setOption1(option1_txt.getText());
		if(option2_txt!=null)
			CTCPreferences.setOption2(option2_txt.getText());
		if(option3_txt!=null)
			CTCPreferences.setOption3(option3_txt.getText());
		if(option4_txt!=null)
			CTCPreferences.setOption4(option4_txt.getText());		
	}

	public void handleData(Object data) {
	}

	public Composite getComposite() {
		return comp;
	}

	/**
	 * Returns the same message as ConfCallSettings.getLabel, Messages.conf_call_settings.
	 */
	public String getLabel() {
		return Messages.conf_call_settings;
	}
}
