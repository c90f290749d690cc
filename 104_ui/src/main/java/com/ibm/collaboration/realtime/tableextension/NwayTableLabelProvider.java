package com.ibm.collaboration.realtime.tableextension;

import com.ibm.collaboration.realtime.ui.tableextension.TableLabelProvider;

/**
 * Supplies the cells of a list extension's columns in the n-way chat's participant list. The
 * elements are the chat window's partners.
 */
public abstract class NwayTableLabelProvider extends TableLabelProvider {
}
