/*
 * Static helpers that give dialogs a common look: a white header with an icon, a bold title and a
 * wrapping description, and a footer with right-aligned buttons. Each part adds its own separator,
 * so header() goes before the dialog content and footer() or closeFooter() after it. The parent
 * must use a GridLayout, since every part it creates gets GridData. Footers also make Escape run
 * the cancel or close action instead of closing the shell directly.
 */
package com.ibm.collaboration.realtime.instant.team;

import com.swtdesigner.ResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public final class ITDialogLayout {

    /**
     * Minimum button size in pixels; button() enforces the width exactly and the height as a
     * floor.
     */
    public static final int BUTTON_WIDTH = 80;
    public static final int BUTTON_HEIGHT = 26;

    private ITDialogLayout() {}

    public static void header(Composite parent, String title, String description) {
        Shell shell = parent.getShell();

        Composite header = new Composite(parent, SWT.NONE);
        header.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        // INHERIT_FORCE makes the labels inside share the header's white background.
        header.setBackgroundMode(SWT.INHERIT_FORCE);
        header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout headerLayout = new GridLayout(2, false);
        headerLayout.marginWidth = 16;
        headerLayout.marginHeight = 12;
        headerLayout.verticalSpacing = 6;
        header.setLayout(headerLayout);

        Label icon = new Label(header, SWT.NONE);
        icon.setImage(ResourceManager.getPluginImage(com.ibm.collaboration.realtime.instant.team.Activator.getDefault(), "images/ITS.png"));
        // A vertical span of 2 places the icon beside both the title row and the description row.
        icon.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 2));

        Label titleLabel = new Label(header, SWT.NONE);
        titleLabel.setText(title);
        // getFontData returns copies, so making them bold does not alter the label's current font.
        // A new Font is built from them and must be disposed, which is done when the header is
        // disposed.
        FontData[] bold = titleLabel.getFont().getFontData();
        for (FontData data : bold) {
            data.setStyle(SWT.BOLD);
        }
        Font titleFont = new Font(shell.getDisplay(), bold);
        titleLabel.setFont(titleFont);
        header.addDisposeListener(event -> titleFont.dispose());

        Label descriptionLabel = new Label(header, SWT.WRAP);
        descriptionLabel.setText(description);
        GridData descriptionData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // A width hint lets the wrapping label compute a height instead of growing to the full
        // length of the text on one line.
        descriptionData.widthHint = 368;
        descriptionLabel.setLayoutData(descriptionData);

        separator(parent);
    }

    public static void footer(Composite parent, Runnable okAction, Runnable cancelAction) {
        footer(parent, "OK", okAction, cancelAction);
    }

    /**
     * The filler label takes the spare width and pushes OK and Cancel to the right. The OK button
     * is returned so the caller can enable or disable it.
     */
    public static Button footer(Composite parent, String okText, Runnable okAction, Runnable cancelAction) {
        Shell shell = parent.getShell();
        separator(parent);

        Composite footer = new Composite(parent, SWT.NONE);
        footer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout footerLayout = new GridLayout(3, false);
        footerLayout.marginWidth = 12;
        footerLayout.marginHeight = 10;
        footerLayout.horizontalSpacing = 8;
        footer.setLayout(footerLayout);

        Label fill = new Label(footer, SWT.NONE);
        fill.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Button okButton = button(footer, okText, okAction);
        button(footer, "Cancel", cancelAction);
        // The default button makes Enter trigger the OK action.
        shell.setDefaultButton(okButton);
        // Setting doit to false stops SWT's own Escape handling, so cancelAction decides whether
        // the shell closes. Each call adds another listener, so two footers on one shell would run
        // both actions.
        shell.addListener(SWT.Traverse, event -> {
            if (event.detail == SWT.TRAVERSE_ESCAPE) {
                cancelAction.run();
                event.doit = false;
            }
        });
        return okButton;
    }

    /**
     * A single Close button with no default button; Escape runs closeAction in the same way as in
     * footer().
     */
    public static void closeFooter(Composite parent, Runnable closeAction) {
        separator(parent);
        Composite footer = new Composite(parent, SWT.NONE);
        footer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout footerLayout = new GridLayout(2, false);
        footerLayout.marginWidth = 12;
        footerLayout.marginHeight = 10;
        footer.setLayout(footerLayout);

        Label fill = new Label(footer, SWT.NONE);
        fill.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        button(footer, "Close", closeAction);
        parent.getShell().addListener(SWT.Traverse, event -> {
            if (event.detail == SWT.TRAVERSE_ESCAPE) {
                closeAction.run();
                event.doit = false;
            }
        });
    }

    private static Button button(Composite parent, String text, Runnable action) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        GridData data = new GridData(SWT.END, SWT.CENTER, false, false);
        data.widthHint = BUTTON_WIDTH;
        // The height is at least BUTTON_HEIGHT: a natural height of 22 gives 26, and 30 stays 30.
        data.heightHint = Math.max(BUTTON_HEIGHT, button.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
        button.setLayoutData(data);
        button.addListener(SWT.Selection, event -> action.run());
        return button;
    }

    /**
     * A horizontal line that fills the parent's width between the header, the content and the
     * footer.
     */
    private static void separator(Composite parent) {
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }
}
