package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.im.community.ICommunityProvider;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A class to handle a selection event.
 */
class CommunityProviderSelectionAdapter extends SelectionAdapter {

    /* Immutable members */
	private final ICommunityProvider communityProvider;

    /* Variables */
    private boolean      isCommunityTableOpen;
    private CommunityTable communityTable;

    /**
     * Constructor.
     *
     * @param pCommunityProvider The community provider.
     */
    CommunityProviderSelectionAdapter (ICommunityProvider pCommunityProvider) {
        communityProvider = pCommunityProvider;
    }

    /**
     * Handle a notification that a widget has been selected.
     *
     * @param e The selection event.
     */
    @Override
    public void widgetSelected (SelectionEvent e) {
        openCommunityTable();
    }

    /**
     * Open the community table, or focus it if it is already open.
     */
    public void openCommunityTable() {
    	// open() blocks until the table closes, so the flag is true only during that call. A
    	// second selection in that time focuses the existing shell instead of opening another
    	// table.
    	if (isCommunityTableOpen) {
    		// Ensure the dialog has focus.
    		communityTable.getShell().setFocus();
    	} else {
    		// The table is created once with no parent shell and then reused each time it is
    		// opened.
    		if (communityTable == null) {
                communityTable = new CommunityTable(null, communityProvider );
    		}
            communityTable.setBlockOnOpen(true);
            isCommunityTableOpen = true;
            communityTable.open();
            isCommunityTableOpen = false;
        }
    }
}
