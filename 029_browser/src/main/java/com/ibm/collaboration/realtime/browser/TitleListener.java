/*
 * Single callback that receives a TitleEvent when the title changes.
 */
package com.ibm.collaboration.realtime.browser;

import org.eclipse.swt.internal.SWTEventListener;

public interface TitleListener extends SWTEventListener {

	void changed(TitleEvent event);

}
