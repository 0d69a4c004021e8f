/*
 * Gathers the presentation-side models of one data model (document, tree-connection matrix, graph,
 * chart, tables and report settings) and turns change events from any of them into a modification
 * notice. One ModifiedHandler instance listens to every sub-model. The document, chart and tables
 * models also feed eventRelayer, which re-fires their property events to this object's own
 * listeners. Each setter unhooks these listeners from the old sub-model before hooking the new
 * one, so a replaced model stops reporting here. The constructor creates the sub-models in a fixed
 * order and enables the modified delegate only after the last one exists.
 */
package se.belbezo.ecolego.presentation.model;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.domain.common.ModifiedDelegate;
import se.belbezo.facilialib.domain.model.PropertyChangeEventRelayer;
import se.belbezo.facilialib.gui.event.ConnectionModelEvent;
import se.belbezo.facilialib.gui.event.IConnectionModelListener;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;

public class PresentationModel implements IModelNode {
    private DataModel dataModel;
    private PresentationObjectFactory factory;

    private MatrixTreeConnectionModel treeConnectionModel;

    private ChartModel chartModel;

    private TablesModel tablesModel;

    private DocumentModel documentModel;

    private ReportSettings reportModel;

    private EcolegoGraph graphModel;

    /**
     * Backs the public listener methods, and it is the target that eventRelayer re-fires sub-model
     * property events into.
     */
    BelbezoPropertyChangeSupport support;

    /**
     * One instance is shared by all sub-models, so every kind of event they raise ends in
     * notifyModified.
     */
    ModifiedHandler modifiedHandler;
    private final PropertyChangeListener eventRelayer;
    private final ModifiedDelegate modifiedDelegate;

    /**
     * These two fields hold the creation mode and graph silence that setSilent(true) replaced, so
     * that setSilent(false) can put them back.
     */
    private MatrixTreeConnectionModel.CreationMode oldCreationMode;
    private boolean oldGraphSilent;

    /**
     * The factory and document model are created before the matrix and graph models. The delegate
     * is enabled last.
     */
    public PresentationModel(DataModel dataModel) {
	this.dataModel = dataModel;
	support = new BelbezoPropertyChangeSupport(this);
	eventRelayer = new PropertyChangeEventRelayer(support);
	modifiedHandler = new ModifiedHandler();
	modifiedDelegate = new ModifiedDelegate(this);
	createFactory();
	createDocumentModel();
	createMatrixModel(dataModel);
	createGraphModel(dataModel);
	createChartModel();
	createTablesModel();
	createReportSettings();
	modifiedDelegate.setEnabled(true);
    }

    public void notifyModified() {
	modifiedDelegate.notifyModified();
    }

    public long getModificationDate() {
	return modifiedDelegate.getModificationDate();
    }

    public void setModificationDate(long modificationDate) {
	modifiedDelegate.setModificationDate(modificationDate);
    }

    /**
     * Calls are meant to come in true/false pairs. A second true before false would save the
     * already silenced values, and the following false would then restore silence. While silent,
     * the tree-connection model creates nothing and the graph is silenced.
     */
    public void setSilent(boolean silent) {
	if (silent) {
	    oldCreationMode = treeConnectionModel.getCreationMode();
	    oldGraphSilent = graphModel.isSilent();
	    treeConnectionModel
		    .setCreationMode(MatrixTreeConnectionModel.CreationMode.CREATE_NOTHING);
	    graphModel.setSilent(true);
	} else {
	    treeConnectionModel.setCreationMode(oldCreationMode);
	    graphModel.setSilent(oldGraphSilent);
	}
    }

    @Override
    public void accept(IVisitor v) {
    }

    protected void createReportSettings() {
	setReportSettings(new ReportSettings());
    }

    protected void createTablesModel() {
	setTablesModel(new TablesModel(this));
    }

    protected void createChartModel() {
	setChartModel(new ChartModel(this));
    }

    protected void createMatrixModel(DataModel dataModel) {
	setTreeConnectionModel(new MatrixTreeConnectionModel(dataModel));
    }

    protected void createGraphModel(DataModel dataModel) {
	setGraphModel(new EcolegoGraph(dataModel));
    }

    protected void createDocumentModel() {
	setDocumentModel(new DocumentModel(this));
    }

    protected void createFactory() {
	factory = new PresentationObjectFactory(this);
    }

    public void setParent(IModelNode parent) {
    }

    @Override
    public ValidationResult getValidationResult() {
	return null;
    }

    @Override
    public Severity getValidationState() {
	return null;
    }

    public void invalidate() {
    }

    public boolean isValidated() {
	return false;
    }

    @Override
    public void setValidationResult(ValidationResult result) {
    }

    /**
     * Forwards to the document, tables, chart and graph models in that order, skipping any that
     * are null. The tree-connection model and report settings get no call.
     */
    public void addNotify() {
	// call special methods for interested objects
	if (documentModel != null) {
	    documentModel.addNotify();
	}
	if (tablesModel != null) {
	    tablesModel.addNotify();
	}
	if (chartModel != null) {
	    chartModel.addNotify();
	}
	if (graphModel != null) {
	    graphModel.addNotify();
	}
    }

    /**
     * Mirrors addNotify with the same four models in the same order.
     */
    public void removeNotify() {
	// call special methods for interested objects
	if (documentModel != null) {
	    documentModel.removeNotify();
	}
	if (tablesModel != null) {
	    tablesModel.removeNotify();
	}
	if (chartModel != null) {
	    chartModel.removeNotify();
	}
	if (graphModel != null) {
	    graphModel.removeNotify();
	}
    }

    /**
     * The shared handler is registered both as a connection listener and as a tree listener, so
     * structural tree edits and connection edits both count as modifications.
     */
    public void setTreeConnectionModel(
	    MatrixTreeConnectionModel treeConnectionModel) {
	if (this.treeConnectionModel != null) {
	    this.treeConnectionModel.removeConnectionModelListener(modifiedHandler);
	    this.treeConnectionModel.removeTreeModelListener(modifiedHandler);
	}
	this.treeConnectionModel = treeConnectionModel;
	if (this.treeConnectionModel != null) {
	    this.treeConnectionModel.addConnectionModelListener(modifiedHandler);
	    this.treeConnectionModel.addTreeModelListener(modifiedHandler);
	}
    }

    /**
     * The graph is given this object as its parent, and the link is cleared on the old graph. A
     * null event name in addListener subscribes the handler to every event the graph fires.
     */
    public void setGraphModel(EcolegoGraph graphModel) {
	if (this.graphModel != null) {
	    this.graphModel.setParent(null);
	    this.graphModel.removeListener(modifiedHandler);
	}
	this.graphModel = graphModel;
	if (this.graphModel != null) {
	    this.graphModel.setParent(this);
	    this.graphModel.addListener(null, modifiedHandler);
	}
    }

    public void setChartModel(ChartModel chartModel) {
	if (this.chartModel != null) {
	    this.chartModel.removePropertyChangeListener(modifiedHandler);
	    this.chartModel.removePropertyChangeListener(eventRelayer);
	}
	this.chartModel = chartModel;
	if (this.chartModel != null) {
	    this.chartModel.addPropertyChangeListener(modifiedHandler);
	    this.chartModel.addPropertyChangeListener(eventRelayer);
	}
    }

    public void setDocumentModel(DocumentModel documentModel) {
	if (this.documentModel != null) {
	    this.documentModel.removePropertyChangeListener(modifiedHandler);
	    this.documentModel.removePropertyChangeListener(eventRelayer);
	}
	this.documentModel = documentModel;
	if (this.documentModel != null) {
	    this.documentModel.addPropertyChangeListener(modifiedHandler);
	    this.documentModel.addPropertyChangeListener(eventRelayer);
	}
    }

    /**
     * Besides the modified handler, the settings object is linked to this model as its parent, and
     * the link is cleared on the old one.
     */
    public void setReportSettings(ReportSettings reportModel) {
	if(this.reportModel != null) {
	    this.reportModel.removePropertyChangeListener(modifiedHandler);
	    this.reportModel.removePropertyChangeListener(eventRelayer);
	    this.reportModel.setParent(null);
	}
	this.reportModel = reportModel;
	if(this.reportModel != null) {
	    this.reportModel.addPropertyChangeListener(modifiedHandler);
	    this.reportModel.setParent(this);
	}
    }
    
    public void setTablesModel(TablesModel tablesModel) {
	if (this.tablesModel != null) {
	    this.tablesModel.removePropertyChangeListener(modifiedHandler);
	    this.tablesModel.removePropertyChangeListener(eventRelayer);
	}
	this.tablesModel = tablesModel;
	if (this.tablesModel != null) {
	    this.tablesModel.addPropertyChangeListener(modifiedHandler);
	    this.tablesModel.addPropertyChangeListener(eventRelayer);
	}
    }

    public ReportSettings getReportSettings() {
	return reportModel;
    }
    
    public DocumentModel getDocumentModel() {
	return documentModel;
    }

    public MatrixTreeConnectionModel getTreeConnectionModel() {
	return treeConnectionModel;
    }

    public GUID getGUID() {
	return null;
    }

    /**
     * Returns the project that owns the data model, or null when no data model is set.
     */
    public EcolegoProject getParent() {
	return (dataModel != null) ? dataModel.getParent() : null;
    }

    public DataModel getDataModel() {
	return dataModel;
    }

    /**
     * Only the reference is replaced. The matrix and graph models built from the constructor's
     * data model are not rebuilt.
     */
    public void setDataModel(DataModel dataModel) {
	this.dataModel = dataModel;
    }

    public ChartModel getChartModel() {
	return chartModel;
    }

    public TablesModel getTablesModel() {
	return tablesModel;
    }

    public PresentationObjectFactory getFactory() {
	return factory;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
	support.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName,
	    PropertyChangeListener listener) {
	support.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
	support.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName,
	    PropertyChangeListener listener) {
	support.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Does no filtering by event kind or property name: every callback marks the model modified.
     */
    private class ModifiedHandler implements PropertyChangeListener,
	    IConnectionModelListener, TreeModelListener, mxEventSource.mxIEventListener {
	public void propertyChange(PropertyChangeEvent evt) {
	    notifyModified();
	}

	public void connectionsChanged(ConnectionModelEvent e) {
	    notifyModified();
	}

	public void treeNodesChanged(TreeModelEvent e) {
	    notifyModified();
	}

	public void treeNodesInserted(TreeModelEvent e) {
	    notifyModified();
	}

	public void treeNodesRemoved(TreeModelEvent e) {
	    notifyModified();
	}

	public void treeStructureChanged(TreeModelEvent e) {
	    notifyModified();
	}

	public void invoke(Object sender, mxEventObject evt) {
	    notifyModified();
	}
    }

    /**
     * Returns the presentation model for the specified node. This method will
     * search the tree for a presentation model. It will return
     * <code>null</code> if no presentation model can be found.
     */
    public static final PresentationModel getPresentationModel(IModelNode node) {
        // Walks up getParent links until it meets a PresentationModel or runs out of parents. The
        // depth of the recursion equals the distance to that model.
        if (node != null) {
            if (node instanceof PresentationModel) {
                return (PresentationModel) node;
            }
            return getPresentationModel(node.getParent());
        }
        return null;
    }

    /**
     * @return Returns the graphModel.
     */
    public EcolegoGraph getGraphModel() {
	return graphModel;
    }
}
