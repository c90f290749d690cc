/*
 * Implements the runtime delegate interface without contacting any server: nearly every method has
 * an empty body or returns null, 0 or false, so callers get empty results. The only state is the
 * sort column last passed to setSortColumn, which getSortColumn returns and checkSort reapplies.
 * When that column's index is 1 or 2, setSortColumn hands it to doSort. doSort finds the phone
 * book window's viewer, records the column on the viewer's model, and then queues a table refresh
 * on the viewer's display, so the redraw happens after the model already holds the new column.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui;

import com.ibm.csi.IRuntimeDelegate;
import com.ibm.csi.keys.IActionKey;
import com.ibm.csi.keys.IDocumentKey;
import com.ibm.csi.keys.IDocumentStoreKey;
import com.ibm.csi.keys.IFolderKey;
import com.ibm.csi.keys.IOutlineKey;
import com.ibm.csi.runtime.types.IRuntimeDocumentStore;
import com.ibm.csi.runtime.types.IRuntimeFolder;
import com.ibm.csi.runtime.types.IRuntimeOutline;
import com.ibm.csi.runtime.types.RuntimeEvent;
import com.ibm.csi.runtime.types.RuntimeFolderState;
import com.ibm.csi.types.CSIOpenStoreContext;
import com.ibm.csi.types.CalendarLayout;
import com.ibm.csi.types.CategoryData;
import com.ibm.csi.types.CollectionPosition;
import com.ibm.csi.types.DocumentStoreProperties;
import com.ibm.csi.types.DocumentStoreSize;
import com.ibm.csi.types.FetchProfile;
import com.ibm.csi.types.FolderStyle;
import com.ibm.csi.types.OutlineEntry;
import com.ibm.csi.types.ServiceException;
import com.ibm.csi.types.SortColumn;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 
 * {@link IRuntimeDelegate} implementation not having an operation against a real server.
 */
public class PhoneBookRuntimeDelegate implements IRuntimeDelegate {
	
	/**
	 * Last column passed to setSortColumn, null until the first call; it is read by getSortColumn,
	 * checkSort and doSort.
	 */
	private SortColumn sortCol;
	
	/**
	 * Like most operations here, activating a store has no effect, because nothing is kept per
	 * store.
	 */
	public void activateDocumentStore(IRuntimeDocumentStore store)
			throws ServiceException {
	}

	public void addDocumentsToFolder(IRuntimeFolder folder, IFolderKey key)
			throws ServiceException {
	}

	/**
	 * Returns null rather than an empty list, so a caller that iterates the result must test for
	 * null first.
	 */
	public List areDocumentsSelected(IRuntimeFolder folder, List documents)
			throws ServiceException {
		return null;
	}

	public void closeDocumentStore(IRuntimeDocumentStore store)
			throws ServiceException {
	}

	public void closeFolder(IRuntimeFolder folder) throws ServiceException {
	}

	public void closeOutline(IRuntimeOutline outline) throws ServiceException {
	}

	/**
	 * Always reports zero selected documents, which matches the selection methods in this class
	 * having empty bodies.
	 */
	public int countSelectedDocuments(IRuntimeFolder folder)
			throws ServiceException {
		return 0;
	}

	/**
	 * Always answers false, whatever job is passed in.
	 */
	public boolean deferJobIfServiceUnavailable(Object job)
			throws ServiceException {
		return false;
	}

	public Map evaluateDynamicActions(IRuntimeFolder folder, List actions)
			throws ServiceException {
		return null;
	}

	public Map evaluateDynamicOutlineActions(IRuntimeOutline outline, List actions)
			throws ServiceException {
		return null;
	}

	public void executeFolderAction(IRuntimeFolder folder, IActionKey key)
			throws ServiceException {
	}

	public void executeOutlineAction(IRuntimeOutline outline, IActionKey key)
			throws ServiceException {
	}
	
	public void extendDocumentSelection(IRuntimeFolder folder, IDocumentKey key,
			boolean flag) throws ServiceException {
	}

	public void extendDocumentSelection(IRuntimeFolder folder, List documents)
			throws ServiceException {
	}

	public void extendDocumentSelection(IRuntimeFolder folder, IDocumentKey key)
			throws ServiceException {
	}

	public CalendarLayout getCalendarLayout(IRuntimeFolder folder)
			throws ServiceException {
		return null;
	}

	public DocumentStoreProperties getDocumentStoreProperties(
			IRuntimeDocumentStore store) throws ServiceException {
		return null;
	}

	public DocumentStoreSize getDocumentStoreSize(IRuntimeDocumentStore store)
			throws ServiceException {
		return null;
	}

	public List getDocumentSummaryStates(IRuntimeFolder folder, List documents)
			throws ServiceException {
		return null;
	}

	public IRuntimeFolder getFolder(IRuntimeDocumentStore store)
			throws ServiceException {
		return null;
	}

	public RuntimeFolderState getFolderState(IRuntimeFolder folder)
			throws ServiceException {
		return null;
	}

	public FolderStyle getFolderStyle(IRuntimeFolder folder)
			throws ServiceException {
		return null;
	}

	public OutlineEntry getOutlineSelection(IRuntimeDocumentStore store)
			throws ServiceException {
		return null;
	}

	public String getServerName(IRuntimeDocumentStore store)
			throws ServiceException {
		return null;
	}

	/**
	 * Returns whatever column setSortColumn stored, including one whose index was neither 1 nor 2
	 * and so was never applied to the view; null before the first call.
	 */
	public SortColumn getSortColumn(IRuntimeFolder folder)
			throws ServiceException {
		return sortCol;
	}

	public void moveColumn(IRuntimeFolder folder, int fromIndex, int toIndex)
			throws ServiceException {
	}

	public void moveDocumentsToFolder(IRuntimeFolder folder, IFolderKey key)
			throws ServiceException {
	}

	/**
	 * No store or folder is ever opened here; every open variant returns null.
	 */
	public IRuntimeDocumentStore openDocumentStore(IDocumentStoreKey key)
			throws ServiceException {
		return null;
	}

	public IRuntimeDocumentStore openDocumentStore(
			CSIOpenStoreContext context) throws ServiceException {
		return null;
	}

	public IRuntimeDocumentStore openDocumentStoreReplica(
			IRuntimeDocumentStore store) throws ServiceException {
		return null;
	}

	public IRuntimeFolder openFolder(IRuntimeDocumentStore store,
			IFolderKey key) throws ServiceException {
		return null;
	}

	public IRuntimeOutline openOutline(IRuntimeDocumentStore store,
			IOutlineKey key) throws ServiceException {
		return null;
	}

	public boolean raiseDocumentStoreEvent(IRuntimeDocumentStore store,
			RuntimeEvent event, Object data) throws ServiceException {
		return false;
	}

	public boolean raiseFolderEvent(IRuntimeFolder folder, RuntimeEvent event,
			Object data) throws ServiceException {
		return false;
	}

	public void selectAllDocuments(IRuntimeFolder folder, boolean flag)
			throws ServiceException {
	}

	public void selectDocument(IRuntimeFolder folder, IDocumentKey key)
			throws ServiceException {
	}

	public void setCalendarDate(IRuntimeFolder folder, Date date, boolean flag)
			throws ServiceException {
	}

	public void setCalendarDate(IRuntimeFolder folder, Date date, int value)
			throws ServiceException {
	}

	public void setCalendarEndDate(IRuntimeFolder folder, Date date)
			throws ServiceException {
	}

	public void setCalendarLayout(IRuntimeFolder folder, CalendarLayout layout)
			throws ServiceException {
	}

	public void setColumnWidth(IRuntimeFolder folder, int column, int width)
			throws ServiceException {
	}

	public void setFocus(IRuntimeFolder folder, IDocumentKey key, boolean flag)
			throws ServiceException {
	}

	public void setFolderProperty(IRuntimeFolder folder, String name, String value)
			throws ServiceException {
	}

	public void setFolderStyle(IRuntimeFolder folder, FolderStyle style)
			throws ServiceException {
	}

	public void setListeningForSizeChanged(IRuntimeDocumentStore store,
			boolean listening) throws ServiceException {
	}

	public void setOutlineSelection(IRuntimeOutline outline, OutlineEntry entry)
			throws ServiceException {
	}

	public void setOutlineSelection(IRuntimeOutline outline, OutlineEntry entry,
			boolean flag) throws ServiceException {
	}

	public void setShowPreviewPane(IRuntimeDocumentStore store, boolean show)
			throws ServiceException {
	}

	/**
	 * The column is stored before the index is checked, so getSortColumn and checkSort see it even
	 * when the view is not re-sorted.
	 */
	public void setSortColumn(IRuntimeFolder folder, SortColumn sortColumn)
			throws ServiceException {
		//ソートを行う
		this.sortCol = sortColumn;
		// Only indexes 1 and 2 reach doSort: a column with index 2 re-sorts the table, while one
		// with index 3 is stored but leaves the view unchanged.
		if (sortCol.getColumn() == 1 || sortCol.getColumn() == 2){
			doSort(this.sortCol);
		}
	}

	//ビューをアップデートするメソッド
	private void doSort(SortColumn column){
		// The viewer is reached through the window's static accessor, not through any folder, so
		// sorting acts on whatever viewer that window currently holds.
		PhoneBookViewerEx viewerEx = PhoneBookWindowEx.getWindow().getViewer();
				
		// A missing viewer or a null column, for example checkSort called before any
		// setSortColumn, ends the method with neither model nor table touched.
		if (viewerEx == null || column == null){
			return;
		}

		// The model is updated at once on the calling thread, before the refresh is queued, so the
		// later refresh reads the new sort column.
		viewerEx.getModel().setCurrentSortColumn(column);
		
		    // asyncExec returns immediately and runs the refresh later on the display's UI thread,
		    // so the table is not yet redrawn when doSort returns; viewerEx is captured by the
		    // anonymous Runnable.
		    viewerEx.getDisplay().asyncExec(new Runnable() {												
			public void run() {
		    	viewerEx.getTableViewer().refresh();												
			}
		});		
	}
	
	public void toggleDocumentSelection(IRuntimeFolder folder, IDocumentKey key)
			throws ServiceException {
	}

	public void toggleDocumentSelection(IRuntimeFolder folder, List documents)
			throws ServiceException {
	}
	
	//現在のソート列でビューを再ソートするメソッド
	public void checkSort() {
		// Unlike setSortColumn, this skips the 1-or-2 index check, so any stored column, index 3
		// included, is passed to the model and triggers a refresh.
		doSort(sortCol);
	}

	/**
	 * Unread events are never raised, because the body is empty.
	 */
	public void fireUnreadEvent(IRuntimeDocumentStore store) throws ServiceException {
	}

	@Override
	public void extendDocumentSelection(IRuntimeFolder folder, IDocumentKey key,
			CollectionPosition position, boolean flag) throws ServiceException {
	}

	/**
	 * Preference getters return 0 and their setters discard the value, so a preference that is set
	 * is never read back.
	 */
	@Override
	public int getMergeDialogVisibilityPreference(IRuntimeDocumentStore store)
			throws ServiceException {
		return 0;
	}

	/**
	 * Another null instead of an empty list, because no selected documents are tracked.
	 */
	@Override
	public List getSelectedDocumentsList(IRuntimeFolder folder)
			throws ServiceException {
		return null;
	}

	@Override
	public IRuntimeFolder openFolder(IRuntimeDocumentStore store,
			IFolderKey key, CSIOpenStoreContext context) throws ServiceException {
		return null;
	}

	@Override
	public void setMergeDialogVisibilityPreference(IRuntimeDocumentStore store,
			int preference) throws ServiceException {
	}

	/**
	 * Returns null instead of an array with one entry per folder name, so callers get no counts at
	 * all.
	 */
	@Override
	public Object[] getFolderCount(IRuntimeDocumentStore store, String[] folderNames)
			throws ServiceException {
		return null;
	}

	@Override
	public void resetSearchResults(IRuntimeFolder folder) throws ServiceException {
	}

	@Override
	public void selectDocumentWithCondition(IRuntimeFolder folder,
			IDocumentKey key, boolean flag) throws ServiceException {
	}

	@Override
	public void setSearchResults(IRuntimeFolder folder, Object results, List documents)
			throws ServiceException {
	}

	@Override
	public Map evaluateDynamicActions(IRuntimeFolder folder, List actions, int value)
			throws ServiceException {
		return null;
	}

	@Override
	public void fetchCategoryData(IRuntimeFolder folder,
			List<CategoryData> categories, FetchProfile profile) throws ServiceException {
	}

	@Override
	public int getShowAvailableTimesPreference(IRuntimeDocumentStore store)
			throws ServiceException {
		return 0;
	}

	/**
	 * The extended open overloads behave like the simpler ones and return null, whatever the flags
	 * are.
	 */
	@Override
	public IRuntimeDocumentStore openDocumentStore(IDocumentStoreKey key,
			boolean flag1, boolean flag2) throws ServiceException {
		return null;
	}

	@Override
	public IRuntimeFolder openFolder(IRuntimeDocumentStore store,
			IFolderKey key, CSIOpenStoreContext context, boolean flag1, boolean flag2)
			throws ServiceException {
		return null;
	}

	@Override
	public void purgeCategoryData(IRuntimeFolder folder, int value)
			throws ServiceException {
	}

	@Override
	public void resetCIResults(IRuntimeFolder folder) throws ServiceException {
	}

	@Override
	public void selectCategoryHeader(IRuntimeFolder folder, int index,
			CollectionPosition position) throws ServiceException {
	}

	@Override
	public void selectDocumentWithCondition(IRuntimeFolder folder,
			IDocumentKey key, boolean flag, CollectionPosition position)
			throws ServiceException {
	}

	/**
	 * The value is dropped, so getShowAvailableTimesPreference keeps returning 0.
	 */
	@Override
	public void setShowAvailableTimesPreference(IRuntimeDocumentStore store,
			int preference) throws ServiceException {
	}
}
