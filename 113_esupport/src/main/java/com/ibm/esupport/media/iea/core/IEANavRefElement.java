/*
 * Models a node of the IEA catalogue tree, fills it from DITA map attributes, and builds that tree
 * for a viewer in the background. getElements returns one root at once and starts a daemon thread.
 * That thread loads the root's children and then their children through DitaJob.getRootElements,
 * refreshes the viewer on the UI thread, and schedules one DitaJob per grandchild. Each job
 * reports updated elements to a listener that refreshes only that element, so the tree fills in as
 * the jobs finish.
 */
package com.ibm.esupport.media.iea.core;

import com.ibm.esupport.internal.media.iea.IEAContentLogger;
import com.ibm.esupport.internal.media.iea.nls.UIStrings;
import com.ibm.esupport.media.dita.job.DitaJob;
import com.ibm.esupport.media.dita.job.DitaJobChangeAdapter;
import com.ibm.esupport.media.source.MediaSourceElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.swt.widgets.Display;

public class IEANavRefElement extends MediaSourceElement {
	
	// The catalogue's address when the support site's (system property isa.education.url) is not set.
	private static final String fileToGet = "http://www.ibm.com/software/info/education/assistant/content_ditamap.xml";
		
	private static Logger logger = IEAContentLogger.logger;
	private static String className = IEANavRefElement.class.getName();

	/**
	 * Builds a remote node with blank name, type and path, which the caller is expected to set
	 * afterwards.
	 */
	public IEANavRefElement(){
		this.local = false;
		this.id = "IEA";
		this.name = "";
		this.fileType = "";
		this.path = "";
	}
	
	public IEANavRefElement(MediaSourceElement parent, String name, String fileType, String path){
		super(parent, name, "IEA", fileType, path);		
		this.local = false;
		this.id = "IEA";
	}
	
	/**
	 * Turns a map path into the cover page beside it, so a/b/map.xml becomes
	 * a/b/plugin_coverpage.html?noframes=true&comesFrom=AList; other paths come back unchanged,
	 * and a path with no slash yields only the cover page name.
	 */
	public String getMediaViewerPath() {
		String mnPath = this.path;
		if (mnPath.endsWith(".xml")) {
			mnPath = mnPath.substring(0, mnPath.lastIndexOf('/')+1)+"plugin_coverpage.html?noframes=true&comesFrom=AList";
		}
		return mnPath;
	}
	
	/**
	 * Applies one parsed XML attribute: a map title names the node, a navref mapref becomes its
	 * path, and shortdesc sets the description whatever the attribute name; tag and attribute
	 * names match without regard to case.
	 */
	public void setAttribute(String tagName, String name, String value){
		if (tagName.equalsIgnoreCase("map")){
			if (name.equalsIgnoreCase("title")){
				this.setName(value);
			}
		} else if (tagName.equalsIgnoreCase("navref")){
			if (name.equalsIgnoreCase("mapref")){
				this.setPath(value);
			}
		} else if (tagName.equalsIgnoreCase("shortdesc")){
			this.setDescription(value);
		}
	}
	
	public String toString(){
		String METHOD_NAME = "toString";
		logger.entering(className, METHOD_NAME);
		StringBuffer returnString = new StringBuffer();
		returnString.append("name <" + name + ">");
		returnString.append("fileType <" + fileType + ">");				
		returnString.append("path <" + path + ">");		
		logger.exiting(className, METHOD_NAME);
		return returnString.toString();
	}

	@Override
	public IEANavRefElement[] getElements() {
		
		MediaSourceElement mediaSourceElement = new MediaSourceElement();
		mediaSourceElement.setName(UIStrings.IEA);
		
		// The root is returned before any children exist, and the background work below fills it
		// in place.
		final IEANavRefElement root = new IEANavRefElement(null,"Root","dir",System.getProperty("isa.education.url", fileToGet));
		
		startInBackground(new Runnable() {
			public void run() {
				// Loads the first two levels on this worker thread, so the first refresh already
				// shows them.
				getRootNodes(root);				
				
				for(MediaSourceElement me : (ArrayList<IEANavRefElement>)root.children){
					getRootNodes((IEANavRefElement) me);
				}
				
				// Viewer calls go through the SWT display thread, because widgets may only be
				// touched there.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						//Refresh the tree once the root node and its children are retrieved
						viewer.refresh(root);
					}
				});
				
				// Collects the grandchildren of the root, and each of them gets its own job below.
				IEANavRefElement mediaMapElement;
				ArrayList<IEANavRefElement> ditaNodes = new ArrayList<IEANavRefElement>();
				for (Iterator<IEANavRefElement> topicRefElementIter=root.getChildrenIter();topicRefElementIter.hasNext();){
					mediaMapElement = topicRefElementIter.next();
					for (Iterator<IEANavRefElement> assemblyRefElementIter=mediaMapElement.getChildrenIter();assemblyRefElementIter.hasNext();){						
						IEANavRefElement element = assemblyRefElementIter.next();
						if (element instanceof IEANavRefElement){
							ditaNodes.add(element);
						}
					}
				}
				
				for(IEANavRefElement elem : ditaNodes) {
					DitaJob job = new DitaJob(elem);
					
					job.addDitaChangeListener(new DitaJobChangeAdapter() {
						@Override
						public void updateElement(final IEANavRefElement e) {
							// Per-element refreshes are skipped while no viewer is attached.
							if (viewer != null) {
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										viewer.refresh(e);
									}
								});
							}
						}
						
						@Override
						public void done(IJobChangeEvent event) {
						}
					});
					
					job.schedule();
				}				
			}
		});
		
		root.setName(UIStrings.IEA);
		
		return new IEANavRefElement[] {root};
	}

	/**
	 * Daemon threads do not keep the JVM running if loading is still in progress at shutdown.
	 */
	private static void startInBackground(Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	public void getRootNodes(IEANavRefElement root) {
		DitaJob.getRootElements(root);
	}
	
	/**
	 * Catalogue nodes always report that they may have children, so the tree shows them as
	 * expandable before loading.
	 */
	public boolean isLeaf(){
		return false;
	}

	public boolean isLocal() {
		return false;
	}

}
