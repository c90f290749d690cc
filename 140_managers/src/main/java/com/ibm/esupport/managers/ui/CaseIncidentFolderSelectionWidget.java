/*
 * Builds an SWT panel that lets the user pick a case, incident or folder from a tree of cases and
 * create new ones inline. A constructor looks up the case manager service, local or remote, into
 * the shared static cms; createWidget then lays out the tree, three create buttons and an empty
 * bottom area. Each create button fills that bottom area with a name field and its own create
 * button, whose handler writes through cms, saves the owning case and reselects the new node. Tree
 * selection updates container, which getContainer hands back to the caller.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.casemgr.CaseAlreadyExistsException;
import com.ibm.esupport.managers.casemgr.CaseException;
import com.ibm.esupport.managers.casemgr.CaseManagerService;
import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.casemgr.ICaseArtifact;
import com.ibm.esupport.managers.casemgr.ICaseManagerService;
import com.ibm.esupport.managers.casemgr.IFolder;
import com.ibm.esupport.managers.casemgr.IFolderContainer;
import com.ibm.esupport.managers.casemgr.IIncident;
import com.ibm.esupport.managers.casemgr.remote.CaseManagerServiceRemoteProxy;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class CaseIncidentFolderSelectionWidget {

	private final static String className = "com.ibm.esupport.managers.ui.CaseIncidentFolderSelectionWidget";
	private final static Logger logger = Logger.getLogger( className );
	
	Composite parent;
	Composite bottomComposite; 
	
	/**
	 * Static, so all instances share one service reference and each constructor's lookup replaces
	 * the previous one; null means the remote lookup failed, and createWidget then shows a message
	 * instead of the tree.
	 */
	protected static ICaseManagerService cms = null;
	
	Tree tree;
	TreeViewer treeViewer;
	
	Button createCaseButton;
	Button createIncidentButton;
	Button createFolderButton;
	
	Button OKButton = null;
	Button CancelButton = null;

	Image[] icons;
	
	ICaseArtifact artifact;
	
	/**
	 * Last IFolderContainer selected in the tree, set by TreeViewerSelectionListener; it stays
	 * null until a selection is made, and the folder and incident handlers do nothing while it is
	 * null.
	 */
	IFolderContainer container;
	/**
	 * Case looked up by name in setOriginalContainer; tree selection never changes it.
	 */
	IFolderContainer originalContainer;
	
	/**
	 * Chooses the remote proxy over the local service; it must be assigned before
	 * intializeCaseManager runs, which is why the constructors set it first.
	 */
	boolean isRemoteCaseMgr = false;
	
	public CaseIncidentFolderSelectionWidget( Composite parent ) {
		this.parent = parent;
		intializeCaseManager();
	}
	
	public CaseIncidentFolderSelectionWidget(Composite parent, boolean isRemoteCaseMgr) {
		this.parent = parent;
		this.isRemoteCaseMgr = isRemoteCaseMgr;
		intializeCaseManager();
	}
	
	public CaseIncidentFolderSelectionWidget( Composite parent, String caseName ) {
		this.parent = parent;
		intializeCaseManager();
		// setOriginalContainer reads cms, so the service lookup on the line before has to come
		// first.
		setOriginalContainer( caseName );
	}
	
	public CaseIncidentFolderSelectionWidget(Composite parent, String caseName, boolean isRemoteCaseMgr) {

		this.parent = parent;
		
		this.isRemoteCaseMgr = isRemoteCaseMgr;
		intializeCaseManager();
		setOriginalContainer( caseName );
	}
	
	private void intializeCaseManager() {	
		
		// A failed remote lookup is logged and clears cms; createWidget treats a
		// null cms as an unreachable case manager.
		if(!isRemoteCaseMgr)
			cms = CaseManagerService.getCaseManagerService();
		else {
			try {
				cms = CaseManagerServiceRemoteProxy.getCaseManagerService();
			} catch (CaseException e) {
				cms = null;
				// Logged at FINER, below the default logging level, so the user learns of the
				// failure only through the message createWidget shows.
				logger.logp(Level.FINER,className,"initializeCaseManager", e.getMessage());
			}
		}
	}
	
	/**
	 * Must run before any show*Section call, because it creates tree, treeViewer and
	 * bottomComposite, which those methods and their handlers use. The parent gets a one-column
	 * grid; the upper row is a two-column grid with the tree (200 by 200 hint) on the left and a
	 * column of create buttons on the right, and bottomComposite sits below it.
	 */
	public void createWidget() {
		parent.setLayout( new GridLayout( 1, true ) );
		parent.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		Composite upperComposite = new Composite( parent, SWT.NONE );
		upperComposite.setLayout( new GridLayout( 2, false ) );
		upperComposite.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		GridData treeLayout = new GridData( GridData.FILL_BOTH );
		treeLayout.widthHint = 200;
		treeLayout.heightHint = 200;
		if(cms != null) {
			tree = new Tree( upperComposite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER );
			tree.setLayoutData( treeLayout );
			// Icons are registered with the tree's display here, before the label provider asks
			// ResourceManagementUIHelper.getIcon for them.
			ResourceManagementUIHelper.initIcons(tree.getDisplay());
			icons = ResourceManagementUIHelper.getIcons();
			treeViewer = new TreeViewer( tree );
			treeViewer.setContentProvider( new CaseFolderContentProvider() );
			treeViewer.setLabelProvider( new CaseFolderLabelProvider() );		
			treeViewer.addSelectionChangedListener( new TreeViewerSelectionListener() );
			treeViewer.addDoubleClickListener(new TreeDoubleClickListener());		
			// The list returned by listCases becomes the viewer's input and is handed to the
			// content provider for the top level.
			treeViewer.setInput( cms.listCases() );
		}
		else{ // display remote case manager failed message
			// Without a service there is no tree, so tree and treeViewer stay null; the create
			// buttons are disabled at the end of this method, so none of the create sections can
			// be opened from them.
			Text remoteCaseFailToLoad = new Text( upperComposite, SWT.WRAP );
			remoteCaseFailToLoad.setLayoutData( treeLayout );
			remoteCaseFailToLoad.setText(UIStrings.REMOTE_CASE_FAILED_TO_LOAD);
			remoteCaseFailToLoad.setEditable( false );
			remoteCaseFailToLoad.setBackground(Display.getCurrent().getSystemColor( SWT.COLOR_WHITE));
		}
		Composite buttons = new Composite( upperComposite, SWT.NONE );
		buttons.setLayout( new GridLayout( 1, true ) );
		buttons.setLayoutData( new GridData( GridData.VERTICAL_ALIGN_BEGINNING ) );
		
		createCaseButton = new Button( buttons, SWT.PUSH );
		createCaseButton.setText( UIStrings.CaseIncidentFolderSelectionWidget_CREATE_NEW_CASE );
		// The three create buttons act as a mode switch: after any press only the pressed button
		// is disabled, marking which section is showing, and the shell is packed so the new
		// controls fit.
		createCaseButton.addSelectionListener( new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// the other "create new" buttons become available again
				createIncidentButton.setEnabled( true );
				createFolderButton.setEnabled( true );
				// this button is disabled as part of displaying the "show new case" widgets
				createCaseButton.setEnabled( false );
				// showing the new case widgets
				showNewCaseSection();
				// make sure that all elements are now visible
				parent.getShell().pack();
			}

			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		
		createIncidentButton = new Button( buttons, SWT.PUSH );
		createIncidentButton.setText( UIStrings.CaseIncidentFolderSelectionWidget_CREATE_NEW_INCIDENT ); 
		createIncidentButton.addSelectionListener( new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// all other buttons except this button are now enabled
				createCaseButton.setEnabled( true );
				createFolderButton.setEnabled( true );
				// this button is disabled to reflect showing of the "Show new incident" widgets
				createIncidentButton.setEnabled( false );
				// showing the incident creation widgets
				showNewIncidentSection();
				parent.getShell().pack();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		createFolderButton = new Button( buttons, SWT.PUSH );
		createFolderButton.setText( UIStrings.CaseIncidentFolderSelectionWidget_CREATE_NEW_FOLDER );
		createFolderButton.addSelectionListener( new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// enabling other buttons
				createIncidentButton.setEnabled( true );
				createCaseButton.setEnabled( true );
				// disabling to show current display
				createFolderButton.setEnabled( false );
				showNewFolderSection();
				parent.getShell().pack();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		// Starts empty; each show*Section call disposes its children and refills it with a caption
		// spanning both columns and a row holding the name field and its create button.
		bottomComposite = new Composite( parent, SWT.NONE );
		bottomComposite.setLayout( new GridLayout( 2, false ) );
		GridData bottomLayoutData = new GridData( GridData.FILL_BOTH );
		bottomLayoutData.grabExcessHorizontalSpace = true;
		bottomComposite.setLayoutData( bottomLayoutData );
		
		// if the Remote Case Manager is Unreachable we disable all the buttons
		if(cms == null){
			createCaseButton.setEnabled( false );
			createIncidentButton.setEnabled( false );
			createFolderButton.setEnabled( false );
		}
	}
	
	/**
	 * Displays widgets to accept the folder name from the user.
	 * 
	 */
	public void showNewFolderSection() {
		// clears all controls from previous display
		clearBottomSection();
		
		// A read-only Text given the parent's background serves as the caption.
		Text newFolderName = new Text( bottomComposite, SWT.NONE );
		newFolderName.setText(UIStrings.CaseIncidentFolderSelectionWidget_LABEL_NEW_FOLDER_NAME);
		newFolderName.setEditable( false );
		newFolderName.setBackground( newFolderName.getParent().getBackground() );
		GridData newFoldertNamelayoutData = new GridData();
		newFoldertNamelayoutData.horizontalSpan = 2;
		newFolderName.setLayoutData( newFoldertNamelayoutData );
		
		Text folderName = new Text( bottomComposite, SWT.BORDER );
		folderName.setBackground(bottomComposite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		GridData textLayoutData = new GridData();
		textLayoutData.widthHint = 150;
		folderName.setLayoutData( textLayoutData );
		folderName.setFocus();
		
		// Starts disabled; the key listener below enables it only while the trimmed name is
		// non-empty.
		final Button createButton = new Button( bottomComposite, SWT.NONE );
		createButton.setEnabled( false );
		createButton.setText( UIStrings.CaseIncidentFolderSelectionWidget_CREATE_FOLDER );
		createButton.addListener( SWT.Selection,
				new Listener() {

					// Reads the name at click time; the checks below all run before any cms write,
					// and each failed check puts focus back in the name field without creating
					// anything.
					public void handleEvent(Event e) {
						String str = folderName.getText();
						IFolder folder = null;
						// Nothing is created until a container is selected in the tree. The new
						// folder is persisted by saving its owning case.
						if (container == null) {
							folderName.setFocus();
							return;
						}
						// getParentCase walks up from the selected container; selecting a folder
						// inside an incident inside a case yields that case.
						ICase caseToSaveLater = getParentCase( container );
						if ((str == null) ||  (str.trim().length() == 0)) {
							MenuHelper.errorDialog(UIStrings.CaseIncidentFolderSelectionWidget_FOLDER_NAME_CANNOT_BE_EMPTY);
							folderName.setFocus();
							return;
						}
						try {
							str = str.trim();
							// Duplicates are found by looking up the trimmed name in the selected
							// container; a hit shows an error instead of creating.
							folder = cms.getFolder(str, container);
							if (folder != null) {
								MenuHelper.errorDialog(UIStrings.CaseIncidentFolderSelectionWidget_FOLDER_ALREADY_EXISTS);
								folderName.setFocus();	
								return;
							}
							folder = cms.createNewFolder(str, container);
							cms.saveCase(caseToSaveLater);
							// Refreshing first makes the new folder a tree item before
							// setSelection reveals and selects it; the selection listener then
							// makes it the current container.
							treeViewer.refresh(cms.listCases());
							treeViewer.setSelection(new StructuredSelection(folder), true);
							// Success returns the panel to its idle state: controls gone, this
							// section's button usable again, and Enter going to OK if one was
							// registered.
							clearBottomSection();
							createFolderButton.setEnabled( true );
							if(OKButton !=null){
								bottomComposite.getShell().setDefaultButton(OKButton);
							}
						} catch (CaseException e1) {
							MenuHelper.errorDialog(e1.getLocalizedMessage());
						}finally{
							// Runs after every path through the try, including the duplicate-name
							// return and a CaseException.
							tree.setFocus();
						}
					}
				});
		
		// display the "Create Folder" button to be invoked if the user hits <CR>
		folderName.addKeyListener( new KeyListener() {

			public void keyPressed(KeyEvent e) {
				
			}

			public void keyReleased(KeyEvent e) {
				
				// Checked again on every key release: non-blank text enables create and makes it
				// the shell's default button, so Enter creates; blank text disables it and gives
				// Enter back to OK, if setOKButton supplied one.
				if(folderName != null && folderName.getText().trim().length() != 0 ) {
					if(createButton != null)
						createButton.setEnabled(true);
					bottomComposite.getShell().setDefaultButton(createButton);
				} else {
					if(createButton != null)
						createButton.setEnabled(false);
					if(OKButton !=null){
						bottomComposite.getShell().setDefaultButton(OKButton);
					}
				}
			}
			
		});
		// The button was just disabled, so this makes OK the default when one is registered.
		if(createButton.isEnabled())
			bottomComposite.getShell().setDefaultButton(createButton);
		else{
			if(OKButton !=null){
				bottomComposite.getShell().setDefaultButton(OKButton);
			}
		}
		
		// Lays out the new controls within bottomComposite so they appear without waiting for a
		// resize.
		Control[] controls = new Control[] { newFolderName, newFolderName, folderName, createButton };
		bottomComposite.layout(controls);
	}
	
	/**
	 * Climbs getParent links until it reaches an ICase or a node with no parent, then returns that
	 * case, or null when the top node is not a case. The argument must not be null, which both
	 * create handlers check before calling.
	 */
	public ICase getParentCase( IFolderContainer container ) {
		while( container.getParent() != null && !(container instanceof ICase) ) {
			container = container.getParent();
		}
		if( container instanceof ICase ) { 
			return (ICase)container;
		} else {
			return null;
		}
	}
	
	/**
	 * Displays widgets to accept the incident name from the user.
	 *
	 */
	public void showNewIncidentSection() {
		// clear previous controls
		clearBottomSection();
		
		Label newFolderName = new Label( bottomComposite, SWT.NONE );
		newFolderName.setText(UIStrings.CaseIncidentFolderSelectionWidget_LABEL_NEW_INCIDENT_NAME);
		GridData newFoldertNamelayoutData = new GridData();
		newFoldertNamelayoutData.horizontalSpan = 2;
		newFolderName.setLayoutData( newFoldertNamelayoutData );
		
		// Same field and key handling as the folder section; only the create action differs.
		Text folderName = new Text( bottomComposite, SWT.BORDER );
		folderName.setBackground(bottomComposite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		GridData textLayoutData = new GridData();
		textLayoutData.widthHint = 150;
		folderName.setLayoutData( textLayoutData );
		folderName.setFocus();
		
		final Button createButton = new Button( bottomComposite, SWT.NONE );
		createButton.setEnabled( false );
		createButton.setText( UIStrings.CaseIncidentFolderSelectionWidget_CREATE_INCIDENT );
		createButton.addListener( SWT.Selection,
				new Listener() {

					// An incident is attached to the case itself, so a selection that resolves to
					// no case stops here just as an empty selection does.
					public void handleEvent(Event e) {
						String str = folderName.getText();
						IIncident incident = null;
						ICase caseToSaveLater = container == null ? null : getParentCase( container );
						if (caseToSaveLater == null) {
							folderName.setFocus();
							return;
						}
						if ((str == null) ||  (str.trim().length() == 0)){
							MenuHelper.errorDialog(UIStrings.CaseIncidentFolderSelectionWidget_INCIDENT_NAME_CANNOT_BE_EMPTY);
							folderName.setFocus();
							return;
						}
						try {
							str = str.trim();
							// The duplicate check is keyed by the case's display name and the
							// trimmed incident name, so it is scoped to the whole case found
							// above.
							if (cms.getIncident(caseToSaveLater.getDisplayName(),str) != null) {
								MenuHelper.errorDialog(UIStrings.CaseIncidentFolderSelectionWidget_INCIDENT_ALREADY_EXISTS);
								folderName.setFocus();	
								return;
							}
							// Created under the case whichever folder or incident inside it was
							// selected.
							incident = cms.createNewIncident(str, caseToSaveLater);
							cms.saveCase(caseToSaveLater);
							treeViewer.refresh(cms.listCases());
							treeViewer.setSelection(new StructuredSelection(incident), true);
							clearBottomSection();
							createIncidentButton.setEnabled( true );
							if(OKButton !=null){
								bottomComposite.getShell().setDefaultButton(OKButton);
							}
						} catch (CaseException e1){
							MenuHelper.errorDialog(e1.getLocalizedMessage());
						}finally{
							tree.setFocus();
						}
					}
				});
		
		// add a listener on the text area to disable the create button until some text is typed in
		folderName.addKeyListener( new KeyListener() {

			public void keyPressed(KeyEvent e) {
				
			}

			public void keyReleased(KeyEvent e) {
				if(folderName != null && folderName.getText().trim().length() != 0 ) {
					if(createButton != null)
						createButton.setEnabled(true);
					bottomComposite.getShell().setDefaultButton(createButton);
				} else {
					if(createButton != null)
						createButton.setEnabled(false);
					if(OKButton !=null){
						bottomComposite.getShell().setDefaultButton(OKButton);
					}
				}
			}
			
		});
		if(createButton.isEnabled())
			bottomComposite.getShell().setDefaultButton(createButton);
		else {
			if(OKButton !=null){
				bottomComposite.getShell().setDefaultButton(OKButton);
			}
		}
		Control[] controls = new Control[] { newFolderName, newFolderName, folderName, createButton };
		bottomComposite.layout(controls);
	}
	
	/**
	 * Displays widgets to accept the case name from the user.
	 * 
	 */
	public void showNewCaseSection() {
		// clear previous controls
		clearBottomSection();
		
		Label newFolderName = new Label( bottomComposite, SWT.NORMAL );
		newFolderName.setText( UIStrings.CaseIncidentFolderSelectionWidget_LABEL_NEW_CASE_NAME );
		GridData newFoldertNamelayoutData = new GridData();
		newFoldertNamelayoutData.horizontalSpan = 2;
		newFolderName.setLayoutData( newFoldertNamelayoutData );
		
		Text caseName = new Text( bottomComposite, SWT.BORDER );
		caseName.setBackground(bottomComposite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		GridData textLayoutData = new GridData();
		textLayoutData.widthHint = 150;
		caseName.setLayoutData( textLayoutData );
		caseName.setFocus();
		
		// Case creation needs no tree selection, and its handler does no blank-name check of its
		// own; the key listener below keeps this button disabled while the trimmed text is blank.
		final Button createButton = new Button( bottomComposite, SWT.PUSH );
		createButton.setEnabled( false );
		createButton.setText( UIStrings.CaseIncidentFolderSelectionWidget_CREATE_CASE );
		createButton.addListener( SWT.Selection,
				new Listener() {

					public void handleEvent(Event e) {
						ICase _case = null;
						String str = caseName.getText().trim();
						try {
							// A duplicate name comes back from the service as
							// CaseAlreadyExistsException and is shown as a fixed message below;
							// any other CaseException shows its own text.
							_case = cms.createNewCase( str );
							cms.saveCase(_case);
							// Replacing the input with a fresh listCases result puts the new case
							// at the top level before it is selected.
							treeViewer.setInput( cms.listCases() );
							treeViewer.setSelection(new StructuredSelection(_case), true);
							createCaseButton.setEnabled( true );
							clearBottomSection();
							if(OKButton !=null){
								bottomComposite.getShell().setDefaultButton(OKButton);
							}
						} catch (CaseException ce ) {
							String error_msg;
							if (ce instanceof CaseAlreadyExistsException) {
								error_msg = UIStrings.CaseIncidentFolderSelectionWidget_CASE_NAME_ALREADY_EXISTS;
							} else {
								error_msg = ce.getLocalizedMessage();
							}
							MenuHelper.errorDialog(error_msg);
						}
							finally{
								tree.setFocus();
							}
						// Runs after both success and failure, refreshing the tree once more from
						// the service.
						treeViewer.refresh(cms.listCases());
					}
				});
		
		caseName.addKeyListener( new KeyListener() {

			public void keyPressed(KeyEvent e) {
				
			}

			public void keyReleased(KeyEvent e) {
				if(caseName != null && caseName.getText().trim().length() != 0 ) {
					if(createButton != null)
						createButton.setEnabled(true);
					bottomComposite.getShell().setDefaultButton(createButton);
				} else {
					if(createButton != null)
						createButton.setEnabled(false);
					if(OKButton !=null){
						bottomComposite.getShell().setDefaultButton(OKButton);
					}
				}
			}
		});
		if(createButton.isEnabled())
			bottomComposite.getShell().setDefaultButton(createButton);
		else {
			if(OKButton !=null){
				bottomComposite.getShell().setDefaultButton(OKButton);
			}
		}
		Control[] controls = new Control[] { newFolderName, caseName };
		bottomComposite.layout(controls);
	}
	
	/**
	 * clears the bottom composite
	 */
	public void clearBottomSection() {
		// Disposing every child leaves bottomComposite empty; the show*Section methods call this
		// before refilling it, and the create handlers call it after a successful create.
		Control[] controls = bottomComposite.getChildren();
		for( int i = 0; i < controls.length; i++ ) {
			controls[i].dispose();
		}
	}

	/**
	 * Adds a right-aligned OK and Cancel pair; both dispose the given composite and neither
	 * changes container. These buttons are not stored in OKButton or CancelButton, which only
	 * setOKButton and setCancelButton assign.
	 */
	public void createDialogButtons( final Composite parent ) {
		Composite buttons = new Composite( parent, SWT.NONE );
		buttons.setLayout( new GridLayout( 2, false ) );
		GridData buttonsLayoutData = new GridData();
		buttonsLayoutData.horizontalAlignment = GridData.END;
		buttons.setLayoutData( buttonsLayoutData );
		
		Button okButton = new Button( buttons, SWT.PUSH );
		okButton.setText( UIStrings.CaseIncidentFolderSelectionWidget_OK );
		okButton.addListener( SWT.Selection, new org.eclipse.swt.widgets.Listener() {
			public void handleEvent(Event e) {
				parent.dispose();
			}
		});
		
		Button cancelButton = new Button( buttons, SWT.PUSH );
		cancelButton.setText( UIStrings.CaseIncidentFolderSelectionWidget_CANCEL );
		cancelButton.addListener( SWT.Selection, new org.eclipse.swt.widgets.Listener() {
			public void handleEvent(Event e) {
				parent.dispose();
			}
		});
	}
	
	public IFolderContainer getContainer() {
		return container;
	}
	
	/**
	 * Needs a prior tree selection, since container is null until then.
	 */
	public String getContainerAsString() {
		return container.toString();
	}

	public void setOriginalContainer( String caseName ) {
		// Stores whatever cms returns for the name; without a service nothing is stored.
		if (cms != null)
			originalContainer = cms.getCase( caseName );
	}
	
	public IFolderContainer getOriginalContainer() {
		return originalContainer;
	}
	
	/**
	 * Keeps container on the last selected IFolderContainer; an empty selection, whose first
	 * element is null, or an element of another type leaves it unchanged.
	 */
	public class TreeViewerSelectionListener implements ISelectionChangedListener {

		public void selectionChanged( SelectionChangedEvent event ) {
			Object selection = ((IStructuredSelection)event.getSelection()).getFirstElement();
			if( selection instanceof IFolderContainer ) {
				container = (IFolderContainer)selection;
			}
		}
	}

	/**
	 * OKButton becomes the shell's default button whenever a create section has no name typed or a
	 * create succeeds; while it is null those steps leave the default button alone.
	 */
	public void setOKButton( Button okButton ) {
		OKButton = okButton;
	}
	
	public void setCancelButton( Button cancelButton ) {
		CancelButton = cancelButton;
	}
}
