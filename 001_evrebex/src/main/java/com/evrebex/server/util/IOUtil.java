/*
 * Static helpers that write whole files and maintain a small package list file shaped like
 * package={a,b,}. Entries are added by overwriting the final closing brace with the entry plus a
 * new brace. They are removed by a regex search and rewrite, and tested with the same regex shape.
 * readPkgProps returns the text inside the first non-empty braces, split on commas. When a read
 * finds no file, a default file holding an empty brace pair is created. Files written here are
 * opened in "rwd" mode, so content writes reach the device synchronously.
 */
package com.evrebex.server.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IOUtil {

	public static void writeFile(String filePath, String s) throws IOException {
		RandomAccessFile file = new RandomAccessFile(filePath, "rwd");
		// Sizing the file to the string first cuts off any longer old content; writeBytes writes
		// one byte per char, so the sizes agree.
		file.setLength(s.length());
		file.writeBytes(s);
		file.close();
	}

	public static void writeFile(String path, InputStream input, int fileSize) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(path, "rwd");
		// The file is pre-sized to fileSize, so a stream shorter than that leaves the pre-sized
		// tail in place. The input stream is closed along with the file.
		raf.setLength(fileSize);
		int bufferCount = 4000;
		byte[] bytes = new byte[bufferCount];
		int count = 0;
		while ((count = input.read(bytes, 0, bufferCount)) != -1) {
			raf.write(bytes, 0, count);
		}
		raf.close();
		input.close();
	}

	public static void appendFile(String filePath, String append, int delemeterIndex) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(filePath, "rwd");
		appendFile(filePath, append, delemeterIndex, raf);
	}

	public static void appendFile(String filePath, String append, int delemeterIndex, RandomAccessFile raf) throws IOException {
		// Overwrites the last delemeterIndex bytes. Example: "package={a,}" is 12 bytes long, so
		// with index 1 the write starts at byte 11 and "b,}" replaces the brace, giving
		// "package={a,b,}". The raf passed in is closed here.
		raf.seek(raf.length() - delemeterIndex);
		raf.write(append.getBytes());
		raf.close();
	}

	public static void appendPkgPropertiesFile(String filePath, String append) throws IOException {
		append = append + ",}";
		appendFile(filePath, append, 1);
	}

	/**
	 * Adds an entry with no trailing comma, so the next comma-appended entry runs directly into
	 * it.
	 */
	public static void appendPkgPropertiesFileWithoutComma(String filePath, String append) throws IOException {
		append = append + "}";
		appendFile(filePath, append, 1);
	}

	public static void appendPkgPropertiesFile(String filePath, String append, RandomAccessFile raf) throws IOException {
		append = append + ",}";
		appendFile(filePath, append, 1, raf);
	}

	public static void deleteFromPkgPropertiesFile(String filePath, String regex) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(filePath, "rwd");
		byte[] bytes = new byte[(int) raf.length()];
		StringBuffer content = new StringBuffer();
		int totalRead = raf.read(bytes);
		int readCount = 0;
		while ((readCount = raf.read(bytes, totalRead, bytes.length - totalRead)) > 0) {
			totalRead += readCount;
		}
		content.append(new String(bytes));
		// Matches the entry between a leading ',' or '{' and a trailing ',' or '}'; regex is
		// inserted as a pattern, not a literal, so a '.' in it matches any character.
		String patternText = "[,{]{1,1}\\b[\\s]*" + regex + "[\\s]*\\b[,}]{1,1}";
		Pattern pattern = Pattern.compile(patternText);
		Matcher matcher = pattern.matcher(content);
		// Only the first match is removed. From "package={a,b,}", deleting b matches ",b," and
		// keeps the final comma, giving "package={a,}". Deleting a matches "{a," and keeps the
		// brace, giving "package={b,}".
		if (matcher.find()) {
			String match = matcher.group();
			if (match.charAt(0) == '{') {
				if (match.charAt(match.length() - 1) == '}') {
					content.delete(matcher.start() + 1, matcher.end() - 1);
				}
				else {
					content.delete(matcher.start() + 1, matcher.end());
				}
			}
			else {
				content.delete(matcher.start(), matcher.end() - 1);
			}
			// The file is shortened to the new text length so the old tail does not remain after
			// the rewrite.
			raf.setLength(content.length());
			raf.seek(0);
			raf.write(content.toString().getBytes());
		}
		raf.close();
	}

	public static boolean checkPkgExists(String filePath, String regex) throws IOException {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(filePath, "r");
		}
		catch (FileNotFoundException fnf) {
			// A missing file is created holding "package={}" and the entry is reported absent.
			createDefaultPkgFile(filePath);
			return false;
		}
		byte[] bytes = new byte[(int) raf.length()];
		StringBuffer content = new StringBuffer();
		int totalRead = raf.read(bytes);
		int readCount = 0;
		while ((readCount = raf.read(bytes, totalRead, bytes.length - totalRead)) > 0) {
			totalRead += readCount;
		}
		content.append(new String(bytes));
		raf.close();
		Pattern pattern = Pattern.compile("[,{]{1,1}\\b[\\s]*" + regex + "[\\s]*\\b[,}]{1,1}");
		Matcher matcher = pattern.matcher(content);
		return matcher.find();
	}

	/**
	 * Returns true if the entry was already present. Otherwise it appends the entry and returns
	 * false.
	 */
	public static boolean checkAndCreatePkg(String filePath, String regex) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(filePath, "rwd");
		byte[] bytes = new byte[(int) raf.length()];
		StringBuffer content = new StringBuffer();
		int totalRead = raf.read(bytes);
		int readCount = 0;
		while ((readCount = raf.read(bytes, totalRead, bytes.length - totalRead)) > 0) {
			totalRead += readCount;
		}
		content.append(new String(bytes));
		Pattern pattern = Pattern.compile("[,{]{1,1}\\b[\\s]*" + regex + "[\\s]*\\b[,}]{1,1}");
		Matcher matcher = pattern.matcher(content);
		if (!matcher.find()) {
			// appendPkgPropertiesFile closes raf, so only the found branch closes it below.
			appendPkgPropertiesFile(filePath, regex, raf);
			return false;
		}
		raf.close();
		return true;
	}

	private static void createDefaultPkgFile(String filePath) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(filePath, "rwd");
		raf.writeBytes("package={}");
		raf.close();
	}

	/**
	 * Skips as many chars as the file has bytes and counts the line terminators passed. So "a\nb"
	 * gives 1, because a last line with no terminator is not counted.
	 */
	public static int getNumberOfLines(String filePath) throws IOException {
		RandomAccessFile file = new RandomAccessFile(filePath, "r");
		long length = file.length();
		file.close();
		LineNumberReader reader = new LineNumberReader(new FileReader(filePath));
		try {
			reader.skip(length);
			return reader.getLineNumber();
		}
		finally {
			reader.close();
		}
	}

	/**
	 * Needs at least one word char, dot or comma between the braces, so "{}" never matches.
	 */
	private static Pattern pkgPattern = Pattern.compile("\\{[\\s]*[\\w\\d\\.,]+[\\s]*}");

	public static String[] readPkgProps(String path) throws IOException {
		RandomAccessFile raf = null;
		String[] pkgs = null;
		try {
			raf = new RandomAccessFile(path, "r");
			byte[] bytes = new byte[(int) raf.length()];
			int totalRead = raf.read(bytes);
			int readCount = 0;
			while ((readCount = raf.read(bytes, totalRead, bytes.length - totalRead)) > 0) {
				totalRead += readCount;
			}
			Matcher matcher = pkgPattern.matcher(new String(bytes));
			if (matcher.find()) {
				String packages = matcher.group();
				// Strips the braces and splits on commas; "{a,b,}" gives ["a","b"], because split
				// drops the trailing empty string. An empty list leaves pkgs null.
				packages = packages.substring(1, packages.length() - 1);
				pkgs = packages.split(",");
			}
		}
		catch (FileNotFoundException fnf) {
			// A missing file is created with an empty list and null is returned.
			createDefaultPkgFile(path);
			return pkgs;
		}
		finally {
			if (raf != null) {
				raf.close();
			}
		}
		return pkgs;
	}

	/**
	 * Prints how many subdirectories a fixed directory has; listFiles returns null when that path
	 * is not a readable directory.
	 */
	public static void main(String[] args) {
		File file = new File("D:\\workspace1\\ncs_lwc\\empty");
		File[] list = file.listFiles(new FileFilter() {

			public boolean accept(File pathname) {
				return pathname.isDirectory();
			}
		});
		System.out.println(list.length);
	}
}
