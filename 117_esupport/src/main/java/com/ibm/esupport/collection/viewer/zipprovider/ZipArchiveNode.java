/*
 * Represents a directory in a zip archive, or an archive root, as a tree node that holds the
 * archive File and its complete path inside the archive. Selecting it shows its file entries
 * followed by its child nodes in the shared table. extract recreates its directory on disk, writes
 * each file entry there and recurses into the child nodes.
 */
package com.ibm.esupport.collection.viewer.zipprovider;

import com.ibm.esupport.collection.viewer.CollectionViewerUIPlugin;
import com.ibm.esupport.collection.viewer.type.ArchiveNode;
import com.ibm.esupport.collection.viewer.view.ArchiveTable;
import com.ibm.esupport.collection.viewer.view.HelpInformation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * This class is used to represent a zip archive
 * 
 */
public class ZipArchiveNode extends ArchiveNode {

	
	protected File fileRef = null;
	
	public File getFileRef() {
		return fileRef;
	}


	public void setFileRef(File fileRef) {
		this.fileRef = fileRef;
	}


	/** Image to be displayed in the archive explorer for the zip file */
	private Image zipImage = CollectionViewerUIPlugin.getDefault().getImage("COMPRESSED_FOLDER");
	
	/**
	 * Every node, entries included, registers the any tag in the shared tag cloud on construction.
	 */
	public ZipArchiveNode(File fileRef, String label) {
		super(label, "zipArchiveType");
		this.label = label;
		image = zipImage;
		this.fileRef = fileRef;
		ZipArchiveCache.addTagToCloud("any");
	}
	
	public void selected(Composite treeCompostite, Composite tableComposite, ViewerFilter filter){
		HelpInformation.getInstance().dispose();
		ArrayList tableList = new ArrayList(entries);
		tableList.addAll(getChildrenList());
		ArchiveTable.getInstance().updateEntries(treeCompostite, tableComposite,  tableList, filter);
	}
	
	public void disposeEntryDetail(){
		ArchiveTable.getInstance().dispose();
	}

	/**
	 * Stores the entry's path from the archive root, such as a/b/, which extract uses to place
	 * this directory under the target folder.
	 */
	public void setCompleteZipEntry(String completeZipEntry) {
		this.absolutePath = completeZipEntry;
		
	}
	
	public void extract(IPath path) {
        // append the path of this folder
		IPath outputFolder = path.append("/" + absolutePath);

		// For complete path a/b/ under /out the folder is /out/a/b; if it resolves outside path,
		// nothing is written and no child is visited.
		if (!isWithin(path.toFile(), outputFolder.toFile())) {
			return;
		}
        
		//create directories
		mkDirs(outputFolder);
		
        //get the entries
        ArrayList<ZipArchiveEntry> list = (ArrayList<ZipArchiveEntry>) entries;

        // Each element of entries is cast to ZipArchiveEntry and extracted on its own, with its
        // failure ignored so the remaining files are still written.
        for (ZipArchiveEntry file : list) {
            try {
            	file.extract(outputFolder);
            } catch (Exception e) {
            	
            }
        }

        Collection<ZipArchiveNode> folders = (Collection<ZipArchiveNode>) children.values();
        for (ZipArchiveNode folder : folders) {
        	// Children receive the original path rather than outputFolder, because their complete
        	// paths already start from the archive root.
        	folder.extract(path);
        }

    }
	
	public void mkDirs(IPath path){
		File file = path.toFile();
		file.mkdirs();
	}

	private static boolean isWithin(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	
}
