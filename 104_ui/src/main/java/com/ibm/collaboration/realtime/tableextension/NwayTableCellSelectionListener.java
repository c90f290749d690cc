package com.ibm.collaboration.realtime.tableextension;

import com.ibm.collaboration.realtime.ui.tableextension.TableCellSelectionListener;

/**
 * Told when a cell of a list extension's column in the n-way chat's participant list is chosen;
 * the event's data is the chat window partner of the row.
 */
public abstract class NwayTableCellSelectionListener extends TableCellSelectionListener {
}
