/*
 * Shows a dialog where the user picks one of their non-computer endpoints for the conference to
 * call, then passes that choice to the AVController and starts the call. The constructor builds
 * the filtered endpoint list and chooses the endpoint to preselect. createDialogArea fills a
 * read-only combo from that list in order, so combo index i is list element i. The combo listeners
 * keep _endpointKey, _typedValue and the join button's state in step, and okPressed reads those
 * fields to decide what the controller should dial.
 */
package com.ibm.rtc.meetings.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rtc.meetings.telephony.ui.AVController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog for getting the call-me phone number from the user.
 * 
 * 
 */
public class ConferenceCallMe extends Dialog {

    /**
     * Created in createButtonsForButtonBar, which Dialog runs after createDialogArea; the combo
     * listeners that use it only fire on user input, after it exists.
     */
    private Button              _joinBtn       = null;

    /**
     * Filtered endpoints in display order; the combo item at index i shows element i.
     */
    private List<EndpointDescriptor> _endpointList  = null;

    /**
     * Manual number to call; when non-null it takes precedence over _endpointKey in okPressed.
     */
    private String              _typedValue    = null;

    /**
     * Key of the chosen endpoint handed to the controller; null until a preselection or a user
     * choice sets it.
     */
    private String              _endpointKey   = null;

    private AVController        _controller    = null;

    /**
     * Endpoint to preselect: the list element whose key matches the manager's preferred endpoint,
     * else the first element, else null for an empty list. It also decides whether the join button
     * starts enabled.
     */
    EndpointDescriptor          _preferredDevice = null;

    public ConferenceCallMe(Shell shell, AVController controller) {
        super(shell);

        _controller = controller;
        _endpointList = getEndpointList(_controller);

        // Matches by key, not by reference, then swaps in the list's own object so the == test in
        // createDialogArea can find it; the loop stops at the first match.
        EndpointDescriptor controllerPreferredDevice = EndpointManager.getPreferredEndpoint();
        boolean foundPreferred = false;
        if (controllerPreferredDevice != null) {
            Iterator<EndpointDescriptor> descIter = _endpointList.iterator();
            while (descIter.hasNext() && !foundPreferred) {
                EndpointDescriptor nextEp = descIter.next();
                if (controllerPreferredDevice.getKey().equals(nextEp.getKey())) {
                    foundPreferred = true;
                    controllerPreferredDevice = nextEp;
                }
            }
        }
        if (foundPreferred) {
            // This stores the matching list element, not the manager's object.
            _preferredDevice = controllerPreferredDevice;
        }
        else if (!_endpointList.isEmpty()) {
            // Fallback when no preferred endpoint exists or none matches: the first listed
            // endpoint.
            _preferredDevice = _endpointList.get(0);
        }

    }

    /**
     * Create an ordered list of the end points to display.
     * Only endpoints supported by the service provider that are not computers are included.
     * 
     * @param controller
     * 
     * @return Order list of endpoints.
     */
    public static List<EndpointDescriptor> getEndpointList(AVController controller) {

        // Resolves the service provider community for the local participant under this
        // conferencing id. It then keeps, in the manager's display order, each endpoint that the
        // provider supports and that is not a computer. For example, a display list of [desk
        // phone, computer, mobile] with both phones supported yields [desk phone, mobile].
        String conferencingClass = controller.getConferencingId();
        String serviceProviderCommunityId = ServiceProviderUtil.getServiceProviderCommunityId(conferencingClass,
            new Person[] { controller.getLocalParticipant().getSametimePersonObject() });

        List<EndpointDescriptor> endpoints = EndpointManager.getEndpointsToDisplay();
        List<EndpointDescriptor> myCallMeEndpoints = new ArrayList<EndpointDescriptor>();
        Iterator<EndpointDescriptor> epdIter = endpoints.iterator();

        while (epdIter.hasNext()) {
            EndpointDescriptor epd = epdIter.next();

            if (ServiceProviderUtil.isEndpointSupported(conferencingClass, serviceProviderCommunityId, epd)
                && (!epd.isComputer())) {
                myCallMeEndpoints.add(epd);
            }
        }

        return myCallMeEndpoints;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.join_dialog);
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite composite = (Composite) super.createDialogArea(parent);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.marginTop = 20;
        gridLayout.marginLeft = 50;
        gridLayout.verticalSpacing = 10;
        composite.setLayout(gridLayout);

        // The label gets a bold 10-point copy of its default font. The ResourceDisposer frees that
        // Font when the label is disposed, since a created SWT Font is not released otherwise.
        Label label = new Label(composite, SWT.WRAP);
        FontData[] fontData = label.getFont().getFontData();
        fontData[0].height = 10f;
        fontData[0].setStyle(SWT.BOLD);
        final Font labelFont = new Font(label.getDisplay(), fontData);
        label.setFont(labelFont);
        label.addDisposeListener(new SwtUtils.ResourceDisposer(new Font[] { labelFont }));
        label.setText(com.ibm.rtc.meetings.ui.strings.Messages.confcallmedlg_haveconfcallme);
        GridData d = new GridData();
        d.widthHint = 300;

        label.setLayoutData(d);

        // _preferredDevice is a list element, so the reference match below finds it. Stays -1
        // only for an empty list; then nothing is preselected and _endpointKey stays null.
        int preferredIndex = -1;
        final Combo combo = new Combo(composite, SWT.READ_ONLY | SWT.DROP_DOWN);
        if ((_endpointList != null) && (_endpointList.size() > 0)) {

            int idx = 0;
            for (EndpointDescriptor endpointDesc : _endpointList) {

                if (_preferredDevice == endpointDesc) {
                    preferredIndex = idx;
                }
                // Item text is "label - display value", inserted at idx so that combo indexes line
                // up with list indexes.
                combo.add(endpointDesc.getLabel() + " - " + endpointDesc.getDisplayValue(), idx++);
            }

            // Add "New number..." item, if applicable
            if (CommunityAdapter.isAllowPreferredNumberChanges()) {
                // Appended after all endpoints, so its index equals _endpointList.size(), which is
                // what the selection listener tests for.
                combo.add(Messages.new_number_wo);
            }

            // Preselecting also records the key, so the user can press join without touching the
            // combo.
            if (preferredIndex >= 0) {
                combo.select(preferredIndex);
                _endpointKey = _preferredDevice.getKey();
                _typedValue = null;
            }

        }
        combo.setSize(300, 80);

        // We should allow the user to type the value and call that.
        combo.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The "New number..." item closes the dialog without starting a call and opens the
                // preferred numbers page in add mode. Any other item enables join, records that
                // endpoint's key and clears the typed value, so okPressed uses the endpoint.
                if (combo.getSelectionIndex() == _endpointList.size()) {
                    close();
                    // launch the preferred numbers preference page in add mode:
                    WorkbenchAdapter.showPreferences(
                        "com.ibm.collaboration.realtime.telephony.ui.preferences.PreferredNumbersPreferencePage", "ADD_MODE");
                }
                else {
                    updateJoinButton(combo.getText());
                    _endpointKey = _endpointList.get(combo.getSelectionIndex()).getKey();
                    _typedValue = null;
                }
            }
        });

        combo.addKeyListener(new KeyListener() {

            @Override
            public void keyPressed(KeyEvent e) {

            }

            @Override
            public void keyReleased(KeyEvent e) {
                // A key release records the combo text as a typed value unless the combo is
                // read-only. That value then takes precedence over the selected endpoint in okPressed.
                updateJoinButton(combo.getText());
                if ((combo.getStyle() & SWT.READ_ONLY) == 0) {
                    _typedValue = combo.getText();
                }
            }
        });

        composite.pack();
        return composite;
    }

    /**
     * Enables join for non-empty text and disables it for empty text; null leaves the button
     * unchanged.
     */
    private void updateJoinButton(String typedText) {

        if (typedText == null) {
            return;
        }

        if (typedText.length() > 0) {
            _joinBtn.setEnabled(true);
        }
        else {
            _joinBtn.setEnabled(false);
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {

        // join button, set as the default button.
        this._joinBtn = createButton(parent, IDialogConstants.OK_ID, Messages.join_button, true);
        // Starts disabled only when nothing could be preselected, which happens only for an empty
        // endpoint list.
        _joinBtn.setEnabled(_preferredDevice != null);

        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed() {
        // A typed number wins: the endpoint key is cleared on the controller before the manual
        // number is set and the call starts.
        if (_typedValue != null) {
            close();
            _controller.setEndpointKeyToUse(null);
            _controller.setManualPhoneNumber(_typedValue);
            _controller.startCall();
        }
        else {
            // When neither a typed value nor an endpoint key is set, OK does nothing and the
            // dialog stays open.
            if (_endpointKey != null) {
                close();
                _controller.setManualPhoneNumber(null);
                _controller.setEndpointKeyToUse(_endpointKey);
                _controller.startCall();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.window.Window#getInitialSize()
     */
    @Override
    protected Point getInitialSize() {

        // A fixed 400 by 220 pixel size instead of the computed one.
        return new Point(400, 220);
    }

}
