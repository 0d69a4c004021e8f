/*
 * Adapts the shared file-list panel to a project's DocumentModel, so the listed, added and removed
 * files are the project's documents. readValues binds or unbinds the model and refreshes. getFiles
 * returns null while no project is bound, and the "add" action is disabled then.
 */
package se.belbezo.player.ui.view.context;

import java.io.File;
import java.io.IOException;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.presentation.DefaultDocument;
import se.belbezo.ecolego.presentation.model.DocumentModel;
import se.belbezo.ecolego.ui.component.FileListPanel;

public class DocumentPanel extends FileListPanel {

    private DocumentModel documentModel;

    @Override
    protected void addFiles(File... files) {
        for (File file : files) {
            try {
                // Each file is added on its own; an IOException is printed and the loop goes on
                // with the next file.
                this.documentModel.addFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void disconnect() {
        super.disconnect();
        this.documentModel = null;
    }

    protected File[] getFiles() {
        File[] files = null;

        if (this.documentModel != null) {
            // The array follows the document model's order, one entry per document.
            files = new File[this.documentModel.size()];
            for (int i = 0; i < this.documentModel.size(); i++) {
                DefaultDocument doc = this.documentModel.get(i);
                files[i] = doc.getFile();
            }
        }
        return files;
    }

    @Override
    protected void removeFiles(File... files) {
        for (File file : files) {
            try {
                this.documentModel.removeFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void readValues(EcolegoProject project) {
        if (project != null) {
            this.documentModel = project.getPresentationModel().getDocumentModel();
        } else {
            this.documentModel = null;
        }
        // Adding files needs a bound document model, so the action is enabled only when a project
        // is given.
        this.getActionMap().get("add").setEnabled(project != null);
        this.refresh();
    }

    /**
     * Does nothing, so documents are changed only through addFiles and removeFiles on the document
     * model.
     */
    public void storeValues(DataModel model) {
    }
}
