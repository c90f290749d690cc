/*
 * Builds an Eclipse view that lets the user pick a case location and a registered tool, shows that
 * tool's restrictions, description and associated products, and launches it, opens feedback for it
 * or opens its help. createPartControl builds the form from top to bottom: the case section, the
 * tool list, the restriction, description and association sections, and then a row of three
 * buttons. The tool list reads the input tools registry once. When that list is empty, a link to a
 * find-new-tools action is shown instead of a table, and no viewer is created. Selecting a row
 * stores the registration in tr and selectedTool, fills the text sections and enables the buttons.
 * The button handlers read those fields and the case location kept on the selectedCase text
 * widget.
 */
package com.ibm.esupport.tools.launcher.ui;

import com.ibm.esupport.client.registry.ProductRegistry;
import com.ibm.esupport.client.tools.ToolRegistration;
import com.ibm.esupport.client.tools.config.InputToolsRegistry;
import com.ibm.esupport.client.tools.config.PDInputToolRegistration;
import com.ibm.esupport.client.tools.config.ToolRegistrationWrapper;
import com.ibm.esupport.client.tools.config.ui.InputParameterDialog;
import com.ibm.esupport.customer.feedback.ui.form.CustomerFeedbackDialog;
import com.ibm.esupport.storage.ui.ILocation;
import com.ibm.esupport.storage.ui.StorageManagerDialog;
import com.ibm.esupport.tools.launcher.ui.nls.Messages;
import com.ibm.esupport.tools.ui.views.IToolRegistrationViewer;
import com.ibm.esupport.tools.ui.views.ToolRegistrationsList;

import java.text.Collator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;

/**
 * View listing the registered tools, with their restrictions, description and product associations, and buttons to launch a tool, give feedback
 * or open its help.
 */

public class ToolSelectionView extends ViewPart {

	public static final String ID = "com.ibm.esupport.tools.launcher.ui.ToolSelectionView";
	/**
	 * Same value as ID.
	 */
	public static final String className = ID;
	/**
	 * Id of the action that createUpdateHyperLink looks for among the children of the update
	 * action set. The link runs that action when clicked.
	 */
	public static final String NEW_TOOLS_ACTION_ID = "com.ibm.esupport.update.ui.actions.actions.findNewToolsActionID";
	public static final String NO_DESCRIPTION_AVAILABLE = Messages.NoDescriptionAvailable;
	public static final String NO_RESTRICTIONS = Messages.NoRestrictions;
	public static final String NO_TOOLS_AVAILABLE = Messages.NoToolsAvailable;
	public static final String NO_TOOLS_ASSOCIATION = Messages.NoToolsAssociation;
	public static final String TOOL_NAME = Messages.ToolName;
	public static final String TOOLS = Messages.Tool;
	public static final String PRODUCT_SELECTION = Messages.ProductSelection;
	public static final String CASE_SELECTION = Messages.CaseSelection;
	public static final String DESCRIPTION = Messages.Description;
	public static final String RESTRICTIONS = Messages.Restrictions;
	public static final String ASSOCIATIONS = Messages.Associations;
	public static final String LAUNCH = Messages.Launch;
	public static final String HELP = Messages.Help;
	public static final String FEEDBACK = Messages.Feedback;
	public static final String TOOLERROR = Messages.ToolError;
	public static final String NO_PRODUCTS_AVAILABLE = Messages.NoProductsAvailable;

	/**
	 * Logger named after the view id. It receives the warning written when the find-new-tools
	 * action class cannot be created.
	 */
	public static final Logger logger = Logger.getLogger(ID);
	public static final String FAILED_RESTORE_PRODUCT = Messages.FailedRestoreProduct;
	public static final String FAILED_LOAD_TOOLS = Messages.FailedLoadTools;
	public static final String LAUNCH_UPDATE = Messages.LaunchUpdate;
	public static final String LAUNCH_UPDATE_ERROR = Messages.LaunchUpdateError;
	public static final String LAUNCH_UDDATE_DESCRIPTION = Messages.LaunchUpdateDescription;

	/**
	 * Used only as the viewer's column property name, not as visible text. The visible header text
	 * is TOOL_NAME.
	 */
	private static final String TOOLNAME_COLUMN = "Tool Name";
	private static final String[] COLUMN_NAMES = new String[] { TOOLNAME_COLUMN };
	/**
	 * Index of the only table column. This is separate from NameSorter.TOOL_NAME, which is a sort
	 * criterion with the value 1.
	 */
	private static final int COL_TOOL_NAME = 0;

	/**
	 * Model shown in the table. It is set once in createToolList and read by the content provider
	 * and by setFocus.
	 */
	private ToolRegistrationsList toolRegistrations;
	/**
	 * Wrapper of the current selection. It is used for the help reference, and it stays null until
	 * a real tool is selected.
	 */
	PDInputToolRegistration selectedTool;
	private TableViewer viewer;
	private Button launchButton, helpButton, feedbackButton;
	/**
	 * Registration of the current selection, which may be the placeholder. The launch and feedback
	 * handlers pass this to their dialogs.
	 */
	private ToolRegistration tr;
	private Button selectCaseButton;
	private Text tRestrictions, tDescription;
	private Composite rSectionComposite, aSectionComposite, dSectionComposite;
	private Table table;
	private Text selectedCase;
	/**
	 * Only disposed in dispose, and never assigned in the code shown.
	 */
	private static Image oldImage = null;
	private Text tAssociations;
	private FormToolkit toolkit;
	/**
	 * Key under which the chosen ILocation is stored on the selectedCase text widget, which the
	 * launch handler reads back.
	 */
	private static final String CASE_KEY = "Case";

	/**
	 * Supplies the text for the single name column. For column 0 the text is built from the tool
	 * name and version through the ToolDisplayName message.
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		public String getColumnText(Object element, int columnIndex) {
			switch (columnIndex) {
			case COL_TOOL_NAME: {
				if (element == null)
					return NO_TOOLS_AVAILABLE;
				else {
					// The element is cast to ToolRegistration, so the placeholder row also shows
					// its NO_TOOLS_AVAILABLE name through this same message.
					return NLS.bind(Messages.ToolDisplayName, new Object[] { ((ToolRegistration) element).getToolName(),
							((ToolRegistration) element).getToolVersion() });
				}
			}
			default:
				// Only reached for a column index other than 0, which this one-column table does
				// not have.
				return TOOLERROR;
			}
		}

		/**
		 * The name column has no icon. Any other column index falls back to the shared new-wizard
		 * image from getImage.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			switch (columnIndex) {
			case COL_TOOL_NAME:
				return null;
			default:
				return getImage(element);
			}
		}

		public Image getImage(Object obj) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_NEW_WIZARD);
		}
	}

	/**
	 * Sorter chosen by an int criterion. Only TOOL_NAME sorts, and any other value returns 0, so
	 * the viewer's own order is kept.
	 */
	class NameSorter extends ViewerSorter {
		int sortCriteria;
		public static final int TOOL_NAME = 1;

		public NameSorter(int criteria) {
			sortCriteria = criteria;
		}

		public int compare(Viewer viewer, Object o1, Object o2) {
			ToolRegistration tr1 = (ToolRegistration) o1;
			ToolRegistration tr2 = (ToolRegistration) o2;

			switch (sortCriteria) {
			case TOOL_NAME:
				return compareToolName(tr1, tr2);
			default:
				return 0;
			}
		}

		private int compareToolName(ToolRegistration tr1, ToolRegistration tr2) {
			String tName1 = tr1.getToolName();
			String tName2 = tr2.getToolName();
			// Compares with the default-locale Collator, so the order follows locale rules instead
			// of raw char codes.
			return Collator.getInstance().compare(tName1, tName2);
		}

	}

	/**
	 * Bridges the ToolRegistrationsList and the viewer. As a change listener on the list, it
	 * mirrors each addition, removal and update straight into the table.
	 */
	class ViewContentProvider implements IStructuredContentProvider, IToolRegistrationViewer {

		/**
		 * Moves the change-listener registration from the old input to the new one, so that only
		 * the current list drives the table.
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (newInput != null)
				((ToolRegistrationsList) newInput).addChangeListener(this);
			if (oldInput != null)
				((ToolRegistrationsList) oldInput).removeChangeListener(this);
		}

		public void dispose() {
		}

		/**
		 * Ignores parent and reads the toolRegistrations field. An empty list yields one
		 * placeholder row, so the table is never blank.
		 */
		public Object[] getElements(Object parent) {
			List toolList = toolRegistrations.getToolRegistrations();
			if (toolList.size() == 0)
				return new Object[] { new NoToolRegistrationPlaceholder() };
			else
				return toolList.toArray();
		}

		public void addToolRegistration(ToolRegistration tool) {
			viewer.add(tool);

		}

		public void removeToolRegistration(ToolRegistration tool) {
			viewer.remove(tool);

		}

		public void updateToolRegistration(ToolRegistration tool) {
			viewer.update(tool, null);
		}
	}

	/**
	 * Fake registration used as a "no tools" row. The selection listener recognizes it by
	 * DEFAULT_ID and keeps the buttons disabled for it.
	 */
	private class NoToolRegistrationPlaceholder extends ToolRegistration {
		/**
		 * serial version id
		 */
		private static final long serialVersionUID = 4088182205707599856L;

		public NoToolRegistrationPlaceholder() {
			super();
			super.description = NO_DESCRIPTION_AVAILABLE;
			super.toolId = DEFAULT_ID;
			super.toolName = ToolSelectionView.NO_TOOLS_AVAILABLE;
			super.resourceWarning = false;
		}

		public static final String DEFAULT_ID = "INVALID_TOOL";
	}

	/**
	 * Keeps the detail sections and the button states in step with the table selection.
	 */
	class ToolSelectionChangedListener implements ISelectionChangedListener {
		// This method can be called multiple times. It will inspect the passed
		// selection
		// and attempt to find a swentity association with which to find the
		// selected tool's
		// associations.
		public void selectionChanged(SelectionChangedEvent event) {
			IStructuredSelection s = (IStructuredSelection) event.getSelection();
			// Stored even for the placeholder or an empty selection. The launch and feedback
			// handlers use this field, but those buttons are disabled below in both cases.
			tr = (ToolRegistration) s.getFirstElement();
			// Collator.equals compares the two strings through the collator, so the check is
			// whether the selected id collates equal to INVALID_TOOL.
			if (tr != null && !Collator.getInstance().equals(NoToolRegistrationPlaceholder.DEFAULT_ID, tr.getToolId())) {

				selectedTool = ToolRegistrationWrapper.getInstance(tr);
				// Help is enabled only when the wrapper has a help reference, because the help
				// handler passes that reference straight to the help system.
				if (selectedTool.getHelpReference() != null) {
					helpButton.setEnabled(true);
				} else {
					helpButton.setEnabled(false);
				}
				launchButton.setEnabled(true);
				feedbackButton.setEnabled(true);
				tRestrictions.setText(tr.isResourceWarning() ? Messages.ResourceWarning : Messages.None);

				if (tr.getDescription() != null)
					tDescription.setText(tr.getDescription());
				else
					tDescription.setText(NO_DESCRIPTION_AVAILABLE);

				String assList = "";
				if (tr.hasSWEntityAssns()) {

					Iterator assns = tr.getSwEntityAssns().iterator();
					// Lines are counted so that a newline is added before a name whenever the
					// text's width divided by the line count (integer division) is at least the
					// shell width. For example, with a width of 1200 and a shell of 500: 1200/1 ≥
					// 500 adds a newline (2 lines), 1200/2 = 600 ≥ 500 adds another (3 lines), and
					// 1200/3 = 400 adds none.
					int numLines = 1;
					while (assns.hasNext()) {
						if (tAssociations.getSize().x / numLines >= tAssociations.getParent().getShell().getSize().x) {
							assList += "\n";
							numLines++;
						}
						String productName = ProductRegistry
								.getProductName(((ToolRegistration.SWEntityAssn) assns.next()).getEntityId());
						// Entity ids with no registered product name are skipped; the text is set
						// and repacked here when a name is found, and below when none is.
						if (productName != null) {
							assList += productName;
							assList += "   ";
							tAssociations.setText(assList);
							tAssociations.pack();
						}
					}
					// Covers the case where associations exist but none of their entity ids
					// resolved to a product name.
					if (assList.trim().length() == 0) {
						tAssociations.setText(NO_TOOLS_ASSOCIATION);
						tAssociations.pack();
					}
				} else {
					tAssociations.setText(NO_TOOLS_ASSOCIATION);
					tAssociations.pack();
				}
				// Relayout is needed because the texts changed size, and packing alone does not
				// reposition them inside their section composites.
				dSectionComposite.layout();
				rSectionComposite.layout();
				aSectionComposite.layout();

			} else {
				// Reached for an empty selection or the placeholder row. The text sections keep
				// the last tool's values.
				launchButton.setEnabled(false);
				feedbackButton.setEnabled(false);
				helpButton.setEnabled(false);
			}
		}
	}

	/**
	 * The constructor.
	 */
	public ToolSelectionView() {

	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {

		// The toolkit is kept in a field because every section builder uses it, and dispose
		// releases it.
		toolkit = new FormToolkit(parent.getDisplay());
		// Sets a borderless style for the widgets created by default. createCaseSection switches
		// borders on only for its own widgets.
		toolkit.setBorderStyle(SWT.NULL);
		final Form form = toolkit.createForm(parent);
		final Composite body = form.getBody();
		body.setLayout(new GridLayout(1, false));
		form.getBody().setBackgroundMode(SWT.INHERIT_FORCE);
		// The order of these calls sets the order of the sections in the one-column grid. The
		// buttons go last, in their own three-column equal-width row.
		createCaseSection(body);
		createToolList(body);
		createRestrictionSection(body);
		createDescriptionSection(body);
		createAssociationSection(body);
		final Composite bControlComp = toolkit.createComposite(body, SWT.NULL);
		bControlComp.setLayout(new GridLayout(3, true));
		createBottomButtons(bControlComp);
	}

	/**
	 * A null result from the registry becomes a single placeholder, so the view then shows a table
	 * with a "no tools" row instead of the update link.
	 */
	private ToolRegistrationsList getToolRegistrations() {
		ToolRegistration[] trList = null;

		trList = InputToolsRegistry.getInstance().getContents();
		if (trList == null)
			trList = new ToolRegistration[] { new NoToolRegistrationPlaceholder() };
		return new ToolRegistrationsList(trList);
	}

	private void createTable(Composite parent) {
		int style = SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION;
		// A 1×1 read-only text placed before the table only to carry the accessible name TOOLS for
		// screen readers.
		Text fillText = toolkit.createText(parent, "");
		fillText.setEditable(false);
		fillText.getAccessible().addAccessibleListener(new ToolAccessibleListener(TOOLS));
		fillText.setBackground(parent.getBackground());
		GridData g = new GridData();
		g.heightHint = 1;
		g.widthHint = 1;
		fillText.setLayoutData(g);

		table = toolkit.createTable(parent, style);
		table.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		table.setLinesVisible(true);
		table.setHeaderVisible(false);
		TableColumn tc = new TableColumn(table, SWT.NONE, 0);
		tc.setText(TOOL_NAME);
		tc.setResizable(true);
		// Clicking the column header reapplies a name sorter, which sorts the rows by tool name
		// again.
		tc.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				viewer.setSorter(new NameSorter(NameSorter.TOOL_NAME));
			}

		});
		// The column width is taken from the shell width at creation time and does not follow
		// later resizes.
		tc.setWidth(parent.getShell().getSize().x);
	}

	private void createToolList(Composite body) {

		final Section section = toolkit.createSection(body, Section.TITLE_BAR);
		section.setText(TOOLS);
		section.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		final Composite sectionControlComp = toolkit.createComposite(section);
		sectionControlComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		sectionControlComp.setBackground(body.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		GridLayout gridLayout = new GridLayout();
		sectionControlComp.setLayout(gridLayout);
		toolRegistrations = this.getToolRegistrations();
		// Empty only when the registry returned an empty array, not null. In that case viewer
		// stays null, and setFocus guards against this.
		if (toolRegistrations.getToolRegistrations().isEmpty()) {
			createUpdateHyperLink(sectionControlComp);
		} else {
			createTable(sectionControlComp);

			viewer = new TableViewer(table);
			// Hash lookup lets the content provider's add, remove and update calls find a row by
			// its element quickly.
			viewer.setUseHashlookup(true);
			viewer.setColumnProperties(COLUMN_NAMES);
			viewer.setContentProvider(new ViewContentProvider());
			viewer.setLabelProvider(new ViewLabelProvider());
			viewer.setSorter(new NameSorter(NameSorter.TOOL_NAME));
			viewer.addSelectionChangedListener(new ToolSelectionChangedListener());
			// Must come after the content provider is set, because setInput calls inputChanged,
			// which registers the listener on the list.
			viewer.setInput(toolRegistrations);
		}
		section.setClient(sectionControlComp);

	}

	/**
	 * Shows an explanation and, if the update action set is installed, a link that runs its
	 * find-new-tools action.
	 */
	private void createUpdateHyperLink(Composite sectionControlComp) {

		final Label l = toolkit.createLabel(sectionControlComp, LAUNCH_UDDATE_DESCRIPTION, SWT.WRAP);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		// A fixed width hint makes the SWT.WRAP label wrap instead of widening the section to fit
		// the whole sentence.
		gd.widthHint = 400;
		l.setLayoutData(gd);
		final IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui", "actionSets",//$NON-NLS-1$
				"com.ibm.esupport.update.ui.actionSets");//$NON-NLS-1$
		// Without a matching action set, only the explanatory label is shown.
		if (elements != null && elements.length > 0) {
			// Empty label used as a spacer row in the one-column section grid.
			toolkit.createLabel(sectionControlComp, "");
			final Hyperlink hyperlink = toolkit.createHyperlink(sectionControlComp, LAUNCH_UPDATE, SWT.WRAP);

			hyperlink.getAccessible().addAccessibleListener(
					new ToolAccessibleListener(new StringBuilder(TOOLS).append(" ").append(LAUNCH_UDDATE_DESCRIPTION).append(" ").append(LAUNCH_UPDATE)
							.toString()));

			hyperlink.addHyperlinkListener(new IHyperlinkListener() {
				Action proxy;

				public void linkExited(HyperlinkEvent e) {
				}

				public void linkEntered(HyperlinkEvent e) {
				}

				// The proxy is built lazily on the first click. If building it fails it stays
				// null, so the next click tries again.
				public void linkActivated(HyperlinkEvent e) {
					if (proxy == null)
						initializeProxy();
					if (proxy != null)
						proxy.run();
				}

				private void initializeProxy() {
					// Scans every action under the matched action sets. If more than one has the
					// wanted id, the last one created successfully is used.
					for (int i = 0; i < elements.length; i++) {
						final IConfigurationElement[] actions = elements[i].getChildren("action"); //$NON-NLS-1$
						for (int j = 0; j < actions.length; j++) {
							if (NEW_TOOLS_ACTION_ID.equals(actions[j].getAttribute("id"))) {
								final String className = actions[j].getAttribute("class"); //$NON-NLS-1$
								final IWorkbenchWindowActionDelegate delegate;
								try {
									// Instantiates the class named in the extension's "class"
									// attribute and binds it to the active workbench window before
									// it is wrapped in an Action.
									delegate = (IWorkbenchWindowActionDelegate) actions[j].createExecutableExtension("class");
									delegate.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
									proxy = new Action() {
										public void run() {
											delegate.run(this);
										}
									};
								} catch (CoreException e1) {
									// Logs the class name and action id. No proxy is set, so this
									// click does nothing.
									logger.warning(NLS.bind(LAUNCH_UPDATE_ERROR, new Object[] { className, NEW_TOOLS_ACTION_ID }));
								}
							}
						}
					}
				}
			});
		}
	}

	private void createCaseSection(Composite body) {

		// Borders are on only while the case widgets are created, and are switched back off at the
		// end of this method.
		toolkit.setBorderStyle(SWT.BORDER);
		final Section section = toolkit.createSection(body, Section.TITLE_BAR);
		section.setText(CASE_SELECTION);
		section.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		final Composite sectionControlComp = toolkit.createComposite(section);
		sectionControlComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		sectionControlComp.setLayout(new GridLayout(2, true));
		final GridData gData = new GridData();
		gData.widthHint = 300;
		selectedCase = toolkit.createText(sectionControlComp, null, SWT.NONE);
		selectedCase.setEditable(false);
		selectedCase.getAccessible().addAccessibleListener(new ToolAccessibleListener(CASE_SELECTION));
		// One dialog is created here and reused by every click on Select. Its initial location
		// fills the text before any dialog opens.
		final StorageManagerDialog dialog = new StorageManagerDialog(sectionControlComp.getShell());
		final ILocation location = dialog.getLocation();
		selectedCase.setText(location.getDisplayName());
		// The location object travels on the widget itself, so the launch handler can read it
		// without another field.
		selectedCase.setData(CASE_KEY, location);
		selectedCase.setLayoutData(gData);
		selectedCase.setBackground(body.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.selectCaseButton = toolkit.createButton(sectionControlComp, Messages.Select, SWT.PUSH);
		selectCaseButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				int retVal = dialog.open();
				// A cancel leaves the previous location and text unchanged. An OK with a null
				// location clears the text and stores null.
				if (retVal == Window.OK) {
					ILocation location = dialog.getLocation();
					selectedCase.setData(CASE_KEY, location);
					if (location != null)
						selectedCase.setText(location.getDisplayName());
					else
						selectedCase.setText("");
				}
			}

		});
		section.setClient(sectionControlComp);
		toolkit.setBorderStyle(SWT.NULL);
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		// When the update link is shown there is no viewer, so focus is left where it is.
		if (!toolRegistrations.getToolRegistrations().isEmpty()) {
			viewer.getControl().setFocus();
		}
	}

	public void dispose() {
		if (oldImage != null)
			oldImage.dispose();
		if (toolkit != null)
			toolkit.dispose();
		super.dispose();
	}

	private void createRestrictionSection(Composite parent) {
		final Section section = toolkit.createSection(parent, Section.TITLE_BAR);

		section.setText(RESTRICTIONS);

		GridData gData = new GridData(GridData.FILL, GridData.FILL, true, false);
		// Each section builder sets the body's layout data and replaces its layout with a new
		// one-column, equal-width grid.
		parent.setLayoutData(gData);
		parent.setLayout(new GridLayout(1, true));
		section.setLayoutData(gData);

		rSectionComposite = toolkit.createComposite(section, SWT.NULL);
		GridLayout gridLayout = new GridLayout(1, false);
		rSectionComposite.setLayout(gridLayout);
		rSectionComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Read-only, wrapping text that starts with NO_RESTRICTIONS until a tool is selected. A
		// selection then shows either the resource warning or None.
		tRestrictions = toolkit.createText(rSectionComposite, NO_RESTRICTIONS, SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		tRestrictions.setBackground(parent.getBackground());
		tRestrictions.getAccessible().addAccessibleListener(new ToolAccessibleListener(RESTRICTIONS));
		GridData gd = new GridData(GridData.FILL_BOTH);
		// A 30-pixel height hint keeps the section short. Longer text scrolls through the V_SCROLL
		// bar.
		gd.heightHint = 30;
		tRestrictions.setLayoutData(gd);

		section.setClient(rSectionComposite);

	}

	private void createAssociationSection(Composite parent) {
		final Section section = toolkit.createSection(parent, Section.TITLE_BAR);

		section.setText(ASSOCIATIONS);

		GridData gData = new GridData(GridData.FILL, GridData.FILL, true, false);
		parent.setLayoutData(gData);
		parent.setLayout(new GridLayout(1, true));
		section.setLayoutData(gData);
		aSectionComposite = toolkit.createComposite(section, SWT.NULL);
		GridLayout assnGL = new GridLayout(1, false);
		aSectionComposite.setLayout(assnGL);
		aSectionComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Starts with NO_TOOLS_ASSOCIATION. The selection listener rewrites and packs this text
		// for each selected tool.
		tAssociations = toolkit.createText(aSectionComposite, NO_TOOLS_ASSOCIATION, SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		tAssociations.getAccessible().addAccessibleListener(new ToolAccessibleListener(ASSOCIATIONS));
		tAssociations.setBackground(parent.getBackground());
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 30;
		tAssociations.setLayoutData(gd);

		section.setClient(aSectionComposite);

	}

	private void createDescriptionSection(Composite parent) {
		final Section section = toolkit.createSection(parent, Section.TITLE_BAR);

		section.setText(DESCRIPTION);

		GridData gData = new GridData(GridData.FILL, GridData.FILL, true, false);
		parent.setLayoutData(gData);
		parent.setLayout(new GridLayout(1, true));
		section.setLayoutData(gData);
		dSectionComposite = toolkit.createComposite(section, SWT.NULL);
		GridLayout dgl = new GridLayout(1, false);
		dSectionComposite.setLayout(dgl);
		dSectionComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Starts with NO_DESCRIPTION_AVAILABLE, which the selection listener also uses when a tool
		// has no description.
		tDescription = toolkit.createText(dSectionComposite, NO_DESCRIPTION_AVAILABLE, SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		tDescription.getAccessible().addAccessibleListener(new ToolAccessibleListener(DESCRIPTION));
		tDescription.setBackground(parent.getBackground());

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 30;
		tDescription.setLayoutData(gd);

		section.setClient(dSectionComposite);

	}

	/**
	 * Creates the launch, feedback and help buttons. Launch and feedback start disabled, and the
	 * selection listener enables them for a real tool.
	 */
	private void createBottomButtons(Composite parent) {

		launchButton = toolkit.createButton(parent, LAUNCH, SWT.PUSH);
		launchButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
		launchButton.setEnabled(false);
		IWorkbench bench = getViewSite().getWorkbenchWindow().getWorkbench();
		launchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A new parameter dialog is made for each click, using the currently selected
				// registration and the workbench.
				final InputParameterDialog dialog = new InputParameterDialog(launchButton.getShell(), bench, tr);
				if (selectedCase != null)
					dialog.setFolderContainer((ILocation) selectedCase.getData(CASE_KEY));
				dialog.open();
			}
		});
		feedbackButton = toolkit.createButton(parent, FEEDBACK, SWT.PUSH);
		feedbackButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
		feedbackButton.setEnabled(false);
		feedbackButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Name and version are joined with no separator. For example, "A" and "2.1" give
				// the context "A2.1".
				String context = tr.getToolName() + tr.getToolVersion();
				final CustomerFeedbackDialog cd = new CustomerFeedbackDialog(feedbackButton.getShell(), context);
				cd.open();
			}

		});
		helpButton = toolkit.createButton(parent, HELP, SWT.PUSH);
		helpButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		// selectedTool is still null while the view is being built, so help always starts disabled
		// here. Later the selection listener turns it on or off.
		if (selectedTool == null || selectedTool.getHelpReference() == null)
			helpButton.setEnabled(false);
		helpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(selectedTool.getHelpReference());
			}
		});
	}

	/**
	 * Gives a control a fixed accessible name, which screen readers announce in place of any
	 * label.
	 */
	class ToolAccessibleListener extends AccessibleAdapter {

		String name;

		public ToolAccessibleListener(String name) {
			this.name = name;
		}

		public void getName(AccessibleEvent e) {
			e.result = name;
		}
	}
}
