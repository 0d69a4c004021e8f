/*
 * Lets the user pick parameter references for a sensitivity analysis from a filtered, groupable
 * tree and writes the picks back to SensitivityAnalysisSettings. readValues loads the settings'
 * project into a ParameterTreeModel, sets the group model and current selection, and reinitialises
 * the valid-values filter. Selection changes in the tree panel arrive as "selected-results"
 * events, and storeValues saves them. A checkbox adds or removes a filter that hides references
 * lacking the value, PDF or min/max data the analysis requires. The panel also listens to the
 * selected project's block model and rereads the settings whenever it fires.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.parameterSelectionView;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.GroupModel;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.ecolego.domain.util.ScenarioIndexWrapper;
import se.belbezo.ecolego.domain.validation.AnalysisRequirementSelector;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.FilteredTreeSelectPanel;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;

public class ParametersPanel extends AbstractPanel {

	class DataModelChangedHandler implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent ev) {
			// Rereads from the current settings field; when that is null the tree and selection
			// are cleared.
			readValues(settings);
		}
	}

	/**
	 * Final, so the same instance added to one project's block model can be removed from it in
	 * notifyProjectChanged.
	 */
	private final PropertyChangeListener dataChangedHandler = new DataModelChangedHandler();

	private FilteredTreeSelectWithGroupingPanel selectP;

	private ParameterTreeModel treeModel;

	private ValidValuesFilter validValuesFilter;

	private PropertyChangeListener newSelectionHandler;

	private SensitivityAnalysisSettings settings;

	/**
	 * Decides which kinds of data hasValidValue demands; it is configured in initFilter.
	 */
	private final AnalysisRequirementSelector selector = new AnalysisRequirementSelector();

	/**
	 * Null when the settings have no scenario, and then references are checked with their own
	 * indices.
	 */
	private ScenarioIndexWrapper wrapper;

    public AbstractButton cbValidValuesFilter;

	private class ValidValuesFilter implements TreeModelTransformer.Filter<DefaultMutableTreeNode> {
		@Override
		public boolean acceptNode(TreePath parent, DefaultMutableTreeNode node, boolean leaf) {
			InventoryReference ir = (InventoryReference) node.getUserObject();
			return hasValidValue(ir);
		}
	}

	/**
	 * With a null source the selector keeps the analysis it already had, while the wrapper is
	 * always replaced, either by a new one or by null.
	 */
	public void initFilter(SensitivityAnalysisSettings source) {
		if (source != null)
			this.selector.setSensitivityAnalysis(source);
		Scenario scenario = DomainUtil.getScenarioForSettings(source);
		if (scenario != null) {
			this.wrapper = new ScenarioIndexWrapper(scenario, DataModel.getDataModel(scenario));
		} else
			this.wrapper = null;
	}

	private boolean hasValidValue(InventoryReference invref) {

		EcolegoParameter p = (EcolegoParameter) invref.getInventory();
		Object[] indices = invref.getIndices();
		// The shared wrapper is pointed at this parameter before wrap is called, so the indices
		// are translated for the right object.
		if (this.wrapper != null) {
			this.wrapper.setObject((EntryDataObject) invref.getInventory());
			indices = this.wrapper.wrap(indices);
		}
		// ok starts true and each required kind ANDs in a non-null check, so with no requirement
		// every reference passes. With PDF and min/max required, a parameter that has a PDF and a
		// minimum but no maximum is rejected.
		boolean ok = true;

		if (this.selector.isValue()) {
			ok &= PropertyHelper.getValue(p, indices) != null;
		}
		if (this.selector.isPdf()) {
			ok &= PropertyHelper.getPDF(p, indices) != null;
		}
		if (this.selector.isMinMax()) {
			ok &= PropertyHelper.getMinValue(p, indices) != null;
			ok &= PropertyHelper.getMaxValue(p, indices) != null;
		}
		return ok;
	}

	private class ValidValuesFilterHandler implements ItemListener {

		@Override
		public void itemStateChanged(ItemEvent e) {
			// The filter is removed before it is added, so each selected event re-applies it from
			// scratch.
			if (cbValidValuesFilter.isSelected()) {
				selectP.removeFilter(validValuesFilter);
				selectP.addFilter(validValuesFilter);
			} else
				selectP.removeFilter(validValuesFilter);
		}
	}

	public ParametersPanel() {
		EcolegoWorkbench.getSelectionManager().addPropertyChangeListener("selected-project", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				notifyProjectChanged((EcolegoProject) evt.getOldValue(), (EcolegoProject) evt.getNewValue());
			}
		});
		// The project already selected at construction is handled like a change from null.
		this.notifyProjectChanged(null, EcolegoWorkbench.getSelectionManager().getSelectedProject());
	}

	/**
	 * Moves the data-change listener from the old project's block model to the new one; a null
	 * project on either side skips that step.
	 */
	private void notifyProjectChanged(EcolegoProject old, EcolegoProject p) {
		if (old != null)
			old.getDataModel().getBlockModel().removePropertyChangeListener(dataChangedHandler);
		if (p != null)
			p.getDataModel().getBlockModel().addPropertyChangeListener(dataChangedHandler);
	}

	@Override
	protected void createActions() {
	}

	@Override
	protected JComponent createView() {
		// Returns null if createComponents has not run yet.
		return this.selectP;
	}

	@Override
	protected void createComponents() {

		this.validValuesFilter = new ValidValuesFilter();

        this.cbValidValuesFilter = ComponentFactory.createCheckBox(EcolegoMessages.getString("ParametersPanel.ValidParametersLabel"));
        this.cbValidValuesFilter.addItemListener(new ValidValuesFilterHandler());

		this.treeModel = new ParameterTreeModel();
		// Only InventoryReference objects pass this type filter; subsystem nodes do not.
		this.selectP = new FilteredTreeSelectWithGroupingPanel(new FilteredTreeSelectPanel.ITypeFilter() {
			@Override
			public boolean filter(Object o) {
				return o instanceof InventoryReference;
			}
		});
		this.newSelectionHandler = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				storeValues();
			}
		};
		// Every change of the panel's selected results is written to the settings through
		// storeValues.
		this.selectP.addPropertyChangeListener("selected-results", newSelectionHandler);
		this.selectP.setMode(FilteredTreeSelectPanel.EMode.MULTIPLE_RESULTS);
		this.selectP.setModel(this.treeModel);
        this.selectP.addFilterComponent(this.cbValidValuesFilter);
        // Selecting the box fires the item listener when it changes the state, which adds the
        // valid-values filter, so the filter starts switched on.
        this.cbValidValuesFilter.setSelected(true);
	}

	/**
	 * The selection is read from the panel every time but written only when settings are present.
	 */
	protected void storeValues() {
		List items = this.selectP.storeValues();
		if (this.settings != null)
			this.settings.setSelectedParameters(items);
	}

	public void readValues(SensitivityAnalysisSettings settings) {
		if (settings != null) {
			// The tree shows the project that owns these settings, which need not be the one
			// currently selected in the workbench.
			EcolegoProject project = settings.getDataModel().getParent();

			treeModel.setProject(project);
			this.settings = settings;
			if (this.settings != null) {
				this.selectP.setGroupModel(settings.getGroupModel());
			} else {
				this.selectP.setGroupModel(null);
			}
			// The stored selection is copied into a new list before it is handed to the panel.
			this.selectP.setSelectedObjects(new ArrayList<Object>(settings.getSelectedParameters()));
		} else {
			// With no settings the tree is emptied, the panel is disconnected and it receives an
			// empty group model.
			this.settings = null;
			treeModel.setProject(null);
			selectP.disconnect();
			this.selectP.setGroupModel(new GroupModel<InventoryReference>());
		}
		// Runs on both paths, so the filter always matches the settings just read, including null.
		this.initFilter(settings);

	}

	/**
	 * Re-applies the stored selection without rebuilding the tree; with no settings it clears the
	 * selection.
	 */
	public void invalidate() {
		if (this.settings != null)
			this.selectP.setSelectedObjects(new ArrayList<Object>(this.settings.getSelectedParameters()));
		else
			this.selectP.setSelectedObjects(new ArrayList<Object>());
	}

}
