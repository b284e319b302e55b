package kr.co.dravibex;

import com.mocoplex.adlib.AdError;

/**
 * Callback set for ad lifecycle events; DravibexLoader both implements it and forwards each call to
 * the listener it was given.
 */
public abstract interface DravibexAdListener
{
  public abstract void onReceiveAd();
  
  public abstract void onFailedToReceiveAd(AdError paramAdError);
  
  public abstract void onReceivedInteraction(String paramString);
  
  public abstract void onChangeStatus(DravibexConstans.AdStatus paramAdStatus);
  
  public abstract void onReceiveEvent(DravibexConstans.AdEvent paramAdEvent);
}
