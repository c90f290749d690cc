package com.ibm.collaboration.realtime.language;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.login.LoginUtil;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.core.launcher.Launcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * Class LanguagePreferencePage provides a UI panel that allows user
 * to customize the default display language of the client.
 *
 */
public class LanguagePreferencePage extends PreferencePage implements IWorkbenchPreferencePage, Listener {

    private Combo langCombo;
    
    // display names shown to the user, paired with the codes for the rcp launcher
    private ArrayList<LanguagePair> languageArray;
    
    /**
     * Combo index chosen when the page was built, or -1 if nothing matched; performOk compares
     * against it to decide whether the language changed.
     */
    private int initSelection;
    
    private boolean restart = false;
    /**
     * Set in init() and read by initLangArrays(), so init() must run before createContents() for
     * the Latvian entry to appear.
     */
    private boolean showLavtian = false;
    
    public LanguagePreferencePage() {
        super(Messages.languagePrefHeader);
    }
    
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench) {
        // get preference information about whether or not to show Lavtian
    	showLavtian = ImHub.getShowLavtian();    	
    }

  
    
   
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    protected Control createContents(Composite parent) {
        Composite rc = new Composite(parent, SWT.NONE);
        rc.setBackground(parent.getBackground());
        
        GridLayout gl = new GridLayout();
        gl.numColumns = 1;
        gl.verticalSpacing = 10;
        rc.setLayout(gl);
        
        GridData gd = new GridData(GridData.FILL_BOTH);
        rc.setLayoutData(gd);
        
        Text text = new Text(rc, SWT.WRAP | SWT.READ_ONLY);
        text.setText(Messages.languageBlurb);
    	text.setBackground(parent.getBackground());
        GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
        text.setLayoutData(gd2);   
        
        Composite langComp = new Composite(rc, SWT.NONE);
        GridData gd3 = new GridData(GridData.FILL_BOTH);
         gd3.horizontalIndent = 15;
         gd3.verticalIndent = 15;
         langComp.setLayoutData(gd3);
         
         FormLayout layout = new FormLayout();
         langComp.setLayout(layout);
         
         
         Label label = new Label(langComp, SWT.NONE);
         label.setText(Messages.languageLabel);
         langCombo = getLangCombo(langComp);
         
         FormData labelData = new FormData();               
         labelData.top = new FormAttachment(0, 5);
         labelData.left = new FormAttachment(0, 0);         
                  
         label.setLayoutData(labelData);
         
         FormData comboData = new FormData();         
         comboData.top = new FormAttachment(label, 0, SWT.CENTER);
         comboData.left = new FormAttachment(label, 10);         
         
         langCombo.setLayoutData(comboData);
         
         // Must run before the combo is filled and before getLocaleMatch(), because both read
         // languageArray.
         initLangArrays();
         
         // Add the languageArray data into the combo box
         Iterator<LanguagePair> langIt = languageArray.iterator();
         while (langIt.hasNext()) {
        	 LanguagePair lp = langIt.next();
        	 // Items are added in sorted array order, so a combo index is also an index into
        	 // languageArray; performOk relies on this.
        	 langCombo.add(lp.displayLanguage);
         }
         
         String matchDefaultLocale = getLocaleMatch();
         // Find the current machine locale and set the combo box default.
         if (matchDefaultLocale != null) {
        	 // On a read-only combo, setText selects the item with exactly this text, so
        	 // getLocaleMatch must return a string identical to an added item.
        	 langCombo.setText(matchDefaultLocale);
         }
         
         // Get the index of the current selection.  Used to determine if change has been
         // made by user
         this.initSelection = langCombo.getSelectionIndex();
         
         langCombo.addListener(SWT.Modify, this);
                  
         return rc;    	
    }
    
    private String getLocaleMatch() {
    	// A full match on a five-character code is tried first, so "pt_BR" picks Brazilian
    	// Portuguese over "pt". "fr_CA" has no full match and falls back to "fr". "zh_SG" matches
    	// neither pass, because no plain "zh" entry exists, so it gets English.
    	String locale = Locale.getDefault().toString();        
        
        if (locale != null) {
        	// first look for an exact match on a full code of the form xx_YY (e.g. "pt_BR")
	    	Iterator<LanguagePair> langIt = languageArray.iterator();        	
	    	while (langIt.hasNext()) {
	    		LanguagePair lp = langIt.next();
	        	String code = lp.languageCode;        	
	        	if (code.length() == 5 && locale.equals(code)) {
	        		return lp.displayLanguage;
	        	}
	        }
	    	
	    	// otherwise compare only the first two characters against plain language codes (e.g. "fr")
	    	langIt = languageArray.iterator();
	    	while (langIt.hasNext()) {
	    		LanguagePair lp = langIt.next();
	        	String code = lp.languageCode;
	        	// Only plain two-letter codes are compared here, so "zh_CN" and "zh_TW" can only
	        	// be chosen by an exact match in the first pass.
	        	if (code.length() == 2 && locale.substring(0, 2).equals(code)) {
	        		return lp.displayLanguage;
	        	}
	    	}
	    
	        // if no entry was located (e.g. user has picked an unsupported locale)
	    	// we will just set the value to English as default
	    	return Messages.en;
	    }
        
        else {
        	// if we do not have a current locale, default to English as above
        	return Messages.en;
        }
    } 

    
    
    /*
     * Initialise arrays containing the friendly names for languages (users will
     * find this the easiest to understand)
     */
    private void initLangArrays() {       
        languageArray = new ArrayList<LanguagePair>();
        
        // Locale.ENGLISH gives "en", and the two Chinese constants give "zh_CN" and "zh_TW". The
        // Chinese codes are five characters long, so they take part in the exact-match pass.
        LanguagePair l = new LanguagePair(Messages.en, Locale.ENGLISH.toString());
        languageArray.add(l);
        // The processed string is both what the combo shows and what getLocaleMatch returns, so
        // the text passed to setText always equals a combo item.
        l = new LanguagePair(TextProcessor.process(Messages.zh_CN), Locale.SIMPLIFIED_CHINESE.toString());
        languageArray.add(l);
        l = new LanguagePair(TextProcessor.process(Messages.zh_TW), Locale.TRADITIONAL_CHINESE.toString());
        languageArray.add(l);
        l = new LanguagePair(Messages.ja, Locale.JAPANESE.toString());
        languageArray.add(l);
        l = new LanguagePair(Messages.ko, Locale.KOREAN.toString());
        languageArray.add(l);
        l = new LanguagePair(Messages.fr, Locale.FRENCH.toString());
        languageArray.add(l);
        l = new LanguagePair(Messages.de, Locale.GERMAN.toString());
        languageArray.add(l);
        l = new LanguagePair(Messages.it, Locale.ITALIAN.toString());
        languageArray.add(l);
        
        // The remaining languages use literal language code values since
        // the Java API has no Locale constants for them
        l = new LanguagePair(Messages.es, "es");
        languageArray.add(l);
        l = new LanguagePair(TextProcessor.process(Messages.pt_BR), "pt_BR");
        languageArray.add(l);
        l = new LanguagePair(Messages.cs, "cs");
        languageArray.add(l);
        l = new LanguagePair(Messages.da, "da");
        languageArray.add(l);
         l = new LanguagePair(Messages.nl, "nl");
        languageArray.add(l);
        l = new LanguagePair(Messages.fi, "fi");
        languageArray.add(l);
        l = new LanguagePair(Messages.el, "el");
        languageArray.add(l);
        l = new LanguagePair(Messages.hu, "hu");
        languageArray.add(l);
        l = new LanguagePair(TextProcessor.process(Messages.no), "no");
        languageArray.add(l);
        l = new LanguagePair(Messages.pl, "pl");
        languageArray.add(l);
        l = new LanguagePair(TextProcessor.process(Messages.pt), "pt");
        languageArray.add(l);
        l = new LanguagePair(Messages.ru, "ru");
        languageArray.add(l);
        l = new LanguagePair(Messages.sv, "sv");
        languageArray.add(l);
        l = new LanguagePair(Messages.tr, "tr");
        languageArray.add(l);
        l = new LanguagePair(Messages.iw, "iw");
        languageArray.add(l);
        l = new LanguagePair(Messages.ar, "ar");
        languageArray.add(l);
        l = new LanguagePair(Messages.kk, "kk");
        languageArray.add(l);
        l = new LanguagePair(Messages.sk, "sk");
        languageArray.add(l);
        l = new LanguagePair(Messages.sl, "sl");
        languageArray.add(l);
        l = new LanguagePair(Messages.hr, "hr");
        languageArray.add(l);
        l = new LanguagePair(Messages.ro, "ro");
        languageArray.add(l);
        l = new LanguagePair(Messages.ca, "ca");
        languageArray.add(l);
        l = new LanguagePair(Messages.th, "th");
        languageArray.add(l);
        l = new LanguagePair(Messages.sr, "sr");
        languageArray.add(l);
        // Latvian is added before the sort, so it takes its collated place rather than going to
        // the end.
        if (showLavtian)
        {
        	l = new LanguagePair(Messages.lv, "lv");
        	languageArray.add(l);
        }        
        
        // Sorting must happen after every add, including the optional one, because the combo order
        // and the index mapping follow this final order.
        Collections.sort(languageArray, LanguageComparator.getInstance());
    }
    
    
    private Combo getLangCombo(Composite parent) {
        return new Combo(parent, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#performApply()
     */
    protected void performApply() {
        // PreferencePage.performApply calls performOk, so restart already holds the answer the
        // user just gave when it is checked below.
        super.performApply();
        
        // dispose this page if the restart response was affirmative
        if (restart) {        	
        	IPreferencePageContainer container = this.getContainer();
        	if (container != null) {
		         // Only a PreferenceDialog container is closed; any other container stays open
		         // even after a restart was accepted.
		         if (container instanceof PreferenceDialog) {
		            PreferenceDialog dialog = (PreferenceDialog)container;
		            dialog.close();
		    	}
        	}
        }
                
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#performOk()
     */
    public boolean performOk() {
                
        // The index maps straight into languageArray because the combo was filled in the same
        // order. The code is saved on every OK, even when the choice has not changed.
        int currSelected = langCombo.getSelectionIndex();
        
        // save the language code as the launcher's default locale
        saveLanguageChoice(languageArray.get(currSelected).languageCode);
        
        // Only a different index marks the language as changed and asks about a restart.
        if (initSelection != currSelected) {
            
            // indicate that language has changed
            LoginUtil.setLanguageChanged(true);
            
            // Display.getCurrent() is non-null only on the UI thread, which is where performOk is
            // called.
            Shell shell = Display.getCurrent().getActiveShell();
            restart = MessageDialog.openQuestion(shell, Messages.languagePrefHeader,
                    com.ibm.collaboration.realtime.chat.logging.strings.Messages.prefs_msg_some_only_after_restart);
            
            if (restart) {
                
                // On both branches the restart is queued rather than run inline, so performOk
                // returns first and the dialog can finish its own handling.
                if(OSUtils.isMac())
                {                	
                	DisplayLoop.getDisplay().asyncExec(new Runnable() {
                    	
						public void run() {
                            PlatformUI.getWorkbench().restart();
                        }	
                    });
                }
                else
                {
	                final UIJob j = new UIJob("Language Restart Job") { //$NON-NLS-1$
	                    public IStatus runInUIThread(IProgressMonitor monitor) {
	                    
	                        PlatformUI.getWorkbench().restart();
	                        
	                        return Status.OK_STATUS;
	                    }
	                };
	                // A system job is kept out of the progress views. It runs on the UI thread
	                // about 250 ms after scheduling.
	                j.setPriority(Job.INTERACTIVE);
	                j.setSystem(true);
	                j.schedule(250);
                }
            }
            
        }
        
        // Always returns true, so the page never blocks OK, whether or not a restart was accepted.
        return true;
    }
    
    private void saveLanguageChoice(String choice) {
        // Store the selected language code as the launcher's default locale
        Launcher.setLocaleDefault(choice);
    }
    
   
    
   
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
     */
    protected void performDefaults() {
        
        // reset language combo box selection to the entry matching the default locale
        langCombo.setText(getLocaleMatch());
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
     */
    public void handleEvent(Event event) {
    
    }

    
}
