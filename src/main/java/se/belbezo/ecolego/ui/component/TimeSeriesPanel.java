/*
 * Edits a list of time series generators shown in a JList, with Add, Edit and Remove buttons
 * beside it. readValues loads the list from one generator, flattening nested TimeSeriesList values
 * into their single series, and storeValues packs the current entries into a new TimeSeriesList.
 * Adding and editing both go through one shared EditSeriesDialog, reached by the buttons or by
 * double-clicking a row.
 */
package se.belbezo.ecolego.ui.component;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import se.belbezo.ecolego.domain.util.CustomTimeSeries;
import se.belbezo.ecolego.domain.util.ITimeSeriesGenerator;
import se.belbezo.ecolego.domain.util.TimeSeriesList;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;

@SuppressWarnings("serial")
public class TimeSeriesPanel extends JPanel {
	/**
	 * Keys into the panel's ActionMap; buildPanel looks the actions up again by these keys to
	 * create its buttons.
	 */
	static final Object ACTION_ADD = "add";
	static final Object ACTION_EDIT = "edit";
	static final Object ACTION_REMOVE = "remove";

	EditSeriesDialog editSeriesDialog;

	DefaultListModel listModel;

	JList list;

	/**
	 * createContent must run first so the list exists, and createActions must run before
	 * buildPanel, which fetches the actions from the map to make the buttons.
	 */
	public TimeSeriesPanel() {
		super();
		createContent();
		createActions();
		buildPanel();		
	}

	private void createActions() {
		getActionMap().put(ACTION_ADD, new AddAction());
		getActionMap().put(ACTION_EDIT, new EditAction());
		getActionMap().put(ACTION_REMOVE, new RemoveAction());
	}

	private void buildPanel() {
		FormLayout layout = new FormLayout(
				"100dlu:grow, 3dlu, max(40dlu;pref)", "pref,3dlu,pref,3dlu,pref");
		PanelBuilder builder = new BelbezoPanelBuilder(layout, this);
		CellConstraints cc = new CellConstraints();
		builder.add(ComponentFactory.createScrollPane(list), cc.xywh(1, 1, 1,
				5, "f,f"));
		builder.add(ComponentFactory.createButton(getActionMap().get(ACTION_ADD)), cc.xy(3, 1, "f,c"));
		builder.add(ComponentFactory.createButton(getActionMap().get(ACTION_EDIT)), cc.xy(3, 3, "f,c"));
		builder.add(ComponentFactory.createButton(getActionMap().get(ACTION_REMOVE)), cc.xy(3, 5, "f,t"));
	}

	public void readValues(ITimeSeriesGenerator data) {

		listModel.clear();		
		if (data != null) {
			addSeries(data, listModel);
		}
	}

	// Flattens nested series lists and adds copies of the single series
	private void addSeries(ITimeSeriesGenerator data, DefaultListModel listModel) {
		if (data instanceof TimeSeriesList) {
			TimeSeriesList list = (TimeSeriesList) data;
			for (ITimeSeriesGenerator s : list) {
				addSeries(s, listModel);
			}
		} else {
			// Stores the generator's clone() result rather than the generator passed in.
			listModel.addElement(data.clone());
		}
	}

	public TimeSeriesList storeValues() {
		TimeSeriesList series = new TimeSeriesList();
		for (int i = 0; i < listModel.getSize(); i++) {
			series.add((ITimeSeriesGenerator) listModel.elementAt(i));
		}
		return series;
	}

	public JList getList() {
		return list;
	}	

	private void createContent() {
		editSeriesDialog = new EditSeriesDialog();
		listModel = new DefaultListModel();
		list = ComponentFactory.createList(listModel);
		list.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent event) {
				// Only double or more clicks open the editor; locationToIndex gives -1 when the
				// list is empty.
				if (event.getClickCount() > 1) {
					int row = list.locationToIndex(event.getPoint());
					if (row != -1) {
						final ITimeSeriesGenerator item = (ITimeSeriesGenerator) list.getModel().getElementAt(row);
						edit(item);
					}
				}
			}
		});
		list.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips intermediate events while the selection is still being changed, such as
				// during a mouse drag.
				if (!e.getValueIsAdjusting()) {
					validateActions();
				}
			}
		});
	}
	
	private void validateActions() {
		// Edit and Remove need both an enabled panel and at least one selected row, while Add
		// needs only the panel to be enabled.
		boolean sel = super.isEnabled() && !list.isSelectionEmpty();
		getActionMap().get(ACTION_ADD).setEnabled(super.isEnabled());
		getActionMap().get(ACTION_EDIT).setEnabled(sel);
		getActionMap().get(ACTION_REMOVE).setEnabled(sel);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Keeps the list and the action states in step with the panel's enabled flag.
		list.setEnabled(enabled);
		validateActions();
	}

	private void edit(ITimeSeriesGenerator selected) {
		ITimeSeriesGenerator edited = editSeriesDialog.showDialog(selected);
		// A null result from the dialog leaves the entry unchanged; otherwise the edited series
		// replaces the original at the position where indexOf finds it.
		if (edited != null) {
			listModel.setElementAt(edited, listModel.indexOf(selected));
		}
	}

	private class AddAction extends AbstractAction {
		public AddAction() {
			super(EcolegoLabels.ADD);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Starts from a fresh CustomTimeSeries, and the new series is appended to the end of
			// the list only if the dialog returns one.
			ITimeSeriesGenerator series = editSeriesDialog
					.showDialog(new CustomTimeSeries());
			if (series != null) {
				listModel.addElement(series);
			}
		}
	}

	private class EditAction extends AbstractAction {

		public EditAction() {
			super(EcolegoLabels.EDIT);
			// Starts disabled because nothing is selected yet; validateActions enables it once a
			// row is selected.
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			ITimeSeriesGenerator selected = (ITimeSeriesGenerator) list
					.getSelectedValue();			
			edit(selected);
		}
	}

	private class RemoveAction extends AbstractAction {
		public RemoveAction() {
			super(EcolegoLabels.REMOVE);
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Removes every selected entry; removeElement drops the first equal element for each.
			Object items[] = list.getSelectedValues();
			if (items != null) {
				for (Object i : items) {
					listModel.removeElement(i);
				}
			}
		}
	}

	public static void main(String args[]) {
		EcolegoDefaults.install();
		TimeSeriesPanel panel = new TimeSeriesPanel();
		panel.setEnabled(true);
		GUIUtil.showPanel(panel);
	}
}
