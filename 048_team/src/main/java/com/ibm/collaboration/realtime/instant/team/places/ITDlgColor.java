/*
 * Shows a modal color picker for five chat color settings and returns the chosen colors in a copy
 * of the caller's Properties. createContents sets up a working RGB per key from the settings, or
 * from a system color when a key has none, and builds a label and a swatch button for each key.
 * Every change, both the initial values and later choices, goes through selectColor, which redraws
 * the swatch and restyles a four-line preview. Call setSettings before open; open returns null
 * unless accept ran.
 */
package com.ibm.collaboration.realtime.instant.team.places;

import com.ibm.collaboration.realtime.instant.team.ITDialogLayout;
import com.ibm.collaboration.realtime.instant.team.ITWindowIcons;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ITDlgColor extends Dialog
{
  protected Object result;
  protected Shell shell;
  /**
   * Shallow copy of the caller's settings: keys hold Color objects and the optional FONT key holds
   * FontData. It starts empty, so if setSettings is never called every key falls back to a system
   * color.
   */
  private Properties settings = new Properties();
  /**
   * Working RGB per key, in KEYS order; accept compares these values and writes them back.
   */
  private final Map<String, RGB> selected = new LinkedHashMap<String, RGB>();
  private final Map<String, Button> swatches = new LinkedHashMap<String, Button>();
  /**
   * Colors this dialog created for the swatches and the preview; each one is disposed when
   * selectColor replaces it or when the shell is disposed.
   */
  private final Map<String, Color> previewColors = new LinkedHashMap<String, Color>();
  private StyledText preview;
  private static final String[] KEYS = {"ARCHIVECOLOR", "SENTCOLOR", "RECEIVEDCOLOR", "EVENTCOLOR",
               "BACKGROUNDCOLOR"};
  private static final String[] NAMES = {"Archived text", "Sent text", "Received text", "Event text",
               "Background"};
  
  public ITDlgColor(Shell parent, int style)
  {
    super(parent, style);
  }
  
  public ITDlgColor(Shell parent)
  {
    this(parent, 0);
  }
  
  public void setSettings(Properties Settings)
  {
    // Cloned so that changes to the map do not touch the caller's Properties; the Color values
    // themselves are still shared.
    this.settings = ((Properties)Settings.clone());
  }
  
  public void setCommunity(String strCommunityID) {}
  
  public Object open()
  {
    // Blocks in the event loop until the shell is disposed, either by accept or by the cancel
    // action; result stays null unless accept set it.
    createContents();
    shell.open();
    Display display = shell.getDisplay();
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
    return this.result;
  }
  
  protected void createContents()
  {
    // Resets per-open state so that reopening this instance starts again from the current
    // settings.
    this.result = null;
    this.selected.clear();
    this.swatches.clear();
    
    this.shell = new Shell(getParent(), 67680);
    this.shell.setText("Colors - Instant Team Sessions");
    ITWindowIcons.apply(this.shell);
    GridLayout shellLayout = new GridLayout(1, false);
    shellLayout.marginWidth = 0;
    shellLayout.marginHeight = 0;
    shellLayout.verticalSpacing = 0;
    this.shell.setLayout(shellLayout);
    
    ITDialogLayout.header(this.shell, "Chat colors", "Choose colors for archived, sent, received, and event text. Preview your changes before applying them.");
    
    Composite body = new Composite(this.shell, 0);
    body.setLayoutData(new GridData(4, 4, true, true));
    GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = 16;
    layout.marginHeight = 14;
    layout.horizontalSpacing = 24;
    layout.verticalSpacing = 8;
    body.setLayout(layout);
    
    int[] fallbackColors = {16, 9, 2, 4, 1};
    for (int i = 0; i < KEYS.length; i++)
    {
      final String key = KEYS[i];
      Object existing = this.settings.get(key);
      // An existing value is reused only if it is a Color that is not disposed; a missing value or
      // any other type takes the system color at the same index of fallbackColors.
      Color color = (existing instanceof Color && !((Color) existing).isDisposed()) ? (Color) existing : this.shell.getDisplay().getSystemColor(fallbackColors[i]);
      this.selected.put(key, color.getRGB());
      
      Label label = new Label(body, 0);
      label.setText(NAMES[i]);
      label.setLayoutData(new GridData(4, 16777216, true, false));
      
      Button swatch = new Button(body, 8);
      swatch.setData("colorKey", key);
      swatch.setToolTipText("Choose " + NAMES[i].toLowerCase() + " color");
      GridData swatchData = new GridData(131072, 16777216, false, false);
      swatchData.widthHint = 142;
      swatchData.heightHint = 28;
      swatch.setLayoutData(swatchData);
      this.swatches.put(key, swatch);
      // Opens the ColorDialog with the current working RGB; a null return means the user
      // cancelled, so the choice stays as it was.
      swatch.addListener(13, (org.eclipse.swt.widgets.Listener) (e) -> {
        ColorDialog dialog = new ColorDialog(this.shell);
        dialog.setText("Choose color");
        dialog.setRGB(this.selected.get(key));
        RGB chosen = dialog.open();
        if (chosen != null)
        {
          selectColor(key, chosen);
        }
      });
      // Frees the last swatch image together with its button; selectColor frees the earlier images
      // as it swaps them.
      swatch.addDisposeListener(e ->
      {
        Image image = swatch.getImage();
        if (image != null)
        {
          image.dispose();
        }
      });
    }
    
    Label previewLabel = new Label(body, 0);
    previewLabel.setText("Preview");
    GridData previewLabelData = new GridData(4, 16777216, true, false, 2, 1);
    previewLabelData.verticalIndent = 6;
    previewLabel.setLayoutData(previewLabelData);
    
    this.preview = new StyledText(body, 2632);
    GridData previewData = new GridData(4, 4, true, true, 2, 1);
    previewData.widthHint = 400;
    previewData.heightHint = 112;
    this.preview.setLayoutData(previewData);
    this.preview.setMargins(10, 10, 10, 10);
    this.preview.setText("Alex: The previous shift shared these files.\n"
      + "You: Let's review the latest update.\n"
      + "Morgan: The new images are ready.\n"
      + "Morgan joined the room.");
    // This font exists only for the preview and is disposed along with the shell.
    if ((this.settings.get("FONT") instanceof FontData))
    {
      final Font previewFont = new Font(this.shell.getDisplay(), (FontData) this.settings.get("FONT"));
      this.preview.setFont(previewFont);
      this.shell.addDisposeListener(e -> previewFont.dispose());
    }
    
    // Registered before any preview color is created below, so every color this dialog made is
    // freed when the shell closes.
    this.shell.addDisposeListener(e -> {
      for (Color color : this.previewColors.values())
      {
        color.dispose();
      }
      this.previewColors.clear();
    });
    
    // Passing each stored RGB through selectColor builds the first swatch images, hex labels and
    // preview styles.
    for (String key : KEYS)
    {
      selectColor(key, this.selected.get(key));
    }
    
    ITDialogLayout.footer(this.shell, () -> accept(), () -> this.shell.close());
    
    this.shell.pack();
    // Centers the packed shell on the parent's monitor: with a client area at x 0 that is 1920
    // wide and a shell 400 wide, x = 0 + (1920 - 400) / 2 = 760.
    Rectangle sourceBounds = getParent().getMonitor().getClientArea();
    Rectangle shellBounds = this.shell.getBounds();
    this.shell.setLocation(sourceBounds.x + (sourceBounds.width - shellBounds.width) / 2,
        sourceBounds.y + (sourceBounds.height - shellBounds.height) / 2);
  }
  
  /**
   * Records rgb for key, then rebuilds the key's Color, swatch image and hex label, and restyles
   * the preview. key must be one of KEYS, because its swatch button must already exist.
   */
  protected void selectColor(String key, RGB rgb)
  {
    this.selected.put(key, rgb);
    Color nextColor = new Color(this.shell.getDisplay(), rgb);
    Color oldColor = this.previewColors.put(key, nextColor);
    
    Button swatch = this.swatches.get(key);
    Image swatchImage = new Image(this.shell.getDisplay(), 28, 12);
    GC gc = new GC(swatchImage);
    try
    {
      gc.setBackground(nextColor);
      gc.fillRectangle(swatchImage.getBounds());
      gc.setForeground(this.shell.getDisplay().getSystemColor(15));
      // The image is 28 by 12, so its last pixel is at 27,11 and this outline runs along its edge.
      gc.drawRectangle(0, 0, 27, 11);
    } finally
    {
      gc.dispose();
    }
    
    Image previous = swatch.getImage();
    swatch.setImage(swatchImage);
    // Builds the hex label; for example, red 255, green 128, blue 0 gives #FF8000.
    swatch.setText(String.format("#%02X%02X%02X", new Object[] {Integer.valueOf(rgb.red), Integer.valueOf(rgb.green), Integer.valueOf(rgb.blue)}));
    if (previous != null)
    {
      previous.dispose();
    }
    
    // Restyles the preview first and only then disposes the replaced color, so the preview never
    // holds a disposed Color.
    updatePreview();
    if (oldColor != null)
    {
      oldColor.dispose();
    }
  }
  
  /**
   * Applies the background key, then styles the whole of each matching line for the first four
   * keys, using the line's start offset and length. Keys not yet in previewColors are skipped.
   */
  private void updatePreview()
  {
    if (this.previewColors.containsKey("BACKGROUNDCOLOR"))
    {
      this.preview.setBackground(this.previewColors.get("BACKGROUNDCOLOR"));
    }
    for (int i = 0; i < 4; i++)
    {
      Color color = this.previewColors.get(KEYS[i]);
      if (color != null)
      {
        StyleRange range = new StyleRange(this.preview.getOffsetAtLine(i), this.preview.getLine(i).length(), color, null);
        this.preview.setStyleRange(range);
      }
    }
  }
  
  /**
   * Builds the result from a fresh clone of the settings. An existing Color is kept when it is not
   * disposed and has the same RGB; otherwise a new Color is stored that this dialog never
   * disposes. Other keys, such as FONT, pass through unchanged.
   */
  private void accept()
  {
    Properties selections = (Properties) this.settings.clone();
    for (String key : KEYS)
    {
      Object existing = selections.get(key);
      if ((!(existing instanceof Color)) || (((Color) existing).isDisposed()) || (
        (!((Color) existing).getRGB().equals(this.selected.get(key)))))
      {
        selections.put(key, new Color(this.shell.getDisplay(), this.selected.get(key)));
      }
    }
    this.result = selections;
    this.shell.close();
  }
  
}
