/*
 * Adapts a single Client to the AudioDeviceController interface by forwarding each device, volume,
 * sound-file and mode request to it. Checked PhoneGridException failures from the client are
 * rethrown as TelephonyServiceException, so callers deal with one exception type. Volumes cross
 * the boundary as fractions from 0.0 to 1.0 on this side and integers from 0 to 255 on the client
 * side. Most setters that change state fire a DeviceEvent through the inherited dispatcher once
 * the client call has returned. Operations the client does not back throw
 * UnsupportedCapabilityException.
 */
package com.ibm.collaboration.realtime.telephony.voip;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.telephony.AudioDeviceController;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.device.DeviceEvent;
import com.ibm.collaboration.realtime.telephony.device.DeviceFactory;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.service.device.AbstractVoiceChatDeviceController;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Holds one client for its whole life. Two pieces of state live here rather than in the client:
 * whether an audio test is running and whether the speaker is muted.
 */
public class PGAudioDeviceController
extends AbstractVoiceChatDeviceController
implements AudioDeviceController
{

   /* ------------------------------------------------------------------ */
   /* Instance variables */
   /* ------------------------------------------------------------------ */

   private final Client pg;
   /**
    * Reported by isAudioTestInProgress and changed only by startAudioTest and stopAudioTest, never
    * read back from the client.
    */
   private boolean audioTestInProgress = false;
   /**
    * Package-private and starts false; muteSpeaker sets it and unmuteSpeaker clears it, and
    * isSpeakerMuted returns it instead of asking the client.
    */
   boolean mutedSpeakerFlag = false;

   /* ------------------------------------------------------------------ */
   /* Constructors */
   /* ------------------------------------------------------------------ */

   public PGAudioDeviceController(Client pg)
   {
      // Every method below delegates to this reference, so it must be set before any interface
      // call is made.
      this.pg = pg;
   }

   /* ------------------------------------------------------------------ */
   /* Implementation of interface AudioDeviceController */
   /* ------------------------------------------------------------------ */

   public List getAvailableMicrophoneDevices()
   throws TelephonyServiceException
   {
      try
      {
         // Arrays.asList gives a fixed-size list backed by the returned array, so callers cannot
         // add to or remove from it.
         return Arrays.asList(pg.getAudioDevicesRecording());
      }
      catch (PhoneGridException e)
      {
         // The client exception is kept as the cause so its detail survives the change of type.
         throw new TelephonyServiceException(e);
      }
   }

   public List getAvailableSpeakerDevices()
   throws TelephonyServiceException
   {
      try
      {
         // Built the same way as the microphone list, from the client's playout device array.
         return Arrays.asList(pg.getAudioDevicesPlayout());
      }
      catch (PhoneGridException e)
      {
         throw new TelephonyServiceException(e);
      }
   }

   public String getBusySound()
   throws TelephonyServiceException
   {
      // The sound getters return the client's value as is, with no conversion from path to File or
      // back.
      return pg.getSoundBusyTone();
   }

   public String getCallerJoinedSound()
   throws TelephonyServiceException
   {
      return pg.getSoundJoinCall();
   }

   public String getCallerLeftSound()
   throws TelephonyServiceException
   {
      return pg.getSoundLeaveCall();
   }

   public String getHangUpSound()
   throws TelephonyServiceException
   {
      return pg.getSoundHangUpCall();
   }

   public String getInomingRingSound()
   throws TelephonyServiceException
   {
      return pg.getSoundCalleeRing();
   }

   public String getOutgoingRingSound()
   throws TelephonyServiceException
   {
      return pg.getSoundCallerRing();
   }

   public String getPauseCallSound()
   throws TelephonyServiceException
   {
      return pg.getSoundPauseCall();
   }

   public String getResumeCallSound()
   throws TelephonyServiceException
   {
      return pg.getSoundResumeCall();
   }

   public String getRingDevice()
   throws TelephonyServiceException
   {
      try
      {
         // The ring device is queried separately from the speaker device, so the ring can play on
         // a different output.
         return pg.getAudioDeviceRing();
      }
      catch (PhoneGridException e)
      {
         throw new TelephonyServiceException(e);
      }
   }

   public String getMicrophoneDevice()
   throws TelephonyServiceException
   {
      try
      {
         return pg.getAudioDeviceIn();
      }
      catch (PhoneGridException e)
      {
         throw new TelephonyServiceException(e);
      }
   }

   public double getMicrophoneVolume()
   throws TelephonyServiceException
   {
      try
      {
         // The cast to double comes before the division; integer division would turn every value
         // below 255 into 0. For example 128 becomes about 0.502 and 255 becomes 1.0.
         return ((double)pg.getMicVolume())/255;
      }
      catch (PhoneGridException e)
      {
         throw new TelephonyServiceException(e);
      }
   }

   public String getSpeakerDevice()
   throws TelephonyServiceException
   {
      try
      {
         return pg.getAudioDeviceOut();
      }
      catch (PhoneGridException e)
      {
         throw new TelephonyServiceException(e);
      }
   }

   public double getSpeakerVolume()
   throws TelephonyServiceException
   {
      try
      {
         // Same 0 to 255 to fraction conversion as the microphone, so 64 reads as about 0.251.
         return ((double)pg.getSpeakerVolume())/255;
      }
      catch (PhoneGridException e)
      {
         throw new TelephonyServiceException(e);
      }
   }

   public List getSupportedSoundFileTypes()
   {
      // A new list of glob patterns is built on each call; it does not depend on the client.
      return Arrays.asList(new String[]{"*.wav", "*.mp3"});
   }

   public boolean isAlertSoundsEnabled()
   throws TelephonyServiceException
   {
      return pg.isSoundAlertsEnabled();
   }

   public boolean isAudioTestInProgress()
   throws TelephonyServiceException
   {
      return audioTestInProgress;
   }

   public boolean isCapabilitySupported(String capability)
   {
      // Matching is exact and case-sensitive against these fourteen names. A null or unknown name
      // returns false because equals on a literal never throws.
      return "alerts".equals(capability) ||
         "audioTest".equals(capability) ||
         "microphoneBoost".equals(capability) ||
         "microphoneDevice".equals(capability) ||
         "muteSpeaker".equals(capability) ||
         "ringDevice".equals(capability) ||
         "soundBusy".equals(capability) ||
         "soundHangup".equals(capability) ||
         "soundPause".equals(capability) ||
         "soundResume".equals(capability) ||
         "soundRingIn".equals(capability) ||
         "soundRingOut".equals(capability) ||
         "speakerDevice".equals(capability) ||
         "speakerVolume".equals(capability);
   }

   public boolean isDoNotDisturb()
   throws TelephonyServiceException
   {
      return pg.getDNDMode();
   }

   public boolean isMicrophoneBoostEnabled()
   throws TelephonyServiceException
   {
      return pg.isMicrophoneBoostEnabled();
   }

   public boolean isVoiceActivityDetectionEnabled()
   throws TelephonyServiceException
   {
      return pg.getVADStatus();
   }

   public void setAlertSoundsEnabled(boolean flag)
   throws TelephonyServiceException
   {
      pg.setSoundAlertsEnabled(flag);
      // The event is built only after the client call returns, and its type reflects the new flag
      // value.
      dispatchEvent( flag ? "alertSoundsEnabled" : "alertSoundsDisabled");
   }

   public void setBusySound(String filename)
   throws TelephonyServiceException
   {
      try {
         // A null name reaches the client as a null File. Any other string is wrapped in a File
         // here without checking whether it exists. The other sound setters below follow the same
         // pattern.
         if (filename == null)
         {
            pg.setSoundBusyTone(null);
         }
         else
         {
            pg.setSoundBusyTone(new File(filename));
         }
      }
      catch (PhoneGridException e)
      {
         throw new TelephonyServiceException(e);
      }
   }

   public void setCallerJoinedSound(String filename)
   throws TelephonyServiceException
   {
      try {
         if (filename == null)
         {
            pg.setSoundJoinCall(null);
         }
         else
         {
            // Only the client method differs from setBusySound; the null handling and exception
            // wrapping are the same.
            pg.setSoundJoinCall(new File(filename));
         }
      }
      catch (PhoneGridException e)
      {
         throw new TelephonyServiceException(e);
      }
   }

   public void setCallerLeftSound(String filename)
   throws TelephonyServiceException
   {
      try {
         if (filename == null)
         {
            pg.setSoundLeaveCall(null);
         }
         else
         {
            pg.setSoundLeaveCall(new File(filename));
         }
      }
      catch (PhoneGridException e)
      {
         throw new TelephonyServiceException(e);
      }
   }

   public void setDoNotDisturb(boolean flag)
   throws TelephonyServiceException
   {
      pg.setDNDMode(flag);
      // The event type is chosen from the flag just sent to the client.
      dispatchEvent( flag ? "doNotDisturbEnabled" : "doNotDisturbDisabled");
   }

   public void setHangUpSound(String filename)
   throws TelephonyServiceException
   {
      try {
         if (filename == null)
         {
            pg.setSoundHangUpCall(null);
         }
         else
         {
            pg.setSoundHangUpCall(new File(filename));
         }
      }
      catch (PhoneGridException e)
      {
         throw new TelephonyServiceException(e);
      }
   }

   public void setIncomingRingSound(String filename)
   throws TelephonyServiceException
   {
      try {
         if (filename == null)
         {
            pg.setSoundCalleeRing(null);
         }
         else
         {
            pg.setSoundCalleeRing(new File(filename));
         }
      }
      catch (PhoneGridException e)
      {
         throw new TelephonyServiceException(e);
      }
   }

   public void setMicrophoneBoostEnabled(boolean flag)
   throws TelephonyServiceException
   {
      // The event type is assigned inside the try, so a PhoneGridException leaves before dispatch
      // and no event fires for a failed change.
      String s = null;
      try {
         pg.setMicrophoneBoostEnabled(flag);
         // The event type is picked only after the client accepts the new setting.
         s = flag ? "microphoneBoostEnabled" : "microphoneBoostDisabled";
      }
      catch (PhoneGridException e)
      {
         throw new TelephonyServiceException(e);
      }
      dispatchEvent(s);
   }

   public void setMicrophoneDevice(String device)
   throws TelephonyServiceException
   {
      try {
         // The device name passes through unchanged and is also copied into the event fired below.
         pg.setAudioDeviceIn(device, false);
      }
      catch (PhoneGridException e)
      {
         throw new TelephonyServiceException(e);
      }
      // Dispatch sits after the try, so it runs only when the client accepted the device.
      dispatchEvent( "microphoneDeviceChanged", device);
   }

   public void setMicrophoneVolume(double volume)
   throws TelephonyServiceException
   {
      try {
         // Input is clamped to the range 0 to 1, then scaled and truncated. For example 0.5 gives
         // 127, -0.3 gives 0 and 1.7 gives 255. Unlike the speaker setter, no event is fired.
         if (volume < 0.0)
            volume = 0.0;
         pg.setMicVolume((int) (255 * Math.min(volume, 1.0)));
      }
      catch (PhoneGridException e)
      {
         throw new TelephonyServiceException(e);
      }
   }

   public void setOutgoingRingSound(String filename)
   throws TelephonyServiceException
   {
      try {
         if (filename == null)
         {
            // Same null-or-File handling as the other sound setters, here for the caller-side
            // ring.
            pg.setSoundCallerRing(null);
         }
         else
         {
            pg.setSoundCallerRing(new File(filename));
         }
      }
      catch (PhoneGridException e)
      {
         throw new TelephonyServiceException(e);
      }
   }

   public void setPauseCallSound(String filename)
   throws TelephonyServiceException
   {
      try {
         if (filename == null)
         {
            pg.setSoundPauseCall(null);
         }
         else
         {
            pg.setSoundPauseCall(new File(filename));
         }
      }
      catch (PhoneGridException e)
      {
         throw new TelephonyServiceException(e);
      }
   }

   public void setResumeCallSound(String filename)
   throws TelephonyServiceException
   {
      try {
         if (filename == null)
         {
            pg.setSoundResumeCall(null);
         }
         else
         {
            pg.setSoundResumeCall(new File(filename));
         }
      }
      catch (PhoneGridException e)
      {
         throw new TelephonyServiceException(e);
      }
   }

   public void setRingDevice(String device)
   throws TelephonyServiceException
   {
      try
      {
         // The ring device is set independently of the speaker device, and the event names the
         // device requested.
         pg.setAudioDeviceRing(device, false);
      }
      catch (PhoneGridException e)
      {
         throw new TelephonyServiceException(e);
      }
      // Listeners get the requested device name, not a value read back from the client.
      dispatchEvent( "ringDeviceChanged", device);
   }

   public void setSpeakerDevice(String device)
   throws TelephonyServiceException
   {
      try
      {
         // If the client rejects the device, the wrapped exception skips the event below.
         pg.setAudioDeviceOut(device, false);
      }
      catch (PhoneGridException e)
      {
         throw new TelephonyServiceException(e);
      }
      dispatchEvent( "speakerDeviceChanged", device);
   }

   public void setSpeakerVolume(double volume)
   throws TelephonyServiceException
   {
      try
      {
         if (volume < 0.0)
            volume = 0.0;
         // Same clamping and truncation as the microphone: 0.25 gives 63. The event below carries
         // no device name.
         pg.setSpeakerVolume((int) (255 * Math.min(volume, 1.0)));
      }
      catch (PhoneGridException e) {
         throw new TelephonyServiceException(e);
      }
      dispatchEvent( "speakerVolumeChanged" );
   }

   public void setVoiceActivityDetectionEnabled(boolean flag)
   throws TelephonyServiceException
   {
      pg.toggleVAD(flag);
      // The event type follows the flag that was passed in, not a status queried back from the
      // client.
      dispatchEvent(flag ? "voiceDetectionEnabled" : "voiceDetectionDisabled");
   }

   public void startAudioTest()
   throws TelephonyServiceException
   {
      try
      {
         // The flag and event come after the call, so a failed start leaves audioTestInProgress
         // false and announces nothing.
         pg.startAudioTest(true);
      }
      catch (PhoneGridException e)
      {
         throw new TelephonyServiceException(e);
      }
      // Set only on success, which keeps isAudioTestInProgress aligned with the last successful
      // start.
      audioTestInProgress = true;
      dispatchEvent( "beginAudioTest" );
   }

   public void stopAudioTest()
   throws TelephonyServiceException
   {
      // Unlike the start call, this is not wrapped in a try. The flag is cleared only after the
      // client call returns.
      pg.stopAudioTest();
      audioTestInProgress = false;
      dispatchEvent( "endAudioTest" );
   }

   public void decreaseMicrophoneVolume()
   throws TelephonyServiceException
   {
      // Each operation the client does not back throws UnsupportedCapabilityException with the
      // same shared message, including both increase and decrease volume steps.
      throw new UnsupportedCapabilityException( Errors.unsupported_capability);
   }

   public void decreaseSpeakerVolume()
   throws TelephonyServiceException
   {
      throw new UnsupportedCapabilityException( Errors.unsupported_capability);
   }

   public String getAudioPort()
   throws TelephonyServiceException
   {
      throw new UnsupportedCapabilityException( Errors.unsupported_capability);
   }

   public String getAudioCodec()
   throws TelephonyServiceException
   {
      throw new UnsupportedCapabilityException( Errors.unsupported_capability);
   }

   public Object getFeature(String featureId)
   throws TelephonyServiceException
   {
      throw new UnsupportedCapabilityException( Errors.unsupported_capability);
   }

   public List getSupportedAudioCodecs()
   throws TelephonyServiceException
   {
      throw new UnsupportedCapabilityException( Errors.unsupported_capability);
   }

   public void increaseMicrophoneVolume()
   throws TelephonyServiceException
   {
      throw new UnsupportedCapabilityException( Errors.unsupported_capability);
   }

   public void increaseSpeakerVolume()
   throws TelephonyServiceException
   {
      throw new UnsupportedCapabilityException( Errors.unsupported_capability);
   }

   public boolean isFeatureEnabled(String featureId)
   throws TelephonyServiceException
   {
      throw new UnsupportedCapabilityException( Errors.unsupported_capability);
   }

   public boolean isSpeakerMuted()
   throws TelephonyServiceException
   {
      // Returns the flag kept by muteSpeaker and unmuteSpeaker, so it only reflects mutes made
      // through this controller.
      return mutedSpeakerFlag;
   }

   public void setAudioCodec(String codec)
   throws TelephonyServiceException
   {
      throw new UnsupportedCapabilityException( Errors.unsupported_capability);
   }

   public void setAudioPort(String port)
   throws TelephonyServiceException
   {
      throw new UnsupportedCapabilityException( Errors.unsupported_capability);
   }

   public void setFeature(String featureId, Object settings)
   throws TelephonyServiceException
   {
      throw new UnsupportedCapabilityException( Errors.unsupported_capability);
   }

   public void setFeatureEnabled(String featureId, boolean flag)
   throws TelephonyServiceException
   {
      throw new UnsupportedCapabilityException( Errors.unsupported_capability);
   }

   public boolean isMicrophoneMuted()
   throws TelephonyServiceException
   {
      // Microphone muting is unsupported here, while speaker muting below goes through the client.
      throw new UnsupportedCapabilityException( Errors.unsupported_capability);
   }

   public void muteMicrophone()
   throws TelephonyServiceException
   {
      throw new UnsupportedCapabilityException( Errors.unsupported_capability);
   }

   public void unmuteMicrophone()
   throws TelephonyServiceException
   {
      throw new UnsupportedCapabilityException( Errors.unsupported_capability);
   }

   public void muteSpeaker()
   throws TelephonyServiceException
   {
      // Playout is muted on every channel through the client. Only then are the local flag and
      // event updated.
      pg.muteAllChannelPlayout();
      mutedSpeakerFlag = true;
      dispatchEvent( "speakerMuted" );
   }

   public void unmuteSpeaker()
   throws TelephonyServiceException
   {
      // The reverse of muteSpeaker: the client call runs first, then the flag is cleared and the
      // event sent.
      pg.unmuteAllChannelPlayout();
      mutedSpeakerFlag = false;
      dispatchEvent( "speakerUnmuted" );
   }

   public void showProperties()
   throws TelephonyServiceException
   {
      throw new UnsupportedCapabilityException( Errors.unsupported_capability);
   }

   /**
    * Overload for events that concern no device; it passes a null device name.
    */
   private void dispatchEvent( String eventType )
   throws TelephonyServiceException
   {
      dispatchEvent( eventType, null);
   }

   private void dispatchEvent( String eventType, String device)
   throws TelephonyServiceException
   {
      // Builds a fresh event from the factory singleton for each dispatch and passes it to the
      // inherited overload that takes a DeviceEvent. A null device name is stored as is.
      DeviceEvent event = DeviceFactory.getInstance().createDeviceEvent();
      event.setEventType( eventType);
      event.setDeviceName( device);
      dispatchEvent( event);
   }

} // end of class PGAudioDeviceController
