/*
 * Extracts every entry of a zip archive into an output directory, creating folders as needed.
 * Entries whose canonical path lands outside that directory are rejected with an IOException.
 */
package com.wellara.trivia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
	public static void unzip(File zipFile, String outPath) throws IOException {
		ZipFile zip = new ZipFile(zipFile);
		File outDir = new File(outPath);
		if (!outDir.exists()) {
			outDir.mkdirs();
		}
		try {
			// The canonical form with a trailing separator makes the prefix test below compare
			// whole path segments, so /out2 does not count as inside /out.
			String basePath = new File(outPath + "/").getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			Enumeration<?> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String name = entry.getName();
				// Asterisks in entry names become slashes before the path is checked.
				String outName = (outPath + "/" + name).replaceAll("\\*", "/");
				String targetPath = new File(outName).getCanonicalPath();
				// For outPath /out, an entry named ../x resolves to /x and throws. Extraction
				// stops there, and entries written earlier remain on disk.
				if (!(targetPath + File.separator).startsWith(basePath)) {
					throw new IOException("Zip entry is outside of the target dir: " + name);
				}
				InputStream in = zip.getInputStream(entry);
				// Creates the parent folder from the text up to the last slash, so an entry
				// a/b.txt creates /out/a.
				File file = new File(outName.substring(0, outName.lastIndexOf('/')));
				if (!file.exists()) {
					file.mkdirs();
				}
				file = new File(outName);
				// 是目录则跳过
				if (file.isDirectory()) {
					// A directory entry such as img/ already had its folder made above, so it is
					// skipped here.
					continue;
				}
				FileOutputStream out = new FileOutputStream(outName);
				byte[] buf1 = new byte[1024];
				int len;
				// Copies in 1024-byte chunks until read returns -1.
				while ((len = in.read(buf1)) > 0) {
					out.write(buf1, 0, len);
				}
				in.close();
				out.close();
			}
		} finally {
			zip.close();
		}
	}
}
