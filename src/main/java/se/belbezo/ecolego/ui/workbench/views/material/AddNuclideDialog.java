/*
 * Dialog for picking nuclides from the radionuclide database and adding copies of them to a data
 * model's material model. A SwingWorker started in the constructor loads the isotopes of each
 * element symbol and appends them to listModel, which feeds a filtered two-sided select panel.
 * Three filters narrow the left list: a minimum half-life, names already in the material model,
 * and names used recently. The recent names are kept in the "nuclidedb.recent" preference.
 * showDialog(DataModel) must be called so the material model is set before confirm runs. Confirm
 * then clones each chosen nuclide, gives it the model's decay unit and adds it, recording the
 * names as recent.
 */
package se.belbezo.ecolego.ui.workbench.views.material;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.ListModel;
import javax.swing.RowFilter;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.sort.RowFilters;

import se.belbezo.ecolego.db.RadionuclideDatabase;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.MaterialModel;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.FilteredListSelectPanel;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.StringUtil;

public class AddNuclideDialog extends AbstractDialog {

	/**
	 * Filled by ReadSymbolsTask.process on the event thread while the dialog may already be
	 * visible.
	 */
	DefaultListModel listModel;
	Set<INuclide> unavailableNuclides;
	NuclideListSelectPanel selectPanel;
	List<String> recentNames;
	private final ReadSymbolsTask readSymbolsTask;
	private MaterialModel materialModel;
	/**
	 * Null until showDialog calls initRecent; RecentFilter hides every row while it is null.
	 */
	private Set<String> recentNuclides;

	/**
	 * The database load starts at once and the wait cursor stays until ReadSymbolsTask.done
	 * restores it.
	 */
	public AddNuclideDialog() {
		getDialog().setTitle(EcolegoMessages.getString("AddNuclideDialog.Title"));
		getDialog().setCursor(GUIUtil.WAIT_CURSOR);
		readSymbolsTask = new ReadSymbolsTask();
		readSymbolsTask.execute();

	}

	public Dimension getDefaultSize() {
		return new Dimension(400, 400);
	}

	@Override
	protected void createComponents() {
		listModel = new DefaultListModel();
		selectPanel = new NuclideListSelectPanel(listModel);
		// Re-evaluates the OK button whenever the chosen (right-hand) nuclides change.
		selectPanel.addPropertyChangeListener("selected-results",
				new PropertyChangeListener() {

					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						checkActions();

					}
				});
	}

	@Override
	public JPanel createView() {
		FormLayout layout = new FormLayout("pref:grow", // columns
				"pref:grow"); // rows

		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		builder.setDefaultDialogBorder();
		// "f,f" makes the select panel fill the single growing cell in both directions.
		builder.add(selectPanel, cc.xy(1, 1, "f,f"));

		return builder.getPanel();
	}

	/**
	 * Sets the target model and clears choices left from an earlier use of the dialog. It also
	 * reloads the recent names from preferences each time before showing.
	 */
	public void showDialog(DataModel model) {
		setModel(model);
		selectPanel.clearRightObjects();
		initRecent();

		super.showDialog();
	}

	private void initRecent() {
		String recent = Resources.getStringPreference("nuclidedb.recent",
				"");

		recentNuclides = new HashSet<String>();
		List<String> all = StringUtil.parseList(recent);
		recentNuclides.addAll(all);

	}

	private void storeRecent() {
		String recent = StringUtil.toString(recentNuclides);
		Resources.putStringPreference("nuclidedb.recent",
				recent);
	}

	/**
	 * Adds every chosen nuclide in one batch with validation switched off. The finally block turns
	 * validation back on even if an add throws. The recent names are stored only after all adds
	 * succeed.
	 */
	@Override
	public void confirm() {
		Object[] right = selectPanel.getRightObjects();
		
		DataModel dataModel = materialModel.getParent();
		dataModel.setValidationEnabled(false);
		try {
			for (Object o : right) {

				// Add a copy, not the nuclide object from the nuclide database
				INuclide n = DataObjectFactory.clone((INuclide) o);
				// The clone takes the material model's decay unit, so the database's own object is
				// left unchanged.
				n.setUnit(materialModel.getDecayUnit());
				materialModel.add(n);
				if (!recentNuclides.contains(n.getName())) {
					recentNuclides.add(n.getName());
				}
			}
		} finally {
			dataModel.setValidationEnabled(true);
		}
		storeRecent();
		super.confirm();
	}

	private void setModel(DataModel model) {
		this.materialModel = model.getMaterialModel();
	}

	@Override
	protected void release() {
		// With the model cleared, UnavailableFilter lets every nuclide through.
		materialModel = null;

	}

	/**
	 * Runs the database work off the event thread. Each symbol's isotope list is published as one
	 * chunk, so the list fills in gradually instead of all at the end.
	 */
	public class ReadSymbolsTask extends SwingWorker<Void, List<INuclide>> {
		@Override
		protected Void doInBackground() throws Exception {
			RadionuclideDatabase.getInstance().connect();
			List<String> symbols = RadionuclideDatabase.getInstance()
					.getSymbols();
			for (String symbol : symbols) {
				publish(RadionuclideDatabase.getInstance().getIsotopesBySymbol(
						symbol));

			}
			return null;
		}

		@Override
		protected void process(List<List<INuclide>> chunks) {
			for (List<INuclide> nucs : chunks) {
				for (INuclide n : nucs) {
					listModel.addElement(n);
				}
			}

		}

		@Override
		protected void done() {
			try {
				get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (CancellationException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				exception(
						EcolegoMessages.getString("AddNuclideDialog.FailedToConnectErrorDialogMessage"), e);
			}
			finally {
				// Runs on every outcome, so the OK state is refreshed and the wait cursor never
				// stays after the load ends.
				checkActions();
				getDialog().setCursor(GUIUtil.DEFAULT_CURSOR);
			}
		}

	}

	private void checkActions() {
		// OK is enabled only while at least one nuclide is on the right side.
		setOkEnabled(this.selectPanel.hasRightObjects());
	}

	/**
	 * Opens the dialog on an empty DataModel outside the full application.
	 */
	public static void main(String[] args) throws Exception {
		Initializer.init();
		new AddNuclideDialog().showDialog(new DataModel());

	}

	private class NuclideListSelectPanel extends
			FilteredListSelectPanel<INuclide> {

		private final HalfLifeFilter halfLifeFilter = new HalfLifeFilter();
		private JSlider halfLifeSlider;
		private final RecentFilter recentFilter = new RecentFilter();
		private JCheckBox recentCB;

		public NuclideListSelectPanel(ListModel listModel) {
			super(listModel);

			// All three filters stay installed; each one passes every row when it is inactive,
			// except RecentFilter before the recent set is loaded.
			addFilter(halfLifeFilter);
			addFilter(new UnavailableFilter());
			addFilter(recentFilter);

		}

		public JPanel createFilterPanel() {
			PanelBuilder builder = new BelbezoPanelBuilder(
					new FormLayout("pref,3dlu,10dlu:grow",
							"pref,3dlu,pref,3dlu,pref,3dlu,pref"));
			CellConstraints cc = new CellConstraints();

			// Range 0 to 5 with a start value of 0; the positions map to half-life thresholds in
			// HalfLifeHandler.
			halfLifeSlider = new JSlider(0, 5, 0);
			halfLifeSlider.setPaintTicks(true);
			
			recentCB = ComponentFactory.createCheckBox();
			recentCB.addItemListener(new RecentHandler());
			
			
			Hashtable labelTable = new Hashtable();
			labelTable.put(new Integer(0), ComponentFactory.createLabel(Labels.ALL));
			labelTable.put(new Integer(1), ComponentFactory.createLabel(Labels.HOUR));
			labelTable.put(new Integer(2), ComponentFactory.createLabel(Labels.DAY));
			labelTable.put(new Integer(3), ComponentFactory.createLabel(Labels.YEAR));
			labelTable.put(new Integer(4), ComponentFactory.createLabel(
					EcolegoMessages.getString("AddNuclideDialog.ThousandYears")));
			labelTable.put(new Integer(5), ComponentFactory.createLabel(Labels.STABLE));
			halfLifeSlider.setLabelTable(labelTable);
			halfLifeSlider.setPaintLabels(true);
			// Snapping keeps the value on one of the six labelled positions.
			halfLifeSlider.setSnapToTicks(true);
			halfLifeSlider.addChangeListener(new HalfLifeHandler());

			builder.addSeparator(EcolegoLabels.FILTERS, cc.xyw(1, 1, 3, "f,c"));
			builder.addLabel(EcolegoLabels.NAME, cc.xy(1, 3, "f,c"));
			builder.add(searchTF, cc.xy(3, 3, "f,c"));
			builder.addLabel(Labels.RECENT, cc.xy(1, 5, "f,c"));
			builder.add(recentCB, cc.xy(3, 5, "f,f"));
			builder.addLabel(EcolegoLabels.HALFLIFE, cc.xy(1, 7, "f,c"));
			builder.add(halfLifeSlider, cc.xy(3, 7, "f,f"));

			return builder.getPanel();
		}

		private class HalfLifeFilter extends RowFilters.GeneralFilter {

			private double halfLifeMin = 0;

			@SuppressWarnings("unchecked")
			private HalfLifeFilter() {
				// An empty column array makes the filter test each value of the entry; a list row
				// has just one.
				super(new int[] {});
			}

			public void setMinimumHalfLife(double halfLifeMin) {
				this.halfLifeMin = halfLifeMin;
			}

			protected boolean include(RowFilter.Entry<? extends Object, ? extends Object> value,
				      int index) {

				INuclide n = (INuclide) value.getValue(index);
				// Thresholds are set in seconds. At 0 every non-negative half-life passes. At the
				// STABLE setting (positive infinity), only a half-life of positive infinity
				// passes.
				return n.getHalfLife() >= halfLifeMin;
			}

		}

		private class UnavailableFilter extends RowFilters.GeneralFilter {

			@SuppressWarnings("unchecked")
			private UnavailableFilter() {
				super(new int[] {});
			}

			protected boolean include(RowFilter.Entry<? extends Object, ? extends Object> value,
				      int index) {
				INuclide n = (INuclide) value.getValue(index);
				// Hides nuclides whose name already exists in the material model, so the same name
				// cannot be added twice.
				return materialModel == null || materialModel.getByName(n.getName()) == null;
			}
		}
		
		
		private class RecentFilter extends RowFilters.GeneralFilter {

			@SuppressWarnings("unchecked")
			private RecentFilter() {
				super(new int[] {});
			}

			protected boolean include(RowFilter.Entry<? extends Object, ? extends Object> value,
				      int index) {
				// Before initRecent runs there is no recent set, so every row is hidden.
				if (recentNuclides == null) {
					return false;
				}
				
				if (recentCB.isSelected()) {
					INuclide n = (INuclide) value.getValue(index);
					return recentNuclides.contains(n.getName());
				}
				else return true;

			}
		}
		
		public class RecentHandler implements ItemListener {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// Filters read recentCB only when they run, so a toggle needs an explicit refresh.
				selectPanel.refreshFilters();
			}
		}

		public class HalfLifeHandler implements ChangeListener {
			/**
			 * Thresholds are converted to seconds once, when the handler is created.
			 */
			double ZERO = 0;
			double HOUR = UnitFactory.convert(1.0,UnitFactory.HOUR(),UnitFactory.SECOND());
			double DAY = UnitFactory.convert(1.0,UnitFactory.DAY(),UnitFactory.SECOND());
			double YEAR = UnitFactory.convert(1.0,UnitFactory.YEAR(),UnitFactory.SECOND());
			double THOUSAND_YEARS = UnitFactory.convert(1000.0,UnitFactory.YEAR(),UnitFactory.SECOND());
			double STABLE = Double.POSITIVE_INFINITY;

			@Override
			public void stateChanged(ChangeEvent e) {
				int index = halfLifeSlider.getValue();

				// Example: position 3 sets the minimum to one year in seconds, so only nuclides
				// with a half-life of at least a year stay listed.
				switch (index) {
				case 0:
					halfLifeFilter.setMinimumHalfLife(ZERO);
					break;
				case 1:
					halfLifeFilter.setMinimumHalfLife(HOUR);
					break;
				case 2:
					halfLifeFilter.setMinimumHalfLife(DAY);
					break;
				case 3:
					halfLifeFilter.setMinimumHalfLife(YEAR);
					break;
				case 4:
					halfLifeFilter.setMinimumHalfLife(THOUSAND_YEARS);
					break;
				case 5:
					halfLifeFilter.setMinimumHalfLife(STABLE);
					break;

				default:
					break;
				}

				// Reapplies all filters so the new threshold takes effect at once.
				selectPanel.refreshFilters();

			}

		}
	}
}
