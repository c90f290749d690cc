package com.ibm.esupport.client.update.ui;

import com.ibm.esupport.client.update.core.model.BaseFeatureModel;
import com.ibm.esupport.client.update.core.model.InstalledFeaturesTypes;
import com.ibm.esupport.client.update.core.model.LocalSiteModel;
import com.ibm.esupport.update.ui.nls.UIStrings;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

/**
 * Right-hand pane of the configuration view: the selected item's name and description, and the
 * tasks available for it as links that run the task.
 */
public class ConfigurationPreview {

	private final ConfigurationView view;
	private ScrolledFormText scrolled;
	private FormText formText;
	private IPreviewTask[] tasks = new IPreviewTask[0];

	public ConfigurationPreview(ConfigurationView view) {
		this.view = view;
	}

	public void createControl(Composite parent) {
		scrolled = new ScrolledFormText(parent, SWT.V_SCROLL | SWT.H_SCROLL, true);
		formText = new FormText(scrolled, SWT.WRAP);
		scrolled.setFormText(formText);
		scrolled.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		formText.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				IPreviewTask task = tasks[Integer.parseInt((String) e.getHref())];
				if (task.isEnabled())
					task.run();
			}
		});
	}

	public Control getControl() {
		return scrolled;
	}

	/**
	 * One item, or several features: the first item's text and the tasks for the item.
	 */
	public void setSelection(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		if (obj == null) {
			show("", "", new IPreviewTask[0]); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		String label = ((ILabelProvider) view.getTreeViewer().getLabelProvider()).getText(obj);
		show(label, describe(obj), view.getPreviewTasks(obj));
	}

	/**
	 * Several items that are not all features: no task applies to them together.
	 */
	public void setSelection(IStructuredSelection selection, boolean multiSelection) {
		show("", UIStrings.ConfigurationPreview_Uninstall_Multiple_Selections, new IPreviewTask[0]); //$NON-NLS-1$
	}

	/**
	 * Several features: the tasks for a multiple selection, or why the action cannot run on them.
	 */
	public void setSelection(IStructuredSelection selection, boolean enabled, IAction action) {
		IPreviewTask[] found = view.getPreviewTasks(selection.toArray());
		if (enabled)
			show("", "", found); //$NON-NLS-1$ //$NON-NLS-2$
		else
			show("", UIStrings.ConfigurationPreview_Uninstall_not_available, new IPreviewTask[0]); //$NON-NLS-1$
	}

	private String describe(Object obj) {
		String desc = null;
		if (obj instanceof BaseFeatureModel)
			desc = ((BaseFeatureModel) obj).getDescription();
		else if (obj instanceof LocalSiteModel)
			desc = ((LocalSiteModel) obj).getDescription();
		else if (obj instanceof InstalledFeaturesTypes)
			desc = ((InstalledFeaturesTypes) obj).getDescription();
		return desc != null ? desc : ""; //$NON-NLS-1$
	}

	private void show(String title, String description, IPreviewTask[] newTasks) {
		this.tasks = newTasks;
		StringBuffer buf = new StringBuffer("<form>"); //$NON-NLS-1$
		if (title != null && title.length() > 0)
			buf.append("<p><b>").append(escape(title)).append("</b></p>"); //$NON-NLS-1$ //$NON-NLS-2$
		if (description != null && description.length() > 0)
			buf.append("<p>").append(escape(description)).append("</p>"); //$NON-NLS-1$ //$NON-NLS-2$
		if (newTasks.length > 0) {
			buf.append("<p><b>").append(escape(UIStrings.ConfigurationPreviewForm_AvailableTasks)).append("</b></p>"); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < newTasks.length; i++) {
				buf.append("<li>"); //$NON-NLS-1$
				if (newTasks[i].isEnabled())
					buf.append("<a href=\"").append(i).append("\">").append(escape(newTasks[i].getName())).append("</a>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				else
					buf.append(escape(newTasks[i].getName()));
				String taskDesc = newTasks[i].getDescription();
				if (taskDesc != null)
					buf.append(": ").append(escape(taskDesc)); //$NON-NLS-1$
				buf.append("</li>"); //$NON-NLS-1$
			}
		}
		buf.append("</form>"); //$NON-NLS-1$
		scrolled.setText(buf.toString());
	}

	private static String escape(String text) {
		if (text == null)
			return ""; //$NON-NLS-1$
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
}
