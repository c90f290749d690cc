package com.ibm.collaboration.realtime.instant.team.translation;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

/** Grid layout data from a short text: "fill=h", "fill=v" or "fill=hv". */
public class GridUtils
{
	public static void setLayoutData(Control control, String spec)
	{
		boolean h = spec.startsWith("fill=") && spec.indexOf('h') > 4;
		boolean v = spec.startsWith("fill=") && spec.indexOf('v') > 4;
		control.setLayoutData(new GridData(h ? GridData.FILL : GridData.BEGINNING, v ? GridData.FILL : GridData.CENTER, h, v));
	}
}
