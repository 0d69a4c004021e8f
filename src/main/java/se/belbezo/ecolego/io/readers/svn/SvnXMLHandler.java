/*
 * Rebuilds SVN directory entries from XML and stores them in the SVNRevisions passed to init. Each
 * field element's text is parsed when the element closes and kept in the shared fields below. When
 * a dir-entry closes, an SVNDirEntry is built from those fields. The enclosing project-revision or
 * file-revision then hands that entry on, so child elements must close before their dir-entry, and
 * dir-entry before its wrapper. The file name comes from the file attribute read when
 * file-revision starts.
 */
package se.belbezo.ecolego.io.readers.svn;

import java.util.Date;

import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import se.belbezo.ecolego.io.SVNRevisions;
import se.belbezo.facilialib.io.readers.BasicXMLHandler;
import se.belbezo.facilialib.resources.Resources;

public class SvnXMLHandler extends BasicXMLHandler<SVNRevisions> {
	SVNRevisions revisions;
	SVNURL url;
	SVNURL repository;
	String name;
	SVNNodeKind kind;
	long size;
	boolean hasProperties;
	long revision;
	long date;
	String author;
	String file;
	private SVNDirEntry dirEntry;

	public SvnXMLHandler() {
	}

	@Override
	public void init(SVNRevisions revisions) {
		this.revisions = revisions;
	}

	@Override
	public void startElement(String namespaceURI, String lName, String qName, Attributes attrs) throws SAXException {
		if (qName.equals("file-revision")) {
			file = attrs.getValue("file");
		}
	}

	@Override
	public void endElement(String namespaceURI, String sName, String qName) throws SAXException {
		if (qName.equals("url")) {
			try {
				// If parsing fails, the error is logged and url keeps its previous value, which is
				// null after the last dir-entry.
				url = SVNURL.parseURIEncoded(getLastChars());
			} catch (SVNException e) {
				Resources.log("Failed to read", e);
				e.printStackTrace();
			}
		} else if (qName.equals("repository-root")) {
			try {
				repository = SVNURL.parseURIEncoded(getLastChars());
			} catch (SVNException e) {
				Resources.log("Failed to read", e);
				e.printStackTrace();
			}
		} else if (qName.equals("name")) {
			name = getLastChars();
		} else if (qName.equals("kind")) {
			kind = SVNNodeKind.parseKind(getLastChars());
		} else if (qName.equals("size")) {
			size = getLastLong();
		} else if (qName.equals("has-properties")) {
			hasProperties = getLastBoolean();
		} else if (qName.equals("revision")) {
			revision = getLastLong();
		} else if (qName.equals("created-date")) {
			// The created-date text is read as a number; Date below takes it as milliseconds since
			// the epoch.
			date = getLastLong();
		} else if (qName.equals("last-author")) {
			author = getLastChars();
		} else if (qName.equals("dir-entry")) {
			dirEntry = new SVNDirEntry(url, repository, name, kind, size, hasProperties, revision, new Date(date), author);
			// Only the object fields are reset here; name, size, hasProperties, revision and date
			// carry into the next entry unless their elements appear again.
			url = null;
			repository = null;
			kind = null;
			author = null;
		} else if (qName.equals("project-revision")) {
			revisions.setProjectRevision(dirEntry);
			dirEntry = null;
		} else if (qName.equals("file-revision")) {
			revisions.setFileRevision(file, dirEntry);
			dirEntry = null;
			file = null;
		}
		// Runs after every end tag, so the text of one element never leaks into the next.
		clearLastChars();
	}
}
