/*
 * A workbench action that, when run, posts a ConfigureAlerts message event carrying a fixed alert
 * settings key and the localized global-settings scope text; init, dispose and selection changes
 * do nothing.
 */
package com.ibm.collaboration.realtime.alertmanager;

import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class AlertManagerShowWindow implements IWorkbenchWindowActionDelegate {

    @Override
    public void dispose() {
    }

    @Override
    public void init(IWorkbenchWindow window) {
    }

    @Override
    public void run(IAction action) {
        MessageEvent configureMessageEvent = new MessageEvent(MessageEventConstants.ConfigureAlerts);
        // The key is a fixed literal, so every run asks for the same settings entry.
        configureMessageEvent.setProperty("alert_settings_key", "8D4E2944DDA2A6");
        configureMessageEvent.setProperty("scopetext",
                Messages.alertmanager_these_are_global_alert_settings);
        MessageProcessor.getInstance().postMessageEvent(configureMessageEvent);
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
    }
}
