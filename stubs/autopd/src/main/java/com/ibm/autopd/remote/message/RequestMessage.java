// Stand-in for the AutoPD collector library's messages: written from its callers.
package com.ibm.autopd.remote.message;

import com.ibm.autopd.anttasks.FieldTask;
import com.ibm.autopd.common.AntInputObject;
import com.ibm.autopd.common.DialogInputObject;
import com.ibm.autopd.common.InputData;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The state of a collection as the client sees it: its status properties and the question it
 * waits on, if any, written as XML.
 */
public class RequestMessage {

	private final Properties status;
	private final InputData input;

	public RequestMessage(Properties status, InputData input) {
		this.status = status;
		this.input = input;
	}

	public Properties getStatus() {
		return status;
	}

	public InputData getInput() {
		return input;
	}

	public String toXMLString() {
		StringBuffer xml = new StringBuffer("<request>"); //$NON-NLS-1$
		xml.append("<status"); //$NON-NLS-1$
		for (Iterator it = new TreeMap(status).entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			attribute(xml, (String) e.getKey(), (String) e.getValue());
		}
		xml.append("/>"); //$NON-NLS-1$
		if (input != null) {
			xml.append("<input"); //$NON-NLS-1$
			attribute(xml, "type", input.getType()); //$NON-NLS-1$
			attribute(xml, "prompt", input.getPrompt()); //$NON-NLS-1$
			if (input instanceof AntInputObject) {
				attribute(xml, "default", ((AntInputObject) input).getDefaultValue()); //$NON-NLS-1$
				xml.append("/>"); //$NON-NLS-1$
			} else {
				xml.append(">"); //$NON-NLS-1$
				Vector fields = ((DialogInputObject) input).getFields();
				for (int i = 0; i < fields.size(); i++) {
					FieldTask field = (FieldTask) fields.elementAt(i);
					xml.append("<field"); //$NON-NLS-1$
					attribute(xml, "type", field.getType()); //$NON-NLS-1$
					attribute(xml, "label", field.getLabel()); //$NON-NLS-1$
					attribute(xml, "value", field.getValue()); //$NON-NLS-1$
					xml.append("/>"); //$NON-NLS-1$
				}
				xml.append("</input>"); //$NON-NLS-1$
			}
		}
		return xml.append("</request>").toString(); //$NON-NLS-1$
	}

	private static void attribute(StringBuffer xml, String name, String value) {
		if (value == null) {
			return;
		}
		xml.append(' ').append(name).append("=\""); //$NON-NLS-1$
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '<': xml.append("&lt;"); break; //$NON-NLS-1$
			case '>': xml.append("&gt;"); break; //$NON-NLS-1$
			case '&': xml.append("&amp;"); break; //$NON-NLS-1$
			case '"': xml.append("&quot;"); break; //$NON-NLS-1$
			default: xml.append(c);
			}
		}
		xml.append('"');
	}
}
