/*
 * Edits report settings as a tree of pages. A tree on the left lists the nested pages of the
 * shared ReportSettingsTree, and a card panel on the right shows the form for the selected page.
 * Edits go into a working copy: switching pages stores the page being left into the copy and reads
 * the new page from it. storeValues flushes the current page and gives the copy to the
 * presentation model. A toolbar exports the working copy to an XML file, or imports a file into
 * the model and reloads the editor.
 */
package se.belbezo.ecolego.ui.workbench.editors.settings.report;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.presentation.model.PresentationModel;
import se.belbezo.ecolego.presentation.model.ReportSettingPage;
import se.belbezo.ecolego.presentation.model.ReportSettings;
import se.belbezo.ecolego.presentation.model.ReportSettingsTree;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.workbench.editors.AbstractEditor;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.settings.SettingPagePanel;
import se.belbezo.facilialib.gui.component.settings.SettingPagePanelBuilder;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class ReportSettingsEditor extends AbstractEditor<PresentationModel, ReportSettings> {
    
    private JXTree tree;
    
    /**
     * Keyed by page object; readValues uses it to fill every panel at once.
     */
    private Map<ReportSettingPage, SettingPagePanel> pagePanels;
    
    /**
     * Keyed by page name, matching the strings held by the tree nodes, so a tree selection finds
     * its panel.
     */
    private Map<String, SettingPagePanel> pageCards;
    
    /**
     * Name of the page whose panel may hold edits not yet stored in the working copy; null means
     * no page is current.
     */
    private String currentPageName;
    
    private CardLayout pageLayout;
    
    private JPanel mainP;
    
    private SettingPagePanelBuilder panelBuilder;
    
    private JToolBar toolBar;
    
    public class TreeSelectionHandler implements TreeSelectionListener {

        @Override
        public void valueChanged(TreeSelectionEvent e) {
            
            TreePath path = tree.getSelectionPath();
            if (path != null && path.getPathCount() > 0) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                // Nodes hold page names as plain strings, because buildTreeModel creates them from
                // getName.
                String nodeName = (String) node.getUserObject();

                // changed between pages?
                showPage(nodeName);
    
            }
        }
        
    }

    /**
     * The order matters: the page being left stores into the working copy before the name changes,
     * then the new page reads from it, then its card is shown. Passing null stores the current
     * page and leaves no page current.
     */
    private void showPage(String name) {
        
        if (currentPageName != null) {
            SettingPagePanel currentPanel = pageCards.get(currentPageName);
            currentPanel.storeValues(getWorkingCopy());
        }
        
        currentPageName = name;
        
        if (currentPageName != null) {
            SettingPagePanel currentPanel = pageCards.get(currentPageName);
            currentPanel.readValues(getWorkingCopy());
        }

        // CardLayout finds the card by the name it was added under in createChildPages.
        pageLayout.show(mainP, name);
   }
    
    public ReportSettingsEditor() {
        setTitle(EcolegoMessages.getString("ReportSettingsEditor.Title"));
        setSize(800, 600);
        setLocationRelativeTo(null);
    }
    
    @Override
    public JPanel createContent() {
        
        pageLayout = new CardLayout();        
        mainP = ComponentFactory.createPanel(pageLayout);

        // mainP must exist first, because the page panels are added to it as cards.
        createPagePanels();
        
        toolBar = ComponentFactory.createToolBar();
        toolBar.add(ComponentFactory.createButton(new ExportReportSettingsAction(), EcolegoMessages.getString("ReportSettingsEditor.SaveTemplateButton"), null));
        toolBar.add(ComponentFactory.createButton(new ImportReportSettingsAction(), EcolegoMessages.getString("ReportSettingsEditor.OpenTemplateButton"), null));
                
        TreeModel model = buildTreeModel();
        
        tree = new JXTree(model);
        tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionHandler());
        
        tree.setShowsRootHandles(true);
        // With the root hidden, the top-level pages are the first rows, so row 0 is the first
        // child page.
        tree.setRootVisible(false);
        tree.setLeafIcon(null);
        tree.setClosedIcon(null);
        tree.setOpenIcon(null);
        
        JPanel panel = ComponentFactory.createPanel(new BorderLayout());
        JSplitPane pane = ComponentFactory.createSplitPane();
        pane.setLeftComponent(ComponentFactory.createScrollPane(tree));
        pane.setRightComponent(mainP);
        pane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        pane.setDividerLocation(250);

        panel.add(toolBar, BorderLayout.NORTH);
        panel.add(pane);

        return panel;
    }
    
    private void createPagePanels() {
        
        panelBuilder = new SettingPagePanelBuilder();
        panelBuilder.setDefaultDialogBorder(true);
        panelBuilder.setAppendDescription(true);
        panelBuilder.setAppendTitle(true);
        
        pagePanels = new HashMap<ReportSettingPage, SettingPagePanel>();
        pageCards = new HashMap<String, SettingPagePanel>();
        
        ReportSettingPage rootPage = ReportSettingsTree.getInstance().getRootPage();
        createChildPages(rootPage);
        
    }

    /**
     * Recursion comes before adding, so a page's descendants are added as cards before the page
     * itself; the root page passed in gets no panel, only its descendants.
     */
    private void createChildPages(ReportSettingPage rootPage) {
        
        // children first
        for (String key : rootPage.keySet()) {
            Object value = rootPage.get(key);
            if (value instanceof ReportSettingPage) {
                ReportSettingPage childPage = (ReportSettingPage) value;
                createChildPages(childPage);
                
                SettingPagePanel pagePanel = panelBuilder.buildPanel(childPage);
                
                // The card is added under the parent's map key, while pageCards and the tree use
                // getName, so a page's key must equal its name for showPage to switch to it.
                mainP.add(pagePanel, key);
                
                pagePanels.put(childPage, pagePanel);
                pageCards.put(childPage.getName(), pagePanel);
            }
            
        }
        
    }

    /**
     * Walks the same ReportSettingPage structure as createChildPages, so each tree node names a
     * page that has a card.
     */
    private TreeModel buildTreeModel() {
        
        ReportSettingPage rootPage = ReportSettingsTree.getInstance().getRootPage();
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootPage.getName());
        addNodes(root, rootPage);
        return new DefaultTreeModel(root);
        
    }

    private void addNodes(DefaultMutableTreeNode root, ReportSettingPage rootPage) {
        
        for (String key : rootPage.keySet()) {
            Object value = rootPage.get(key);
            if (value instanceof ReportSettingPage) {
                ReportSettingPage childPage = (ReportSettingPage) value;
                DefaultMutableTreeNode child = new DefaultMutableTreeNode(childPage.getName());
                root.add(child);
                addNodes(child, childPage);
            }
        }
    }

    @Override
    public void readValues(PresentationModel model, ReportSettings reportSettings) {
        setModel(model);
        setOriginal(reportSettings);
        // The working copy is a separate ReportSettings built from the original; all edits go
        // there until storeValues hands it over.
        setWorkingCopy(new ReportSettings(reportSettings));
                
        for (SettingPagePanel panel: pagePanels.values()) {
            // Every panel is first filled from the original; the page that gets selected is read
            // again from the working copy in showPage.
            panel.readValues(reportSettings);
        }
        
        tree.expandRow(1);
        // Clearing first makes the next call a real selection change even if row 0 was already
        // selected, so valueChanged runs showPage and loads that page.
        tree.clearSelection();
        tree.setSelectionInterval(0, 0);
    }
    
    @Override
    public boolean storeValues() {
        // This will make the current page store any changes to the workingcopy.
        showPage(null);
        // currentPageName is already null here, so the selection event from clearing has no path
        // and stores nothing.
        tree.clearSelection();
        // The whole working copy replaces the model's report settings.
        getModel().setReportSettings(getWorkingCopy());
        return true;
    }
    
    @Override
    public void disconnect() {
        super.disconnect();
    }
    
    /**
     * Opens the editor on its own with the application defaults installed, without reading any
     * settings into it.
     */
    public static void main(String[] args) {
        
        EcolegoDefaults.install();
        
        ReportSettingsEditor editor = new ReportSettingsEditor();
        editor.setVisible(true);
        
    }
    
    private class ExportReportSettingsAction extends AbstractAction {
        
        public ExportReportSettingsAction() {
            ActionRepository.decorate(this, "ExportReportSettingsAction");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            
            // The user may cancel the save dialog, which gives null and skips the export.
            File file = FileChooserUtil.showSaveFileChooserDialog(Workbench.getFrame(), new FileFilter[] {FileChooserUtil.XML_FILE_FILTER});
            
            if (file != null) {
                EcolegoWorkspacePersistence persistence = (EcolegoWorkspacePersistence) Workspace.getWorkspace().getWorkspacePersistence();
                try {
                    // Flushes the visible page's edits into the working copy before writing it,
                    // keeping that page current.
                    if (currentPageName != null) {
                        pageCards.get(currentPageName).storeValues(getWorkingCopy());
                    }
                    persistence.exportReportSettings(file, getWorkingCopy());
                } catch (IOException ioe) {
                    Dialogs.exception(EcolegoMessages.getString("ReportSettingsEditor.FailedToExportSettingsErrorDialogMessage"), ioe);
                }
            }
        }
    }

    private class ImportReportSettingsAction extends AbstractAction {
        
        public ImportReportSettingsAction() {
            ActionRepository.decorate(this, "ImportReportSettingsAction");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            
            File file = FileChooserUtil.showOpenFileChooserDialog(Workbench.getFrame(), new FileFilter[] {FileChooserUtil.XML_FILE_FILTER});
            
            if (file != null) {
                EcolegoWorkspacePersistence persistence = (EcolegoWorkspacePersistence) Workspace.getWorkspace().getWorkspacePersistence();
                try {
                    // The import writes into the model; readValues then reloads from the model's
                    // settings, which creates a new working copy and discards edits not yet
                    // stored.
                    persistence.importReportSettings(file, getModel());
                    
                    readValues(getModel(), getModel().getReportSettings());
                    
                    
                } catch (IOException ioe) {
                    Dialogs.exception(EcolegoMessages.getString("ReportSettingsEditor.FailedToExportSettingsErrorDialogMessage"), ioe);
                }
            }
        }
    }

}
