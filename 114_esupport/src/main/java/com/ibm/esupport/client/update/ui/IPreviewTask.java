/*
 * Contract for a task with a name, a description that can be replaced, a run method, an enabled
 * state and its underlying action.
 */
package com.ibm.esupport.client.update.ui;

import org.eclipse.jface.action.IAction;

public interface IPreviewTask {
    public String getName();
    public String getDescription();
    public void run();
    public boolean isEnabled();
    public void setDescription(String newDescription);
    public IAction getAction();
}
