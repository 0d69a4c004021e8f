/*
 * Builds the settings form for one sensitivity analysis method and keeps it in step with a
 * SensitivityAnalysisSettings object in both directions. The view is a grid of label and control
 * rows above a scrollable HTML description. Subclasses fill the grid in createView through add,
 * addRow and the seed and evaluation helpers. An edit in a registered control reaches read(key),
 * which stores the value in the settings; a property change on the settings runs write, which
 * refreshes the controls. The silent flag stops each direction from echoing back into the other.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.settingPanels;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.text.JTextComponent;

import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.AnalysisMethodParameterInfo;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.workbench.views.sensitivity.views.methodView.components.SeedComponent;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.ChangeHandler;

public abstract class AbstractSASettingsPanel {

	private final JPanel mainContent;
	private final JPanel p;// content panel. Holds the sensitivity settings.

	/**
	 * When silent is set, the change came from read, so the controls are left alone. Otherwise
	 * silent is raised during write, so the events its control updates fire still store values but
	 * do not start another write. The evaluation count is refreshed on every change.
	 */
	public class SettingsChangedHandler implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (!silent) {
				boolean oldSil = silent;
				silent = true;
				write();
				silent = oldSil;
			}
			updateNumberOfEvaluations();
		}
	}

	/**
	 * One handler per control and parameter key, used as a document, action or table listener;
	 * every event rereads just that key into the settings.
	 */
	public class SettingsUIChangeHandler implements ChangeHandler {

		private final AbstractSASettingsPanel panel;
		private final AnalysisMethodParameterInfo key;

		public SettingsUIChangeHandler(AnalysisMethodParameterInfo key, AbstractSASettingsPanel panel) {
			this.panel = panel;
			this.key = key;

		}

		@Override
		public void changeOccured() {
			panel.read(key);
		}

		@Override
		public void tableChanged(TableModelEvent e) {
			changeOccured();
		}
	}

	private int currRow = 0;
	private GridBagConstraints bc;

	private final LayoutManager layout;

	private final CellConstraints cc = new CellConstraints();

	private SeedComponent seedComponent;

	private JTextField tfEval;

	private SensitivityAnalysisSettings settings;

	protected boolean silent;

	private final PropertyChangeListener settingsChangedHandler = new SettingsChangedHandler();

	public AbstractSASettingsPanel(AnalysisMethodInfo info) {
		this(9/* default rows. */, 2 /* default cols. */, info);
	}

	public AbstractSASettingsPanel(int rows, int cols, AnalysisMethodInfo info) {

		this.mainContent = ComponentFactory.createPanel();
		this.mainContent.setLayout(new FormLayout("fill:pref:grow", "fill:pref, 4dlu, fill:pref:grow"));

		ComponentFactory.createLabel(info.getDisplayName());
		CellConstraints cc = new CellConstraints();
		layout = createLayout(rows, cols);
		p = ComponentFactory.createPanel(layout);
		mainContent.add(p, cc.xy(1, 1));

		JEditorPane taDescription = EcolegoComponentFactory.createEditorPane();
		taDescription.setContentType("text/html");
		taDescription.setText(info.getDescription());
		taDescription.setMinimumSize(new Dimension(300, 300));

		JScrollPane js = ComponentFactory.createScrollPane(taDescription);
		// A zero preferred size keeps the description from enlarging the form; it gets whatever
		// space the growing third row leaves.
		js.setPreferredSize(new Dimension(0, 0));

		mainContent.add(js, cc.xy(1, 3));

		// createView runs before subclass field initializers, so any field it assigns must have no
		// initializer or it would be reset. An exception, such as an unsupported component, is
		// printed and the rows built so far remain.
		try {
			createView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Attaches a SettingsUIChangeHandler by component type: text components and the seed
	 * component's field through their documents, and buttons, combo boxes and check boxes through
	 * action events. Any other type throws before its row is added.
	 */
	protected void register(Component c, AnalysisMethodParameterInfo key) throws Exception {
		boolean isReg = false;
		if (c instanceof JTextComponent) {
			((JTextComponent) c).getDocument().addDocumentListener(new SettingsUIChangeHandler(key, this));
			isReg = true;
		} else if (c instanceof JButton) {
			((JButton) c).addActionListener(new SettingsUIChangeHandler(key, this));
			isReg = true;
		} else if (c instanceof JComboBox) {
			((JComboBox) c).addActionListener(new SettingsUIChangeHandler(key, this));
			isReg = true;
		} else if (c instanceof JCheckBox) {
			((JCheckBox) c).addActionListener(new SettingsUIChangeHandler(key, this));
			isReg = true;
		} else if (c instanceof SeedComponent) {
			((SeedComponent) c).getTextField().getDocument()
					.addDocumentListener(new SettingsUIChangeHandler(key, this));
			isReg = true;
		}
		if (!isReg)
			throw new Exception("Component not supported: " + c.getClass());
	}

	/**
	 * The field is read-only, disabled and not registered, so only updateNumberOfEvaluations
	 * writes to it.
	 */
	protected void addModelEvaluationComponent() {
		tfEval = ComponentFactory.createTextField();
		tfEval.setEditable(false);
		tfEval.setEnabled(false);
		addRow(ComponentFactory.createLabel(EcolegoMessages.getString("AbstractSASettingsPanel.ModelEvaluationsLabel")), tfEval);
	}

	protected void addSeedComponent() throws Exception {

		seedComponent = new SeedComponent(false);
		add(seedComponent, AnalysisMethodParameterInfo.SEED);
	}

	protected void add(Component component, AnalysisMethodParameterInfo key) throws Exception {
		register(component, key);
		addRow(ComponentFactory.createLabel(key.toString()), component);

	}

	/**
	 * Components go to odd columns 1, 3 and so on, in row currRow + 1; currRow then moves past the
	 * gap row, so the first call fills row 1 and the second fills row 3. Calls must stay within
	 * the rows and columns given to the constructor.
	 */
	protected void addRow(Component... comps) {

		int col = 1;
		for (Component c : comps) {
			p.add(c, cc.xy(col, currRow + 1));
			col += 2;
		}

		currRow += 2;
	}

	/**
	 * For cols = 2 this gives fill:max(pref;50dlu),10dlu,fill:max(pref;50dlu), so every requested
	 * row or column has a gap between it and the next.
	 */
	private LayoutManager createLayout(int rows, int cols) {
		String s1 = "";
		String s2 = "";

		for (int k = 0; k < cols; k++) {
			s1 += "fill:max(pref;50dlu)";
			if (k < cols - 1)
				s1 += ",10dlu,";
		}

		for (int k = 0; k < rows; k++) {
			s2 += "fill:pref";
			if (k < rows - 1)
				s2 += ",4dlu,";
		}

		return new FormLayout(s1, s2);

	}

	public JPanel getView() {
		return mainContent;
	}

	public SensitivityAnalysisSettings getSettings() {
		return settings;
	}

	/**
	 * Moves the listener from the old settings to the new settings and fills the controls from
	 * them; null only detaches and leaves the controls as they are.
	 */
	public void setSettings(SensitivityAnalysisSettings settings) {
		if (this.settings != null)
			this.settings.removePropertyChangeListener(settingsChangedHandler);
		this.settings = settings;
		if (this.settings != null) {
			settings.addPropertyChangeListener(settingsChangedHandler);
			write();
		}
	}

	protected abstract void createView() throws Exception;

	/**
	 * Stores every parameter of the current method; settings must already be set.
	 */
	public SensitivityAnalysisSettings read() {

		for (AnalysisMethodParameterInfo key : (AnalysisMethodParameterInfo[]) getSettings().getMethod().getParameters()) {
			read(key);
		}
		return getSettings();
	}

	public void notifyProjectChanged(EcolegoProject oldValue, EcolegoProject newValue) {
		if (oldValue != newValue) {
			if (newValue == null)
				setSettings(null);
			else {
				SensitivityAnalysisSettings settings = newValue.getDataModel().getSensitivityAnalysisSettings();
				setSettings(settings);
			}

		}

	}

	/**
	 * Null settings make this a no-op. The seed is stored here for every subclass, and readImpl
	 * then handles the method's own keys. silent is restored to its earlier value rather than to
	 * false, so a read nested inside write keeps write's guard in place.
	 */
	public void read(AnalysisMethodParameterInfo key) {
		if (getSettings() == null)
			return;
		boolean oldsil = silent;

		silent = true;

		if (key == AnalysisMethodParameterInfo.SEED) {

			Integer value = seedComponent.getSeed();
			getSettings().putSetting(key, value);
		}

		readImpl(key);

		silent = oldsil;

	}

	protected abstract void readImpl(AnalysisMethodParameterInfo key);

	/**
	 * seedComponent is null in panels that never called addSeedComponent.
	 */
	private void write() {
		writeImpl();
		if (seedComponent != null)
			seedComponent.setSeed(getSettings().getSeed());
	}

	/**
	 * A negative count is shown as Integer.MAX_VALUE, so -1 becomes 2147483647, and null clears
	 * the field.
	 */
	private void updateNumberOfEvaluations() {
		if (tfEval != null) {
			Integer n = getSettings().getNumberOfSimulations();
			if (n != null && n < 0)
				n = Integer.MAX_VALUE;
			String t = n == null ? null : "" + n;
			tfEval.setText(t);
		}
	}

	protected abstract void writeImpl();

}
