// Stand-in for the platform's live names API (a person's name shown with live status); the client
// implements it (people part).
package com.ibm.rcp.realtime.livenames;

import org.eclipse.ui.IActionFilter;

public interface LiveNameActionFilter extends IActionFilter {
}
