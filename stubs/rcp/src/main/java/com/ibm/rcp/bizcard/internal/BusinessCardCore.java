// Stand-in for the platform's business card service (a card server of another product, absent
// here): the members the client calls. No card server is reachable, so no card content is found.
package com.ibm.rcp.bizcard.internal;

import com.ibm.rcp.bizcard.api.BusinessCardConfig;
import com.ibm.rcp.bizcard.api.IBusinessCardContent;
import com.ibm.rcp.bizcard.data.IBCPersonId;
import com.ibm.rcp.bizcard.ui.IBusinessCardListener;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/** What shows a card: it gets the card's content as it arrives. */
public interface BusinessCardCore {

	void addBusinessCardListener(IBusinessCardListener listener);

	void removeBusinessCardListener(IBusinessCardListener listener);

	Control getMenuLocation();

	Shell getShell();

	void init(IBCPersonId id, IBusinessCardContent initialContent, BusinessCardConfig config);

	boolean isMenuOpen();

	void setClosable();

	void setMenu(Menu menu);

	void updateContent(IBusinessCardContent newContent);
}
