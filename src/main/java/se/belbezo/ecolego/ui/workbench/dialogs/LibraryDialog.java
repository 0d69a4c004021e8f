/*
 * Shows the model library as a tree beside a read-only panel with the name, description and image
 * of the selected entry, and offers delete and create-folder actions from a right-click menu. Each
 * time the dialog opens, readValues rebuilds the tree through LibraryTreeNodeFactory from
 * Library.getInstance().getRootFolder() and keeps the nodes the user had expanded. When the
 * library asks for it, a rescan runs first under a progress dialog. Selecting a node refills the
 * fields from that node's Library.FileInfo user object. Callers read the choice afterwards through
 * getSelectedFileInfo or getSelectedFileInfos, whose results cancel and confirm shape.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.io.Library;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.ImageButton;
import se.belbezo.ecolego.ui.component.editor.DescriptionPanel;
import se.belbezo.ecolego.ui.component.tree.EcolegoProjectTreeNode;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.tree.AbstractTreeNodeFactory;
import se.belbezo.facilialib.gui.component.tree.FolderTreeNode;
import se.belbezo.facilialib.gui.component.tree.IconTreeNode;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.util.ArrayUtil;

/**
 * createComponents reads actions from the action map, and createView places fields that
 * createComponents built, so the hooks must run in the order createActions, createComponents,
 * createView.
 */
public class LibraryDialog extends AbstractDialog {

    /**
     * Keys into the dialog's action map; the popup menu looks the actions up by these same
     * objects.
     */
    private static final Object ACTION_DELETE            = "delete";
    private static final Object ACTION_CREATE_FOLDER     = "create-folder";

    JXTree tree;
    DescriptionPanel descriptionP;
    JTextField nameTF;
    ImageButton imageB;
    JCheckBox autoMatchInputsAndOutputsCB;

    /**
     * Created once in createComponents and reused on every refresh, so its icon cache lasts as
     * long as the dialog.
     */
    LibraryTreeNodeFactory treeNodeFactory;

    public LibraryDialog() {
        getDialog().setTitle(EcolegoMessages.getString("LibraryDialog.Title")); //$NON-NLS-1$
        getDialog().setSize(600,600);
    }

    protected JComponent createView() {
        JSplitPane pane = ComponentFactory.createSplitPane();
        pane.setBorder(BorderFactory.createEmptyBorder());
        pane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        pane.setDividerLocation(200);

        // Column 2 holds the name and description and takes extra width, and column 4 holds the
        // image at its preferred size. Row 5 takes extra height, so the description area grows
        // with the dialog.
        FormLayout layout = new FormLayout(
                "3dlu,100dlu:grow, 3dlu, pref",  //$NON-NLS-1$
                "pref, pref, 3dlu, pref,10dlu:grow");  //$NON-NLS-1$
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        //properties
        builder.addLabel(EcolegoLabels.NAME, cc.xyw(2, 1, 3));
        // The name field spans columns 2 to 4, over both the description and the image columns.
        builder.add(nameTF, cc.xyw(2, 2, 3, "f,t"  )); //$NON-NLS-1$
        builder.addLabel(EcolegoLabels.IMAGE, cc.xy(4, 4));
        builder.add(imageB, cc.xy(4, 5, "l,t"  )); //$NON-NLS-1$
        builder.addLabel(EcolegoLabels.DESCRIPTION, cc.xy(2, 4));
        builder.add(descriptionP.getView(), cc.xy(2, 5, "f,f"  )); //$NON-NLS-1$
        pane.setRightComponent(builder.getPanel());
        pane.setLeftComponent(ComponentFactory.createScrollPane(tree));

        return pane;
    }

    protected void createActions() {
        getActionMap().put(ACTION_DELETE,new DeleteAction());
        getActionMap().put(ACTION_CREATE_FOLDER,new CreateFolderAction());
    }

    protected void createComponents() {
        treeNodeFactory = new LibraryTreeNodeFactory();
        tree = ComponentFactory.createTree();
        // Every selection change refills the read-only fields and re-checks the actions.
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                updateFields();
                validateActions();
            }
        });
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);

        //popup-menu
        final JPopupMenu menu = ComponentFactory.createPopupMenu();
        // Menu items come from the action map, so createActions must already have filled it;
        // otherwise get returns null here.
        menu.add(getActionMap().get(ACTION_CREATE_FOLDER));
        menu.add(getActionMap().get(ACTION_DELETE));
        tree.setComponentPopupMenu(menu);
        // A right click first selects the nearest row, so the popup actions, which read the tree
        // selection, act on the row under the pointer. A click below the last row picks the last
        // row.
        tree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    int row = tree.getClosestRowForLocation(e.getX(), e.getY());
                    tree.setSelectionRow(row);
                }
            }
        });

        // All three property fields are display-only; only updateFields and the public setters
        // fill them.
        nameTF = ComponentFactory.createTextField(20);
        nameTF.setEditable(false);
        descriptionP = new DescriptionPanel();
        descriptionP.setEnabled(false);
        imageB = new ImageButton();
        imageB.setEnabled(false);

    }

    /**
     * Chooses what to show by the kind of FileInfo. Folders and projects show only their name,
     * while groups and models also show their subsystem's description and their image. With
     * nothing selected, every field is blanked.
     */
    protected void updateFields() {
        Library.FileInfo fileInfo = getSelectedFileInfo();
        if (fileInfo == null) {
            nameTF.setText(""); //$NON-NLS-1$
            descriptionP.setText(""); //$NON-NLS-1$
            imageB.setImage(null,""); //$NON-NLS-1$
        }
        else if (fileInfo instanceof Library.FolderInfo) {
            nameTF.setText(fileInfo.getName());
            descriptionP.setText(""); //$NON-NLS-1$
            imageB.setImage(null,""); //$NON-NLS-1$
        }
        else if (fileInfo instanceof Library.GroupInfo) {
            ISubSystem subSystem = ((Library.GroupInfo)fileInfo).getGroup();
            nameTF.setText(fileInfo.getName());
            descriptionP.setText(subSystem.getDescription());
            imageB.setImage(((Library.GroupInfo)fileInfo).getImage(),null);
        }
        else if (fileInfo instanceof Library.ProjectInfo) {
            nameTF.setText(fileInfo.getName());
            descriptionP.setText(""); //$NON-NLS-1$
            imageB.setImage(null,null);
        }
        else if (fileInfo instanceof Library.ModelInfo) {
            ISubSystem subSystem = ((Library.ModelInfo)fileInfo).getSubSystem();
            nameTF.setText(fileInfo.getName());
            descriptionP.setText(subSystem.getDescription());
            imageB.setImage(((Library.ModelInfo)fileInfo).getImage(),null);
        }
    }

    /**
     * Overwrites only the name field; the next selection change replaces it through updateFields.
     */
    public void setName(String name) {
        nameTF.setText(name);
    }

    public void setDescription(String desc) {
        descriptionP.setText(desc);
    }
    
    public void setImage(Image image) {
        imageB.setImage(image,""); //$NON-NLS-1$
    }

    /**
     * Actions are checked and the tree is rebuilt before the dialog becomes visible, so it opens
     * on the current library contents.
     */
    public void showDialog() {
        validateActions();
        readValues();
        super.showDialog();
    }

    /**
     * refresh calls setModel, which replaces the whole model and would collapse every node. The
     * expansion state is therefore saved before and restored after, so open folders stay open.
     */
    public void readValues() {
        Enumeration<?> expanded = GUIUtil.saveExpansionState(tree);
        refresh();
        GUIUtil.loadExpansionState(tree, expanded);
    }

    public void refresh() {
        refresh(false);
    }

    /**
     * With force false, the rescan runs only when Library reports that a refresh is needed; either
     * way the tree is rebuilt from the current root folder. The title set here replaces the one
     * set in the constructor.
     */
    protected void refresh(boolean force) {
        if (force || Library.getInstance().isRefreshNeeded()) {
            // The rescan itself is done by RescanWorker, which is handed to a ProgressDialog owned
            // by this dialog.
            new ProgressDialog(getDialog(),EcolegoMessages.getString("LibraryDialog.ScanningLibraryDialogTitle"),new RescanWorker());
        }
        Library.FolderInfo root = Library.getInstance().getRootFolder();
        // With a null parent, the factory returns the root node without inserting it anywhere,
        // after building its children recursively.
        DefaultMutableTreeNode rootNode = treeNodeFactory.createTreeNode(null, root);

        DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
        tree.setModel(treeModel);
        getDialog().setTitle(Labels.LIBRARY);
    }

    /**
     * Clearing the selection first makes getSelectedFileInfo return null after a cancel, so
     * callers can tell that nothing was chosen.
     */
    public void cancel() {
        tree.clearSelection();
        super.cancel();
    }

    /**
     * When nothing is selected, the root path is selected before confirming, so
     * getSelectedFileInfo then returns the root node's FileInfo even though the root row is
     * hidden.
     */
    public void confirm() {
        if (getSelectedFileInfo()==null) {
            tree.setSelectionPath(new TreePath(tree.getModel().getRoot()));
        }
        super.confirm();
    }

    /**
     * Returns the user object of the last node on the first selected path, or null when nothing is
     * selected. The cast relies on every node having been built by LibraryTreeNodeFactory with a
     * FileInfo value.
     */
    public Library.FileInfo getSelectedFileInfo() {
        TreePath tp = tree.getSelectionPath();
        if (tp==null) return null;
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();
        return (Library.FileInfo) node.getUserObject();
    }

    /**
     * Returns null, not an empty list, when no path is selected; otherwise it returns one FileInfo
     * per selected path, in the order the tree reports them.
     */
    public List<Library.FileInfo> getSelectedFileInfos() {
        TreePath[] tps = tree.getSelectionPaths();
        if (ArrayUtil.isEmpty(tps)) return null;
        List<Library.FileInfo> infos = new ArrayList<Library.FileInfo>();
        for (TreePath tp :tps) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();
            infos.add((Library.FileInfo) node.getUserObject());
        }
        return infos;
    }
    
    public void validateActions() {
    }

    private class DeleteAction extends AbstractAction
        {
        public DeleteAction() {
            ActionRepository.decorate(this,"DeleteAction");
        }

        /**
         * The selected list is formatted into the confirmation message through its toString. After
         * deletion, readValues rebuilds the tree and keeps expanded nodes open.
         */
        public void actionPerformed(ActionEvent e) {
            List<Library.FileInfo> toDelete = getSelectedFileInfos();
            if (EcolegoDialogs.confirm(getDialog(),
                                       Labels.DELETE,
                                       String.format(EcolegoMessages.getString("LibraryDialog.ConfirmDeleteDialogMessage"),toDelete))) {
                Library.getInstance().delete(toDelete);
                readValues();
            }
        }
    }

    private class CreateFolderAction extends AbstractAction
        {
        public CreateFolderAction() {
            ActionRepository.decorate(this,"CreateLibraryFolderAction");
        }

        /**
         * When a model is selected, its parent entry becomes the target instead.
         */
        public void actionPerformed(ActionEvent e) {
            Library.FileInfo file = getSelectedFileInfo();
            if (file instanceof Library.ModelInfo) {
                file = file.getParent();
            }
            String name = null;
        }
    }

    /**
     * Runs Library.rescan off the event thread and passes the worker's progress support so the
     * scan can report progress.
     */
    private class RescanWorker extends ReportingSwingWorker<Void,Void> {
        protected Void doInBackground() throws Exception {
            Library.getInstance().rescan(getProgressSupport());
            return null;
        }
    }

    protected static class LibraryTreeNodeFactory extends AbstractTreeNodeFactory<DefaultMutableTreeNode>
    {
        /**
         * Orders siblings with folders first, then projects, then groups, then models. Entries of
         * the same kind sort by name with String.compareTo, which is case-sensitive, so "Zeta"
         * comes before "alpha".
         */
        private static Comparator<DefaultMutableTreeNode> comparator = new Comparator<DefaultMutableTreeNode>(){
            public int compare(DefaultMutableTreeNode o1, DefaultMutableTreeNode o2) {
                Library.FileInfo d1 = (Library.FileInfo)o1.getUserObject();
                Library.FileInfo d2 = (Library.FileInfo)o2.getUserObject();
                boolean isFolder1 = d1 instanceof Library.FolderInfo;
                boolean isFolder2 = d2 instanceof Library.FolderInfo;
                boolean isGroup1 = d1 instanceof Library.GroupInfo;
                boolean isGroup2 = d2 instanceof Library.GroupInfo;
                boolean isProject1 = d1 instanceof Library.ProjectInfo;
                boolean isProject2 = d2 instanceof Library.ProjectInfo;

                // Equal flags mean both entries are the same kind; this includes two models, where
                // all three flags are false.
                if (isFolder1==isFolder2 && isGroup1==isGroup2 && isProject1==isProject2) {
                    String s1 = d1.getName();
                    String s2 = d2.getName();
                    return s1.compareTo(s2);
                }
                // The kinds differ here, and the first flag set on either side decides. Example: a
                // project compared with a group reaches isProject1 and returns -1, so the project
                // comes first.
                if (isFolder1) {
                    return -1;
                }
                else if (isFolder2) {
                    return 1;
                }
                else if (isProject1) {
                    return -1;
                }
                else if (isProject2) {
                    return 1;
                }
                else if (isGroup1) {
                    return -1;
                }
                else if (isGroup2) {
                    return 1;
                }
                else return 1;
            }
        };
        /**
         * Maps an image file name to its 16x16 icon, so blocks sharing an image file reuse one
         * scaled icon instead of scaling it again on every rebuild.
         */
        private final Map<String,Icon> imageCache = new HashMap<String,Icon>();

        /**
         * Builds one node for value and calls createTreeNode for each child, with this node as
         * parent. Folders hold subfolders and projects, projects and groups hold groups and
         * models, and anything else is treated as a ModelInfo leaf. When parent is non-null, the
         * node is inserted among its siblings at the position findIndex returns for the
         * comparator.
         */
        public DefaultMutableTreeNode createFactoryTreeNode(DefaultMutableTreeNode parent, Object value, Object type){
            DefaultMutableTreeNode node;
            if (value instanceof Library.FolderInfo) {
                Library.FolderInfo folder = (Library.FolderInfo)value;
                node = new FolderTreeNode(value,true);
                for (Library.FolderInfo info : folder.getFolders()) {
                    createTreeNode(node,info);
                }
                for (Library.ProjectInfo info : folder.getProjects()) {
                    createTreeNode(node,info);
                }
            }
            else if (value instanceof Library.ProjectInfo) {
                Library.ProjectInfo folder = (Library.ProjectInfo)value;
                node = new EcolegoProjectTreeNode(value);
                for (Library.GroupInfo info : folder.getGroups()) {
                    createTreeNode(node,info);
                }
                for (Library.ModelInfo info : folder.getModels()) {
                    createTreeNode(node,info);
                }
            }
            else if (value instanceof Library.GroupInfo) {
                Library.GroupInfo group = (Library.GroupInfo)value;
                node = new IconTreeNode(value,true);
                // The cache key is the block's image file name, while the icon is scaled from the
                // already loaded image. The cast requires the group to be an IBlock.
                if (group.getImage()!=null) {
                    String path = ((IBlock)group.getGroup()).getImageFileName();
                    Icon icon = imageCache.get(path);
                    if (icon==null) {
                        icon = new ImageIcon(GUIUtil.createScaledImage(group.getImage(),16,16));
                        imageCache.put(path,icon);
                    }
                    ((IconTreeNode)node).setLeafIcon(icon);
                    ((IconTreeNode)node).setOpenIcon(icon);
                    ((IconTreeNode)node).setClosedIcon(icon);
                }
                for (Library.GroupInfo info : group.getGroups()) {
                    createTreeNode(node,info);
                }
                for (Library.ModelInfo info : group.getModels()) {
                    createTreeNode(node,info);
                }
            }
            else {                
                // Reached for any value that is not a folder, project or group; the cast fails for
                // any other type.
                Library.ModelInfo model = (Library.ModelInfo)value;
                node = new IconTreeNode(value);
                // Model nodes get only a leaf icon because no children are added to them here.
                if (model.getImage()!=null) {
                    String path = ((IBlock)model.getSubSystem()).getImageFileName();
                    Icon icon = imageCache.get(path);
                    if (icon==null) {
                        icon = new ImageIcon(GUIUtil.createScaledImage(model.getImage(),16,16));
                        imageCache.put(path,icon);
                    }
                    ((IconTreeNode)node).setLeafIcon(icon);
                }
                else {
                    System.out.println("");
                }
            }
            // The root is built with a null parent and is only returned.
            if (parent!=null) {
                int index = findIndex(comparator, parent, node);
                parent.insert(node,index);
            }
            return node;
        }
    }

}
