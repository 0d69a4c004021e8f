/*
 * Tree node for a document file. It shows the platform's system icon for the file and the file
 * name, plus the revision number when the document's project records one for that name.
 */
package se.belbezo.ecolego.ui.component.tree;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

import org.tmatesoft.svn.core.SVNDirEntry;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.presentation.DefaultDocument;
import se.belbezo.facilialib.gui.component.tree.IconTreeNode;

public class DocumentTreeNode extends IconTreeNode {

	public DocumentTreeNode(DefaultDocument value) {
		super(value);
		FileSystemView view = FileSystemView.getFileSystemView();
		Icon icon = null;
		// Any failure here, errors included, leaves the default leaf icon in place.
		try {
			icon = view.getSystemIcon(value.getFile());
			setLeafIcon(icon);
		} catch (Throwable e) {
			// Just ignore - drop back to default icon
		}
	}

	@Override
	public String toString() {
		DefaultDocument value = (DefaultDocument) getUserObject();
		String name = value.getFileName();
		// For example, report.txt with a recorded revision 12 is labelled "report.txt (rev 12)";
		// with no project or no revision, only the name shows.
		EcolegoProject project = EcolegoProject.getProject(value);
		if (project != null) {
			SVNDirEntry revision = project.getRevisions().getFileRevision(value.getFileName());
			if (revision != null) {
				name += " (rev " + revision.getRevision() + ")";
			}
		}
		return name;
	}
	
}
