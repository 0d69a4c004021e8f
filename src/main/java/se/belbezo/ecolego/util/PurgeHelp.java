/*
 * Prunes a directory of xhtml help pages and their other files down to what one start page
 * reaches. main lists the directory into a set of page names and a set of non-page names.
 * processPage then follows links depth-first from the start page, removing each reached page and
 * each referenced image from those sets. Every name still left in them afterwards is deleted from
 * disk, and images referenced but absent are printed. Page text is read through readPage and
 * cached in a shared map, and all state lives in static fields shared by these methods.
 */
package se.belbezo.ecolego.util;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.belbezo.facilialib.io.util.IOUtil;

public class PurgeHelp 
{
	/**
	 * Page names not yet reached from the start page; whatever remains after the walk is deleted
	 * as unused.
	 */
	private static final Set<String> pagesToProcess = new HashSet<String>();
	/**
	 * Guards the recursion in processPage, so pages that link to each other in a cycle are visited
	 * once.
	 */
	private static final Set<String> processedPages = new HashSet<String>();
	/**
	 * Image names a visited page refers to that were never in the directory listing.
	 */
	private static final Set<String> missingImages = new HashSet<String>();
	
	/**
	 * Non-page names not yet referenced by any visited page; leftovers are deleted, so this
	 * includes every non-xhtml file, not only pictures.
	 */
	private static final Set<String> imagesToProcess = new HashSet<String>();
	/**
	 * Lets a second reference to an already matched image be told apart from a missing one.
	 */
	private static final Set<String> processedImages = new HashSet<String>();
	
	private static File dir;
	
	private static boolean ignoreSeeAlso;
	
	/**
	 * Text of each page read so far, keyed by file, so findReferences and findImageReferences read
	 * a page from disk once.
	 */
	private static final Map<File, String> pages = new HashMap<File, String>();
	
	public static void main(String[] args) throws IOException 
	{
		// Expected arguments: start page file name, page directory, and optionally "true" to let
		// See also links keep pages alive.
		final String startPage = args[0];
		dir = new File(args[1]);

		ignoreSeeAlso = args.length > 2 && args[2].equals("true");
		
		System.out.println(startPage);
		System.out.println(dir);
		
		// Both listings must be filled before the walk, because processPage only ever removes
		// names from them.
		pagesToProcess.addAll(Arrays.asList(dir.list(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith("xhtml");
			}
		})));

		imagesToProcess.addAll(Arrays.asList(dir.list(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return !name.endsWith("xhtml");
			}
		})));
		
		processPage(startPage);
		
		System.out.println("Missing images: " + missingImages);
		
		System.out.println("Removing unused pages: " + pagesToProcess);
		// Names are relative to dir, matching how they were listed.
		for (String toDelete : pagesToProcess) {
			new File(dir, toDelete).delete();
		}

		System.out.println("Removing unused images: " + imagesToProcess);
		for (String toDelete : imagesToProcess) {
			new File(dir, toDelete).delete();
		}
	}
	
	private static void fixImageReferences(List<File> htmlFiles) throws IOException {
		
		
		for (File file : htmlFiles) {
			String text = readPage(file);
			if (text.contains("../files/toolbar")) {
				text = text.replace("../files/toolbar", "../files");
				IOUtil.writeText(text, file);
				pages.put(file, text);
			}
			
		}
	}
	
	/**
	 * Marks the page as reached, claims the images it shows, then recurses into each linked page;
	 * already processed pages return at once.
	 */
	private static void processPage(String startPage) throws IOException {
		if (processedPages.contains(startPage)) {
			return;
		}
		
		System.out.println(startPage);
		
		pagesToProcess.remove(startPage);
		
		processedPages.add(startPage);
		
		List<String> refs = findReferences(startPage);
		List<String> images = findImageReferences(startPage);

		for (String image : images) {
			// Only the file name is compared, so "../files/a.png" matches the listed "a.png".
			String imageName = new File(image).getName();
			if (imagesToProcess.contains(imageName)) {
				imagesToProcess.remove(imageName);
				processedImages.add(imageName);
			}
			else {
				if (!processedImages.contains(imageName)) {
					missingImages.add(imageName);
				}
			}
		}
		
		for (String s : refs) {
			processPage(s);
		}
		
	}
	
	/**
	 * Collects the xhtml targets of links in the page body, stopping before the See also or
	 * References heading.
	 */
	private static List<String> findReferences(String startPage) throws IOException {
		
		List<String> refs = new ArrayList<String>();
		
		String page = readPage(new File(dir, startPage));
		if (page == null) {
			return Collections.emptyList();
		}

		int contentDiv = page.indexOf("<div id=\"contentdiv\">");
		if (contentDiv != -1) {
			page = page.substring(contentDiv + 22);
		}
		
		
		// Links from the "See also" heading onward (unless ignoreSeeAlso is set), or the
		// "References" heading when there is none or it is ignored, do not keep pages alive.
		int seeAlso = ignoreSeeAlso ? -1 : page.indexOf("<h2>See also</h2>");
		if (seeAlso == -1) {
			seeAlso = page.indexOf("<h2>References</h2>");
		}
		if (seeAlso != -1) {
			page = page.substring(0, seeAlso - 0);
		}

		int cursor = 0;
		
		// Links look like: <a href='page.xhtml#anchor'>text</a>
		while ((cursor = page.indexOf("href", cursor)) != -1) {
			// For <a href='intro.xhtml#top'> start lands just after the opening quote and end at
			// the quote before '>', giving "intro.xhtml#top".
			int start = cursor + "href='".length();
			int end = page.indexOf("'>", start);
			if (cursor != -1 && end > start) {
				String ref = page.substring(start, end);
				if (!ref.startsWith("http")) {
					int index = ref.indexOf('#');
					if (index != -1) {
						ref = ref.substring(0, index);
					}
					// A bare "intro" becomes "intro.xhtml", the form used in the directory
					// listing.
					if (!ref.endsWith(".xhtml")) {
						ref = ref + ".xhtml";
					}
					refs.add(ref);
				}
				cursor = end + 1;
			}
			else {
				// Without a closing quote after this href the scan moves on past it, so the loop
				// still advances.
				cursor = start;
			}

		}
		
		return refs;
	}
	
	/**
	 * Reads the file only on a cache miss and stores the result.
	 */
	private static String readPage(File file) throws IOException {
		String page = pages.get(file);
		if (page == null) {
			page = IOUtil.readText(file);
			pages.put(file, page);
		}
		return page;
	}
	
	/**
	 * Returns the text between src=" and the next double quote for each <img tag, with any path
	 * still attached.
	 */
	private static List<String> findImageReferences(String startPage) throws IOException {
		
		List<String> refs = new ArrayList<String>();
		
		String page = readPage(new File(dir, startPage));
		if (page == null) {
			return Collections.emptyList();
		}
		int cursor = 0;
		
		while ((cursor = page.indexOf("<img", cursor)) != -1) {
			int start = page.indexOf("src", cursor) + "src=\"".length();
			int end = page.indexOf("\"", start);
			if (cursor != -1 && end > start) {
				refs.add(page.substring(start, end));
				cursor = end + 1;
			}
			else {
				page.substring(start);
				cursor = start;				
			}

		}
		
		return refs;
	}	
}
