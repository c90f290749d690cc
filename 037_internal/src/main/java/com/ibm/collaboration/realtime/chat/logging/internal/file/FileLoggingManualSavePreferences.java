/*
 * Builds the SWT controls for manually saving chats, either to a folder on disk or through an
 * available mail service, plus a save-folder field and, on one of the two pages, a mail
 * confirmation checkbox. The constructor lays out the prompt page or the no-save page, then
 * initSettings fills the widgets from the managed preference store, and performOk writes only the
 * changed values back. Which widgets exist depends on the page and on whether a mail service is
 * available, so several fields can stay null and each method checks them before use. Enablement
 * follows the file/mail radio choice, but only for preferences the store marks as editable.
 */
package com.ibm.collaboration.realtime.chat.logging.internal.file;

import com.ibm.collaboration.realtime.chat.logging.ChatLoggingApiPlugin;
import com.ibm.collaboration.realtime.chat.logging.ChatLoggingPreferences;
import com.ibm.collaboration.realtime.chat.logging.internal.ChatLoggingUtil;
import com.ibm.collaboration.realtime.chat.logging.strings.Messages;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.managedprefs.UIPreferencePair;
import com.ibm.collaboration.realtime.ui.webchatrouting.WebChatLaunch;
import com.ibm.collaboration.realtime.util.EnvVariableResolver;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;

/* Preference controls for manually saving chats to a file or to mail. */
class FileLoggingManualSavePreferences {

    private Button buttonManualFileSave;
    private Button buttonManualMailSave;

    private Text manualSaveRootLocation;
    private Button manualSaveChangeRootLocation;
    private Combo manualSaveMailChoices;
    private Button displayConfirmMsgCheckbox;

    /**
     * Combo positions of the Notes and Outlook entries, or -1 when that entry was not added; for
     * example, with only Outlook available, comboItemOutlook is 0 and comboItemNotes stays -1.
     */
    private int comboItemNotes = -1;
    private int comboItemOutlook = -1;
    
    /**
     * True selects the prompt page layout; the confirmation checkbox is only created when this is
     * false.
     */
    private final boolean isPromptSavePreferences;

	// default chat save directory names, used when no save location is set
	public static final String DEFAULT_SavedChats_DIR = "SavedChats"; //$NON-NLS-1$
	public static final String DEFAULT_FILE_DIR_MYDOCUMENT_FOR_WIN = "My Documents"; //$NON-NLS-1$
	public static final String DEFAULT_FILE_DIR_MYDOCUMENT_FOR_NON_WIN = "Documents"; //$NON-NLS-1$
    
    /**
     * All widget fields are created here, so the constructor must run before initSettings or
     * performOk touch them.
     */
    FileLoggingManualSavePreferences(Composite top, boolean isManualPromptPage) {
    	isPromptSavePreferences = isManualPromptPage;
    	
        if (isPromptSavePreferences) {
            createManualPromptSavePreferences(top);
        } else {
            createManualNoSavePreferences(top);
        }
    }

    // initialize the settings and enablement of the widgets
    void initSettings (boolean useDefault) {
        // Reads either the store defaults or the current values, resolves the save location to a
        // displayable path, then pushes the results into the widgets and registers them for
        // editability handling.
        String pref_logging_service = null;
        String pref_logging_location = null;
        boolean pref_prompt_save = false;
    	IPreferenceStore prefStore = ChatLoggingPreferences.getManagedPreferenceStore();
        if(useDefault) {
            pref_logging_service = ChatLoggingPreferences.getValidServiceValue(prefStore.getDefaultString("logging.service")); //$NON-NLS-1$
        	if(ChatLoggingApiPlugin.getDefault().isEditable("save.file.location")) { //$NON-NLS-1$
        		pref_logging_location = prefStore.getDefaultString("save.file.location"); //$NON-NLS-1$
        	} else {
        		// if not editable, default value does not comes out override by system policy, call get instead
        		pref_logging_location = prefStore.getString("save.file.location"); //$NON-NLS-1$
        	}
            pref_prompt_save = prefStore.getDefaultBoolean("prompt.save"); //$NON-NLS-1$
        } else {
            pref_logging_service = ChatLoggingPreferences.getValidServiceValue(prefStore.getString("logging.service")); //$NON-NLS-1$
            pref_logging_location = prefStore.getString("save.file.location"); //$NON-NLS-1$
            
            // A stored location is expanded only when its trimmed text starts with a variable
            // reference; anything else is kept as typed and made absolute further down.
            if(pref_logging_location != null && !pref_logging_location.equals("")) { //$NON-NLS-1$
            	// resolve a leading ${user.home} or environment variable
            	if (pref_logging_location.trim().startsWith("${")) { //$NON-NLS-1$
            		// Example: "${user.home}/chats" becomes the user.home system property followed
            		// by "/chats".
            		if (pref_logging_location.trim().startsWith("${user.home}")) { //$NON-NLS-1$
            			String rest = pref_logging_location.trim().substring("${user.home}".length()); //$NON-NLS-1$
            			pref_logging_location = System.getProperty("user.home") + rest; //$NON-NLS-1$
            		} else {
            			String trimmed = pref_logging_location.trim();
            			// Any other variable is taken as the text up to the first path separator,
            			// or the whole string when there is none; for example, "${X}" plus
            			// separator plus "logs" resolves "${X}" and appends the separator and
            			// "logs".
            			int variableEnd = trimmed.indexOf(File.separator);
            			if (variableEnd < 0) {
            				variableEnd = trimmed.length();
            			}
            			String variable = trimmed.substring(0, variableEnd);
            			pref_logging_location = EnvVariableResolver.getSystemEnvVariable(variable)
            					+ trimmed.substring(variable.length());
            		}
            	}
            } else {
            	// An empty location falls back to a relative default folder, which the
            	// absolute-path step below places under user.home.
            	if (OSUtils.isWin32()) {
            		pref_logging_location = DEFAULT_FILE_DIR_MYDOCUMENT_FOR_WIN
							+ File.separator + DEFAULT_SavedChats_DIR;
            	} else {
            		pref_logging_location = DEFAULT_FILE_DIR_MYDOCUMENT_FOR_NON_WIN
							+ File.separator + DEFAULT_SavedChats_DIR;
            	}
    		}
            
            // Relative paths are placed under user.home. For example, with user.home "/home/u",
            // "Documents/SavedChats" becomes "/home/u/Documents/SavedChats". The default branch
            // skips this, so defaults are shown as stored.
            File filepath = new File(pref_logging_location);
    		if(!filepath.isAbsolute()) {
    			if (pref_logging_location.startsWith(File.separator))
    				pref_logging_location = System.getProperty("user.home") + pref_logging_location;  //$NON-NLS-1$
    			else
    				pref_logging_location = System.getProperty("user.home") + File.separator + pref_logging_location;  //$NON-NLS-1$    				
    		}
            pref_prompt_save = prefStore.getBoolean("prompt.save"); //$NON-NLS-1$
        }

        // Handle the widgets and the appropriate behavior.
        
    	// If the manualSaveMailChoices widget was not created, no mail service is available,
    	// in that case, we set the filelogging as the default persistency solution.
    	if (manualSaveMailChoices == null) {
        	// With no mail combo there is nothing else to choose, so the file service is forced,
        	// which also keeps the radio logic below consistent.
        	if(!pref_logging_service.equalsIgnoreCase("service.file")) { //$NON-NLS-1$
        		pref_logging_service = "service.file"; //$NON-NLS-1$
        	}
        }
    	
    	// the mail and file radio buttons only exist when a mail service is available
        if(buttonManualMailSave != null)
        {
        	// Falls back to the first combo item when the stored service is not a mail service
        	// whose entry exists.
        	int selected_combo_item = 0;
            if(pref_logging_service.equalsIgnoreCase("service.notes") && comboItemNotes != -1) { //$NON-NLS-1$
            	selected_combo_item = comboItemNotes;
            } else if (pref_logging_service.equalsIgnoreCase("service.outlook") && comboItemNotes != -1) { //$NON-NLS-1$
            	selected_combo_item = comboItemOutlook;
            }
            
            manualSaveMailChoices.select(selected_combo_item);
            	
            // The file radio and the mail radio always get opposite selections, so exactly one of
            // them is on after initialization.
            boolean logging_file_sel = pref_logging_service.equalsIgnoreCase("service.file"); //$NON-NLS-1$
            buttonManualFileSave.setSelection(logging_file_sel);
            buttonManualMailSave.setSelection(!logging_file_sel);

            if (displayConfirmMsgCheckbox != null) {
            	displayConfirmMsgCheckbox.setSelection(pref_prompt_save);
            }
        	// Applies the enable/disable rules for the chosen service, since setting a radio's
        	// selection programmatically does not run its listener here.
        	setSelectedManualService(logging_file_sel);
        }
         
        // TextProcessor.process adds bidirectional-text markers for display; performOk and the
        // folder dialog call deprocess to get the plain path back.
        manualSaveRootLocation.setText(TextProcessor.process(pref_logging_location));
  	   
	   	// Hands the store every widget-to-preference pairing so it can gray out widgets whose
	   	// preference is not editable; widgets that were never created go into the list as null.
	   	ChatLoggingApiPlugin.getDefault().getManagedPreferenceStore().setEditable(createWidgetPrefList());

    }
    
    /**
     * Saves the service choice, the save folder and the confirmation flag, writing each only when
     * it differs from the stored value, and always returns true.
     */
    boolean performOk()
    {
    	
        int changed = 0;
    	IPreferenceStore prefStore = ChatLoggingPreferences.getManagedPreferenceStore();
    	
        // handle the saving of the manual.logging.service - file or mail
        
    	String loggingservice = prefStore.getString("logging.service"); //$NON-NLS-1$
    	
    	// The file service is chosen unless the mail radio exists and is selected and the combo
    	// index matches a known mail entry.
    	String newsetting = "service.file"; //$NON-NLS-1$
    	
    	if (buttonManualMailSave == null) {
        	newsetting = "service.file"; //$NON-NLS-1$
    	} else if (!buttonManualMailSave.getSelection()) {
        	newsetting = "service.file"; //$NON-NLS-1$
        } else {
        	int mailsel = manualSaveMailChoices.getSelectionIndex();        
        	
        	// A combo index of -1 or one that matches neither entry leaves the setting at the file
        	// service.
        	if(mailsel == comboItemNotes) {
        		newsetting = "service.notes"; //$NON-NLS-1$
        	} else if(mailsel == comboItemOutlook) {
        		newsetting = "service.outlook"; //$NON-NLS-1$
        	}
        }
        
        // Only a change of logging service sets the flag that triggers the information dialog at
        // the end.
        if(!newsetting.equalsIgnoreCase(loggingservice)) {
        	prefStore.setValue("logging.service", newsetting); //$NON-NLS-1$
    		changed = 1;
        }
        
        // handle the value of the chat log location
        
        String location = TextProcessor.deprocess(manualSaveRootLocation.getText());
        // The field text is compared with the stored location after the same default and user.home
        // resolution initSettings applies, so an empty or relative stored value that resolves to
        // the displayed path is not rewritten. Example: stored "" on a non-Windows system resolves
        // to user.home plus "/Documents/SavedChats"; leaving that text unchanged writes nothing.
        if(location != null) {
            String curLocation = prefStore.getString("save.file.location"); //$NON-NLS-1$
            if( curLocation == null || curLocation.equals("") ) { //$NON-NLS-1$ 
            	String pref_logging_location = curLocation;
            	if (OSUtils.isWin32()) {
            		pref_logging_location = DEFAULT_FILE_DIR_MYDOCUMENT_FOR_WIN
							+ File.separator + DEFAULT_SavedChats_DIR;
            	} else {
            		pref_logging_location = DEFAULT_FILE_DIR_MYDOCUMENT_FOR_NON_WIN
							+ File.separator + DEFAULT_SavedChats_DIR;
            	}
            	curLocation = pref_logging_location;
            }        
            File filepath = new File(curLocation);
            
            if(!filepath.isAbsolute()) {
    			if (curLocation.startsWith(File.separator))
    				curLocation = System.getProperty("user.home") + curLocation;  //$NON-NLS-1$
    			else
    				curLocation = System.getProperty("user.home") + File.separator + curLocation;  //$NON-NLS-1$    				
    		}
            
            if(curLocation == null || !curLocation.equals(location)) {
            	// Stores the deprocessed field text as typed or picked, not the resolved form of
            	// the old value.
            	prefStore.setValue("save.file.location", location); //$NON-NLS-1$
            }
        }
    	
        // handle prompt save boolean
    	
       if (displayConfirmMsgCheckbox != null) {
       	   // The checkbox exists only on the no-save page, so the prompt flag is left untouched on
       	   // the prompt page.
       	   boolean isSelected = displayConfirmMsgCheckbox.getSelection();        
       	   if(prefStore.getBoolean("prompt.save") != isSelected) { //$NON-NLS-1$
       		   prefStore.setValue("prompt.save", isSelected); //$NON-NLS-1$
       	   }
       }
        
       if (changed != 0) {
    	   // Tells the user that the new save service only applies to some later saves; location
    	   // and prompt changes do not show it.
    	   MessageDialog.openInformation(Display.getCurrent().getActiveShell(), 
                   Messages.prefs_chat_logging,
                   Messages.prefs_msg_some_only_new);
       }

       return true;
    }
    

    /**
     * Prompt page: a wrapping read-only explanation sits above a three-column row that holds a
     * second explanation spanning all columns and then the save controls.
     */
    private void createManualPromptSavePreferences (Composite parent) {        
        Text explanation1 = new Text(parent, SWT.WRAP | SWT.READ_ONLY);
        explanation1.setBackground(parent.getBackground());
        explanation1.setText(Messages.prefs_prompt_save_message);
        GridData explanation1Layout = new GridData();
        explanation1Layout.widthHint = 500; 
        explanation1.setLayoutData(explanation1Layout);  

        Composite location_row = new Composite(parent,SWT.NONE);
        // Three columns fit the label, the location text field and the Change button on one line.
        GridLayout rowLayout = new GridLayout(3, false);
        rowLayout.marginTop = 12;
        rowLayout.marginWidth = 0;
        location_row.setLayout(rowLayout);
        location_row.setLayoutData(new GridData());
        
        Text explanation2 = new Text(location_row, SWT.WRAP | SWT.READ_ONLY);
        explanation2.setBackground(parent.getBackground());
        explanation2.setText(Messages.prefs_prompt_save_choice_message);
        GridData explanation2Layout = new GridData();
        explanation2Layout.horizontalSpan = 3; // Cross-Column
        explanation2Layout.widthHint = 500;
        explanation2.setLayoutData(explanation2Layout);
        
        createManualSaveArea(location_row);  
    }
    
    
    /**
     * Same layout as the prompt page with the no-save messages; because this page is not the
     * prompt page, createManualSaveArea also adds the mail confirmation checkbox.
     */
    private void createManualNoSavePreferences (Composite parent) {
        Text explanation1 = new Text(parent, SWT.WRAP | SWT.READ_ONLY);
        explanation1.setBackground(parent.getBackground());
        explanation1.setText(Messages.prefs_no_save_message);
        GridData explanation1Layout = new GridData();
        explanation1Layout.horizontalSpan = 3; // Cross-Column
        explanation1Layout.widthHint = 500;
        explanation1.setLayoutData(explanation1Layout);
        
        Composite location_row = new Composite(parent,SWT.NONE);
        GridLayout rowLayout = new GridLayout(3, false);
        rowLayout.marginTop = 12;
        rowLayout.marginWidth = 0;
        location_row.setLayout(rowLayout);
        location_row.setLayoutData(new GridData());
        
        Text explanation2 = new Text(location_row, SWT.WRAP | SWT.READ_ONLY);
        explanation2.setBackground(location_row.getBackground());
        explanation2.setText(Messages.prefs_no_save_choice_message);
        GridData explanation2Layout = new GridData();
        explanation2Layout.horizontalSpan = 3; // Cross-Column
        explanation2Layout.widthHint = 500;        
        explanation2.setLayoutData(explanation2Layout);
        
        createManualSaveArea(location_row);
    }
    
    
    private void createManualSaveArea (Composite location_row) {
    	// Without a mail service only the folder controls are built, with no radios, so
    	// buttonManualMailSave, buttonManualFileSave and manualSaveMailChoices stay null.
    	if(!ChatLoggingUtil.isMailServiceAvailable()) {
    		createManualLocationArea(location_row, false);
    	} else {
            buttonManualMailSave = new Button (location_row, SWT.RADIO);
            buttonManualMailSave.setText(Messages.prefs_save_mail);
            buttonManualMailSave.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    // no action on selecting mail save
                }
            });
            GridData buttonLayout = new GridData ();
            buttonManualMailSave.setLayoutData(buttonLayout);
             
            // Entries are added Notes first, then Outlook, and each index field records where its
            // entry landed.
            manualSaveMailChoices = new Combo (location_row, SWT.BORDER | SWT.READ_ONLY);
        	if(ChatLoggingUtil.isNotesMail()) {
        		comboItemNotes = 0;
        		manualSaveMailChoices.add(Messages.prefs_dialog_notes);
        	}
        	if(ChatLoggingUtil.isOutlookMail()) {
        		// getItemCount is 1 when the Notes entry was already added and 0 otherwise, which
        		// gives the Outlook entry's position.
        		comboItemOutlook = manualSaveMailChoices.getItemCount();
        		manualSaveMailChoices.add(Messages.prefs_dialog_outlook);
        	}
         	
            GridData displayLayout = new GridData();
            displayLayout.horizontalSpan = 2;
            manualSaveMailChoices.setLayoutData(displayLayout);
               
            if (!isPromptSavePreferences) {
            	// Indented 20 pixels under the mail radio and spanning all three columns so it
            	// reads as an option of mail saving.
            	displayConfirmMsgCheckbox = new Button (location_row, SWT.CHECK);
            	displayConfirmMsgCheckbox.setText(Messages.prefs_manual_mail_save_show_confirm);
                GridData displayCheckboxLayout = new GridData ();
                displayCheckboxLayout.horizontalSpan = 3; // Cross-Column
                displayCheckboxLayout.horizontalIndent = 20;
                displayConfirmMsgCheckbox.setLayoutData(displayCheckboxLayout);
            }     
    		createManualLocationArea(location_row, true);
    	}
    }

    
    /**
     * When radiobuttons is true a file radio is added on its own row and the folder label is
     * indented 20 pixels to sit under it.
     */
    private void createManualLocationArea(Composite location_row, boolean radiobuttons) {
        // Add one more row for this button if required
    	if(radiobuttons) {
            buttonManualFileSave = new Button (location_row, SWT.RADIO);
            buttonManualFileSave.setText(Messages.prefs_manual_file_save);
            buttonManualFileSave.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    // SWT fires this for both selecting and deselecting a radio, so the current
                    // selection state decides whether file or mail controls are enabled.
                    setSelectedManualService(((Button) event.widget).getSelection());
                }
            });
            GridData buttonLayout = new GridData ();
            buttonLayout.horizontalSpan = 3; // Cross-Column
            buttonManualFileSave.setLayoutData(buttonLayout);
    	}
        
        Label savesLabel = new Label( location_row, SWT.NONE );
        savesLabel.setText(Messages.prefs_manual_file_save_location);
        GridData savesLabelLayout = new GridData();
        if(radiobuttons)
        	savesLabelLayout.horizontalIndent = 20;
        savesLabel.setLayoutData(savesLabelLayout);
        
        manualSaveRootLocation = new Text( location_row, SWT.BORDER );
        // FILL_HORIZONTAL lets the text field take the width left over by the label and the
        // button.
        GridData locationLayout = new GridData( GridData.FILL_HORIZONTAL );
        locationLayout.horizontalSpan = 1;
        manualSaveRootLocation.setLayoutData( locationLayout );
        
        manualSaveChangeRootLocation = new Button( location_row, SWT.PUSH );
        manualSaveChangeRootLocation.setText(Messages.prefs_change);
        manualSaveChangeRootLocation.addSelectionListener(new SelectionAdapter () {
            public void widgetSelected (SelectionEvent event) {
                Shell shell = Display.getCurrent().getActiveShell();                    
                DirectoryDialog dlg = new DirectoryDialog(shell, SWT.OPEN);           
                
                // The dialog starts in the current folder only when the field is non-blank and
                // that folder exists.
                if(manualSaveRootLocation.getText().trim().length() > 0) {
                	File curDir = new File(TextProcessor.deprocess(manualSaveRootLocation.getText()));
                	if(curDir.exists())
                		dlg.setFilterPath(curDir.getAbsolutePath());
                }
                
                // open returns null when the user cancels, which leaves the field unchanged.
                String curDir = dlg.open();
                if(curDir != null) {
                	manualSaveRootLocation.setText(TextProcessor.process(curDir));
                }
            }
        });
        GridData changeLayout = new GridData();
        changeLayout.horizontalSpan = 1;
        manualSaveChangeRootLocation.setLayoutData(changeLayout);


        // If file transfer is allowed by policy and a community is logged in,
        // show a link to the file transfer preferences
        boolean filetransferenable = false;
       	// Scans every community's AllowFileTransfer policy and stops at the first one that allows
       	// it; communities without that policy are skipped.
       	for(Iterator iter = CommunityUtil.getAllCommunities().iterator(); iter.hasNext();)
  	    {      	    	
	      	 Community c = (Community)iter.next();
	         Policy policy = PolicyCache.getInstance().getPolicy(c.getId(), "AllowFileTransfer"); //$NON-NLS-1$
	         if (policy == null)
	      	    continue;
	         
	         filetransferenable = (Boolean) policy.getAttrValue();
	         if(filetransferenable)
	        	 break;	     				   
  	    }

      	// The link needs both a logged-in community and a permissive policy found above.
      	if(CommunityUtil.isAnyCommunityLoggedIn() && (filetransferenable))
    	{
    		 
    		Link gotoFileTransferLink = new Link(location_row, SWT.NONE);
			gotoFileTransferLink.setText(NLS.bind(Messages.prefs_storage_goto,Messages.prefs_storage_filetransfer));
			gotoFileTransferLink.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {

				public void getValue(AccessibleControlEvent e) {
					// The link text contains anchor tags, so they are stripped to give assistive
					// technology plain readable text for the value and the name.
					e.result = NLS.bind(Messages.prefs_storage_goto,Messages.prefs_storage_filetransfer).replaceAll("<a>", "").replaceAll("</a>", "");
				}
				public void getRole(AccessibleControlEvent e) {
					e.detail = ACC.ROLE_LINK;
				}
			});
			gotoFileTransferLink.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) { 
					e.result = NLS.bind(Messages.prefs_storage_goto,Messages.prefs_storage_filetransfer).replaceAll("<a>", "").replaceAll("</a>", "");
				}
				
			}); 
			GridData gotoLinkLayout = new GridData(GridData.FILL_HORIZONTAL);
			gotoLinkLayout.horizontalSpan = 2;
			gotoFileTransferLink.setLayoutData(gotoLinkLayout);
			gotoFileTransferLink.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// asyncExec runs the page switch after the current selection event finishes;
					// the workbench preference dialog is tried first, then the Notes one.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							Object dialog = WorkbenchAdapter.getPreferencesDialog();
							if (dialog == null && PlatformUtil.isNotes()) {
								dialog = WorkbenchAdapter.getNotesPreferenceDialog();
							}

							// Only a FilteredPreferenceDialog can switch pages by id; any other
							// result, including null, leaves the dialog as it is.
							if (dialog instanceof FilteredPreferenceDialog) {
								((FilteredPreferenceDialog) dialog).setCurrentPageId("com.ibm.collaboration.realtime.filetransfer.prefs");
							}
						}
					});
				}
			});  
    	}
		// With integrated web chat enabled the file radio and folder controls are disabled
		// regardless of preference editability; a later setSelectedManualService call can enable
		// the folder controls again when the location is editable.
		if (WebChatLaunch.isIntegratedWebChatEnabled()) {
			if (buttonManualFileSave != null) {
				buttonManualFileSave.setEnabled(false);
			}
	        manualSaveRootLocation.setEnabled(false);
	        manualSaveChangeRootLocation.setEnabled(false);
		}
    }
    
    /*
     * This method enabled or disabled widgets in the manual or login save sections
     * to represent which type of save is selected
     */
    private void setSelectedManualService (boolean file) {
    	
    	// The mail combo and confirmation checkbox are enabled exactly when mail saving is chosen,
    	// the checkbox only if prompt.save is editable.
    	if(manualSaveMailChoices != null) {
    		manualSaveMailChoices.setEnabled(!file);
            if (displayConfirmMsgCheckbox != null && ChatLoggingApiPlugin.getDefault().isEditable("prompt.save")) { //$NON-NLS-1$
            	displayConfirmMsgCheckbox.setEnabled(!file);
            }
    	}

    	// The folder field and Change button follow the file choice only when save.file.location
    	// is editable; otherwise their state is left alone.
    	if (ChatLoggingApiPlugin.getDefault().isEditable("save.file.location")) { //$NON-NLS-1$
    		manualSaveRootLocation.setEnabled(file);
    		manualSaveChangeRootLocation.setEnabled(file);     
    	}
        
    }
	
	/**
	 * Pairs each widget with the preference key that controls whether it may be edited; both
	 * radios and the combo share logging.service.
	 */
	private List<UIPreferencePair> createWidgetPrefList () { 
	  	//all widgets that a gray/ungray decision needs to be made on
   
		List<UIPreferencePair> list = new ArrayList<UIPreferencePair>();
		
		list.add(new UIPreferencePair(buttonManualMailSave, "logging.service")); //$NON-NLS-1$
		list.add(new UIPreferencePair(manualSaveMailChoices, "logging.service")); //$NON-NLS-1$
		list.add(new UIPreferencePair(buttonManualFileSave, "logging.service")); //$NON-NLS-1$
		list.add(new UIPreferencePair(displayConfirmMsgCheckbox, "prompt.save")); //$NON-NLS-1$
		list.add(new UIPreferencePair(manualSaveRootLocation, "save.file.location")); //$NON-NLS-1$
		list.add(new UIPreferencePair(manualSaveChangeRootLocation, "save.file.location")); //$NON-NLS-1$
				
		return list;
		
	}

}
