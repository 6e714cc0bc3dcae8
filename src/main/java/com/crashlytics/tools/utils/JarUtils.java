/*
 * Reads the Specification-Version attribute of a named manifest section from jar files and orders
 * version strings. extractManifestVersion and getMaybeManifest log their failures and return null
 * instead of throwing. getVersion performs the lookup, and getVersionComparator compares two
 * manifests by passing their versions to VERSION_STRING_COMPARATOR.
 */
package com.crashlytics.tools.utils;

import com.crashlytics.tools.android.DeveloperTools;

import java.io.File;
import java.util.Comparator;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class JarUtils {

	private static final String VERSION_ATTRIBUTE = "Specification-Version";

	public static String extractManifestVersion(File target,
			String destinationName) {
		String version = null;
		if (target != null && target.exists()) {
			try (JarFile jarFile = new JarFile(target)) {
				version = getVersion(
						jarFile.getManifest(),
						destinationName);
			} catch (Exception e) {
				DeveloperTools.logW(
						"Exception while retrieving version from " + target
								+ ".", e);
			}
		}
		return version;
	}

	public static Manifest getMaybeManifest(File jar) {
		try {
			if (jar.exists()) {
				try (JarFile jarFile = new JarFile(jar)) {
					return jarFile.getManifest();
				}
			}
		} catch (Exception e) {
			DeveloperTools.logW("Could not read manifest from " + jar, e);
		}
		return null;
	}
	
	public static String getVersion(Manifest manifest, String destinationName) {
		// getAttributes looks up a named section, not the main attributes. A manifest without that
		// section yields null.
		Attributes attributes = manifest.getAttributes(destinationName);
		return attributes != null ? attributes.getValue(VERSION_ATTRIBUTE)
				: null;
	}

	public static final Comparator<String> VERSION_STRING_COMPARATOR = new Comparator<String>() {
		@Override
		public int compare(String s1, String s2) {
			// The split keeps at most four parts, so everything after the third dot stays
			// together. For example, "1.2.3.beta.1" gives 1, 2, 3 and "beta.1".
			String[] s1Bits = s1.split("\\.", 4);
			String[] s2Bits = s2.split("\\.", 4);
			int compareVal = 0;
			// The first three parts are compared as integers, so 1.10.0 sorts after 1.9.0. Only
			// when all three match does the fourth part decide, compared as text, and a missing
			// fourth part counts as empty, so "1.2.3" sorts before "1.2.3.a".
			for (int i = 0; i < 3; ++i) {
				int s1Int = Integer.parseInt(s1Bits[i]);
				int s2Int = Integer.parseInt(s2Bits[i]);
				if (s1Int < s2Int)
					return -1;
				else if (s1Int > s2Int)
					return 1;
			}
			// if major, minor, revision are the same, compare last string:
			String s1Last = s1Bits.length > 3 ? s1Bits[3] : "";
			String s2Last = s2Bits.length > 3 ? s2Bits[3] : "";
			compareVal = s1Last.compareTo(s2Last);
			return compareVal;
		}
	};

	public static final Comparator<Manifest> getVersionComparator(
			final String destinationName) {
		return new Comparator<Manifest>() {

			@Override
			public int compare(Manifest m1, Manifest m2) {
				return VERSION_STRING_COMPARATOR.compare(getVersion(m1,
						destinationName), getVersion(m2, destinationName));
			}
		};
	}

}
