/*
 * Modal dialog that collects a hyperlink: a link text plus one target, chosen from a web address,
 * an external file, a project document, or a model object picked from the project's subsystem
 * tree. Four grouped radio buttons choose the target kind; ButtonHandler enables only the matching
 * input, and every edit, selection or file change runs checkValid, which enables confirmation only
 * when the text and the chosen target are both filled. showDialog resets the inputs and fills the
 * document list and object tree from the given project before showing the dialog. confirm or
 * cancel then store the result or null, which callers read through getSelectedObject and
 * getLinkText once the modal call returns.
 */
package se.belbezo.ecolego.ui.component.editor;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.JXTree;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.DefaultDocument;
import se.belbezo.ecolego.presentation.model.WorkspaceTreeNodeFactory;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.BrowsePanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ConfirmPanel;
import se.belbezo.facilialib.gui.component.IConfirmable;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

public class AddLinkDialog extends JDialog implements IConfirmable
{
    /**
     * Backing model of the document list; it is refilled on each showDialog and emptied in
     * dispose.
     */
    private DefaultListModel documentModel;
    /**
     * Kept as a field so dispose can call removeAll on the same factory that built the object
     * tree.
     */
    private final WorkspaceTreeNodeFactory factory = new WorkspaceTreeNodeFactory();

    /**
     * One button per target kind; the ButtonGroup allows at most one of them to be selected.
     */
    private JRadioButton documentB;
    private JRadioButton fileB;
    private JRadioButton urlB;
    private JRadioButton objectB;

    /**
     * Target inputs; each is enabled only while its radio button is selected.
     */
    private JList documentL;
    private BrowsePanel fileP;
    private JXTree objectT;
    private JTextField urlTF;
    private JTextField linkTextTF;
    /**
     * Receives this dialog as its IConfirmable; checkValid sets its valid flag.
     */
    private ConfirmPanel confirmP;

    /** Last selected object. */
    private Object selectedObject;

    /** Last entered text. */
    private String linkText;

    /**
     * Both constructors make the dialog modal, so showDialog returns only after the dialog is
     * hidden, for example by confirm or cancel.
     */
    public AddLinkDialog(Frame parent) 
    {
        super(parent, true);
        init();
    }

    public AddLinkDialog(Dialog parent) 
    {
        super(parent, true);
        init();
    }

    /**
     * The components must exist before the content pane places them, and pack must size the dialog
     * before setLocationRelativeTo(null) centres it on the screen.
     */
    private void init()
    {
        createComponents();
        setContentPane(createContentPane());
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Returns the selected object after confirmation.
     * @return the last selected object (URL, File, etc) or null if dialog was cancelled.
     */
    public Object getSelectedObject() 
    {
        // Also null before the first confirmation and after dispose.
        return selectedObject;
    }

    /**
     * Returns the text of the last selected link text after confirmation.
     * @return the last selected link text or null if dialog was cancelled. 
     */
    public String getLinkText()
    {
        return linkText;
    }
    
    private void createComponents()
    {
        linkTextTF = ComponentFactory.createTextField();

        // Inserts and removals both revalidate; changedUpdate reports only attribute changes,
        // which never alter the text.
        linkTextTF.getDocument().addDocumentListener(new DocumentListener()
        {
            public void removeUpdate(DocumentEvent e)
            {
                checkValid();
            }

            public void insertUpdate(DocumentEvent e)
            {
                checkValid();
            }

            public void changedUpdate(DocumentEvent e) {}
        });

        // A single handler serves all four buttons; switching buttons fires a deselect and then a
        // select event, and each call recomputes the whole state, so the result is the same.
        ItemListener buttonHandler = new ButtonHandler();

        documentB = ComponentFactory.createRadioButton();
        documentB.addItemListener(buttonHandler);

        fileB = ComponentFactory.createRadioButton();
        fileB.addItemListener(buttonHandler);

        urlB = ComponentFactory.createRadioButton();
        urlB.addItemListener(buttonHandler);

        objectB = ComponentFactory.createRadioButton();
        // Changing a button to the state it already has fires no item event, so until showDialog
        // selects the URL button, all four inputs stay enabled.
        objectB.setSelected(false);
        objectB.addItemListener(buttonHandler);

        ButtonGroup group = new ButtonGroup();
        group.add(documentB);
        group.add(fileB);
        group.add(urlB);
        group.add(objectB);


        documentModel = new DefaultListModel<DefaultDocument>();
        
        documentL = ComponentFactory.createList(documentModel);
        // Single selection means getSelectedValue in confirm returns the one chosen document.
        documentL.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        documentL.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                checkValid();
            }
        });

        urlTF = ComponentFactory.createTextField();

        urlTF.getDocument().addDocumentListener(new DocumentListener()
        {
            public void removeUpdate(DocumentEvent e)
            {
                checkValid();
            }

            public void insertUpdate(DocumentEvent e)
            {
                checkValid();
            }

            public void changedUpdate(DocumentEvent e) {}
        });

        fileP = new BrowsePanel();
        // Only changes to the panel's "file" property trigger revalidation; checkValid then reads
        // getFile.
        fileP.addPropertyChangeListener("file", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                checkValid();
            }
        });

        // The empty placeholder model is replaced in showDialog; hiding the root lets the root
        // subsystem node appear at the top level.
        DefaultTreeModel treeModel = new DefaultTreeModel(new DefaultMutableTreeNode());
        objectT = ComponentFactory.createTree(treeModel);
        objectT.setRootVisible(false);
        // Single selection means getLastSelectedPathComponent in confirm is the chosen node.
        objectT.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        objectT.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent e) 
            {
                checkValid();
            }
        });

        confirmP = new ConfirmPanel(this);
    }

    private void checkValid()
    {
        boolean valid = (linkTextTF.getText().length() > 0);

        if (valid)
        {
            if (urlB.isSelected())
            {
                valid = (urlTF.getText().length() > 0);
            }
            else if (fileB.isSelected())
            {
                valid = (fileP.getFile() != null);
            }
            else if (documentB.isSelected())
            {
                valid = (documentL.getSelectedIndex() != -1);
            }
            else if (objectB.isSelected())
            {
                valid = (objectT.getSelectionCount() > 0);
            }
        }

        confirmP.setValid(valid);
    }

    private Container createContentPane()
    {
        // There are five columns: label, gap, radio button, gap and input. Odd rows hold content
        // and even rows are 3dlu gaps; rows 11 and 13, holding the document list and the object
        // tree, grow to absorb extra height.
        FormLayout layout = new FormLayout("right:pref,3dlu,pref,3dlu,pref",
                                           "pref,3dlu,pref, 3dlu, pref, 3dlu, " +
                                           "pref,3dlu,pref,3dlu,40dlu:grow,3dlu,40dlu:grow, 3dlu, pref");
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        builder.setDefaultDialogBorder();
        CellConstraints cc = new CellConstraints();

        builder.addSeparator(EcolegoLabels.DESCRIPTION, cc.xyw(1,1,5));
        builder.addLabel(EcolegoMessages.getString("AddLinkDialog.LinkLabel"),
                         cc.xy(1,3, "r,t")); 
        builder.add(linkTextTF, cc.xyw(3,3,3));

        builder.addSeparator(EcolegoLabels.TARGET, cc.xyw(1,5,5));

        // Web page section
        builder.addLabel(EcolegoMessages.getString("AddLinkDialog.WebPageLabel"),
                         cc.xy(1,7,
                         "r,t"));
        builder.add(urlB, cc.xy(3,7,
                                "r,t"));
        builder.add(urlTF, cc.xy(5,7));

        // File section
        builder.addLabel(EcolegoMessages.getString("AddLinkDialog.ExternalFileLabel"),
                         cc.xy(1,9,
                         "r,t"));
        builder.add(fileB, cc.xy(3,9,
                                 "r,t"));
        builder.add(fileP, cc.xy(5,9));

        // Document section
        builder.addLabel(EcolegoLabels.DOCUMENT,
                         cc.xy(1,11,
                         "r,t"));
        builder.add(documentB, cc.xy(3,11,
                                     "r,t"));
        // Filling both directions lets the scroll pane stretch with its growing row.
        builder.add(ComponentFactory.createScrollPane(documentL), cc.xy(5,11,
                                                                        "f,f"));

        // Object section
        builder.addLabel(EcolegoLabels.OBJECT,
                         cc.xy(1,13,
                         "r,t"));
        builder.add(objectB, cc.xy(3,13,
                                   "r,t"));
        builder.add(ComponentFactory.createScrollPane(objectT), cc.xy(5,13,
                                                                      "f,f"));

        builder.add(confirmP, cc.xyw(1,15,5));
        
        return builder.getPanel();
    }

    /**
     * Both results are cleared so callers see null for a cancelled dialog.
     */
    public void cancel()
    {
        selectedObject = null;
        linkText = null;
        setVisible(false);
    }

    public void confirm()
    {
        // The result type depends on the selected kind: a URL, a File, a DefaultDocument, or a
        // tree node's user object. Text without a protocol prefix, for example, fails to parse as
        // a URL.
        if (urlB.isSelected())
        {
            try
            {
                selectedObject = new URL(urlTF.getText());
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
                // Keep the dialog open so the address can be corrected.
                return;
            }
        }
        else if (fileB.isSelected())
        {
            selectedObject = fileP.getFile();
        }
        else if (documentB.isSelected())
        {
            selectedObject = documentL.getSelectedValue();
        }
        else 
        {
            selectedObject = ((DefaultMutableTreeNode) objectT.getLastSelectedPathComponent()).getUserObject();
        }

        // The link text is stored only once a target has been set; hiding the dialog returns
        // control to the showDialog caller.
        linkText = linkTextTF.getText();

        setVisible(false);
    }

    public void showDialog(EcolegoProject project)
    {
        // The empty text keeps confirmation disabled until the user types a link text.
        linkTextTF.setText("");
        
        // Selecting the URL button fires ButtonHandler, which enables only the address field and
        // revalidates.
        urlB.setSelected(true);
        urlTF.setText("http://");
        fileP.setFile(null);

        // The list is rebuilt in the order of the project's document model, so documents from an
        // earlier call do not remain.
        documentModel.removeAllElements();
        for (DefaultDocument doc : project.getPresentationModel().getDocumentModel()) 
        {
            documentModel.addElement(doc);
        }
        
        // The "Root" node stays hidden; the subtree the factory builds for the root subsystem
        // becomes its only child, and the new model replaces the previous one.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Root", true);
        ISubSystem rootSub = project.getDataModel().getRootSubSystem();

        DefaultMutableTreeNode compNode = factory.createTreeNode(root,
                                                                                              rootSub);
        root.add(compNode);
        objectT.setModel(new DefaultTreeModel(root));
        objectT.expandAll();

        // Because the dialog is modal, this call blocks until the dialog is hidden.
        setVisible(true);
    }

    @Override
    public void dispose()
    {
        // The tree nodes from the factory are released, and the list, tree and file are reset
        // before the window's resources are freed.
        factory.removeAll();

        documentModel.removeAllElements();

        objectT.setModel(new DefaultTreeModel(new DefaultMutableTreeNode("root")));

        fileP.setFile(null);
        
        selectedObject = null;

        super.dispose();
    }
    
    /**
     * Each input is enabled exactly when its own button is selected, then validity is recomputed
     * for the new target kind.
     */
    private class ButtonHandler implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            urlTF.setEnabled(urlB.isSelected());
            fileP.setEnabled(fileB.isSelected());
            documentL.setEnabled(documentB.isSelected());
            objectT.setEnabled(objectB.isSelected());

            checkValid();
        }
    }

    /**
     * Stand-alone launcher: it initialises the application, opens a project file through the
     * workspace, casts it to EcolegoProject and shows the dialog without an owner window.
     */
    public static void main(String[] args) throws Throwable
    {
        Initializer.init(false);

        EcolegoProject project =
            (EcolegoProject) Workspace.getWorkspace().openProject(new File("C:\\test.con"));

        AddLinkDialog dialog = new AddLinkDialog((Frame) null);
        dialog.showDialog(project);
    }
}
