/*
 * Wraps another SDKManager so that every call runs on one private single-thread executor, which
 * serializes all access to the wrapped manager. Each method except dispose submits a task and
 * blocks on get() until it finishes, so callers receive the wrapped result synchronously. An
 * IOException thrown inside the wrapped manager is unwrapped and rethrown. Other failures and
 * interruption are logged and become false or a plain return. dispose queues the wrapped dispose
 * and then shuts the executor down, so the executor rejects any call made after it.
 */
package com.crashlytics.tools.android;

import com.crashlytics.api.WebApi;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ThreadedSDKManager implements SDKManager {
  /**
   * One worker thread, so tasks run in submission order and never overlap.
   */
  private final ScheduledExecutorService _sdkExecutor = Executors.newSingleThreadScheduledExecutor();
  private final SDKManager _manager;

  public ThreadedSDKManager(SDKManager manager) {
    _manager = manager;
  }

  @Override
  public void addSDKManagerListener(final SDKManagerListener listener) {
    try {
      _sdkExecutor.submit(new Callable<Void>() {
        @Override
        public Void call() throws Exception {
          _manager.addSDKManagerListener(listener);
          return null;
        }
      }).get();
    } catch (InterruptedException e) {
      // Restores the interrupt flag that get() cleared, so code further up the stack can still see
      // the interruption.
      Thread.currentThread().interrupt();
      DeveloperTools.logE("Crashlytics was interrupted during adding a listener to the SDK manager", e);
    } catch (ExecutionException e) {
      DeveloperTools.logE("Crashlytics execution failed during adding a listener to the SDK manager", e);
    }
  }

  @Override
  public boolean copyCachedSDK(final String apiKey, final PersistedSDK currentSDK) throws IOException {
    try {
      return _sdkExecutor.submit(new Callable<Boolean>() {
        @Override
        public Boolean call() throws Exception {
         return _manager.copyCachedSDK(apiKey, currentSDK);
        }
      }).get();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      DeveloperTools.logE("Crashlytics was interrupted during its update of the SDK for api key " + apiKey, e);
    } catch (ExecutionException e) {
      // Only an IOException cause reaches the caller, matching the declared throws; any other
      // cause, such as a runtime exception, is logged and the method returns false.
      if (e.getCause() instanceof IOException) {
        throw (IOException) e.getCause();
      }
      DeveloperTools.logE("Crashlytics execution failed during its update of the SDK for api key " + apiKey, e);
    }
    return false;
  }

  @Override
  public void dispose() {
    DeveloperTools.logD("Crashlytics is shutting down the SDK...");
    _sdkExecutor.submit(new Runnable() {
      @Override
      public void run() {
        _manager.dispose();
      }
    });
    // shutdown lets already queued tasks finish, so the dispose task submitted just above still
    // runs, but this method does not wait for it; later submissions are rejected.
    _sdkExecutor.shutdown();
  }

  @Override
  public void removeSDKManagerListener(final SDKManagerListener listener) {
    try {
      _sdkExecutor.submit(new Callable<Void>() {
        @Override
        public Void call() throws Exception {
          _manager.removeSDKManagerListener(listener);
          return null;
        }
      }).get();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      DeveloperTools.logE("Crashlytics was interrupted during removal a listener to of the SDK manager", e);
    } catch (ExecutionException e) {
      DeveloperTools.logE("Crashlytics execution failed during removal a listener to of the SDK manager", e);
    }
  }

  @Override
  public boolean updateCachedSDK(final WebApi api, final String apiKey) throws IOException {
    try {
      return _sdkExecutor.submit(new Callable<Boolean>() {
        @Override
        public Boolean call() throws Exception {
         return _manager.updateCachedSDK(api, apiKey);
        }
      }).get();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      DeveloperTools.logE("Crashlytics was interrupted during its update of the SDK for api key " + apiKey, e);
    } catch (ExecutionException e) {
      if (e.getCause() instanceof IOException) {
        throw (IOException) e.getCause();
      }
      DeveloperTools.logE("Crashlytics execution failed during its update of the SDK for api key " + apiKey, e);
    }
    return false;
  }
}
