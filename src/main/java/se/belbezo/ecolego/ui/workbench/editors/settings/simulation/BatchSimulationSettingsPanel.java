/*
 * Lets the user switch batch simulation on, choose how runs are grouped and set a minimum data
 * span, while a live preview lists the batches the current choices would produce. readValues loads
 * the settings with refreshing suppressed, then triggers a single refresh; after that, item
 * listeners on the controls update enabled states and refresh. Each refresh cancels any running
 * BatchesWorker and clears the list. In batch mode it then starts a new worker, which computes the
 * batches off the event thread and installs them in done. storeValues and release both cancel the
 * worker.
 */
package se.belbezo.ecolego.ui.workbench.editors.settings.simulation;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.concurrent.CancellationException;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingWorker;

import org.jdesktop.swingx.JXList;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.SimulationSettings;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.model.BatchSet;
import se.belbezo.ecolego.simulation.model.BatchSetFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.textfield.SettingTextField;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;

public class BatchSimulationSettingsPanel extends AbstractPanel {

	/**
	 * The most recent preview computation; refresh cancels it before replacing it.
	 */
	private SwingWorker<?, ?> batchWorker;
	private JLabel noBatchesL;
	private JXList previewL;
	private JCheckBox batchModeCB;
	private JRadioButton allCB;
	private JRadioButton independentOnlyCB;
	private JRadioButton materialsCB;
	private JRadioButton compartmentsCB;
	private JRadioButton decayChainCB;
	private SettingTextField minTimeSpanTF;
	/**
	 * Project the preview batches are built from; readValues takes it from the settings.
	 */
	public EcolegoProject project;
	/**
	 * True while readValues is loading values, so listener-triggered refreshes are skipped.
	 */
	private boolean silent;

	@Override
	protected JComponent createView() {
		final FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, max(40dlu;pref), 10dlu, pref,3dlu,0dlu:grow",
				"pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,0dlu:grow");

		final PanelBuilder builder = new BelbezoPanelBuilder(layout);

		final CellConstraints cc = new CellConstraints();
		builder.addSeparator(EcolegoLabels.SETTINGS, cc.xyw(1, 1, 3));

		builder.addLabel(SimulationSettings.SETTING_BATCH_MODE.getName(), cc.xy(1, 3));
		builder.add(batchModeCB, cc.xy(3, 3));

		builder.addLabel(Labels.ALL, cc.xy(1, 5));
		builder.add(allCB, cc.xy(3, 5));

		builder.addLabel(SimulationSettings.SETTING_BATCH_INDEPENDENT_ONLY.getName(), cc.xy(1, 7));
		builder.add(independentOnlyCB, cc.xy(3, 7));

		builder.addLabel(SimulationSettings.SETTING_BATCH_MERGE_COMPARTMENTS.getName(), cc.xy(1, 9));
		builder.add(compartmentsCB, cc.xy(3, 9));

		builder.addLabel(SimulationSettings.SETTING_BATCH_MERGE_MATERIALS.getName(), cc.xy(1, 11));
		builder.add(materialsCB, cc.xy(3, 11));

		builder.addLabel(SimulationSettings.SETTING_BATCH_MERGE_DECAY_CHAINS.getName(), cc.xy(1, 13));
		builder.add(decayChainCB, cc.xy(3, 13));

		builder.addLabel(SimulationSettings.SETTING_BATCH_MINIMUM_DATA_SPAN.getName(), cc.xy(1, 15));
		builder.add(minTimeSpanTF, cc.xy(3, 15));

		builder.addSeparator(EcolegoLabels.PREVIEW, cc.xyw(5, 1, 3));

		builder.addLabel(EcolegoMessages.getString("BatchSimulationSettingsPanel.NumberOfBatchesLabel"), cc.xy(5, 3));
		builder.add(noBatchesL, cc.xy(7, 3));

		builder.add(ComponentFactory.createScrollPane(previewL), cc.xywh(5, 5, 3, 11, "f,f"));

		builder.setDefaultDialogBorder();
		return builder.getPanel();
	}

	@Override
	protected void createComponents() {

		batchModeCB = ComponentFactory.createCheckBox();
		batchModeCB.setToolTipText(SimulationSettings.SETTING_BATCH_MODE.getDescription());

		// These five radio buttons join one ButtonGroup below, so selecting one deselects the
		// previous one.
		allCB = ComponentFactory.createRadioButton();
		materialsCB = ComponentFactory.createRadioButton();
		compartmentsCB = ComponentFactory.createRadioButton();
		decayChainCB = ComponentFactory.createRadioButton();
		minTimeSpanTF = ComponentFactory.createSettingTextField(SimulationSettings.SETTING_BATCH_MINIMUM_DATA_SPAN);
		independentOnlyCB = ComponentFactory.createRadioButton();

		independentOnlyCB.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(final ItemEvent e) {
				checkEnabled();
			}
		});

		final ButtonGroup group = new ButtonGroup();
		group.add(allCB);
		group.add(independentOnlyCB);
		group.add(compartmentsCB);
		group.add(decayChainCB);
		group.add(materialsCB);

		noBatchesL = ComponentFactory.createLabel();
		previewL = ComponentFactory.createList(new DefaultListModel());
		previewL.setSortable(false);

		batchModeCB.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(final ItemEvent e) {
				checkEnabled();
			}
		});

		// decayChainCB gets no handler, so a switch to it is seen only through the event of the
		// button losing selection. A switch between two handled buttons fires the handler twice,
		// and the second refresh cancels the first worker.
		final ItemListener refreshHandler = new RefreshHandler();

		allCB.addItemListener(refreshHandler);
		independentOnlyCB.addItemListener(refreshHandler);
		batchModeCB.addItemListener(refreshHandler);
		materialsCB.addItemListener(refreshHandler);
		compartmentsCB.addItemListener(refreshHandler);
	}

	protected void checkEnabled() {
		// Every other control follows the batch-mode box. The minimum span is also disabled when
		// independent-only grouping is chosen.
		final boolean batchSelected = batchModeCB.isSelected();
		allCB.setEnabled(batchSelected);
		independentOnlyCB.setEnabled(batchSelected);
		materialsCB.setEnabled(batchSelected);
		compartmentsCB.setEnabled(batchSelected);
		decayChainCB.setEnabled(batchSelected);
		noBatchesL.setEnabled(batchSelected);
		previewL.setEnabled(batchSelected);
		final boolean minTimeSpan = batchSelected && !independentOnlyCB.isSelected();
		minTimeSpanTF.setEnabled(minTimeSpan);
	}

	@Override
	public void release() {
		// Stops any preview computation before the base class releases the panel.
		GUIUtil.cancel(batchWorker, true);
		super.release();
	}

	public void readValues(final SimulationSettings settings) {
		try {
			silent = true;
			project = EcolegoProject.getProject(settings);
			// All is selected first as the default, because setSelected(false) on a grouped radio
			// button changes nothing; All stays chosen unless a later setting is true. If several
			// are true, the last one applied wins: compartments and decay chains both true leaves
			// decay chains selected.
			allCB.setSelected(true);
			batchModeCB.setSelected(settings.getSetting(SimulationSettings.SETTING_BATCH_MODE).booleanValue());
			independentOnlyCB.setSelected(settings.getSetting(SimulationSettings.SETTING_BATCH_INDEPENDENT_ONLY).booleanValue());
			compartmentsCB.setSelected(settings.getSetting(SimulationSettings.SETTING_BATCH_MERGE_COMPARTMENTS).booleanValue());
			materialsCB.setSelected(settings.getSetting(SimulationSettings.SETTING_BATCH_MERGE_MATERIALS).booleanValue());
			decayChainCB.setSelected(settings.getSetting(SimulationSettings.SETTING_BATCH_MERGE_DECAY_CHAINS).booleanValue());
			minTimeSpanTF.setValue(settings.getSetting(SimulationSettings.SETTING_BATCH_MINIMUM_DATA_SPAN));
		} finally {
			silent = false;
		}
		// One refresh after loading, now that silent is cleared, instead of one per changed
		// control.
		refresh();
	}

	public void storeValues(final SimulationSettings settings) {
		// Stops the preview before the chosen values are written back.
		GUIUtil.cancel(batchWorker);
		settings.putSetting(SimulationSettings.SETTING_BATCH_MODE, Boolean.valueOf(batchModeCB.isSelected()));
		settings.putSetting(SimulationSettings.SETTING_BATCH_INDEPENDENT_ONLY, Boolean.valueOf(independentOnlyCB.isSelected()));
		settings.putSetting(SimulationSettings.SETTING_BATCH_MERGE_COMPARTMENTS, Boolean.valueOf(compartmentsCB.isSelected()));
		settings.putSetting(SimulationSettings.SETTING_BATCH_MERGE_MATERIALS, Boolean.valueOf(materialsCB.isSelected()));
		settings.putSetting(SimulationSettings.SETTING_BATCH_MERGE_DECAY_CHAINS, Boolean.valueOf(decayChainCB.isSelected()));
		settings.putSetting(SimulationSettings.SETTING_BATCH_MINIMUM_DATA_SPAN, minTimeSpanTF.getDouble());
	}

	protected void refresh() {
		// Skipped while readValues is loading; readValues calls refresh once at the end.
		if (!silent) {
			GUIUtil.cancel(batchWorker);
			((DefaultListModel) previewL.getModel()).removeAllElements();
			// With batch mode off the list stays empty and the count label keeps its previous
			// text.
			if (batchModeCB.isSelected()) {
				noBatchesL.setText(Labels.dottify(Labels.CALCULATING));
				batchWorker = new BatchesWorker();
				batchWorker.execute();
			}
		}
	}

	private class RefreshHandler implements ItemListener {

		@Override
		public void itemStateChanged(final ItemEvent e) {
			checkEnabled();
			refresh();
		}
	}

	/**
	 * Builds the batch list on a background thread from the project and the radio selections, then
	 * swaps it into the list on the event thread in done.
	 */
	private class BatchesWorker extends SwingWorker<DefaultListModel, Void> {

		@Override
		protected DefaultListModel doInBackground() throws Exception {
			final BatchSetFactory factory = new BatchSetFactory(project);
			// Uses the radio selections as they are when the background work runs.
			final BatchSet set = factory.createBatches(independentOnlyCB.isSelected(), compartmentsCB.isSelected(), materialsCB.isSelected(), decayChainCB.isSelected());
			final DefaultListModel model = new DefaultListModel();
			GUIUtil.copyInto(model, set.getBatches());
			return model;
		}

		@Override
		public void done() {
			// get throws CancellationException for a worker cancelled by a later refresh, by
			// storeValues or by release. That exception is ignored, so a superseded result never
			// reaches the list.
			try {
				final DefaultListModel model = get();
				previewL.setModel(model);
				// Shows the batch count as text; a model holding 4 batches gives "4".
				noBatchesL.setText(model.getSize() + "");
			} catch (final CancellationException e) {
			} catch (final Exception e) {
				// Other failures are only printed, and the count label keeps its calculating text.
				e.printStackTrace();
			}
		}
	}
}
