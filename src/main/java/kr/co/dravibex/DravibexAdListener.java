package kr.co.dravibex;

import com.mocoplex.adlib.AdError;

/**
 * Callback set for ad lifecycle events; DravibexLoader both implements it and forwards each call to
 * the listener it was given.
 */
public interface DravibexAdListener
{
  public void onReceiveAd();
  
  public void onFailedToReceiveAd(AdError error);
  
  public void onReceivedInteraction(String value);
  
  public void onChangeStatus(DravibexConstans.AdStatus status);
  
  public void onReceiveEvent(DravibexConstans.AdEvent event);
}
