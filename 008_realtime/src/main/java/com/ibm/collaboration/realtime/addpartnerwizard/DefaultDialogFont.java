package com.ibm.collaboration.realtime.addpartnerwizard;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;

/**
 * The dialog font of the add-contact dialogs.
 */
public class DefaultDialogFont {

    private DefaultDialogFont() {
    }

    /** The dialog font's data in normal style (neither bold nor italic). */
    public static FontData[] getNormalFontData() {
        FontData[] data = JFaceResources.getDialogFont().getFontData();
        FontData[] normal = new FontData[data.length];
        for (int i = 0; i < data.length; i++) {
            normal[i] = new FontData(data[i].getName(), data[i].getHeight(), SWT.NORMAL);
        }
        return normal;
    }
}
