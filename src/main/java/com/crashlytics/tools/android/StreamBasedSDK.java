/*
 * Wraps a single InputStream as an SDK. The SDK exists only when the stream is non-null, getStream
 * hands the same stream back, and getVersion reads the version from the jar manifest carried in
 * that stream.
 */
package com.crashlytics.tools.android;

import com.crashlytics.tools.utils.JarUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

public class StreamBasedSDK implements SDK {

  private InputStream _inputStream;

  public StreamBasedSDK(InputStream inputStream) {
    _inputStream = inputStream;
  }

  @Override
  public boolean exists() {
    return _inputStream != null;
  }

  @Override
  public InputStream getStream() {
    return _inputStream;
  }

  @Override
  public String getVersion() {
    // Stays null when the stream is null, when the jar has no manifest, or when reading fails; a
    // read failure is logged as a warning rather than thrown.
    String version = null;
    if (_inputStream != null) {
      JarInputStream jarStream = null;
      try {
        // The jar is read from the stream's current position, and closing jarStream in the finally
        // block also closes _inputStream, so after getVersion runs, the stream that getStream
        // returns is consumed and closed.
        jarStream = new JarInputStream(_inputStream);
        Manifest manifest = jarStream.getManifest();
        if (manifest != null) {
          version = JarUtils.getVersion(manifest, "com/crashlytics/android/");
        }
      } catch (IOException e) {
        DeveloperTools.logW("Crashlytics could not get version information from manifest.", e);
      }
      finally {
        try {
          if (jarStream != null) {
            jarStream.close();
          }
        } catch (IOException e) {
          DeveloperTools.logE("Crashlytics could not close manifest jar.", e);
        }
      }
    }
    return version;
  }

  @Override
 public String toString() {
   String desc = _inputStream != null ? String.format("SDK stream:( %s )", _inputStream.hashCode())
         : String.format("SDK stream:( empty )");
   return desc;
 }
}
