// Stand-in for the platform document store API (not served by any registry).
package com.ibm.csi;

import java.util.List;
import java.util.Map;

import com.ibm.csi.keys.IDocumentKey;
import com.ibm.csi.keys.IDocumentStoreKey;
import com.ibm.csi.keys.IFolderKey;
import com.ibm.csi.runtime.types.IRuntimeDocumentStore;
import com.ibm.csi.runtime.types.IRuntimeFolder;
import com.ibm.csi.types.CSIOpenStoreContext;
import com.ibm.csi.types.CategoryData;
import com.ibm.csi.types.CollectionPosition;
import com.ibm.csi.types.FetchProfile;
import com.ibm.csi.types.ServiceException;
import com.ibm.csi.types.SortColumn;

/** The operations a view runs against the store behind it. */
public interface IRuntimeDelegate {

	SortColumn getSortColumn(IRuntimeFolder folder) throws ServiceException;

	void setSortColumn(IRuntimeFolder folder, SortColumn sortColumn) throws ServiceException;

	void extendDocumentSelection(IRuntimeFolder folder, IDocumentKey key, CollectionPosition position,
			boolean flag) throws ServiceException;

	int getMergeDialogVisibilityPreference(IRuntimeDocumentStore store) throws ServiceException;

	void setMergeDialogVisibilityPreference(IRuntimeDocumentStore store, int preference)
			throws ServiceException;

	List getSelectedDocumentsList(IRuntimeFolder folder) throws ServiceException;

	IRuntimeFolder openFolder(IRuntimeDocumentStore store, IFolderKey key, CSIOpenStoreContext context)
			throws ServiceException;

	IRuntimeFolder openFolder(IRuntimeDocumentStore store, IFolderKey key, CSIOpenStoreContext context,
			boolean flag1, boolean flag2) throws ServiceException;

	IRuntimeDocumentStore openDocumentStore(IDocumentStoreKey key, boolean flag1, boolean flag2)
			throws ServiceException;

	Object[] getFolderCount(IRuntimeDocumentStore store, String[] folderNames) throws ServiceException;

	void resetSearchResults(IRuntimeFolder folder) throws ServiceException;

	void setSearchResults(IRuntimeFolder folder, Object results, List documents) throws ServiceException;

	void resetCIResults(IRuntimeFolder folder) throws ServiceException;

	void selectDocumentWithCondition(IRuntimeFolder folder, IDocumentKey key, boolean flag)
			throws ServiceException;

	void selectDocumentWithCondition(IRuntimeFolder folder, IDocumentKey key, boolean flag,
			CollectionPosition position) throws ServiceException;

	Map evaluateDynamicActions(IRuntimeFolder folder, List actions, int value) throws ServiceException;

	void fetchCategoryData(IRuntimeFolder folder, List<CategoryData> categories, FetchProfile profile)
			throws ServiceException;

	void purgeCategoryData(IRuntimeFolder folder, int value) throws ServiceException;

	void selectCategoryHeader(IRuntimeFolder folder, int index, CollectionPosition position)
			throws ServiceException;

	int getShowAvailableTimesPreference(IRuntimeDocumentStore store) throws ServiceException;

	void setShowAvailableTimesPreference(IRuntimeDocumentStore store, int preference)
			throws ServiceException;
}
