/*
 * Writes an SVNRevisions set as XML through the inherited tag writer: an svn element wrapping
 * revisions, then an optional project-revision, then one file-revision per revised file, each
 * holding a dir-entry element. Every startTag here has a matching endTag in strict nesting order,
 * so the output stays well formed.
 */
package se.belbezo.ecolego.io.writers.svn;

import java.io.Writer;

import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.wc.SVNRevision;

import se.belbezo.ecolego.io.SVNRevisions;
import se.belbezo.facilialib.io.writers.BasicXMLPersistence;

public class SvnXMLPersistence extends BasicXMLPersistence<SVNRevision> {

	public SvnXMLPersistence(Writer writer) {
		super(writer);
	}

	public void storeRevisions(SVNRevisions revisions) {
		startTag("svn");
		startTag("revisions");
		if (revisions.getProjectRevision() != null) {
			startTag("project-revision");
			storeDirEntry(revisions.getProjectRevision());
			endTag("project-revision");
		}
		for (String file : revisions.getRevisedFiles()) {
			// Files without a stored revision are skipped, so the output may list fewer entries
			// than getRevisedFiles returns.
			if (revisions.getFileRevision(file) != null) {
				setAttribute("file", file);
				startTag("file-revision", attr);
				storeDirEntry(revisions.getFileRevision(file));
				endTag("file-revision");
			}
		}
		endTag("revisions");
		endTag("svn");
	}

	private void storeDirEntry(SVNDirEntry rev) {
		startTag("dir-entry");
		fullTag("url", rev.getURL().toString());
		fullTag("repository-root", rev.getRepositoryRoot().toString());
		fullTag("name", rev.getName());
		fullTag("kind", rev.getKind().toString());
		fullTag("size", rev.getSize());
		fullTag("has-properties", rev.hasProperties());
		fullTag("revision", rev.getRevision());
		// The date is written as milliseconds since the epoch, not as formatted text.
		fullTag("created-date", rev.getDate().getTime());
		fullTag("last-author", rev.getAuthor());
		endTag("dir-entry");
	}

}
