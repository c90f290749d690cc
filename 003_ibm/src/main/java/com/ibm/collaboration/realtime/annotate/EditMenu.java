package com.ibm.collaboration.realtime.annotate;

import org.eclipse.swt.custom.StyledText;

/** The cut/copy/paste menu of an annotated text; annotation menus add their items on top. */
public class EditMenu extends com.ibm.collaboration.realtime.ui.widgets.EditMenu {

	public EditMenu(StyledText text) {
		super(text);
	}
}
