/*
 * Searches the local help pages for a phrase and writes the hits as an HTML results page to a
 * temporary file. The list of .xhtml pages is read once and kept, while page bodies are loaded on
 * demand and cached. Matching is a case-insensitive substring test, first on file names and then
 * on page text. The head section of the first page read becomes the head of the results page, so
 * the text search has to run before the page is assembled.
 */
package se.belbezo.ecolego.ui.workbench.help;

import java.awt.Desktop;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections.map.ReferenceMap;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;

public class SearchHelpEngine {
	File dir = new File(Resources.getApplicationLibDir(), "help/en");
	List<File> allFiles;
	List<String> allFileNames;
	// Hard keys, soft values: cached page texts may be reclaimed under memory pressure.
	ReferenceMap textCache = new ReferenceMap(ReferenceMap.HARD, ReferenceMap.SOFT);
	private String styleSheet;

	public static void main(String[] args) throws IOException {
		SearchHelpEngine engine = new SearchHelpEngine();
		File file = engine.search("ion");
		Desktop.getDesktop().browse(file.toURI());
	}

	public File search(String text) {
		List<File> titles = searchTitles(text);
		// Must run before the next append, because getText is what fills styleSheet.
		List<File> textMatches = searchText(text);
		StringBuilder builder = new StringBuilder();
		builder.append(styleSheet).append("<body>");
		builder.append(String.format(EcolegoMessages.getString("SearchHelpEngine.SearchResultsLabel"), text)); 
		builder.append(String.format(EcolegoMessages.getString("SearchHelpEngine.NumberOfPageNamesLabel"),
				titles.size(), text));
		// List tags are written only for a non-empty section; a page can appear under both page
		// names and page texts.
		if (titles.size() > 0) {
			builder.append("<ul>");
		}
		for (File file : titles) {
			builder.append("<li>");
			try {
				builder.append("<a href=\"" + file.getCanonicalFile().toURI() + "\">");
			} catch (IOException e) {
				e.printStackTrace();
			}
			appendName(builder, file);
			builder.append("</a></li>\n");
		}
		if (titles.size() > 0) {
			builder.append("</ul>");
		}
		builder.append( String.format(EcolegoMessages.getString("SearchHelpEngine.NumberOfPageTextsLabel"),
				textMatches.size(), text));
		if (textMatches.size() > 0) {
			builder.append("<ul>");
		}
		for (File file : textMatches) {
			builder.append("<li>");
			try {
				builder.append("<a href=\"" + file.getCanonicalFile().toURI() + "\">");
			} catch (IOException e) {
				e.printStackTrace();
			}
			appendName(builder, file);
			builder.append("</a></li>\n");
		}
		if (textMatches.size() > 0) {
			builder.append("</ul>");
		}
		builder.append("</body></html>");

		try {
			// On a write failure null is returned, and HelpSystem.search then opens nothing.
			File file = Resources.createTempFile("search", ".html");
			IOUtil.writeText(builder.toString(), file);
			return file;
		} catch (IOException e) {
			Resources.log("Failed to write search results file", e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes the part of the file name before the first dot, with '+' shown as a space:
	 * Decay+Chain.xhtml gives Decay Chain, and a name with no dot adds nothing.
	 */
	private void appendName(StringBuilder builder, File file) {
		String name = file.getName();
		for (int i = 0; i < name.indexOf('.'); i++) {
			char c = name.charAt(i);
			if (c == '+') {
				c = ' ';
			}
			builder.append(c);
		}
	}

	private List<File> searchText(String text) {
		List<File> files = getFiles();
		List<File> result = new ArrayList<File>();
		for (File file : files) {
			if (matches(text, getText(file))) {
				result.add(file);
			}
		}
		return result;
	}

	private String getText(File file) {
		String text = (String) textCache.get(file);
		if (text == null) {
			try {
				text = IOUtil.readText(file);
				// Everything before <body> is cut off so that markup in the head cannot produce
				// text matches; the first head seen becomes the head of the results page.
				int bodyBegins = text.indexOf("<body>");
				if (bodyBegins != -1) {
					if (styleSheet == null) {
						styleSheet = text.substring(0, bodyBegins);
					}

					text = text.substring(bodyBegins);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			textCache.put(file, text);
		}
		return text;
	}

	private List<File> searchTitles(String text) {
		List<File> files = getFiles();
		List<File> result = new ArrayList<File>();
		for (File file : files) {
			if (matches(text, file.getName())) {
				result.add(file);
			}
		}
		return result;
	}

	private boolean matches(String search, String text) {
		// Tries every start offset where the phrase still fits and compares while ignoring case,
		// so "ion" matches "Ion+Exchange.xhtml" at offset 0. A phrase longer than the text never
		// matches, and an empty phrase matches any text.
		for (int i = 0; i <= text.length() - search.length(); i++) {
			if (text.regionMatches(true, i, search, 0, search.length())) {
				return true;
			}
		}
		return false;
	}

	private List<String> getFileNames() {
		if (allFileNames == null) {
			List<File> files = getFiles();
			allFileNames = new ArrayList<String>(files.size());
			for (File file : files) {
				allFileNames.add(file.getName());
			}
		}
		return allFileNames;
	}

	private List<File> getFiles() {
		if (allFiles == null) {
			// Only .xhtml files in the help directory are listed, and the list is fixed after the
			// first call, so files added later are not searched.
			allFiles = Arrays.asList(dir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.endsWith(".xhtml")) {
						return true;
					}
					return false;
				}
			}));
		}
		return allFiles;
	}
}
