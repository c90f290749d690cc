/*
 * When the telephony UI is set to be hidden, hides the menu items for the single-person and group
 * telephony action delegates each time the menu is about to show. Otherwise it leaves the menu as
 * it is.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

public class TelephonyLivenameMenuListener implements IMenuListener
{

    public void menuAboutToShow(IMenuManager menuManager)
    {
        
        if (TelephonyUIPlugin.isHideTelephonyUI())
        {
            IContributionItem[] items = menuManager.getItems();
            // Items with a null id fail both checks and stay as they are. This listener only hides
            // items and never makes one visible again.
            for (int i = 0; i < items.length; i++)
            {
                String id = items[i].getId();
                if (id != null && id.equals("com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyActionDelegate")) //$NON-NLS-1$
                {
                    items[i].setVisible(false);
                }
                else if (id != null && id.equals("com.ibm.collaboration.realtime.telephony.ui.actions.GroupTelephonyActionDelegate")) //$NON-NLS-1$
                {
                    items[i].setVisible(false);
                }
            }
        }
    }
}
