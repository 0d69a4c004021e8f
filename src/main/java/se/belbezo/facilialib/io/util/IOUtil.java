package se.belbezo.facilialib.io.util;

import java.awt.Desktop;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.filechooser.FileSystemView;

/**
 * Static file helpers: reading and writing text (UTF-8), copying and deleting trees, file name
 * handling and opening files with the desktop's programs.
 */
public class IOUtil
{
	/**
	 * Accepts files ending with ".xml" (any case).
	 */
	public static final FilenameFilter XML_FILE_FILTER = new ExtensionFilenameFilter(false, new String[] { "xml" });

	private static final String ILLEGAL_FILE_NAME_CHARACTERS = "\\/:*?\"<>|";

	private IOUtil()
	{
	}

	/*
	 * Text
	 */

	/**
	 * The file's text as UTF-8, or null when there is no such file.
	 */
	public static String readText(File file) throws IOException
	{
		if (!file.exists())
			return null;
		InputStream is = new FileInputStream(file);
		try
		{
			return readText(is);
		}
		finally
		{
			is.close();
		}
	}

	/**
	 * Reads the stream to its end as UTF-8; the stream is left open.
	 */
	public static String readText(InputStream is) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = is.read(buffer)) != -1)
			bytes.write(buffer, 0, n);
		return new String(bytes.toByteArray(), "UTF-8");
	}

	/**
	 * Writes the text as UTF-8, replacing the file.
	 */
	public static void writeText(CharSequence text, File file) throws IOException
	{
		Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try
		{
			w.append(text);
		}
		finally
		{
			w.close();
		}
	}

	/**
	 * A file in dir named name, or name_1, name_2, ... when a file with that name (with or
	 * without extension) is already there.
	 */
	public static File getUniqueFile(File dir, String name)
	{
		String candidate = name;
		for (int i = 1; isTaken(dir, candidate); i++)
			candidate = name + "_" + i;
		return new File(dir, candidate);
	}

	private static boolean isTaken(File dir, String name)
	{
		if (new File(dir, name).exists())
			return true;
		String[] names = dir.list();
		if (names != null)
		{
			for (String n : names)
			{
				if (removeExtension(n).equalsIgnoreCase(name))
					return true;
			}
		}
		return false;
	}

	/**
	 * Whether dir holds a file or folder of that name.
	 */
	public static boolean contains(File dir, String name)
	{
		return new File(dir, name).exists();
	}

	/*
	 * Copying and deleting
	 */

	public static void copyFile(File source, File target) throws IOException
	{
		File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		target.setLastModified(source.lastModified());
	}

	/**
	 * Writes the stream to the file and closes the stream.
	 */
	public static void copyToFile(InputStream is, File file) throws IOException
	{
		try
		{
			OutputStream os = new FileOutputStream(file);
			try
			{
				byte[] buffer = new byte[8192];
				int n;
				while ((n = is.read(buffer)) != -1)
					os.write(buffer, 0, n);
			}
			finally
			{
				os.close();
			}
		}
		finally
		{
			is.close();
		}
	}

	/**
	 * Copies a file, or a folder with everything in it, to target; an existing target folder
	 * gets the content merged in. False when something could not be copied.
	 */
	public static boolean copyRecursively(File source, File target)
	{
		try
		{
			if (source.isDirectory())
			{
				if (!target.isDirectory() && !target.mkdirs())
					return false;
				boolean ok = true;
				File[] files = source.listFiles();
				if (files != null)
				{
					for (File f : files)
						ok &= copyRecursively(f, new File(target, f.getName()));
				}
				return ok;
			}
			copyFile(source, target);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it. True when nothing is left.
	 */
	public static boolean deleteRecursively(File file)
	{
		if (file.isDirectory())
		{
			File[] files = file.listFiles();
			if (files != null)
			{
				for (File f : files)
					deleteRecursively(f);
			}
		}
		return file.delete() || !file.exists();
	}

	/**
	 * A new, empty folder in the system temp folder, deleted with its content when the JVM
	 * exits.
	 */
	public static File createTempDir(String prefix) throws IOException
	{
		final File dir = Files.createTempDirectory(prefix).toFile();
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			@Override
			public void run()
			{
				deleteRecursively(dir);
			}
		});
		return dir;
	}

	/*
	 * Names
	 */

	/**
	 * The extension in lower case without the dot, e.g. "png" for "a.PNG"; null when there is
	 * none.
	 */
	public static String getExtension(File file)
	{
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot <= 0 || dot == name.length() - 1)
			return null;
		return name.substring(dot + 1).toLowerCase();
	}

	/**
	 * The name without its extension, e.g. "model" for "model.eco".
	 */
	public static String removeExtension(String name)
	{
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public static String removeExtension(File file)
	{
		return removeExtension(file.getName());
	}

	/**
	 * The file in the same folder with the extension replaced (or added), e.g. "a.eco" and "xml"
	 * give "a.xml".
	 */
	public static File changeExtension(File file, String extension)
	{
		return new File(file.getParentFile(), removeExtension(file.getName()) + "." + extension);
	}

	/**
	 * Same as changeExtension.
	 */
	public static File newExtension(File file, String extension)
	{
		return changeExtension(file, extension);
	}

	public static boolean isExcel(File file)
	{
		String ext = getExtension(file);
		return "xls".equals(ext) || "xlsx".equals(ext);
	}

	/**
	 * Non-empty, neither "." nor "..", and without the characters that file systems refuse
	 * (\ / : * ? " &lt; &gt; |).
	 */
	public static boolean isValidFileName(String name)
	{
		if (name == null || name.trim().length() == 0 || name.equals(".") || name.equals(".."))
			return false;
		for (char c : name.toCharArray())
		{
			if (ILLEGAL_FILE_NAME_CHARACTERS.indexOf(c) >= 0 || c < 32)
				return false;
		}
		return true;
	}

	public static String createSafeFileName(String name)
	{
		return createSafeFileName(name, false);
	}

	/**
	 * Replaces every character other than letters, digits, '-' and '_' by '_'; dots are kept
	 * when keepDots is true (for names with an extension).
	 */
	public static String createSafeFileName(String name, boolean keepDots)
	{
		StringBuilder b = new StringBuilder(name.length());
		for (char c : name.toCharArray())
		{
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_'
					|| (keepDots && c == '.'))
				b.append(c);
			else
				b.append('_');
		}
		return b.toString();
	}

	/**
	 * The path of file below root with '/' separators, e.g. "models/a.xml"; the absolute path
	 * when file is not below root.
	 */
	public static String toRelativePath(File root, File file)
	{
		String rootPath = root.getAbsoluteFile().toURI().normalize().getPath();
		if (!rootPath.endsWith("/"))
			rootPath += "/";
		String path = file.getAbsoluteFile().toURI().normalize().getPath();
		if (path.startsWith(rootPath))
			return path.substring(rootPath.length());
		return file.getAbsolutePath().replace(File.separatorChar, '/');
	}

	/**
	 * Sorts by modification time, oldest first; null is ignored.
	 */
	public static void sortByModified(File[] files)
	{
		if (files == null)
			return;
		Arrays.sort(files, new Comparator<File>()
		{
			@Override
			public int compare(File a, File b)
			{
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
	}

	/**
	 * Whether file exists and is newer than target (or target does not exist).
	 */
	public static boolean testIfNewer(File target, File file)
	{
		if (!file.exists())
			return false;
		return !target.exists() || file.lastModified() > target.lastModified();
	}

	/*
	 * Desktop
	 */

	public static File getMyDocuments()
	{
		return FileSystemView.getFileSystemView().getDefaultDirectory();
	}

	public static File getDesktop()
	{
		return new File(System.getProperty("user.home"), "Desktop");
	}

	/**
	 * Opens the file with the program the desktop associates with it.
	 */
	public static void browse(File file) throws IOException
	{
		Desktop.getDesktop().open(file);
	}

	/**
	 * Opens the file in the desktop's editor for it, or with its default program when the
	 * desktop has no editor.
	 */
	public static void edit(File file) throws IOException
	{
		if (Desktop.getDesktop().isSupported(Desktop.Action.EDIT))
		{
			try
			{
				Desktop.getDesktop().edit(file);
				return;
			}
			catch (IOException e)
			{
				// no editor registered: open it instead
			}
		}
		Desktop.getDesktop().open(file);
	}

	/**
	 * Opens a document (report, spreadsheet, ...) with its default program.
	 */
	public static void editDocument(File file) throws IOException
	{
		Desktop.getDesktop().open(file);
	}
}
