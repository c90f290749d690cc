package com.ibm.collaboration.realtime.telephony.softphone.util;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * Loggers of the softphone and the media framework, and helpers that write settings into log lines.
 */
public class LoggingUtil
{
	public static final Logger LOGGER = Logger.getLogger("com.ibm.collaboration.realtime.telephony.softphone"); //$NON-NLS-1$

	public static final Logger LOGGERMFW = Logger.getLogger("com.ibm.collaboration.realtime.telephony.mfw"); //$NON-NLS-1$

	private LoggingUtil()
	{
	}

	/**
	 * @return the properties as key=value pairs in key order, one line
	 */
	public static String getPropertiesAsString(Properties props)
	{
		return getMapAsString(props, false);
	}

	/**
	 * @param multiLine one pair a line when true, else comma separated
	 */
	public static String getMapAsString(Map map, boolean multiLine)
	{
		if (map == null)
			return "null"; //$NON-NLS-1$
		StringBuilder sb = new StringBuilder("{"); //$NON-NLS-1$
		TreeMap sorted = new TreeMap();
		for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			sorted.put(String.valueOf(e.getKey()), e.getValue());
		}
		for (Iterator i = sorted.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			sb.append(e.getKey()).append('=').append(e.getValue());
			if (i.hasNext())
				sb.append(multiLine ? "\n" : ", "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sb.append('}').toString();
	}

	/**
	 * @return the keys whose value in props differs from the one in config, as key=old->new
	 */
	public static String getPropertiesDeltasAsString(Properties config, Properties props)
	{
		Properties deltas = new Properties();
		TreeMap keys = new TreeMap();
		if (config != null)
			keys.putAll(config);
		if (props != null)
			keys.putAll(props);
		for (Iterator i = keys.keySet().iterator(); i.hasNext();) {
			Object key = i.next();
			Object oldValue = config == null ? null : config.get(key);
			Object newValue = props == null ? null : props.get(key);
			if (oldValue == null ? newValue != null : !oldValue.equals(newValue))
				deltas.put(key, oldValue + "->" + newValue); //$NON-NLS-1$
		}
		return getPropertiesAsString(deltas);
	}
}
