package com.crashlytics.tools.android;

import com.crashlytics.api.WebApi;

import java.io.IOException;

/**
 * Implementations may be called from any thread. ThreadedSDKManager wraps one so that every call
 * runs in order on a single worker thread.
 */
public interface SDKManager {
  /**
   * Adds a listener to the SDK manager.
   */
  public abstract void addSDKManagerListener(SDKManagerListener listener);

   /**
    * Copy the cached SDK.
    *
    * @param apiKey the API key that the SDK is cached against.
    * @param currentSDK of the SDK.
    * @throws IOException
    */
   public boolean copyCachedSDK(String apiKey, PersistedSDK currentSDK) throws IOException;

  /**
   * Cleans up the SDK manager.
   */
  public abstract void dispose();

  /**
   * Removes a listener from the SDK manager.
   */
  public abstract void removeSDKManagerListener(SDKManagerListener listener);

  /**
   * Update the cached SDK from the web api.
   *
   * @param api for the web calls.
   * @param apiKey the API key that the SDK is cached against.
   * @throws IOException
   */
  public abstract boolean updateCachedSDK(WebApi api, String apiKey) throws IOException;

}
