/*
 * Shows a directory as a Swing tree and lets the user create and delete folders in it. setRootFile
 * hands the root directory to a node factory, whose createFactoryTreeNode builds a node per file
 * and reads each directory's listing, inserting only directory nodes into their parent at an index
 * found with its comparator. The selection getters read the File kept as each node's user object.
 * The folder and delete actions, reached through the action map and the popup menu, change the
 * disk first and then update the factory and the tree model to match.
 */
package se.belbezo.ecolego.ui.component;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.tree.AbstractTreeNodeFactory;
import se.belbezo.facilialib.gui.component.tree.IconTreeCellRenderer;
import se.belbezo.facilialib.gui.component.tree.IconTreeNode;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.util.StringUtil;

/**
 * Tree view of the filesystem.
 */

public class FileTree
    extends JXTree
    {

    /*
     * All the actions used by this panel
     */
    public static final String              ACTION_CREATE_FOLDER        = "create-folder";

    public static final String              ACTION_DELETE               = "delete-folder";

    /**
     * Builds and keeps the tree's nodes; setRootFile, updateFile, setSelectedFile and both actions
     * reach nodes through it by their File.
     */
    private AbstractTreeNodeFactory<DefaultMutableTreeNode> treeNodeFactory;

    /**
     * Passed to File.listFiles for each directory, so only entries it accepts get nodes; null lets
     * every entry through. It is read when nodes are built, so a change affects only nodes built
     * afterwards.
     */
    private FileFilter                      fileFilter;

    /**
     * The directory last given to setRootFile; the create-folder action falls back to it when
     * nothing is selected.
     */
    private File                            rootFile;

    public FileTree()
        {
        // The second argument makes the model ask each node whether it allows children, so leaf
        // status follows that flag rather than the node's child count.
        super( new DefaultTreeModel( new DefaultMutableTreeNode(), true ) );

        setCellRenderer( new IconTreeCellRenderer() );
        setShowsRootHandles( true );
        // The root node stays hidden while its children show expand handles, so the root
        // directory's contents appear as the top level.
        setRootVisible( false );
        setTreeNodeFactory( new FileTreeNodeFactory() );

        createActions();
        // The delete action starts disabled, and this listener keeps its enabled state in step
        // with the selection.
        addTreeSelectionListener( new TreeSelectionListener()
            {
                public void valueChanged( TreeSelectionEvent e )
                    {
                    // deleting is only possible when something is selected
                    getActionMap().get( ACTION_DELETE ).setEnabled( !isSelectionEmpty() );
                    }
            } );

        // The popup holds the same action objects as the action map, so enabling delete also
        // updates its menu item.
        JPopupMenu menu = ComponentFactory.createPopupMenu();
        menu.add( getActionMap().get( ACTION_CREATE_FOLDER ) );
        menu.add( getActionMap().get( ACTION_DELETE ) );
        setComponentPopupMenu( menu );
        }

    protected void createActions()
        {
        getActionMap().put( ACTION_CREATE_FOLDER, new CreateFolderAction() );
        getActionMap().put( ACTION_DELETE, new DeleteAction() );
        }

    public AbstractTreeNodeFactory<DefaultMutableTreeNode> getTreeNodeFactory()
        {
        return treeNodeFactory;
        }

    public void setTreeNodeFactory( AbstractTreeNodeFactory<DefaultMutableTreeNode> treeNodeFactory )
        {
        this.treeNodeFactory = treeNodeFactory;
        }

    public FileFilter getFileFilter()
        {
        return fileFilter;
        }

    public void setFileFilter( FileFilter fileFilter )
        {
        this.fileFilter = fileFilter;
        }

    public File getRootFile()
        {
        return rootFile;
        }

    public void setRootFile( File rootFolder )
        {
        // The factory is emptied before the new root's nodes are created through it.
        treeNodeFactory.removeAll();

        rootFile = rootFolder;
        // A null parent means the root node is only returned, not inserted anywhere; setRoot then
        // makes the model announce a new structure.
        DefaultMutableTreeNode rootNode = treeNodeFactory.createTreeNode( null, rootFolder );

        getModel().setRoot( rootNode );
        }

    public DefaultTreeModel getModel()
        {
        // The cast holds while the model set in the constructor is not replaced with one of
        // another class.
        return (DefaultTreeModel) super.getModel();
        }

    /**
     * Turns File values into IconTreeNodes for this tree, reading fileFilter from the enclosing
     * FileTree.
     */
    public class FileTreeNodeFactory
        extends AbstractTreeNodeFactory<DefaultMutableTreeNode>
        {
        private Comparator<DefaultMutableTreeNode> comparator;

        public FileTreeNodeFactory()
            {
            comparator = new Comparator<DefaultMutableTreeNode>()
                {
                    // Example: a directory "b" and a file "a" compare as -1, so "b" comes first;
                    // two directories or two files fall back to File.compareTo, which orders them
                    // by abstract pathname.
                    public int compare( DefaultMutableTreeNode o1, DefaultMutableTreeNode o2 )
                        {
                        File f1 = (File) o1.getUserObject();
                        File f2 = (File) o2.getUserObject();

                        // directories sort before files
                        if ( f1.isDirectory() == f2.isDirectory() )
                            {
                            return f1.compareTo( f2 );
                            }
                        else if ( f1.isDirectory() )
                            {
                            return -1;
                            }
                        else
                            {
                            return 1;
                            }
                        }
                };
            }

        @Override
        public DefaultMutableTreeNode createFactoryTreeNode( DefaultMutableTreeNode parent, Object value, Object type )
            {
            // value must be a File; the type argument is not used here.
            File file = (File) value;

            Icon icon = getIcon( file );
            IconTreeNode node = new IconTreeNode( file, file.getName(), !EcolegoWorkspacePersistence.isLibrary( file ) );
            // The same system icon serves closed, open and leaf states, so expanding a folder does
            // not change its picture.
            node.setClosedIcon( icon );
            node.setOpenIcon( icon );
            node.setLeafIcon( icon );

            // only directories are inserted into the parent node
            if ( file.isDirectory() )
                {
                // listFiles returns null when the directory cannot be read, which leaves the node
                // without children.
                File[] children = file.listFiles( fileFilter );
                if ( children != null )
                    {
                    for ( File child : children )
                        {
                        // Each child goes through createTreeNode with this node as parent, so a
                        // directory's listing is read when its node is made, not when it is
                        // expanded.
                        createTreeNode( node, child );
                        }
                    }

                if ( parent != null )
                    {
                    // The index comes from findIndex with the comparator from
                    // getTreeNodeComparator, so replacing it through setComparator changes where
                    // later nodes go.
                    int index = findIndex( getTreeNodeComparator(), parent, node );
                    parent.insert( node, index );
                    }
                }
            return node;
            }

        public Comparator<DefaultMutableTreeNode> getTreeNodeComparator()
            {
            return comparator;
            }

        public void setComparator( Comparator<DefaultMutableTreeNode> comparator )
            {
            this.comparator = comparator;
            }

        public Icon getIcon( File file )
            {
            return FileSystemView.getFileSystemView().getSystemIcon( file );
            }
        }

    /**
     * Returns the File of the first selected path, or null when nothing is selected.
     */
    public File getSelectedFile()
        {
        TreePath path = getSelectionPath();
        if ( path != null )
            {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            return (File) node.getUserObject();
            }
        return null;
        }

    /**
     * Never returns null: with no selection the list is empty.
     */
    public List<File> getSelectedFiles()
        {
        List<File> files = new ArrayList<File>();
        TreePath[] paths = getSelectionPaths();

        if ( paths != null )
            {
            for ( TreePath path : paths )
                {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                files.add( (File) node.getUserObject() );
                }
            }
        return files;
        }

    /**
     * A null folder clears the selection; a folder the factory has no path for leaves the
     * selection as it was.
     */
    public void setSelectedFile( File folder )
        {
        if ( folder == null )
            {
            clearSelection();
            }
        else
            {
            TreePath path = treeNodeFactory.getPathTo( folder );
            if ( path != null )
                {
                setSelectionPath( path );
                }
            }
        }

    public void updateFile( File oldFile, File newFile )
        {
        // replace the node of the old file with a node for the new file
        DefaultMutableTreeNode node = treeNodeFactory.getNodeForValue( oldFile );

        if ( node != null )
            {
            // Renaming the root rebuilds the whole tree from newFile.
            if ( node.isRoot() )
                {
                setRootFile( newFile );
                }
            else
                {
                // The parent is read before removal, since removing a node from its parent clears
                // its parent link.
                DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
                // The old node leaves the factory and the model first; then createTreeNode inserts
                // the new node under the same parent and nodesWereInserted reports its index so
                // the view updates.
                treeNodeFactory.removeTreeNode( node );
                getModel().removeNodeFromParent( node );
                DefaultMutableTreeNode newNode = treeNodeFactory.createTreeNode( parent, newFile );
                getModel().nodesWereInserted( parent, new int[]{parent.getIndex( newNode )} );
                }
            }
        }

    /**
     * Example: with /data/a.txt selected this returns /data; with /data/sub selected it returns
     * /data/sub; with no selection it returns null.
     */
    public File getCurrentDirectory()
        {
        File file = getSelectedFile();
        if ( file != null )
            {
            if ( file.isDirectory() )
                {
                return file;
                }
            else
                {
                return file.getParentFile();
                }
            }
        return null;
        }

    private class CreateFolderAction
        extends AbstractAction
        {
        public CreateFolderAction()
            {
            ActionRepository.decorate( this, "CreateLibraryFolderAction" );
            }

        public void actionPerformed( ActionEvent e )
            {
            // New folders go in the selected directory, the selected file's directory, or else
            // rootFile.
            File parentFile = getCurrentDirectory();
            if ( parentFile == null )
                {
                parentFile = rootFile;
                }

            String name = JOptionPane.showInputDialog( Workbench.getFrame(),
                EcolegoMessages.getString( "FileTree.EnterNameDialogMessage" ) );
            // Cancelling the dialog or entering nothing ends the action without touching the disk.
            if ( !StringUtil.isEmpty( name ) )
                {
                File targetFile = new File( parentFile, name );
                // mkdir creates a single level and returns false if the folder already exists or
                // its parent is missing, which leads to the error message with the name appended.
                boolean ok = targetFile.mkdir();
                if ( ok )
                    {
                    // The tree is changed only after mkdir succeeds; createTreeNode inserts the
                    // new directory node into the parent's node and nodesWereInserted tells the
                    // model about it.
                    DefaultMutableTreeNode parent = treeNodeFactory.getNodeForValue( parentFile );
                    DefaultMutableTreeNode node = treeNodeFactory.createTreeNode( parent, targetFile );
                    int index = parent.getIndex( node );
                    getModel().nodesWereInserted( parent, new int[]{index} );
                    repaint();
                    revalidate();
                    }
                else
                    {
                    JOptionPane.showMessageDialog( Workbench.getFrame(),
                        EcolegoMessages.getString( "FileTree.FailedToCreateFolderErrorDialogMessage" ) + name );
                    }
                }
            }
        }

    private class DeleteAction
        extends AbstractAction
        {
        public DeleteAction()
            {
            ActionRepository.decorate( this, "DeleteAction" );
            // Stays disabled until the selection listener sees a selection.
            setEnabled( false );
            }

        public void actionPerformed( ActionEvent e )
            {
            List<File> files = getSelectedFiles();

            // Nothing is deleted unless the user confirms the whole list.
            boolean ok = EcolegoDialogs.showConfirmRemove( Workbench.getFrame(), files );
            if ( ok )
                {
                for ( File file : files )
                    {
                    // A file whose deletion fails keeps its node, so the tree still shows what
                    // remains on disk, and the loop goes on with the next file.
                    ok = IOUtil.deleteRecursively( file );
                    if ( ok )
                        {
                        DefaultMutableTreeNode node = treeNodeFactory.getNodeForValue( file );
                        treeNodeFactory.removeTreeNode( node );
                        getModel().removeNodeFromParent( node );
                        }
                    }
                }
            }
        }
    }
