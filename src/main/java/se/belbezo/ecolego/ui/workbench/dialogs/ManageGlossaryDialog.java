/*
 * Shows the global glossary in an editable table and manages which XML file backs it. Each opening
 * gives the table model the Glossary singleton and puts the current file's path in the title.
 * Toolbar actions create, open and save glossaries through the persistence layer, next to shared
 * import and export actions. Create and open first offer to save unsaved changes to the old file,
 * and create, open and save each call readValues afterwards so the table and title match the new
 * state.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.GlossaryItem;
import se.belbezo.ecolego.domain.model.Glossary;
import se.belbezo.ecolego.ui.workbench.editors.glossary.GlossaryBeanModel;
import se.belbezo.ecolego.ui.workbench.views.ViewTableModel;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class ManageGlossaryDialog extends AbstractDialog {
    private static final String ACTION_IMPORT_TO_GLOSSARY = "import-glossary";
    private static final String ACTION_EXPORT_FROM_GLOSSARY = "export-glossary";
    private static final String ACTION_CREATE_GLOSSARY = "create-glossary";
    private static final String ACTION_OPEN_GLOSSARY = "open-glossary";
    private static final String ACTION_SAVE_GLOSSARY = "save-glossary";
    private JXTable glossaryT;
    private ViewTableModel<GlossaryItem> glossaryTableModel;
    /**
     * Created by getInstance on first use and reused for later openings.
     */
    static ManageGlossaryDialog instance;

    public static ManageGlossaryDialog getInstance() {
        if (instance == null) {
            instance = new ManageGlossaryDialog();
        }
        return instance;
    }

    public Dimension getDefaultSize() {
        return new Dimension(500, 500);
    }

    @Override
    public void showDialog() {
        // Reloads before showing so the title and rows reflect the glossary as it is now.
        readValues();
        super.showDialog();
    }

    public JToolBar getToolBar() {
        JToolBar toolBar = ComponentFactory.createToolBar();
        toolBar.add(ComponentFactory.createToolBarButton(getActionMap().get(ACTION_CREATE_GLOSSARY), true));
        toolBar.add(ComponentFactory.createToolBarButton(getActionMap().get(ACTION_OPEN_GLOSSARY), true));
        toolBar.add(ComponentFactory.createToolBarButton(getActionMap().get(ACTION_SAVE_GLOSSARY), true));
        // The separator divides the file actions from import and export.
        toolBar.addSeparator();
        toolBar.add(ComponentFactory.createToolBarButton(getActionMap().get(ACTION_IMPORT_TO_GLOSSARY), true));
        toolBar.add(ComponentFactory.createToolBarButton(getActionMap().get(ACTION_EXPORT_FROM_GLOSSARY), true));
        return toolBar;
    }

    @Override
    protected void createActions() {
        super.createActions();
        getActionMap().put(ACTION_CREATE_GLOSSARY, new CreateGlossaryAction());
        getActionMap().put(ACTION_OPEN_GLOSSARY, new OpenGlossaryAction());
        getActionMap().put(ACTION_SAVE_GLOSSARY, new SaveGlossaryAction());
        // Import and export are shared actions looked up by name in ActionRepository, not defined
        // in this class.
        getActionMap().put(ACTION_IMPORT_TO_GLOSSARY, ActionRepository.get("import-glossary-from-excel"));
        getActionMap().put(ACTION_EXPORT_FROM_GLOSSARY, ActionRepository.get("export-glossary-to-excel"));
    }

    @Override
    public void createComponents() {
        // The columns come from GlossaryBeanModel.
        glossaryTableModel = new ViewTableModel<>(new GlossaryBeanModel());
        glossaryT = ComponentFactory.createTable(glossaryTableModel);
    }

    public JPanel createView() {
        FormLayout layout = new FormLayout(
                "0dlu:grow",
                "0dlu:grow");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.add(ComponentFactory.createScrollPane(glossaryT), cc.xy(1, 1, "f,f"));
        builder.setDefaultDialogBorder();
        return builder.getPanel();
    }

    public void readValues() {
        File file = Glossary.getInstance().getGlossaryFile();
        // The title is just "Manage" when no file is set; otherwise the absolute path of the
        // glossary file is appended.
        String title = "Manage";
        if (file != null) {
            title += " " + file.getAbsolutePath();
        }
        getDialog().setTitle(title);
        // The table model is handed the Glossary singleton itself.
        glossaryTableModel.setBeans(Glossary.getInstance());
    }

    @Override
    public void release() {
        // Unbinds the glossary from the table when the dialog is released.
        glossaryTableModel.setBeans(null);;
        super.release();
    }

    public class CreateGlossaryAction extends AbstractAction {

        public CreateGlossaryAction() {
            ActionRepository.decorate(this, "CreateGlossaryAction");
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            // The chosen XML file only names where the new glossary will live; nothing is written
            // here.
            File file = FileChooserUtil.showOpenFileChooserDialog(getDialog(),
                    FileChooserUtil.XML_FILE_FILTER);
            if (file != null && checkSaveBeforeCreate(file)) {
                // The glossary is cleared and re-pointed only after the save check passes;
                // cancelling the chooser does nothing.
                Glossary.getInstance().clear();
                Glossary.getInstance().setGlossaryFile(file);
                readValues();
            }
        }
    }

    private boolean checkSaveBeforeCreate(File newFile) {
        // With no new file there is nothing to guard, so the caller may go on.
        if (newFile == null) {
            return true;
        }
        File oldFile = Glossary.getInstance().getGlossaryFile();
        // The save prompt appears only when switching to a different file while the glossary has
        // unsaved changes and its old file exists; declining returns true, and the caller then
        // replaces the contents.
        if (newFile != null &&
                !newFile.equals(oldFile) &&
                Glossary.getInstance().isModified() &&
                oldFile != null &&
                oldFile.exists() &&
                Dialogs.confirm(getDialog(), "Do you want to save the current glossary before you open or start a new one?")) {
            try {
                // Runs before the caller sets the new file on the glossary.
                Util.getPersistence().storeGlossary();
            } catch (IOException e1) {
                Dialogs.exception("Could not save the glossary", e1);
                // Returning false makes the caller stop, so the glossary is not replaced after a
                // failed save.
                return false;
            }
        }
        return true;
    }


    private class OpenGlossaryAction extends AbstractAction {
        public OpenGlossaryAction() {
            ActionRepository.decorate(this, "OpenGlossaryAction");
        }

        public void actionPerformed(ActionEvent e) {
            // The chooser opens at the current glossary file.
            File file = FileChooserUtil.showOpenFileChooserDialog(getDialog(),
                    Glossary.getInstance().getGlossaryFile(),
                    FileChooserUtil.XML_FILE_FILTER);
            File oldFile = Glossary.getInstance().getGlossaryFile();
            // Cancelling, or picking the file already in use, does nothing.
            if (file == null || file.equals(oldFile)) {
                return;
            }
            if (!file.exists()) {
                Dialogs.error(String.format("%s does not exist.", file.getAbsolutePath()));
                return;
            }
            // The file is set before reading, because readGlossary takes no file argument.
            if (checkSaveBeforeCreate(file)) {
                Glossary.getInstance().setGlossaryFile(file);
                try {
                    Util.getPersistence().readGlossary();
                } catch (IOException e1) {
                    // A read failure is reported, but the glossary stays pointed at the new file
                    // and the table is refreshed anyway.
                    Dialogs.exception("Could not read the glossary file", e1);
                }
                readValues();
            }
        }
    }

    private class SaveGlossaryAction extends AbstractAction {
        public SaveGlossaryAction() {
            ActionRepository.decorate(this, "SaveGlossaryAction");
        }

        public void actionPerformed(ActionEvent e) {
            // The picked file becomes the glossary file before storing, so saving also works as
            // save-as; the chooser opens at the current file.
            File file = FileChooserUtil.showOpenFileChooserDialog(getDialog(),
                    Glossary.getInstance().getGlossaryFile(),
                    FileChooserUtil.XML_FILE_FILTER);
            File oldFile = Glossary.getInstance().getGlossaryFile();
            // Cancelling stores nothing.
            if (file == null) {
                return;
            }
            try {
                Glossary.getInstance().setGlossaryFile(file);
                Util.getPersistence().storeGlossary();
            } catch (Exception e1) {
                Dialogs.exception("Failed to save the glossary", e1);
            }
            // Refreshes the title and rows whether or not the store succeeded.
            readValues();
        }
    }
}
