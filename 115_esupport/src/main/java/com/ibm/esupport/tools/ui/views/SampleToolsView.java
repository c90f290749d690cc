/*
 * Shows a static, read-only summary of the tools registry in an Eclipse view. createPartControl
 * stacks a banner, a group for all tools, a separator and a group for per-product tools, then
 * calls initializeData. That fills the first group with every registered tool and the second with
 * each product followed by its tools. Each entry is a plain Label added once; nothing is refreshed
 * afterwards.
 */
package com.ibm.esupport.tools.ui.views;

import com.ibm.esupport.client.core.ProductDescriptor;
import com.ibm.esupport.client.core.SWEntityIdentifier;
import com.ibm.esupport.client.registry.ProductRegistry;
import com.ibm.esupport.client.tools.MissingRegistrationException;
import com.ibm.esupport.client.tools.ToolRegistration;
import com.ibm.esupport.client.tools.ToolsRegistry;
import com.ibm.esupport.internal.tools.ui.nls.UIStrings;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

public class SampleToolsView extends ViewPart {

    /**
     * Created in createPartControl and filled by gatherAllTools, so it must exist before
     * initializeData runs.
     */
    private Group gAllTools;

    private Group gProdTools;

    /**
     * This is a callback that will allow us to create the controls and
     * initialize them.
     */
    public void createPartControl(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        // A single equal-width column makes the banner, both groups and the separator stack
        // vertically.
        comp.setLayout(new GridLayout(1, true));
        CLabel title = new CLabel(comp, SWT.NONE);
        title.setText("ISA Tools");
        title.setFont(JFaceResources.getBannerFont());
        // The null colour entry stands for the label's own background, so the banner fades from
        // gray to it across the full width, horizontally.
        title.setBackground(new Color[] { comp.getDisplay().getSystemColor(
                SWT.COLOR_GRAY), null }, new int[] { 100 }, false);

        gAllTools = new Group(comp, SWT.NONE);
        gAllTools.setLayout(new RowLayout(SWT.VERTICAL));
        gAllTools.setText(UIStrings.GROUPBOX_ALLTOOLS);

        new Label(comp, SWT.SEPARATOR | SWT.HORIZONTAL);

        gProdTools = new Group(comp, SWT.NONE);
        gProdTools.setLayout(new RowLayout(SWT.VERTICAL));
        gProdTools.setText(UIStrings.GROUPBOX_PRODTOOLS);

        // Runs last because both groups must already be created.
        initializeData();
    }

    private void initializeData() {
        gatherAllTools(gAllTools);
        gatherAllProductTools(gProdTools);
    }

    /**
     * Lists every registered tool, sorted by name, as a label in the parent.
     * 
     * @param parent
     */
    private void gatherAllTools(Composite parent) {
        // Sorted in place below, by tool name.
        ToolRegistration[] toolRegs = ToolsRegistry.getInstance().getContents();

        if (toolRegs.length > 0) {
            // Uses case-sensitive compareTo, so uppercase names sort first; for example "Zip"
            // comes before "ant".
            Arrays.sort(toolRegs, new Comparator() {

                public int compare(Object o1, Object o2) {
                    ToolRegistration tr1 = (ToolRegistration) o1;
                    ToolRegistration tr2 = (ToolRegistration) o2;
                    return tr1.getToolName().compareTo(tr2.getToolName());
                }
            });
            for (int i = 0; i < toolRegs.length; i++) {
                // Builds text such as "Trace (t1) " for a tool named Trace with id t1.
                StringBuffer toolName = new StringBuffer();
                toolName.append(toolRegs[i].getToolName());
                toolName.append(" (");
                toolName.append(toolRegs[i].getToolId());
                toolName.append(") ");
                new Label(parent, SWT.NONE).setText(toolName.toString());
            }
        } else {
            // An empty registry still leaves one line in the group.
            new Label(parent, SWT.NONE).setText("no registered tools");
        }
    }

    /**
     * Lists every registered product, sorted by label, followed by the tools
     * registered for it.
     * 
     * @param parent
     */
    private void gatherAllProductTools(Composite parent) {

        ProductDescriptor[] prods = ProductRegistry.getProductDescriptors();
        // Sorts by label with case-sensitive compareTo before the emptiness check; sorting an
        // empty array changes nothing.
        Arrays.sort(prods, new Comparator() {

            public int compare(Object o1, Object o2) {
                ProductDescriptor prod1 = (ProductDescriptor) o1;
                ProductDescriptor prod2 = (ProductDescriptor) o2;
                return prod1.getLabel().compareTo(prod2.getLabel());
            }
        });
        if (prods.length > 0) {
            for (int i = 0; i < prods.length; i++) {
                ProductDescriptor prodDesc = prods[i];

                Label prodLabel = new Label(parent, SWT.NONE);

                prodLabel.setText(prodDesc.getLabel());
                try {
                    SWEntityIdentifier swId = prodDesc.getEntityIdentifier();
                    // Tools are listed in the order the registry returns them; they are not
                    // sorted.
                    ToolRegistration[] tools = ToolsRegistry.getInstance().getToolsRegistrations(swId);

                    if (tools.length > 0) {
                        for (int j = 0; j < tools.length; j++) {
                            ToolRegistration toolRegistration = tools[j];
                            // The leading tab indents each tool under its product's label.
                            new Label(parent, SWT.NONE).setText('\t' +
                                    toolRegistration.getToolName());
                        }
                    } else {

                        new Label(parent, SWT.NONE).setText("\t-- No Tools --");

                    }
                } catch (MissingRegistrationException e) {
                    // The product label was already added, so a failed lookup leaves it with no
                    // tool lines beneath it, and the loop moves on to the next product.
                    e.printStackTrace();
                }
            }

        } else {
            // Shown when the product registry returns an empty array.
            new Label(parent, SWT.NONE).setText("no registered products!");
        }

    }

    public void setFocus() {
       
    }
}
