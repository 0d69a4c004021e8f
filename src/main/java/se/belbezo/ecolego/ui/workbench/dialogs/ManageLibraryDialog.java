/*
 * Turns the library tree inherited from LibraryDialog into a manager that offers only a Close
 * button. Its toolbar imports .ecl library files into a folder taken from the selection, exports
 * selected entries to an .ecl file, and changes the library home folder. Before export, the tree
 * selection is widened to the nearest enclosing folder or project nodes, and the resulting entries
 * go to the persistence layer. A main method launches the dialog on its own.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JToolBar;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jfree.ui.ExtensionFileFilter;

import se.belbezo.ecolego.io.Library;
import se.belbezo.ecolego.main.ApplicationInfo;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class ManageLibraryDialog extends LibraryDialog {

    private static final String ACTION_IMPORT_LIBRARY = "import-library";
    private static final String ACTION_EXPORT_LIBRARY = "export-library";
    private static final String ACTION_SELECT_LIBRARY_FOLDER = "select-library-folder";
    /**
     * Created by getInstance on first use and reused afterwards.
     */
    static ManageLibraryDialog instance;

    public static ManageLibraryDialog getInstance() {
        if (instance == null) {
            instance = new ManageLibraryDialog();
        }
        return instance;
    }

    @Override
    protected void createActions() {
        super.createActions();
        getActionMap().put(ACTION_IMPORT_LIBRARY, new ImportLibraryAction());
        getActionMap().put(ACTION_EXPORT_LIBRARY, new ExportLibraryAction());
        getActionMap().put(ACTION_SELECT_LIBRARY_FOLDER, new SelectLibraryFolderAction());
    }

    protected void createComponents() {
        super.createComponents();
        // Cancel is hidden and OK is relabelled, so the only way out is a single close button.
        getConfirmPanel().getCancelButton().setVisible(false);
        getConfirmPanel().getOkButton().setText(Labels.CLOSE);
    }

    protected JToolBar getToolBar() {
        return ComponentFactory.createToolBar(new Action[]{
                getActionMap().get(ACTION_IMPORT_LIBRARY),
                getActionMap().get(ACTION_EXPORT_LIBRARY),
                getActionMap().get(ACTION_SELECT_LIBRARY_FOLDER)});
    }

    public void validateActions() {
        // OK stays enabled regardless of the selection, since it acts as Close.
        setOkEnabled(true);
    }

    private class ImportLibraryAction extends AbstractAction {
        public ImportLibraryAction() {
            ActionRepository.decorate(this, "ImportLibraryAction");
        }

        public void actionPerformed(ActionEvent e) {
            // The import target is the selected entry's folder (its parent when the entry is a
            // file), or the library home when nothing is selected.
            Library.FileInfo info = getSelectedFileInfo();
            File file;
            if (info != null) {
                file = info.getFile();
                if (file.isFile()) {
                    file = file.getParentFile();
                }
            } else {
                file = Library.getInstance().getLibraryHome();
            }
            File sourceFile = FileChooserUtil.showOpenFileChooserDialog(Workbench.getFrame(),
                    new ExtensionFileFilter(EcolegoMessages.getString("ManageLibraryDialog.LibraryFileFilterDescription"), "ecl"));
            if (sourceFile != null) {
                try {
                    Util.getPersistence().importLibraryFiles(sourceFile, file);
                    // Reloads after importing so the tree shows the new files.
                    readValues();
                } catch (IOException e1) {
                    Dialogs.exception(EcolegoMessages.getString("ManageLibraryDialog.FailedToExportErrorDialogMessage"), e1);
                }
            }
        }
    }

    private class ExportLibraryAction extends AbstractAction {
        public ExportLibraryAction() {
            ActionRepository.decorate(this, "ExportLibraryAction");
        }

        public void actionPerformed(ActionEvent e) {
            // The selection is normalised first, so getSelectedFileInfos returns whole folders or
            // projects.
            prepareExport();
            List<Library.FileInfo> files = getSelectedFileInfos();
            // With nothing left to export, no file chooser is shown.
            if (files.size() == 0) {
                return;
            }
            File targetFile = FileChooserUtil.showSaveFileChooserDialog(Workbench.getFrame(),
                    new ExtensionFileFilter(EcolegoMessages.getString("ManageLibraryDialog.LibraryFileFilterDescription"), "ecl"));
            if (targetFile != null) {
                try {
                    Util.getPersistence().exportLibraryFiles(targetFile, files);
                } catch (IOException e1) {
                    Dialogs.exception(EcolegoMessages.getString("ManageLibraryDialog.FailedToExportErrorDialogMessage"), e1);
                }
            }
        }
    }

    private void prepareExport() {
        TreePath[] paths = tree.getSelectionPaths();
        if (paths != null) {
            Set<TreePath> newPaths = new HashSet<TreePath>();
            for (TreePath path : paths) {
                // Walks from the deepest node up toward the root, stopping before index 0 so the
                // root is never picked; the first folder or project found is the nearest enclosing
                // one. For root/ProjA/file, i=2 is the file, and i=1 finds ProjA.
                for (int i = path.getPathCount() - 1; i > 0; --i) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getPathComponent(i);
                    Object o = node.getUserObject();
                    if (o instanceof Library.FolderInfo ||
                            o instanceof Library.ProjectInfo) {
                        // Passes i + 1, the number of components from the root through the found
                        // node; collecting into a set merges selections that lead to the same
                        // node.
                        newPaths.add(GUIUtil.getSubPath(path, i + 1));
                        break;
                    }
                }
            }
            // Paths with no folder or project below the root add nothing, so they drop out of the
            // selection; a null selection is left untouched.
            tree.setSelectionPaths(newPaths.toArray(new TreePath[newPaths.size()]));
        }
    }

    private class SelectLibraryFolderAction extends AbstractAction {
        public SelectLibraryFolderAction() {
            ActionRepository.decorate(this, "SelectLibraryFolderAction");
        }

        public void actionPerformed(ActionEvent e) {
            // The chooser opens at the current library home.
            File file = FileChooserUtil.showOpenFileChooserDialog(getDialog(),
                    Library.getInstance().getLibraryHome(),
                    true);
            if (file != null) {
                Library.getInstance().setLibraryHome(file);
                // Refreshes the tree for the new home folder.
                refresh(true);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        // Supplies "-lib ." as if given on the command line, initialises the application, and
        // exits once showDialog returns.
        ApplicationInfo.readCommandLineArguments(new String[]{"-lib", "."});
        Initializer.init(false);
        ManageLibraryDialog.getInstance().showDialog();
        System.exit(0);
    }
}
