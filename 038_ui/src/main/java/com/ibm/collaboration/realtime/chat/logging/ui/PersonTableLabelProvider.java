package com.ibm.collaboration.realtime.chat.logging.ui;

import com.ibm.collaboration.realtime.chat.logging.IChatPersonHistory;
import com.ibm.collaboration.realtime.chat.logging.strings.Messages;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.ui.ImageMgr;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Label, color and font provider for the person table: a status image
 * column and a name column.
 */
public class PersonTableLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider, ITableFontProvider {
	
	 private final Color itsClrActiveForeground;
	 private final Font itsFontActive;
	 private Font itsFontInActive ;
	 private final PersonTable pt;
	 /**
	  * The italic font is built from the first FontData of the active font. This provider owns it;
	  * the active font belongs to PersonTable.
	  */
	 PersonTableLabelProvider(PersonTable pt, Color activeFront, Font activeFont) {
		 this.pt = pt;
		 this.itsClrActiveForeground = activeFront;
		 this.itsFontActive = activeFont;
		 FontData fd = itsFontActive.getFontData()[0];
		 fd.setStyle(SWT.ITALIC);
		 itsFontInActive = new Font (null, fd);
	 }
	 
	public Image getColumnImage(Object element, int col) {
		Image img = null;
		if (PersonTable.isUsingLiveNames() && col==0) {
			String conversationId = ((IChatPersonHistory)element).getContactID();
			if (!conversationId.equals("[multi-way]") && !conversationId.equals(ChatHistoryViewer.AllChatsView)) {
				Person p = getPerson(element);
				if (p!=null) {
					// A status image is shown when the status is non-zero, or when the default
					// base image is not fully transparent.
					if(p.getStatus() != 0 || ImageMgr.getInstance().getDefaultBaseImgTransparencyPercent() != 100 ) {
						img = p.getStatusImage();
					}
				}
			}
		}
		return img;
	}

	/*
	 * Determine the comparison key string from the display name: the
	 * trimmed name up to the first '/', or else '@', or else '='.
	 */
	
	public static String getPersonDisplayNameForCompare(IChatPersonHistory p) {
		// The key is the display name cut at the first '/'. If there is no '/', it is cut at '@',
		// and failing that at '='. '/' wins even when '@' comes earlier: "ab@cd/ef" gives "ab@cd",
		// and "ab@cd" gives "ab".
		String itemName = getPersonDisplayName(p);
		
		// trim any possible leading/trailing whitespace
		itemName = itemName.trim();
				
		// see if there is a path separator somewhere in the name
		int pathSep = itemName.indexOf('/');
		
		if (pathSep==-1) {
			// no, see if there is an at-sign
			pathSep = itemName.indexOf('@');
			if (pathSep==-1) {
				// no, see if there is an equals sign
				pathSep = itemName.indexOf('=');
			}
		}
		
		if (pathSep!=-1) {
			// yes, there is. Extract from 0 to path sep
			itemName = itemName.substring(0, pathSep);	
		}
		
		return itemName;
	}

	public static String getPersonDisplayName(IChatPersonHistory p) {
		// The contact id is used when there is no display name.
		String itemName = p.getContactID();
		if ( p.getDisplayName() != null ) {
			itemName = p.getDisplayName(); 		
		}
		return itemName;
	}

	public String getColumnText(Object element, int col) {
		String itemText = null;

		// Only column 1 has text. Column 0 shows just the status image.
		if (col == 1 &&  element instanceof IChatPersonHistory) {
			IChatPersonHistory p = (IChatPersonHistory)element;
			String conversationId = p.getContactID();
			if (conversationId.equals("[multi-way]")) {
				itemText = Messages.multi_chat_title;
			}
			else if (conversationId.equals(ChatHistoryViewer.AllChatsView)) {
				itemText = com.ibm.collaboration.realtime.chat.logging.ui.strings.Messages.allChatsView;
			}
			else {
				itemText = getPersonDisplayName(p); 		
			}
		}
		return itemText;
	}

	public void addListener(ILabelProviderListener listener) {
		// we don't support listeners
	}

	/**
	 * Only the italic font is disposed here. The active font is disposed by PersonTable.
	 */
	public void dispose() {
		// dispose any resources
		itsFontInActive.dispose();
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableColorProvider#getBackground(java.lang.Object, int)
	 */
	public Color getBackground(Object element, int columnIndex) {
		
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableColorProvider#getForeground(java.lang.Object, int)
	 */
	public Color getForeground(Object inRow, int inColumn) {
		if (SwtUtils.usingHighContrast()) {
			/* If High Contrast is enabled we take the foreground set in the OS
			 * from the active shell, if there is one.
			 */
			Shell activeShell = Display.getDefault().getActiveShell();
			return activeShell != null ? activeShell.getForeground() : null;
		}
		else if (inColumn != 1) {
			return null;
		}
		
		/* On Linux, if the row is the current selection of the person table,
		 * return null so the default colour is used for that element.
		 */
		if (OSUtils.isLinux() && this.pt != null && this.pt.getTableViewer() != null) {
			StructuredSelection currSelection = (StructuredSelection)pt.getTableViewer().getSelection();
			if (currSelection != null && inRow.equals(currSelection.getFirstElement())) {
				return null;
			}
		}
		
		return itsClrActiveForeground;
	}

	/**
	 * @see org.eclipse.jface.viewers.ITableFontProvider#getFont(java.lang.Object, int)
	 */
	public Font getFont(Object inRow, int inColumn) {
		Person         p         = null;
		final Font     boldfont  = itsFontActive;
		final Font     italfont  = itsFontInActive;
		final String   statefont = "statusFont";
		Font           font      = null;

		p = getPerson(inRow);

		// Person-less rows are bold for the "[multi-way]" and AllChatsView entries and italic
		// otherwise.
		if (p == null) {
			String constantString = ((IChatPersonHistory)inRow).getContactID();
			if(constantString.equals("[multi-way]") || constantString.equals(ChatHistoryViewer.AllChatsView)){
				font = boldfont;
			} else {
				font = italfont;
			}
		} else {
			
			p = getPerson(inRow);
			
			
			// Statuses −2 through 0 use italic. Any other status uses a cached font keyed by
			// person id and status.
			switch(p.getStatus()){
				case -2:
				case -1:
				case 0:
					font = itsFontInActive;
					break;
					
				default:
					font = FontCache.getCachedFont(getPerson(inRow).getId() + ":" + statefont + getPerson(inRow).getStatus());
					break;
			}
		}

		return font;
	}

	private Person getPerson(Object aRowData) {

		Person  p            = null;

		if (aRowData instanceof IChatPersonHistory) {
			IChatPersonHistory history = (IChatPersonHistory)aRowData;
			String conversationId = ((IChatPersonHistory)aRowData).getContactID();

			if(!conversationId.equals("[multi-way]") && !conversationId.equals(ChatHistoryViewer.AllChatsView)){
				p = history.getPerson();
			}
		}

		return p;
	}
}
