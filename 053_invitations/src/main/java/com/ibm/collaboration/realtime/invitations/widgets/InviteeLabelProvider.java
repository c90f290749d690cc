package com.ibm.collaboration.realtime.invitations.widgets;

import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableColumn;
import com.ibm.collaboration.realtime.ui.tableextension.TableLabelProvider;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;

/**
 * Cells of the invitee table's device columns (speaker, microphone, camera): a column shows its
 * image for an invitee whose capability of the column's id is present and not "false", and nothing
 * otherwise.
 */
public class InviteeLabelProvider extends TableLabelProvider {

	public InviteeLabelProvider(Table table) {
	}

	public Image getColumnImage(Object element, int columnIndex) {
		if (!(element instanceof TablePerson) || !(((TablePerson) element).getPerson() instanceof PersonInternal)) {
			return null;
		}
		DynamicTableColumn[] columns = getExtension().getExtraColumns();
		if (columnIndex < 0 || columnIndex >= columns.length) {
			return null;
		}
		PersonInternal person = (PersonInternal) ((TablePerson) element).getPerson();
		String capability = person.getCapablityValue(person.getContactId(), columns[columnIndex].id);
		if (capability != null && !capability.equals("false")) { //$NON-NLS-1$
			return columns[columnIndex].image;
		}
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		return null;
	}
}
