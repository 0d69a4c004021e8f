/*
 * Swing panel with a combo box for picking the sensitivity-analysis method and an area below it
 * that shows the settings panel for that method. The combo holds fixed SAItems: methods, each
 * paired with its own settings panel, and header entries with no method, which are drawn grey and
 * cannot stay selected. Picking a method writes it into the current SensitivityAnalysisSettings
 * and swaps the detail panel. writeValues works the other way, selecting the item for the
 * settings' method and binding that item's panel to the settings. The silent flag keeps the combo
 * listener from reacting to selections that writeValues makes.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.SensGuiUtil;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.components.TitledComboBox;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.settingPanels.AbstractSASettingsPanel;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.settingPanels.EFASTPanel;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.settingPanels.GartenPanel;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.settingPanels.LocalPanel;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.settingPanels.MorrisPanel;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.settingPanels.ProbabilisticSASettingsPanel;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.settingPanels.RBDPanel;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.settingPanels.SobolCustomPanel;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.gui.component.ComponentFactory;

public class SensitivityAnalysisMethodPanel extends JPanel {

	public class BlockComboListener implements ActionListener {
		JComboBox combo;

		SAItem currentItem;

		BlockComboListener(JComboBox combo) {
			this.combo = combo;
			// The listener is registered only after this constructor returns, so selecting index 0
			// here does not reach actionPerformed, and currentItem starts as the first method
			// item.
			combo.setSelectedIndex(0);
			currentItem = (SAItem) combo.getSelectedItem();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Selections made by writeValues while silent is set must not write back into the
			// settings.
			if (silent)
				return;
			SAItem tempItem = (SAItem) combo.getSelectedItem();
			// Header entries are not selectable; revert to the previous item.
			if (tempItem.isHeader())
				combo.setSelectedItem(currentItem);
			else {
				// Reverting from a header fires another action event, which lands here with the
				// previous item and re-applies its method.
				currentItem = tempItem;
				AnalysisMethodInfo type = currentItem.getValue();
				

				// Settings are null when no project is selected; the detail panel is still
				// swapped.
				if (getSettings() != null)
					getSettings().setMethod(type);
				showDetailedSettings(tempItem);
			}
		}
	}

	private class SAComboBoxRenderer extends JLabel implements ListCellRenderer {

		JComponent separator;

		public SAComboBoxRenderer() {
			setOpaque(true);
			setBorder(new EmptyBorder(1, 1, 1, 1));
			separator = ComponentFactory.createSeparator(0);
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {

			setFont(list.getFont());
			SAItem item = (SAItem) value;

			setText(item.toString());
			// Headers get a grey background whether selected or not; their foreground stays as the
			// previous cell left it.
			if (item.isHeader()) {
				setBackground(Color.LIGHT_GRAY);
			} else if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			return this;
		}
	}

	private class SAItem {

		private final AnalysisMethodInfo saType;
		private String string;
		private final AbstractSASettingsPanel detailedPanel;

		/**
		 * A header entry: it has no method and no settings panel, and its label is the given text.
		 */
		public SAItem(String string) {
			this.string = string;
			this.saType = null;
			detailedPanel = null;
		}

		public SAItem(AnalysisMethodInfo info, AbstractSASettingsPanel detailedPanel) {
			this.saType = info;
			this.detailedPanel = detailedPanel;
		}

		public AnalysisMethodInfo getValue() {
			return saType;
		}

		
		@Override
		public String toString() {
			if (saType != null) {
				// SOBOLSAL02 is labelled with a message text; other methods use their own
				// toString.
				if ( saType == AnalysisMethodInfo.SOBOLSAL02)
					return EcolegoMessages.getString("SensitivityAnalysisMethodPanel.SobolItem");
				else
					return saType.toString();
			} else
				return string;
		}

		
		@Override
		public int hashCode() {
			return saType.hashCode();
		}

		@Override
		public boolean equals(Object rhs) {
			// Equality is by displayed label, so items with the same text compare equal.
			return rhs.toString().equals(this.toString());
		}

		public boolean isHeader() {
			return saType == null;
		}

		public AbstractSASettingsPanel getDetailedSettingsPanel() {
			return detailedPanel;
		}
	}

	/**
	 * Array order is display order. Index 0 (RANDOM) is the combo's first selection and
	 * writeValues' fallback. Each method item keeps a single settings panel instance, reused every
	 * time it is selected.
	 */
	SAItem[] saItems = new SAItem[] {
			new SAItem(AnalysisMethodInfo.RANDOM, new ProbabilisticSASettingsPanel()),
			new SAItem(EcolegoMessages.getString("SensitivityAnalysisMethodPanel.VarianceBasedMethodItem")),
			new SAItem(AnalysisMethodInfo.SOBOLCUSTOM, new SobolCustomPanel()),
			new SAItem(AnalysisMethodInfo.EFAST, new EFASTPanel()),
			new SAItem(AnalysisMethodInfo.RBD, new RBDPanel()),
			new SAItem(EcolegoMessages.getString("SensitivityAnalysisMethodPanel.ScreeningMethodsItem")),
			new SAItem(AnalysisMethodInfo.MORRIS, new MorrisPanel()),
			new SAItem(AnalysisMethodInfo.LOCAL, new LocalPanel()),
			new SAItem(AnalysisMethodInfo.GARTEN, new GartenPanel()) };

	private TitledComboBox cbMethod;

	private JPanel detailedPanel;

	protected AbstractSASettingsPanel detailedSettingsPanel;

	/**
	 * Set while writeValues changes the combo, so BlockComboListener ignores those events.
	 */
	private boolean silent;

	private SensitivityAnalysisSettings settings;

	public SensitivityAnalysisMethodPanel() {
		initC();
		notifyProjectChanged(null, EcolegoWorkbench.getSelectionManager()
				.getSelectedProject());
	}

	public void notifyProjectChanged(EcolegoProject oldProject,
			EcolegoProject newProject) {
		try { 
		// A null project clears the settings.
		if (newProject != null) {
			setSettings(newProject.getDataModel().getSensitivityAnalysisSettings());
		} else 			
			setSettings(null);
		
		write();
		} catch (NullPointerException ee) {
			
		}
	}

	private void initC() {
		setLayout(new FormLayout("fill:pref:grow", "pref,4dlu,pref,4dlu,fill:pref:grow"));
		CellConstraints cc = new CellConstraints();
		Box methodSelectPanel = Box.createHorizontalBox();
		
		cbMethod = new TitledComboBox(EcolegoLabels.METHOD, saItems);
		cbMethod.getComponent().setRenderer(new SAComboBoxRenderer());
		cbMethod.getComponent().addActionListener(
				new BlockComboListener(cbMethod.getComponent()));
		methodSelectPanel.add(cbMethod);
		add(methodSelectPanel, cc.xy(1, 1));
		detailedPanel = ComponentFactory.createPanel(new FormLayout("fill:pref:grow", "fill:pref:grow"));
		
		add(ComponentFactory.createSeparator(), cc.xy(1, 3));
		add(detailedPanel, cc.xy(1, 5));
		
	}

	

	/**
	 * Replaces the detail area's content with p, or only clears it when p is null, then repaints.
	 */
	protected void showSettingsPanel(Component p) {
		if (detailedPanel.getComponentCount() > 0)
			detailedPanel.removeAll();

		if (p != null) {
			CellConstraints cc = new CellConstraints(); 
					detailedPanel.add(p, cc.xy(1,1));
			SensGuiUtil.conf(detailedPanel);	
		}

		detailedPanel.repaint();
		detailedPanel.updateUI();
	}

	public void setSettings(SensitivityAnalysisSettings settings) {
		SensitivityAnalysisSettings oldSettings = this.settings;
		this.settings = settings;
		// The refresh runs only when the method differs, with null counting as a value. For
		// example, going from settings with MORRIS to other settings with MORRIS does nothing
		// here.
		AnalysisMethodInfo oldMethod = oldSettings != null ? oldSettings
				.getMethod()
				: null;
		AnalysisMethodInfo newMethod = settings != null ? settings.getMethod() : null;
		if (!Util.safeEquals(oldMethod, newMethod)) {
			writeValues();
		}
	}

	public SensitivityAnalysisSettings getSettings() {
		return settings;
	}

	/**
	 * Returns null until a detail panel has been shown.
	 */
	public Object read() {
		if (detailedSettingsPanel != null)
			return detailedSettingsPanel.read();
		else
			return null;
	}

	public void write() {

	}

	public void notifySelectedParametersChanged(int numberOfParameters) {
		writeValues();
	}
	
	public void writeValues() {
		// Calls made while silent is set are ignored. Past this check oldSil is false, so silent
		// is cleared again on every exit.
		if (!silent) {
			boolean oldSil = silent;
			silent = true;
			
			if (settings == null) {
				silent = oldSil;
				return;
			}
			
			AnalysisMethodInfo loadedType = settings.getMethod();
			AnalysisMethodInfo selInfo = loadedType;

			// If the method is missing or has no item, such as SOBOLSAL02, the first item (RANDOM)
			// is shown; the settings keep their own method.
			if (selInfo == null || getSAItem(selInfo) == null)
				selInfo = saItems[0].getValue();

			SAItem item = getSAItem(selInfo);
			// Keeps the combo listener from writing the method back and swapping panels a second
			// time.
			silent = true;
			cbMethod.getComponent().setSelectedItem(item);
			silent = false;

			// Unbind the previous panel before switching, so only the panel on show stays tied to
			// the settings.
			if (detailedSettingsPanel != null)
				detailedSettingsPanel.setSettings(null);
			showDetailedSettings(item);
			detailedSettingsPanel.setSettings(settings);
			
			silent = oldSil;
		}
	}

	/**
	 * Matches by identity on the method value; selInfo is never null when writeValues calls this.
	 */
	private SAItem getSAItem(AnalysisMethodInfo selInfo) {
		for (SAItem item : saItems) {
			if (item.getValue() == selInfo)
				return item;
		}
		return null;
	}

	/**
	 * Header items have no panel, so callers pass only method items here.
	 */
	private void showDetailedSettings(SAItem item) {
		detailedSettingsPanel = item.getDetailedSettingsPanel();
		showSettingsPanel(detailedSettingsPanel.getView());
	}

	public Component getView() {
		return this;
	}

}
