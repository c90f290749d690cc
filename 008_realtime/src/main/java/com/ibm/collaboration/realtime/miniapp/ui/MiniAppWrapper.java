package com.ibm.collaboration.realtime.miniapp.ui;

import com.ibm.collaboration.realtime.miniapp.AbstractMiniApp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IViewPart;

/**
 * One contribution to the mini-app extension point, as ImHub reads it: the attributes of the
 * element and the object it created (a mini app or a view part).
 */
public class MiniAppWrapper {
	public String id;
	public String displayName;
	public String className;
	public String originatingPlugin;
	public String category;
	public String iconName;
	public Image icon;
	/** Height limit of the shelf; SWT.DEFAULT when the contribution names none. */
	public int maxHeight = SWT.DEFAULT;
	public AbstractMiniApp miniApp;
	public IViewPart viewPart;
}
