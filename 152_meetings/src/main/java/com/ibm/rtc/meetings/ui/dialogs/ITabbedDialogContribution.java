/*
 * Contract for one tab of the room settings dialog: build its controls for a Session, supply its
 * label and icon, accept or refuse OK, handle cancel, and be told when its tab is shown or left.
 */
package com.ibm.rtc.meetings.ui.dialogs;

import com.ibm.rtc.meetings.core.Session;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public interface ITabbedDialogContribution {
    public Composite createComponent(Composite parent, Session session);
    public Composite getComponent();   
    public Image getDisplayIcon();
    public String getDisplayText();
    public String getMenuDisplayText();
    public boolean handleOkPressed();
    public void handleCancelPressed();
    public String getId();
    public void activated();
    public void deactivated();
    public boolean isVisible(Session session);
}
