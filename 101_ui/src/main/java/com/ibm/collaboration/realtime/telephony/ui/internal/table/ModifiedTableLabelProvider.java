/*
 * Abstract base for label providers that serve the columns of one extension in a
 * ModifiedDynamicTable. setTable binds the provider to its table and extension, and getColumn uses
 * that pair to turn a local column index into a TableColumn. So setTable must be called before
 * getColumn, or a NullPointerException follows. The listener methods do nothing, tooltips default
 * to null, and getRole returns the same fixed value for every cell unless a subclass overrides it.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal.table;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.widgets.TableColumn;

public abstract class ModifiedTableLabelProvider implements ITableLabelProvider {

  /**
   * Stays false until setGlobal is called; subclasses can override isGlobal and ignore it.
   */
  private boolean isGlobal = false;
  private ModifiedDynamicTable table;
  private ModifiedDynamicTableExtension ext;

  public void setGlobal (boolean global) {
    this.isGlobal= global;
  }
  
  public boolean isGlobal() {
    return isGlobal;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
   */
  @Override
  public void addListener(ILabelProviderListener listener) {
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
   */
  @Override
  public boolean isLabelProperty(Object element, String property) {
    return false;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
   */
  @Override
  public void removeListener(ILabelProviderListener listener) {
  }

  public void setTable (ModifiedDynamicTable table, ModifiedDynamicTableExtension ext) {
    this.table= table;
    this.ext= ext;
  }

  public ModifiedDynamicTable getTable() {
    return table;
  }

  public ModifiedDynamicTableExtension getExtension() {
    return ext;
  }

  public TableColumn getColumn(int columnIndex) {
    return getTable().getColumn(ext, columnIndex);
  }
  
  public String getColumnToolTipText (Object element, int columnIndex) {
    return null;
  }

  public int getRole(Object element, int columnIndex) {
    return 41;
  }
}
