/*
 * Shows the people that pass the installed filter as a grid of cells (MatrixBuddiesList), with a
 * size slider row laid out above it. createPartControl reads the stored size from the plugin
 * preference store; moving the slider writes the new size back and resizes the cells. refreshNow
 * rebuilds the grid from the list data, keeping the previously selected person selected when
 * possible. addFilter has to be called before a refresh adds anyone, because a null filter leaves
 * the grid empty. When SHOW_SLIDER is false, the slider is still created, but the matrix covers it
 * and is the only tab stop.
 */
package com.ibm.collaboration.realtime.matrix;

import com.ibm.collaboration.realtime.buddycloud.CloudSliderControl;
import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.filter.MultiListFilter;
import com.ibm.collaboration.realtime.filteredbuddies.BuddyListView;
import com.ibm.collaboration.realtime.filteredbuddies.MultiView;
import com.ibm.collaboration.realtime.filteredbuddies.SecondaryTextUtil;
import com.ibm.collaboration.realtime.filteredbuddies.SortableKey;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.PeopleCacheMgr;
import com.ibm.collaboration.realtime.primarybuddies.ExtPrimaryBuddiesPlugin;
import com.ibm.collaboration.realtime.primarybuddies.strings.Messages;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class MatrixView extends BuddyListView
{
	private static final Logger logger = Logger.getLogger(MatrixView.class.getName());

	public static final String MATRIX_SIZE = "matrixsize"; //$NON-NLS-1$

	private static final int MAX_SIZE = 12;
	private static final int OFFSET_SIZE = 5;

	private static boolean SHOW_SLIDER = false;

	/**
	 * Root composite returned by getControl; it holds the slider and the matrix in a FormLayout.
	 */
	private Composite comp;

	private Composite slider;
	private CloudSliderControl scale;
	private MatrixBuddiesList matrix;

	private MultiListFilter filter;

	/**
	 * Shared by createPartControl, the slider listener and createSlider, so it must be set before
	 * createSlider runs.
	 */
	private int currentSize;

	public MatrixView(MultiView multiView) {
		super(multiView);
	}

	@Override
	public void addFilter(MultiListFilter filter)
	{
		this.filter = filter;
	}

	@Override
	public void createPartControl(Composite stackComposite)
	{
		logger.log(Level.FINE, "Enter createPartControl(Composite stackComposite) method"); //$NON-NLS-1$

		comp = new Composite(stackComposite, SWT.NONE);
		FormLayout layout = new FormLayout();
		comp.setLayout(layout);

		currentSize = ExtPrimaryBuddiesPlugin.getDefault().getPreferenceStore().getInt(MATRIX_SIZE);

		// Convert the stored image size into a slider position
		if (SHOW_SLIDER)
		{
			// With the slider shown, the preference holds a pixel size; for example, 48 becomes
			// (48 - 24) / 2 = 12, which is MAX_SIZE.
			currentSize = (currentSize - 24) / 2;
		}

		// Add the size slider
		slider = createSlider(comp);
		FormData fd0 = new FormData();
		fd0.top = new FormAttachment(0, 0);
		fd0.left = new FormAttachment(0, 0);
		fd0.right = new FormAttachment(100, 0);
		slider.setLayoutData(fd0);

		matrix = new MatrixBuddiesList(comp, 65538, ExtPrimaryBuddiesPlugin.getDefault().getPreferenceStore());

		FormData fd1 = new FormData();
		if (SHOW_SLIDER)
		{
			// Only when the slider is visible does the matrix start below it, with a 5 pixel gap.
			fd1.top = new FormAttachment(slider, OFFSET_SIZE);
		}
		else
		{
			fd1.top = new FormAttachment(0, 0);
		}
		fd1.left = new FormAttachment(0, 0);
		fd1.bottom = new FormAttachment(100, 0);
		fd1.right = new FormAttachment(100, 0);
		matrix.setLayoutData(fd1);

		// Without the slider both children are attached at the top, so raising the matrix in
		// z-order makes it hide the slider.
		matrix.moveAbove(slider);

		if (!SHOW_SLIDER)
		{
			// Keeps keyboard focus from moving into the hidden slider controls.
			comp.setTabList(new Control[] { matrix });
		}
	}

	@Override
	public ISelectionProvider getSelectionProvider()
	{
		return matrix;
	}

	/**
	 * Builds a row of a smaller label, the scale and a larger label, and paints the composite,
	 * both labels and the parent with the scale's bgTop colour.
	 */
	private Composite createSlider(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FormLayout());

		Label smaller = new Label(composite, SWT.NONE);
		smaller.setText(Messages.SmallerLabelText);
		scale = new CloudSliderControl(composite, SWT.HORIZONTAL);
		scale.setMaximum(MAX_SIZE);
		composite.setBackground(scale.bgTop);
		smaller.setBackground(scale.bgTop);
		parent.setBackground(scale.bgTop);

		Label larger = new Label(composite, SWT.NONE);
		larger.setText(Messages.LargerLabelText);
		larger.setBackground(scale.bgTop);

		FormData fd0 = new FormData();
		fd0.top = new FormAttachment(scale, 0, SWT.CENTER);
		fd0.left = new FormAttachment(0, OFFSET_SIZE);
		smaller.setLayoutData(fd0);

		FormData fd1 = new FormData();
		fd1.top = new FormAttachment(0, 0);
		fd1.left = new FormAttachment(smaller, 10);
		fd1.right = new FormAttachment(larger, -10);
		scale.setLayoutData(fd1);

		FormData fd2 = new FormData();
		fd2.top = new FormAttachment(scale, 0, SWT.CENTER);
		fd2.right = new FormAttachment(100, -OFFSET_SIZE);
		larger.setLayoutData(fd2);

		// Depends on currentSize having been read and converted in createPartControl before this
		// call.
		scale.setSelection(currentSize);

		scale.addMouseMoveListener(new MouseMoveListener()
		{
			public void mouseMove(MouseEvent e)
			{
				// Mouse moves fire constantly, so the preference is stored and the cells resized
				// only when the scale position has actually changed.
				if (currentSize != scale.getSelection())
				{
					currentSize = scale.getSelection();
					ExtPrimaryBuddiesPlugin.getDefault().getPreferenceStore().setValue(MATRIX_SIZE, currentSize);
					setSize(currentSize);
				}
			}
		});

		return composite;

	}

	/**
	 * Size 0 switches the matrix to type 2 without setting image dimensions. Any other size sets
	 * square image dimensions and type 1, then asks for a refresh.
	 */
	private void setSize(int size)
	{
		if (size == 0)
		{
			matrix.setType(2);
		}
		else
		{

			int value = size;
			if (SHOW_SLIDER)
			{
				// Inverse of the conversion in createPartControl; for example, slider position 6
				// gives 24 + 12 = 36 pixel images.
				value = 24 + (size * 2);
			}
			matrix.setImageDims(new Point(value, value));
			matrix.setType(1);
		}

		refresh();
	}

	@Override
	public Control getControl()
	{
		return comp;
	}

	@Override
	public Control getContent()
	{
		return matrix.getContent();
	}

	@Override
	public MultiListFilter getFilter()
	{
		return filter;
	}

	@Override
	public boolean hasPhotoSupport()
	{
		return false;
	}

	@Override
	protected void clear()
	{
		matrix.removeAll();
	}

	@Override
	protected void refreshNow()
	{
		logger.log(Level.FINE, "Enter refreshNow() method"); //$NON-NLS-1$

		// Remember the current selection
		Person selectedContact = null;
		// Only the first element is kept, and only if it is a PartnerNode, so that it can be
		// reselected after the grid is rebuilt.
		ISelection selection = matrix.getSelection();
		if (selection instanceof StructuredSelection)
		{
			Object selObj = ((StructuredSelection) selection).getFirstElement();
			if (selObj instanceof PartnerNode)
			{
				PartnerNode contact = (PartnerNode) selObj;
				selectedContact = contact.getPerson();
			}
		}

		matrix.removeAll();
		BuddyList buddyList = getListData();
		if (buddyList != null)
		{

			// Passed to getAllPersons so that a person reachable through several partners is
			// listed once.
			boolean excludeDuplicatePartners = true;
			Person[] allPpl = buddyList.getAllPersons(excludeDuplicatePartners);

			PeopleCacheMgr peopleCacheMgr = PeopleCacheMgr.getInstance();

			logger.log(Level.FINE, "allPpl[] size=" + allPpl.length); //$NON-NLS-1$
			// Keyed by SortableKey, so two people with equal keys leave only the later one in the
			// table.
			Hashtable persons = new Hashtable();
			if (filter != null)
			{
				for (int i = 0; i < allPpl.length; i++)
				{
					if (filter.isVisible(allPpl[i]) && allPpl[i] != null)
					{

						// Requests the people cache lookup before the sort key is computed,
						// because directory info may still be missing.
						peopleCacheMgr.lookupNeeded(allPpl[i]);
						SortableKey sortKey = SecondaryTextUtil.getSortableKey(allPpl[i]);
						// A null key would make Hashtable.put throw, so such people are left out
						// of the grid.
						if (sortKey != null)
						{

							logger.log(Level.FINE, "allPpl[" + i + "]=" + allPpl[i].getId()); //$NON-NLS-1$ //$NON-NLS-2$
							// Log when the directory info has not been retrieved yet
							if (allPpl[i].getDirectoryInfo() == null)
							{
								logger.log(Level.FINE, "allPpl[" + i + "]=" + allPpl[i].getId() + " DirectoryInfo is null"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							}
							persons.put(sortKey, allPpl[i]);
						}
					}
				}
			}
			if (persons.size() > 0)
			{
				matrix.addPersons(persons, 0);
				if (selectedContact != null)
				{
					matrix.selectPerson(selectedContact);
					matrix.setCursor(selectedContact);
				}
				else
				{
					try
					{
						// Hashtable iteration follows hash order, not sort order, so the person
						// chosen here is not necessarily the first cell shown; any exception is
						// ignored and leaves nothing selected.
						Object first = persons.keySet().iterator().next();
						Person item = (Person) persons.get(first);
						matrix.selectPerson(item);
						matrix.setCursor(item);
					}
					catch (Exception e)
					{
					}
				}
			}
			else
			{
				// Nothing was added, so only a repaint is needed to show the empty grid.
				matrix.redraw();
			}

		}
		else
		{
			matrix.redraw();
		}
		// Lays the composite out again, since the number of cells may have changed.
		comp.layout();
	}

	@Override
	public void updatePersonStatus(Person person, String status)
	{
		// A status change triggers a full refresh rather than an update of one cell.
		refresh();
	}
	@Override
	public void refreshPerson(Person person)
	{
		// Redraws only the given person's cell; the true flag is passed as is.
		matrix.updatePerson(person,true);
	}
	/**
	 * True only when the current filter includes the PrimaryBuddiesFilter default instance; false
	 * when no filter is set.
	 */
	public boolean isShowingPrimaryContacts()
	{
		if(getFilter() == null) {
			return false;
		} else {
		return getFilter().containsNodeFilter(PrimaryBuddiesFilter.getDefault());
		}
	}

	public IMenuManager getContextMenu() {
		return matrix.getContextMenu();
	}
}
