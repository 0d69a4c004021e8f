/*
 * Shows the enabled sensitivity-analysis parameters chosen for the selected project, or for its
 * selected scenario, in a vertically laid out parameter editor. Its value table is limited to the
 * VALUE, MIN, MAX and PDF columns. getData collects and sorts the parameters of the selection
 * manager's current project. readValues narrows the table headers before handing a parameter to
 * the inherited reader.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.parameterValuesView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JPanel;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.valuecontainer.MultiDimensionalValueContainerEntryModel;
import se.belbezo.ecolego.ui.workbench.editors.AbstractValuePanel;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.player.ui.view.parameter.AbstractPlayerDataView;
import se.belbezo.player.ui.view.parameter.PlayerParameterView;

public class ParameterEditorView extends PlayerParameterView {

	@Override
	public void createContent() {
		// The vertical layout is set before the inherited content is built.
		this.setLayout( AbstractPlayerDataView.ELayout.VERTICAL );
		super.createContent();
	}

	protected JPanel buildValuePanel() {
		return (JPanel)getValueP().getView();
	}

	protected List<EcolegoParameter> getData() {
		EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
		if ( project == null ) {
			return Collections.emptyList();
		}
		SensitivityAnalysisSettings rootSettings = project.getDataModel().getSensitivityAnalysisSettings();
		Scenario sc = rootSettings.getSelectedScenario();
		Set<EcolegoParameter> set = new TreeSet<EcolegoParameter>();
		Set<InventoryReference> inv;
		// A selected scenario's own sensitivity settings take precedence; without a scenario, the
		// project-level parameter selection is used.
		if ( sc != null) {
			inv = sc.getSensitivityAnalysisSettings().getSelectedParameters();			
		} else {
			inv = rootSettings.getSelectedParameters();
		}
		// Only enabled entries that are EcolegoParameter instances are kept. The TreeSet orders
		// them by their natural ordering and drops duplicates, so two references to the same
		// parameter give a single row.
		for ( InventoryReference r : inv ) {
			IEntryDataObject<?, ?> p = r.getInventory();
			if ( p.isEnabled() ) {
				if ( p instanceof EcolegoParameter ) {
					set.add( (EcolegoParameter)p );
				}
			}
		}
		// The result is a new list in sorted order, so callers may modify it; the empty list
		// returned when no project is selected is immutable.
		List<EcolegoParameter> ret = new ArrayList<EcolegoParameter>();
		ret.addAll( set );
		return ret;
	}

	@Override
	public void readValues(EntryDataObject<?> p) {
		AbstractValuePanel valueP =(AbstractValuePanel)getValueP(); 
		MultiDimensionalValueContainerEntryModel tableModel = (MultiDimensionalValueContainerEntryModel)valueP.getTableModel();
		// The header filter is applied even when p is null, so the table is narrowed to these four
		// columns in every case; the inherited reader runs only for a non-null parameter.
		tableModel.setHeaderFilter(Arrays.asList(new String[] {
				EcolegoLabels.VALUE, EcolegoLabels.MIN, EcolegoLabels.MAX, EcolegoLabels.PDF		
		}));
		if (p != null) {
		super.readValues(p);
		}
	}

}
