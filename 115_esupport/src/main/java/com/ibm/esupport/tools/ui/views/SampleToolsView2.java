/*
 * Shows, in an Eclipse view, the tools registered for one product chosen from a drop-down of all
 * registered products. createPartControl builds a gradient banner, the product combo, a one-column
 * table wrapped by a TableViewer, and a hidden details area. setViewerInput turns the combo index
 * into a ToolRegistrationsList and hands it to the viewer, whose content provider shows a
 * placeholder row when the list is empty. Selecting a real tool reveals its restrictions and
 * description, and choosing another product reloads the table and hides the details. The sample
 * actions, context menu and double-click each open an information dialog.
 */
package com.ibm.esupport.tools.ui.views;

import com.ibm.esupport.client.core.ProductDescriptor;
import com.ibm.esupport.client.core.SWEntityIdentifier;
import com.ibm.esupport.client.registry.ProductRegistry;
import com.ibm.esupport.client.tools.MissingRegistrationException;
import com.ibm.esupport.client.tools.ToolRegistration;
import com.ibm.esupport.client.tools.ToolsRegistry;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class SampleToolsView2 extends ViewPart {

    /**
     * Shared by the placeholder row and the initial text of the description label.
     */
    private static final String NO_DESCRIPTION_AVAILABLE = "No Description Available";

    /**
     * Shown when the selected tool carries no resource warning, and used as the label's starting
     * text.
     */
    private static final String NO_RESTRICTIONS = "None";

    private static final String TOOLNAME_COLUMN = "Tool Name";

    /**
     * Used as the viewer's column properties; its order matches the COL_ index constants.
     */
    private static final String[] COLUMN_NAMES = { TOOLNAME_COLUMN };

    /**
     * Index of the only table column, used both to create the TableColumn and in the label
     * provider's switch.
     */
    private static final int COL_TOOL_NAME = 0;

    /**
     * Cached, sorted product list filled on first use by getProducts; combo item i corresponds to
     * products[i].
     */
    private ProductDescriptor[] products;

    /**
     * Current viewer input. getElements reads this field rather than its argument, so it must be
     * assigned before viewer.setInput is called.
     */
    private ToolRegistrationsList toolRegistrations;

    private TableViewer viewer;

    private Action action1;

    private Action action2;

    private Action doubleClickAction;

    private CCombo combo;

    private Label lRestrictions;

    private Label lDescription;

    private Table table;

    /**
     * Place holder for when we don't have a tool registration. If there are no
     * tool registrations, the content provider returns a dummy one with these
     * attributes.
     */
    class NoToolRegistrationPlaceholder extends ToolRegistration {

        /**
         * Writes the superclass fields directly; toolId gets the same value as DEFAULT_ID so the
         * selection listener can recognize this row and hide the details.
         */
        public NoToolRegistrationPlaceholder() {
            super.description = NO_DESCRIPTION_AVAILABLE;
            super.toolId = "INVALID_TOOL";
            super.toolName = "No Tools Available";
            super.resourceWarning = false;
        }

        private static final long serialVersionUID = 4088182205707599856L;

        public static final String DEFAULT_ID = "INVALID_TOOL";

    }

    /**
     * This is the content provider for the tool registrations the viewer will
     * be showing.
     */
    class ViewContentProvider implements IStructuredContentProvider,
            IToolRegistrationViewer {

        /**
         * Registers with the new list and unregisters from the old one; null inputs are skipped,
         * which covers the first call when there are no products and the input stays null.
         */
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
            if (newInput != null) {
                ((ToolRegistrationsList) newInput).addChangeListener(this);
            }
            if (oldInput != null) {
                ((ToolRegistrationsList) oldInput).removeChangeListener(this);
            }
        }

        public void dispose() {
        }

        /**
         * Ignores its argument and reads the toolRegistrations field. An empty list yields one
         * placeholder, so the table shows a single "No Tools Available" row; because the
         * placeholder subclasses ToolRegistration, the sorter and label provider can cast it like
         * any other row.
         */
        public Object[] getElements(Object parent) {
            List trs = toolRegistrations.getToolRegistrations();
            if (trs.size() == 0) {
                return new Object[] { new NoToolRegistrationPlaceholder() };
            } else {
                return trs.toArray();
            }
        }

        public void addToolRegistration(ToolRegistration tr) {
            // Inserts only this element; the viewer places it according to its sorter.
            viewer.add(tr);
        }

        public void removeToolRegistration(ToolRegistration tr) {
            viewer.remove(tr);
        }

        public void updateToolRegistration(ToolRegistration tr) {
            // A null property list asks the viewer to refresh the element's whole label.
            viewer.update(tr, null);
        }
    }

    /**
     * Label provider for the viewer.
     */
    class ViewLabelProvider extends LabelProvider implements
            ITableLabelProvider {
        /**
         * A null element gets the same text as the placeholder's name; any column index other than
         * the name column yields "ERROR".
         */
        public String getColumnText(Object obj, int index) {
            switch (index) {
            case COL_TOOL_NAME:
                if (obj == null) {
                    return "No Tools Available";
                } else {
                    return ((ToolRegistration) obj).getToolName();
                }
            default:
                return "ERROR";
            }
        }

        /**
         * The name column has no icon; any other index falls back to getImage.
         */
        public Image getColumnImage(Object obj, int index) {

            switch (index) {
            case COL_TOOL_NAME:
                return null;
            default:
                return this.getImage(obj);
            }
           
        }

        public Image getImage(Object obj) {

            // A shared workbench image, which stays owned by the workbench.
            return PlatformUI.getWorkbench().getSharedImages().getImage(
                    ISharedImages.IMG_TOOL_NEW_WIZARD);
        }
    }

    class NameSorter extends ViewerSorter {

        /**
         * Compared against in compare; it starts at, and is only ever given, TOOL_NAME.
         */
        int sortCriteria = TOOL_NAME;

        /**
         * Sort constant for Tool Name.
         */
        public static final int TOOL_NAME = 1;

        /**
         * @param i
         */
        public NameSorter(int i) {
        }

        /**
         * Both elements are cast to ToolRegistration; any criterion other than TOOL_NAME returns 0
         * and treats the pair as equal.
         */
        public int compare(Viewer viewer, Object o1, Object o2) {
            ToolRegistration tr1 = (ToolRegistration) o1;
            ToolRegistration tr2 = (ToolRegistration) o2;
            switch (sortCriteria) {
            case TOOL_NAME:
                return compareToolName(tr1, tr2);
            }
            return 0;
        }

        private int compareToolName(ToolRegistration tr1, ToolRegistration tr2) {
            // Ignores case, so "ant" sorts before "Zip", whereas plain compareTo would put "Zip"
            // first.
            return tr1.getToolName().compareToIgnoreCase(tr2.getToolName());
        }

    }

    /**
     * Order matters here: the combo must exist before setViewerInput reads its index, the table
     * before the TableViewer wraps it, the providers and sorter before the input is set, and
     * makeActions before the menus and action bars use the actions.
     */
    public void createPartControl(final Composite parent) {

        // Banner region
        final Composite top = new Composite(parent, SWT.NONE);
        top.setLayout(new GridLayout(1, true));
        // Rebuilds the banner on each resize: a one-pixel-high image as wide as the client area is
        // painted white to dark blue from left to right and set as the background, which fills the
        // whole composite.
        Listener listener = new Listener() {

            public void handleEvent(Event event) {
                Rectangle rect = top.getClientArea();
                Display display = top.getDisplay();
                // Image dimensions must be positive, so a zero client width, as can happen before
                // the first layout, gives a 1 by 1 image instead.
                Image image = new Image(display, Math.max(1, rect.width), 1);
                GC gc = new GC(image);
                gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
                gc.setBackground(display
                        .getSystemColor(SWT.COLOR_DARK_BLUE));
                gc.fillGradientRectangle(rect.x, rect.y, rect.width, 1, false);
                gc.dispose();
                // The new image is installed before the old one is disposed, so the composite
                // never holds a disposed image.
                top.setBackgroundImage(image);
                if (oldImage != null) {
                    oldImage.dispose();
                }
                oldImage = image;
            }
        };

       
        top.addListener(SWT.Resize, listener);
        // Children are forced to inherit the parent's background, so they draw over the gradient
        // instead of painting their own.
        top.setBackgroundMode(SWT.INHERIT_FORCE);
        // banner title
        CLabel title = new CLabel(top, SWT.NONE);
        title.setText("Serviceability Tools for You");
        title.setFont(JFaceResources.getBannerFont());
        // Fades from gray at the left to the label's own background, given by the null entry,
        // across the full width.
        title.setBackground(new Color[] { top.getDisplay().getSystemColor(
                SWT.COLOR_GRAY), null }, new int[] { 100 }, false);

        createProductDropDown(top);

        // Table of tools
        Composite tableHolder = new Composite(top, SWT.BORDER);
        // The table sits centred under the combo with a fixed 200 by 100 size hint and a 20-pixel
        // indent on both axes.
        GridData data = new GridData(SWT.CENTER, SWT.BEGINNING, false, false);

        data.horizontalIndent = 20;
        data.verticalIndent = 20;
        data.heightHint = 100;
        data.widthHint = 200;
        tableHolder.setLayoutData(data);
        tableHolder.setBackground(top.getDisplay().getSystemColor(
                SWT.COLOR_WHITE));

        FillLayout fillLayout = new FillLayout();
        tableHolder.setLayout(fillLayout);

        createTable(tableHolder);

        viewer = new TableViewer(table);
        // Hash lookup speeds up finding the table item for an element, which add, remove and
        // update rely on.
        viewer.setUseHashlookup(true);
        viewer.setColumnProperties(COLUMN_NAMES);
        viewer.setContentProvider(new ViewContentProvider());
        viewer.setLabelProvider(new ViewLabelProvider());
        // Setting the sorter before the input makes the first fill come out already ordered.
        viewer.setSorter(new NameSorter(NameSorter.TOOL_NAME));

        setViewerInput();

        final Composite toolDataSection = new Composite(top, SWT.NONE);
        RowLayout rowLayout = new RowLayout(SWT.VERTICAL);

        toolDataSection.setLayout(rowLayout);
        // Kept hidden until a real tool is selected.
        toolDataSection.setVisible(false);
        // lRestrictions and lDescription are assigned further down in this method, before the user
        // can select anything.
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection selection = (IStructuredSelection) event
                        .getSelection();
                Object obj = selection.getFirstElement();
                ToolRegistration toolReg = (ToolRegistration) obj;

                // getFirstElement returns null for an empty selection; the placeholder is
                // recognized by its id. In both cases the details are hidden.
                if (toolReg != null && !toolReg.getToolId().equals(NoToolRegistrationPlaceholder.DEFAULT_ID)) {
                    toolDataSection.setVisible(true);
                    lRestrictions.setText((toolReg.isResourceWarning()) ? "Warning!! Resource intensive"
                            : NO_RESTRICTIONS);
                    lDescription.setText(toolReg.getDescription());
                } else {
                    toolDataSection.setVisible(false);
                }
            }
        });

        Group grpRestrictions = new Group(toolDataSection, SWT.NONE);
        rowLayout = new RowLayout(SWT.VERTICAL);
        grpRestrictions.setLayout(rowLayout);
        grpRestrictions.setText("Restrictions");

        lRestrictions = new Label(grpRestrictions, SWT.NONE);
        lRestrictions.setText(NO_RESTRICTIONS);

        Group grpDescription = new Group(toolDataSection, SWT.NONE);
        grpDescription.setLayout(new RowLayout(SWT.VERTICAL));
        grpDescription.setText("Description");

        lDescription = new Label(grpDescription, SWT.NONE);
        lDescription.setText(NO_DESCRIPTION_AVAILABLE);

        // Changing the product reloads the table and hides the details, since the earlier
        // selection belonged to the previous product's list.
        combo.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent event) {
                setViewerInput();
                toolDataSection.setVisible(false);
            }
        });

        makeActions();
        hookContextMenu();
        hookDoubleClickAction();
        contributeToActionBars();
    }

    /**
     * The combo selects index 0 whenever it has items, and it has one item per product, so i is a
     * valid index when there are products. With no products, toolRegistrations keeps its previous
     * value; when the lookup throws, it becomes an empty list.
     */
    private void setViewerInput() {
        int i = combo.getSelectionIndex();

        if (getProducts().length > 0) {
            SWEntityIdentifier prodEntityId = getProducts()[i]
                    .getEntityIdentifier();

            try {
                ToolRegistration[] regs = ToolsRegistry.getInstance()
                        .getToolsRegistrations(prodEntityId);
                toolRegistrations = new ToolRegistrationsList(regs);
            } catch (MissingRegistrationException e) {
                e.printStackTrace();
                // Falls back to an empty list, so the table shows the placeholder row.
                toolRegistrations = new ToolRegistrationsList(new ToolRegistration[0]);
            }
        }

        // setInput calls inputChanged to move the change listener to the new list, then fills the
        // table through getElements, which reads the field just assigned.
        viewer.setInput(toolRegistrations);
    }

    private void createTable(Composite parent) {
        // SINGLE allows at most one selected tool, which the selection listener relies on by
        // reading only the first element; FULL_SELECTION highlights the whole row.
        table = new Table(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER
                | SWT.HIDE_SELECTION | SWT.FULL_SELECTION);
        GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
        table.setLayoutData(gridData);
        table.setLinesVisible(true);
        table.setHeaderVisible(false);

        // Created at index COL_TOOL_NAME so it lines up with the label provider's switch.
        TableColumn column = new TableColumn(table, SWT.NONE, COL_TOOL_NAME);
        column.setText(TOOLNAME_COLUMN);
        column.setWidth(196);
        column.setResizable(true);
        column.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent event) {
                // Installing a new sorter makes the viewer re-sort its rows by name.
                viewer.setSorter(new NameSorter(NameSorter.TOOL_NAME));
            }
        });

        

    }

    private void createProductDropDown(Composite parent) {
        // READ_ONLY means the user can only pick one of the listed products.
        combo = new CCombo(parent, SWT.READ_ONLY | SWT.BORDER);
        combo.setBackground(parent.getBackground());
        // Items come from getProducts in the same order, so the combo index maps directly to the
        // products array; selecting item 0 gives setViewerInput a valid index whenever there is at
        // least one product.
        combo.setItems(getProductsAsStrings());
        if (combo.getItemCount() > 0) {
            combo.select(0);
        }

        // The tooltip belongs to the shell, which outlives the combo, so it is disposed explicitly
        // when the combo is disposed.
        final ToolTip toolTip = new ToolTip(combo.getShell(), SWT.BALLOON);
        combo.addListener(SWT.Dispose, new Listener() {

            public void handleEvent(Event event) {
                toolTip.dispose();
            }
        });
        toolTip.setAutoHide(true);
        toolTip.setText("Serviceability Tools");
        toolTip
                .setMessage("Locate the tools on this page which will help you diagnose your problems.");

        // Shown once, right away, and hides itself automatically.
        toolTip.setVisible(true);

    }

    private String[] getProductsAsStrings() {
        // Gives one product label per product, in the same order; with no products the result is
        // an empty array.
        String[] strings = new String[getProducts().length];
        for (int i = 0; i < getProducts().length; i++) {
            strings[i] = getProducts()[i].getProductLabel();
        }

        return strings;
    }

    /**
     * Fetches and sorts the products only on the first call and returns the same array afterwards,
     * so combo indexes stay valid. Sorting ignores case: "alpha" comes before "Beta".
     */
    private ProductDescriptor[] getProducts() {
        if (products == null) {
            products = ProductRegistry.getProductDescriptors();
            Arrays.sort(products, new Comparator() {

                public int compare(Object o1, Object o2) {
                    ProductDescriptor pd1 = (ProductDescriptor) o1;
                    ProductDescriptor pd2 = (ProductDescriptor) o2;
                    return pd1.getLabel().compareToIgnoreCase(pd2.getLabel());
                }
            });

        }
        return products;
    }

    private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // Removing all items before each showing lets fillContextMenu rebuild the menu every time
        // it opens.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                SampleToolsView2.this.fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
        // Registering with the site lets other contributions join the menu at the "additions"
        // separator that fillContextMenu adds.
        getSite().registerContextMenu(menuMgr, viewer);
    }

    private void contributeToActionBars() {
        // Relies on makeActions having already created action1 and action2.
        IActionBars bars = getViewSite().getActionBars();
        fillLocalPullDown(bars.getMenuManager());
        fillLocalToolBar(bars.getToolBarManager());
    }

    private void fillLocalPullDown(IMenuManager manager) {
        manager.add(action1);
        manager.add(new Separator());
        manager.add(action2);
    }

    private void fillContextMenu(IMenuManager manager) {
        manager.add(action1);
        manager.add(action2);
        manager.add(new Separator("additions"));
    }

    private void fillLocalToolBar(IToolBarManager manager) {
        manager.add(action1);
        manager.add(action2);
    }

    /**
     * Must run before hookContextMenu and contributeToActionBars, which add these action fields to
     * menus and toolbars.
     */
    private void makeActions() {
        action1 = new Action() {
            @Override
            public void run() {
                showMessage("Action 1 executed");
            }
        };
        action1.setText("Action 1");
        action1.setToolTipText("Action 1 tooltip");
        action1.setImageDescriptor(PlatformUI.getWorkbench()
                .getSharedImages().getImageDescriptor(
                        ISharedImages.IMG_OBJS_INFO_TSK));

        action2 = new Action() {
            @Override
            public void run() {
                showMessage("Action 2 executed");
            }
        };
        action2.setText("Action 2");
        action2.setToolTipText("Action 2 tooltip");
        action2.setImageDescriptor(PlatformUI.getWorkbench()
                .getSharedImages().getImageDescriptor(
                        ISharedImages.IMG_OBJS_INFO_TSK));
        doubleClickAction = new Action() {
            @Override
            public void run() {
                // Shows the toString of the first selected element, which may be the placeholder
                // row.
                Object obj = ((IStructuredSelection) viewer.getSelection())
                        .getFirstElement();
                showMessage("Double-click detected on " + obj.toString());
            }
        };
    }

    private void hookDoubleClickAction() {
        viewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                doubleClickAction.run();
            }
        });
    }

    private void showMessage(String message) {
        // Opens a modal information dialog parented to the table's shell.
        MessageDialog.openInformation(viewer.getControl().getShell(),
                "Sample View", message);
    }

    /**
     * Passing the focus request to the viewer's control.
     */
    public void setFocus() {
        viewer.getControl().setFocus();
    }

    /**
     * Keeps the latest banner image so the next resize or dispose can release it. Each instance of
     * this view keeps its own.
     */
    private Image oldImage;

    @Override
    public void dispose() {
        // Releases the last banner image; each earlier image was already released by the resize
        // listener when it was replaced.
        if (oldImage != null) {
            oldImage.dispose();
        }
        super.dispose();
    }
}
