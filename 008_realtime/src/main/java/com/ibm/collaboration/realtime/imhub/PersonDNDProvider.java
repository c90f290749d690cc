/*
 * Supplies the drag-and-drop transfer type for people and groups by handing callers of
 * createTransfer the object from PersonGroupTransfer.getInstance.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.people.internal.PersonGroupTransfer;
import com.ibm.collaboration.realtime.ui.dnd.TransferProvider;

import org.eclipse.swt.dnd.Transfer;

public class PersonDNDProvider implements TransferProvider {

    @Override
    public Transfer createTransfer() {
        return PersonGroupTransfer.getInstance();
    }

}
