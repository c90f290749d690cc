/*
 * Builds the camera settings controls inside a given composite: camera and resolution combos, a
 * properties button, a preview button, a note and an "always show my video" checkbox. The device
 * controller, the resolution map and resIndex are static, so each new instance overwrites the
 * values seen by every other. Picking a camera only records a pending change, while picking a
 * resolution is pushed to the controller at once. applySettings stores the choices in
 * VideoPreferences and pushes them, and cancel pushes the stored ones back. The preview button
 * opens PreviewShell, which builds a canvas sized to the chosen resolution; the preview then
 * streams onto it and stops when the shell closes.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController;
import com.ibm.collaboration.realtime.telephony.device.VideoResolution;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.ui.VoipCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.ErrorDialog;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class VideoDeviceSettings {

  private final Combo camera_combo;
  private final Combo resolution_combo;
  private final Button alwaysShowMyVideoCheckbox;

  /**
   * Static and replaced by every constructor call; updateResolutionCombo and the listeners all use
   * whichever controller was set last.
   */
  static VideoChatDeviceController plugin;
  int videoIndex;
  static int resIndex;
  /**
   * Created by PreviewShell.createContents and set back to null when the preview shell closes.
   */
  Canvas preview_canvas;
  /**
   * Maps each resolution description shown in the combo to its VideoResolution;
   * updateResolutionCombo adds entries and nothing here removes them.
   */
  static Hashtable video_res = new Hashtable();
  /**
   * Last known camera item, compared on selection to detect a change.
   */
  String cam;
  /**
   * Set when a different camera is picked; the preview button pushes the camera to the controller
   * and clears it.
   */
  boolean camChanged=false;
  private static final Logger logger =
      Logger.getLogger(VideoDeviceSettings.class.getPackage().getName());

  public VideoDeviceSettings(Composite parent, CallManager vcsp) throws TelephonyServiceException {
    plugin = vcsp.getVideoChatDeviceController();

    // Video Settings
    Composite compGeneral = new Composite(parent,SWT.NONE);
    GridLayout gl = new GridLayout();
    gl.numColumns = 2;
    compGeneral.setLayout(gl);

    GridData gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    gd.grabExcessVerticalSpace = true;
    gd.horizontalAlignment = GridData.FILL;
    gd.verticalAlignment = GridData.FILL;

    compGeneral.setLayoutData(gd);

    // ---------- Camera --------------------

    Composite comp1 = new Composite(compGeneral,SWT.NONE);
    gl = new GridLayout();
    // Three columns per row: label, combo and button for camera, then for resolution.
    gl.numColumns = 3;

    comp1.setLayout(gl);

    Label camera_lbl = new Label(comp1,SWT.NONE);
    camera_lbl.setText(Messages.camera);
    gd = new GridData();
    gd.horizontalAlignment = GridData.BEGINNING;

    camera_lbl.setLayoutData(gd);

    camera_combo = new Combo(comp1, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
    // A blank placeholder keeps the combo non-empty, so select(0) and getItem(0) below are valid
    // when no camera is listed.
    String [] videoIn = {"                         "};
    if ((plugin != null) && ((plugin.getAvailableCameraDevices() != null) && !(plugin.getAvailableCameraDevices().isEmpty()))) {
      List l = plugin.getAvailableCameraDevices();
      videoIn = new String[l.size()];
      for (int i = 0; i < l.size(); i++) {
        videoIn[i] = (String)l.get(i);
      }
    }
    camera_combo.setItems(videoIn);
    videoIndex = 0;
    cam = (plugin != null) ? plugin.getCameraDevice() : null;
    // Matching ignores surrounding spaces: with items ["Cam1", "Cam2"] and a controller camera of
    // "Cam2 ", videoIndex becomes 1.
    if (cam != null) {
      for (int i=0; i< videoIn.length; i++) {
        if (videoIn[i].trim().equals(cam.trim())) {
          videoIndex = i;
          break;
        }
      }
    }
    camera_combo.select(videoIndex);
    cam = camera_combo.getItem(videoIndex);
    // Only a real device name is pushed to the controller; the blank placeholder is never set.
    if (cam != null && !cam.trim().equals("")) {
      plugin.setCameraDevice(cam);
    }

    camera_combo.addSelectionListener(new SelectionListener() {
      public void widgetDefaultSelected(SelectionEvent arg0) {
        //nothing
      }
      public void widgetSelected(SelectionEvent arg0) {
        try {
          // cam was set from a combo item during construction, so the comparison runs against a
          // known value.
          if (!cam.equals(camera_combo.getItem(camera_combo.getSelectionIndex()))) {
            cam=camera_combo.getItem(camera_combo.getSelectionIndex());
            camChanged=true;
          }
          // The resolution list is rebuilt on every camera selection, since updateResolutionCombo
          // reads it from the controller.
          if (resolution_combo != null && plugin != null) {
            updateResolutionCombo(resolution_combo);
          }
        } catch (TelephonyServiceException e) {
          if (logger.isLoggable(java.util.logging.Level.SEVERE)) {
            logger.log(java.util.logging.Level.SEVERE, e.toString());
          }
        }
      }
    });

    Button props = new Button(comp1,SWT.PUSH);
    props.setText(Messages.properties);
    // Properties is enabled only when the selected item is a real camera, then always disabled on
    // macOS.
    if (camera_combo.getItem(camera_combo.getSelectionIndex()) != null && !camera_combo.getItem(camera_combo.getSelectionIndex()).trim().equals("")) {
      props.setEnabled(true);
    } else {
      props.setEnabled(false);
    }
    if (OSUtils.isMac()) {
      props.setEnabled(false);
    }
    props.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent arg0) {
        try {
          plugin.showProperties();
        } catch (UnsupportedCapabilityException e) {
          ErrorDialog dialog = new ErrorDialog(parent.getShell(), Messages.properties_launch_error_title, "", Messages.properties_launch_error_desc);
          dialog.open();
        } catch (TelephonyServiceException e) {
          if (logger.isLoggable(java.util.logging.Level.SEVERE)) {
            logger.log(java.util.logging.Level.SEVERE, e.toString());
          }
        }
      }
      public void widgetDefaultSelected(SelectionEvent arg0) {
        //nothing
      }
    });

    // -------------------- Resolution -----------------
    Label resolution_lbl = new Label(comp1,SWT.NONE);
    resolution_lbl.setText(Messages.resolution);
    gd = new GridData();
    gd.horizontalAlignment = GridData.BEGINNING;

    resolution_lbl.setLayoutData(gd);
    resolution_combo = new Combo(comp1, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
    if (plugin != null) {
      updateResolutionCombo(resolution_combo);
    }

    Button preview = new Button(comp1,SWT.PUSH);
    preview.setText(Messages.preview);
    if (camera_combo.getItem(camera_combo.getSelectionIndex()) != null && !camera_combo.getItem(camera_combo.getSelectionIndex()).trim().equals("")) {
      preview.setEnabled(true);
    } else {
      preview.setEnabled(false);
    }
    preview.addSelectionListener(new SelectionListener() {

      public void widgetSelected(SelectionEvent arg0) {
        // open() creates the shell, which runs configureShell and so createContents; this sets
        // preview_canvas before startLocalPreview uses it.
        PreviewShell shell = new PreviewShell(parent.getDisplay().getActiveShell());
        shell.open();
        try {
          // apply a pending camera change before starting the preview
          if (camChanged){
            if (camera_combo.getItem(camera_combo.getSelectionIndex()) != null && !camera_combo.getItem(camera_combo.getSelectionIndex()).trim().equals("")) {
              plugin.setCameraDevice(camera_combo.getItem(camera_combo.getSelectionIndex()));
              camChanged=false;
            }
          }
          // The selected description is turned back into its VideoResolution through the shared
          // map.
          VideoResolution resolution = (VideoResolution)video_res.get(resolution_combo.getItem(resolution_combo.getSelectionIndex()));
          plugin.setResolution(resolution);
          plugin.startLocalPreview(preview_canvas);

          VoipCallHandler.setVideoPreviewOpen(true);
        } catch (TelephonyServiceException e) {
          if (logger.isLoggable(java.util.logging.Level.SEVERE)) {
            logger.log(java.util.logging.Level.SEVERE, e.toString());
          }
        }
      }

      public void widgetDefaultSelected(SelectionEvent arg0) {
        //nothing
      }

    });

    Label note = new Label(comp1, SWT.WRAP);
    note.setText(Messages.resolution_note);
    gd = new GridData();
    gd.horizontalSpan = 3;
    // The width hint lets the wrapping note break into lines instead of widening the row.
    gd.widthHint = 450;
    note.setLayoutData(gd);

    alwaysShowMyVideoCheckbox = new Button (comp1, SWT.CHECK);
    gd = new GridData();
    gd.horizontalSpan = 3;
    gd.horizontalAlignment = GridData.BEGINNING;
    alwaysShowMyVideoCheckbox.setLayoutData(gd);
    alwaysShowMyVideoCheckbox.setSelection(VideoPreferences.isAlwaysShowMyVideo());
    alwaysShowMyVideoCheckbox.setText(Messages.always_show_my_video);
  }

  public void applySettings() throws TelephonyServiceException {
    // The selected item is stored even when it is the blank placeholder; only a non-blank text is
    // pushed to the controller.
    VideoPreferences.setCamera(camera_combo.getItem(camera_combo.getSelectionIndex()));
    if ((camera_combo.getText() != null) && !camera_combo.getText().trim().equals("")) {
      plugin.setCameraDevice(camera_combo.getText());
    }
    VideoPreferences.setResolution(resolution_combo.getText());
    // The stored description is resolved through the map only when the map has entries.
    if (plugin != null && !video_res.isEmpty() && (VideoPreferences.getResolution() != null)) {
      plugin.setResolution((VideoResolution)video_res.get(VideoPreferences.getResolution()));
    }
    // The checkbox state is stored as the string "true" or "false".
    VideoPreferences.setAlwaysShowMyVideo(new Boolean(alwaysShowMyVideoCheckbox.getSelection()).toString());
  }

  public void cancel() throws TelephonyServiceException {
    if (plugin == null) {
      return;
    }
    // Restores the stored camera, or the first listed camera when none is stored.
    if (VideoPreferences.getCamera() != null && !VideoPreferences.getCamera().trim().equals("")) {
      plugin.setCameraDevice(VideoPreferences.getCamera());
    } else if (camera_combo.getItem(0) != null && !camera_combo.getItem(0).trim().equals("")) {
      plugin.setCameraDevice(camera_combo.getItem(0));
    }
    // The stored resolution is pushed back only when its description is a key in the map.
    if ( (!video_res.isEmpty()) && (VideoPreferences.getResolution() != null) && (video_res.get(VideoPreferences.getResolution()) != null) ) {
      plugin.setResolution((VideoResolution)video_res.get(VideoPreferences.getResolution()));
    }
  }

  public void setDefaultPrefs() {
    // Resets only the widgets; nothing reaches the controller or VideoPreferences until
    // applySettings runs.
    camera_combo.select(0);
    resolution_combo.select(0);
    alwaysShowMyVideoCheckbox.setSelection(false);
  }

  public String getLabel() {
    return Messages.video_camera;
  }

  public void handleData(Object data) {
    // nothing to handle
  }

  public static void updateResolutionCombo(Combo resolution_combo) throws TelephonyServiceException {
    String [] res = {""};
    // Each supported resolution is listed by its description and put in the map under it, so the
    // combo text and the map key always agree.
    if ((plugin.getSupportedResolutions() != null) && !(plugin.getSupportedResolutions().isEmpty())) {
      List l = plugin.getSupportedResolutions();
      res = new String[l.size()];
      for (int i = 0; i < l.size(); i++) {
        res[i] = ((VideoResolution)l.get(i)).getDescription();
        video_res.put(res[i],l.get(i));
      }
    }
    resolution_combo.setItems(res);
    resIndex = 0;
    if (plugin.getResolution() != null && video_res != null) {
      for (int i=0; i < res.length; i++) {
        // Picks the entry whose trimmed description equals the controller's current one; with no
        // match resIndex stays 0, the first entry.
        if (res[i].trim().equals(plugin.getResolution().getDescription().trim())) {
          resIndex = i;
          break;
        }
      }
    }
    resolution_combo.select(resIndex);
    // The controller is always set to the combo's selection, so the two agree after every rebuild.
    plugin.setResolution((VideoResolution)video_res.get(resolution_combo.getItem(resIndex)));

    // A marker in the combo's data adds the listener only once, even though this method runs on
    // every camera selection.
    if (resolution_combo.getData("resolutionListener") == null) {
    resolution_combo.setData("resolutionListener", Boolean.TRUE);
    resolution_combo.addSelectionListener(new SelectionListener() {
      public void widgetDefaultSelected(SelectionEvent arg0) {}
      public void widgetSelected(SelectionEvent arg0) {
        VideoResolution resolution = (VideoResolution)video_res.get(resolution_combo.getItem(resolution_combo.getSelectionIndex()));
        try {
          plugin.setResolution(resolution);
        } catch (TelephonyServiceException e) {
          if (logger.isLoggable(java.util.logging.Level.SEVERE)) {
            logger.log(java.util.logging.Level.SEVERE, e.toString());
          }
        }
      }
    });
    }
  }

  /**
   * Modal-free preview window showing the chosen camera and resolution above a black canvas sized
   * to that resolution.
   */
  public class PreviewShell extends Window {

    public PreviewShell(Shell parent) {
      super(parent);
      // The shell gets only a close trim, so it is not resizable.
      setShellStyle(SWT.CLOSE | getDefaultOrientation());
    }

    @Override
    protected void configureShell(Shell shell) {
      shell.setText(Messages.camera_preview);
      shell.setImages(getDefaultImages());
      // Called while the shell is being created, so the widgets exist before open() returns.
      createContents(shell);
    }

    private void createContents(Shell shell) {
      GridLayout gl = new GridLayout();
      gl.numColumns = 1;
      shell.setLayout(gl);

      String selected_res = resolution_combo.getItem(resolution_combo.getSelectionIndex());
      VideoResolution res_data = (VideoResolution)video_res.get(selected_res);

      Label cam = new Label(shell, SWT.NONE);
      cam.setText(Messages.camera+" "+
                  camera_combo.getItem(camera_combo.getSelectionIndex()));
      Label l = new Label(shell, SWT.NONE);
      l.setText(Messages.resolution+" "+res_data.getDescription());

      preview_canvas = new Canvas(shell, SWT.NONE);
      preview_canvas.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_BLACK));
      GridData gd = new GridData();
      gd.horizontalAlignment = GridData.CENTER;
      gd.verticalAlignment = GridData.FILL;
      // The canvas takes the resolution's pixel size, e.g. 320 by 240 for such an entry, and
      // pack() then fits the shell around it.
      gd.heightHint = res_data.getHeight();
      gd.widthHint = res_data.getWidth();
      preview_canvas.setLayoutData(gd);

      shell.pack();
      shell.redraw();
    }

    @Override
    public boolean close() {
      try {
        // The open flag is cleared and the preview stopped before the shell is disposed by
        // super.close().
        VoipCallHandler.setVideoPreviewOpen(false);
        plugin.stopLocalPreview();

        // Cleared so no stale canvas is kept once its shell is gone.
        preview_canvas = null;
      } catch (TelephonyServiceException e) {
        if (logger.isLoggable(java.util.logging.Level.SEVERE)) {
          logger.log(java.util.logging.Level.SEVERE, e.toString());
        }
      }

      return super.close();
    }

  }

}
