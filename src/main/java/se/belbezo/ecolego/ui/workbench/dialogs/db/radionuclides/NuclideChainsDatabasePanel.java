/*
 * Displays the decay chain of one selected nuclide in two tabs: an editable original chart and a
 * read-only preview chart that is rebuilt from the original's model on every change.
 * setSelectedNuclide loads the chain from the radionuclide database into the original chart model,
 * and the change listener then regenerates the preview. getSelectedChain and addToModel both work
 * from that preview. addToModel copies the chain's nuclides and decay pairs into the DataModel,
 * skips ones already there, relinks each copied pair to nuclides held by the model, and then shows
 * what was added. The canAdd flag is recomputed after each change of database, model or selection.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.radionuclides;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.material.MaterialBeanModel;
import se.belbezo.ecolego.ui.workbench.views.nuclidedecay.NuclideDecayBeanModel;
import se.belbezo.facilialib.collections.DefaultListenableList;
import se.belbezo.facilialib.db.IDatabase;
import se.belbezo.facilialib.db.IRadionuclideDatabase;
import se.belbezo.facilialib.domain.NuclideDecayPair;
import se.belbezo.facilialib.domain.common.DomainUtil;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.model.NuclideDecayModel;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.decaychart.NuclideChainChart;
import se.belbezo.facilialib.gui.component.decaychart.NuclideChainChartModel;
import se.belbezo.facilialib.gui.component.table.BeanTableModelAdapter;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.util.CollectionUtil;

public class NuclideChainsDatabasePanel extends AbstractPanel implements INuclideDatabasePanel
{
	/**
	 * Model of the editable chart. The preview and the chain imported by addToModel are both
	 * derived from it.
	 */
	private NuclideChainChartModel chartModel;
	private NuclideChainChart chart;
	private NuclideChainChartModel previewChartModel;
	private NuclideChainChart previewChart;
	private List<ChangeListener> listeners;
	private IRadionuclideDatabase db;
	private DataModel dataModel;
	/**
	 * True only while the original chart holds nuclide infos and a DataModel is set, as kept by
	 * checkCanAdd.
	 */
	private boolean canAdd;
	
	@Override
	public JComponent createView()
	{
		// The original panel must be built first, because the preview panel registers its listener
		// on the chartModel created here.
		JPanel originalP = createOriginalChartPanel();
		JPanel previewP = createPreviewChartPanel();
				
		JTabbedPane pane = ComponentFactory.createTabbedPane();
		pane.setTabPlacement(JTabbedPane.BOTTOM);
		pane.addTab(EcolegoLabels.ORIGINAL,originalP);
		pane.addTab(EcolegoLabels.PREVIEW,previewP);
		return pane;
	}
	
	/**
	 * Replaces the original chart's chain with the database chain of n, or with an empty chain
	 * when n is null. A failed lookup, including one made before setDatabase, is reported through
	 * the exception dialog and does not change the chart. canAdd is refreshed in every case.
	 */
	public void setSelectedNuclide(INuclide n)
	{
		if(n!=null)
		{	
			try
			{
				NuclideDecayModel decayModel = null;
				decayModel = db.getDecayChain(n);
				chartModel.setNuclideDecayChain(decayModel);
			}
			catch(Exception ex)
			{
				exception(String.format(EcolegoMessages.getString("NuclideChainsDatabasePanel.CouldNotCreateDecayChainErrorDialogMessage"),n), ex);
			}
		}
		else
		{
			chartModel.setNuclideDecayChain(new NuclideDecayModel());
		}
		checkCanAdd();
	}
	
	JPanel createOriginalChartPanel()
	{
		JPanel panel = ComponentFactory.createPanel(new BorderLayout());
		panel.add(ComponentFactory.createLabel(EcolegoLabels.ORIGINAL),BorderLayout.NORTH);
		
		chartModel = new NuclideChainChartModel();
		chart = new NuclideChainChart(chartModel);
		chart.setEditable(true);
					
		panel.add(ComponentFactory.createScrollPane(chart),BorderLayout.CENTER);
		return panel;
	}

	JPanel createPreviewChartPanel()
	{
		JPanel panel = ComponentFactory.createPanel(new BorderLayout());
		panel.add(ComponentFactory.createLabel(EcolegoLabels.PREVIEW),BorderLayout.NORTH);
		
		previewChartModel = new NuclideChainChartModel();
		previewChart = new NuclideChainChart(previewChartModel);
		previewChart.setEditable(false);
					
		// Keeps the preview in step: each change event from the editable model recomputes the
		// preview chain and pushes it into the read-only chart.
		chartModel.addChangeListener(new ChangeListener()
		{			
			@Override
			public void stateChanged(ChangeEvent e)
			{
				NuclideDecayModel preview = chartModel.createPreview();
				previewChartModel.setNuclideDecayChain(preview);
			}
		});
		
		panel.add(ComponentFactory.createScrollPane(previewChart),BorderLayout.CENTER);
		return panel;
	}
	
	/**
	 * The cast requires a radionuclide database. Like setModel, this calls checkCanAdd, which
	 * reads chartModel, so createView must have run before either setter.
	 */
	@Override
	public void setDatabase(IDatabase db) 
	{
		this.db = (IRadionuclideDatabase) db;
		checkCanAdd();
	}
	
	@Override
	public void setModel(DataModel dataModel) 
	{
		this.dataModel = dataModel;
		checkCanAdd();
	}
	
	/**
	 * Returns the preview built from the edited chart rather than the chain as loaded, so edits
	 * made in the original chart are what addToModel imports.
	 */
	public NuclideDecayModel getSelectedChain()
	{
		return chartModel.createPreview();
	}

	private void checkCanAdd()
	{
		setCanAdd(!CollectionUtil.isEmpty(chartModel.getNuclideInfos()) && dataModel!=null);		
	}

	public void addToDatabase() 
	{
	}

	/**
	 * Needs a DataModel, which getCanAdd reports. Validation is switched off while adding and is
	 * restored to its former state in the finally block, even if an add throws. The nuclides and
	 * pairs lists collect only the objects actually added, for the result dialog.
	 */
	@Override
	public void addToModel()
	{
		boolean wasEnabled = dataModel.isValidationEnabled();
		List<IMaterial> nuclides = new DefaultListenableList<IMaterial>();
		List<NuclideDecayPair> pairs = new DefaultListenableList<NuclideDecayPair>();
		try {
			
			dataModel.setValidationEnabled(false);
			NuclideDecayModel chainModel = getSelectedChain();
			for (INuclide n : chainModel.getNuclides()) {
				// Add if not exist. For materials, identity is tested by name!
				if (dataModel.getMaterialModel().getByName(n.getName()) == null) {
					// The clone, not the chain's own nuclide, receives the model's decay unit and
					// is added to the model.
					INuclide clone = DataObjectFactory.clone(n);
					clone.setUnit(dataModel.getMaterialModel().getDecayUnit());
					dataModel.getMaterialModel().add(clone);
					nuclides.add(clone);
				} 
			}
			// Pairs are tested with contains, not by name. Example: for a chain A to B where A
			// already exists in the model, the loop above clones only B, so the cloned pair takes
			// its parent A from the material model and its daughter from the new clone of B.
			for (NuclideDecayPair pair : chainModel) {
				if (!dataModel.getNuclideDecayModel().contains(pair)) {
					NuclideDecayPair clone = DataObjectFactory.clone(pair);

					// Relink to the nuclides in the model
					String parentName = clone.getParentNuclide().getName();
					INuclide parent = (INuclide) DomainUtil.getByName(parentName, nuclides);
					if (parent != null) {
						clone.setParentNuclide(parent);
					} else {
						clone.setParentNuclide((INuclide) dataModel.getMaterialModel().getByName(parentName));
					}

					String daughterName = clone.getDaughterNuclide().getName();
					INuclide daughter = (INuclide) DomainUtil.getByName(daughterName, nuclides);
					if (daughter != null) {
						clone.setDaughterNuclide(daughter);
					} else {
						clone.setDaughterNuclide((INuclide) dataModel.getMaterialModel().getByName(daughterName));
					}
					dataModel.getNuclideDecayModel().add(clone);
					pairs.add(clone);
				}
			} 
		} finally {
			dataModel.setValidationEnabled(wasEnabled);
		}
		
		// Both lists are empty only when every nuclide and pair of the chain already existed. That
		// case shows an error dialog, and any other case lists the additions in two read-only
		// tables.
		if ((nuclides.size() <= 0) && (pairs.size() <= 0)) {
			String title = EcolegoMessages.getString("NuclideChainsDatabasePanel.NothingImportedDialogMessage");
			String message = EcolegoMessages.getString("NuclideChainsDatabasePanel.NothingImportedExistingIgnoredDialogMessage");
			Dialogs.error(title,message);
		} else {
			// One column at least 600 pixels wide. The rows hold the nuclide separator, its 200
			// dlu table, a gap, the pair separator and its table, matching the cc.xy rows used
			// below.
			FormLayout layout = new FormLayout("600:grow", "pref,200dlu,3dlu,pref,200dlu");
			PanelBuilder builder = new BelbezoPanelBuilder(layout);
			CellConstraints cc = new CellConstraints();

			BeanTableModelAdapter<IMaterial> nuclideTM = new BeanTableModelAdapter<IMaterial>(new MaterialBeanModel());
			nuclideTM.setBeans(nuclides);
			nuclideTM.setEditable(false);
			builder.addSeparator(EcolegoLabels.RADIONUCLIDES, cc.xy(1, 1));
			builder.add(ComponentFactory.createScrollPane(ComponentFactory.createTable(nuclideTM)), cc.xy(1, 2));

			BeanTableModelAdapter < NuclideDecayPair> pairTM = new BeanTableModelAdapter<NuclideDecayPair>(new NuclideDecayBeanModel());
			pairTM.setBeans(pairs);
			pairTM.setEditable(false);
			builder.addSeparator(EcolegoMessages.getString("NuclideChainsDatabasePanel.DecayPairsSeparator"), cc.xy(1, 4));
			builder.add(ComponentFactory.createScrollPane(ComponentFactory.createTable(pairTM)), cc.xy(1, 5));

			JOptionPane.showMessageDialog(EcolegoWorkbench.getFrame(), builder.getPanel(), EcolegoMessages.getString("NuclideChainsDatabasePanel.ImportedDialogMessage"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	@Override
	public boolean getCanAdd() 
	{
		return canAdd;
	}
	
	private void setCanAdd(boolean canAdd)
	{
		boolean old = this.canAdd;
		this.canAdd=canAdd;
	}
}
