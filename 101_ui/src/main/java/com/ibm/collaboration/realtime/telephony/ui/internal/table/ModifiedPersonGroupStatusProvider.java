/*
 * Supplies text, status images, colors and bold fonts for person and group rows in a dynamic
 * table. Each column's behaviour depends on the "id" string stored in its data: "status", "name"
 * or "community". Column lookups go through the base class, so setTable must first bind this
 * provider to its table and extension. Status images are not handed to the viewer: each one is
 * stored on the matching TableItem under "image" plus the absolute column index, and that cell is
 * then redrawn. A single bold font is created on first use and belongs to this provider until
 * dispose.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal.table;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.GroupInternal;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.ExternalGroupImpl;
import com.ibm.collaboration.realtime.people.internal.PublicGroupImpl;
import com.ibm.collaboration.realtime.people.internal.ui.TableGroup;
import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;
import com.ibm.collaboration.realtime.people.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.Iterator;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

@SuppressWarnings("restriction")
public class ModifiedPersonGroupStatusProvider extends ModifiedTableLabelProvider 
		implements ITableColorProvider, ITableFontProvider {
	/**
	 * Created by makeBold the first time a name cell needs it and shared by every bold cell; null
	 * until then.
	 */
	Font bold;

	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	/*
	 * Dispose the bold font
	 */
	@Override
	public void dispose() {
		// The font was allocated here with new Font, so it is released here; the null check skips
		// disposal when no bold cell was ever rendered.
		if (bold != null) {
			bold.dispose();
		}
	} 

	/*
	 * The status image is stored on the table item and drawn by the table itself,
	 * so this always returns null.
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex) {

		TableColumn col = getColumn(columnIndex);
		if (col != null) {
			String id = (String) col.getData("id");
			if (id != null && id.equals("status")) {
				
				if (element instanceof TablePerson) {
					TablePerson tp = (TablePerson) element; 
					Person ip = tp.getPerson();
					if (ip != null) {
						// The person's image is stored even when it is null, whereas the group
						// branch below skips a null image.
						Image im = ip.getStatusImage();
						// The matching row is found by comparing the element with each item's
						// data. The local columnIndex is converted to the table's absolute index,
						// which serves both as the key suffix and as the cell whose bounds are
						// redrawn.
						TableItem[] items = getTable().getTable().getItems();
						for (int k = 0; k < getTable().getTable().getItemCount(); k++) {
							TableItem item = items[k];
							if (element.equals(item.getData())) {
								item.setData("image"+getTable().getColumnIndex(getExtension(), columnIndex), im);
								int absoluteIndex = getTable().getColumnIndex(getExtension(), columnIndex);
								Rectangle itemBounds = item.getBounds(absoluteIndex);
								item.getParent().redraw(itemBounds.x, itemBounds.y,
										itemBounds.width,
										itemBounds.height, true);
								// For a person, the search stops at the first matching item.
								break;
							}
						}
					}
				}
				
				else if (element instanceof TableGroup) {
					TableGroup tg = (TableGroup) element; 
					GroupInternal g = (GroupInternal) tg.getGroup();
					if (g != null) {
						Image im = g.getImage();
						if (im != null) {
							TableItem[] items = getTable().getTable().getItems();
							for (int k = 0; k < getTable().getTable().getItemCount(); k++) {
								TableItem item = items[k];
								// There is no break here, so every item whose data equals the
								// group is updated.
								if (element.equals(item.getData())) {
									item.setData("image"+getTable().getColumnIndex(getExtension(), columnIndex), im);
									int absoluteIndex = getTable().getColumnIndex(getExtension(), columnIndex);
									Rectangle itemBounds = item.getBounds(absoluteIndex);
									item.getParent().redraw(itemBounds.x, itemBounds.y,
											itemBounds.width, itemBounds.height, true);
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {

		TableColumn col = getColumn(columnIndex);
		if (col != null) {
			String id = (String) col.getData("id");
			if (id != null && id.equals("status")) {
				// In the status column, persons get null text so only the stored image shows;
				// groups fall through to the empty string at the end.
				if (element instanceof TablePerson) {
					return null;
				}	
			}

			else if (id != null && id.equals("name")) {
				if (element instanceof TablePerson) {
					TablePerson tp = (TablePerson) element;
					Person ip = tp.getPerson();
					if (ip != null) {
						return ip.getDisplayName();
					} else {
						return tp.getName();
					}
				}
				
				else if (element instanceof TableGroup) {
					TableGroup tp = (TableGroup) element;
					Group ig = tp.getGroup();
					if (ig != null) {
						int members = ig.getPersons().length;
						// The label is built from a message pattern with three arguments: the
						// group name, a control character from SwtUtils and the member count. For
						// example, a group of 4 persons passes "4".
						return Messages.bind(Messages.group_with_count, new String[] {ig.getName(), SwtUtils.getControlChar(), String.valueOf(members)});
					} else {
						return tp.getName();
					}
				}
			}
			
			else if (id != null && id.equals("community")) {
				if (element instanceof TablePerson) {
					TablePerson tp = (TablePerson) element;
					Person ip = tp.getPerson();
					if (ip != null) {
						CommunityInternal comm = CommunityUtil.getCommunity(ip.getCommunityId());
						if(comm != null) {
							return comm.getHost();
						}
					}
				}
				
				else if (element instanceof TableGroup) {
					TableGroup tp = (TableGroup) element;
					Group ig = tp.getGroup();
					if (ig != null) {
						CommunityInternal community = null;
						// The casts rely on a type of "public" or "external" meaning the matching
						// impl class. Other group types leave community null, so the cell gets an
						// empty string.
						if (ig.getType().equals("public")) {
							 community = CommunityUtil.getCommunity(((PublicGroupImpl) ig).getCommunityId());
						} else if (ig.getType().equals("external")) {
							 community = CommunityUtil.getCommunity(((ExternalGroupImpl) ig).getCommunityId());
						} 
						if(community != null) {
							return community.getHost();
						}
					}
				}				
			}
			
			
		}
		return "";
	}

	public Color getForeground(Object element, int columnIndex) {
		// In high-contrast mode every cell returns null, so the system colors are used.
		if (Display.getCurrent().getHighContrast())
			return null;
		TableColumn col = getColumn(columnIndex);
		if (col != null) {
			String id = (String) col.getData("id");
			if (id != null && "name".equals(id)) {
				// Selected rows get no custom color, so the viewer's selection colors apply.
				if (isSelected(element))
					return null;

				else if (element instanceof TablePerson) {
					TablePerson tp = (TablePerson) element;
					Person ip = tp.getPerson();
					// Any nonzero status counts as active here, while getFont bolds only status 1.
					if (ip != null && ip.getStatus() != 0)	{
						return ColorCache.getColor("STATUS_ACTIVE_FOREGROUND");
					}
				}
				else if (element instanceof TableGroup) {
					return ColorCache.getColor("GROUP_FOREGROUND");
				}
			}
		}
		return null;
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Returning false tells JFace viewers that no property change alters a label from this
		// provider.
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}
	
	/**
	 * Always returns true, ignoring any value given to the inherited setGlobal.
	 */
	public boolean isGlobal() {
		return true;
	}

	public Color getBackground(Object element, int columnIndex) {
		return null;
	}

	public Font getFont(Object element, int columnIndex) {
		TableColumn col = getColumn(columnIndex);
		if (col != null) {
			String id = (String) col.getData("id");
			if (id != null && "name".equals(id)) {

				if (element instanceof TablePerson) {
					TablePerson tp = (TablePerson) element;
					Person ip = tp.getPerson();
					// A person is bold only at status 1, while groups in the name column are
					// always bold.
					if (ip != null && ip.getStatus() == 1) {
						if (bold == null) {
							makeBold();
						}
						return bold;
					}
				}
				
				else if (element instanceof TableGroup) {
					if (bold == null) {
						makeBold();
					}
					return bold;
				}
			}
		}
		return null;
	}

	private boolean isSelected(Object element) {
		// Get the current selection from the UI
		StructuredSelection selection = (StructuredSelection) getTable().getTableViewer().getSelection();
		Iterator iter = selection.iterator();
		while (iter.hasNext()) {
			Object select = iter.next();
			if (select.equals(element)) {
				return true;
			}
		}
		return false;
	}
	
	
	private void makeBold()
	{
		FontData fd = null;
		// On macOS the table's own font is the base; on other systems the display's system font
		// is. Only the first FontData entry is used, restyled to bold.
		if(OSUtils.isMac()) {
			fd = getTable().getTable().getFont().getFontData()[0];
		} else {	
			fd = getTable().getTable().getDisplay().getSystemFont().getFontData()[0];
		}
		fd.setStyle (SWT.BOLD);
		// Allocates a native font resource, which dispose releases.
		bold = new Font (getTable().getTable().getDisplay(), fd);
	}
}
