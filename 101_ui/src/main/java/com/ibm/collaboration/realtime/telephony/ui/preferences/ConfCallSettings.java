/*
 * Builds a two-column form for conference-call credentials (client ID, client password, passcode)
 * and a choice of service location; which rows appear is decided by the properties from
 * TelephonyCallHandler.getProperties(). The constructor creates the widgets and fills them from
 * CTCPreferences. applySettings later writes back only the widgets that were created, so a widget
 * field is null when its row was hidden. When there are no properties, the constructor returns
 * before building anything and getComposite returns null. When the IM service is unavailable, the
 * fields are shown but disabled.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ConfCallSettings {
	private static final Logger logger = Logger.getLogger(ConfCallSettings.class.getPackage().getName());
	private Text clientID_txt;
	private Text clientPasswd_txt;
	private Text passcode_txt;
	private Combo serviceLocation_Combo;
	private Composite comp;
	/**
	 * Read once in the constructor; these properties decide which rows exist.
	 */
	private final Properties properties;
	
	public ConfCallSettings(Composite parent) throws TelephonyServiceException {
		// Prefix for the labels of required fields; mark is reset to "" after each label so the
		// marker does not carry over to the next row.
		String reqMark = "* ";
		String mark = "";
		properties = TelephonyCallHandler.getProperties();
		
		if(properties==null) {
			if(logger.isLoggable(Level.FINE)){
				logger.log(Level.FINE, LogMessages.ConfCallSettings_2);
			}
			return;
		}
				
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
		
		// Boolean.valueOf gives true only for the text "true", in any case, so a missing or
		// differently spelled property hides the row.
		boolean show = Boolean.valueOf(properties.getProperty("ClientIdEnabled"));
		if(show){
			Label clientID_label = new Label(comp, SWT.NONE);	
			String tmp = properties.getProperty("ClientIdRequired");
			if(Boolean.valueOf(tmp))
				mark = reqMark;
			clientID_label.setText(mark+Messages.client_id);
			mark = "";
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			clientID_label.setLayoutData(gd);
			
			clientID_txt = new Text(comp, SWT.BORDER);
			clientID_txt.setSize(200, SWT.DEFAULT);
			clientID_txt.setText(CTCPreferences.getClientID());
			clientID_txt.setEnabled(true);
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			clientID_txt.setLayoutData(gd);
		}
		
		show = Boolean.valueOf(properties.getProperty("ClientPasswordEnabled"));
		if(show){
			Label clientPasswd_label = new Label(comp, SWT.NONE);
			String tmp = properties.getProperty("ClientPasswordRequired");
			if(Boolean.valueOf(tmp))
				mark = reqMark;
			clientPasswd_label.setText(mark+Messages.client_password);
			mark = "";
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			clientPasswd_label.setLayoutData(gd);
			
			// SWT.PASSWORD masks the typed characters.
			clientPasswd_txt = new Text(comp, SWT.BORDER | SWT.PASSWORD);
			clientPasswd_txt.setSize(200, SWT.DEFAULT);
			clientPasswd_txt.setText(CTCPreferences.getClientPassword());
			clientPasswd_txt.setEnabled(true);
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			clientPasswd_txt.setLayoutData(gd);
		}
		
		show = Boolean.valueOf(properties.getProperty("PasscodeEnabled"));
		if(show){
			Label passcode_label = new Label(comp, SWT.NONE);
			String tmp = properties.getProperty("PasscodeRequired");
			if(Boolean.valueOf(tmp))
				mark = reqMark;
			passcode_label.setText(mark+Messages.passcode);
			mark = "";
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			passcode_label.setLayoutData(gd);
			
			passcode_txt = new Text(comp, SWT.BORDER);
			passcode_txt.setSize(200, SWT.DEFAULT);
			passcode_txt.setText(CTCPreferences.getPasscode());
			passcode_txt.setEnabled(true);
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			passcode_txt.setLayoutData(gd);		    
		}	
		
		String serviceLoc = properties.getProperty("ServiceLocations");
		// The location row is shown only when the property holds non-blank text.
		if(serviceLoc != null && serviceLoc.trim().length() > 0) {
			Label serviceLocation_Label = new Label(comp, SWT.NONE);
			serviceLocation_Label.setText(Messages.service_locations);
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			serviceLocation_Label.setLayoutData(gd);
	
			serviceLocation_Combo = new Combo(comp, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
			if(serviceLoc != null) {
				// A ';' is appended so the loop also cuts off the last entry; for example "A;B"
				// becomes "A;B;" and yields the items "A" and "B". Entries are not trimmed, and an
				// empty segment such as the one in "A;;B" becomes an empty item.
				StringBuffer buf = new StringBuffer(serviceLoc);
				buf.append(";");
				serviceLoc = buf.toString();
				ArrayList s = new ArrayList();
				int beginIndex = 0;
				int endIndex = serviceLoc.indexOf(";");   
				while(endIndex!=-1){   
					String t = serviceLoc.substring(beginIndex, endIndex);
					s.add(t);	
					beginIndex=endIndex+1;
					endIndex = serviceLoc.indexOf(";", beginIndex);
				}
				serviceLocation_Combo.setItems((String [])s.toArray(new String[s.size()]));
				// A saved location selects its matching item. If the saved location is not among
				// the items, indexOf gives -1, SWT ignores that select, and nothing is chosen.
				// With no saved location, the first item is chosen.
				if(!CTCPreferences.getServiceLocation().trim().equals("")) {
					serviceLocation_Combo.select(serviceLocation_Combo.indexOf(CTCPreferences.getServiceLocation()));
				} else {
					serviceLocation_Combo.select(0);
				}			
			}
		}
		// Without the IM service the inputs stay visible but cannot be edited; the labels remain
		// enabled.
		if(!CommunityAdapter.isImServiceAvailable()){
			if (clientID_txt!=null)
				clientID_txt.setEnabled(false);
			if (clientPasswd_txt!=null)
				clientPasswd_txt.setEnabled(false);
			if (passcode_txt!=null)
				passcode_txt.setEnabled(false);
			if(serviceLocation_Combo!=null)
				serviceLocation_Combo.setEnabled(false);
		} 
	}

	public void handleData(Object data) {
	}
	
	/**
	 * Nothing to undo, since values reach CTCPreferences only in applySettings.
	 */
	public void cancel() throws TelephonyServiceException {
	}

	/**
	 * Each value is saved only if its widget was created; the location is saved only when an item
	 * is selected, so a saved location that matched no item stays as it was.
	 */
	public void applySettings() throws TelephonyServiceException {		
		if(clientID_txt!=null)
			CTCPreferences.setClientID(clientID_txt.getText());
		if(clientPasswd_txt!=null)
			CTCPreferences.setClientPassword(clientPasswd_txt.getText());
		if(passcode_txt!=null)
			CTCPreferences.setPasscode(passcode_txt.getText());
		if(serviceLocation_Combo!=null)
			if(serviceLocation_Combo.getItemCount() != 0 && serviceLocation_Combo.getSelectionIndex() != -1){
				CTCPreferences.setServiceLocation(serviceLocation_Combo.getItem(serviceLocation_Combo.getSelectionIndex()));
			}
	}

	/**
	 * Null when the constructor found no properties.
	 */
	public Composite getComposite() {
		return comp;
	}

	public String getLabel() {
		return Messages.conf_call_settings;
	}
}
