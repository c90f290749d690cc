/*
 * Shows call history in a standalone top-level window, kept as one shared instance in a static
 * field. show creates that instance on first use and opens it if its shell is missing, disposed or
 * hidden; it then restores the window and brings it to the front. hide closes the window and
 * clears the field, so the next show builds a new one. createContents stacks the call history
 * panel above a bordered bar holding a single close button. Escape on the shell and Return on that
 * button both route to hide.
 */
package com.ibm.collaboration.realtime.telephony.sut.callhistory.ui;

import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallHistoryActivator;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.internal.ui.CallHistoryPanel;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallButton;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class CallHistoryWindow extends Window {

    private CallHistoryPanel _panel;
    private CallButton _closeButton;
    /**
     * Holds the character that follows '&' in the close label, or stays 0 if there is none.
     */
    private int _closeKeyCode;
    private static CallHistoryWindow s_window;

    public CallHistoryWindow() {
        // A null parent makes this a top-level shell owned by no other window.
        super((Shell) null);
        setShellStyle(SWT.TITLE | SWT.MIN | SWT.MAX | SWT.CLOSE | SWT.RESIZE|getDefaultOrientation());
        // indexOf returns -1 when there is no '&', and adding 1 gives 0, which the check rejects;
        // a trailing '&' gives an index equal to the length and is rejected too. For example,
        // "&Close" gives index 1 and the code 'C'.
        int index = Messages.label_close.indexOf('&') + 1;
        if (index > 0 && index < Messages.label_close.length()) {
            _closeKeyCode = Messages.label_close.charAt(index);
        }
    }

    public static void show() {
        if (s_window == null) {
            s_window = new CallHistoryWindow();
        }
        // This is true on first use, after the shell has been disposed, and while the window is
        // hidden.
        if (!s_window.isOpen()) {
            s_window.open();
            // The listener is added only after open, because the shell exists only then, and only
            // on this branch, so each opening adds one listener. Escape closes the window, and
            // setting detail to NONE and doit to false stops the default traversal.
            s_window.getShell().addListener(SWT.Traverse, new Listener() {

                public void handleEvent(Event event) {
                    switch (event.detail) {
                        case SWT.TRAVERSE_ESCAPE:
                            hide();
                            event.detail = SWT.TRAVERSE_NONE;
                            event.doit = false;
                            break;
                    }
                }
            });
        }
        // This runs even when the window was already open, so a repeated show un-minimizes the
        // window and raises it.
        if (s_window.getShell().getMinimized())
            s_window.getShell().setMinimized(false);
        s_window.getShell().forceActive();
    }

    public static void hide() {
        if (s_window != null) {
            // Clearing the field after close makes the next show construct a fresh window.
            s_window.close();
            s_window = null;
        }
    }

    public static CallHistoryWindow getWindow() {
        return s_window;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.title_call_history);
        Image icon = CallHistoryActivator.getDefault().getIcon();
        Image icon32 = CallHistoryActivator.getDefault().getIcon32();
        newShell.setImages(new Image[] { icon, icon32 });
    }

    @Override
    protected Point getInitialSize() {
        // The base size is 800x550 in high contrast and 575x550 otherwise. A company or phone
        // column adds width: 575+120=695 normally, and 800+180=980 in high contrast.
        Point point = null;
        if (SwtUtils.usingHighContrast())
            point = new Point(800, 550);
        else
            point = new Point(575, 550);
        boolean isShowCompany = CallHistoryActivator.getDefault().isShowCompany();
        boolean isShowPhoneNumber = CallHistoryActivator.getDefault().isShowPhoneNumber();
        if (isShowCompany || isShowPhoneNumber) {
            if (!SwtUtils.usingHighContrast())
                point.x += 120;
            else
                point.x += 180;
        }
        return point;
    }

    @Override
    protected Control createContents(Composite parent) {
        parent.setLayout(new FillLayout());
        Composite control = new Composite(parent, SWT.NONE);
        // The grid has one column and no margins or spacing, so the panel takes all spare space
        // and the button bar below keeps only its own height.
        GridLayout layout = new GridLayout(1, true);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        control.setLayout(layout);
        _panel = new CallHistoryPanel(control, SWT.NONE);
        GridData gd = new GridData();
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        _panel.setLayoutData(gd);

        Composite buttonsComposite = new Composite(control, SWT.BORDER);
        Color _buttonBackgroundColor = ColorCache.getCachedColor("INCOMING_CALL_WINDOW_BUTTONBAR_COLOR");
        // High contrast replaces the cached bar colour with the system widget background.
        if (SwtUtils.usingHighContrast()) {
            _buttonBackgroundColor = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
        }
        buttonsComposite.setBackground(_buttonBackgroundColor);
        GridData buttonsCompositeGridData = new GridData(GridData.FILL_HORIZONTAL);
        buttonsCompositeGridData.grabExcessHorizontalSpace = true;
        buttonsComposite.setLayoutData(buttonsCompositeGridData);
        FormLayout buttonFormLayout = new FormLayout();
        buttonFormLayout.marginTop = 10;
        buttonsComposite.setLayout(buttonFormLayout);

        Action action = new Action() {

            @Override
            public void run() {
                hide();
            }
        };

        _closeButton = new CallButton(buttonsComposite, null, Messages.label_close, null, null, action, 0);
        FormData fd = new FormData();
        // The button is pinned 12 pixels in from the bar's bottom-right corner, and its size comes
        // from the button's current bounds.
        fd.bottom = new FormAttachment(100, -12);
        fd.right = new FormAttachment(100, -12);
        fd.height = _closeButton.getBounds().height;
        fd.width = _closeButton.getSize().x;
        _closeButton.setLayoutData(fd);
        _closeButton.useParentWidth(true);
        _closeButton.setWidth(fd.width);
        // When the button gains focus it forces focus onto itself; when it loses focus it redraws.
        _closeButton.addFocusListener(new FocusListener() {

            public void focusLost(FocusEvent e) {
                _closeButton.redraw();
            }

            public void focusGained(FocusEvent e) {
                _closeButton.forceFocus();
            }
        });
        _closeButton.addListener(SWT.Traverse, new TraverseHandler());
        _closeButton.addListener(SWT.KeyDown, new Listener() {

            public void handleEvent(Event event) {
            }

        });
        return control;
    }

    /**
     * Handles traversal on the close button. Escape, page and tab moves are allowed to proceed
     * with doit true, and Return closes the window through hide before proceeding. Other details
     * are left unchanged.
     */
    private class TraverseHandler implements Listener {

        public void handleEvent(Event event) {
            switch (event.detail) {
                case SWT.TRAVERSE_ESCAPE:
                case SWT.TRAVERSE_PAGE_PREVIOUS:
                case SWT.TRAVERSE_PAGE_NEXT:
                    event.doit = true;
                    break;
                case SWT.TRAVERSE_RETURN:
                    hide();
                    event.doit = true;
                    break;
                case SWT.TRAVERSE_TAB_PREVIOUS:
                case SWT.TRAVERSE_TAB_NEXT:
                    event.doit = true;
                    break;
            }
        }
    }

    /**
     * A shell that is null or disposed counts as not open; otherwise the result is the shell's
     * visibility.
     */
    private boolean isOpen() {
        Shell shell = getShell();
        if (shell == null) {
            return false;
        }

        if (shell.isDisposed()) {
            return false;
        } else {
            return shell.isVisible();
        }
    }

    /**
     * This closes the shell only if it still exists and is undisposed. Unlike hide, it leaves
     * s_window set.
     */
    public static void handleShutdown() {
        if (s_window != null && s_window.getShell() != null) {
            if (!s_window.getShell().isDisposed()) {
                s_window.close();
            }
        }
    }
}
