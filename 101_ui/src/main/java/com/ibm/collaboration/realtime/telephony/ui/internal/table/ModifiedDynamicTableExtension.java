package com.ibm.collaboration.realtime.telephony.ui.internal.table;

import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableColumn;
import com.ibm.collaboration.realtime.ui.tableextension.TableCellSelectionListener;

import java.util.ArrayList;

/**
 * Holds one contributor's extra columns, cell listeners and label provider. Both lists are created
 * on the first add, so a fresh extension allocates nothing.
 */
public class ModifiedDynamicTableExtension
{
  private ArrayList columns, listeners;
  private ModifiedTableLabelProvider provider;

  
  /** Add the specific column in the extension
   * @param col
   */
  public void addColumn(DynamicTableColumn col)
  {
    if (columns==null) {
      columns = new ArrayList (2);
    }
    columns.add (col);
  }
  
  /** add the new listener in the extension
   * @param ls
   */
  public void addTableCellListener(TableCellSelectionListener ls)
  {
    if (listeners == null) {
      listeners = new ArrayList (2);
    }
    listeners.add (ls);
  }

  /**   Set the current label provider in the extension
   * @param provider
   */
  public void setLabelProvider(ModifiedTableLabelProvider provider) {
    this.provider = provider;
  }


  /**
   * @return the added columns, or null if none were added
   */
  public DynamicTableColumn[] getExtraColumns()
  {
    // Callers must check for null here, not for an empty array. Columns are only ever added, so a
    // non-null result always has at least one entry.
    if (columns==null) return null;
    return (DynamicTableColumn[]) columns.toArray (new DynamicTableColumn[columns.size()]);
  }
  
  /**
   * @return the added listeners, or null if none were added
   */
  public TableCellSelectionListener[] getTableCellListeners()
  {
    if (listeners==null) return null;
    return (TableCellSelectionListener[]) listeners.toArray (new TableCellSelectionListener[listeners.size()]);
  }

  public ModifiedTableLabelProvider getLabelProvider() {
    return provider;
  }
  
  /** Get the column count
   * @return the number of added columns
   */
  public int getColumnCount()
  {
    // Returns zero rather than null, so counts can be summed across extensions without a check.
    if (columns == null)
      return 0;
    return columns.size();
  }
}
