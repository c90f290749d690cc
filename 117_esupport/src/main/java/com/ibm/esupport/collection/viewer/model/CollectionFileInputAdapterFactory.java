package com.ibm.esupport.collection.viewer.model;

import com.ibm.esupport.collection.viewer.part.CollectionFileInput;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IPath;

/**
 * Adapts CollectionFileInput objects, which are cast without a type check.
 */
public class CollectionFileInputAdapterFactory implements IAdapterFactory {

	/**
	 * The path adapter is answered with the input's path, and the resource adapter with the workspace file at that location. Any other type gives null.
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		
		if (IPath.class.equals(adapterType)) {
		
		return ((CollectionFileInput)adaptableObject).getPath();
		
		} else if (IResource.class.equals(adapterType)) {
			
			return ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(((CollectionFileInput)adaptableObject).getPath());
			
		}
		
		return null;
	
	}

	public Class[] getAdapterList() {

		return new Class[]{IPath.class, IResource.class };
		
	}

}
