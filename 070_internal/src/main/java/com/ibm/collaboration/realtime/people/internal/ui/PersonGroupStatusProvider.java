/*
 * Supplies the text, status image, foreground color and font for person and group rows, choosing
 * by the "id" data of the column being asked about ("status", "name" or "community"). The status
 * image is not returned to the viewer; it is stored on the matching TableItem and that cell is
 * redrawn. Colors and fonts follow the person's status value and the current theme and contrast
 * setting. Bold and italic fonts are built on first use, shared by every row, and released in
 * dispose.
 */
package com.ibm.collaboration.realtime.people.internal.ui;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.GroupInternal;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.ExternalGroupImpl;
import com.ibm.collaboration.realtime.people.internal.PublicGroupImpl;
import com.ibm.collaboration.realtime.people.strings.Messages;
import com.ibm.collaboration.realtime.ui.tableextension.TableLabelProvider;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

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

/**
 * Label, color and font provider for person and group rows in a table.
 */
public class PersonGroupStatusProvider extends TableLabelProvider implements ITableColorProvider, ITableFontProvider {

	/**
	 * Created lazily by makeBold and reused for online persons and all groups; owned here and
	 * disposed in dispose.
	 */
	Font bold;
	/**
	 * Created lazily by makeItalic for offline-like persons under the OneUI theme; owned here and
	 * disposed in dispose.
	 */
	Font italic;

	/**
	 * @see ILabelProvider#addListener(ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	/**
	 * @see ILabelProvider#dispose()
	 */
	public void dispose() {
		// Either font may never have been created if no row needed it, so each is checked before
		// disposal.
		if (bold != null) {
			bold.dispose();
		}
		if (italic != null) {
			italic.dispose();
		}
	}

	/**
	 * @see ITableLabelProvider#getColumnImage(Object, int)
	 */
	public Image getColumnImage(Object element, int index) {
		// The index is resolved to this extension's column; a null column means the index is not
		// one of this provider's columns.
		TableColumn column = getColumn(index);
		if (column != null) {
			String data = (String) column.getData("id");
			if (data != null && data.equals("status")) {
				if (element instanceof TablePerson) {
					Person person = ((TablePerson) element).getPerson();
					if (person != null) {
						// Finds the TableItem whose data is this element, stores the image under
						// "image" plus the real table column index, and repaints only that cell's
						// bounds. Returning null below means the viewer itself sets no image.
						Image image = person.getStatusImage();
						for (int i = 0; i < getTable().getTable().getItemCount(); i++) {
							TableItem ti = getTable().getTable().getItem(i);
							if (element.equals(ti.getData())) {
								// The extension-relative index must be mapped to the table's own
								// column index, because the item key and the bounds both use table
								// columns.
								int col = getTable().getColumnIndex(getExtension(), index);
								ti.setData("image" + col, image);
								Rectangle r = ti.getBounds(col);
								ti.getParent().redraw(r.x, r.y, r.width, r.height, true);
								break;
							}
						}
					}
				} else if (element instanceof TableGroup) {
					Group group = ((TableGroup) element).getGroup();
					if (group != null) {
						// Groups are cast to GroupInternal to reach their image; a null image
						// leaves the cell untouched.
						Image image = ((GroupInternal) group).getImage();
						if (image != null) {
							for (int i = 0; i < getTable().getTable().getItemCount(); i++) {
								TableItem ti = getTable().getTable().getItem(i);
								if (element.equals(ti.getData())) {
									int col = getTable().getColumnIndex(getExtension(), index);
									ti.setData("image" + col, image);
									Rectangle r = ti.getBounds(col);
									ti.getParent().redraw(r.x, r.y, r.width, r.height, true);
								}
							}
						}
					}
				}
			}
		}
		// Always null, whatever the column or element, because images reach the cell through item
		// data.
		return null;
	}

	/**
	 * @see ITableLabelProvider#getColumnText(Object, int)
	 */
	public String getColumnText(Object element, int index) {
		TableColumn column = getColumn(index);
		if (column != null) {
			String data = (String) column.getData("id");
			if (data != null && data.equals("status")) {
				if (element instanceof TablePerson) {
					// Person status cells show only the image, so no text is given; a group in
					// this column falls through to the empty string.
					return null;
				}
			} else if (data != null && data.equals("name")) {
				if (element instanceof TablePerson) {
					TablePerson tablePerson = (TablePerson) element;
					Person person = tablePerson.getPerson();
					if (person != null) {
						// The person's display name is preferred; without a resolved Person the
						// row's own name is used, both passed through the bidirectional-text
						// helper.
						return SwtUtils.getBIDIName(person.getDisplayName());
					} else {
						return SwtUtils.getBIDIName(tablePerson.getName());
					}
				} else if (element instanceof TableGroup) {
					TableGroup tableGroup = (TableGroup) element;
					Group group = tableGroup.getGroup();
					if (group != null) {
						// The group label is bound from three values: the name, a control
						// character and the member count, e.g. a group "Team" with 3 persons gives
						// {"Team", ctrl, "3"}.
						int memberCount = group.getPersons().length;
						String ctrl = SwtUtils.getControlChar();
						return Messages.bind(Messages.group_with_count,
								new String[] { group.getName(), ctrl, String.valueOf(memberCount) });
					} else {
						// Without a resolved Group, only the row's stored name is shown, with no
						// count.
						return tableGroup.getName();
					}

				}

			} else if (data != null && data.equals("community")) {
				if (element instanceof TablePerson) {
					Person person = ((TablePerson) element).getPerson();
					if (person != null) {
						CommunityInternal community = CommunityUtil.getCommunity(person.getCommunityId());
						if (community != null) {
							return community.getHost();
						}
					}
				} else if (element instanceof TableGroup) {
					Group group = ((TableGroup) element).getGroup();
					if (group != null) {
						CommunityInternal community = null;
						// Only "public" and "external" groups carry a community id, reached by
						// casting to their implementation classes; other group types show no host.
						if (group.getType().equals("public")) {
							community = CommunityUtil.getCommunity(((PublicGroupImpl) group).getCommunityId());
						} else if (group.getType().equals("external")) {
							community = CommunityUtil.getCommunity(((ExternalGroupImpl) group).getCommunityId());
						}
						if (community != null) {
							return community.getHost();
						}
					}
				}
			}
		}
		// If no text is found, an empty string is returned instead of null.
		return "";
	}

	/**
	 * @see ITableColorProvider#getForeground(Object, int)
	 */
	public Color getForeground(Object element, int index) {
		// In high-contrast mode the system colors are kept by returning null for every cell.
		if (Display.getCurrent().getHighContrast()) {
			return null;
		}

		TableColumn column = getColumn(index);
		if (column != null) {
			String data = (String) column.getData("id");
			if (data != null && "name".equals(data)) {
				// Selected rows keep the default colors so the selection highlight stays readable.
				if (isSelected(element)) {
					return null;
				}
				if (element instanceof TablePerson) {
					Person person = ((TablePerson) element).getPerson();
					if (person != null) {
						// Any non-zero status counts as online here; only status 0 gets the
						// offline color.
						if (person.getStatus() != 0) {
							return ColorCache.getColor("CONTACT_ONLINE");
						} else {
							return ColorCache.getColor("CONTACT_OFFLINE");
						}
					}
				} else if (element instanceof TableGroup) {
					return ColorCache.getColor("GROUP_FOREGROUND");
				}
			}
		}

		return null;
	}

	/**
	 * @see IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	/**
	 * @see ILabelProvider#removeListener(ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener) {
	}

	/**
	 * @see com.ibm.collaboration.realtime.ui.tableextension.TableLabelProvider#isGlobal()
	 */
	public boolean isGlobal() {
		return true;
	}

	/**
	 * @see ITableColorProvider#getBackground(Object, int)
	 */
	public Color getBackground(Object element, int index) {
		return null;
	}

	/**
	 * @see org.eclipse.jface.viewers.ITableFontProvider#getFont(java.lang.Object,
	 *      int)
	 */
	public Font getFont(Object element, int index) {
		// Fonts change only in the "name" column; other columns and unmatched elements return null
		// for the default font.
		TableColumn column = getColumn(index);
		if (column != null) {
			String data = (String) column.getData("id");
			if (data != null && "name".equals(data)) {
				if (element instanceof TablePerson) {
					Person person = ((TablePerson) element).getPerson();
					if (person != null) {
						// Status 1 gives bold; under the OneUI theme, status 0, -1 or
						// STATUS_INVALID gives italic; any other status keeps the default font.
						if (person.getStatus() == 1) {
							if (bold == null) {
								makeBold();
							}
							return bold;
						} else if (ColorCache.isOneUITheme()
								&& (person.getStatus() == 0 || person.getStatus() == -1
										|| person.getStatus() == Person.STATUS_INVALID)) {
							if (italic == null) {
								makeItalic();
							}
							return italic;
						}
					}
				} else if (element instanceof TableGroup) {
					// Group names are always bold, regardless of theme.
					if (bold == null) {
						makeBold();
					}
					return bold;
				}
			}
		}
		return null;
	}

	/**
	 * Returns true when the element equals any element in the viewer's current selection; the
	 * selection is assumed to be a StructuredSelection.
	 */
	private boolean isSelected(Object element) {
		StructuredSelection selection = (StructuredSelection) getTable().getTableViewer().getSelection();
		for (Object selected : selection.toArray()) {
			if (selected.equals(element)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies the first FontData of the table font on Mac, or of the display's system font
	 * elsewhere, sets its style to bold and builds a new Font that this provider must dispose.
	 */
	private void makeBold() {
		FontData fontData = null;
		if (OSUtils.isMac()) {
			fontData = getTable().getTable().getFont().getFontData()[0];
		} else {
			fontData = getTable().getTable().getDisplay().getSystemFont().getFontData()[0];
		}
		// setStyle replaces the whole style, so a bold font comes out bold only, not bold italic.
		fontData.setStyle(SWT.BOLD);
		bold = new Font(getTable().getTable().getDisplay(), fontData);
	}

	/**
	 * Same as makeBold, but with the italic style; the result is kept in the italic field.
	 */
	private void makeItalic() {
		FontData fontData = null;
		if (OSUtils.isMac()) {
			fontData = getTable().getTable().getFont().getFontData()[0];
		} else {
			fontData = getTable().getTable().getDisplay().getSystemFont().getFontData()[0];
		}
		fontData.setStyle(SWT.ITALIC);
		italic = new Font(getTable().getTable().getDisplay(), fontData);
	}
}
