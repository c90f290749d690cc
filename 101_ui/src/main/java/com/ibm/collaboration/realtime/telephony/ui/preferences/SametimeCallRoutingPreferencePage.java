/*
 * Lets the user map each known location to a preferred call endpoint, plus an alternate telephone
 * endpoint when the preferred one is not a telephone. The page keeps two pieces of shared state:
 * `conditions`, the location-to-endpoint rules loaded from `EndpointManager`, and `locationNames`,
 * the sorted set of locations that no rule uses yet. Picking a table row or pressing Add fills and
 * shows the edit group. `savePrefs` then folds the edit group into `conditions` and writes the
 * whole list back to `EndpointManager`. The endpoint combos are cached and rebuilt only when
 * `endpointsInvalid` is set. `initPage` must run before `createContents`, which reads both
 * collections.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.locationawareness.LocationDescriptor;
import com.ibm.collaboration.realtime.locationawareness.LocationUtil;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointCondition;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;

import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;

public class SametimeCallRoutingPreferencePage
    extends CallRoutingPreferencePage
{
    private final static Logger logger = Logger.getLogger(SametimeCallRoutingPreferencePage.class.getPackage()
        .getName());

    /**
     * Tells `savePrefs` what to do with the edit group: add mode appends a new condition, edit
     * mode updates the condition stored on the group, and no mode does neither.
     */
    private static final int NO_MODE = 0;

    private static final int ADD_MODE = 1;

    private static final int EDIT_MODE = 2;

    /**
     * Width hint, in pixels, shared by the location, number and alternate number combos.
     */
    private static final int COMBO_WIDTH = 130;

    /**
     * Key that attaches an `EndpointCondition` to each table row and to the edit group while a row
     * is being edited.
     */
    private static final String CONDITION_DATA_KEY = "EndpointCondition";

    private Table conditionsTable;

    private Button btnAdd;

    private Button btnRemove;

    private Combo locationCombo;

    private Combo numberCombo;

    private Combo altNumberCombo;

    private Group editConditionGroup;

    private int currentMode = NO_MODE;

    /**
     * Holds the alternate number label and combo; it is shown only while the chosen preferred
     * endpoint is not a telephone.
     */
    private Composite comp3;

    /**
     * The list returned by `EndpointManager.getConditions`; add, edit and remove change it in
     * place, and `savePrefs` pushes it back.
     */
    private List conditions = null;

    /**
     * Locations not yet used by any condition; `TreeSet` keeps them in alphabetical order, so
     * `first()` gives the default for a new condition.
     */
    private TreeSet locationNames = null;

    /**
     * When true, the next `populateNumberCombos` call rebuilds the combos even though endpoints
     * are already cached.
     */
    private boolean endpointsInvalid = false;

    /**
     * True when the first preferred endpoint is a telephone, so add mode starts with the alternate
     * section hidden.
     */
    private boolean firstNumberItemIsTelephone = false;

    /**
     * Same order as the items of `numberCombo`, so a combo index maps straight to a descriptor;
     * the trailing new-number item has no entry.
     */
    private List preferredEndpoints = null;

    /**
     * Only telephone endpoints, in the same order as the items of `altNumberCombo`.
     */
    private List alternateEndpoints = null;

    public SametimeCallRoutingPreferencePage()
    {
        super();
        // Registers the page with `PreferencesUtil`; `performOk` and `performCancel` clear this
        // registration again.
        PreferencesUtil.setCallRoutingPreferencePage(this);
        // Fills `locationNames` and `conditions` now, because `createContents` reads both, for
        // example to decide whether Add starts enabled.
        initPage();
    }

    @Override
    protected Control createContents(Composite parent)
    {
        ScrolledPage scrolledPage = new ScrolledPage(parent);
        Composite scrolledPageComp = scrolledPage.getBody();
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        scrolledPageComp.setLayout(layout);

        Composite control = new Composite(scrolledPageComp, SWT.NONE);
        control.setBackground(parent.getBackground());
        control.setLayout(new GridLayout());
        control.setLayoutData(new GridData(GridData.FILL_BOTH));

        // SavedConditions Group
        Group savedConditionsGroup = new Group(control, SWT.NONE);
        savedConditionsGroup.setText(Messages.saved_conditions);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        savedConditionsGroup.setLayoutData(gd);
        GridLayout gl = new GridLayout();
        gl.marginHeight = 10;
        gl.marginWidth = 10;
        gl.numColumns = 2;
        savedConditionsGroup.setLayout(gl);

        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        gd.heightHint = 120;
        // `FULL_SELECTION` highlights the whole row, location and number together.
        conditionsTable = new Table(savedConditionsGroup, SWT.FULL_SELECTION | SWT.BORDER);
        conditionsTable.setLayoutData(gd);

        // Create table columns
        TableColumn tc1 = new TableColumn(conditionsTable, SWT.LEFT);
        tc1.setText(Messages.location);
        tc1.setWidth(200);
        TableColumn tc2 = new TableColumn(conditionsTable, SWT.LEFT);
        tc2.setText(Messages.phone_number);
        tc2.setWidth(200);
        conditionsTable.setHeaderVisible(true);

        // Add table listener
        conditionsTable.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                TableItem selectedItem = (TableItem)e.item;
                EndpointCondition condition = (EndpointCondition)selectedItem.getData(CONDITION_DATA_KEY);

                // A row without an attached condition hides the edit group and disables Remove.
                if (condition == null)
                {
                    editConditionGroup.setVisible(false);
                    btnRemove.setEnabled(false);
                    return;
                }
                
                currentMode = EDIT_MODE;
                // Rebuilds the number combos only when the endpoint cache is missing or marked
                // stale.
                populateNumberCombos();

                // Populate the Location Combo box and attempt to select the correct item
                String label = selectedItem.getText(0);
                populateLocationCombo();
                // The row's location is in use, so it was removed from `locationNames`. Because
                // the combo is read-only, the location must be added as an item before it can be
                // shown.
                locationCombo.add(label); // In case the location is not in the list, add it
                String[] choices = locationCombo.getItems(); // Now check the list again
                locationCombo.setText(label);
                for (int i = 0; i < choices.length; i++)
                {
                    if (choices[i].equals(label))
                    {
                        locationCombo.select(i);
                        break;
                    }
                }
                // Column 1 may hold the combined computer-plus-alternate text; for non-telephone
                // endpoints it is replaced below by the plain menu text, so it matches a combo
                // item.
                numberCombo.setText(selectedItem.getText(1));

                EndpointDescriptor endpoint = EndpointManager.getEndpoint(condition.getPreferredEndpointKey());
                // An unknown or telephone preferred endpoint needs no alternate, so the alternate
                // section stays hidden.
                if (endpoint == null || endpoint.isTelephone())
                {
                    comp3.setVisible(false);
                }
                else
                {
                    numberCombo.setText(EndpointManager.getEndpointMenuText(endpoint));
                    endpoint = EndpointManager.getEndpoint(condition.getAlternateEndpointKey());
                    // A missing or non-telephone alternate falls back to the first telephone
                    // endpoint, or to an empty alternate when there is none.
                    if (endpoint == null || !endpoint.isTelephone())
                    {
                        if (alternateEndpoints.isEmpty())
                        {
                            endpoint = null;
                        }
                        else
                        {
                            endpoint = (EndpointDescriptor)alternateEndpoints.get(0);
                        }
                    }
                    if (endpoint == null)
                    {
                        // No alternate endpoint
                        altNumberCombo.setText("");
                    }
                    else
                    {
                        altNumberCombo.setText(EndpointManager.getEndpointMenuText(endpoint));
                    }
                    comp3.setVisible(true);
                }
                editConditionGroup.setText(Messages.edit_condition);
                editConditionGroup.setVisible(true);
                // `savePrefs` reads the condition back from here in edit mode, to update it in
                // place.
                editConditionGroup.setData(CONDITION_DATA_KEY, condition);

                btnRemove.setEnabled(true);
            }
        });

        // the add button
        btnAdd = new Button(savedConditionsGroup, SWT.PUSH);
        btnAdd.setText(Messages.add_condition);
        // Add needs an unused location, for `locationNames.first()`, and a real endpoint at
        // `numberCombo` item 0, so it starts disabled without either.
        if ((locationNames.isEmpty() == true) || (EndpointManager.getEndpointCount() == 0))
        {
            btnAdd.setEnabled(false);
        }
        btnAdd.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                currentMode = ADD_MODE;
                populateNumberCombos();
                populateLocationCombo();
                locationCombo.setText((String)locationNames.first());
                editConditionGroup.setText(Messages.group_add);
                editConditionGroup.setVisible(true);
                // Add stays off while a new condition is pending; `performApply` or removing a
                // condition enables it again.
                btnAdd.setEnabled(false);
                btnRemove.setEnabled(false);
                // Item 0 is the first preferred endpoint, and `firstNumberItemIsTelephone`
                // describes that same item, so the alternate section is shown to match.
                numberCombo.setText(numberCombo.getItem(0));
                if (!firstNumberItemIsTelephone)
                {
                    // Item 0 of the alternate combo is the first telephone endpoint, or the
                    // new-number entry when no telephone exists.
                    altNumberCombo.setText(altNumberCombo.getItem(0));
                    comp3.setVisible(true);
                }
                else
                {
                    comp3.setVisible(false);
                }
            }
        });
        gd = new GridData();
        btnAdd.setLayoutData(gd);

        // the remove button
        btnRemove = new Button(savedConditionsGroup, SWT.PUSH);
        btnRemove.setText(Messages.remove_phone_number);
        btnRemove.setEnabled(false);
        btnRemove.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Only a confirmed removal changes anything. The table selection must still be the
                // edited row, because `removeCurrentCondition` reads it.
                if (MessageDialog.openQuestion(null, Messages.routing_calls, Messages.confirm_to_delete_condition))
                {
                    removeCurrentCondition();
                    currentMode = NO_MODE;
                    editConditionGroup.setVisible(false);
                    btnRemove.setEnabled(false);
                }
            }
        });

        gd = new GridData();
        btnRemove.setLayoutData(gd);

        // Edit Group
        editConditionGroup = new Group(control, SWT.SHADOW_NONE);
        editConditionGroup.setText(Messages.group_add);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        editConditionGroup.setLayoutData(gd);
        // Two equal-width columns: a label on the left and its combo on the right.
        gl = new GridLayout(2, true);
        gl.marginHeight = 10;
        gl.marginWidth = 10;
        editConditionGroup.setLayout(gl);

        // location combo
        Label lbl_location = new Label(editConditionGroup, SWT.NONE);
        lbl_location.setText(Messages.label_location);

        locationCombo = new Combo(editConditionGroup, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData();
        gd.widthHint = COMBO_WIDTH;
        locationCombo.setLayoutData(gd);
        // Filled at creation time, even though add and edit mode fill the combo again before
        // showing it.
        populateLocationCombo();

        // number combo
        Label lbl_number = new Label(editConditionGroup, SWT.NONE);
        lbl_number.setText(Messages.label_number);

        numberCombo = new Combo(editConditionGroup, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData();
        gd.widthHint = COMBO_WIDTH;
        numberCombo.setLayoutData(gd);

        // The composite that holds the alternate number label
        // and alt number combo. This is displayed when the use number is other
        // than the telephone
        comp3 = new Composite(editConditionGroup, SWT.NONE);
        comp3.setLayout(new GridLayout());
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 10;
        // Spans both grid columns, so the alternate section sits on its own row under the number
        // combo.
        gd.horizontalSpan = 2;
        comp3.setLayoutData(gd);
        // Hidden at first; the row and Add handlers decide whether to show it.
        comp3.setVisible(false);

        Label lbl_altNumber = new Label(comp3, SWT.WRAP);
        lbl_altNumber.setText(Messages.alt_number2);
        gd = new GridData();
        gd.widthHint = 400;
        lbl_altNumber.setLayoutData(gd);

        altNumberCombo = new Combo(comp3, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData();
        gd.widthHint = COMBO_WIDTH;
        altNumberCombo.setLayoutData(gd);

        numberCombo.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // The section is hidden first and shown again only for a real, non-telephone
                // endpoint.
                comp3.setVisible(false);
                if (isNewNumberItem(numberCombo.getText()) == true)
                {
                    // Choosing the new-number entry opens the preferred numbers page instead of
                    // selecting a number.
                    displayPreferredNumbersPreferences();
                }
                else
                {
                    int index = numberCombo.getSelectionIndex();
                    // The bounds check leaves out the trailing new-number item, which has no
                    // matching entry in `preferredEndpoints`.
                    if ((index >= 0) && (index < preferredEndpoints.size()))
                    {
                        if (!((EndpointDescriptor)preferredEndpoints.get(index)).isTelephone())
                        {
                            // The alternate is cleared, so the user picks one for the newly chosen
                            // endpoint.
                            altNumberCombo.setText("");
                            comp3.setVisible(true);
                        }
                    }
                }
            }
        });

        // alternative number combo
        altNumberCombo.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Choosing new-number in the alternate combo also sends the user to the preferred
                // numbers page.
                if (isNewNumberItem(altNumberCombo.getText()) == true)
                {
                    displayPreferredNumbersPreferences();
                }
            }
        });

        // Fills the table from `conditions`. The edit group then stays hidden until a row is
        // picked or Add is pressed.
        updateTable();

        currentMode = NO_MODE;
        editConditionGroup.setVisible(false);

        // Returns the scrolled page, not the inner composite, so the dialog manages the whole
        // scrolling widget.
        return scrolledPage;
    }

    public void init(IWorkbench workbench)
    {
        // nothing to do
    }

    @Override
    public boolean okToLeave()
    {
        // Marks the cached endpoints stale, so the combos are rebuilt with any endpoint changes
        // made while the user was on another page.
        endpointsInvalid = true;

        return true;
    }

    @Override
    public void performApply()
    {
        // On failed validation a warning has already been shown; the edit group stays open so the
        // input can be corrected.
        if (!savePrefs())
        {
            return;
        }
        updateTable();
        currentMode = NO_MODE;
        editConditionGroup.setVisible(false);
        btnRemove.setEnabled(false);
        // Same rule as when the page is built: Add needs both an unused location and at least one
        // endpoint.
        if ((locationNames.isEmpty() == true) || (EndpointManager.getEndpointCount() == 0))
        {
            btnAdd.setEnabled(false);
        }
        else
        {
            btnAdd.setEnabled(true);
        }
    }

    @Override
    public boolean performCancel()
    {
        // Unregisters the page, as `performOk` does.
        PreferencesUtil.setCallRoutingPreferencePage(null);
        return true;
    }

    @Override
    public void performDefaults()
    {
        // nothing to do
    }

    @Override
    public boolean performOk()
    {
        // Keeps the dialog open when validation fails.
        if (!savePrefs())
        {
            return false;
        }
        PreferencesUtil.setCallRoutingPreferencePage(null);
        return true;
    }

    @Override
    public void refreshPage()
    {
        // Reloads locations and conditions and forces the endpoint combos to rebuild. The user's
        // current combo choices are kept where they still exist.
        initPage();

        endpointsInvalid = true;
        String locText = locationCombo.getText();
        String numText = numberCombo.getText();
        String altNumText = altNumberCombo.getText();
        populateNumberCombos();
        populateLocationCombo();
        if (currentMode == EDIT_MODE)
        {
            // In edit mode the location is already used, so it is missing from `locationNames` and
            // must be added back before `setText` can select it.
            locationCombo.add(locText); // In case the location is not in the list, add it
        }
        locationCombo.setText(locText);
        // The new-number placeholder cannot be saved, so the choice falls back to item 0.
        if (isNewNumberItem(numText) == true)
        {
            numberCombo.setText(numberCombo.getItem(0));
        }
        else
        {
            numberCombo.setText(numText);
        }

        if (isNewNumberItem(altNumText) == true)
        {
            altNumberCombo.setText(altNumberCombo.getItem(0));
        }
        else
        {
            altNumberCombo.setText(altNumText);
        }
    }

    private void removeCurrentCondition()
    {
        // Works on the currently selected row and its attached condition.
        TableItem tableItem = conditionsTable.getItem(conditionsTable.getSelectionIndex());
        EndpointCondition condition = (EndpointCondition)tableItem.getData(CONDITION_DATA_KEY);
        if (condition == null)
        {
            return;
        }
        // Removes the condition only from the in-memory list; the stored settings change only when
        // `savePrefs` runs on Apply or OK.
        conditions.remove(condition);
        tableItem.dispose();
        conditionsTable.setFocus();
        updateTable();
        // The location becomes free again; `TreeSet` ignores it if it is already present.
        locationNames.add(condition.getLocationName());
        populateLocationCombo();
        // At least one location is now free, so Add can be offered.
        btnAdd.setEnabled(true);
    }

    private boolean savePrefs()
    {
        // Validates and applies the edit group only while it is visible. With the group hidden,
        // for example after a removal, only `conditions` is written.
        if ((editConditionGroup != null) && (editConditionGroup.isVisible() == true))
        {
            String locName = locationCombo.getText().trim();
            String num = numberCombo.getText().trim();

            // Values are trimmed, so a blank location or number is rejected along with an empty
            // one.
            if (locName.equals("") || num.equals(""))
            {
                Shell shell = Display.getCurrent().getActiveShell();
                MessageDialog.openWarning(shell, Messages.routing_calls, Messages.prompt_msg_loc_num);
                return false;
            }

            // The new-number placeholder is not a real endpoint, so it is rejected in either
            // combo.
            if ((isNewNumberItem(numberCombo.getText()) == true)||(isNewNumberItem(altNumberCombo.getText()) == true))
            {
                Shell shell = Display.getCurrent().getActiveShell();
                MessageDialog.openWarning(shell, Messages.routing_calls, Messages.num_not_valid);
                return false;
            }

            // The combo index maps to `preferredEndpoints` because `populateNumberCombos` adds the
            // items in the same order.
            EndpointDescriptor prefEndpoint = (EndpointDescriptor)preferredEndpoints.get(numberCombo
                .getSelectionIndex());
            String altEndpointKey = null;
            // An alternate is kept only for a non-telephone preferred endpoint; a telephone
            // preferred endpoint saves a null alternate key.
            if (!prefEndpoint.isTelephone())
            {
                int index = altNumberCombo.getSelectionIndex();
                // With no alternate selected the index is -1, so the alternate key stays null.
                if ((index >= 0) && (index < alternateEndpoints.size()))
                {
                    altEndpointKey = ((EndpointDescriptor)alternateEndpoints.get(altNumberCombo.getSelectionIndex()))
                        .getKey();
                }
            }

            if (currentMode == ADD_MODE)
            {
                EndpointCondition condition = new EndpointCondition(locName, prefEndpoint.getKey(), altEndpointKey);
                conditions.add(condition);
                // The new condition's location is no longer free. For example, free {Home, Office}
                // becomes {Office} after adding Home, and Add turns off once the set is empty.
                locationNames.remove(locName);
                populateLocationCombo();
                if (locationNames.isEmpty() == true)
                {
                    btnAdd.setEnabled(false);
                }
            }
            else if (currentMode == EDIT_MODE)
            {
                EndpointCondition condition = (EndpointCondition)editConditionGroup.getData(CONDITION_DATA_KEY);
                if (condition != null)
                {
                    condition.setPreferredEndpoint(prefEndpoint.getKey());
                    condition.setAlternateEndpoint(altEndpointKey);
                    String oldLocName = condition.getLocationName();
                    // Changing the location swaps the free names. For example, editing Home to
                    // Office turns free {Office} into {Home}.
                    if (!locName.equals(oldLocName))
                    {
                        condition.setLocationName(locName);
                        locationNames.remove(locName);
                        locationNames.add(oldLocName);
                        populateLocationCombo();
                    }
                }
            }
        }

        // Clearing first and then adding makes the stored conditions an exact copy of
        // `conditions`, rather than a merge.
        EndpointManager.clearConditions();
        EndpointManager.addConditions(conditions);
        EndpointManager.saveSettings();
        EndpointManager.updatePreferredEndpoint();
        return true;
    }

    private void updateTable()
    {
        // Rebuilds every row from `conditions`, reattaching each condition under
        // `CONDITION_DATA_KEY`.
        conditionsTable.removeAll();
        Iterator iter = conditions.iterator();
        while (iter.hasNext() == true)
        {
            EndpointCondition condition = (EndpointCondition)iter.next();
            EndpointDescriptor prefEndpoint = EndpointManager.getEndpoint(condition.getPreferredEndpointKey());
            if (prefEndpoint == null)
            {
                // A condition whose preferred endpoint no longer exists gets no row, but it stays
                // in `conditions` and is saved with it.
                continue;
            }
            String num = EndpointManager.getEndpointMenuText(prefEndpoint);
            if (!prefEndpoint.isTelephone())
            {
                EndpointDescriptor altEndpoint = EndpointManager.getEndpoint(condition.getAlternateEndpointKey());
                // Only a telephone alternate is shown, combined with the preferred text through
                // the message's two placeholders.
                if ((altEndpoint != null) && altEndpoint.isTelephone())
                {
                    num = NLS.bind(Messages.computer_with_alternate_display_format, num, EndpointManager
                        .getEndpointMenuText(altEndpoint));
                }
            }
            if (num != null)
            {
                TableItem item = new TableItem(conditionsTable, SWT.NONE);
                item.setText(0, condition.getLocationName());
                item.setText(1, num);
                item.setData(CONDITION_DATA_KEY, condition);
            }
        }
    }

    void populateNumberCombos()
    {
        // Uses the cached lists unless this is the first call or `endpointsInvalid` was set.
        if ((preferredEndpoints != null)&&(endpointsInvalid == false))
        {
            return;
        }

        endpointsInvalid = false;
        preferredEndpoints = EndpointManager.getEndpoints();
        alternateEndpoints = new Vector();

        firstNumberItemIsTelephone = false;
        boolean firstEndpoint = true;

        numberCombo.removeAll();
        altNumberCombo.removeAll();
        // Example: endpoints [computer A, phone B, phone C] give `numberCombo` A, B, C, new and
        // `altNumberCombo` B, C, new, with `firstNumberItemIsTelephone` false.
        Iterator iter = preferredEndpoints.iterator();
        while (iter.hasNext() == true)
        {
            EndpointDescriptor endpoint = (EndpointDescriptor)iter.next();
            String text = EndpointManager.getEndpointMenuText(endpoint);
            numberCombo.add(text);
            if (endpoint.isTelephone())
            {
                altNumberCombo.add(text);
                alternateEndpoints.add(endpoint);
                if (firstEndpoint == true)
                {
                    firstNumberItemIsTelephone = true;
                }
            }
            firstEndpoint = false;
        }

        // The mnemonic is stripped here and in `isNewNumberItem`, so both produce the same text
        // for the comparison.
        String newNumberItem = SwtUtils.removeMnemonic(Messages.new_number);
        // The placeholder is always the last item in both combos, after all endpoints.
        numberCombo.add(newNumberItem);
        altNumberCombo.add(newNumberItem);
    }

    private void populateLocationCombo()
    {
        // Lists only unused locations, in `TreeSet` order; callers add the edited row's location
        // themselves.
        locationCombo.removeAll();
        Iterator iter = locationNames.iterator();
        while (iter.hasNext() == true)
        {
            locationCombo.add((String)iter.next());
        }
    }

    private void displayPreferredNumbersPreferences()
    {
        // Marks endpoints stale, so numbers added on the other page appear when this page is
        // populated again.
        endpointsInvalid = true;

        // The display must be in the UI thread when we perform this call.
        Display.getDefault().asyncExec(new Runnable()
        {
            public void run()
            {
                PreferenceDialog container = WorkbenchAdapter.getPreferencesDialog();
                if (container instanceof PreferenceDialog)
                {
                    ((FilteredPreferenceDialog)container)
                            .setCurrentPageId("com.ibm.collaboration.realtime.telephony.ui.preferences.PreferredNumbersPreferencePage"); //$NON-NLS-1$
                }
            }
        });
    }

    private void initPage()
    {
        // Get the list of location names that have not yet been used, sorted alphabetically
        locationNames = new TreeSet();
        int locnum = 1;
        Iterator iter = LocationUtil.getLocationDescriptors().iterator();
        while (iter.hasNext() == true)
        {
            LocationDescriptor location = (LocationDescriptor)iter.next();
            String name = location.getDisplayName();
            // Blank or null names get a numbered label. The counter rises only for these, so names
            // "Home", "" and null yield Home and two unnamed labels numbered 1 and 2.
            if ((name == null) || (name.trim().length() == 0))
            {
                name = NLS.bind(Messages.unnamed_location, String.valueOf(locnum++));
            }
            locationNames.add(name);
        }
        

        // Any location already used by a saved condition is removed, leaving only the free
        // locations.
        conditions = EndpointManager.getConditions();
        iter = conditions.iterator();
        while (iter.hasNext() == true)
        {
            EndpointCondition condition = (EndpointCondition)iter.next();
            locationNames.remove(condition.getLocationName());
        }
    }

    private boolean isNewNumberItem(String text)
    {
        // True only for the new-number placeholder text, compared after the mnemonic is stripped,
        // as it is in `populateNumberCombos`.
        return SwtUtils.removeMnemonic(Messages.new_number).equals(text);
    }
}
