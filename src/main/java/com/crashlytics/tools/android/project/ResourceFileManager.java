/*
 * Manages one XML string-resource file, RESOURCE_FILENAME inside the VALUES_DIRECTORY of a
 * resource directory, which holds a build id element. The constructor resolves the file path and
 * sets up a parser that does not resolve external entities. getBuildId parses the file and reads
 * the id as a UUID. updateBuildId generates a random UUID and passes the file through the stream
 * overload, which inserts or replaces the element and returns indented XML, then writes that XML
 * back. Because updateBuildId reads the existing file, createEmptyResourceFile must run first when
 * fileExists is false.
 */
package com.crashlytics.tools.android.project;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * EN: Handles the serialization of build Ids to the Android resource file.
 * <p/>
 * 
 * zh: 处理 构建id 并串行化到 Android 的 Resource File
 * 
 */
public class ResourceFileManager implements ResourceManager {
	/**
	 * This single parser is configured once in the constructor and reused by every parse in this
	 * class.
	 */
	private final DocumentBuilder _docBuilder;
	private final File _resourceFile;

	/**
	 * @param resourcePath
	 *            resource directory whose values file is managed by this
	 *            ResourceFileManager
	 */
	public ResourceFileManager(File resourcePath) {
		// Rejects a path that is not an existing directory, so the values folder is resolved under
		// a real directory.
		if (!resourcePath.isDirectory()) {
			throw new IllegalArgumentException("Invalid resource path: "
					+ resourcePath.getAbsolutePath());
		}

		File valuesDir = new File(resourcePath, VALUES_DIRECTORY);

		this._resourceFile = new File(valuesDir, RESOURCE_FILENAME);

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities in parsed resource files
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			this._docBuilder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// Should never happen
			throw new RuntimeException(e);
		}
	}

	/**
	 * 创建一个空的配置文件, 配置文件
	 * <code>/values/com_crashlytics_export_strings.xml</code>
	 */
	@Override
	public void createEmptyResourceFile() throws IOException {
		File dir = _resourceFile.getParentFile();
		// Only the values folder itself is created, with mkdir rather than mkdirs. Its parent is
		// the resource directory that the constructor already checked.
		if (dir.exists() && !dir.isDirectory()) {
			throw new IOException(
					"Could not create resource file, path is not a directory: "
							+ dir);
		} else if (!dir.exists() && !dir.mkdir()) {
			throw new IOException("Could not create resource directory: " + dir);
		}
		ResourceHelper.writeInputStreamToFile(
				ResourceHelper.createEmptyResourceFileStream(), _resourceFile);
	}

	@Override
	public boolean fileExists() {
		return _resourceFile.exists() && _resourceFile.isFile();
	}

	@Override
	public UUID getBuildId() throws IOException {
		UUID buildId = null;
		Element buildIdElement;
		// should not be called if the resource file doesn't exist,
		// but will return null as a safeguard
		if (_resourceFile.exists()) {
			try {
				// A parse failure is rethrown as an IOException. Text that is not a UUID makes
				// UUID.fromString throw IllegalArgumentException, which propagates to the caller.
				Document doc = _docBuilder.parse(_resourceFile);
				buildIdElement = ResourceHelper.getBuildIdElement(doc);
				// A file without a build id element yields null, the same result as a missing
				// file.
				if (buildIdElement != null) {
					buildId = UUID.fromString(buildIdElement.getTextContent());
				}
			} catch (SAXException e) {
				throw new IOException(e);
			}
		}
		return buildId;
	}

	@Override
	public File getResourceFile() {
		return _resourceFile;
	}

	@Override
	public void removeBuildResource() {
		_resourceFile.delete();
	}

	/**
	 * Works on streams rather than the file, so the rewritten document is built in memory before
	 * the file is touched. The caller opens and closes the input stream.
	 */
	public InputStream updateBuildId(InputStream in, String buildIdText)
			throws SAXException, IOException {

		Document doc = _docBuilder.parse(in);
		Element buildIdElement = ResourceHelper.getBuildIdElement(doc);

		// if build Id element doesn't exist, create one:
		if (buildIdElement == null) {
			buildIdElement = doc.createElement(XML_STRING_TAG);
			buildIdElement.setAttribute(XML_NAME_ATTRIBUTE, BUILD_ID_NAME);
			// The new element is appended under the document's first child node, which is the root
			// element when the file begins with it.
			doc.getFirstChild().appendChild(buildIdElement);
		}

		// set the build ID:
		buildIdElement.setTextContent(buildIdText);

		try {
			// serialize to property-like stream
			Transformer tf = TransformerFactory.newInstance().newTransformer();
			tf.setOutputProperty(OutputKeys.INDENT, "yes");
			StreamResult buildIdStream = new StreamResult(new StringWriter());
			DOMSource source = new DOMSource(doc);
			tf.transform(source, buildIdStream);
			// Returns the serialized document as in-memory bytes, so the caller can close the
			// source file before writing to it.
			return new ByteArrayInputStream(buildIdStream.getWriter()
					.toString().getBytes());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public UUID updateBuildId() {
		// A fresh random id is made on each call, and it is returned only after the file has been
		// rewritten.
		UUID newBuildId = UUID.randomUUID();
		try {
			FileInputStream fileIn = new FileInputStream(_resourceFile);
			InputStream in;
			try {
				in = updateBuildId(fileIn, newBuildId.toString());
			} finally {
				// The input is closed before the write, which is possible because the new content
				// is already held in memory, so the same file can be reopened for output.
				fileIn.close();
			}
			ResourceHelper.writeInputStreamToFile(in, _resourceFile);
			return newBuildId;
		} catch (Exception e) {
			// Parse, transform and write failures are all wrapped in one unchecked exception that
			// names the file. A missing file also ends up here.
			throw new RuntimeException(
					"Crashlytics could not create: " + _resourceFile, e);
		}
	}

}
