/*
 * Builds and runs an SWT dialog for editing one plugin's alert settings, moving values between an
 * ICTAlertSettingsData object and the widgets. The constructor reads the OS name, builds the
 * window, copies the stored settings into the controls (updateUIWithData) and opens the shell.
 * Apply and OK copy the controls back into the same settings object (updateSettingsFromUI) and
 * hand it to the owner plugin. Show Preview copies the controls into a fresh settings object and
 * shows a sample alert with it, without storing anything. With no owner the dialog runs
 * standalone: it creates its own Display, stores nothing, and blocks in its own event loop until
 * the shell is closed.
 */
package com.ibm.collaboration.realtime.alertmanager;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.alert.effects.FadeEffect;
import com.ibm.collaboration.realtime.alert.effects.NullEffect;
import com.ibm.collaboration.realtime.alert.effects.SlideEffect;
import com.ibm.collaboration.realtime.alert.effects.TransitionEffect;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MagicCarpet;
import com.ibm.collaboration.realtime.ui.MessageEventMenuMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Holds the widgets as fields so the listeners, updateUIWithData and updateSettingsFromUI can
 * reach them after buildWindow returns.
 */
public class ICTAlertManager
{
	Display                     display;
	Shell                       shell;
	Button                      slideEffect, fadeEffect, nullEffect;
	Button                      alertsDisabled, lessIntrusiveWindow, standardWindow;
	Button                      closeAlerts, playSound;
	Button                		showHighlight, soundFileLocationText, browseHighlightColor, browseSoundFile;
	Button                		allowSnooze;
	Text                		snoozeDuration;
	Label						scopeLabel;
	Text                		soundFileText;
	
	/**
	 * Colour last taken from the stored data or the colour dialog; null means none has been
	 * picked, and updateSettingsFromUI then falls back to a system colour.
	 */
	RGB                    		highlightRectangleRGB;	
	
	ICTAlertManagerCornerPicker cornerPicker;
	Text                        alertDelay;
	Text                		alertTypeDescriptionText;
	/**
	 * The settings object this dialog edits in place; Apply and OK write into it before passing it
	 * to the owner.
	 */
	ICTAlertSettingsData        alertSettingsData;
	ICTAlertManagerPlugIn       owner;
	
	UIDependencies              effectsDependencies;
	UIDependencies              alertsDisabledDependencies;
	UIDependencies              standardWindowDependencies;
	
	/**
	 * Used only as tooltips for the three window-type radio buttons.
	 */
	String lessIntrusiveDescription = Messages.alertmanager_show_animated_window;
	String standardWindowDescription = Messages.alertmanager_show_standard_window;
	String alertsDisabledDescription = Messages.alertmanager_do_not_show_any_alerts;
	
	String 						title;
	Image 						icon;
	/**
	 * Filled by initialize from the os.name system property and read when deciding whether to
	 * offer the fade effect.
	 */
	String os;
	
	/**
	 * A null owner selects standalone mode: display stays null here, so buildWindow creates a new
	 * Display and then runs its own event loop, meaning the constructor does not return until the
	 * shell is disposed.
	 */
	public ICTAlertManager(ICTAlertManagerPlugIn owner, ICTAlertSettingsData alertSettingsData, String title, Image icon)
	{
		this.owner = owner;
		if (owner != null)
		{
			display = Display.getDefault();
		}
    	this.alertSettingsData = alertSettingsData;
    	// Must run before buildWindow, because buildWindow reads os to decide whether the fade
    	// effect button is created.
    	initialize();
		buildWindow(title,icon);
	}
	
	// sets the text in the read-only scope label at top of window
	public void setScopeText (String scope)
	{
		// Only valid after construction, since scopeLabel is created in buildWindow.
		scopeLabel.setText(scope);
	}

	// returns the plugin directory
	protected String getPluginDirectory()
    {
		// With no owner a fixed development path is returned; otherwise the path of the root entry
		// of the plugin bundle.
		if (owner == null)
		{
			// TODO: get rid of hard-coded string
        	return "d:\\adtech\\shotgunconcept\\alertwindow\\";
		}
		else
		{
        	return AlertManagerPlugin.getDefault().getBundle().getEntry("/").getPath();
		}
    }

	// returns the alert corner where the alert should appear
	public String getAlertCorner ()
	{
		// Reads the stored settings object, not the corner picker, so unsaved edits in the dialog
		// are not reflected.
		return (alertSettingsData.getAlertCorner());
	}
	
	// returns the transition effect instance
	protected TransitionEffect getTransitionEffect ()
	{
		return(alertSettingsData.getAlertTransitionEffect());
	}

	public final static void main(String[] args)
    {
		// Standalone entry point: no owner and no icon, so nothing is stored and the constructor
		// blocks in its own event loop until the window is closed.
		new ICTAlertManager(null, new ICTAlertSettingsData(null), Messages.alertmanager_alert_settings, null);
    }

	@SuppressWarnings("deprecation")
	private void buildWindow (String title, Image icon)
	{
        FormData      fd = new FormData();
        
        FormLayout    shellLayout = new FormLayout();
        shellLayout.marginHeight = 5;
        shellLayout.marginWidth = 5;
        
		if (display == null)
		{
			display = new Display();
		}
        // Only created here when the constructor left display null, which happens only in
        // standalone mode.
        shell = new Shell(display,SWT.SHELL_TRIM);
		shell.setLayout(shellLayout);
		shell.setImage(icon);
		shell.setText(title);
		
		
		scopeLabel = new Label(shell,SWT.WRAP);
		
		fd = new FormData();
		fd.top = new FormAttachment(0,0);
		fd.left = new FormAttachment(0,5);
		fd.right = new FormAttachment(100,-5);
		// A temporary GC measures the shell font so the label can hold two lines of wrapped text;
		// for a 15 pixel font height it gets 30 pixels. The GC is disposed right after to free the
		// native resource.
		GC gc = new GC(shell);
		fd.height = gc.getFontMetrics().getHeight() * 2;
		gc.dispose();
		scopeLabel.setLayoutData(fd);
		
		
		
        Composite buttonsComposite = new Composite(shell, SWT.NONE);
        GridLayout gl = new GridLayout(2, true);
        buttonsComposite.setLayout(gl);
        
        fd = new FormData();
        fd.bottom = new FormAttachment(100, 0);
        fd.right = new FormAttachment(100, 0);
        buttonsComposite.setLayoutData(fd);
        
        Button applyButton = new Button(buttonsComposite, SWT.PUSH | SWT.FLAT);
        applyButton.setText(Messages.alertmanager_apply);
    	// Apply stores the edited settings but keeps the window open.
    	applyButton.addSelectionListener(new SelectionAdapter() 
    	{
			public void widgetSelected(SelectionEvent e) 
			{
				updateSettingsFromUI(alertSettingsData);
				alertSettingsData.dumpData();
				if (owner != null)
				{
					// The plugin key selects which plugin's settings the owner stores.
					owner.storeAlertSettingsData(alertSettingsData.getPluginKey(),alertSettingsData);
				}
			}
    	});
        applyButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        Button restoreButton = new Button(buttonsComposite, SWT.PUSH | SWT.FLAT);
        restoreButton.setText(Messages.alertmanager_restore_defaults);
    	// Restore Defaults stores null for this plugin key instead of a settings object, then
    	// closes the window; the dispose listener then also notifies the owner.
    	restoreButton.addSelectionListener(new SelectionAdapter()
    	{
    		public void widgetSelected (SelectionEvent e)
    		{
    			if (owner != null)
    			{
    				owner.storeAlertSettingsData(alertSettingsData.getPluginKey(), null);
    			}
    			shell.dispose();
    		}
    	});
        restoreButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        Button okButton = new Button(buttonsComposite, SWT.PUSH | SWT.FLAT);
        okButton.setText(Messages.alertmanager_ok);
        okButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	// OK stores like Apply and then disposes the shell, which in turn fires the dispose
    	// listener that notifies the owner.
    	okButton.addSelectionListener(new SelectionAdapter() 
    	{
			public void widgetSelected(SelectionEvent e) 
			{
				updateSettingsFromUI(alertSettingsData);
				alertSettingsData.dumpData();
				MagicCarpet.debugTrace("Storing: " + alertSettingsData.getPluginKey());
				if (owner != null)
				{
					owner.storeAlertSettingsData(alertSettingsData.getPluginKey(),alertSettingsData);
				}
		        shell.dispose();
			}
    	});
    	
        Button cancelButton = new Button(buttonsComposite, SWT.PUSH | SWT.FLAT);
        cancelButton.setText(Messages.alertmanager_cancel);
        cancelButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	// Cancel only disposes; the edits stay in the widgets and are never copied into
    	// alertSettingsData.
    	cancelButton.addSelectionListener(new SelectionAdapter() 
    	{
			public void widgetSelected(SelectionEvent e) 
			{
		        shell.dispose();
			}
    	});

        // The corner group sits on the left between the scope label and the button row; the
        // options group attaches its left edge to this group.
        Group alertCornerGroup = new Group(shell, SWT.NONE);
        alertCornerGroup.setText(Messages.alertmanager_alert_location);
        alertCornerGroup.setLayout(new FillLayout());
        fd = new FormData();
        fd.bottom = new FormAttachment(buttonsComposite, -10);
        fd.left = new FormAttachment(0,0);
        fd.top = new FormAttachment(scopeLabel,10);
        alertCornerGroup.setLayoutData(fd);

        cornerPicker = new ICTAlertManagerCornerPicker(this,alertCornerGroup,SWT.NONE);
       
        Group alertOptionsGroup = new Group(shell, SWT.NONE);
        alertOptionsGroup.setText(Messages.alertmanager_alert_options);
        FormLayout optionsLayout = new FormLayout();
        alertOptionsGroup.setLayout(optionsLayout);
        fd = new FormData();
        fd.bottom = new FormAttachment(buttonsComposite, -10);
        fd.left = new FormAttachment(alertCornerGroup, 5);
        fd.right = new FormAttachment(100,0);
        fd.top = new FormAttachment(scopeLabel,10);
        alertOptionsGroup.setLayoutData(fd);

        // This invisible check box is only a spacer: soundFileText attaches its left edge to it,
        // so the sound path field is indented by the width of a check box.
        Button dummyCheck = new Button(alertOptionsGroup,SWT.CHECK | SWT.FLAT);
        fd = new FormData();
        fd.top = new FormAttachment(0,10);
        fd.left = new FormAttachment(0,5);
        dummyCheck.setLayoutData(fd);
        dummyCheck.setVisible(false);
        
        // The three radio buttons share one parent, so SWT keeps at most one of them selected.
        alertsDisabled = new Button(alertOptionsGroup, SWT.RADIO | SWT.FLAT);
        alertsDisabled.setText(Messages.alertmanager_disabled);
        alertsDisabled.setToolTipText(alertsDisabledDescription);
        fd = new FormData();
        fd.top = new FormAttachment(0,10);
        fd.left = new FormAttachment(0,5);
        alertsDisabled.setLayoutData(fd);
        
        
        standardWindow = new Button(alertOptionsGroup, SWT.RADIO | SWT.FLAT);
        standardWindow.setText(Messages.alertmanager_standard);
        standardWindow.setToolTipText(standardWindowDescription);
        fd = new FormData();
        fd.top = new FormAttachment(0,10);
        fd.left = new FormAttachment(alertsDisabled,5);
        standardWindow.setLayoutData(fd);
        
        lessIntrusiveWindow = new Button(alertOptionsGroup, SWT.RADIO | SWT.FLAT);
        lessIntrusiveWindow.setText(Messages.alertmanager_less_intrusive);
        lessIntrusiveWindow.setToolTipText(lessIntrusiveDescription);
        fd = new FormData();
        fd.top = new FormAttachment(0,10);
        fd.left = new FormAttachment(standardWindow,5);
        lessIntrusiveWindow.setLayoutData(fd);

        Composite closeAutomaticallyComposite = new Composite(alertOptionsGroup, SWT.NONE);
        GridLayout closeAutomaticallyLayout = new GridLayout(3, false);
        closeAutomaticallyLayout.marginWidth = 0;
        closeAutomaticallyLayout.marginHeight = 0;
        closeAutomaticallyComposite.setLayout(closeAutomaticallyLayout);
        fd = new FormData();
        fd.top = new FormAttachment(alertsDisabled,15);
        fd.left = new FormAttachment(0,5);
        fd.right = new FormAttachment(100,-5);
        closeAutomaticallyComposite.setLayoutData(fd);
        
        closeAlerts = new Button(closeAutomaticallyComposite, SWT.CHECK | SWT.FLAT);
        closeAlerts.setText(Messages.alertmanager_close_alerts_automatically_after);
        
        alertDelay = new Text(closeAutomaticallyComposite, SWT.BORDER);
        // Limits the delay to three digits, so the largest value that can be typed is 999 seconds.
        int textLimit = 3;
        alertDelay.setTextLimit(textLimit);
        alertDelay.addVerifyListener(new VerifyListener()
        {
        	// Rejects the whole edit if any inserted character is not a digit: typing 5 is
        	// accepted, pasting 1a is refused entirely. Deletions arrive with empty text, so the
        	// loop does not run and they pass.
        	public void verifyText(VerifyEvent e)
        	{
        		String text = e.text;
        		char[] chars = new char[text.length()];
        		text.getChars(0, chars.length, chars, 0);
        		for (int i = 0; i < chars.length; i++)
        		{
        			if (!('0' <= chars[i] && chars[i] <= '9'))
        			{
        				e.doit = false;
        				return;
        			}
        		}
        	}
        });
        gc = new GC(alertDelay);
        FontMetrics fm = gc.getFontMetrics();
        // One extra character of room beyond the limit; with an average character width of 7
        // pixels the hint is (3 + 1) * 7 = 28 pixels.
        int width = (textLimit + 1) * fm.getAverageCharWidth();
        gc.dispose();
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = width;
        alertDelay.setLayoutData(gd);
        
        Label seconds = new Label(closeAutomaticallyComposite, SWT.NONE);
        seconds.setText(Messages.alertmanager_seconds);
        
        playSound = new Button(alertOptionsGroup, SWT.CHECK | SWT.FLAT);
        playSound.setText(Messages.alertmanager_play_sound_when_alerts_displayed);
        fd = new FormData();
        fd.top = new FormAttachment (closeAutomaticallyComposite, 10);
        fd.left = new FormAttachment(0,5);
        playSound.setLayoutData(fd);
        
        browseSoundFile = new Button(alertOptionsGroup, SWT.PUSH | SWT.FLAT);
        browseSoundFile.setText(Messages.alertmanager_browse);
        fd = new FormData();
        fd.top = new FormAttachment(playSound, 5);
        fd.right = new FormAttachment(100, -5);
        browseSoundFile.setLayoutData(fd);
        browseSoundFile.addSelectionListener(new SelectionAdapter()
        {
        	public void widgetSelected(SelectionEvent e)
        	{
        		// Only .wav files are shown; open returns null when the dialog is cancelled, which
        		// leaves the current path unchanged.
        		FileDialog fd = new FileDialog(shell,SWT.OPEN);
        		fd.setFilterExtensions(new String[]{"*.wav"});
				String filename = fd.open();
				if (filename != null)
				{
					soundFileText.setText(filename);	
				}
        	}
        });
        
        soundFileText = new Text(alertOptionsGroup, SWT.BORDER);    
        fd = new FormData ();
        fd.top = new FormAttachment(playSound, 5);
        fd.left = new FormAttachment(dummyCheck, 5);
        fd.right = new FormAttachment(browseSoundFile,-5);
        soundFileText.setLayoutData(fd);

        showHighlight = new Button(alertOptionsGroup, SWT.CHECK | SWT.FLAT);
        showHighlight.setText(Messages.alertmanager_show_highlight_color);
        fd = new FormData();
        fd.top = new FormAttachment(soundFileText, 10);
        fd.left = new FormAttachment(0,5);
        showHighlight.setLayoutData(fd);
        
        browseHighlightColor = new Button(alertOptionsGroup, SWT.PUSH | SWT.FLAT);
        browseHighlightColor.setText(Messages.alertmanager_select_color);
        fd = new FormData();
        fd.top = new FormAttachment(soundFileText, 10);
        fd.left = new FormAttachment(showHighlight, 5);
        browseHighlightColor.setLayoutData(fd);
        
        browseHighlightColor.addSelectionListener(new SelectionAdapter()
        {
        	public void widgetSelected(SelectionEvent e)
        	{
        		ColorDialog cd = new ColorDialog(shell);
        		// ColorDialog.open returns null when cancelled, so cancelling clears any colour
        		// picked earlier; updateSettingsFromUI then uses the system title colour if the
        		// highlight box is ticked.
        		highlightRectangleRGB = cd.open();
        	}
        });
        
        Composite effectsComposite = new Composite(alertOptionsGroup, SWT.NONE);
        fd = new FormData();
        fd.top = new FormAttachment (showHighlight, 0);
        fd.left = new FormAttachment (0, 0);
        effectsComposite.setLayoutData (fd);
        
        FormLayout effectsCompositeLayout = new FormLayout();
        effectsCompositeLayout.marginHeight = 0;
        effectsCompositeLayout.marginWidth = 0;
        effectsComposite.setLayout(effectsCompositeLayout);
        
        // The effect radios share effectsComposite as parent, which keeps them in a radio group
        // separate from the window-type radios.
        nullEffect = new Button(effectsComposite, SWT.RADIO | SWT.FLAT);
        nullEffect.setText(Messages.alertmanager_no_window_animation);
        fd = new FormData();
        fd.top = new FormAttachment(0,10);
        fd.left = new FormAttachment(0,5);
        nullEffect.setLayoutData(fd);
        
        slideEffect = new Button(effectsComposite, SWT.RADIO | SWT.FLAT);
        slideEffect.setText(Messages.alertmanager_animate_using_slide_effect);
        fd = new FormData();
        fd.top = new FormAttachment(nullEffect,10);
        fd.left = new FormAttachment(0,5);
        slideEffect.setLayoutData(fd);

        // the fade effect is only offered on these platforms; elsewhere fadeEffect stays null
        if ("Windows XP".equals(os) | "Windows 2000".equals(os))
        {
            // The slide effect is the last effect button elsewhere, so code reading fadeEffect has
            // to check it for null.
            fadeEffect = new Button(effectsComposite, SWT.RADIO | SWT.FLAT);
            fadeEffect.setText(Messages.alertmanager_animate_using_fade_effect);
            fd = new FormData();
            fd.top = new FormAttachment(slideEffect,10);
            fd.left = new FormAttachment(0,5);
            fadeEffect.setLayoutData(fd);
        }

        allowSnooze = new Button(alertOptionsGroup, SWT.CHECK | SWT.FLAT);
        allowSnooze.setText(Messages.alertmanager_enable_snooze_for);
        fd = new FormData();
        fd.top = new FormAttachment (effectsComposite, 10);
        fd.left = new FormAttachment(0,5);
        allowSnooze.setLayoutData(fd);
        
        snoozeDuration = new Text(alertOptionsGroup, SWT.BORDER);
        // Initial value only; updateUIWithData replaces it with the stored snooze duration.
        snoozeDuration.setText("10");
        fd = new FormData();
        fd.top = new FormAttachment(effectsComposite,10);
        fd.left = new FormAttachment(allowSnooze, 5);
        snoozeDuration.setLayoutData(fd);

        Label l = new Label(alertOptionsGroup, SWT.NONE);
        l.setText(Messages.alertmanager_minutes);
        fd = new FormData();
        fd.top = new FormAttachment(effectsComposite,10);
        fd.left = new FormAttachment(snoozeDuration,5);
        l.setLayoutData(fd);

        Button showSampleAlert = new Button(alertOptionsGroup, SWT.PUSH | SWT.FLAT);
        showSampleAlert.setText(Messages.alertmanager_show_preview);
        showSampleAlert.addSelectionListener(new SelectionAdapter()
        {
        	public void widgetSelected(SelectionEvent e)
        	{
        		// asyncExec queues the runnable's run method to execute on the display's UI thread
        		// after this listener returns, so previewAlert builds its alert window on the UI
        		// thread.
        		Thread th = new Thread("alert thread")
        		{
        			public void run()
        			{
                		ICTAlertManager.this.previewAlert();
        			}
        		};
        		ICTAlertManager.this.shell.getDisplay().asyncExec(th);
        	}
        });
        fd = new FormData();
        fd.bottom = new FormAttachment(100,-5);
        fd.right = new FormAttachment(100,-5);
        showSampleAlert.setLayoutData(fd);
        
        // set the window state per stored data
        loadDefaults();
        // Runs after all widgets exist, since it sets selections and text on them.
        updateUIWithData();

        // fadeEffect in this array is null when the fade button was not created on this platform.
        Control [] alertsDisabledChildren = 
            {closeAlerts,playSound,
             nullEffect,slideEffect,fadeEffect,
             alertDelay,seconds,cornerPicker,
             cornerPicker.getWidthText(),cornerPicker.getHeightText(),
             cornerPicker.getPaddingText(),showSampleAlert,showHighlight,
             browseHighlightColor,browseSoundFile,soundFileText};
        // Ties the disabled radio button to the controls listed above.
        alertsDisabledDependencies = new UIDependencies(alertsDisabled, null, alertsDisabledChildren, null, null);
        Control [] standardWindowChildren = 
            {nullEffect,slideEffect,fadeEffect,alertDelay,seconds,closeAlerts,cornerPicker,cornerPicker.getPaddingText()
        	,showHighlight
        	,browseHighlightColor
        };
        // Ties the standard window radio button to its own list of controls, a subset of those
        // tied to the disabled option.
        standardWindowDependencies = new UIDependencies(standardWindow, null, standardWindowChildren, null, null);

        // Fires for every way the window closes (OK, Cancel, Restore Defaults or the title bar),
        // so the owner is told about each close for this plugin key.
        shell.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e) 
			{
				if (owner != null)
				{
					owner.handelManagerCancelAndClose(alertSettingsData.getPluginKey());
				}
			}
		});
		// Packing before open sizes the shell to the preferred size of its form layout.
		shell.pack();
	    shell.open();
	    
	    // if this is in stand alone mode, run the event loop.  otherwise just get outta the way
	    if (owner == null)
	    {
		    // Standard SWT loop: dispatch pending events and sleep when none are queued, until a
		    // button or the title bar disposes the shell.
		    while (!shell.isDisposed()) 
		    {
		    	if (!shell.getDisplay().readAndDispatch())
		    	{
		    		shell.getDisplay().sleep();
		    	}
		    }
	    }
	}
	
	private void loadDefaults()
	{
	}
	
	/**
	 * Copies stored settings into the widgets. A window type other than the three known strings
	 * leaves no type radio selected, and a fade effect on a platform without the fade button
	 * leaves no effect radio selected.
	 */
	private void updateUIWithData()
	{
		// set the less-obtrusive/standard/disabled button
		if (alertSettingsData.getAlertWindowType().equals("lessObtrusive"))
		{
			lessIntrusiveWindow.setSelection(true);
		}
		else if (alertSettingsData.getAlertWindowType().equals("standard"))
		{
			standardWindow.setSelection(true);
		}
		else if (alertSettingsData.getAlertWindowType().equals("disabled"))
		{
			alertsDisabled.setSelection(true);
		}
		// set the alert duration
		alertDelay.setText ("" + alertSettingsData.getAlertDuration());
		// set the autoclose check box
		closeAlerts.setSelection(alertSettingsData.getAlertAutoClose());
		// set the playSound check box
		playSound.setSelection(alertSettingsData.getAlertPlaySound());
		// set the transition effect
		TransitionEffect te = alertSettingsData.getAlertTransitionEffect();
		// SlideEffect is tested first, so an object matching more than one effect type selects
		// slide.
		if (te instanceof SlideEffect)
		{
			slideEffect.setSelection(true);
		}
		else if (te instanceof NullEffect)
		{
			nullEffect.setSelection(true);
		}
		else if (te instanceof FadeEffect && fadeEffect != null)
		{
			fadeEffect.setSelection(true);
		}
		// set the corner (mirrored for bidi UIs, as getCorner mirrors it back), width, height,
		// and edge padding
		cornerPicker.setCorner(alertSettingsData.getAlertCorner());
		// setCorner is called a second time with the value read back through getCorner, so the
		// stored corner is mirrored before display.
		if (SwtUtils.isRunningBidiUI())
			cornerPicker.setCorner(cornerPicker.getCorner());
		cornerPicker.setWidth(alertSettingsData.getAlertWidth());
		cornerPicker.setHeight(alertSettingsData.getAlertHeight());
		cornerPicker.setEdgePadding(alertSettingsData.getAlertEdgePadding());
		// set the highlight color
		if (alertSettingsData.getAlertHighlightColor() != null)
		{
			// Only a non-null stored colour ticks the box; otherwise it keeps its initial
			// unchecked state and highlightRectangleRGB keeps its previous value.
			showHighlight.setSelection(true);
			highlightRectangleRGB = alertSettingsData.getAlertHighlightColor();
		}
		if (alertSettingsData.getSoundFile() != null)
		{
			soundFileText.setText(alertSettingsData.getSoundFile());
		}
		// set the alert snooze enabled check box
		allowSnooze.setSelection(alertSettingsData.getAlertSnoozeEnabled());
		// set the alert snooze duration
		snoozeDuration.setText(Integer.toString(alertSettingsData.getAlertSnoozeDuration()));

	}
	
	/**
	 * Copies the widget state into the given object, which is either the stored settings (Apply,
	 * OK) or a throwaway object for the preview. When no radio in a group is selected, the
	 * matching setter is skipped and that field in data keeps its value.
	 */
	private void updateSettingsFromUI(ICTAlertSettingsData data)
	{
		// set the less-obtrusive/standard/disabled button
		if (lessIntrusiveWindow.getSelection())
		{
			data.setAlertWindowType("lessObtrusive");
		}
		else if (standardWindow.getSelection())
		{
			data.setAlertWindowType("standard");
		}
		else if (alertsDisabled.getSelection())
		{
			data.setAlertWindowType("disabled");
		}
		// set the alert duration
		data.setAlertDuration (alertDelay.getText());
		// set the autoclose check box
		data.setAlertAutoClose(closeAlerts.getSelection());
		// set the playSound check box
		data.setAlertPlaySound(playSound.getSelection());
		// set the transition effect
		if (nullEffect.getSelection())
		{
			data.setAlertTransitionEffect("none");
		}
		else if (slideEffect.getSelection())
		{
			data.setAlertTransitionEffect("slide");
		}
		else if (fadeEffect != null && fadeEffect.getSelection())
		{
			data.setAlertTransitionEffect("fade");
		}
		// set the corner, width, height, and edge padding
		data.setAlertCorner(cornerPicker.getCorner());
		data.setAlertWidth(cornerPicker.getWidth());
		data.setAlertHeight(cornerPicker.getHeight());
		data.setAlertEdgePadding(cornerPicker.getEdgePadding());
		// set the sound file
		data.setSoundFile(soundFileText.getText());
		// set the highlight color
		if (showHighlight.getSelection())
		{
			if (highlightRectangleRGB != null)
			{
				data.setAlertHighlightColor(highlightRectangleRGB);
			}
			else
			{
	            // Highlight is on but no colour was chosen, so the system title background colour
	            // is stored instead.
	            data.setAlertHighlightColor(shell.getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND).getRGB());
			}
		}
		else
		{
			// stored as an empty colour, as toXML writes a missing one
			data.getProperties().setProperty("highlight", "");
		}
		
		// set the alert snooze enabled check box
		data.setAlertSnoozeEnabled(allowSnooze.getSelection());
		// set the snooze duration
		try
		{
			// The field has no verify listener, so any text can reach parseInt.
			data.setAlertSnoozeDuration(Integer.parseInt(snoozeDuration.getText()));
		}
		catch (NumberFormatException nfe)
		{
			// not a number; the previous duration in data is kept
		}
		
	}
	private void initialize()
	{
    	// Called from the constructor before buildWindow, which depends on os being set.
    	os = System.getProperty ("os.name");
	}

	public void setActive()
	{
		// Brings the already built shell to the front; only meaningful after construction.
		shell.setActive();
	}
	
	private void previewAlert()
	{
		// A fresh settings object keeps the preview from changing alertSettingsData; it reflects
		// the current, unsaved widget values.
		ICTAlertSettingsData previewSettings = new ICTAlertSettingsData(null);
		updateSettingsFromUI(previewSettings);
		previewSettings.dumpData();
		ICTAlertData alertData = new ICTAlertData (Messages.alertmanager_alert_title_bar, Messages.alertmanager_message_area,previewSettings);
		alertData.setSubjectBarLabel(Messages.alertmanager_sample_alert);
		alertData.setSubjectBarText("sample.sender@mail.example");
		alertData.setMessage(Messages.alertmanager_this_is_where_message_body_goes);
		MessageEventMenuMap button1Map = new MessageEventMenuMap(Messages.alertmanager_view_url,Messages.alertmanager_tooltip,null);
		button1Map.putMenuEntry(Messages.alertmanager_first_menu_option, null, null);
		button1Map.putMenuEntry(Messages.alertmanager_second_menu_option, Messages.alertmanager_another_tooltip, null);
		new MessageEventMenuMap(Messages.alertmanager_filter,null,null);
		// The window is built from the sample alert data and shown at once by alert().
		ICTAlertWindow ictaw = new ICTAlertWindow(alertData,null);
		ictaw.alert();
	}
	
}
