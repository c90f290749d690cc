/*
 * Toggle action for a chat window that shows or hides join system messages in the transcript
 * browser. The plugin preference "showjoinevents" serves as its checked state: true means joins
 * are shown. run injects a CSS style into the current page and stores the inverted preference. A
 * preference listener reports "checked" changes so menus re-read the state. A progress listener
 * reapplies the style after every completed page load, and a transcript listener re-registers that
 * progress listener when the browser is restored. The browser hooks exist only after
 * setChatWindowHandler, and dispose removes them.
 */
package com.ibm.collaboration.realtime.persistentchat.actions;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.ProgressEvent;
import com.ibm.collaboration.realtime.browser.ProgressListener;
import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.ui.IBrowserChatTranscriptListener;
import com.ibm.collaboration.realtime.persistentchat.ExtPersistentChatPlugin;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;

public class ShowHideJoinLeaveAction extends ChatWindowAction {

    private static final String sourceClass = ShowHideJoinLeaveAction.class.getName();
    private static final Logger logger = Logger.getLogger(sourceClass);

    // preference listener for this action
    private IPropertyChangeListener listener = new IPropertyChangeListener() {

        // Passing null old and new values makes listeners re-query isChecked, which reads the
        // preference directly.
        public void propertyChange(PropertyChangeEvent event) {
            if (logger.isLoggable(Level.FINEST))
                logger.log(Level.FINEST, "property to change " + event.getProperty());
            // Changes to any other preference key are ignored.
            if ("showjoinevents".equals(event.getProperty())) {
                System.out.println("firePropertyChange");
                // refresh the checked value
                firePropertyChange("checked", null, null);
                if (logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "property is changed to showjoinevents");
            }
        }
    };

    private ProgressListener progressListener = new ProgressListener() {

        public void changed(ProgressEvent event) {
        }

        public void completed(ProgressEvent event) {
            // A completed load yields a new document without the injected style, so it is
            // reapplied later on the UI thread. Passing the negated preference keeps the meaning
            // consistent with run: preference true gives false, which renders display:block.
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    applyShowHide(!isChecked());
                }
            });
        }
    };
    
    private IBrowserChatTranscriptListener browserChatTranscriptListener = new IBrowserChatTranscriptListener() {

        @Override
        public void browserPreCache() {
            
        }

        @Override
        public void browserCached() {
            
        }

        @Override
        public void browserRestored() {
            // Attaches the progress listener to whatever browser the transcript area returns at
            // this moment.
            registerBrowserListeners();
        }
    };

    /**
     * The constructor.
     */
    public ShowHideJoinLeaveAction() {
        super(2);
        // Registered for the whole life of the action; only dispose removes it.
        ExtPersistentChatPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(listener);
        if (logger.isLoggable(Level.FINEST))
            logger.log(Level.FINEST, "property change listener added");
    }

    @Override
    public void setChatWindowHandler(ChatWindowHandler handler) {
        super.setChatWindowHandler(handler);

        // Needs the handler set by the super call, since every browser lookup goes through
        // getChatWindowHandlerInternal.
        registerBrowserListeners();
        
        // Removing before adding keeps exactly one registration if the handler is set more than
        // once.
        this.getChatWindowHandlerInternal().getTranscriptArea().removeListener(browserChatTranscriptListener);
        this.getChatWindowHandlerInternal().getTranscriptArea().addListener(browserChatTranscriptListener);
    }
    
    private void registerBrowserListeners() {
        // Same remove-then-add pattern, so repeated restores or handler changes never stack
        // duplicate progress callbacks.
        this.getChatWindowHandlerInternal().getTranscriptArea().getBrowser().removeProgressListener(progressListener);
        this.getChatWindowHandlerInternal().getTranscriptArea().getBrowser().addProgressListener(progressListener);
    }

    /**
     * The action is executed.
     */
    public void run() {
        // isChecked reads the stored preference, so this value is the state before the toggle.
        // Example: if the preference is true (joins shown), applyShowHide(true) hides them and the
        // preference then becomes false.
        boolean value = this.isChecked();
        System.out.println("ShowHideJoinLeaveAction run");
        applyShowHide(value);

        if (logger.isLoggable(Level.FINEST))
            logger.log(Level.FINEST, "value of show messages is " + value);
        
        // The value is written and saved at once, so the choice persists and later page loads use
        // it.
        ExtPersistentChatPlugin.getDefault().getPluginPreferences().setValue("showjoinevents", !value);
        ExtPersistentChatPlugin.getDefault().savePluginPreferences();
        // FOR DEBUGGING
        if (logger.isLoggable(Level.FINEST))
            logger.log(Level.FINEST, "Preferences are set accordingly " + ExtPersistentChatPlugin.getDefault().getPluginPreferences().getBoolean("showjoinevents"));
    }

    public boolean isChecked() {
        return ExtPersistentChatPlugin.getDefault().getPluginPreferences().getBoolean("showjoinevents");
    }

    public void dispose() {
        // remove listener first
        ExtPersistentChatPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(listener);
        // The browser hooks are removed only when a transcript area still exists.
        if(this.getChatWindowHandlerInternal().getTranscriptArea() != null){
            this.getChatWindowHandlerInternal().getTranscriptArea().removeListener(browserChatTranscriptListener);
            this.getChatWindowHandlerInternal().getTranscriptArea().getBrowser().removeProgressListener(progressListener);
        }
    }

    private void applyShowHide(boolean isUndoShowHide) {
        // Acts as a no-op before a handler is set, or once the transcript area or its browser is
        // gone.
        if (this.getChatWindowHandlerInternal() != null && this.getChatWindowHandlerInternal().getTranscriptArea() != null) {
            Browser browser = this.getChatWindowHandlerInternal().getTranscriptArea().getBrowser();
            if (logger.isLoggable(Level.FINEST))
                logger.log(Level.FINEST, "browser value " + browser);
            if (browser != null && !browser.isDisposed()) {

                StringBuffer js = new StringBuffer();
                // Removes any earlier style element with the same id, so repeated calls replace
                // the rule instead of stacking conflicting ones.
                js.append("var style = document.getElementById('joinstyle'); if (style) { document.getElementsByTagName('head')[0].removeChild(style); }");
                js.append("style = document.createElement('style'); style.setAttribute('id', 'joinstyle'); style.setAttribute('type', 'text/css');");
                // The rule targets message blocks whose username attribute is system_msg_userjoin.
                js.append("style.innerHTML = '.messageBlock[username=\"system_msg_userjoin\"] { display:");
                // A true argument hides the join messages, and false shows them.
                if (isUndoShowHide) {
                    js.append("none");
                    if (logger.isLoggable(Level.FINEST))
                        logger.log(Level.FINEST, "show messages ");
                } else {
                    js.append("block");
                    if (logger.isLoggable(Level.FINEST))
                        logger.log(Level.FINEST, "block messages ");
                }
                // Appends the style to the head, then calls the page's resize function so the
                // layout adapts to the changed message heights.
                js.append("; }'; document.getElementsByTagName('head')[0].appendChild(style); resize();");
                if (logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, "js string to execute " + js.toString());
                browser.execute(js.toString());
            }
        }
    }
}
