/*
 * Shows the links and files recorded for one chat person in a three-column table (date, name,
 * location), with a wrapping message label in the same composite that replaces the table while
 * nothing is available or while resources load. setChatPersonHistory, setVisible and
 * transcriptWasDeleted all go through showView. showView either sets the viewer input straight
 * from a history whose resources are already loaded, or schedules a background FindableJob that
 * fetches them and posts them back to the UI thread. Selecting a row selects the same-day
 * transcript in the owning ChatHistoryTable's person viewer, and double-clicking opens a link in
 * the browser or launches a file. The isVisible flag and the chatPersonHistory field are shared by
 * showView and the job; the job drops its result if the history changed after it was scheduled.
 */
package com.ibm.collaboration.realtime.chat.logging.ui;

import com.ibm.collaboration.realtime.chat.logging.IChatFolderResource;
import com.ibm.collaboration.realtime.chat.logging.IChatPersonHistory;
import com.ibm.collaboration.realtime.chat.logging.IChatPersonHistory2;
import com.ibm.collaboration.realtime.chat.logging.IChatTranscript;
import com.ibm.collaboration.realtime.chat.logging.ui.strings.Messages;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.G11nUtils;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.GregorianCalendar;
import com.ibm.rcp.jface.viewers.TableViewer;
import com.ibm.rcp.swt.swidgets.table.STable;
import com.ibm.rcp.swt.swidgets.table.STableColumn;
import com.ibm.rcp.swt.swidgets.table.STableItem;

import java.io.File;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * The table viewer with person links in it
 */
public class PersonLinksTable {
    /**
     * Its input is always an IChatFolderResource array or null, because the content provider casts
     * the input to that array type.
     */
    private TableViewer tableViewer;
    /**
     * Short date format from G11nUtils, used both for the date column text and for measuring how
     * wide the date column must be.
     */
    private final DateFormat datef;
    private Composite fullComp;
    private Label lblMessageArea;
    /**
     * True while the page is shown; setChatPersonHistory and transcriptWasDeleted only reload
     * through showView when this is set.
     */
    private boolean isVisible;
    private ChatHistoryTable chatHistoryTable;
    /**
     * Null when the supplied history is not an IChatPersonHistory2; FindableJob compares its own
     * snapshot with this field by identity to detect stale results.
     */
    private IChatPersonHistory2 chatPersonHistory;

    /**
     * @param chatHistoryTable - the chat history table
     * @param composite - the parent composite
     * @param style - the table style
     */
    @SuppressWarnings("synthetic-access")
    public PersonLinksTable(final ChatHistoryTable chatHistoryTable, final Composite composite, final int style) {
        datef = DateFormat.getDateInstance(G11nUtils.getShortDateFormat());
        this.chatHistoryTable = chatHistoryTable;

        // Holds both the table and the message label; showView keeps exactly one of them visible.
        fullComp = new Composite(composite, SWT.NONE);
        fullComp.addListener(SWT.Resize, new Listener(){
            @Override
            public void handleEvent(final Event event) {
                fullComp.update();
            }
        });

        tableViewer = new TableViewer(fullComp, SWT.H_SCROLL|SWT.SINGLE | SWT.V_SCROLL | SWT.FULL_SELECTION);
        tableViewer.setUseHashlookup(true);

        final STable table = tableViewer.getTable();

        // Fix accessibility content for the table - should read table headers plus items
        table.setData("class", "chathistorytable"); //$NON-NLS-1$ //$NON-NLS-2$
        // The body's accessible name is the column headers joined by commas, e.g. headers A, B and
        // C give "A,B,C"; with no columns the result is left unset.
        table.addBodyAccListener(new AccessibleAdapter() {
            @Override
            public void getName(final AccessibleEvent e) {
                final STableColumn[] cols = table.getColumns();
                if((cols != null)& (cols.length > 0)){
                    String currColValue = cols[0].getText();
                    for(int i=1; i < cols.length; i++){
                        currColValue += ","+cols[i].getText(); //$NON-NLS-1$
                    }
                    e.result = currColValue;
                }
            }
        });

        // On SHIFT+TAB, move the focus back to the visible tab folder
        // instead of letting the table handle the traversal.
        table.getBody().addListener(SWT.Traverse, new Listener() {

            @Override
            public void handleEvent(final Event event) {
                // Setting doit to false stops the table's own traversal; if both tab folders are
                // visible, the NWay folder ends up with focus because it is forced last.
                if(event.detail == SWT.TRAVERSE_TAB_PREVIOUS){
                    event.doit = false;
                    if(chatHistoryTable.getTabFolder().isVisible())
                        chatHistoryTable.getTabFolder().forceFocus();
                    if(chatHistoryTable.getTabFolderNWay().isVisible())
                        chatHistoryTable.getTabFolderNWay().forceFocus();
                }
            }

        });


        tableViewer.setContentProvider(new IStructuredContentProvider() {

            @Override
            public void dispose() {
            }

            @Override
            public Object[] getElements(final Object inputElement) {
                // Throws ClassCastException for any input that is not an IChatFolderResource
                // array, so callers must only pass such arrays or null.
                return (IChatFolderResource[]) inputElement;
            }

            @Override
            public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
            }
        });

        // This color is owned by the table and released by the Dispose listener registered below.
        final Color lineColor = new Color(null, 204, 204, 204);

        tableViewer.setLabelProvider(new PersonLinksLabelProvider());

        table.setHeaderVisible(true);
        table.setBottomLineVisible(true);
        table.setLineStyle(6);


        table.getHeader().addListener(SWT.Paint, new Listener() {
            @Override
            public void handleEvent(final Event e) {
                // Draw a rectangle around the painted header area
                final Color oldFG = e.gc.getForeground();
                // The old foreground is restored after drawing so later header painting keeps its
                // own color.
                e.gc.setForeground(ColorCache.getColor("TAB_NORMAL_FOREGROUND_ONLINE"));
                e.gc.drawRectangle(e.x,e.y,e.width,e.height);
                e.gc.setForeground(oldFG);
            }
        });

        table.setLineColor(lineColor);
        table.setHeaderLines(1);
        table.setHeaderStyles(1);
        table.setShowFocusBorder(true);
        table.setSelectionMarginBorderVisible(true);
        table.setFullRowSelection(true);
        table.setBottomLineVisible(true);
        table.setRightMargin(0);
        table.setBottomMargin(0);
        table.setCellPaddingBottom(5);
        table.setCellPaddingTop(5);
        table.setCellPaddingRight(0);
        table.setCellPaddingLeft(0);
        table.addListener( SWT.Dispose, new Listener(){
            @Override
            public void handleEvent(final Event event) {
                if (lineColor != null)
                    lineColor.dispose();
            }
        });

        // Date column
        final STableColumn date = new STableColumn(table, SWT.LEFT);
        date.setText(Messages.linksColumnDate);
        // Widths are scaled by horizontal DPI against 96; e.g. at 144 DPI the date column is
        // 90*144/96 = 135 pixels, multiplied before dividing so little is lost to integer
        // division.
        date.setWidth(90* Display.getDefault().getDPI().x / 96);
        date.setClickable(true);
        date.setResizable(false);
        date.setAlignment(SWT.LEFT);

        // default sort images for chat history
        date.setImage(ImageCache.getImage(UiPlugin.getDefault(), "images/chSortDown8.png"));

        // Name column
        final STableColumn name = new STableColumn (table, SWT.LEFT);
        name.setText(Messages.linksColumnName);
        name.setWidth(120* Display.getDefault().getDPI().x / 96);
        name.setClickable(true);
        name.setResizable(false);
        name.setAlignment(SWT.LEFT);

        // Location column
        final STableColumn location = new STableColumn (table, SWT.LEFT);
        location.setText(Messages.linksColumnLocation);
        location.setWidth(460* Display.getDefault().getDPI().x / 96);
        location.setClickable(true);
        location.setResizable(false);
        location.setAlignment(SWT.LEFT);

        // Default sorting column data (date - sort descending)
        final LinksTableSorter tableSorter = new LinksTableSorter();
        tableSorter.setColumnIndex(0);
        tableSorter.setDir(SWT.DOWN); //Sort items descending (newer at top)
        tableViewer.setSorter(tableSorter);
        date.setData(Integer.valueOf(0));
        date.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(final Event e) {
                sortColumn(date, tableSorter, tableViewer);
            }
        });

        // Measures text in the table's own font; the GC is disposed as soon as the two extents are
        // taken.
        final GC gc = new GC(table);
        gc.setFont(table.getFont());
        final Point dateExt = gc.textExtent(Messages.linksColumnDate);
        // Some buffer + scroll bar width
        int calcDatewidth =  dateExt.x + 50;
        // Formats a sample far-future date to measure how wide a formatted date string is in this
        // locale and font.
        int testWidth = gc.textExtent(datef.format(new Date(2222, 12, 30, 0, 0, 0))).x;
        if (testWidth > calcDatewidth)
            calcDatewidth = testWidth;

        gc.dispose();

        final int dateColWidth = calcDatewidth; //Width will not change on resize

        final int nameColWidth;
        // A header text taller than 17 pixels is treated as a large font and gets the wider name
        // column.
        if(dateExt.y > 17){  //Larger fonts ( like at 200%)
            nameColWidth = 150;
        }else{
            nameColWidth = 100;
        }

        // The location column takes whatever width is left; e.g. client width 700 with name 100
        // and date 120 gives 480. If the rest is under 5, e.g. width 200 gives -20, it falls back
        // to a fixed 250.
        table.addListener(SWT.Resize, new Listener(){
            @Override
            public void handleEvent(final Event event) {
                final int tableWidth = table.getClientArea().width;
                int locationColwidth = tableWidth - (nameColWidth + dateColWidth);
                if (locationColwidth < 5)
                    locationColwidth = 250;

                table.getColumn(1).setWidth(nameColWidth);
                table.getColumn(2).setWidth(locationColwidth);
                table.getColumn(0).setWidth(dateColWidth);
            }
        });

        // Links go to ChatHistoryTable.launchBrowser with their location; any other type is
        // treated as a local file and checked on disk first.
        tableViewer.addDoubleClickListener(new IDoubleClickListener() {
           @Override
        public void doubleClick(final DoubleClickEvent event) {
               if (event.getSelection() instanceof IStructuredSelection) {
                    final Object obj = ((IStructuredSelection) event.getSelection()).getFirstElement();
                    if (obj instanceof IChatFolderResource){
                        final IChatFolderResource resource = (IChatFolderResource) obj;
                        if (resource.getType() == IChatFolderResource.Type.LINK){
                            chatHistoryTable.launchBrowser(resource.getLocation());
                        }else {
                            String fileName;
                            if (resource.getName().startsWith("file://") ) { //$NON-NLS-1$
                                fileName = resource.getName().substring("file://".length()); //$NON-NLS-1$

                            }
                            else {
                                fileName = resource.getName();
                            }
                            final File file = new File (fileName);
                            if(file.exists())
                                Program.launch(resource.getName());
                            else {
                                // The error text is bound to the resource location, not to the
                                // file name that was checked.
                                MessageDialog.openError(table.getShell(), Messages.fileNotFoundTitle, NLS.bind(Messages.fileNotFoundMessage, resource.getLocation()));
                            }
                        }
                    }
                }
            }
        });


        /*
         * When an IChatFolderResource is selected, set the selection in the transcript table
         * if it can be found there.
         */
        tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(final SelectionChangedEvent event) {
                showSelectedTranscript(event.getSelection());

            }
        });


		// The table's accessible name is the selected item's text, or the empty string when
		// nothing is selected.
		table.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(final AccessibleEvent e) {

				if (table.getSelection().length > 0
						&& table.getSelection()[0] != null) {
					final STableItem linkItem = table.getSelection()[0];
					e.result = linkItem.getText();
					return;
				}
				e.result = "";
			}
		});

		// Allow for CTRL+S sorting
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {
				// Ctrl+S always toggles the date sort, whatever column has focus; every other key
				// goes to the shared ChatHistoryViewer instance.
				if (e.keyCode == 's' && (e.stateMask & SWT.CTRL) != 0) {
					sortColumn(date, tableSorter, tableViewer);
				} else {
					ChatHistoryViewer.getInstance().keyPressed(e);
				}
			}
        });

		// The tooltip describes the selected row, not the row under the pointer, and is left
		// unchanged when nothing is selected; the date text is trimmed to drop the two leading
		// spaces added by the label provider.
		table.getBody().addMouseTrackListener(new MouseTrackListener() {
            @Override
            public void mouseEnter(final MouseEvent e) {
                final STableItem[] items = table.getSelection();
                if(items!=null && items.length >0){
                    table.getBody().setToolTipText(Messages.linksColumnDate+": "+items[0].getText(0).trim()+"\n"+Messages.linksColumnName+": "+items[0].getText(1)+"\n"+Messages.linksColumnLocation+": "+items[0].getText(2));
                }
            }

            @Override
            public void mouseExit(final MouseEvent e) {
            }
            @Override
    		public void mouseHover(final MouseEvent e) {
                final STableItem[] items = table.getSelection();
                if(items!=null && items.length >0){
                    table.getBody().setToolTipText(Messages.linksColumnDate+": "+items[0].getText(0).trim()+"\n"+Messages.linksColumnName+": "+items[0].getText(1)+"\n"+Messages.linksColumnLocation+": "+items[0].getText(2));
                }
    		}
        });

        // Shows the "none provided" or "loading" text in place of the table; SWT.WRAP lets long
        // messages break across lines.
        lblMessageArea = new Label(fullComp, SWT.WRAP);

        fullComp.setLayout(new FormLayout());
        FormData fd = new FormData();
        // The table is pinned to the top-left corner, and its right and bottom edges sit 10 pixels
        // past the composite's edges; the label below is inset 5 pixels on every side.
        fd.left = fd.top = new FormAttachment(0,0);
        fd.right = fd.bottom = new FormAttachment(100, 10);
        table.setLayoutData(fd);

        fd = new FormData();
        fd.left = fd.top = new FormAttachment(0,5);
        fd.right = fd.bottom = new FormAttachment(100, -5);
        lblMessageArea.setLayoutData(fd);
    }

    @SuppressWarnings("synthetic-access")
    private void showSelectedTranscript(final ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            final Object obj = ((IStructuredSelection) selection).getFirstElement();
            if(obj instanceof IChatFolderResource) {
                final IChatFolderResource resource = (IChatFolderResource) obj;
                final GregorianCalendar gc2 = new GregorianCalendar();
                final GregorianCalendar gc = new GregorianCalendar();
                gc.setTime(resource.getDate());
                final int linkDay = gc.get(Calendar.JULIAN_DAY);
                final TableViewer viewer = chatHistoryTable.getPersonTableViewer();
                final IChatTranscript[] transcripts = (IChatTranscript[]) viewer.getInput();
                if (transcripts != null) {
                    for (int i=0; i<transcripts.length; i++){
                        gc2.setTime(transcripts[i].getDate());
                        final int transcriptDay = gc2.get(Calendar.JULIAN_DAY);
                        if (linkDay == transcriptDay){
                            viewer.setSelection(new StructuredSelection(transcripts[i]));
                            // Reapplies the index the table reports after the viewer selection,
                            // which is -1 when the transcript is not shown.
                            final int selectionIndex = viewer.getTable().getSelectionIndex();
                            try{
                                viewer.getTable().select(selectionIndex);
                            }catch(final Exception e){
                                //or it crashes if not found
                            }
                            break; //Only the first transcript of that day is selected
                        }
                    }
                }
            }
        }
    }

    /*
     * The table viewer for this table
     */
    public TableViewer getLinksTableViewer() {
        return tableViewer;
    }

	/**
	 * Returns the top-most composite in this table.
	 *
	 * @return the top-most composite in this table.
	 */
	public Composite getPersonLinksPage() {
		return fullComp;
	}

    /**
     * @param visible - boolean true if visible
     */
    public void setVisible(final boolean visible) {

        if (visible && !isVisible){
            isVisible = visible;
            showView(true);
        }
        else
            isVisible = visible;
    }

    /*
     * @param history - the required history
     */
    public void setChatPersonHistory(final IChatPersonHistory history) {
        if (history instanceof IChatPersonHistory2){
            if (chatPersonHistory == history)
                return;
            else
                chatPersonHistory = (IChatPersonHistory2) history;
        }
        else
            chatPersonHistory = null;

        if (isVisible)
            showView(true);
    }

    /*
     * A transcript was deleted, refresh the view if it is visible
     */
    public void transcriptWasDeleted() {
        if (isVisible)
            showView(false);
    }

    @SuppressWarnings({ "synthetic-access" })
    private void showView(final boolean bSelect) {

        // Cancelling first means only the job scheduled below can still deliver resources for the
        // current history.
        removeAllFindableJobs();  // all jobs of the type are canceled in one place
        // so remove any other jobs

        // No history that can provide resources
        if (chatPersonHistory == null){
            tableViewer.setInput(null);
            tableViewer.getTable().setVisible(false);
        	lblMessageArea.setText(Messages.linksNoneProvided);
        	lblMessageArea.setVisible(true);

        } else if (chatPersonHistory.hasResourcesLoaded()){
            lblMessageArea.setVisible(false);
            tableViewer.getTable().setVisible(true);

            final IChatFolderResource [] resources = chatPersonHistory.getResources();
            tableViewer.setInput(resources);

            // When resources are present, the first resource and the first row are both selected,
            // and this selection also drives showSelectedTranscript through the selection
            // listener.
            if (bSelect && resources != null && resources.length > 0 ){
                tableViewer.setSelection(new StructuredSelection(resources[0]));
                tableViewer.getTable().select(0);
            }
        } else {
            tableViewer.getTable().setVisible(false);
            tableViewer.setInput(null);
            lblMessageArea.setText(Messages.linksLoading);
            lblMessageArea.setVisible(true);

            // The job snapshots the current chatPersonHistory when it is constructed, so a later
            // history change makes its result stale.
            final FindableJob job = new FindableJob(bSelect);
            // As a system job it is not shown in the standard progress views.
            job.setSystem(true);
            job.schedule();

        }
    }

    /*
    * Cancels every job of the FindableJob family,
    * so only the newest load keeps running.
    */
    private void removeAllFindableJobs() {
        // The job manager finds jobs through belongsTo, so this matches every FindableJob. Cancel
        // is only a request, which a running job sees at its next isCanceled check.
        final Job[] jobs = Job.getJobManager().find(FindableJob.class);
        if (jobs != null){
            for (int i = 0; i < jobs.length; i++) {
                final Job job = jobs[i];
                job.cancel();
            }
        }
    }

    /**
     * Flips the direction, swaps the arrow image and refreshes the viewer. The same row position
     * is then re-selected, which after the reversal may hold a different resource, and the
     * transcript selection is synced to it.
     */
    private void sortColumn(final STableColumn column, final ChatHistoryTableSorter tableSorter, final TableViewer tViewer)
    {
        // Toggle the sort direction and restore the previously selected row
        final STable table = tableViewer.getTable();
        final int oldSelectionIndex = table.getSelectionIndex();
        tableSorter.setDir(tableSorter.getDir());
        if (tableSorter.getDir() == SWT.DOWN){
            tableSorter.setDir(SWT.UP);
            column.setImage(ImageCache.getImage(UiPlugin.getDefault(), "images/chSortUp8.png"));
        }
        else{
            tableSorter.setDir(SWT.DOWN);
            column.setImage(ImageCache.getImage(UiPlugin.getDefault(), "images/chSortDown8.png"));
        }
        tViewer.refresh();
        if (oldSelectionIndex > -1){
            table.select(oldSelectionIndex);
            showSelectedTranscript(tableViewer.getSelection());
        }
    }


	@SuppressWarnings("synthetic-access")
	class PersonLinksLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		@Override
		public Image getColumnImage(final Object element, final int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(final Object element, final int columnIndex) {

			// Column 1 is the name, column 2 the location, and any other index shows the date with
			// two leading spaces. Links use their name, or linksNoName when it is null or empty;
			// files show only the last path element, passed through TextProcessor for
			// bidirectional display.
			if (columnIndex == 1) { // Name column
				String name;
				final IChatFolderResource resource = (IChatFolderResource) element;
				if (resource.getType() == IChatFolderResource.Type.LINK) {
					name = resource.getName();
					if (name == null || name.length() == 0)
						name = Messages.linksNoName;
				} else {
					name = TextProcessor.process(new File(resource.getName()).getName());
				}
				return name;
			} else if (columnIndex == 2) { // location column
				final IChatFolderResource resource = (IChatFolderResource) element;
				if (resource.getType() == IChatFolderResource.Type.LINK) {
					return resource.getLocation();
				}
				// For files, the location column shows the full name, i.e. the whole path.
				return TextProcessor.process(resource.getName());
			}
			return "  " + datef.format(((IChatFolderResource) element).getDate()); //$NON-NLS-1$
		}

	};

    /**
     * On the date column, two resources with non-null dates are compared by their own dates: UP is
     * ascending and DOWN descending. Every other case, including a null date or another column,
     * goes to ChatHistoryTableSorter, which is built with false.
     */
    static class LinksTableSorter extends ChatHistoryTableSorter {

        public LinksTableSorter() {
            super(false);
        }

        @Override
        public int compare(final Viewer viewer, final Object a, final Object b){
            if (a != null && b != null && a instanceof IChatFolderResource){
                final IChatFolderResource ra = (IChatFolderResource)a;
                final IChatFolderResource rb = (IChatFolderResource)b;
                final int index = getColumnIndex();
                if (index == 0){
                    if(ra.getDate() !=null && rb.getDate() != null) {
                        if (getDir() == SWT.UP){
                            return ra.getDate().compareTo(rb.getDate());    //Override so can sort on date of the link, not transcript
                        } else {
                            return rb.getDate().compareTo(ra.getDate());
                        }
                    }
                }
            }
            return super.compare(viewer, a, b);
        }
    }

    //Load the resources in a job to keep the UI responsive
    class FindableJob extends Job {

        private final boolean bSelect;
        private final IChatPersonHistory2 history;

        public FindableJob(final boolean bSelect) {
            super("PersonLinksTableFindableJob");
            this.bSelect = bSelect;
            // Snapshot of the history at scheduling time; it is compared with chatPersonHistory
            // when the result arrives.
            this.history = chatPersonHistory;
        }

        @Override
        @SuppressWarnings("synthetic-access")
        protected final IStatus run(final IProgressMonitor monitor) {

            // Cancellation is checked both before and after the potentially slow getResources
            // call, so a replaced load stops as early as possible.
            if(monitor.isCanceled())
                return Status.CANCEL_STATUS;

            final IChatFolderResource [] resources = history.getResources();

            if(monitor.isCanceled())
                return Status.CANCEL_STATUS;

            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {

                    // The result is applied only if the widgets still exist and the history has
                    // not been replaced since the job was created; otherwise it is discarded.
                    if(!lblMessageArea.isDisposed() && history == chatPersonHistory){
                        lblMessageArea.setVisible(false);
                        tableViewer.getTable().setVisible(true);
                        tableViewer.setInput(resources);
                        if (bSelect && resources != null && resources.length > 0 ){
                            // getElementAt(0) is the first row after sorting, so the selection
                            // matches row 0; resources[0] is used only when the viewer has no
                            // element there.
                            if (tableViewer.getElementAt(0) != null){
                                tableViewer.setSelection(new StructuredSelection(tableViewer.getElementAt(0)));
                            }else{
                                tableViewer.setSelection(new StructuredSelection(resources[0]));
                            }
                            tableViewer.getTable().select(0);
                        }
                    }
                }
            });

            return Status.OK_STATUS;
        }

        @Override
        public boolean belongsTo(final Object family) {
            if (family == FindableJob.class){
                return true;
            }else{
                return false;
            }
        }
    }
}
