package com.crashlytics.tools.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;

public class FileUtils {

	/**
	 * Buffer size in bytes for zip reads and writes.
	 */
	private static final int ZIP_BUFFER = 2048;

	/**
	 * @return offset in stream that represents line and col
	 * @throws IOException
	 */
	private static int characterOffset(BufferedReader f, int line, int col)
			throws IOException {
		char ch;
		int i = f.read();
		int offset = 0, l = 0, c = 0;
		char last = 0;
		while (i != -1 && (l != line || col != c)) {
			ch = (char) i;

			// Counting lines in a cross platform way:
			if (ch != '\n' && last == '\r') {
				l++;
				c = 0;
			}
			// '\r' itself adds no column.
			if (ch != '\r') {
				if (ch == '\n') {
					l++;
					c = 0;
				} else {
					c++;
				}
			}
			i = f.read();
			offset++;
			last = ch;
		}
		return offset;
	}

	/**
	 * @return offset in file
	 * @throws IOException
	 */
	public static int characterOffset(File f, int line, int col, String encoding)
			throws IOException {
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				new FileInputStream(f), encoding))) {
			return characterOffset(r, line, col);
		}
	}

	/**
	 * The stream is not closed here; the caller keeps it.
	 */
	public static int characterOffset(InputStream stream, int line, int col)
			throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(stream));
		return characterOffset(r, line, col);
	}

	public static void copyFile(File source, File dest) throws IOException {
		FileChannel sourceChannel = null;
		FileChannel destChannel = null;
		try {
			sourceChannel = new FileInputStream(source).getChannel();
			destChannel = new FileOutputStream(dest).getChannel();
			// FileOutputStream creates or truncates dest before the copy.
			destChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
		} finally {
			if (sourceChannel != null) {
				sourceChannel.close();
			}
			if (destChannel != null) {
				destChannel.close();
			}
		}
	}

	/**
	 * Removes dir with everything in it, then recreates it along with any missing parents.
	 */
	public static void deleteAndRemakeFolder(File dir) throws IOException {
		if (dir.exists()) {
			org.apache.commons.io.FileUtils.deleteDirectory(dir);
		}
		dir.mkdirs();
	}

	/**
	 * Reads the whole file as UTF-8. An empty file yields "".
	 */
	public static String fileToString(File source) throws IOException {
		if (!source.exists() || !source.isFile()) {
			throw new FileNotFoundException("source file does not exist: "
					+ source);
		}
		return streamToString(new FileInputStream(source));
	}

	/**
	 * 
	 * <pre>
	 * e.g.
	 *     f = f:/dm4/my.dmxml
	 *  => my.dmxml-Hash(f:/dm4/my.dmxml)
	 * </pre>
	 * 
	 * @param f
	 *            as f:/dm4/my.dmxml
	 * @return the file name joined with a hash of its path
	 */
	public static String getIdentifier(File f) {
		// The hash covers the path, so equal names in different directories give different
		// identifiers, e.g. "my.dmxml-" plus 40 hex digits. The canonical path is preferred so
		// that different spellings of one path match. The absolute path is used when it cannot be
		// resolved.
		if (f == null) {
			throw new IllegalArgumentException(
					"Crashlytics cannot create a unique identifier from a null file.");
		}
		String uniqueKey;
		try {
			uniqueKey = String.format("%s-%s", f.getName(),
					DigestUtils.shaHex(f.getCanonicalPath()));
		} catch (IOException e) {
			uniqueKey = String.format("%s-%s", f.getName(),
					DigestUtils.shaHex(f.getAbsolutePath()));
		}
		return uniqueKey;
	}

	public static boolean isCrashlyticsJar(String f) {
		String lower = f.toLowerCase();
		// Case-insensitive, so "Crashlytics-1.0.JAR" matches. The prefix is tested on the whole
		// string, so a path like "libs/crashlytics-x.jar" does not.
		return (lower.endsWith(".jar") && lower.startsWith("crashlytics-"));
	}

	/**
	 * Tests the integrity of a zip file before trying to decompress it.
	 * 
	 * @return true if the provided file path correlates to a valid zip
	 *         location.
	 */
	public static boolean isValidZip(File fileToVerify) {
		ZipFile zipTest = null;
		try {
			// Opening reads the zip's central directory, so any failure, including a missing file,
			// counts as invalid. Entry contents are not checked.
			zipTest = new ZipFile(fileToVerify);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (zipTest != null) {
				try {
					zipTest.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	/**
	 * Copies until end of stream, then flushes. Neither stream is closed.
	 */
	public static void redirect(InputStream in, OutputStream out)
			throws IOException {
		int a;
		byte[] buff = new byte[1024];
		while ((a = in.read(buff)) != -1) {
			out.write(buff, 0, a);
		}
		out.flush();
	}

	/**
	 * Returns the started thread so the caller can join it. An IOException ends that thread as a
	 * RuntimeException and never reaches the caller.
	 */
	public static Thread redirectAsync(final InputStream in,
			final OutputStream out) {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					FileUtils.redirect(in, out);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		});
		t.start();
		return t;
	}

	public static String streamToString(InputStream stream) {
		Scanner scanner = null;
		try {
			scanner = new Scanner(stream, "UTF8");
			// "\\A" matches only at the start of input, so next() returns the whole stream as one
			// token. Closing the scanner also closes the stream.
			scanner.useDelimiter("\\A");
			return scanner.hasNext() ? scanner.next() : "";
		} finally {
			if (scanner != null) {
				scanner.close();
			}
		}
	}

	/**
	 * Strip away package information for fully qualified class names
	 */
	public static String unqualifiedClassname(String className) {
		if (className == null)
			return null;
		// "com.a.B" becomes "B". A name with no dot, or only a leading one like ".B", is returned
		// unchanged.
		int index = className.lastIndexOf(".");
		// this condition accounts for the possibility that someone put a
		// leading . for some reason
		if (index > 0) {
			className = className.substring(index + 1);
		}
		return className;
	}
	
	/**
	 * Extracts every entry of the zip file into the given directory.
	 * 
	 * @param dmxFile
	 *            zip file
	 * @param openToDir
	 *            target directory
	 * @throws IOException
	 */
	public static void unzip(File dmxFile, File openToDir) throws IOException {
		// openToDir and the parent of every entry must already exist, since no directories are
		// created here. Entries resolving outside openToDir are rejected by entryFile.
		try (ZipFile zipFile = new ZipFile(dmxFile)) {
			Enumeration<?> enumerations = zipFile.entries();
			while (enumerations.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) enumerations.nextElement();

				try (BufferedInputStream bis = new BufferedInputStream(
						zipFile.getInputStream(entry));
						BufferedOutputStream dest = new BufferedOutputStream(
								new FileOutputStream(entryFile(openToDir, entry)), ZIP_BUFFER)) {
					byte[] data = new byte[ZIP_BUFFER];
					int count;
					while ((count = bis.read(data, 0, ZIP_BUFFER)) != -1) {
						dest.write(data, 0, count);
					}
					dest.flush();
				}
			}
		}
	}

	public static void unzipArchive(ZipFile archive, File outputDir)
			throws IOException {
		Enumeration<?> entries = archive.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			unzipEntry(archive, entry, outputDir);
		}
	}

	private static void unzipEntry(ZipFile zipfile, ZipEntry entry,
			File outputDir) throws IOException {

		if (entry.isDirectory()) {
			verifyDirectory(entryFile(outputDir, entry));
			return;
		}

		File outputFile = entryFile(outputDir, entry);
		// Parents are created on demand because a file entry need not follow its directory entry.
		if (!outputFile.getParentFile().exists()) {
			verifyDirectory(outputFile.getParentFile());
		}

		BufferedInputStream inputStream = new BufferedInputStream(
				zipfile.getInputStream(entry));
		BufferedOutputStream outputStream = new BufferedOutputStream(
				new FileOutputStream(outputFile));
		try {
			IOUtils.copy(inputStream, outputStream);
		} catch (IOException e) {
			throw e;
		} finally {
			outputStream.close();
			inputStream.close();
		}
	}

	/**
	 * Resolves a zip entry against the given directory and makes sure the
	 * result lies within that directory.
	 */
	private static File entryFile(File dir, ZipEntry entry) throws IOException {
		// Canonical paths resolve "..", so an entry named "../x" ends up outside dir and is
		// rejected below.
		File file = new File(dir, entry.getName());
		String dirPath = dir.getCanonicalPath();
		// The separator keeps a sibling such as "/out2" from passing as inside "/out".
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath
				+ File.separator;
		String filePath = file.getCanonicalPath();
		// Equality admits an entry that resolves to dir itself, such as "./".
		if (!filePath.equals(dirPath) && !filePath.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target directory: "
					+ entry.getName());
		}
		return file;
	}

	/**
	 * Returns the text of the first entry only, whatever its name, read in the platform charset.
	 * An empty entry makes next() throw NoSuchElementException.
	 */
	public static String unzipToString(File sourceFile) throws IOException {
		if (!sourceFile.exists() || !sourceFile.isFile()) {
			throw new FileNotFoundException("source file does not exist: "
					+ sourceFile);
		}
		try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(
				new FileInputStream(sourceFile)))) {
			// zap zip entry. It won't matter what the name is
			zin.getNextEntry();
			return new Scanner(zin).useDelimiter("\\A").next();
		}
	}

	/**
	 * Fails when the path still is not a directory afterwards, e.g. when a regular file already
	 * has that name.
	 */
	public static void verifyDirectory(File dir) throws IOException {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (!dir.exists() || !dir.isDirectory()) {
			throw new IOException("Could not create directory: " + dir);
		}
	}

	/**
	 * Place source file in a zip archive as a single entry. With includePath
	 * equal to true the entry is named by the full source path; if
	 * includePath is <code>false</code> the entry is named by the file name
	 * only, as <i>file.ext</i>
	 */
	public static void zip(File source, File dest, boolean includePath)
			throws IOException {
		if (!source.exists() || !source.isFile()) {
			throw new IllegalArgumentException("Source file does not exist: "
					+ source);
		}
		// Closing the zip stream writes the zip central directory; the archive cannot be read
		// without it.
		try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				source));
				ZipOutputStream zipStream = new ZipOutputStream(
						new BufferedOutputStream(new FileOutputStream(dest)))) {
			int a; // reusable count reference
			byte[] buff = new byte[ZIP_BUFFER];
			// With includePath the entry is named by the path as given, e.g. "build/out/map.txt";
			// otherwise just "map.txt".
			String filePath = includePath ? source.toString() : source.getName();
			zipStream.putNextEntry(new ZipEntry(filePath));

			while ((a = in.read(buff, 0, ZIP_BUFFER)) != -1) {
				zipStream.write(buff, 0, a);
			}
		}
	}

}
