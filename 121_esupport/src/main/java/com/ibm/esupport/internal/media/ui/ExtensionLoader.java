/*
 * Loads contributions to the media source extension point and turns their configuration elements
 * into objects named by class attributes. These are media source elements, clean-up handlers, or
 * one download handler looked up by source id. Each method queries the platform extension registry
 * again on every call and walks every extension and element in registry order, so nothing is
 * cached. An element whose class cannot be created is logged as a warning and skipped, and the
 * scan continues.
 */
package com.ibm.esupport.internal.media.ui;

import com.ibm.esupport.internal.media.ui.nls.Messages;
import com.ibm.esupport.media.source.IMediaSourceCleanUp;
import com.ibm.esupport.media.source.IMediaSourceDownload;
import com.ibm.esupport.media.source.MediaSourceElement;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredViewer;

/**
 *--------------------------------------------------------------------------------------------------------------------<BR>
 * The Extension Loader is used to load all contributions to the 'mediasource' extension point.
 *--------------------------------------------------------------------------------------------------------------------<BR>
 */
public class ExtensionLoader {
  private static Logger logger = MediaUILogger.logger;
  private static String className = ExtensionLoader.class.getName();
  
  /**
   * Every method reads contributions from the extension point with this id.
   */
  private static final String MEDIA_SOURCE_EXTENSION_ID = "com.ibm.esupport.media.ui.mediasource"; //$NON-NLS-1$
  
/*****************************************************************************
  NAME: loadMediaSourceConfigurations

  DESCRIPTION: This function loads MediaSourceElement objects for each configuration element
               in the 'mediasource' extension point, created from the element's
               'proxyClass' attribute.  Each MediaSourceElement gets the id attribute
               of the associated extension configuration element and the given viewer.
               
 *****************************************************************************/
  public static List loadMediaSourceConfigurations(StructuredViewer viewer) {
    String methodName = "loadMediaSourceConfigurations"; //$NON-NLS-1$
    
    IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();    
    IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint(MEDIA_SOURCE_EXTENSION_ID);    
    IExtension[] extensions = extensionPoint.getExtensions();
    
    // Entries follow registry order: extensions first, then the elements inside each extension.
    List msElements = new ArrayList();
    
    for (int i = 0; i < extensions.length; i++) {
      IExtension ext = extensions[i];
      IConfigurationElement[] configElements = ext.getConfigurationElements();
      
      for (int j = 0; j < configElements.length; j++) {
        IConfigurationElement element = configElements[j];
        
        // The attributes are read before instantiation so the class name can still appear in the
        // warning if creation fails.
        String id = element.getAttribute("id");// $NON-NLS-1$
        String proxyClass = element.getAttribute("proxyClass");// $NON-NLS-1$
        
        Object proxy = null;
        try {
          // Creates an instance of the class named by the proxyClass attribute; the cast expects a
          // MediaSourceElement.
          MediaSourceElement ms = (MediaSourceElement) element.createExecutableExtension("proxyClass");// $NON-NLS-1$
          
          
          /*******************************************************************
             If an id was given, set the element's id and viewer, then add it
             to our list of loaded elements.
          *******************************************************************/
          if (id != null) {
            ms.setId(id);
            ms.setViewer(viewer);
          }
          
          // The element is added whether or not an id was present; without one, this method sets
          // neither its id nor its viewer. Example: one extension with three elements, the second
          // failing to load, yields a two-item list.
          msElements.add(ms);
          
        } catch (CoreException e) {
          // Only this element is dropped; the caller gets a partial or empty list rather than an
          // exception.
          String msg = Messages.bind(Messages.PROXYCLASS_FAIL, proxyClass);
          logger.logp(Level.WARNING, className, methodName, msg, e);
        }
         
      }
    }
    
    return msElements;
    
  }

  /**
   * Builds one clean-up handler from each element's mediaCleanUp attribute, in registry order;
   * elements whose handler cannot be created are logged and left out.
   */
  public static List loadCleanUpList() {
    String methodName = "loadCleanUpList"; //$NON-NLS-1$
    
    IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();    
    IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint(MEDIA_SOURCE_EXTENSION_ID);    
    IExtension[] extensions = extensionPoint.getExtensions();
    
    List cleanups = new ArrayList();
    
    for (int i = 0; i < extensions.length; i++) {
      IExtension ext = extensions[i];
      IConfigurationElement[] configElements = ext.getConfigurationElements();
      
      for (int j = 0; j < configElements.length; j++) {
        IConfigurationElement element = configElements[j];
        
        String cleanUp = element.getAttribute("mediaCleanUp");// $NON-NLS-1$
        
        IMediaSourceCleanUp mediaCleanUp = null;
        try {
          mediaCleanUp = (IMediaSourceCleanUp) element.createExecutableExtension("mediaCleanUp");// $NON-NLS-1$
          cleanups.add(mediaCleanUp);
          
        } catch (CoreException e) {
          String msg = Messages.bind(Messages.PROXYCLASS_FAIL, cleanUp);
          logger.logp(Level.WARNING, className, methodName, msg, e);
        }
         
      }
    }
    
    return cleanups;
  }

  /**
   * Returns a new download handler for the first element whose id equals sourceId and whose
   * downloadClass can be instantiated, or null when sourceId is null or no element qualifies.
   */
  public static IMediaSourceDownload getDownloadObject(String sourceId) {
    String methodName = "getDownloadObject"; //$NON-NLS-1$
    
    IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();    
    IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint(MEDIA_SOURCE_EXTENSION_ID);    
    IExtension[] extensions = extensionPoint.getExtensions();
    
    
    for (int i = 0; i < extensions.length; i++) {
      IExtension ext = extensions[i];
      IConfigurationElement[] configElements = ext.getConfigurationElements();
      
      for (int j = 0; j < configElements.length; j++) {
        IConfigurationElement element = configElements[j];
        // Testing sourceId first means a null sourceId never matches an element that has no id.
        if (sourceId != null && sourceId.equals(element.getAttribute("id"))){// $NON-NLS-1$
          
          String download = element.getAttribute("downloadClass");// $NON-NLS-1$
          
          IMediaSourceDownload mediaDownload = null;
          try {
            mediaDownload = (IMediaSourceDownload) element.createExecutableExtension("downloadClass");// $NON-NLS-1$
            return mediaDownload;
            
          } catch (CoreException e) {
            // The scan goes on after a failure, so a later element with the same id can still
            // supply the handler.
            String msg = Messages.bind(Messages.PROXYCLASS_FAIL, download);
            logger.logp(Level.WARNING, className, methodName, msg, e);
          }
        }
         
      }
    }
    
    return null;
  }
  
}
