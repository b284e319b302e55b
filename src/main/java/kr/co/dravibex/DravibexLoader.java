/*
 * Wraps the base ad loader so that the loader itself always gets the base callbacks. It applies
 * its own retry and teardown rules, then forwards each callback to the caller's listener. A
 * virtual ad loaded with retry on reschedules itself through a one-shot Timer whose task messages
 * retryHandler, which calls loadAd again. pauseAd and resumeAd share adPaused: a pause releases or
 * destroys the ad, and the next resume reloads only a banner or icon.
 */
package kr.co.dravibex;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import com.mocoplex.adlib.AdError;
import com.mocoplex.adlib.platform.DravibexContext;

import java.util.Timer;
import java.util.TimerTask;

public class DravibexLoader extends Dravibex implements DravibexAdListener
{
	private boolean adPaused = false;
	
    protected Timer retryTimer;
    protected TimerTask retryTask;
    
    private DravibexAdListener callerListener;
    
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the loader; the Timer thread only sends it a message. It reloads only while a key and
     * context are set, and it forces the type to VIRTUAL.
     */
    private Handler retryHandler = new Handler()
    {
      @Override
      public final void handleMessage(Message msg) {
        if ((DravibexLoader.this.adlibKey != null) && (DravibexLoader.this.context != null)) {
          DravibexLoader.this.dravibexType = DravibexConstans.DravibexType.VIRTUAL;
          loadAd(DravibexLoader.this.adlibKey, DravibexLoader.this.dravibexType);
        }
      }
    };
    
    protected boolean vrTestMode = false;
    protected boolean virtualRetry = false;
    
    public DravibexLoader(Context context, DravibexAdListener dravibexAdListener) {
      super(context);
      // The caller's listener is kept apart from the base adListener, which loadAd later points at
      // this loader.
      resetAdlibFlags();callerListener = dravibexAdListener;
    }
    
    public DravibexLoader(Context context, DravibexAdListener dravibexAdListener, FrameLayout frameLayout) {
      super(context, frameLayout);
      resetAdlibFlags();callerListener = dravibexAdListener;
    }
    
    private void resetAdlibFlags()
    {
      resumeAfterCreate = false;secureMode = false;
    }
    
    @Override
    public void setAdListener(DravibexAdListener dravibexAdListener)
    {
      // Replaces only the forwarding target; the base listener stays this loader, so retry
      // handling keeps running.
      callerListener = dravibexAdListener;
    }
    
    public boolean isVRTestMode()
    {
      return vrTestMode;
    }
    
    public void setVRTestMode(boolean vrTestMode)
    {
      this.vrTestMode = vrTestMode;
    }
    
    public void setAutoPlay(boolean autoPlay)
    {
      autoStart = autoPlay;
    }
    
    @Override
    public void addFlickerView(Context context)
    {
      super.addFlickerView(context);
    }
    
    public void waitingForDownload(boolean waiting)
    {
      waitForDownload = waiting;
    }
    
    @Override
    public void mediaMute(boolean mute)
    {
      super.mediaMute(mute);
    }
    
    public void loadIconAd(String adlibKey, DravibexConstans.IconAlign iconAlign)
    {
      if (iconAlign != null) {
        alignment = iconAlign.name();
      } else {
        // A null alignment falls back to LEFT, stored by its enum name.
        alignment = DravibexConstans.IconAlign.LEFT.name();
      }
      loadAd(adlibKey, DravibexConstans.DravibexType.ICON);
    }
    
    public void loadBannerAd(String adlibKey)
    {
      alignment = "BOTTOM";
      loadAd(adlibKey, DravibexConstans.DravibexType.BANNER);
    }
    
    public void loadVirtualAd(String adlibKey, DravibexConstans.VRAlign vrAlign)
    {
      if (vrAlign != null) {
        alignment = vrAlign.getValue();
      } else {
        alignment = DravibexConstans.VRAlign.DEFAULT.getValue();
      }
      loadAd(adlibKey, DravibexConstans.DravibexType.VIRTUAL);
    }
    
    public void loadVirtualAd(String adlibKey, DravibexConstans.VRAlign vrAlign, boolean retry)
    {
      // The flag is set before loading, so this load's callbacks already see it. It stays set for
      // later loads until another call changes it.
      virtualRetry = retry;
      loadVirtualAd(adlibKey, vrAlign);
    }
    
    @Override
    public void loadAd(String adlibKey, DravibexConstans.DravibexType dravibexType)
    {
      // The loader always registers itself as the base listener, so the retry logic sees every
      // event before callerListener does.
      adListener = this;
      
      super.loadAd(adlibKey, dravibexType);
    }
    
    public void resumeAd()
    {
      super.onResume();
      
      // Reloads only after a pauseAd, and only a banner or icon with a non-empty key; other types
      // stay as pauseAd left them.
      if (adPaused) {
        if ((adlibKey != null) && (!adlibKey.equals("")) && (dravibexType != null) && (
          (dravibexType == DravibexConstans.DravibexType.BANNER) || (dravibexType == DravibexConstans.DravibexType.ICON)))
        {
          loadAd(adlibKey, dravibexType);
        }
        adPaused = false;
      }
    }
    
    public void pauseAd()
    {
      super.onPause();
      adPaused = true;
      // An unclicked banner or icon is reported and released. Anything else, such as a clicked
      // banner or a virtual ad, is destroyed, which also stops the retry timer.
      if ((!clicked) && (
        (dravibexType == DravibexConstans.DravibexType.BANNER) || (dravibexType == DravibexConstans.DravibexType.ICON)))
      {
        sendReportAndRelease(false);
      }
      else
      {
        destroyAd();
      }
    }
    
    public void destroyAd()
    {
      super.closeAd();
      cancelTimer();
    }
    
    @Override
    public void onResume()
    {
      super.onResume();
    }
    
    @Override
    public void onPause()
    {
      super.onPause();
    }
    
    @Override
    public void downloadEngine(String apiKey, DravibexDownloadListener dravibexDownloadListener)
    {
      super.downloadEngine(apiKey, dravibexDownloadListener);
    }
    
    public void play(FrameLayout frameLayout)
    {
      // Without a received ad, only the caller is told, with DRAVIBEX_NOT_READY_FOR_PLAY, and
      // nothing is shown.
      if (!adReceived) {
        if (callerListener != null) callerListener.onFailedToReceiveAd(AdError.DRAVIBEX_NOT_READY_FOR_PLAY);
      }
      else {
        contentFrame = frameLayout;
        showAdView();
      }
    }
    
    @Override
    public void onReceiveAd()
    {
      // A successful virtual load with retry on also schedules the next load, so the ad refreshes
      // every virtualAdInterval minutes until the timer is cancelled.
      if ((virtualRetry) && (dravibexType == DravibexConstans.DravibexType.VIRTUAL)) {
        scheduleRetry(DravibexContext.getInstance().adConfig.virtualAdInterval());
      }
      if (callerListener != null) callerListener.onReceiveAd();
    }
    
    @Override
    public void onFailedToReceiveAd(AdError adError)
    {
      // With retry on, a virtual ad retries only on no-pak, no-ad or network errors; any other
      // error destroys it and stops the retry timer. Without retry, a failure destroys the ad
      // unless waitForDownload is set.
      if ((virtualRetry) && (dravibexType == DravibexConstans.DravibexType.VIRTUAL)) {
        if ((adError.equals(AdError.DRAVIBEX_NO_PAK)) || (adError.equals(AdError.NO_AD)) || (adError.equals(AdError.NETWORK_ERROR))) {
          scheduleRetry(DravibexContext.getInstance().adConfig.virtualAdInterval());
        } else {
          destroy();
          cancelTimer();
        }
      }
      else if (!waitForDownload) {
        destroy();
      }
      
      if (callerListener != null) callerListener.onFailedToReceiveAd(adError);
    }
    
    @Override
    public void onReceivedInteraction(String action)
    {
      if (callerListener != null) callerListener.onReceivedInteraction(action);
    }
    
    @Override
    public void onChangeStatus(DravibexConstans.AdStatus adStatus)
    {
      if (callerListener != null) callerListener.onChangeStatus(adStatus);
    }
    
    @Override
    public void onReceiveEvent(DravibexConstans.AdEvent adEvent)
    {
      if (callerListener != null) callerListener.onReceiveEvent(adEvent);
    }
    
    private void scheduleRetry(int minutes)
    {
      cancelTimer();
      
      // cancelTimer has just cleared retryTask, so a new task is always created; a TimerTask
      // cannot be scheduled twice.
      if (retryTask == null) {
        retryTask = new TimerTask() {
          @Override
          public final void run() {
            retryHandler.sendEmptyMessage(0);
          }
        };
      }
      
      // A fresh Timer is built each time, because cancelTimer cancelled the previous one and a
      // cancelled Timer cannot accept new tasks.
      retryTimer = new Timer();
      
      // A zero or negative interval becomes 5 minutes, and test mode always waits 20000 ms. For
      // example, 3 minutes gives 3 * 60 * 1000 = 180000 ms; the int product overflows from 35792
      // minutes upward.
      if (minutes <= 0) { minutes = 5;
      }
      int millisec;
      if (vrTestMode)
        millisec = 20000;
      else {
        millisec = minutes * 60 * 1000;
      }
      // The schedule is one-shot; further retries come only from the next onReceiveAd or
      // onFailedToReceiveAd.
      retryTimer.schedule(retryTask, millisec);
    }
    
    private void cancelTimer()
    {
      try
      {
        if (retryTimer != null) {
          // Cancelling ends the Timer's thread once any running task finishes; purge drops
          // cancelled tasks from its queue.
          retryTimer.cancel();
          retryTimer.purge();
          retryTimer = null;
        }
        if (retryTask != null) {
          retryTask = null;
        }
      } catch (Exception e) {
        // Any exception is only printed, so callers never see a failure here.
        e.printStackTrace();
      }
    }
}
