/*
 * Stand-in for the Android SDK tools' manifest parser (com.android.sdklib.xml), which no package
 * registry serves: reads an AndroidManifest.xml's package, android:versionCode and launcher
 * activity (the first activity or activity-alias whose intent filter has the MAIN action and the
 * LAUNCHER category).
 */
package com.android.sdklib.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AndroidManifestParser {

	private static final String NS_ANDROID = "http://schemas.android.com/apk/res/android";

	public static ManifestData parse(InputStream manifest) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element root = factory.newDocumentBuilder().parse(manifest).getDocumentElement();
		String packageName = root.hasAttribute("package") ? root.getAttribute("package") : null;
		String versionCode = root.getAttributeNS(NS_ANDROID, "versionCode");
		return new ManifestData(packageName, versionCode.isEmpty() ? null : Integer.valueOf(versionCode),
				findLauncher(root, packageName));
	}

	private static ManifestData.Activity findLauncher(Element root, String packageName) {
		for (String tag : new String[] { "activity", "activity-alias" }) {
			NodeList activities = root.getElementsByTagName(tag);
			for (int i = 0; i < activities.getLength(); i++) {
				Element activity = (Element) activities.item(i);
				NodeList filters = activity.getElementsByTagName("intent-filter");
				for (int j = 0; j < filters.getLength(); j++) {
					Element filter = (Element) filters.item(j);
					if (has(filter, "action", "android.intent.action.MAIN") && has(filter, "category", "android.intent.category.LAUNCHER")) {
						String name = activity.getAttributeNS(NS_ANDROID, "name");
						// A relative class name belongs to the manifest's package
						if (name.startsWith(".")) {
							name = packageName + name;
						} else if (name.indexOf('.') < 0) {
							name = packageName + "." + name;
						}
						return new ManifestData.Activity(name);
					}
				}
			}
		}
		return null;
	}

	private static boolean has(Element filter, String tag, String name) {
		NodeList items = filter.getElementsByTagName(tag);
		for (int i = 0; i < items.getLength(); i++) {
			if (name.equals(((Element) items.item(i)).getAttributeNS(NS_ANDROID, "name"))) {
				return true;
			}
		}
		return false;
	}
}
