/*
 * Writes a diagnostic summary of every AV controller in the controller storage map, each one
 * headed by a numbered line, under the title returned by getTitle.
 */
package com.ibm.rtc.meetings.telephony.ui;

import com.ibm.collaboration.realtime.core.BaseISAComponentSummary;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;

public class ComponentSummary extends BaseISAComponentSummary
{

    @Override
    public String getTitle()
    {
        return "Meetings Telephony UI";
    }

    @Override
    public void doWrite(PrintWriter out)
    {

        Collection values = AVController.getAVControllerStorageMap().values();
        // Numbering starts at 1 and goes up once per controller, so three controllers print
        // headers 1, 2 and 3.
        int count = 1;
        for (Iterator iter = values.iterator(); iter.hasNext();)
        {
            AVController avc = (AVController) iter.next();
            out.println("*** active telephony meeting " + count); //$NON-NLS-1$
            avc.write(out);
            count++;
        }

    }

}
