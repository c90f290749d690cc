/*
 * Callbacks that tell a viewer one tool registration was added, removed or changed, so it can
 * refresh just that element.
 */
package com.ibm.esupport.tools.ui.views;

import com.ibm.esupport.client.tools.ToolRegistration;

public interface IToolRegistrationViewer {
    public void addToolRegistration(ToolRegistration tr);

    public void removeToolRegistration(ToolRegistration tr);

    public void updateToolRegistration(ToolRegistration tr);
}
