/*
 * Edits the file locations and backup settings. There are five directory preferences (workspace,
 * database, backup, user scripts and user library), each shown in a directories-only browse panel,
 * plus a save-backup flag and a maximum backup count. readValues and revertToDefaults fill the
 * controls from stored or default preference values under "io.". storeValues writes them back but
 * skips any directory or count that is null, so an empty control keeps the previous stored value.
 * buildPanel groups each directory under its own separator and puts the three backup controls
 * together at the end.
 */
package se.belbezo.ecolego.ui.workbench.preferences;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.BoundedIntegerTextField;
import se.belbezo.facilialib.gui.component.BrowsePanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.workbench.preferences.PreferencesNodeView;
import se.belbezo.facilialib.resources.Resources;

/**
 * A panel for modifying preferences related to workspace and database directories.
 */
public class DirectoriesPreferencesView implements PreferencesNodeView {
    /**
     * Each browse panel field holds one directory preference. The key for each is set in
     * readValues and storeValues, and the workspace panel maps to io.workspace-dir.
     */
    private BrowsePanel workspaceDirTF;
    private BrowsePanel databaseDirTF;
    private BrowsePanel backupDirTF;
    private BrowsePanel libraryDirTF;
    private BrowsePanel scriptDirTF;
    private JCheckBox saveBackupCB;
    private BoundedIntegerTextField maxNoBackupFilesTF;

    public DirectoriesPreferencesView() {        
        createContent();
    }

    private void createContent() {
        // Every browse panel gets the same directory filter and is limited to directories, so none
        // of the five can be set to a plain file through the chooser.
        workspaceDirTF = ComponentFactory.createBrowsePanel(new FileFilter[] { FileChooserUtil.DIRECTORY_FILE_FILTER });
        workspaceDirTF.setAcceptDirectoriesOnly(true);      
        
        databaseDirTF = ComponentFactory.createBrowsePanel(new FileFilter[] { FileChooserUtil.DIRECTORY_FILE_FILTER });
        databaseDirTF.setAcceptDirectoriesOnly(true);
        
        backupDirTF = ComponentFactory.createBrowsePanel(new FileFilter[] { FileChooserUtil.DIRECTORY_FILE_FILTER });
        backupDirTF.setAcceptDirectoriesOnly(true);
        
        scriptDirTF = ComponentFactory.createBrowsePanel(new FileFilter[] { FileChooserUtil.DIRECTORY_FILE_FILTER });
        scriptDirTF.setAcceptDirectoriesOnly(true); 
        
        libraryDirTF = ComponentFactory.createBrowsePanel(new FileFilter[] { FileChooserUtil.DIRECTORY_FILE_FILTER });
        libraryDirTF.setAcceptDirectoriesOnly(true); 
        
        saveBackupCB = ComponentFactory.createCheckBox();
        saveBackupCB.setToolTipText(EcolegoMessages.getString("DirectoriesPreferencesView.BackupDescription"));
        
        // The lower bound of 0 allows a backup count of zero; the upper bound is the largest int,
        // so only negatives fall outside the range.
        maxNoBackupFilesTF = ComponentFactory.createBoundedIntegerTextField(0, Integer.MAX_VALUE);
        maxNoBackupFilesTF.setToolTipText(EcolegoMessages.getString("DirectoriesPreferencesView.BackupSizeDescription"));
    }
    
    public void readValues() {
        File workspaceDir = Resources.getFilePreference("io.workspace-dir");
        File databaseDir = Resources.getFilePreference("io.database-dir");
        File backupDir = Resources.getFilePreference("io.backup-dir");
        File scriptDir = Resources.getFilePreference("io.user-scripts-dir");
        File libraryDir = Resources.getFilePreference("io.user-library-dir");
        workspaceDirTF.setFile(workspaceDir);
        databaseDirTF.setFile(databaseDir);
        backupDirTF.setFile(backupDir);
        scriptDirTF.setFile(scriptDir);
        libraryDirTF.setFile(libraryDir);
        saveBackupCB.setSelected(Resources.getBooleanPreference("io.save-backup"));
        
        // The int preference is boxed into an Integer here because the field's setValue is also
        // fed a plain int in revertToDefaults.
        Integer maxFiles = Resources.getIntPreference("io.backup-dir-max-size");
        maxNoBackupFilesTF.setValue(maxFiles); 
    }
    
    /**
     * All values are read from the controls first and then written. A directory preference is
     * written only when its panel returns a non-null file, so a cleared panel leaves the old
     * directory stored.
     */
    public void storeValues() {
        File workspaceDir = workspaceDirTF.getFile();
        File databaseDir = databaseDirTF.getFile();
        File backupDir = backupDirTF.getFile();
        File scriptDir = scriptDirTF.getFile();
        File libraryDir = libraryDirTF.getFile();
        boolean saveBackup = saveBackupCB.isSelected(); 
        Integer maxFiles = maxNoBackupFilesTF.getValue();
        
        if (workspaceDir!=null) {
            Resources.putFilePreference("io.workspace-dir", workspaceDir);
        }
        if (databaseDir!=null) {
            Resources.putFilePreference("io.database-dir", databaseDir);
        }
        if (backupDir!=null) {
            Resources.putFilePreference("io.backup-dir", backupDir);
        }
        if (scriptDir!=null) {
            Resources.putFilePreference("io.user-scripts-dir", scriptDir);
        }
        if (libraryDir!=null) {
            Resources.putFilePreference("io.user-library-dir", libraryDir);
        }
        // The backup flag is written unconditionally, because a checkbox always has a state.
        Resources.putBooleanPreference("io.save-backup", saveBackup);
        // getValue returns an Integer; when it is null, the stored maximum backup count is left
        // unchanged.
        if (maxFiles!=null) {
            Resources.putIntPreference("io.backup-dir-max-size", maxFiles);
        }
    }
    
    /**
     * Only updates the controls. The default directories and backup settings become stored
     * preferences only when storeValues runs afterwards.
     */
    public void revertToDefaults() {
        File workspaceDir = Resources.getDefaultFile("io.workspace-dir");
        File databaseDir = Resources.getDefaultFile("io.database-dir");
        File backupDir = Resources.getDefaultFile("io.backup-dir");
        File scriptDir = Resources.getDefaultFile("io.user-scripts-dir");
        File libraryDir= Resources.getDefaultFile("io.user-library-dir");
        workspaceDirTF.setFile(workspaceDir);
        databaseDirTF.setFile(databaseDir);
        backupDirTF.setFile(backupDir);
        scriptDirTF.setFile(scriptDir);
        libraryDirTF.setFile(libraryDir);
        saveBackupCB.setSelected(Resources.getDefaultBoolean("io.save-backup"));
        maxNoBackupFilesTF.setValue(Resources.getDefaultInt("io.backup-dir-max-size"));
    }
    
    public JPanel buildPanel() {
        // The control column has a minimum width of 100dlu, wider than in the chart views, to
        // leave room for directory paths. The trailing growing column takes any extra width.
        FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, max(100dlu;pref), 3dlu, pref:grow", "");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();
        builder.appendSeparator(EcolegoMessages.getString("DirectoriesPreferencesView.WorkspaceSeparator"));
        builder.nextLine();
        // The span of 3 makes the browse panel cover the control column, the gap and the growing
        // column, so it stretches with the dialog. The checkbox and count rows below use a single
        // column instead.
        builder.append(EcolegoMessages.getString("DirectoriesPreferencesView.DirectoryLabel"), workspaceDirTF,3);
        builder.appendSeparator(EcolegoLabels.DATABASE);
        builder.nextLine();
        builder.append(EcolegoMessages.getString("DirectoriesPreferencesView.DirectoryLabel"), databaseDirTF,3);
        builder.appendSeparator(EcolegoLabels.LIBRARY);
        builder.nextLine();
        builder.append(EcolegoMessages.getString("DirectoriesPreferencesView.DirectoryLabel"), libraryDirTF,3);
        builder.appendSeparator(EcolegoMessages.getString("DirectoriesPreferencesView.ScriptsSeparator"));
        builder.nextLine();
        builder.append(EcolegoMessages.getString("DirectoriesPreferencesView.DirectoryLabel"), scriptDirTF,3);
        builder.appendSeparator(EcolegoMessages.getString("DirectoriesPreferencesView.BackupSeparator"));
        builder.nextLine();
        // The backup section shows the on/off flag, then the maximum file count, then the backup
        // directory. This is a different order from the one readValues and storeValues use.
        builder.append(EcolegoMessages.getString("DirectoriesPreferencesView.BackupLabel"), saveBackupCB);
        builder.nextLine();
        builder.append(EcolegoMessages.getString("DirectoriesPreferencesView.BackupSizeLabel"), maxNoBackupFilesTF);
        builder.nextLine();
        builder.append(EcolegoMessages.getString("DirectoriesPreferencesView.DirectoryLabel"), backupDirTF,3);
        return builder.getPanel();
    }	
}
