/*
 * Hosts the case manager sidebar as a workbench view. createPartControl gives the parent a
 * vertical fill layout and builds one CaseManagerSidebarWidget, which the view keeps so that
 * setFocus can pass focus to it. init keeps the memento it is given, and saveState writes nothing.
 */
package com.ibm.esupport.igaa.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class CaseManagerSidebarView extends ViewPart {
	private IMemento memento;
	
	CaseManagerSidebarWidget cmsw;
				
	public void createPartControl(Composite parent) {
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		
		// FillLayout stretches the single sidebar widget over the whole view area.
		parent.setLayout(new FillLayout(SWT.VERTICAL));
		
		cmsw = createCaseManagerSidebar(parent);
	}
			
	/**
	 *
	 * @param parent
	 * @return CaseManagerSidebarWidget
	 */
	private CaseManagerSidebarWidget createCaseManagerSidebar(Composite parent) {
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.horizontalSpan = 1;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		
		// SWT.BORDER draws a frame around the widget, and the yellow system colour is set on the
		// widget itself.
		CaseManagerSidebarWidget cmsb = new CaseManagerSidebarWidget(parent, SWT.BORDER);
		cmsb.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
				
		return cmsb;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPart#setFocus()
	 */
	public void setFocus() {
		// Relies on createPartControl having run first, since cmsw is null before that.
		cmsw.setFocus();
	}
	
	public void dispose() {					
		super.dispose();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.ViewPart#saveState(org.eclipse.ui.IMemento)
	 */
	public void saveState(IMemento memento) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IViewPart#init(org.eclipse.ui.IViewSite,
	 *      org.eclipse.ui.IMemento)
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// Calls the one-argument ViewPart init so the site is set up in the usual way, then keeps
		// the memento.
		init(site);
		this.memento = memento;
	}	
}
