package com.ibm.esupport.media.ui;

import com.ibm.esupport.media.ui.view.MediaView;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * This interface specifies an object that can own part of a form section.
 */
public interface IRepoSection {
	
	/**
	 * Builds this part's controls under parent with toolkit, for the given view.
	 */
	public abstract void create(Composite parent, FormToolkit toolkit, MediaView viewer);

	public abstract Section getSection();
}
