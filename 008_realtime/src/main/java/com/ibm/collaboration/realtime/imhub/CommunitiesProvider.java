/*
 * Supplies the text and colours for each cell of a communities table. The text is chosen from a
 * column id that each TableColumn stores under the CommunitiesTable.ID_SERVER data key. Only
 * CommunityItem elements get name, type or status text; other elements and unknown columns get an
 * empty string. Listener, image, background and font methods do nothing or return null, so the
 * table keeps its defaults for those.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.ui.tableextension.TableLabelProvider;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;

public class CommunitiesProvider extends TableLabelProvider implements ITableColorProvider, ITableFontProvider {
  
  public boolean isGlobal() {
    return true;
  }

  public void addListener(ILabelProviderListener listener) {}

  public void removeListener(ILabelProviderListener listener) {}

  public boolean isLabelProperty(Object element, String property) { return false; }

  public void dispose() {}

  public Image getColumnImage(Object element, int columnIndex) {
    return null;
  }

  public String getColumnText(Object element, int columnIndex) {
    String cc = "";

    TableColumn column = getColumn(columnIndex);
    if (column == null)
      return cc;
    
    // Every column's id is read with ID_SERVER as the data key, so each column must store its id
    // under that key.
    String columnID = (String) column.getData(CommunitiesTable.ID_SERVER);
    if ((columnID != null) && (columnID.equals(CommunitiesTable.ID_SERVER))) {
      if (element instanceof CommunityItem) {
        // For a community item in the server column the text is null rather than an empty string.
        cc = null;
      }
    } else if ((columnID != null) && (columnID.equals(CommunitiesTable.ID_NAME))) {
      if (element instanceof CommunityItem) {
        // Only the name passes through SwtUtils.getBIDIName before display; type and status are
        // shown as they are.
        cc = SwtUtils.getBIDIName(((CommunityItem) element).getName());
      }
    } else if ((columnID != null) && (columnID.equals(CommunitiesTable.ID_TYPE))) {
      if (element instanceof CommunityItem) {
        cc = ((CommunityItem) element).getType();
      }
    } else if ((columnID != null) && (columnID.equals(CommunitiesTable.ID_STATUS))) {
      if (element instanceof CommunityItem) {
        cc = ((CommunityItem) element).getStatus();
      }
    } 

    return cc;
  }

  public Color getForeground(Object element, int columnIndex) {
    // keep the system colours in high contrast mode
    if (Display.getCurrent().getHighContrast())
      return null;
    
    // Every cell uses the colour cached under CONTACT_ONLINE, whatever the element or column.
    return ColorCache.getColor("CONTACT_ONLINE");
  }

  public Color getBackground(Object element, int columnIndex) {
    return null;
  }
  
  public Font getFont(Object element, int columnIndex) {
    return null;
  }
  
}
