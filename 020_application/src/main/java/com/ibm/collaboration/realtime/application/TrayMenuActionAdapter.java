/*
 * Singleton listener that connects tray widgets to TrayMenuAction objects. A mouse down runs the
 * action stored in the widget's data and turns a CLabel black, and a mouse up turns it blue. An
 * SWT event always runs the default action, whose id comes from a stored preference, else the
 * properties table, else a fixed fallback id. That id is then matched against the tray actions
 * listed by RTCMenuManager.
 */
package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.application.strings.LogMessages;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

public class TrayMenuActionAdapter implements MouseListener, Listener {

    private static final Logger logger = Logger.getLogger(TrayMenuActionAdapter.class.getPackage().getName());

    /**
     * Created when the class loads; the constructor assigns the same object again, so getInstance
     * never returns null.
     */
    private static TrayMenuActionAdapter instance = new TrayMenuActionAdapter();

    private TrayMenuActionAdapter()
    {
        instance = this;
    }



    static TrayMenuActionAdapter getInstance()
    {
        return instance;
    }

    @Override
    public void mouseDoubleClick(MouseEvent event)
    {
    }

    @Override
    public void mouseDown(MouseEvent event)
    {
        // The action runs before the colour change, and its failures are caught inside
        // performAction, so the label is still recoloured.
        performAction(event);
        Object source = event.getSource();
        if (source instanceof CLabel) {
            CLabel cLabel = (CLabel) event.getSource();
            cLabel.setForeground(cLabel.getDisplay().getSystemColor(SWT.COLOR_BLACK));
        }
    }

    @Override
    public void mouseUp(MouseEvent event)
    {
        Object source = event.getSource();
        if (source instanceof CLabel) {
            CLabel cLabel = (CLabel) event.getSource();
            cLabel.setForeground(cLabel.getDisplay().getSystemColor(SWT.COLOR_BLUE));
        }
    }

    private void performAction(EventObject event)
    {
        // These placeholders stay in the log message when the failure happens before the action's
        // ids are read.
        String actionId = "unknown"; //$NON-NLS-1$
        String pluginId = "unknown"; //$NON-NLS-1$
        try {
            // The widget's data must be a TrayMenuAction; a wrong type or missing data throws, and
            // the exception is only logged.
            Widget widget = (Widget)event.getSource();

            TrayMenuAction menuAction = (TrayMenuAction)widget.getData();
            actionId = menuAction.getId();
            pluginId = menuAction.getPluginId();
            menuAction.run();
        } catch (Exception e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, NLS.bind(LogMessages.TrayMenuActionAdapter_2, actionId, pluginId), e);
            }
        }
    }

    @Override
    public void handleEvent(Event event)
    {
        // Every event forces the default action, ignoring the property that can turn it off.
        runDefaultAction(true);
    }

    void runDefaultAction(boolean force)
    {
        // check the property, if it exists, to determine whether to run the default action
        // if it doesn't exist, just run it
        if (!force) {
            // Absent or blank means true, so only an explicit non-"true" value, such as "false",
            // skips the run.
            boolean doRun = RTCPropertyManager.getPropertyAsBoolean(RTCPropertyManager.PROP_RUN_DEFAULT_ACTION, true);
            if (!doRun) {
                return;
            }
        }
        // determine defaultActionId
        String actionId = getDefaultActionId();
        // Used when neither the preference nor the properties table gives an id.
        if (actionId == null) {
            actionId = "com.ibm.collaboration.realtime.imhub.actions.ShowWindowAction"; //$NON-NLS-1$
        }
        // An empty id runs nothing.
        if (actionId!=null && !"".equals(actionId)) { //$NON-NLS-1$
            List trayMenuActions = RTCMenuManager.getInstance().getTrayMenuActions();
            if (trayMenuActions!=null) {
                Iterator it = trayMenuActions.iterator();
                while (it.hasNext()) {
                    TrayMenuAction action = (TrayMenuAction)it.next();
                    // The first action whose id matches is run; if none matches, nothing happens
                    // and nothing is logged.
                    if (actionId.equals(action.getId())) {
                        action.run(); // manually run it
                        return;
                    }
                }
            }
        }
    }

    private String getDefaultActionId()
    {
        // The preference wins; when it is null or empty, the value from the properties table,
        // possibly null, is written back through storePref so later calls read the preference.
        String actionId = RTCMainPlugin.getDefault().getPref(RTCPropertyManager.PROP_DEFAULT_ACTION_ID);
        if (actionId == null || "".equals(actionId)) {   //$NON-NLS-1$
            // default: set up default action id
            actionId = RTCPropertyManager.getProperty(RTCPropertyManager.PROP_DEFAULT_ACTION_ID);
            RTCMainPlugin.getDefault().storePref(RTCPropertyManager.PROP_DEFAULT_ACTION_ID, actionId);
        }
        return actionId;
    }
}
