/*
 * Sends each cell request from a JFace table viewer to the label provider of the extension that
 * owns that column. The table's extensions are walked in order, and each one claims
 * getColumnCount() consecutive columns, so a column index for the whole viewer is turned into an
 * index local to one extension before the call is passed on. Text, image, font and colors all use
 * this same walk; only the tooltip lookup differs. When no extension covers the index, or the
 * owning extension lacks a suitable provider, the neutral value is returned: null, or an empty
 * string for text.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal.table;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class ModifiedDynamicTableProvider extends LabelProvider implements ITableLabelProvider, ITableFontProvider, ITableColorProvider {

  /**
   * The table whose extensions are fetched again on every call instead of being cached in this
   * provider.
   */
  private final ModifiedDynamicTable stable;
  
  public ModifiedDynamicTableProvider (ModifiedDynamicTable stable) {
    this.stable = stable;
  }

  @Override
  public Image getColumnImage (Object element, int columnIndex)
  {
    ModifiedDynamicTableExtension [] exts = stable.getExtensions();
    if (exts==null) return null;
    
    // Counts the columns owned by the extensions already passed, so subtracting it from
    // columnIndex gives the local index. Example: extensions with 2 and 3 columns and columnIndex
    // 3; the first checks 0 and 1 and never reaches 3, currIndex becomes 2, then the second
    // matches at j=1 and is asked for local column 1.
    int currIndex = 0;
    for (int i=0;i<exts.length;i++) {
      ModifiedDynamicTableExtension ext = exts[i];
      int cols = ext.getColumnCount();
      for (int j=0;j<cols;j++) {
        ModifiedTableLabelProvider provider = ext.getLabelProvider();
        // The first extension whose last column reaches columnIndex answers. Extensions with zero
        // columns never enter the inner loop, so they are never asked.
        if ((j+currIndex) >= columnIndex)
          return provider != null ? provider.getColumnImage (element, columnIndex-currIndex) : null;
      }
      if (cols > 0)
        currIndex += cols;
    }
    
    return null;
  }

  @Override
  public String getColumnText (Object element, int columnIndex)
  {
    ModifiedDynamicTableExtension [] exts = stable.getExtensions();
    // For text, every miss case yields an empty string rather than null.
    if (exts==null) return "";
    
    int currIndex = 0;
    for (int i=0;i<exts.length;i++) {
      ModifiedDynamicTableExtension ext = exts[i];
      int cols = ext.getColumnCount();
      for (int j=0;j<cols;j++) {
        ModifiedTableLabelProvider provider = ext.getLabelProvider();
        if ((j+currIndex) >= columnIndex)
          return provider != null ? provider.getColumnText (element, columnIndex-currIndex) : "";
      }
      if (cols > 0)
        currIndex += cols;
    }
    
    return "";
  }

  public Color getBackground(Object element, int columnIndex) {
    ModifiedDynamicTableExtension [] exts = stable.getExtensions();
    if (exts==null) return null;
    
    int currIndex = 0;
    for (int i=0;i<exts.length;i++) {
      ModifiedDynamicTableExtension ext = exts[i];
      int cols = ext.getColumnCount();
      for (int j=0;j<cols;j++) {
        ModifiedTableLabelProvider provider = ext.getLabelProvider();
        // Providers that do not implement ITableColorProvider are not asked, and their columns
        // get no color.
        if ((j+currIndex) >= columnIndex)
          return provider instanceof ITableColorProvider ? ((ITableColorProvider)provider).getBackground(element, columnIndex-currIndex) : null;
      }
      if (cols > 0)
        currIndex += cols;
    }
    
    return null;
  }

  /**
   * Uses the same walk as getColumnImage, but only providers that implement ITableFontProvider
   * supply a font.
   */
  public Font getFont(Object element, int columnIndex) {
    ModifiedDynamicTableExtension [] exts = stable.getExtensions();
    if (exts==null) return null;
    
    int currIndex = 0;
    for (int i=0;i<exts.length;i++) {
      ModifiedDynamicTableExtension ext = exts[i];
      int cols = ext.getColumnCount();
      for (int j=0;j<cols;j++) {
        ModifiedTableLabelProvider provider = ext.getLabelProvider();
        if ((j+currIndex) >= columnIndex)
          return provider instanceof ITableFontProvider ? ((ITableFontProvider)provider).getFont(element, columnIndex-currIndex) : null;
      }
      if (cols > 0)
        currIndex += cols;
    }
    
    return null;
  }

  public Color getForeground(Object element, int columnIndex) {
    ModifiedDynamicTableExtension [] exts = stable.getExtensions();
    if (exts==null) return null;
    
    int currIndex = 0;
    for (int i=0;i<exts.length;i++) {
      ModifiedDynamicTableExtension ext = exts[i];
      int cols = ext.getColumnCount();
      for (int j=0;j<cols;j++) {
        ModifiedTableLabelProvider provider = ext.getLabelProvider();
        if ((j+currIndex) >= columnIndex)
          return provider instanceof ITableColorProvider ? ((ITableColorProvider)provider).getForeground(element, columnIndex-currIndex) : null;
      }
      if (cols > 0)
        currIndex += cols;
    }
    
    return null;
  }
  
  /*
   * Returns the tooltip of the first extension that has columns.
   */
  public String getColumnToolTipText (Object element, int columnIndex)
  {
    ModifiedDynamicTableExtension [] exts = stable.getExtensions();
    if (exts==null) return null;
    
    for (int i=0;i<exts.length;i++) {
      ModifiedDynamicTableExtension ext = exts[i];
      int cols = ext.getColumnCount();
      for (int j=0;j<cols;j++) {
        ModifiedTableLabelProvider provider = ext.getLabelProvider();
        // The loop returns on its first pass. Unlike the other lookups, it passes the viewer's
        // columnIndex through without turning it into a local index.
        return provider != null ? provider.getColumnToolTipText (element, columnIndex) : null;
      }
    }
    
    return null;
  }
}
