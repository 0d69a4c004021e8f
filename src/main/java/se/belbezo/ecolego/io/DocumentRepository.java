/*
 * Copies files into, and deletes files from, the project's documents directory, resolving file
 * names relative to that directory.
 */
package se.belbezo.ecolego.io;

import java.io.File;
import java.io.IOException;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.io.util.IOUtil;

public class DocumentRepository {

	private final EcolegoProject project;

	public DocumentRepository(EcolegoProject project) {
		this.project = project;
	}

	public void addFile(File file) throws IOException {
		File targetFile = new File(project.getDocumentsHome(), file.getName());
		IOUtil.copyFile(file, targetFile);
	}

	public void removeFile(String fileName) throws IOException {
		File targetFile = new File(project.getDocumentsHome(), fileName);
		// delete reports failure by returning false instead of throwing, so a missing or
		// undeletable file is turned into an IOException with a localized message.
		boolean b = targetFile.delete();
		if (!b) {
			throw new IOException(String.format(EcolegoMessages.getString("DocumentRepository.CouldNotDeleteErrorMessage"), fileName));
		}
	}

}
