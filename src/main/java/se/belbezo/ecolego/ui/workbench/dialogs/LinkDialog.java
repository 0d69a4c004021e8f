/*
 * Lets the user pick one output from the shared result tree and returns it as a ResultLink. The
 * tree shows ResultTreeModel through a TreeModelTransformer that a ResultViewFilterPanel below it
 * can filter. Each selection change stores the single selected OutputReference in selectedRef and
 * re-checks the OK button. confirm copies selectedRef to confirmedRef, cancel clears it, and
 * getSelectedLink builds the result from confirmedRef, while setSelectedLink presets the tree
 * selection.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.JXTree;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.domain.ResultLink;
import se.belbezo.ecolego.presentation.model.ResultTreeModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.workbench.views.results.ResultViewFilterPanel;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.util.ArrayUtil;

public class LinkDialog extends AbstractDialog {

    private JPanel treePanel;
    private JXTree tree;
    /**
     * selectedRef follows the tree selection, while confirmedRef changes only on confirm or
     * cancel, so the result survives later selection changes.
     */
    private OutputReference selectedRef;
    private OutputReference confirmedRef;
    private static LinkDialog instance;

    public LinkDialog() {
        getDialog().setTitle(EcolegoMessages.getString("LinkDialog.Title")); //$NON-NLS-1$
        getDialog().setSize(600,600);
    }

    /**
     * Lazily creates one shared dialog and returns it on every call.
     */
    public static LinkDialog getInstance() {
        if (instance==null) {
            instance = new LinkDialog();
        }
        return instance;
    }

    protected JComponent createView() {
        return treePanel;
    }


    /**
     * Without a confirmed output, an empty ResultLink is returned instead of null.
     */
    public ResultLink getSelectedLink() {
        if (confirmedRef !=null) {
            return new ResultLink(confirmedRef);
        }
        return new ResultLink();
    }

    /**
     * Selects the first tree path to the link's output and scrolls it into view. A null link, or
     * an output with no path, clears the selection. selectedRef is set from the link even when no
     * path is found.
     */
    public void setSelectedLink(ResultLink link) {
        if (link !=null) {
            this.selectedRef = link.getOutputReference();
            TreePath[] paths = ResultTreeModel.getInstance().getTreeNodeFactory().getPathsTo(selectedRef);
            if (!ArrayUtil.isEmpty(paths)) {
                TreePath path = paths[0];
                tree.getSelectionModel().setSelectionPath(path);
                tree.scrollPathToVisible(path);
            }
            else {
                tree.clearSelection();
            }
        }
        else {
            tree.clearSelection();
        }
        
    }

    protected void createComponents() {
        tree = ComponentFactory.createTree();
        // The transformer wraps the shared ResultTreeModel so the filter panel below can change
        // what this tree shows.
        TreeModelTransformer<DefaultMutableTreeNode> filteredModel =
            new TreeModelTransformer<DefaultMutableTreeNode>(tree,ResultTreeModel.getInstance());
        tree.setModel(filteredModel);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                // Selection events fired while ResultTreeModel reports its data is changing are
                // ignored, so a model update does not overwrite selectedRef or the OK state.
                if (!ResultTreeModel.getInstance().isDataChanging()) {
                    storeSelectedOutputReferences();
                    validateActions();    
                }
            }
        });
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);

        JScrollPane pane = ComponentFactory.createScrollPane(tree);


        // Row 1, column 1 holds the tree and takes the free space, and row 3 holds the filter
        // panel.
        treePanel = new JPanel(new FormLayout("fill:pref:grow,4dlu,pref","fill:pref:grow,4dlu,pref")); //$NON-NLS-1$ //$NON-NLS-2$
        CellConstraints cc = new CellConstraints();

        treePanel.add(pane, cc.xy(1, 1));

        ResultViewFilterPanel filterView = new ResultViewFilterPanel(filteredModel);
        treePanel.add(filterView.getView(), cc.xy(1, 3));
    }

    /**
     * Only a single selected output counts; zero or several outputs leave selectedRef null.
     */
    protected void storeSelectedOutputReferences() {
        List<OutputReference> refs = getSelectedOutputReferences();
        if (refs.size()==1) {
            selectedRef = refs.get(0);
        }
        else {
            selectedRef = null;
        }
    }

    /**
     * Non-output nodes in the selection are skipped, so one output selected together with a group
     * node still yields a single reference.
     */
    private List<OutputReference> getSelectedOutputReferences() {
        List<OutputReference> refs = new ArrayList<OutputReference>();
        TreeSelectionModel model = tree.getSelectionModel();
        TreePath[] paths = model.getSelectionPaths();
        if (paths!=null) {
            for (TreePath path : paths) {
                Object o = GUIUtil.getUserObject(path);
                if (o instanceof OutputReference) {
                    refs.add((OutputReference)o);
                }
            }
        }
        return refs;
    }

    @Override
    public void showDialog() {
        validateActions();
        super.showDialog();
    }

    /**
     * OK is enabled only when exactly one output is selected and it passes checkDims.
     */
    public void validateActions() {
        // Example: with two outputs selected, sel has size 2, ok becomes false and checkDims is
        // not called.
        List<OutputReference> sel = getSelectedOutputReferences();
        boolean ok = true;
        ok &= sel.size()==1;
        if (sel.size()==1) {
            OutputReference out = sel.get(0);
            ok &= checkDims(out);
        }
        getConfirmPanel().setOkEnabled(ok);
    }

    private boolean checkDims(OutputReference out) {
        // every output is currently accepted
        return true;
    }

    @Override
    public void cancel() {
        // Clearing confirmedRef makes getSelectedLink return an empty link after a cancel.
        confirmedRef = null;
        super.cancel();
    }

    @Override
    public void confirm() {
        confirmedRef = selectedRef;
        super.confirm();
    }
}
