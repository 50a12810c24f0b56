package com.sap.xscript.file;

import android.content.Context;
import android.os.Environment;

import com.sap.xscript.core.AndroidSystem;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.data.StringList;

import java.io.File;
import java.io.IOException;

/**
 * Static file helpers; every path argument goes through resolveName before use.
 */
public abstract class FileSystem {

	/**
	 * Copies the specified source file to the target file.
	 * <p>
	 * Both the source and target names are resolved as described in
	 * {@link #resolveName(String)}, and the parent directories of the target file
	 * will be created if necessary.
	 * </p>
	 */
	public static void copyFile(String source, String target) {

		createParentFor(target);
		// The reader buffer and the chunk size are equal, so each read fills at most one refill.
		final int bufferSize = 64 * 1024;

		DataFileReader reader = DataFileReader.open(source).withBufferSize(bufferSize);
		DataFileWriter writer = DataFileWriter.open(target);

		while (true) {

			// A null result marks end of file; a short final chunk is still written.
			byte[] data = reader.read(bufferSize);

			if (data == null) {
				break;
			}

			writer.write(data);
		}

		reader.close();
		writer.close();
	}

	/** Creates a nested directory. No exception is thrown if it already exists. */
	public static void createDirectory(String file) {

		createDirectory(file, true);
	}

	/**
	 * Creates a directory. No exception is thrown if it already exists.
	 * <p>
	 * When <code>nested</code> is true, the necessary intermediate directories will
	 * also be created.
	 */
	public static void createDirectory(String file, boolean nested) {

		String resolvedFile = resolveName(file);

		// An existing path is accepted even if it is a regular file rather than a directory.
		if (!fileExists(resolvedFile)) {

			File dir = new File(resolvedFile);

			// mkdirs also creates missing parents, while mkdir fails unless the parent exists.
			if (nested ? !dir.mkdirs() : !dir.mkdir()) {
				throw FileSystemException.withMessage("createDirectory failed: " + resolvedFile);
			}
		}
	}

	/**
	 * Creates the parent directory for a specified file. No exception is thrown if
	 * it already exists.
	 * <p>
	 * The parent directory will be created, as will any non-existing intermediate
	 * directories. If a parent directory cannot be identified, no directories will
	 * be created.
	 * </p>
	 */
	public static void createParentFor(String file) {

		String parent = parentDirectory(file);
		if (parent != null) {
			createDirectory(parent, true);
		}
	}

	/**
	 * Recursively deletes a directory. No exception is thrown if it does not exist.
	 */
	public static void deleteDirectory(String file) {

		deleteDirectory(file, true);
	}

	/**
	 * Deletes a directory. No exception is thrown if it does not exist.
	 * <p>
	 * If <code>deepAll</code> is true, its contents, including any subdirectories,
	 * will be recursively deleted first.
	 * </p>
	 */
	public static void deleteDirectory(String file, boolean deepAll) {

		String resolvedFile = resolveName(file);

		if (!fileExists(resolvedFile)) {
			return;
		}

		if (!isDirectory(resolvedFile)) {
			throw FileSystemException
					.withMessage(CharBuffer.append3("deleteDirectory failed: ", resolvedFile, " (file is not a directory)"));
		}

		if (deepAll) {

			// Children are deleted first, because File.delete removes only empty directories.
			StringList files = listFiles(resolvedFile);
			final int child_count = files.length();
			for (int child_index = 0; child_index < child_count; child_index++) {

				// listFiles already returns full paths
				String path = files.get(child_index);

				if (isDirectory(path)) {
					deleteDirectory(path, deepAll);
				} else {
					deleteFile(path);
				}
			}
		}

		File dir = new File(resolvedFile);
		if (!dir.delete()) {
			throw FileSystemException.withMessage("deleteDirectory failed: " + resolvedFile);
		}
	}

	/** Deletes the specified file. No exception is thrown if it does not exist. */
	public static void deleteFile(String file) {

		String resolvedFile = resolveName(file);

		if (fileExists(resolvedFile)) {
			if (!(new File(resolvedFile).delete())) {
				throw FileSystemException.withMessage("deleteFile: " + resolvedFile);
			}
		}
	}

	/** Returns true if the specified file exists, false otherwise. */
	public static boolean fileExists(String file) {

		String resolvedFile = resolveName(file);
		Ignore.valueOf_string(resolvedFile);
		return (new File(resolvedFile)).exists();
	}

	/** Returns the length of the specified file. */
	public static long fileLength(String file) {

		String resolvedFile = resolveName(file);
		Ignore.valueOf_string(resolvedFile);
		return (new File(resolvedFile)).length();
	}

	/**
	 * Returns the application-specific local directory in use by the file system,
	 * which is the app's internal files directory.
	 */
	public static String getLocalDirectory() {
		return AndroidSystem.getRequiredContext().getFilesDir().getAbsolutePath();
	}

	/**
	 * Returns true if the specified file is a directory, false otherwise.
	 */
	public static boolean isDirectory(String path) {

		// Unlike the other helpers, the path is not resolved here, so it must already be resolved.
		return new File(path).isDirectory();
	}

	/** Returns a list of the full paths of the files under the specified directory. */
	public static StringList listFiles(String _path) {

		StringList result = new StringList();
		String path = resolveName(_path);

		// File.list returns null for a path that does not exist or is not a directory, and
		// iterating a null array throws.
		String[] files = new File(path).list();
		for (String file : files) {
			result.add(path + File.separatorChar + file);
		}

		return result;
	}

	/**
	 * Returns the parent directory of an identified file.
	 * <p>
	 * The file name will be resolved as described in {@link #resolveName(String)}.
	 * If a parent cannot be identified, null will be returned.
	 * </p>
	 */
	public static String parentDirectory(String file) {

		String resolvedFile = resolveName(file);

		int pos1 = StringFunction.lastIndexOf(resolvedFile, "/");
		int pos2 = StringFunction.lastIndexOf(resolvedFile, "\\");
		int pos = IntMath.max(pos1, pos2);

		// The part before the last slash or backslash; for example, "/a/b/c.txt" gives "/a/b".
		return pos == -1 ? null : StringFunction.substring(resolvedFile, 0, pos);
	}

	/**
	 * Renames a file identified by its current and new name. It is valid to specify
	 * paths in the new name when it is being moved.
	 */
	public static void renameFile(String oldName, String newName) {
		String resolvedOldName = resolveName(oldName);
		String resolvedNewName = resolveName(newName);

		Ignore.valueOf_string(resolvedOldName);
		Ignore.valueOf_string(resolvedNewName);

		File oldFile = new File(resolvedOldName);
		File newFile = new File(resolvedNewName);

		if (!oldFile.renameTo(newFile)) {
			throw FileSystemException
					.withMessage("renameFile failed: " + resolvedOldName + " -> " + resolvedNewName);
		}
	}

	/**
	 * Resolves an identified file name to a canonical path.
	 * <p>
	 * "${InternalFiles}" is replaced with the app's internal files directory and
	 * "${ExternalFiles}" with its external files directory. Other relative file
	 * names are resolved against the internal files directory.
	 * </p>
	 * <p>
	 * Other variables are enclosed in "${}" and are replaced with their values from
	 * the <i>process environment</i>, which is <i>not</i> the <i>Android
	 * environment</i>.
	 * </p>
	 */
	public static String resolveName(String file) {
		String resolvedFile = file;

		// Only one of the two directory placeholders is replaced per call; InternalFiles takes
		// precedence.
		if (resolvedFile.indexOf("${InternalFiles}") != -1) {
			final Context context = AndroidSystem.getRequiredContext();
			final File dirFile = context.getFilesDir();
			final String filesDir = dirFile.getPath();
			resolvedFile = resolvedFile.replace("${InternalFiles}", filesDir);
		} else if (resolvedFile.indexOf("${ExternalFiles}") != -1) {
			final Context context = AndroidSystem.getRequiredContext();
			final File dirFile = context.getExternalFilesDir(null);
			resolvedFile = resolvedFile.replace("${ExternalFiles}",
				dirFile != null
					? dirFile.getPath()
					: Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName() + "/files");
		} else if (!new File(resolvedFile).isAbsolute()) {
			final Context context = AndroidSystem.getRequiredContext();
			final File dirFile = context.getFilesDir();
			final String filesDir = dirFile.getPath();
			resolvedFile = filesDir + "/" + resolvedFile;
		}

		int startPos = 0;
		while (true) {
			final int varPos = resolvedFile.indexOf("${", startPos);

			if (varPos == -1) {
				break;
			}

			final int endPos = resolvedFile.indexOf("}", varPos + 2);

			if (endPos == -1) {
				// An unclosed "${" is skipped by moving one character on, so the loop still ends.
				startPos++;
				continue;
			}

			final String name = resolvedFile.substring(varPos + 2, endPos);

			String value = System.getenv(name);

			if (value == null) {
				// Unknown variables are kept as written, and the search continues after them.
				startPos = endPos + 1;
				continue;
			}

			// Replaces every occurrence of this variable; the search starts again at startPos, so
			// a value that contains "${" is expanded too.
			resolvedFile = resolvedFile.replace("${" + name + "}", value);
		}

		resolvedFile = resolvedFile.replace("/", File.separator);

		try {
			// If canonicalization fails, the uncanonicalized path is returned.
			resolvedFile = (new File(resolvedFile)).getCanonicalPath();
		} catch (IOException ex) {
			Ignore.valueOf_object(ex);
		}

		return resolvedFile;
	}

	/**
	 * Returns the unqualified name of a file, removing the leading directory
	 * structure.
	 */
	public static String unqualifiedName(String file) {

		String resolvedFile = resolveName(file);

		int pos1 = StringFunction.lastIndexOf(resolvedFile, "/");
		int pos2 = StringFunction.lastIndexOf(resolvedFile, "\\");
		int pos = IntMath.max(pos1, pos2);

		// With no separator, the original unresolved name is returned.
		return pos != -1 ? StringFunction.substring(resolvedFile, pos + 1) : file;
	}
}
