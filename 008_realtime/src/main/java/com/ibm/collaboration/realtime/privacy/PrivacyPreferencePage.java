/*
 * Builds a workbench preference page for editing per-user contact lists held in a PrivacyPrefs
 * object. It has up to three tabs: a selective-status (DND) table, a privacy table with an
 * inclusive or exclusive choice, and paired white and black tables for external contacts. init
 * fills prefs from every community's privacy service and from PrivacyHelper, and createContents
 * then builds only the tabs that some community's policy allows. A policy-change listener can add
 * a missing tab later. Contacts enter the tables through quick-find widgets or drag and drop, both
 * routed to add methods that validate them. performOk copies the tables back into prefs and saves
 * them once per community.
 */
package com.ibm.collaboration.realtime.privacy;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventListenerInf;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.NestableGroup;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.PublicGroup;
import com.ibm.collaboration.realtime.people.internal.PersonGroupTransfer;
import com.ibm.collaboration.realtime.people.internal.ui.PersonGroupTable;
import com.ibm.collaboration.realtime.people.internal.ui.TableGroup;
import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.quickfind.QuickFindFilter;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Holds the widgets, the loaded prefs and two flags that decide which tabs exist. The constructor
 * registers the policy listener and dispose removes it. createContents installs the key filter and
 * dispose removes it, so both pairs span the page's whole life.
 */
public class PrivacyPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {
	/**
	 * The page id is the fully qualified class name, so it stays unique as long as the class is
	 * not renamed.
	 */
	public static final String PREF_PAGE_ID = PrivacyPreferencePage.class
			.getName();

	/**
	 * One instance is added to the shell both as a shell listener and as a control listener. On
	 * each resize it gives the two wrapping info labels the current page width and recomputes
	 * their heights, so the wrapped text gets as many lines as it needs at that width.
	 */
	protected class PrivacyShellListener extends ShellAdapter implements
			ControlListener {

		public void controlMoved(ControlEvent e) {
		}

		/**
		 * getWidth subtracts 25 from the page width, so this guard skips resizes while the page is
		 * narrower than 25 pixels. For example, a page still at width 0 gives -25 and nothing is
		 * changed. Each label is null until its tab has been built, hence the null checks. The
		 * final layout calls let the form attachments below the labels move to match the new
		 * heights.
		 */
		public void controlResized(ControlEvent e) {
			// sanity check
			if (getWidth() < 0)
				return;
			Text t = null;
			if (stVersionLbl != null) {
				// Worked example: a page 600 pixels wide gives fd.width 575, and the height
				// becomes the label's wrapped height at 575 pixels.
				FormData fd = (FormData) stVersionLbl.getLayoutData();
				fd.width = getWidth();
				fd.height = stVersionLbl.computeSize(fd.width, SWT.DEFAULT).y;
				stVersionLbl.setLayoutData(fd);
			}
			if (privacyInfoLbl != null) {
				FormData fd = (FormData) privacyInfoLbl.getLayoutData();
				fd.width = getWidth();
				fd.height = privacyInfoLbl.computeSize(fd.width, SWT.DEFAULT).y;
				privacyInfoLbl.setLayoutData(fd);
			}
			if (dndComp != null) {
				dndComp.layout();
			}
			if (whenComp != null) {
				whenComp.layout();
			}
		}
	}

	/**
	 * Root composite returned by createContents. It stays null until then, and the queued
	 * runnables of the policy listener test it so they rebuild nothing before the page exists.
	 */
	private Composite page = null;
	/**
	 * Radio pair in the privacy tab. performOk maps onlyButton to INCLUSIVE and anything else to
	 * EXCLUSIVE.
	 */
	private Button onlyButton, exceptButton;
	/**
	 * remove1 belongs to the DND tab and remove2 to the privacy tab. Both start disabled and are
	 * enabled by their table's selection listener.
	 */
	private Button remove1, remove2;
	/**
	 * Typed as Control because it is a read-only Text on Win32 and a Label elsewhere. Only its
	 * FormData is touched after creation.
	 */
	private Control stVersionLbl;
	private Control privacyInfoLbl;

	// tables and their containers
	private PersonGroupTable dndTable;
	/**
	 * One table per tab. performOk reads each back with getItems, so what the user sees here is
	 * exactly what gets saved.
	 */
	private PersonGroupTable privacyTable;
	private PersonGroupTable whiteListTable;
	private PersonGroupTable blackListTable;
	/**
	 * Each stays null until its tab is built. recreateContents relies on that null to detect a
	 * missing tab, and the Ctrl+F filter checks their visibility to pick a target.
	 */
	private Composite dndComp;
	private Composite whenComp;
	private Composite groupComp;

	/**
	 * Quick-find entry fields, one per table, each a subclass that routes a chosen result to the
	 * matching add method.
	 */
	private QuickFindWidget dndQuickChat;
	private QuickFindWidget privacyQuickChat;
	private QuickFindWidget whiteListQuickChat;
	private QuickFindWidget blackListQuickChat;

	/**
	 * Working copy obtained from PrivacyStorageMgr in init. It is loaded with the remote lists
	 * there, copied into the tables when tabs are built and overwritten from the tables in
	 * performOk.
	 */
	private PrivacyPrefs prefs;
	// Flags to track which tabs we will have - may be modified if policy
	// changes.
	private boolean hasDND;
	/**
	 * Set from policy in createContents. Afterwards only the policy listener changes them, and
	 * only to true. performOk and performDefaults touch a tab's widgets only while its flag is
	 * set.
	 */
	private boolean hasPrivacyList;

	private static final boolean showExternalContactsTab = true;

	// Flag to indicate we prevent adding contacts to the whitelist and
	// blacklist if they are not external contacts.
	private static final boolean whiteAndBlackListAreExternalOnly = true;

	/**
	 * Tab folder shared with recreateContents. Tabs added later are appended at the end, so a DND
	 * tab enabled by policy after creation appears after the external contacts tab rather than
	 * first.
	 */
	private TabFolder tf;

	/**
	 * Filter for quick find - looking for Ctrl-f
	 */
	private final Listener quickFindFilter = new Listener() {
		// Installed as a display-wide KeyDown filter, so it sees every key press in the
		// application while the page is open. Ctrl+F focuses the DND quick-find if that tab is
		// visible, otherwise the privacy quick-find if that tab is visible. The event is cancelled
		// with doit = false even when neither tab is showing, so Ctrl+F does nothing else anywhere
		// while the page is open.
		public void handleEvent(final Event event) {
			if (event.keyCode == 'f'
					&& (event.stateMask & SWT.CONTROL) != 0) {
				if (hasDND && !dndComp.isDisposed() && dndComp.isVisible())
					dndQuickChat.setFocus();
				else if (hasPrivacyList && !whenComp.isDisposed()
						&& whenComp.isVisible())
					privacyQuickChat.setFocus();
				event.doit = false;
			}
		}
	};

	/**
	 * Receives PolicyChanged events from the MessageProcessor registration made in the
	 * constructor. It reacts to only two keys, and only when the new value is Boolean true while
	 * the matching flag is still false. A change to false never removes a tab, and non-Boolean
	 * values are ignored.
	 */
	private final MessageEventListenerInf policyListener = new MessageEventListenerInf() {

		public boolean canBeConsumed() {
			return false;
		}

		public void processEvent(MessageEvent event) {
			if (event.matches(MessageEventConstants.PolicyChanged)) {
				// The policy key and value arrive as untyped event properties, so the key is
				// compared by string and the value is checked with instanceof before use.
				String key = (String) event
						.getProperty("policyKey");
				if ("AllowPrivacyLists".equals(key)) {
					Object obj = event
							.getProperty("policyValue");
					if (obj instanceof Boolean) {
						Boolean value = (Boolean) obj;
						// If there is a change, update the contents of the page
						if (value && (value != hasPrivacyList)) {
							// The flag is set by the queued rebuild once the page exists.
							// recreateContents() reads it to decide which tab to add.
							Display.getDefault().asyncExec(new Runnable() {

								public void run() {
									if (page != null) {
										hasPrivacyList = true;
										recreateContents();
									}
								}
							});
						}
					}
				} else if ("AllowSelectiveStatus".equals(
						key)) {
					Object obj = event
							.getProperty("policyValue");
					if (obj instanceof Boolean) {
						Boolean value = (Boolean) obj;
						// If there is a change, update the contents of the page
						if (value && (value != hasDND)) {
							// Same as the privacy branch: the rebuild is queued with asyncExec so
							// the widgets are created on the UI thread. The page check inside the
							// runnable covers events that arrive before createContents has run.
							Display.getDefault().asyncExec(new Runnable() {

								public void run() {
									if (page != null) {
										hasDND = true;
										recreateContents();
									}
								}
							});
						}
					}
				}
			}
		}
	};

	/**
	 * Create the preference page.
	 */
	public PrivacyPreferencePage() {
		// Registered here and removed in dispose, so the listener only lives as long as the page
		// object.
		MessageProcessor.getInstance().registerEventListener(
				MessageEventConstants.PolicyChanged, policyListener);
	}

	/**
	 * Removal of the key filter is queued with asyncExec just as its addition in createContents
	 * is. Because the queue runs in order, the removal follows the addition even when the page is
	 * disposed before the queued addition has run.
	 */
	public void dispose() {
		if (Display.getDefault() != null)
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					Display.getDefault().removeFilter(SWT.KeyDown,
							quickFindFilter);
				}
			});

		MessageProcessor.getInstance().deRegisterEventListener(
				MessageEventConstants.PolicyChanged, policyListener);
		super.dispose();
	}

	/**
	 * Helper method - called when policy is changed after creation of page
	 */
	private void recreateContents() {
		// Builds only the tabs whose flag is set but whose composite is still null, so repeated
		// policy events never add a second copy of a tab. The steps mirror createContents: create
		// the item and composite, build the widgets, then fill the table from prefs.
		if (hasDND && dndComp == null) {
			TabItem tab = new TabItem(tf, SWT.NONE);
			tab.setText(Messages.PrivacyPreferencePage_0);

			dndComp = new Composite(tf, SWT.NONE);
			tab.setControl(dndComp);
			dndComp.setLayout(new FormLayout());
			createSelectiveStatusTab(dndComp);

			enableDND();
			dndComp.layout();
		}

		if (hasPrivacyList && whenComp == null) {
			TabItem tab = new TabItem(tf, SWT.NONE);
			tab.setText(Messages.PrivacyPreferencePage_4);

			whenComp = new Composite(tf, SWT.NONE);
			tab.setControl(whenComp);
			whenComp.setLayout(new FormLayout());
			createPrivacyTab(whenComp);
			// This tab order starts at groupComp, whereas the one set in createContents starts
			// with privacyInfoLbl.
			whenComp.setTabList(new Control[] { groupComp, privacyQuickChat,
					privacyTable.getTable(), remove2 });

			enableWCSMO();
			whenComp.layout();
		}
		// A full page layout is needed so the folder and any newly appended tab get sized.
		page.layout();
	}

	/**
	 * Create contents of the preference page.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createContents(Composite parent) {
		// Both flags must be computed first, because every tab branch below and the helper methods
		// they call read them.
		hasDND = anyCommunitySupportsSelectStatus();
		hasPrivacyList = anyCommunitySupportsPrivacyList();

		page = new Composite(parent, SWT.NULL);
		GridLayout onlyLayout = new GridLayout();
		page.setLayout(onlyLayout);

		// Size hints: high contrast on Win32 with a system font taller than 23 gives 750 by 650.
		// High contrast with a smaller font sets no hint, so the layout picks the size. Every
		// other case gets 550 by 300.
		GridData onlyData = new GridData(GridData.FILL_BOTH);
		if (SwtUtils.usingHighContrast() && OSUtils.isWin32()) {
			FontData fData = Display.getDefault().getSystemFont()
					.getFontData()[0];
			if (fData.height > 23) {
				onlyData.widthHint = 750;
				onlyData.heightHint = 650;
			}
		} else {
			onlyData.widthHint = 550;
			onlyData.heightHint = 300;
		}
		page.setLayoutData(onlyData);

		// Title shown as a read-only wrapping Text painted with the page background. It gets the
		// same width rules as the page so that it wraps rather than widening the dialog.
		Text stToolBarLbl = new Text(page, SWT.WRAP | SWT.READ_ONLY);
		stToolBarLbl.setBackground(page.getBackground());
		stToolBarLbl.setText(Messages.PrivacyPreferencePage_title);
		GridData toolbarData = new GridData(GridData.FILL_HORIZONTAL);
		if (SwtUtils.usingHighContrast() && OSUtils.isWin32()) {
			FontData fData = Display.getDefault().getSystemFont()
					.getFontData()[0];
			if (fData.height > 23) {
				toolbarData.widthHint = 750;
			}
		} else {
			toolbarData.widthHint = 550;
		}
		stToolBarLbl.setLayoutData(toolbarData);

		tf = new TabFolder(page, SWT.TOP);
		GridData tfData = new GridData(GridData.FILL_BOTH);
		// On Linux only, the folder gets a fixed height hint of 300.
		if (OSUtils.isLinux())
			tfData.heightHint = 300;
		tf.setLayoutData(tfData);

		// tab item 1
		if (hasDND) {
			TabItem tab = new TabItem(tf, SWT.NONE);
			tab.setText(Messages.PrivacyPreferencePage_0);

			dndComp = new Composite(tf, SWT.NONE);
			tab.setControl(dndComp);
			dndComp.setLayout(new FormLayout());
			createSelectiveStatusTab(dndComp);

			enableDND();
			dndComp.layout();
		}

		// tab item 2
		if (hasPrivacyList) {
			TabItem tab = new TabItem(tf, SWT.NONE);
			tab.setText(Messages.PrivacyPreferencePage_4);

			whenComp = new Composite(tf, SWT.NONE);
			tab.setControl(whenComp);
			whenComp.setLayout(new FormLayout());
			createPrivacyTab(whenComp);

			// Explicit tab order for the privacy tab: info text, radio group, quick-find, table,
			// then the remove button.
			whenComp.setTabList(new Control[] { privacyInfoLbl, groupComp,
					privacyQuickChat, privacyTable.getTable(), remove2 });

			enableWCSMO();
			whenComp.layout();
		}

		// The external contacts tab appears when any community allows external communities. There
		// is no enable method for it, so both tables are filled from prefs right here.
		if (showExternalContactsTab()) {
			// tab item 3
			TabItem tab3 = new TabItem(tf, SWT.NONE);
			tab3.setText(Messages.externalContacts);

			Composite extComp = new Composite(tf, SWT.NONE);
			tab3.setControl(extComp);

			FillLayout fLayout = new FillLayout();
			fLayout.type = SWT.VERTICAL;
			extComp.setLayout(fLayout);
			createExternalContactsTab(extComp);

			initWhiteListTable();
			initBlackListTable();
		}

		// One listener serves both shell events and shell resizes. The same instance is also
		// called by the one-shot page resize handler below.
		final PrivacyShellListener lis = new PrivacyShellListener();

		page.getShell().addShellListener(lis);
		page.getShell().addControlListener(lis);
		// One-shot handler: on the first page resize where getWidth is positive, meaning the page
		// is wider than 25 pixels, it applies the label widths and removes itself. Later width
		// changes come through the shell control listener.
		page.addControlListener(new ControlAdapter() {
			public void controlResized(final ControlEvent e) {
				// reset the label width once the page has a size
				if (getWidth() > 0) {
					lis.controlResized(e);
					page.removeControlListener(this);
				}
			}
		});

		// The filter is added asynchronously, and dispose removes it through the same queue so the
		// two steps stay in order.
		if (Display.getDefault() != null)
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					Display.getDefault().addFilter(SWT.KeyDown,
							quickFindFilter);
				}
			});

		return page;
	}

	/**
	 * A vertical FillLayout splits the tab into two equal halves, with the white list on top and
	 * the black list below. Each half has its own FormLayout composite.
	 */
	private void createExternalContactsTab(Composite extComp) {
		Composite whiteComp = new Composite(extComp, SWT.NONE);
		whiteComp.setLayout(new FormLayout());
		createWhiteListTable(whiteComp);

		Composite blackComp = new Composite(extComp, SWT.NONE);
		blackComp.setLayout(new FormLayout());
		createBlackListTable(blackComp);
	}

	/**
	 * Layout chain, top to bottom: description label, user-name label, quick-find, then the table
	 * stretched down to 10 pixels above the remove button, which is pinned 10 pixels from the
	 * bottom. Drops go to WhiteListDropAdapter, and quick-find picks go to
	 * WhiteListQuickFindWidget.
	 */
	private void createWhiteListTable(Composite whiteComp) {
		Label whiteLabel = new Label(whiteComp, SWT.WRAP);
		whiteLabel.setText(Messages.whiteListDesc);

		whiteListTable = new PersonGroupTable(whiteComp, SWT.FULL_SELECTION
				| SWT.BORDER | SWT.MULTI);
		whiteListTable.getTable().setHeaderVisible(true);
		addDropSupport(whiteListTable.getTable(), new WhiteListDropAdapter());
		whiteListTable.getTableViewer().getTable().getAccessible()
				.addAccessibleControlListener(new AccessibleControlAdapter() {

					// Accessible value of the table. When the first selected row holds a
					// TablePerson, the column header texts are joined with commas, so headers
					// "Name" and "Status" give "Name,Status". Any other selection, including none,
					// gives an empty string.
					public void getValue(AccessibleControlEvent e) {
						TableItem[] tiCod = whiteListTable.getTableViewer()
								.getTable().getSelection();
						if (tiCod.length > 0
								&& tiCod[0].getData() instanceof TablePerson) {
							TableColumn[] cols = whiteListTable
									.getTableViewer().getTable().getColumns();
							String result = ""; //$NON-NLS-1$
							if (cols != null && cols.length > 0) {
								result += cols[0].getText();
								for (int i = 1; i < cols.length; i++)
									result += "," + cols[i].getText(); //$NON-NLS-1$
							}
							e.result = result;
						} else
							e.result = ""; //$NON-NLS-1$
					}
				});

		// Quick find widget
		whiteListQuickChat = new WhiteListQuickFindWidget(whiteComp, SWT.NONE);
		whiteListQuickChat.setLayout(new FormLayout());
		whiteListQuickChat.setQuickTextMsg(Messages.pref_quickFindText);

		// Remove person/group button
		Button remove3 = new Button(whiteComp, SWT.PUSH);
		remove3.setText(Messages.removeWhiteList);
		remove3.addSelectionListener(new SelectionAdapter() {

			// Removes every selected row. A null selection is ignored.
			public void widgetSelected(final SelectionEvent e) {
				final Object[] sel = whiteListTable.getSelected();
				if (sel != null) {
					for (int i = 0; i < sel.length; i++)
						whiteListTable.remove(sel[i]);
				}

			}
		});

		Label perName = new Label(whiteComp, SWT.WRAP);
		perName.setText(Messages.userName);

		FormData fd = new FormData();
		fd.top = new FormAttachment(whiteLabel, 5);
		fd.left = new FormAttachment(whiteLabel, 0, SWT.LEFT);
		fd.right = new FormAttachment(40, 0);
		perName.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 10);
		fd.right = new FormAttachment(100, 0);
		whiteLabel.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(perName, 5);
		fd.left = new FormAttachment(whiteLabel, -5, SWT.LEFT);
		fd.right = new FormAttachment(40, 0);
		whiteListQuickChat.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(whiteListQuickChat, 5);
		fd.left = new FormAttachment(whiteLabel, 0, SWT.LEFT);
		// The table stops 25 pixels short of the right edge, while the labels run to the edge.
		fd.right = new FormAttachment(100, -25);
		fd.bottom = new FormAttachment(remove3, -10);
		whiteListTable.getTable().setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(whiteLabel, 0, SWT.LEFT);
		fd.bottom = new FormAttachment(100, -10);
		remove3.setLayoutData(fd);
	}

	/**
	 * Same structure as the white list half, plus a read-only text line between the table and the
	 * remove button that carries a message only in standalone mode.
	 */
	private void createBlackListTable(Composite blackComp) {
		Label blackLabel = new Label(blackComp, SWT.WRAP);
		blackLabel.setText(Messages.blackListDesc);

		blackListTable = new PersonGroupTable(blackComp, SWT.FULL_SELECTION
				| SWT.BORDER | SWT.MULTI);
		blackListTable.getTable().setHeaderVisible(true);
		addDropSupport(blackListTable.getTable(), new BlackListDropAdapter());
		blackListTable.getTableViewer().getTable().getAccessible()
				.addAccessibleControlListener(new AccessibleControlAdapter() {

					public void getValue(AccessibleControlEvent e) {
						TableItem[] tiCod = blackListTable.getTableViewer()
								.getTable().getSelection();
						if (tiCod.length > 0
								&& tiCod[0].getData() instanceof TablePerson) {
							TableColumn[] cols = blackListTable
									.getTableViewer().getTable().getColumns();
							String result = ""; //$NON-NLS-1$
							if (cols != null && cols.length > 0) {
								result += cols[0].getText();
								for (int i = 1; i < cols.length; i++)
									result += "," + cols[i].getText(); //$NON-NLS-1$
							}
							e.result = result;
						} else
							e.result = ""; //$NON-NLS-1$
					}
				});

		// Quick find widget
		blackListQuickChat = new BlackListQuickFindWidget(blackComp, SWT.NONE);
		blackListQuickChat.setLayout(new FormLayout());
		blackListQuickChat.setQuickTextMsg(Messages.pref_quickFindText);

		// Informational text, only filled in when running standalone
		Text stToolBarLbl = new Text(blackComp, SWT.WRAP | SWT.READ_ONLY);
		stToolBarLbl.setBackground(blackComp.getBackground());
		boolean isStandalone = PlatformUtil.isStandalone();
		// Outside standalone mode the text stays empty but is still created and laid out.
		if (isStandalone) {
			stToolBarLbl.setText(Messages.PrivacyPreferencePage_3);
		}

		// Remove person/group button
		Button remove4 = new Button(blackComp, SWT.PUSH);
		remove4.setText(Messages.removeBlackList);
		remove4.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(final SelectionEvent e) {
				final Object[] sel = blackListTable.getSelected();
				if (sel != null) {
					for (int i = 0; i < sel.length; i++)
						blackListTable.remove(sel[i]);
				}

			}
		});

		Label perName = new Label(blackComp, SWT.WRAP);
		perName.setText(Messages.userName);

		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 10);
		fd.right = new FormAttachment(100, 0);
		blackLabel.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(blackLabel, 5);
		fd.left = new FormAttachment(blackLabel, 0, SWT.LEFT);
		fd.right = new FormAttachment(40, 0);
		perName.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(perName, 5);
		fd.left = new FormAttachment(blackLabel, -5, SWT.LEFT);
		fd.right = new FormAttachment(40, 0);
		blackListQuickChat.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(blackListQuickChat, 5);

		fd.left = new FormAttachment(blackLabel, 0, SWT.LEFT);
		fd.right = new FormAttachment(100, -25);
		// In standalone mode the table ends 10 pixels above the info text, which itself sits 10
		// pixels above the button. Otherwise the table is anchored directly to the button.
		if (isStandalone)
			fd.bottom = new FormAttachment(stToolBarLbl, -10);
		else
			fd.bottom = new FormAttachment(remove4, -10);
		blackListTable.getTable().setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(blackLabel, 0, SWT.LEFT);
		fd.bottom = new FormAttachment(remove4, -10);
		fd.right = new FormAttachment(100, 0);
		stToolBarLbl.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(blackLabel, 0, SWT.LEFT);
		fd.bottom = new FormAttachment(100, -10);
		remove4.setLayoutData(fd);
	}

	/**
	 * Registers the table as a drop target for PersonGroupTransfer and TextTransfer, in that order
	 * of preference. Each adapter's drop method handles event data that is either an Object[] or a
	 * tab-separated String.
	 */
	private void addDropSupport(final Control control,
			final DropTargetAdapter adapter) {
		DropTarget dt = new DropTarget(control, DND.DROP_COPY | DND.DROP_MOVE
				| DND.DROP_LINK | DND.DROP_TARGET_MOVE);
		TextTransfer textTransfer = TextTransfer.getInstance();
		PersonGroupTransfer PGTransfer = PersonGroupTransfer.getInstance();
		dt.setTransfer(new Transfer[] { PGTransfer, textTransfer });
		dt.addDropListener(adapter);
	}

	/**
	 * Builds the DND tab: a warning icon at the top left, a wrapping info text beside it, then the
	 * user-name label, the quick-find, the table and a remove button. Every column is attached to
	 * the icon, so the icon's size shifts everything else.
	 */
	private void createSelectiveStatusTab(Composite myComp2) {
		Label warnLabel = new Label(myComp2, SWT.RIGHT);
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 5);
		fd.left = new FormAttachment(0, 5);
		ImageData imgData = Display.getDefault().getSystemImage(
				SWT.ICON_WARNING).getImageData();
		// The system warning icon is scaled to 16 by 16 only when both of its sides exceed 16.
		// Otherwise no image is set and the label shows only its tooltip, while the unscaled width
		// still feeds the table margin below.
		if (imgData.width > 16 && imgData.height > 16) {
			imgData = imgData.scaledTo(16, 16);
			warnLabel.setImage(new Image(null, imgData));
			// The scaled Image is created here and not owned by the label, so it is disposed when
			// the label is disposed to release the native resource.
			warnLabel.addDisposeListener(new DisposeListener() {

				public void widgetDisposed(DisposeEvent e) {
					((Label) e.getSource()).getImage().dispose();
				}
			});
		}
		warnLabel.setToolTipText(Messages.warning);

		warnLabel.setLayoutData(fd);

		if (OSUtils.isWin32()) {
			stVersionLbl = new Text(myComp2, SWT.WRAP | SWT.READ_ONLY);
			((Text) stVersionLbl).setText(Messages.PrivacyPreferencePage_2);
		} else {
			stVersionLbl = new Label(myComp2, SWT.WRAP);
			((Label) stVersionLbl).setText(Messages.PrivacyPreferencePage_2);
		}

		fd = new FormData();
		fd.left = new FormAttachment(warnLabel, 5);
		fd.top = new FormAttachment(0, 5);
		fd.right = new FormAttachment(100, -5);
		// The initial width comes from the page width at creation, which may not yet be final.
		// PrivacyShellListener corrects it on resize.
		fd.width = getWidth();
		stVersionLbl.setLayoutData(fd);

		// label for the table name
		Label tableName = new Label(myComp2, SWT.WRAP);
		tableName.setText(Messages.userName);

		fd = new FormData();
		fd.left = new FormAttachment(warnLabel, 5);
		fd.top = new FormAttachment(stVersionLbl, 10);
		fd.right = new FormAttachment(100, -5);
		tableName.setLayoutData(fd);

		// Quick chat
		dndQuickChat = new DndQuickFindWidget(myComp2, SWT.NONE);
		dndQuickChat.setLayout(new FormLayout());
		dndQuickChat.setQuickTextMsg(Messages.pref_quickFindText);

		fd = new FormData();
		fd.left = new FormAttachment(tableName, -5, SWT.LEFT);
		fd.right = new FormAttachment(40, 0);
		fd.top = new FormAttachment(tableName, 5);
		dndQuickChat.setLayoutData(fd);

		dndTable = new PersonGroupTable(myComp2, SWT.FULL_SELECTION
				| SWT.BORDER | SWT.MULTI);

		// remove person button
		remove1 = new Button(myComp2, SWT.PUSH);
		remove1.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(final SelectionEvent e) {
				final Object[] sel = dndTable.getSelected();
				if (sel != null) {
					for (int i = 0; i < sel.length; i++)
						dndTable.remove(sel[i]);
				}

			}
		});
		remove1.setText(Messages.remove);
		fd = new FormData();
		fd.left = new FormAttachment(warnLabel, 5);
		fd.top = new FormAttachment(dndQuickChat, 5);
		// The right margin depends on the icon width. A scaled icon of 16 gives an offset of -26;
		// an unscaled icon uses its original width.
		fd.right = new FormAttachment(100, -10 - imgData.width);
		fd.bottom = new FormAttachment(remove1, -10);
		dndTable.getTable().setLayoutData(fd);

		dndTable.getTable().setHeaderVisible(true);
		addDropSupport(dndTable.getTable(), new DndDropAdapter());

		fd = new FormData();
		fd.left = new FormAttachment(warnLabel, 5);
		fd.bottom = new FormAttachment(100, -10);
		remove1.setLayoutData(fd);

		// Enable rule for remove1: the selection must be non-empty, and its first element must be
		// either a TablePerson whose community is logged in or a TableGroup wrapping a
		// PublicGroup. checkPersonLoggedIn is called with false so that changing the selection
		// never opens a dialog.
		remove1.setEnabled(false);
		dndTable.getTableViewer().addSelectionChangedListener(
				new ISelectionChangedListener() {

					public void selectionChanged(SelectionChangedEvent event) {
						if (event.getSelection() != null) {
							boolean publicGroupSelected = false;
							Object obj = ((StructuredSelection) event
									.getSelection()).getFirstElement();
							if (obj instanceof TablePerson) {
								Person per = ((TablePerson) obj).getPerson();
								publicGroupSelected = checkPersonLoggedIn(per,
										false);
							} else if (obj instanceof TableGroup) {
								if (((TableGroup) obj).getGroup() instanceof PublicGroup)
									publicGroupSelected = true;
							}
							remove1.setEnabled(!(event.getSelection()
									.isEmpty())
									&& publicGroupSelected);
						} else
							remove1.setEnabled(false);
					}
				});
		// Persons compare by display name and groups by name, using String.compareTo. That compare
		// is case-sensitive, so "Zoe" sorts before "bob". In a mixed pair, a Group first element
		// returns 1 and anything else returns -1, which places groups after persons.
		dndTable.getTableViewer().setSorter(new ViewerSorter() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				if (e1 instanceof Person && e2 instanceof Person) {
					Person p1 = (Person) e1;
					Person p2 = (Person) e2;
					return p1.getDisplayName().compareTo(p2.getDisplayName());
				} else if (e1 instanceof Group && e2 instanceof Group) {
					Group p1 = (Group) e1;
					Group p2 = (Group) e2;
					return p1.getName().compareTo(p2.getName());
				} else {
					if (e1 instanceof Group)
						return 1;
					else
						return -1;
				}
			}
		});
		// Same accessible-value rule as the white and black list tables: comma-joined column
		// headers for a selected person, an empty string otherwise.
		dndTable.getTableViewer().getTable().getAccessible()
				.addAccessibleControlListener(new AccessibleControlAdapter() {

					@Override
					public void getValue(AccessibleControlEvent e) {
						TableItem[] tiCod = dndTable.getTableViewer()
								.getTable().getSelection();
						if (tiCod.length > 0
								&& tiCod[0].getData() instanceof TablePerson) {
							TableColumn[] cols = dndTable.getTableViewer()
									.getTable().getColumns();
							String result = ""; //$NON-NLS-1$
							if (cols != null && cols.length > 0) {
								result += cols[0].getText();
								for (int i = 1; i < cols.length; i++)
									result += "," + cols[i].getText(); //$NON-NLS-1$
							}
							e.result = result;
						} else
							e.result = ""; //$NON-NLS-1$
					}
				});
	}

	/**
	 * Builds the privacy tab with the same icon and margin scheme as the DND tab. A radio group is
	 * added between the info text and the user-name label. The radio states are read from prefs
	 * here, so init must have set prefs before this runs.
	 */
	private void createPrivacyTab(Composite myComp2) {
		Label warnLabel = new Label(myComp2, SWT.RIGHT);
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 5);
		fd.left = new FormAttachment(0, 5);
		ImageData imgData = Display.getDefault().getSystemImage(
				SWT.ICON_WARNING).getImageData();
		if (imgData.width > 16 && imgData.height > 16) {
			imgData = imgData.scaledTo(16, 16);
			warnLabel.setImage(new Image(null, imgData));
			warnLabel.addDisposeListener(new DisposeListener() {

				public void widgetDisposed(DisposeEvent e) {
					((Label) e.getSource()).getImage().dispose();
				}
			});
		}
		warnLabel.setToolTipText(Messages.warning);
		warnLabel.setLayoutData(fd);

		if (OSUtils.isWin32()) {
			privacyInfoLbl = new Text(myComp2, SWT.WRAP | SWT.READ_ONLY);
			((Text) privacyInfoLbl).setText(Messages.PrivacyPreferencePage_6);
		} else {
			privacyInfoLbl = new Label(myComp2, SWT.WRAP);
			((Label) privacyInfoLbl).setText(Messages.PrivacyPreferencePage_6);
		}
		fd = new FormData();
		fd.left = new FormAttachment(warnLabel, 5);
		fd.top = new FormAttachment(0, 5);
		fd.right = new FormAttachment(100, -5);
		fd.width = getWidth();
		privacyInfoLbl.setLayoutData(fd);

		// Create options
		groupComp = new Composite(myComp2, SWT.NONE);
		fd = new FormData();
		fd.left = new FormAttachment(warnLabel, 5);
		fd.top = new FormAttachment(privacyInfoLbl, 5);
		fd.right = new FormAttachment(100, -5);
		groupComp.setLayoutData(fd);
		// groupComp holds only the two radio buttons. Its GridLayout stacks them vertically inside
		// the form-laid-out tab.
		groupComp.setLayout(new GridLayout());

		// label for the table name
		Label tableName = new Label(myComp2, SWT.WRAP);
		tableName.setText(Messages.userName);

		fd = new FormData();
		fd.left = new FormAttachment(warnLabel, 5);
		fd.top = new FormAttachment(groupComp, 5);
		fd.right = new FormAttachment(100, -5);
		tableName.setLayoutData(fd);

		onlyButton = new Button(groupComp, SWT.RADIO);
		onlyButton.setText(Messages.PrivacyPreferencePage_7);
		// A privacy type that is neither INCLUSIVE nor EXCLUSIVE leaves both radios unselected.
		onlyButton
				.setSelection(prefs.getPrivacyType() == PrivacyPrefs.INCLUSIVE);
		GridData data = new GridData(GridData.FILL_BOTH);
		onlyButton.setLayoutData(data);

		exceptButton = new Button(groupComp, SWT.RADIO);
		exceptButton.setText(Messages.PrivacyPreferencePage_8);
		exceptButton
				.setSelection(prefs.getPrivacyType() == PrivacyPrefs.EXCLUSIVE);
		data = new GridData(GridData.FILL_BOTH);
		exceptButton.setLayoutData(data);

		// Quick-find picks route to addToPrivacyList, which checks only login state, anonymity and
		// duplicates.
		privacyQuickChat = new PrivacyQuickFindWidget(myComp2, SWT.NONE);
		privacyQuickChat.setLayout(new FormLayout());
		privacyQuickChat.setQuickTextMsg(Messages.pref_quickFindText);

		fd = new FormData();
		fd.left = new FormAttachment(warnLabel, 0);
		fd.right = new FormAttachment(40, 0);
		fd.top = new FormAttachment(tableName, 5);
		privacyQuickChat.setLayoutData(fd);

		privacyTable = new PersonGroupTable(myComp2, SWT.FULL_SELECTION
				| SWT.BORDER | SWT.MULTI);

		remove2 = new Button(myComp2, SWT.PUSH);
		remove2.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(final SelectionEvent e) {
				final Object[] sel = privacyTable.getSelected();
				if (sel != null) {
					for (int i = 0; i < sel.length; i++)
						privacyTable.remove(sel[i]);
				}
			}
		});
		remove2.setText(Messages.remove);
		fd = new FormData();
		fd.left = new FormAttachment(warnLabel, 5);
		fd.top = new FormAttachment(privacyQuickChat, 5);
		fd.right = new FormAttachment(100, -10 - imgData.width);
		fd.bottom = new FormAttachment(remove2, -10);
		privacyTable.getTable().setLayoutData(fd);

		privacyTable.getTable().setHeaderVisible(true);
		addDropSupport(privacyTable.getTable(), new PrivacyDropAdapter());

		fd = new FormData();
		fd.left = new FormAttachment(warnLabel, 5);
		fd.bottom = new FormAttachment(100, -10);
		remove2.setLayoutData(fd);

		// Same enable rule as remove1: the first selected element must be a logged-in person or a
		// public group.
		remove2.setEnabled(false);
		privacyTable.getTableViewer().addSelectionChangedListener(
				new ISelectionChangedListener() {

					public void selectionChanged(SelectionChangedEvent event) {
						if (event.getSelection() != null) {
							boolean publicGroupSelected = false;
							Object obj = ((StructuredSelection) event
									.getSelection()).getFirstElement();
							if (obj instanceof TablePerson) {
								Person per = ((TablePerson) obj).getPerson();
								publicGroupSelected = checkPersonLoggedIn(per,
										false);
							} else if (obj instanceof TableGroup) {
								if (((TableGroup) obj).getGroup() instanceof PublicGroup)
									publicGroupSelected = true;
							}
							remove2.setEnabled(!(event.getSelection()
									.isEmpty())
									&& publicGroupSelected);
						} else
							remove2.setEnabled(false);
					}
				});
		// Same ordering as the DND table: persons by display name, groups by name, groups after
		// persons.
		privacyTable.getTableViewer().setSorter(new ViewerSorter() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				if (e1 instanceof Person && e2 instanceof Person) {
					Person p1 = (Person) e1;
					Person p2 = (Person) e2;
					return p1.getDisplayName().compareTo(p2.getDisplayName());
				} else if (e1 instanceof Group && e2 instanceof Group) {
					Group p1 = (Group) e1;
					Group p2 = (Group) e2;
					return p1.getName().compareTo(p2.getName());
				} else {
					if (e1 instanceof Group)
						return 1;
					else
						return -1;
				}
			}
		});
		// Same accessible-value rule as the other tables.
		privacyTable.getTableViewer().getTable().getAccessible()
				.addAccessibleControlListener(new AccessibleControlAdapter() {

					@Override
					public void getValue(AccessibleControlEvent e) {
						TableItem[] tiCod = privacyTable.getTableViewer()
								.getTable().getSelection();
						if (tiCod.length > 0
								&& tiCod[0].getData() instanceof TablePerson) {
							TableColumn[] cols = privacyTable.getTableViewer()
									.getTable().getColumns();
							String result = ""; //$NON-NLS-1$
							if (cols != null && cols.length > 0) {
								result += cols[0].getText();
								for (int i = 1; i < cols.length; i++)
									result += "," + cols[i].getText(); //$NON-NLS-1$
							}
							e.result = result;
						} else
							e.result = ""; //$NON-NLS-1$
					}
				});
	}

	/**
	 * Appends the stored selective-status entries without clearing the table first, so callers
	 * that reload it clear it beforehand, as performDefaults does. It does nothing while hasDND is
	 * false.
	 */
	private void enableDND() {
		if (hasDND) {
			dndTable.add(prefs.getSelectiveStatusListAsArray());
			dndComp.redraw();
		}
	}

	/**
	 * Appends the stored privacy list to the privacy table, only while hasPrivacyList is true.
	 */
	private void enableWCSMO() {
		if (hasPrivacyList) {
			privacyTable.add(prefs.getPrivacyList());
			whenComp.redraw();
		}
	}

	/**
	 * The null checks matter because init calls performDefaults before any table exists. prefs is
	 * also null on that first call. The table is cleared before reloading so entries are not
	 * doubled.
	 */
	private void initWhiteListTable() {
		if (whiteListTable != null) {
			whiteListTable.clear();
			if (prefs != null)
				whiteListTable.add(prefs.getWhiteListPersons());
		}
	}

	/**
	 * Same as initWhiteListTable, for the black list.
	 */
	private void initBlackListTable() {
		if (blackListTable != null) {
			blackListTable.clear();
			if (prefs != null)
				blackListTable.add(prefs.getBlackListPersons());
		}
	}

	/**
	 * Initialize the preference page.
	 */
	public void init(IWorkbench workbench) {
		// The order matters here. performDefaults runs while both flags are false and prefs is
		// still null, so only its null-guarded branch can do anything. The prefs are then reset
		// and fetched, and the four remote lists are loaded into them before createContents reads
		// them.
		setPreferenceStore(ImHub.getDefault().getPreferenceStore());
		performDefaults();
		PrivacyStorageMgr.getInstance().resetPrivacyPrefs();
		prefs = PrivacyStorageMgr.getInstance().getPrivacyPrefs();

		getRemotePrivacyList();
		getRemoteSelectiveStatusList();
		getRemoteWhiteList();
		getRemoteBlackList();
	}

	/**
	 * Scans communities until one has AllowExternalCommunities set to true. With no communities,
	 * or a missing or false policy everywhere, the result is false. performOk and performDefaults
	 * call this again instead of remembering the result from createContents.
	 */
	private boolean showExternalContactsTab() {
		boolean showExtContactsTab = false;
		boolean allow = false;

		Iterator comments = CommunityUtil
				.getAllCommunities().iterator();
		while (comments.hasNext()) {
			CommunityInternal comment = (CommunityInternal) comments.next();
			allow = allowExternalCommunity(comment.getId());
			if (allow) {
				break;
			}
		}
		if (allow) {
			showExtContactsTab = true;
		}

		return showExtContactsTab;
	}

	/**
	 * Reads the AwarenessExtNeedPerm policy for one community. A missing policy counts as false.
	 */
	private boolean externalAwarenessNeedsPermission(String commId) {
		// Default to false.
		boolean result = false;
		Policy externalPermPolicy = PolicyCache
				.getInstance()
				.getPolicy(
						commId,
						"AwarenessExtNeedPerm");
		if (externalPermPolicy != null) {
			result = (Boolean) externalPermPolicy.getAttrValue();
		}
		return result;
	}

	/**
	 * Reads the AllowExternalCommunities policy for one community. A missing policy counts as
	 * false.
	 */
	private boolean allowExternalCommunity(String commId) {
		boolean result = false;
		Policy extCommsPolicy = PolicyCache.getInstance().getPolicy(
				commId, "AllowExternalCommunities");
		if (extCommsPolicy != null) {
			result = (Boolean) extCommsPolicy.getAttrValue();

		}
		return result;
	}

	/**
	 * The first community's list replaces the prefs list, and every later one is merged with
	 * addToPrivacyList. For example, with community A's service returning a null list and B's an
	 * exclusive one, A sets nothing for the type, so B's list is merged and sets the type to
	 * EXCLUSIVE. If no list is found, the type keeps whatever value prefs already held.
	 */
	private void getRemotePrivacyList() {
		// The privacy type is taken from the first community that provides
		// a privacy list.
		boolean setType = false;

		Iterator comments = CommunityUtil
				.getAllCommunities().iterator();
		if (comments.hasNext()) {
			CommunityInternal comment = (CommunityInternal) comments.next();
			IPrivacyService privacyService = PrivacyServiceUtil
					.getPrivacyService(comment);
			if (privacyService != null) {
				prefs.setPrivacyList(privacyService.getPrivacyList());
				if (privacyService.getPrivacyList() != null) {
					if (privacyService.getPrivacyList().isExclusive())
						prefs.setPrivacyType(PrivacyPrefs.EXCLUSIVE);
					else
						prefs.setPrivacyType(PrivacyPrefs.INCLUSIVE);
					setType = true;
				}
			}
		}
		while (comments.hasNext()) {
			CommunityInternal comment = (CommunityInternal) comments.next();

			IPrivacyService privacyService = PrivacyServiceUtil
					.getPrivacyService(comment);
			if (privacyService != null) {
				prefs.addToPrivacyList(privacyService.getPrivacyList());
				if (!setType && privacyService.getPrivacyList() != null) {
					prefs
							.setPrivacyType(privacyService.getPrivacyList()
									.isExclusive() ? PrivacyPrefs.EXCLUSIVE
									: PrivacyPrefs.INCLUSIVE);
					setType = true;
				}
			}
		}
	}

	/**
	 * For each community it asks the privacy service for the status lists with display status
	 * "active" and trigger status "busy", and uses only the first one. The first community's list
	 * becomes the prefs list and records its community id mapped to its list id. Later lists are
	 * merged, and their mappings are recorded on the combined list.
	 */
	private void getRemoteSelectiveStatusList() {
		Iterator comments = CommunityUtil
				.getAllCommunities().iterator();
		if (comments.hasNext()) {
			CommunityInternal internal = (CommunityInternal) comments.next();
			IPrivacyService privacyService = PrivacyServiceUtil
					.getPrivacyService(internal);
			if (privacyService != null) {
				StatusList lists[] = privacyService.getByDisplayAndTriggerStatus("active", "busy");
				if (lists.length > 0) {
					prefs.setSelectiveStatusList(lists[0]);
					lists[0].setData(internal.getId(), lists[0].getId());
				}
			}
		}
		while (comments.hasNext()) {
			CommunityInternal internal = (CommunityInternal) comments.next();
			IPrivacyService privacyService = PrivacyServiceUtil
					.getPrivacyService(internal);
			if (privacyService != null) {
				StatusList lists[] = privacyService.getByDisplayAndTriggerStatus("active", "busy");
				if (lists.length > 0) {
					prefs.addToSelectiveStatusList(lists[0]);
					prefs.getCombinedSelectiveStatusList().setData(
							internal.getId(), lists[0].getId());
				}
			}
		}
	}

	/**
	 * White and black lists come already combined from PrivacyHelper instead of being gathered per
	 * community.
	 */
	private void getRemoteWhiteList() {
		StatusList list = PrivacyHelper.getInstance().getCombinedWhiteList();
		prefs.setWhiteList(list);
	}

	private void getRemoteBlackList() {
		StatusList list = PrivacyHelper.getInstance().getCombinedBlackList();
		prefs.setBlackList(list);
	}

	/**
	 * @see IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// pageProcessed stays false when no tab exists, and in that case nothing is saved.
		boolean pageProcessed = false;
		if (hasDND) {
			prefs.setSelectiveStatusList(dndTable.getItems());
			pageProcessed = true;
		}

		if (hasPrivacyList) {
			prefs.setPrivacyList(privacyTable.getItems());

			if (onlyButton.getSelection()) {
				prefs.setPrivacyType(PrivacyPrefs.INCLUSIVE);

				// if user chooses Only and their list is empty, ask before
				// continuing
				if (prefs.getPrivacyList().length == 0) {
					if (!MessageDialog.openQuestion(getShell(),
							Messages.privacy_dialog_title,
							Messages.PrivacyPreferencePage_9))
						return false;
				}
			} else
				prefs.setPrivacyType(PrivacyPrefs.EXCLUSIVE);

			pageProcessed = true;
		}

		if (showExternalContactsTab()) {
			prefs.setWhiteList(whiteListTable.getItems());
			prefs.setBlackList(blackListTable.getItems());
			pageProcessed = true;
		}

		if (pageProcessed) {
			// Each community's id is set as the prefs filter before each save, so saveData runs
			// once per community. clearFilter afterwards leaves prefs unfiltered for later use.
			for (CommunityInternal com : (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities()) {
				prefs.setFilter(com.getId());
				PrivacyStorageMgr.getInstance().saveData(prefs);
			}
			prefs.clearFilter();
		}

		return super.performOk();
	}

	/**
	 * @see PreferencePage#performDefaults()
	 */
	protected void performDefaults() {
		// Runs on the first call from init before createContents, when both flags are false and
		// the tables do not exist. Once the page is built, it reloads the DND table from prefs,
		// selects the "except" radio and empties the privacy table.
		super.performDefaults();

		if (hasDND) {
			dndTable.clear();
			enableDND();
		}

		if (hasPrivacyList) {
			onlyButton.setSelection(false);
			exceptButton.setSelection(true);
			enableWCSMO();
			privacyTable.clear();
		}

		if (showExternalContactsTab()) {
			initWhiteListTable();
			initBlackListTable();
		}
	}

	/**
	 * Example: page bounds 600 pixels wide give 575. Any page narrower than 25 pixels gives a
	 * negative value, which the callers test for.
	 */
	private int getWidth() {
		Rectangle bounds = page.getBounds();
		// Take off some pixels to prevent the existence of a horizontal scroll
		// bar
		return bounds.width - 25;
	}

	/**
	 * Determine if any of the communities support privacy lists - to make
	 * decision on whether or not to show the privacy list tab
	 * 
	 * @return
	 */
	private boolean anyCommunitySupportsPrivacyList() {
		// True as soon as one community allows privacy lists. With no communities the result is
		// false, and the privacy tab is not built.
		boolean result = false;

		for (Community com : (List<Community>) (List) CommunityUtil.getAllCommunities()) {
			result = privacyListAvailable(com.getId());
			if (result)
				break;
		}
		return result;
	}

	/**
	 * Policy "AllowPrivacyLists" determines if privacy lists are available
	 * 
	 * @param id
	 * @return
	 */
	private boolean privacyListAvailable(String id) {
		// A missing AllowPrivacyLists policy counts as false.
		boolean result = false;
		final Policy policy = PolicyCache.getInstance().getPolicy(id,
				"AllowPrivacyLists");
		if (policy != null)
			result = (Boolean) policy.getAttrValue();
		return result;
	}

	/**
	 * Determine if any of the communities support selective status.
	 * 
	 * @return
	 */
	private boolean anyCommunitySupportsSelectStatus() {
		// True as soon as one community passes selectiveStatusAvailable.
		boolean result = false;

		for (Community com : (List<Community>) (List) CommunityUtil.getAllCommunities()) {
			result = selectiveStatusAvailable(com.getId());
			if (result)
				break;
		}
		return result;
	}

	/**
	 * Policy "SelectiveStatusAvailable" determines if selective status is
	 * available
	 * 
	 * @param id
	 * @return
	 */
	private boolean selectiveStatusAvailable(final String id) {
		// Set defaults in case the policy is missing.
		boolean selectiveStatusAvailable = false;
		// Both policies must be present and true. For example, SelectiveStatusAvailable true with
		// AllowSelectiveStatus missing gives false.
		final Policy policy = PolicyCache.getInstance().getPolicy(id,
				"SelectiveStatusAvailable");
		if (policy != null)
			selectiveStatusAvailable = (Boolean) policy.getAttrValue();

		// Also check that we allow it!
		boolean allowSelectiveStatus = false;
		final Policy allowPolicy = PolicyCache.getInstance().getPolicy(id,
				"AllowSelectiveStatus");
		if (allowPolicy != null)
			allowSelectiveStatus = (Boolean) allowPolicy.getAttrValue();

		return (selectiveStatusAvailable && allowSelectiveStatus) ? true
				: false;
	}

	/**
	 * Checks run in this order: already in the white list, community logged in, anonymous, already
	 * in the black list, selective status available, external awareness needs permission. Only
	 * after all of them does the person go to addToWhiteOrBlackList. Each failed check returns,
	 * showing a dialog only when bShowErrors is set.
	 */
	private void addToWhiteList(Person person, boolean bShowErrors) {
		if (whiteListTable.contains(person))
			return;

		if (!checkPersonLoggedIn(person, bShowErrors))
			return;
		if (isAnonymous(person, bShowErrors))
			return;

		if (whiteAndBlackListAreExternalOnly) {
			if (blackListTable.contains(person)) {
				if (bShowErrors) {
					String message = NLS
							.bind(Messages.contactAlreadyInBlackList, person
									.getDisplayName());
					MessageDialog.openError(getShell(), Messages.sametime,
							message);
				}
				return;
			}

			Community comm = CommunityUtil
					.getCommunity(person.getCommunityId());
			if (!selectiveStatusAvailable(comm.getId())) {
				if (bShowErrors) {
					String message = NLS.bind(
							Messages.selectiveStatusNotSupported,
							new String[] { person.getDisplayName(),
									comm.getHost() });
					MessageDialog.openError(getShell(), Messages.sametime,
							message);
				}
				return;
			}

			// A community whose external awareness does not need permission is rejected with the
			// same message as a community without selective status.
			if (!externalAwarenessNeedsPermission(comm.getId())) {
				if (bShowErrors) {
					String message = NLS.bind(
							Messages.selectiveStatusNotSupported,
							new String[] { person.getDisplayName(),
									comm.getHost() });
					MessageDialog.openError(getShell(), Messages.sametime,
							message);
				}
				return;
			}

			addToWhiteOrBlackList(whiteListTable, person, bShowErrors);
		} else
			whiteListTable.add(person);
	}

	/**
	 * Mirror of addToWhiteList, with the two lists swapped for the cross-list check.
	 */
	private void addToBlackList(Person person, boolean bShowErrors) {
		if (blackListTable.contains(person))
			return;

		if (!checkPersonLoggedIn(person, bShowErrors))
			return;
		if (isAnonymous(person, bShowErrors))
			return;

		if (whiteAndBlackListAreExternalOnly) {
			if (whiteListTable.contains(person)) {
				if (bShowErrors) {
					String message = NLS
							.bind(Messages.contactAlreadyInWhiteList, person
									.getDisplayName());
					MessageDialog.openError(getShell(), Messages.sametime,
							message);
				}
				return;
			}

			Community comm = CommunityUtil
					.getCommunity(person.getCommunityId());
			if (!selectiveStatusAvailable(comm.getId())) {
				if (bShowErrors) {
					String message = NLS.bind(
							Messages.selectiveStatusNotSupported,
							new String[] { person.getDisplayName(),
									comm.getHost() });
					MessageDialog.openError(getShell(), Messages.sametime,
							message);
				}
				return;
			}

			if (!externalAwarenessNeedsPermission(comm.getId())) {
				if (bShowErrors) {
					String message = NLS.bind(
							Messages.selectiveStatusNotSupported,
							new String[] { person.getDisplayName(),
									comm.getHost() });
					MessageDialog.openError(getShell(), Messages.sametime,
							message);
				}
				return;
			}

			addToWhiteOrBlackList(blackListTable, person, bShowErrors);
		} else
			blackListTable.add(person);
	}

	/**
	 * The final gate: only persons reporting isExternal are added, whichever table is passed in.
	 * The anonymity check repeats the one the callers already made.
	 */
	private void addToWhiteOrBlackList(PersonGroupTable table, Person person,
			boolean bShowErrors) {
		if (isAnonymous(person, bShowErrors))
			return;

		if (person.isExternal())
			table.add(person);
		else if (bShowErrors) {
			String message = NLS.bind(Messages.contactIsNotExternal, person
					.getDisplayName());
			MessageDialog.openError(getShell(), Messages.sametime, message);
		}
	}

	/**
	 * Takes only the group's direct persons from getPersons and adds each one silently. The DND
	 * and privacy paths, by contrast, expand a NestableGroup with getAllPersons.
	 */
	private void addToWhiteList(Group group) {
		Person[] pArray = group.getPersons();
		for (int i = 0; i < pArray.length; i++)
			addToWhiteList(pArray[i], false);
	}

	/**
	 * Same as the white list group add: direct members only, with errors suppressed.
	 */
	private void addToBlackList(Group group) {
		Person[] pArray = group.getPersons();
		for (int i = 0; i < pArray.length; i++)
			addToBlackList(pArray[i], false);
	}

	/**
	 * A PublicGroup is added whole, once its community is logged in. Any other group is expanded
	 * into persons, all nested persons for a NestableGroup, and each is added silently.
	 * checkPublicGroupLoggedIn shows its error dialog regardless of any bShowErrors setting.
	 */
	private void addToDndList(Group group) {
		if (!(group instanceof PublicGroup)) {
			Person[] pArray;
			if (group instanceof NestableGroup)
				pArray = ((NestableGroup) group).getAllPersons();
			else
				pArray = group.getPersons();
			for (int i = 0; i < pArray.length; i++)
				addToDndList(pArray[i], false);
		} else {
			if (checkPublicGroupLoggedIn((PublicGroup) group))
				dndTable.add(group);
		}
	}

	/**
	 * Rejects duplicates, persons whose community is logged out, anonymous persons and persons
	 * whose community lacks selective status. Each rejection shows a dialog only when bShowErrors
	 * is set.
	 */
	private void addToDndList(Person person, boolean bShowErrors) {
		if (dndTable.contains(person))
			return;
		if (!checkPersonLoggedIn(person, bShowErrors))
			return;
		if (isAnonymous(person, bShowErrors))
			return;
		Community community = CommunityUtil
				.getCommunity(person.getCommunityId());
		if (!selectiveStatusAvailable(community.getId())) {
			if (bShowErrors) {
				String message = NLS.bind(
						Messages.selectiveStatusNotSupported, new String[] {
								person.getDisplayName(),
								community.getHost() });
				MessageDialog.openError(getShell(), Messages.sametime, message);
			}
			return;
		}

		dndTable.add(person);
	}

	private void addToPrivacyList(Group group) {
		if (!(group instanceof PublicGroup)) {
			Person[] pArray;
			if (group instanceof NestableGroup)
				pArray = ((NestableGroup) group).getAllPersons();
			else
				pArray = group.getPersons();
			for (int i = 0; i < pArray.length; i++)
				addToPrivacyList(pArray[i], false);
		} else {
			if (checkPublicGroupLoggedIn((PublicGroup) group))
				privacyTable.add(group);
		}
	}

	/**
	 * Unlike the DND path, the privacy list does not check selective-status policy. Only
	 * duplicates, login state and anonymity are checked.
	 */
	private void addToPrivacyList(Person person, boolean bShowErrors) {
		if (privacyTable.contains(person))
			return;

		if (!checkPersonLoggedIn(person, bShowErrors))
			return;

		if (isAnonymous(person, bShowErrors))
			return;

		privacyTable.add(person);
	}

	/**
	 * Checks the login state of the person's own community. The message is built either way but
	 * shown only when bShowErrors is set.
	 */
	private boolean checkPersonLoggedIn(Person p, boolean bShowErrors) {
		boolean bValid = true;
		Community com = (Community) CommunityUtil
				.getCommunity(p.getCommunityId());
		if (!com.isLoggedIn()) {
			String message = NLS.bind(Messages.cannotadduser, new String[] { p
					.getDisplayName() });
			if (bShowErrors)
				MessageDialog.openError(getShell(), Messages.sametime, message);
			bValid = false;
		}
		return bValid;
	}

	/**
	 * Returns true for anonymous persons so that callers stop. The dialog is gated by bShowErrors.
	 */
	private boolean isAnonymous(Person p, boolean bShowErrors) {
		boolean anon = false;
		if (PeopleUtil.isAnonymous(p)) {
			anon = true;
			if (bShowErrors)
				MessageDialog.openError(getShell(), Messages.sametime,
						Messages.anonCantBeAddedToList);
		}

		return anon;
	}

	/**
	 * Unlike checkPersonLoggedIn, this always shows its error dialog when the community is logged
	 * out.
	 */
	private boolean checkPublicGroupLoggedIn(PublicGroup pg) {
		boolean bValid = true;
		Community com = (Community) CommunityUtil.getCommunity(pg.getCommunityId());
		if (!com.isLoggedIn()) {
			MessageDialog.openError(getShell(), Messages.sametime, NLS.bind(
					Messages.cannotaddpublicgroup, new String[] { pg.getName() }));
			bValid = false;
		}
		return bValid;
	}

	/**
	 * Setting filter to this makes the widget's own isAllowable decide which quick-find results
	 * are offered. The constructor also sets searchEnabled to false.
	 */
	private class WhiteListQuickFindWidget extends QuickFindWidget implements
			QuickFindFilter {

		public WhiteListQuickFindWidget(final Composite parent, int style) {
			super(parent, style);
			// filter will only show external Persons!
			this.filter = this;
			searchEnabled = false;
		}

		/**
		 * A null result is unhandled. A Person is added with error dialogs, while a Group adds its
		 * direct members silently. The field is cleared in every non-null case.
		 */
		@Override
		public boolean handleSelection(QuickFindResult result) {
			// approved - process
			if (result == null)
				return STATUS_UNHANDLED;
			Object data = result.getData();
			if (data instanceof Person) {
				// Call to overloaded method.
				addToWhiteList((Person) data, true);
				clear();
				return STATUS_HANDLED;
			} else if (data instanceof Group) {
				// user picked a group!!
				addToWhiteList((Group) data);
				clear();
				return STATUS_HANDLED;
			}

			clear();
			return STATUS_UNHANDLED;
		}

		/**
		 * Only Person results that report isExternal pass. Groups and all other data are rejected.
		 */
		public boolean isAllowable(QuickFindResult item) {
			boolean result = false;
			Object data = item.getData();
			if (data instanceof Person) {
				// only allow external people
				Person person = (Person) data;
				if (whiteAndBlackListAreExternalOnly)
					result = person.isExternal();
			}
			return result;
		}
	}

	/**
	 * Inherits the external-only filter and overrides only handleSelection to target the black
	 * list.
	 */
	private class BlackListQuickFindWidget extends WhiteListQuickFindWidget {

		public BlackListQuickFindWidget(Composite parent, int style) {
			super(parent, style);
			filter = this;
		}

		@Override
		public boolean handleSelection(QuickFindResult result) {
			if (result == null)
				return STATUS_UNHANDLED;

			Object data = result.getData();
			if (data instanceof Person) {
				// Call to overloaded method.
				addToBlackList((Person) data, true);
				clear();
				return STATUS_HANDLED;
			} else if (data instanceof Group) {
				// user picked a group!!
				addToBlackList((Group) data);
				clear();
				return STATUS_HANDLED;
			}

			clear();
			return STATUS_UNHANDLED;
		}

	}

	/**
	 * No filter is set here, unlike the white list widget.
	 */
	private class DndQuickFindWidget extends QuickFindWidget {

		public DndQuickFindWidget(final Composite parent, int style) {
			super(parent, style);
		}

		@Override
		public boolean handleSelection(QuickFindResult result) {
			// approved - process
			if (result == null)
				return STATUS_UNHANDLED;
			Object data = result.getData();
			if (data instanceof Person) {
				// user picked a person!
				// Call to overloaded method.
				addToDndList((Person) data, true);
				clear();
				return STATUS_HANDLED;
			} else if (data instanceof Group) {
				// user picked a group!!
				addToDndList((Group) data);
				clear();
				return STATUS_HANDLED;
			}

			clear();
			return STATUS_UNHANDLED;
		}
	}

	private class PrivacyQuickFindWidget extends QuickFindWidget {

		public PrivacyQuickFindWidget(final Composite parent, int style) {
			super(parent, style);
		}

		/**
		 * A Person is added with error dialogs, and a Group is expanded or kept whole by
		 * addToPrivacyList(Group). This widget returns STATUS_HANDLED even for data that is
		 * neither a Person nor a Group.
		 */
		@Override
		public boolean handleSelection(QuickFindResult result) {
			// Handle person
			if (result == null)
				return STATUS_UNHANDLED;
			Object data = result.getData();
			if (data instanceof Person) {
				// user picked a person!
				// Call to overloaded method.
				addToPrivacyList((Person) data, true);
				clear();
				return STATUS_HANDLED;
			} else if (data instanceof Group) {
				// user picked a group!!
				addToPrivacyList((Group) data);
				clear();
				return STATUS_HANDLED;
			}

			clear();
			return STATUS_HANDLED;
		}
	}

	/**
	 * Drop data is either an Object[] of persons and groups or a tab-separated string of person
	 * ids.
	 */
	private class WhiteListDropAdapter extends DropTargetAdapter {
		@Override
		public void drop(final DropTargetEvent event) {
			// when user drops person/group into the whitelist table
			// one of the entries is a person, add it
			if (event.data instanceof Object[]) {
				Object[] persons = (Object[]) event.data;
				for (int i = 0; i < persons.length; i++) {
					if (persons[i] instanceof Person) {
						// Call to overloaded method.
						boolean bShowErrors = (persons.length == 1) ? true
								: false;
						addToWhiteList((Person) persons[i], bShowErrors);
					} else if (persons[i] instanceof Group) {
						// user picked a group!!
						addToWhiteList((Group) persons[i]);
					}
				}
				return;
			}

			if (event.data instanceof String) {
				final StringTokenizer blTokenized = new StringTokenizer(
						(String) event.data, "\t");
				while (blTokenized.hasMoreTokens()) {
					final PersonInternal blP = PeopleUtil
							.getPersonById(blTokenized.nextToken());
					// Call to overloaded method.
					addToWhiteList(blP, blTokenized.hasMoreElements() ? false
							: true);
				}
				return;
			}
		}
	}

	private class BlackListDropAdapter extends DropTargetAdapter {
		@Override
		public void drop(final DropTargetEvent event) {
			// when user drops person/group into the blacklist table
			// one of the entries is a person, add it
			if (event.data instanceof Object[]) {
				Object[] persons = (Object[]) event.data;
				for (int i = 0; i < persons.length; i++) {
					if (persons[i] instanceof Person) {
						// Call to overloaded method.
						boolean bShowErrors = (persons.length == 1) ? true
								: false;
						addToBlackList((Person) persons[i], bShowErrors);
					} else if (persons[i] instanceof Group) {
						// user picked a group!!
						addToBlackList((Group) persons[i]);
					}
				}
				return;
			}

			if (event.data instanceof String) {
				final StringTokenizer blTokenized = new StringTokenizer(
						(String) event.data, "\t");
				while (blTokenized.hasMoreTokens()) {
					final PersonInternal blP = PeopleUtil
							.getPersonById(blTokenized.nextToken());
					// Call to overloaded method.
					addToBlackList(blP, blTokenized.hasMoreElements() ? false
							: true);
				}
				return;
			}
		}
	}

	/**
	 * Object[] drops go through the validating addToDndList methods.
	 */
	private class DndDropAdapter extends DropTargetAdapter {
		@Override
		public void drop(final DropTargetEvent event) {
			// when user drops person/group into the dnd table
			// one of the entries is a person, add it
			if (event.data instanceof Object[]) {
				Object[] persons = (Object[]) event.data;
				for (int i = 0; i < persons.length; i++) {
					if (persons[i] instanceof Person) {
						// Call to overloaded method.
						boolean bShowErrors = (persons.length == 1) ? true
								: false;
						addToDndList((Person) persons[i], bShowErrors);
					} else if (persons[i] instanceof Group) {
						// user picked a group!!
						addToDndList((Group) persons[i]);
					}
				}
				return;
			}

			if (event.data instanceof String) {
				final StringTokenizer blTokenized = new StringTokenizer(
						(String) event.data, "\t");
				while (blTokenized.hasMoreTokens()) {
					final PersonInternal blP = PeopleUtil
							.getPersonById(blTokenized.nextToken());
					// For string drops, each person is added unless prefs.statusListContains
					// reports them.
					if (!prefs.statusListContains(blP))
						dndTable.add(blP);
				}
				return;
			}
		}
	}

	/**
	 * Same dispatch as the other adapters. Object[] drops go through addToPrivacyList.
	 */
	private class PrivacyDropAdapter extends DropTargetAdapter {
		@Override
		public void drop(final DropTargetEvent event) {
			// when user drops person/group into the privacy table
			// one of the entries is a person, add it
			if (event.data instanceof Object[]) {
				Object[] persons = (Object[]) event.data;
				for (int i = 0; i < persons.length; i++) {
					if (persons[i] instanceof Person) {
						// Call to overloaded method.
						boolean bShowErrors = (persons.length == 1) ? true
								: false;
						addToPrivacyList((Person) persons[i], bShowErrors);
					} else if (persons[i] instanceof Group) {
						// user picked a group!!
						addToPrivacyList((Group) persons[i]);
					}
				}
				return;
			}

			if (event.data instanceof String) {
				final StringTokenizer blTokenized = new StringTokenizer(
						(String) event.data, "\t");
				while (blTokenized.hasMoreTokens()) {
					final PersonInternal blP = PeopleUtil
							.getPersonById(blTokenized.nextToken());
					// For string drops, each person is added unless prefs.privacyListContains
					// reports them.
					if (!prefs.privacyListContains(blP))
						privacyTable.add(blP);
				}
				return;
			}
		}
	}
}
