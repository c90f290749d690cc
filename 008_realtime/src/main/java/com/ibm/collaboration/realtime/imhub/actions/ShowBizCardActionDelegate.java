/*
 * Opens the hover business card of the person chosen in a live-name selection, right at the mouse
 * pointer. The inherited selection handling supplies the selected persons. selectionChanged lets
 * the superclass act first and then switches the action off unless exactly one person is selected.
 * run opens the card only for a single selection, posting a message event about the opening before
 * the card appears.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;
import com.ibm.collaboration.realtime.people.internal.ui.HoverBusinessCard;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Shows the Hover Business Card
 */
public class ShowBizCardActionDelegate
    extends LiveNameActionDelegate
    implements IWorkbenchWindowActionDelegate {

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    public void init(final IWorkbenchWindow window) {
        // Do nothing
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#dispose()
     */
    public void dispose() {
        // Do nothing
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(final IAction action, final IWorkbenchPart targetPart) {
        // Do nothing
    }

    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void selectionChanged(final IAction action, final ISelection selection) {
        // The superclass handles the selection first; this method never enables the action, it
        // only switches it off, so enabling is left to the superclass.
        super.selectionChanged(action, selection);

        // Disable action unless only one person is selected
        final Person[] selectedPersons = getSelectedPersons();
        // A null array and a selection of two or more both count as not exactly one; two selected
        // persons give length 2 and the action is disabled.
        if ((selectedPersons == null) || (selectedPersons.length != 1)) {
            action.setEnabled(false);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(final IAction action) {
        final Person[] selectedPersons = getSelectedPersons();

        // The single-person rule is checked again at run time, so a run with several persons does
        // nothing.
        if (selectedPersons.length == 1) {
            showCard(selectedPersons[0]);
        }
    }

    /**
     * Shows the person's Hover Business Card
     * @param person the person
     */
    private void showCard(final Person person) {
        final HoverBusinessCard hoverBusinessCard = new HoverBusinessCard(null, person, null);
        sendHoverBizCardOpenedEvent(person);
        // The card is placed at the pointer's current screen position and shown with a zero delay,
        // so it appears at once.
        final Point point = DisplayLoop.getDisplay().getCursorLocation();
        hoverBusinessCard.setTimeBeforeDisplayed(0L);
        hoverBusinessCard.show(point);
    }

    /**
     * Sends an event to note that the Hover Business Card has been opened.
     * @param person the person
     */
    private void sendHoverBizCardOpenedEvent(final Person person) {
        MessageEvent event = new MessageEvent(MessageEventConstants.HoverBizCardOpened);

        // The event carries the person's id, contact id and community id so listeners can tell
        // whose card was opened.
        event.setProperty("partnerUID", person.getId());
        event.setProperty("partnerID", person.getContactId());
        event.setProperty("connectionUID", person.getCommunityId());

        MessageProcessor.getInstance().postMessageEvent(event);
    }
}
