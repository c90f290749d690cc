/*
 * A person action whose run only writes an INFO log line when that level is enabled; it does
 * nothing else with the chosen person.
 */
package com.ibm.collaboration.realtime.alertmanager;

import com.ibm.collaboration.realtime.people.actions.PersonAction;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AlertWhenOnlineAction extends PersonAction {
    private static final Logger logger = Logger.getLogger(AlertWhenOnlineAction.class.getPackage().getName());

    public void run() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, "run person action");
        }
    }
}
