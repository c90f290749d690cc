package com.ibm.rtc.meetings.participants.ui;

import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rtc.meetings.participants.Participant;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.TableItem;

/**
 * Label provider for the awareness column
 * 
 */
public class AwarenessColumnLabelProvider extends CenteredImgDrawProvider {

	/**
	 * Implementation is provided as part of {@link CenteredImgDrawProvider}
	 */
	protected Image getImage(Object element) {
		// A participant without a live name yields null, and paint then draws nothing.
		Participant participant = (Participant) element;
		LiveName participantLiveName = participant.getLiveName();
		Image image = null;
		if (participantLiveName != null) {
			image = participant.getLiveName().getStatusImage();
		}
		return image;
	}

	/**
	 * Returns a description for the status icon for this participant
	 * 
	 * @param element The participant for which tooltip text was requested
	 * 
	 */
	public String getToolTipText(Object element) {
		// Returns null both for a null element and for a participant without a live name.
		String toolTipText = null;
		if (element == null) {
			return null;
		}

		Participant participant = ((Participant) element);
		LiveName participantLiveName = participant.getLiveName();
		if (participantLiveName != null) {
			toolTipText = participantLiveName.getStatusMessage();
		}
		return toolTipText;
	}

	/**
	 * Does not call super.update. When the image is null, the column width is left unchanged
	 * instead of being set to 0 as in CenteredImgDrawProvider.
	 */
	public void update(ViewerCell cell) {
		int columnIndex = cell.getColumnIndex();
		if ((Object) cell.getItem() instanceof TableItem) {
			TableItem item = (TableItem) (Object) cell.getItem();
			if (cell.getElement() != null) {
				Image image = getImage(cell.getElement());
				if (image != null) {
					Rectangle imageBounds = image.getBounds();
					item.getParent().getColumn(columnIndex).setWidth(imageBounds.width + IMAGE_PADDING);
				}
			}
		}
	}
}
