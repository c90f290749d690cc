/*
 * Orders phone book rows by the text of one chosen column. doSort records the column whose header
 * was clicked, as long as that column carries a direction. compare reads the name or company of
 * each row's contact, maps phone number rows to their contact through ContactsMgr, and passes the
 * two strings to the inherited comparison. The direction is read from the column at every
 * comparison. With no column chosen, every pair compares equal.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui;

import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.ContactsMgr;
import com.ibm.rcp.swt.swidgets.table.STableColumn;
import com.ibm.rcp.swt.swidgets.table.SortIndicator;

import java.util.logging.Logger;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * The PhoneBookViewerSorter is the class responsible for how the PhoneBook entries are sorted in the viewer.
 * 
 */
public class PhoneBookViewerSorter extends ViewerSorter
{
    private final static int NAME_COLUMN = 1;
    private final static int COMPANY_COLUMN = 2;
    private int _columnType;
    STableColumn _colToSort;
    SortIndicator si;
    ContactsMgr _manager = ContactsMgr.getInstance();

    static final Logger logger = Logger.getLogger(PhoneBookViewerSorter.class.getPackage().getName());

    public PhoneBookViewerSorter()
    {
        super();
    }

    /**
     * Keeps track of the column that is selected to be sorted
     * 
     * @param col
     *            the selected column
     */
    public void doSort(STableColumn col)
    {
        // the column has a sort direction set
        if (col.getSortInidcator() != SortIndicator.IsSortable)
        {
            _colToSort = col;
            // The column type is chosen by header text, ignoring case; a header matching neither
            // "Name" nor "Company" keeps the type chosen before.
            if ("Name".equalsIgnoreCase(_colToSort.getText())) //$NON-NLS-1$
            {
                _columnType = NAME_COLUMN;
            }
            else if ("Company".equalsIgnoreCase(_colToSort.getText())) //$NON-NLS-1$
            {
                _columnType = COMPANY_COLUMN;
            }

        }
        else
        // sort has been removed
        {
            // An IsSortable indicator means no direction is set, so the column is dropped and
            // compare returns 0 for every pair.
            _colToSort = null;
        }

    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2)
    {
        int result = 0;

        String columnVal1 = null, columnVal2 = null; // this is the key for a column

            if (_colToSort != null)
            {
                Contact pb1 = getContact(e1);
                Contact pb2 = getContact(e2);
                if (_columnType == NAME_COLUMN)
                {
                    columnVal1 = pb1.getName();
                    columnVal2 = pb2.getName();
                }
                else if (_columnType == COMPANY_COLUMN)
                {
                    columnVal1 = pb1.getCompany();
                    columnVal2 = pb2.getCompany();
                }

                // Missing values become "" before comparison, so two empty fields tie. Descending
                // negates the result: "Adams" against "Baker" gives a negative value ascending and
                // a positive one descending.
                result = super.compare(viewer, columnVal1 != null ? columnVal1 : "", columnVal2 != null ? columnVal2 : "");
                if (_colToSort.getSortInidcator().equals(SortIndicator.Descending))
                {
                    result *= -1;
                }
            }            
            return result;
    }

    
    private Contact getContact(Object entry) {
        Contact contact = null;
        if (entry instanceof PhoneNumber)
        {
            PhoneNumber number = (PhoneNumber) entry;
            // A phone number row sorts by the contact that ContactsMgr finds for that number.
            contact = _manager.getContactForNumber(number);
        }
        else if (entry instanceof Contact)
        {
           contact = (Contact) entry;
        }
        return contact;
    }
}
