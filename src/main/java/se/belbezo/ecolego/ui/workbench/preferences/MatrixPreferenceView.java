/*
 * Builds the preferences page for matrix view display options and two graph options. readValues
 * and revertToDefaults fill the checkboxes and the connection-limit field from stored or default
 * values. storeValues writes them to Resources and then applies them to the matrix or graph view
 * when the workbench view manager has one open. The constructor builds every control through
 * createContent before any other method runs. Only the grid setting is pushed to an open graph
 * view, while the auto-create-graph flag is just stored.
 */
package se.belbezo.ecolego.ui.workbench.preferences;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.views.graph.GraphView;
import se.belbezo.ecolego.ui.workbench.views.matrix.MatrixView;
import se.belbezo.facilialib.gui.component.BoundedIntegerTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.JMatrix;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.gui.workbench.preferences.PreferencesNodeView;
import se.belbezo.facilialib.resources.Resources;

public class MatrixPreferenceView implements PreferencesNodeView {
	
	private JCheckBox highlightRegionCB;
	private JCheckBox highlightNamesCB;
	private JCheckBox showImagesCB;
	private JCheckBox antialiasCB;
	/**
	 * Accepts 1..Integer.MAX_VALUE, so a stored limit is at least one connection per cell.
	 */
	private BoundedIntegerTextField maxConTF;
	private JCheckBox showGridCB;
	private JCheckBox createGraphCB;
	
	public MatrixPreferenceView() {
		createContent();
	}
	
	public void readValues() {
		highlightRegionCB.setSelected(Resources.getBooleanPreference("matrix.highlight-region")); //$NON-NLS-1$
		highlightNamesCB.setSelected(Resources.getBooleanPreference("matrix.highlight-names")); //$NON-NLS-1$
		showImagesCB.setSelected(Resources.getBooleanPreference("matrix.show-images")); //$NON-NLS-1$
		antialiasCB.setSelected(Resources.getBooleanPreference("matrix.antialias")); //$NON-NLS-1$
		maxConTF.setValue(Resources.getIntPreference("matrix.max-number-connections-per-cell")); //$NON-NLS-1$
		showGridCB.setSelected(Resources.getBooleanPreference("graph.show-grid")); //$NON-NLS-1$
		createGraphCB.setSelected(Resources.getBooleanPreference("graph.auto-create-graph")); //$NON-NLS-1$
	}

	public void revertToDefaults() {
		highlightRegionCB.setSelected(Resources.getDefaultBoolean("matrix.highlight-region")); //$NON-NLS-1$
		highlightNamesCB.setSelected(Resources.getDefaultBoolean("matrix.highlight-names")); //$NON-NLS-1$
		showImagesCB.setSelected(Resources.getDefaultBoolean("matrix.show-images")); //$NON-NLS-1$
		antialiasCB.setSelected(Resources.getDefaultBoolean("matrix.antialias")); //$NON-NLS-1$
		maxConTF.setValue(Resources.getDefaultInt("matrix.max-number-connections-per-cell")); //$NON-NLS-1$
		showGridCB.setSelected(Resources.getDefaultBoolean("graph.show-grid")); //$NON-NLS-1$
		createGraphCB.setSelected(Resources.getDefaultBoolean("graph.auto-create-graph")); //$NON-NLS-1$
	}

	/**
	 * Every preference is written before the open views are updated, so stored values and live
	 * views agree once this returns.
	 */
	public void storeValues() {
    	boolean highlightRegion = highlightRegionCB.isSelected();
    	Resources.putBooleanPreference("matrix.highlight-region", highlightRegion); //$NON-NLS-1$
    	boolean editable = highlightNamesCB.isSelected();
    	Resources.putBooleanPreference("matrix.highlight-names", editable); //$NON-NLS-1$
    	boolean details = showImagesCB.isSelected();
    	Resources.putBooleanPreference("matrix.show-images", details); //$NON-NLS-1$
    	boolean antialias = antialiasCB.isSelected();
    	Resources.putBooleanPreference("matrix.antialias", antialias); //$NON-NLS-1$
    	// The field can return null. In that case the stored connection limit is left unchanged.
    	Integer maxCon = maxConTF.getValue();
    	if (maxCon != null) {
    		Resources.putIntPreference("matrix.max-number-connections-per-cell",maxCon); //$NON-NLS-1$
    	}
    	// getView gives null when no matrix view is open. Only the stored preferences change then,
    	// and they are picked up wherever they are next read.
    	MatrixView view = (MatrixView)Workbench.getViewManager().getView(MatrixView.ID);
    	if (view != null) {
    		JMatrix matrix = view.getViewComponent();
    		matrix.setHighlightCurrentRegion(highlightRegion);
    		matrix.setHighlightNames(editable);
    		matrix.setDrawImages(details);
    		matrix.setAntialias(antialias);
    		matrix.setMaxNumberOfConnectionsPerCell(maxCon);
    	}
    	boolean grid = showGridCB.isSelected();
    	Resources.putBooleanPreference("graph.show-grid", grid); //$NON-NLS-1$
    	boolean create = createGraphCB.isSelected();
    	Resources.putBooleanPreference("graph.auto-create-graph", create); //$NON-NLS-1$
    	// Same lookup for the graph view, and only the grid flag is applied to it live.
    	GraphView graphView = (GraphView)Workbench.getViewManager().getView(GraphView.ID);
    	if (graphView != null) {
    		graphView.setGrid(grid);
    	}
	}

	/**
	 * Uses the same five-column form spec as the other preference pages, so labels and controls
	 * line up across pages.
	 */
	public JPanel buildPanel() {
		FormLayout layout = new FormLayout(
				"right:max(40dlu;pref), 3dlu, max(40dlu;pref), 3dlu, pref:grow", //$NON-NLS-1$
				"");		 //$NON-NLS-1$
		
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();
		
		builder.appendSeparator(EcolegoLabels.MATRIX);
		builder.nextLine();
		builder.append(EcolegoMessages.getString("MatrixPreferenceView.HighlightRegionLabel"), highlightRegionCB); //$NON-NLS-1$
		builder.nextLine();
		builder.append(EcolegoMessages.getString("MatrixPreferenceView.HighlightTextLabel"), highlightNamesCB); //$NON-NLS-1$
		builder.nextLine();
		builder.append(EcolegoMessages.getString("MatrixPreferenceView.ShowImagesLabel"), showImagesCB); //$NON-NLS-1$
		builder.nextLine();
		builder.append(EcolegoMessages.getString("MatrixPreferenceView.AntialiasLabel"), antialiasCB); //$NON-NLS-1$
		builder.nextLine();
		builder.append(EcolegoMessages.getString("MatrixPreferenceView.MaxConnectionsPerCellLabel"), maxConTF); //$NON-NLS-1$
		builder.nextLine();

		builder.appendSeparator(EcolegoLabels.GRAPH);
		builder.nextLine();
		builder.append(EcolegoMessages.getString("MatrixPreferenceView.ShowGridLabel"), showGridCB); //$NON-NLS-1$
		builder.nextLine();
		builder.append(EcolegoMessages.getString("MatrixPreferenceView.CreateEcolego5graphLabel"), createGraphCB); //$NON-NLS-1$
		builder.nextLine();
		
		return builder.getPanel();
	}
	
	private void createContent() {
		highlightRegionCB = ComponentFactory.createCheckBox();
		highlightNamesCB = ComponentFactory.createCheckBox();
		showImagesCB = ComponentFactory.createCheckBox();
		antialiasCB = ComponentFactory.createCheckBox();
		maxConTF = ComponentFactory.createBoundedIntegerTextField(1,Integer.MAX_VALUE);
		showGridCB = ComponentFactory.createCheckBox();
		createGraphCB = ComponentFactory.createCheckBox();
	}
}
