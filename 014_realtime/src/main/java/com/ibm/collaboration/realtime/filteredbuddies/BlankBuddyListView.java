/*
 * Shows a placeholder buddy-list view: one wrapped text label on a list-coloured composite, with
 * no selection provider, context menu, photos or per-person rows. The composite can take focus: it
 * paints a focus rectangle while focused, redraws when focus changes and gives the label text to
 * accessibility clients. The label is also a drop target. Dropped persons and groups are merged
 * into a set of unique persons and handed to the filter of the parent's selected view, not to this
 * view's own filter. setText wraps text to the label's current width before showing it.
 */
package com.ibm.collaboration.realtime.filteredbuddies;

import com.ibm.collaboration.realtime.filter.MultiListFilter;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.PublicGroup;
import com.ibm.collaboration.realtime.people.internal.PersonGroupTransfer;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class BlankBuddyListView extends BuddyListView {
	public final static String ID = "com.ibm.collaboration.realtime.filteredbuddies.BlankBuddyListView";  //$NON-NLS-1$

	private Composite comp;
	private Label label;
	/**
	 * Stored by addFilter and returned by getFilter; the drop handler does not use it.
	 */
	private MultiListFilter filter;

	public BlankBuddyListView(MultiView multiView) {
		super(multiView);
	}

	public void addFilter(MultiListFilter filter) {
		this.filter = filter;
	}

	
	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		// The composite is the control that getControl returns to the multiview.
		comp = new Composite(parent, SWT.NONE);
		comp.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 2;
		gridLayout.marginWidth = 2;
		gridLayout.marginTop = 2;
		gridLayout.marginLeft = 2;
		gridLayout.marginHeight = 2;
		comp.setLayout(gridLayout);

		// SWT.WRAP together with FILL_BOTH lets the label fill the composite and span several
		// lines.
		label = new Label(comp, SWT.WRAP);
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		label.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		label.setLayoutData(gd);

		// Must run after the label exists, because the drop target is attached to the label.
		setupDragAndDropSupport();
		
		// Add focus support to the composite
		comp.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
		     }
		});
		comp.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// Allow control to switch focus within composite
				if (e.keyCode == SWT.TAB)
				  comp.traverse(e.detail);
			}	
		});		
        comp.addPaintListener(new PaintListener() {
        	// Draws the focus rectangle over the whole client area only while the composite has
        	// focus. The focus listener's redraws make it appear and disappear.
        	public void paintControl(PaintEvent e) {
        		if (comp.isFocusControl()) {
        			Rectangle bnds = comp.getClientArea();
        			e.gc.drawFocus(bnds.x, bnds.y, bnds.width, bnds.height);
        		}
        	}
        });
        // Runs after the label is created, since refreshNow redraws the label.
        refreshNow();
        comp.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				comp.redraw();
			}
			public void focusGained(FocusEvent e) {
				comp.redraw();
			}
        });
        comp.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            // Screen readers get the label's current text as the composite's name.
            public void getName(AccessibleEvent e) {
                e.result = label.getText();
            }
        });			
	}

	/**
	 * Returns null because this view has no selectable items.
	 */
	public ISelectionProvider getSelectionProvider() {
		return null;
	}

	/**
	 * Returns the composite holding this view's content.
	 */
	public Control getControl() {
		return comp;
	}

	public MultiListFilter getFilter() {
		return filter;
	}

	public boolean hasPhotoSupport() {
		return false;
	}

	/**
	 * Empties the label and redraws it at once, through setText's default refresh.
	 */
	protected void clear() {
		setText("");
	}

	protected void refreshNow() {
		label.redraw();
	}

	/**
	 * Left empty because no persons are drawn here.
	 */
	public void updatePersonStatus(Person person, String statCode) {
	}	
	
    public void setText(String text) {
    	setText(text, true);
    }
    
    /**
     * Measures the text with a GC on the label and wraps it to the label's current bounds width,
     * then disposes the GC. With forceRefresh false the redraw is left to the caller.
     */
    public void setText(String text, boolean forceRefresh) {
    	GC gc = new GC(label);
    	label.setText(SwtUtils.wrapText(gc, text, label.getBounds().width,
    						            	true));
    	gc.dispose();
    	if (forceRefresh)
    		refreshNow();
    }
    
    /**
     * Accepts copy or move drops of PersonGroupTransfer data only.
     */
    private void setupDragAndDropSupport() {
		DropTarget target = new DropTarget(label, DND.DROP_COPY
				| DND.DROP_MOVE);
		Transfer[] transferTypes = new Transfer[] { PersonGroupTransfer
				.getInstance() };
		target.setTransfer(transferTypes);
		target.addDropListener(new DropTargetAdapter() {
			public void dragEnter(DropTargetEvent event) {
				// Refuses the drop by setting DROP_NONE when the filter of the parent's selected
				// view does not support drag and drop.
				if (!getParentView().getSelectedView().getFilter().supportsDragAndDrop()) {
					event.detail = DND.DROP_NONE;
				}
			}

			public void drop(DropTargetEvent event) {
				// Persons are added directly, private groups through getAllPersons and public
				// groups through getPersons, and other objects are ignored. The HashSet drops
				// duplicates by Person equality, so dropping person A with a private group holding
				// A and B yields A and B once each.
				if (event.data instanceof Object[]) {
					Set uniquePersons = new HashSet();
					Object[] dropData = (Object[]) event.data;
					for (int i = 0; i < dropData.length; i++) {
						if (dropData[i] instanceof Person) {
							uniquePersons.add((Person) dropData[i]);
						} else if (dropData[i] instanceof PrivateGroup) {
							Person[] persons = ((PrivateGroup) dropData[i])
									.getAllPersons();
							for (int j = 0; j < persons.length; j++) {
								uniquePersons.add(persons[j]);
							}
						} else if (dropData[i] instanceof PublicGroup) {
							Person[] persons = ((PublicGroup) dropData[i])
									.getPersons();
							for (int j = 0; j < persons.length; j++) {
								uniquePersons.add(persons[j]);
							}
						}
					}
					// Goes to the filter of the parent's selected view, and is called even when
					// the set is empty.
					getParentView().getSelectedView().getFilter().addPersons(
							(Person[]) uniquePersons
									.toArray(new Person[uniquePersons
											.size()]));
				}
			}
		});
    }

	/**
	 * Returns null because this view offers no context menu.
	 */
	public IMenuManager getContextMenu() {
		return null;
	}
}
