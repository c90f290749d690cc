package com.ibm.collaboration.realtime.webapi;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * One web API function contributed through the extension point: its path, label, usage parameters,
 * optional message event and lazily created request forwarder.
 */
public class WebApiFunction
{
	// The identifier of this function
	private String id;

	// The base path of this function
	private String path;

	// Optional short label
	private String label;
	
	// NLS key for label (in format "root.class.key")
	private String labelNLS;
	
	// NLS bundle key for label (null means 'parent bundle')
	private String labelNLSBundle;
	
	// Whether label has been loaded for NLS
	private boolean gotLabel = false;
	
	// Code for message posted each time function is called
	private String meCode;

	// Request forwarder element
	private IConfigurationElement requestElement;

	// Cached RequestForwarder instance (usually only one per function)
	private RequestForwarder cachedRequest;

	// The parent bundle identifier of this function
	private String parentBundle;

	// Parameters
	private ArrayList parameters;
	
	// The "usage" description of this function
	private String description;
	
	public WebApiFunction(String parentBundle, String id, String path) {
		this.parentBundle = parentBundle;
		this.id = id;
		this.path = path;
	}

	public void addParameter(String paramName, String description, boolean isPathInfo) {
		WebApiParameter param = new WebApiParameter();
		param.name = paramName;
		param.description = description;
		param.isPathInfo = isPathInfo;
		if(parameters == null)
			parameters = new ArrayList(2);
		parameters.add(param);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setLabelNLS(String labelNLS) {
		// An empty string is treated as absent, so getLabel does not try to resolve it.
		if(labelNLS != null && labelNLS.length() == 0)
			labelNLS = null;
		this.labelNLS = labelNLS;
	}
	
	public void setLabelNLSBundle(String bundle) {
		if(bundle != null && bundle.length() == 0)
			bundle = null;
		this.labelNLSBundle = bundle;
	}
	
	public void setMessageEventCode(String meCode) {
		this.meCode = meCode;
	}
	
	public void setRequestForwarderElement(IConfigurationElement requestFwdElement) {
		this.requestElement = requestFwdElement;
	}

	/**
	 * Returns a new event on each call, or null when no code was configured.
	 */
	public MessageEvent getMessageEvent() {
		if(meCode != null)
			return new MessageEvent(new MessageEventCode(meCode));
		return null;
	}

	/**
	 * The forwarder is created at most once on success. A failed creation leaves the cache empty,
	 * so it is retried on every call.
	 */
	public RequestForwarder getRequestForwarder() {
		if(cachedRequest != null) 
			return cachedRequest;
		if(requestElement != null) {
			try {
				Object oper = requestElement.createExecutableExtension("class");
				if(oper != null && oper instanceof RequestForwarder) {
					cachedRequest = (RequestForwarder) oper;
					return cachedRequest;
				}
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return null;
	}
	
	public String getPath() {
		return path;
	}
	
	public String getId() {
		return id;
	}

	public String getParentBundleId() {
		return parentBundle;
	}
	
	/**
	 * When an NLS key is set and resolution fails, the path is returned even if a static label
	 * exists. Resolution is retried on each call until it succeeds.
	 */
	public String getLabel() {
		// if static label set, and no LabelNLS or label has been loaded via NLS, return static label
		if(label != null
			&& (labelNLS == null 
					|| gotLabel) )
			return label;
		// if NLS label set, attempt to internationalize
		if(labelNLS != null) {
			try {
				// if NLS class not set, use same bundle as this function
				if(labelNLSBundle == null)
					labelNLSBundle = this.parentBundle;
				// if we have a bundle, get the label string
				if(labelNLSBundle != null) {
					Bundle bundle = Platform.getBundle(labelNLSBundle);
					String root, fieldName;
					// The key is split at the last dot: "com.x.Messages.title" gives class
					// "com.x.Messages" and static field "title". A key without a dot makes
					// substring throw, and the catch then falls through to the path.
					int last = labelNLS.lastIndexOf('.');
					root = labelNLS.substring(0, last);
					fieldName = labelNLS.substring(last+1);
					Class nlsClass = bundle.loadClass(root);
					if(nlsClass != null) {
						Field nlsField = nlsClass.getField(fieldName);
						Object value = nlsField.get(null);
						if(value != null) {
							label = (String)value;
							if(label != null) {
								label = SwtUtils.removeMnemonic(label);
								gotLabel = true;
								return label; // return the internationalized string
							}
						}
					}
				}
			}
			catch(Exception ex) {}
		}
		// Return function path label, if all else fails
		return path;
	}
	
	public String getDescription() {
		return description;
	}
	
	/**
	 * Returns null, not an empty array, when no parameters were added.
	 */
	public WebApiParameter[] getParameters() {
		if(parameters == null) return null;
		return (WebApiParameter[])parameters.toArray(new WebApiParameter[parameters.size()]);
	}
}
