/*
 * Builds a web tool's URL by appending the non-empty input parameters as a query string to the
 * full URL derived from contextPath. It stores the result in url and tells the status listener
 * that the tool is ready to start.
 */
package com.ibm.esupport.tools.internal.impl;

import com.ibm.esupport.tools.AbstractWebBasedToolAdapter;
import com.ibm.esupport.tools.ParameterValidationException;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

public class WebBasedToolLauncherAdapter extends AbstractWebBasedToolAdapter
{
	/**
	 * Implementation of launch method
	 */
	public void launch() 
	{
		String context = LauncherHelper.getFullURL(contextPath) ;
		StringBuffer sb = new StringBuffer(context) ;
		if(!inputParameters.isEmpty())
		{
			Set keys = inputParameters.keySet();
			for(String key: (Set<String>)keys)
			{
				Object obj = inputParameters.get(key) ;
				try{
					if(obj != null)
					{
						String value = obj.toString() ;
						if(value.length() > 0)
						{
							// The first parameter adds '?' and later ones add '&'. For example,
							// a=1 then b="x y" give ...?a=1&b=x+y, because only values are UTF-8
							// form-encoded.
							if(sb.indexOf("?") < 0){
								sb.append('?') ;
							} else {
								sb.append('&') ;
							}
							sb.append(key) ;
							sb.append('=') ;
							sb.append(URLEncoder.encode(value,"UTF-8")) ;
						}
					}
				}
				catch(Exception ex) {
					ex.printStackTrace() ;
				}
			}
		}
		url = sb.toString() ;
		statusListener.toolReadyToStart() ;
	}

	/**
	 * Implementation of validateInputParameters method
	 * No validation done, at this moment
	 */
	public void validateInputParameters(HashMap inputParameters) throws ParameterValidationException 
	{
	}}
