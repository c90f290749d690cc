/*
 * Supplies SWT's TextTransfer, the standard plain-text transfer type, so drag and drop through
 * this provider carries data as Java strings.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.ui.dnd.TransferProvider;

import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;

public class TextDNDProvider implements TransferProvider {

    @Override
    public Transfer createTransfer() {
        return TextTransfer.getInstance();
    }

}
