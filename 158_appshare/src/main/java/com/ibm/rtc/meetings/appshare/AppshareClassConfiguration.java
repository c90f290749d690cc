/*
 * Builds a host-side app-sharing configuration from native capture, mouse, toolbar and selection
 * components, then loads the native library. init registers the parts in a fixed order. One
 * bandwidth tracker is given both to the configuration and to the capturer that the hybrid grabber
 * wraps. determineAvailability attempts the same native library load and records an availability
 * and reason code for each outcome. destroy tears down only the toolbar.
 */
package com.ibm.rtc.meetings.appshare;

import com.ibm.collaboration.realtime.appshare.host.ClassConfiguration;
import com.ibm.collaboration.realtime.appshare.host.grabbers.HybridGrabber;
import com.ibm.collaboration.realtime.appshare.host.regionselectors.RegionFactoryImpl;
import com.ibm.collaboration.realtime.appshare.host.regionselectors.SimpleFrameRegionSelector;
import com.ibm.sametime.appshare.host.mac.AppTrackManager;
import com.ibm.sametime.appshare.host.mac.MacLibLoader;
import com.ibm.sametime.appshare.host.mac.NativeCapturer;
import com.ibm.sametime.appshare.host.mac.NativeMouseCapturer;
import com.ibm.sametime.appshare.host.mac.NativeSelectionService;
import com.ibm.sametime.appshare.host.mac.NativeToolbar;
import com.ibm.sametime.appshare.model.EffectiveNetworkBandwidth;
import com.ibm.sametime.appshare.model.LightweightCapturer;

import java.util.Hashtable;
import java.util.Properties;

public final class AppshareClassConfiguration extends ClassConfiguration
{ 
  /**
   * Returns true for any OS name; the argument is never read.
   */
  protected boolean isPreferredOS(String osName)
  {
    boolean isPrefered = true;
    
    return isPrefered;
  }

  public void init(Properties options) throws ClassNotFoundException, IllegalAccessException, InstantiationException, SecurityException, UnsatisfiedLinkError
  {
    setRegionSelector(new SimpleFrameRegionSelector());
    setRegionFactory(new RegionFactoryImpl());
    
    // A single tracker instance is shared, so the configuration and the capturer read and update
    // the same bandwidth state.
    EffectiveNetworkBandwidth networkBandwidthTracker = new EffectiveNetworkBandwidth();
    setBandwidthTracker(networkBandwidthTracker);
    
    LightweightCapturer capturer = new NativeCapturer();
    capturer.setBandwidthTracker(networkBandwidthTracker);
    setGrabber(new HybridGrabber(capturer));
    
    setAppTracker(new AppTrackManager());
    setMouseCapturer(new  NativeMouseCapturer());
    
    // Stays null when the option is absent; a value of another type fails the cast with
    // ClassCastException.
    Hashtable stringTable = null;
    if (options.containsKey("localizedStringTable")) {
      stringTable = (Hashtable)options.get("localizedStringTable");
    }
    setLibLoader(new MacLibLoader(stringTable));
    
    setToolbar(new NativeToolbar());
    setSelectionService(new NativeSelectionService());
    
    // Runs last, after every component is registered; UnsatisfiedLinkError or SecurityException
    // propagates to the caller as declared.
    loadNativeLibrary();
  }
    
  public void createConnections(Properties options) {}

  public void destroy()
  {
    // Guards the case where no toolbar has been set.
    if (getToolbar() != null) {
      getToolbar().destroy();
    }
  }

  protected void determineAvailability(String osName)
  {
    try
    {
      // A failed load sets availability 0 with a reason code that depends on the exception type;
      // errors other than UnsatisfiedLinkError are not caught here.
      loadNativeLibrary();
      
      setAvailability(2);
      setAvailabilityReason(0);
    } catch (UnsatisfiedLinkError ule) {
      setAvailability(0);
      setAvailabilityReason(4);
    } catch (SecurityException se) {
      setAvailability(0);
      setAvailabilityReason(2);
    } catch (Exception e) {
      setAvailability(0);
      
      setAvailabilityReason(0);
    }
  }
}
