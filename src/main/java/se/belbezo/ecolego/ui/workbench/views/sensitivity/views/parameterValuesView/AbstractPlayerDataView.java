/*
 * Shows a list of entry data objects grouped under subsystem header rows, next to an info panel
 * and a value panel that edits the chosen entry. refreshModel takes the rows from the subclass's
 * getData, rebuilds the list only when the set of entry GUIDs has changed, and picks the entry to
 * show. setCurrentValue is the one path that stores edits of the previous entry, loads the next
 * entry into both panels and mirrors it to the workbench's "selected-data-objects" selection.
 * Listeners that link the list and that global selection exist only between notifyAboutToShow and
 * notifyAboutToHide. Nested actions import and export values through Excel while the panels are
 * blanked.
 */
package se.belbezo.ecolego.ui.workbench.views.sensitivity.views.parameterValuesView;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.decorator.BorderHighlighter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.PainterHighlighter;
import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.renderer.DefaultListRenderer;
import org.jdesktop.swingx.renderer.StringValue;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.filter.AbstractFilterPanel;
import se.belbezo.ecolego.ui.component.table.ValidatableHighlighter;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.ui.workbench.actions.ImportFromExcelWorker;
import se.belbezo.ecolego.ui.workbench.dialogs.db.parameters.ExcelExportDialog;
import se.belbezo.ecolego.ui.workbench.editors.IValuePanel;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.list.GenericListModel;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.util.CacheUtil;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.newdb.domain.IDatabaseModel;

/**
 * Subclasses supply the data, the filter panel and the value panel; the superclass constructor
 * builds all components before this class's field initializers run.
 */
@SuppressWarnings("serial")
public abstract class AbstractPlayerDataView extends AbstractPlayerView {

	private InfoPanel infoP;
	private IValuePanel valueP;
	private JXList list;
	private AbstractFilterPanel filterPanel;

	/**
	 * Model last built by refreshModel; setting it to null on a project change makes the next
	 * refresh rebuild the list unconditionally.
	 */
	private InputListModel model;

	/**
	 * Clears the filter values when the project goes away and drops the model so the list is
	 * rebuilt; while the view is hidden the rebuild waits for notifyAboutToShow.
	 */
	@Override
	public void notifyProjectChanged(EcolegoProject oldValue, EcolegoProject newValue) {
		if (filterPanel != null && newValue == null) {
			filterPanel.readValues(null);
		}
		model = null;
		if (getViewComponent().isShowing()) {
			refreshModel();
		}
	}

	public String getId() {
		return null;
	}

	/**
	 * One handler serves both the list and the global selection, so its silent flag can block
	 * events echoing between the two.
	 */
	private final ItemSelectionHandler selectionHandler = new ItemSelectionHandler();
	
	public static enum ELayout {
		VERTICAL, HORIZONTAL
	}
	/**
	 * buildView runs inside the superclass constructor, before this initializer, so getLayout sees
	 * null there and treats it as HORIZONTAL; calling setLayout later does not rebuild the view.
	 */
	private ELayout layoutType = ELayout.HORIZONTAL;
	private EntryDataObject<?> currentValue;
	
	/**
	 * Runs after the superclass constructor has built the components, so the currently selected
	 * project can be loaded here.
	 */
	public AbstractPlayerDataView() {
		notifyProjectChanged(null, (EcolegoProject)Workbench.getSelectionManager().getSelectedProject());
	}

	/**
	 * Tries to find a DataObject that is both selected and whose value list is
	 * displayed in the list shown in this view. If no DataObject is found this
	 * returns <code>null</code>.
	 */
	private EntryDataObject<?> getGloballySelectedValue() {
		@SuppressWarnings("unchecked")
		List<IDataObject> selected = (List<IDataObject>) Workbench.getSelectionManager().getSelection(
				"selected-data-objects");
		// Reads the list's own model rather than the model field, so the test is against the rows
		// currently shown.
		InputListModel model = (InputListModel) list.getModel();
		if (CollectionUtil.isEmpty(selected) == false) {
			for (IDataObject d : selected) {
				// Returns the first selected object that is a listed entry row; subsystem headers
				// and objects not in the list are skipped.
				if (d instanceof EntryDataObject && model.contains(d)) {
					return (EntryDataObject<?>) d;
				}
			}
		}
		return null;
	}

	@Override
	protected JComponent buildView() {
		// HORIZONTAL puts the list to the left of the value panel and VERTICAL puts it above; the
		// divider starts 300 or 200 pixels from the list side.
		JSplitPane pane = ComponentFactory.createSplitPane(
				getLayout() == ELayout.HORIZONTAL ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT,
				buildListPanel(), buildValuePanel());
		pane.setDividerSize(7);
		if (getLayout() == ELayout.HORIZONTAL) {
			pane.setDividerLocation(300);
		} else {
			pane.setDividerLocation(200);
		}
		pane.setBorder(new EmptyBorder(0, 0, 0, 0));
		return pane;
	}

	public void setLayout(ELayout type) {
		layoutType = type;
	}

	public ELayout getLayout() {
		if (layoutType == null) {
			return ELayout.HORIZONTAL;
		}
		return layoutType;
	}

	@Override
	protected void createContent() {
		// The list is created first, then the panels; buildView, which the superclass calls right
		// after, needs all three.
		createListContent();
		createValueContent();
	}

	private void createValueContent() {
		setValueP(createValuePanel());
		infoP = createInfoPanel();
	}

	private InfoPanel createInfoPanel() {
		return new InfoPanel();
	}

	private void createListContent() {
		// The list starts with an empty model that refreshModel later replaces; sorting is off so
		// the header-then-entries order built there is kept.
		list = ComponentFactory.createList(new InputListModel());
		list.setSortable(false);
		// Subsystem rows show their ancestor path and other rows show their display name; see
		// getText.
		list.setCellRenderer(new DefaultListRenderer((StringValue & Serializable) value -> getText((IDataObject) value)));
		list.addHighlighter(new ValidatableHighlighter());
		HighlightPredicate isSubSystem = (renderer, adapter) -> {
			return adapter.getValue() instanceof ISubSystem;
		};
		Color background = new Color(215, 228, 242);
		Color foreground = new Color(228, 241, 255);
		// Entry rows are indented 4 pixels so they sit under their subsystem header.
		list.addHighlighter(new BorderHighlighter(
				(renderer,adapter)->adapter.getValue() instanceof ISubSystem == false, 
				BorderFactory.createEmptyBorder(0,4,0,0)));
		// Header rows get a light blue horizontal gradient background running from the first
		// colour to the second.
		list.addHighlighter(new PainterHighlighter(isSubSystem,
				new MattePainter(
						new GradientPaint(0.0f, 0.0f, background,
								1.0f, 0.0f, foreground),
						true)));
	}

	protected JPanel buildValuePanel() {
		// The info panel takes its preferred height at the top, and the value panel row grows to
		// fill the rest.
		FormLayout layout = new FormLayout("200dlu:grow", "pref,3dlu,1dlu:grow");
		PanelBuilder builder = new BelbezoPanelBuilder(layout, new JXPanel());

		CellConstraints cc = new CellConstraints();
		builder.add(getInfoP().getView(), cc.xy(1, 1, "f,f"));
		builder.add(getValueP().getView(), cc.xy(1, 3, "f,f"));
		return builder.getPanel();
	}

	private JPanel buildListPanel() {
		FormLayout layout = null;
		// With a horizontal split the list column is tall, so the filter goes below the list; with
		// a vertical split it goes to the right.
		if (getLayout() == ELayout.HORIZONTAL) {
			layout = new FormLayout("100dlu:grow", "pref:grow,3dlu,pref");
		} else {
			layout = new FormLayout("100dlu:grow,3dlu,pref:grow", "75dlu:grow");
		}
		PanelBuilder builder = new BelbezoPanelBuilder(layout, new JXPanel());
		CellConstraints cc = new CellConstraints();

		if (getLayout() == ELayout.HORIZONTAL) {
			builder.add(ComponentFactory.createScrollPane(getList()), cc.xy(1, 1, "f,f"));
		} else {
			builder.add(ComponentFactory.createScrollPane(getList()), cc.xy(1, 1, "f,f"));
		}

		// A subclass may return null; the list then has no filter and refreshModel skips every
		// filter call.
		filterPanel = createFilterPanel();
		if (filterPanel != null) {
			filterPanel.setFiltersEnabled(true);
			filterPanel.setFilteredComponent(getList());
			filterPanel.setFilterVisible(true);

			if (getLayout() == ELayout.HORIZONTAL) {
				builder.add(filterPanel.getView(), cc.xy(1, 3, "f,f"));
			} else {
				builder.add(filterPanel.getView(), cc.xy(3, 1, "f,f"));
			}
		}
		return builder.getPanel();
	}

	protected abstract AbstractFilterPanel createFilterPanel();

	public abstract String getListTitle();

	public abstract IValuePanel createValuePanel();

	@Override
	public void notifyAboutToShow() {
		// The refresh comes first so the entry to show is looked up in the current rows. The
		// listeners are attached only afterwards, so this initial selection is not echoed back
		// through the handler.
		refreshModel();
		if (currentValue == null) {
			setCurrentValue(getGloballySelectedValue());
		}
		Workbench.getSelectionManager().addPropertyChangeListener("selected-data-objects",
				selectionHandler);
		list.addListSelectionListener(selectionHandler);
	}

	@Override
	public void notifyAboutToHide() {
		// The listeners are removed before clearing, so setCurrentValue(null), which stores
		// pending edits and releases the value panel, does not reach the handler.
		list.removeListSelectionListener(selectionHandler);
		Workbench.getSelectionManager().removePropertyChangeListener("selected-data-objects",
				selectionHandler);
		setCurrentValue(null);
	}

	public void refreshModel() {
		List<? extends EntryDataObject<?>> parameterModel = getData();

		// Rebuilds unless the model's entry rows hold the same GUIDs as the new data.
		boolean doUpdate = parameterModel == null || model == null;

		Set<Object> modelGUIDs = new HashSet<>();
		int entryCount = 0;
		for (int i = 0; !doUpdate && i < model.getSize(); i++) {
			IDataObject d = (IDataObject) model.getElementAt(i);
			if (!(d instanceof ISubSystem)) {
				modelGUIDs.add(d.getGUID());
				entryCount++;
			}
		}
		// Only entry rows are counted, not headers. Example: rows S, A, B with new data [A, B]
		// give count 2 and both GUIDs found, so there is no rebuild; data [A, C] misses C's GUID
		// and rebuilds.
		doUpdate = doUpdate || entryCount != parameterModel.size();
		for (int i = 0; !doUpdate && i < parameterModel.size(); i++) {
			if (!modelGUIDs.contains(parameterModel.get(i).getGUID())) {
				doUpdate = true;
			}
		}
		if (doUpdate) {

			// Collects each entry in a list under its subsystem, so each subsystem header appears
			// exactly once.
			Map<ISubSystem, List<EntryDataObject<?>>> bySubSystem = new HashMap<>();
			for (EntryDataObject<?> edo : parameterModel) {
				CacheUtil.addToListCache(edo.getSubSystem(), edo, bySubSystem);
			}
			model = new InputListModel();
			List<ISubSystem> subSystems = new ArrayList<>(bySubSystem.keySet());
			subSystems.sort(RendererUtil.BY_DEPTH_THEN_TEXT);
			// Each subsystem header is followed directly by its own entries, and both levels are
			// ordered by depth, then text.
			subSystems.stream().sorted(RendererUtil.BY_DEPTH_THEN_TEXT).forEach(
					subSystem -> {
						model.add(subSystem);
						bySubSystem.get(subSystem).stream().sorted(RendererUtil.BY_DEPTH_THEN_TEXT).forEach(
								child -> {
									model.add(child);
								});
					}
			);
			// Installing a new model clears the list selection, so the entry to show is chosen
			// again below.
			getList().setModel(model);

			EcolegoProject project = (EcolegoProject)Workbench.getSelectionManager().getSelectedProject();
			// With no project the filter is reset instead of being fed the data.
			if (filterPanel != null) {
				if (project != null) {
					filterPanel.readValues(parameterModel);
				} else {
					filterPanel.readValues(null);
				}
			}

			// Prefers the globally selected entry if it is listed; otherwise takes the first entry
			// row, passing over the header at the top.
			EntryDataObject<?> toSelect = getGloballySelectedValue();
			if (toSelect == null && toSelect == null) {
				int size = getList().getElementCount();
				for (int i = 0; i < size; i++) {
					Object element = getList().getElementAt(i);
					if (element instanceof EntryDataObject) {
						toSelect = (EntryDataObject<?>) element;
						break;
					}
				}
			}
			// A null here, when the list has no entries, stores pending edits and clears both
			// panels unless nothing was shown.
			setCurrentValue(toSelect);
		} else if (filterPanel != null) {
			// Same rows as before: the model and selection are kept and only the filters are
			// re-applied.
			filterPanel.refreshFilters();
		}
	}

	protected abstract List<? extends EntryDataObject<?>> getData();

	/**
	 * Keeps objects of the given type that are visible, in use, not a connected input and have a
	 * non-zero enabled size; with no selected project the result is empty.
	 */
	protected <T extends EntryDataObject<?>> List<T> getData(Class<T> type) {
		EcolegoProject project = (EcolegoProject)Workbench.getSelectionManager().getSelectedProject();
		if (project == null) {
			return Collections.emptyList();
		}
		DataObjectFinder finder = project.getDataModel().getFinder();
		Predicate<EntryDataObject<?>> filter = entry -> {
			if (entry.isVisible() && finder.isInUse(entry) && finder.isConnectedInput(entry) == false) {
				if (DomainUtil.getEnabledSize(entry) == 0) {
					return false;
				}
				// A connected output is kept only if at least one of the inputs the finder returns
				// for it is visible.
				if (finder.isConnectedOutput(entry)) {
					for (EntryDataObject<?> edo : finder.getInputsForOutput(entry)) {
						if (edo.isVisible()) {
							return true;
						}
					}
					return false;
				}
				return true;
			}
			return false;
		};
		return finder.getByType(type).stream().filter(filter).collect(Collectors.toList());
	}

	public JXList getList() {
		return list;
	}

	/**
	 * Writes the value panel's edits back into the current entry through its data model; does
	 * nothing when no entry is shown.
	 */
	protected void storeValues() {
		if (currentValue != null) {
			DataModel dataModel = DataModel.getDataModel(currentValue);
			getValueP().storeValues(dataModel, currentValue);
		}
	}

	public void setCurrentValue(EntryDataObject<?> edo) {
		// The identity check makes repeated calls with the same entry free and avoids storing
		// twice; edits are stored before the field changes because storeValues works on
		// currentValue.
		if (currentValue == edo) {
			return;
		}
		if (currentValue != null) {
			storeValues();
		}
		currentValue = edo;
		readValues(currentValue);
		// This fires a list selection event; that event either meets the handler's silent flag or
		// reaches the identity check above with this same entry.
		getList().setSelectedValue(edo, true);

		EcolegoSelectionManager manager = (EcolegoSelectionManager) Workbench.getSelectionManager();
		List<IDataObject> old = manager.getSelectedDataObjects();

		// A new global selection is pushed only when the entry is not already part of it, so a
		// multi-selection that contains it is kept.
		if (edo != null && (old == null || !old.contains(edo))) {
			manager.setSelectedDataObjects(Arrays.asList(edo));
		}
	}

	/**
	 * Unlike setCurrentValue this neither stores edits nor changes currentValue; the Excel actions
	 * rely on that to blank and restore the panels.
	 */
	protected void readValues(EntryDataObject<?> dataObject) {
		DataModel dataModel = DataModel.getDataModel(dataObject);
		if (dataObject != null && dataModel != null) {
			infoP.readValues(dataModel.getParent(), dataObject);
			getValueP().readValues(dataModel, dataObject);
		} else {
			infoP.readValues(null, null);
			getValueP().release();
		}
	}

	public InfoPanel getInfoP() {
		return infoP;
	}

	public IValuePanel getValueP() {
		return valueP;
	}

	public void setValueP(IValuePanel valueP) {
		this.valueP = valueP;
	}

	/**
	 * Both directions end in setCurrentValue, which itself changes the list selection and the
	 * global selection. silent is set during that call so those nested events are ignored, and the
	 * finally clears it even if loading throws.
	 */
	private class ItemSelectionHandler implements ListSelectionListener, PropertyChangeListener {

		boolean silent;

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (silent == false) {
				silent = true;
				try {
					EntryDataObject<?> selection = getGloballySelectedValue();
					setCurrentValue(selection);
				} finally {
					silent = false;
				}
			}
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Skips the intermediate events sent while the user is still dragging the selection.
			if (!e.getValueIsAdjusting() && silent == false) {
				silent = true;
				try {
					EntryDataObject<?> selected = null;

					// Selecting a subsystem header gives null, which stores edits and clears the
					// panels.
					if (getList().getSelectedValue() instanceof EntryDataObject) {
						selected = (EntryDataObject<?>) getList().getSelectedValue();
					}
					setCurrentValue(selected);
				} finally {
					silent = false;
				}
			}
		}
	}

	class InputListModel extends GenericListModel {
		public void fireDataChanged() {
			// Notifies over the whole range; on an empty model the range is 0 to -1.
			fireContentsChanged(this, 0, getSize() - 1);
		}
	}

	/**
	 * Example: for subsystem X inside non-root P, which sits inside root R, this gives "P - X";
	 * the root's name is never shown.
	 */
	static public String getText(IDataObject s) {
		if (s instanceof ISubSystem) {
			StringBuilder builder = new StringBuilder();
			insertParentName(builder, s);
			return builder.toString();
		}
		return RendererUtil.getDisplayName(s, false);
	}

	/**
	 * Recurses up to the root first so ancestor names come out outermost first, with a separator
	 * after each non-root parent.
	 */
	private static void insertParentName(StringBuilder builder, IDataObject d) {
		ISubSystem s = d.getSubSystem();
		if (s != null) {
			if (!s.isRoot()) {
				insertParentName(builder, s);
				builder.append(" - ");
			}
		}
		builder.append(RendererUtil.getDisplayName(d, false));
	}

	public class PlayerExportActionExcel extends AbstractAction {

		private final Class<?> type;

		public PlayerExportActionExcel(Class<?> type) {
			this.type = type;
			ActionRepository.decorate(this, "ExportActionExcel");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The panels are blanked while the dialog runs and reloaded from the same entry
			// afterwards; currentValue stays set and edits are not stored first.
			EntryDataObject<?> edo = currentValue;
			readValues(null);
			ExcelExportDialog.show(DataObjectFactory.getTypeName(type), true);
			readValues(edo);
		}
	}

	public class PlayerImportActionExcel extends AbstractAction {

		private final Class<? extends IDataObject> type;

		public PlayerImportActionExcel(Class<? extends IDataObject> type) {
			this.type = type;
			ActionRepository.decorate(this, "ImportActionExcel");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			EcolegoProject project = Util.getProject();
			// The proposed file is the project name with an .xls suffix; if the chooser returns
			// null nothing happens.
			File defaultFile = new File(project.getName() + ".xls");
			File[] files = FileChooserUtil.showOpenFileChooserDialog(Workbench.getFrame(), defaultFile,
					FileChooserUtil.EXCEL_FILTER_EXTENDED, false, true);
			if (files != null) {
				EntryDataObject<?> edo = currentValue;
				readValues(null);
				ImportFromExcelWorker worker = new ImportFromExcelWorker(files);
				new ProgressDialog(Workbench.getFrame(),
						EcolegoMessages.getString("ExcelImportDialog.ImportProgressMessage"), worker);
				IDatabaseModel databaseModel = worker.getDatabaseModel();
				// Applies the imported database to every object of this type in the project, not
				// only the listed ones; a failure is reported in a dialog and the panels are still
				// reloaded.
				if (databaseModel != null && !worker.isCancelled()) {
					@SuppressWarnings("rawtypes")
					List edoAsList = project.getDataModel().getFinder().getByType(type);
					try {
						EcolegoDatabaseUtil.update(project, edoAsList, databaseModel);
					} catch (Exception ex) {
						Dialogs.exception(ex);
					}
				}
				readValues(edo);
			}
		}
	}
}
