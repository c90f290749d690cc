package com.ibm.collaboration.realtime.ui;

/**
 * An alert window, as its {@link AlertController2} sees it.
 */
public interface AlertListener {
}
