/*
 * Supplies viewer labels for service-type keys; the one registered key maps to an empty label and
 * any other element yields null.
 */
package com.ibm.collaboration.realtime.instant.team.translation;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.LabelProvider;

public class ServiceLabelProvider extends LabelProvider
{
	private static Map labelMap = new HashMap();
	
	static
	{
		labelMap.put( "com.ibm.rtts.sametime.plugin.WTS", "");
	}
		
	public String getText(Object element)
	{
		return (String) labelMap.get( element);
	}
}
