/*
 * Abstract Swing view that lists entry data objects grouped under their subsystems, next to an
 * info panel and a value editor panel. refreshModel takes the subclass's getData() result and
 * rebuilds the list model only when the size or the order of GUIDs has changed, then restores or
 * picks a selection. The selection listener passes the chosen objects to the workbench selection
 * manager, stores edits for the previous entry and reads the new one. The field currentValue links
 * selection, storeValues and readValues, and the Excel actions clear it around their dialogs and
 * re-read it afterwards.
 */
package se.belbezo.player.ui.view.parameter;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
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
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.util.CacheUtil;
import se.belbezo.newdb.domain.IDatabaseModel;
import se.belbezo.player.main.PlayerDefaults;
import se.belbezo.player.ui.view.AbstractPlayerView;

public abstract class AbstractPlayerDataView extends AbstractPlayerView
{
	private InfoPanel infoP;
	private IValuePanel valueP;

	private JXList list;
	@SuppressWarnings("unused")
	private PropertyChangeListener changeHandler;
	private AbstractFilterPanel filterPanel;

	private InputListModel model;

	private EntryDataObject<?> currentValue;

	/**
	 * Clears the filter values when the project is removed and drops the cached model so the next
	 * refreshModel rebuilds it. The rebuild happens at once only when the view is on screen;
	 * otherwise notifyAboutToShow rebuilds it later.
	 */
	@Override
	public void notifyProjectChanged(EcolegoProject oldValue, EcolegoProject newValue)
	{
		if (filterPanel != null && newValue == null)
			filterPanel.readValues(null);
		model = null;
		if (getViewComponent().isShowing())
		{
			refreshModel();
			readValues(currentValue);
		}
	}

	public String getId()
	{
		return null;
	}

	public AbstractPlayerDataView()
	{
		// Runs the project-change logic once, using the project the workbench currently has
		// selected.
		notifyProjectChanged(null, (EcolegoProject) Workbench.getSelectionManager().getSelectedProject());
	}

	public enum ELayout
	{
		VERTICAL, HORIZONTAL;
	}

	/**
	 * The list panel goes first in the split, so it sits left in the horizontal layout and on top
	 * in the vertical one, with the divider at 300 or 200 pixels.
	 */
	@Override
	protected JComponent buildView()
	{
		JSplitPane pane = ComponentFactory.createSplitPane(getLayout() == ELayout.HORIZONTAL ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT, buildListPanel(), buildValuePanel());
		pane.setDividerSize(7);

		if (getLayout() == ELayout.HORIZONTAL)
			pane.setDividerLocation(300);
		else
			pane.setDividerLocation(200);
		PlayerDefaults.makeTransparent(pane);
		pane.setBorder(new EmptyBorder(0, 0, 0, 0));
		return pane;
	}

	/**
	 * Read only while buildView and buildListPanel run, so changing it afterwards does not alter a
	 * view that is already built.
	 */
	private ELayout layoutType = ELayout.HORIZONTAL;

	public void setLayout(ELayout type)
	{
		layoutType = type;
	}

	public ELayout getLayout()
	{
		// A null layout falls back to HORIZONTAL, so setLayout(null) is tolerated.
		if (layoutType == null)
			return ELayout.HORIZONTAL;
		return layoutType;
	}

	/**
	 * Both build methods depend on this content: buildListPanel needs list, and buildValuePanel
	 * needs infoP and valueP.
	 */
	@Override
	protected void createContent()
	{
		createListContent();
		createValueContent();
	}

	private void createValueContent()
	{
		setValueP(createValuePanel());
		infoP = createInfoPanel();
	}

	private InfoPanel createInfoPanel()
	{
		return new InfoPanel();
	}

	private void createListContent()
	{
		// Starts with an empty model; refreshModel later replaces it with an InputListModel.
		list = ComponentFactory.createList(new DefaultListModel<Object>());
		list.addListSelectionListener(new ItemSelectionHandler());
		// Sorting stays off because row order encodes the grouping, with each subsystem header
		// followed by its entries.
		list.setSortable(false);

		// The intersection cast makes the lambda serializable, as the renderer requires.
		list.setCellRenderer(new DefaultListRenderer((StringValue & Serializable) s -> getText((IDataObject) s)));
		list.addHighlighter(new ValidatableHighlighter());

		HighlightPredicate isSubSystem = (renderer, adapter) -> adapter.getValue() instanceof ISubSystem;

		final Color background = new Color(215, 228, 242);
		final Color foreground = new Color(228, 241, 255);

		// Rows that are not subsystems get a 4-pixel left inset, so entries appear nested under
		// the header rows painted below.
		list.addHighlighter(new BorderHighlighter((renderer, adapter) -> !(adapter.getValue() instanceof ISubSystem), BorderFactory.createEmptyBorder(0, 4, 0, 0)));

		// Subsystem header rows get a horizontal gradient from the darker blue to the lighter
		// blue.
		list.addHighlighter(new PainterHighlighter(isSubSystem, new MattePainter(new GradientPaint(0, 0, background, 1, 0, foreground), true)));
	}

	protected JPanel buildValuePanel()
	{
		// A single growing column, with the info panel in row 1 and the value panel in row 3,
		// which takes the remaining height.
		FormLayout layout = new FormLayout("200dlu:grow" //$NON-NLS-1$
				, "pref,3dlu,1dlu:grow" //$NON-NLS-1$
		);

		PanelBuilder builder = new BelbezoPanelBuilder(layout, new JXPanel());
		CellConstraints cc = new CellConstraints();

		builder.add(getInfoP().getView(), cc.xy(1, 1, "f,f")); //$NON-NLS-1$
		builder.add(getValueP().getView(), cc.xy(1, 3, "f,f"));

		return PlayerDefaults.configurePanel(builder);
	}

	private JPanel buildListPanel()
	{
		FormLayout layout = null;
		// Horizontal layout stacks the list above the filter in one column; vertical layout puts
		// the list on the left and the filter on the right.
		if (getLayout() == ELayout.HORIZONTAL)
			layout = new FormLayout("100dlu:grow", "pref:grow,3dlu,pref");
		else
			layout = new FormLayout("100dlu:grow,3dlu,pref:grow", "75dlu:grow");

		PanelBuilder builder = new BelbezoPanelBuilder(layout, new JXPanel());
		CellConstraints cc = new CellConstraints();
		if (getLayout() == ELayout.HORIZONTAL)
			builder.add(ComponentFactory.createScrollPane(getList()), cc.xy(1, 1, "f,f")); //$NON-NLS-1$
		else
			builder.add(ComponentFactory.createScrollPane(getList()), cc.xy(1, 1, "f,f")); //$NON-NLS-1$
		// The filter panel is optional; when the subclass returns null, no filter cell is added.
		filterPanel = createFilterPanel();
		if (filterPanel != null)
		{
			filterPanel.setFiltersEnabled(true);
			filterPanel.setFilteredComponent(getList());
			filterPanel.setFilterVisible(true);
			if (getLayout() == ELayout.HORIZONTAL)
				builder.add(filterPanel.getView(), cc.xy(1, 3, "f,f"));
			else
				builder.add(filterPanel.getView(), cc.xy(3, 1, "f,f"));
		}
		return PlayerDefaults.configurePanel(builder);
	}

	protected abstract AbstractFilterPanel createFilterPanel();

	public abstract String getListTitle();

	public abstract IValuePanel createValuePanel();

	@Override
	public void notifyAboutToShow()
	{
		refreshModel();
		readValues(currentValue);
	}

	/**
	 * Compares the fresh data with the current model position by position and rebuilds only on a
	 * difference; when nothing differs it just refreshes the filters.
	 */
	public void refreshModel()
	{
		List<? extends EntryDataObject<?>> parameterModel = getData();
		boolean doUpdate = parameterModel == null || (model == null || model.getSize() != parameterModel.size());

		// Stops at the first index whose GUID differs from the model row at that index.
		for (int i = 0; !doUpdate && i < parameterModel.size(); i++)
		{
			IDataObject d = (IDataObject) model.getElementAt(i);
			if (!((EntryDataObject<?>) parameterModel.get(i)).getGUID().equals(d.getGUID()))
				doUpdate = true;
		}

		if (doUpdate)
		{
			// The selection is captured before the model swap so it can be restored afterwards.
			Object currentSelection = getList().getSelectedValue();

			Map<ISubSystem, List<EntryDataObject<?>>> bySubSystem = new HashMap<>();

			for (EntryDataObject<?> edo : parameterModel)
				CacheUtil.addToListCache(edo.getSubSystem(), edo, bySubSystem);

			model = new InputListModel();

			List<ISubSystem> subSystems = new ArrayList<>(bySubSystem.keySet());
			subSystems.sort(RendererUtil.BY_DEPTH_THEN_TEXT);

			// Each subsystem is added as a header row followed by its own sorted entries; for
			// example, subsystems A and B with entries a1, a2 and b1 give A, a1, a2, B, b1.
			subSystems.stream().sorted(RendererUtil.BY_DEPTH_THEN_TEXT).forEach(s -> {
				model.addElement(s);
				bySubSystem.get(s).stream().sorted(RendererUtil.BY_DEPTH_THEN_TEXT).forEach(item -> {
					model.addElement(item);
				});
			});

			getList().setModel(model);

			// The filter panel receives the data only when a project is selected.
			EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
			if (filterPanel != null)
			{
				if (project != null)
					filterPanel.readValues(parameterModel);
				else
					filterPanel.readValues(null);
			}

			// With no earlier selection, the first row that is not a subsystem is selected, and
			// the early return skips the rest; if every row is a header, nothing is selected.
			if (currentSelection == null)
			{
				int size = getList().getElementCount();
				for (int i = 0; i < size; i++)
					if (!(getList().getElementAt(i) instanceof ISubSystem))
					{
						getList().setSelectedIndex(i);
						return;
					}
			}
			else
				getList().setSelectedValue(currentSelection, true);
		}
		else
		{
			if (filterPanel != null)
				filterPanel.refreshFilters();
		}
	}

	protected abstract List<? extends EntryDataObject<?>> getData();

	/**
	 * Returns an empty list when no project is selected. Otherwise it keeps objects of the given
	 * type that are visible, in use, not connected inputs, and have a nonzero enabled size. A
	 * connected output is kept only if at least one of its inputs is visible.
	 */
	protected <T extends EntryDataObject<?>> List<T> getData(Class<T> type)
	{
		EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
		if (project == null)
			return Collections.emptyList();

		DataObjectFinder finder = project.getDataModel().getFinder();

		Predicate<EntryDataObject<?>> filter = dataObject -> {
			if (!dataObject.isVisible() || !finder.isInUse(dataObject) || finder.isConnectedInput(dataObject))
				return false;

			if (DomainUtil.getEnabledSize(dataObject) == 0)
				return false;

			if (finder.isConnectedOutput(dataObject))
			{
				for (EntryDataObject<?> edo : finder.getInputsForOutput(dataObject))
					if (edo.isVisible())
						return true;
				return false;
			}

			return true;
		};

		return finder.getByType(type).stream().filter(filter).collect(Collectors.toList());
	}

	public JXList getList()
	{
		return list;
	}

	/**
	 * Writes the value panel's edits back into currentValue's data model, and does nothing when no
	 * entry is current.
	 */
	protected void storeValues()
	{
		if (currentValue != null)
		{
			DataModel dataModel = DataModel.getDataModel(currentValue);
			getValueP().storeValues(dataModel, currentValue);
		}
	}

	/**
	 * currentValue is assigned before the check, so passing null clears it; a null entry or a
	 * missing data model blanks the info panel and releases the value panel.
	 */
	protected void readValues(EntryDataObject<?> edo)
	{
		DataModel dataModel = DataModel.getDataModel(edo);
		currentValue = edo;
		if (edo == null || dataModel == null)
		{
			infoP.readValues(null, null);
			getValueP().release();
		}
		else
		{
			infoP.readValues(dataModel.getParent(), edo);
			getValueP().readValues(dataModel, edo);
		}
	}

	public InfoPanel getInfoP()
	{
		return infoP;
	}

	public IValuePanel getValueP()
	{
		return valueP;
	}

	public void setValueP(IValuePanel valueP)
	{
		this.valueP = valueP;
	}

	private class ItemSelectionHandler implements ListSelectionListener
	{

		/**
		 * Events that are still adjusting are ignored, and nothing happens when the selection
		 * equals the manager's current one.
		 */
		public void valueChanged(ListSelectionEvent e)
		{
			if (!e.getValueIsAdjusting())
			{
				Object[] selected = getList().getSelectedValues();
				EcolegoSelectionManager manager = (EcolegoSelectionManager) Workbench.getSelectionManager();
				List<IDataObject> d = new ArrayList<>();
				List<IDataObject> old = manager.getSelectedDataObjects();
				if (selected != null)
				{
					for (Object s : selected)
						d.add((IDataObject) s);
				}
				if (!Util.safeEquals(d, old))
				{
					manager.setSelectedDataObjects(d);
					Object newSelection = getList().getSelectedValue();
					// storeValues must run before readValues, because it still sees the previous
					// currentValue; reversing the order would write the old edits into the newly
					// selected entry.
					storeValues();
					// With several rows selected, only the first selected value is loaded, and a
					// subsystem header loads nothing.
					if (newSelection instanceof EntryDataObject)
						readValues((EntryDataObject<?>) newSelection);
					else
						readValues(null);
				}

			}

		}

	}

	class InputListModel extends DefaultListModel
	{
		/**
		 * Reports the whole range as changed; on an empty model the range is 0 to -1.
		 */
		public void fireDataChanged()
		{
			fireContentsChanged(this, 0, size() - 1);
		}
	}

	/**
	 * A subsystem is shown with its ancestor path, for example "A - B" for B under a non-root A;
	 * any other object shows its plain display name.
	 */
	public static String getText(IDataObject s)
	{
		if (s instanceof ISubSystem)
		{
			StringBuilder builder = new StringBuilder();
			insertParentName(builder, s);
			return builder.toString();
		}
		return RendererUtil.getDisplayName(s, false);
	}

	/**
	 * Recursion stops at a null or root subsystem, so a root's name never appears as a prefix.
	 */
	private static void insertParentName(StringBuilder builder, IDataObject d)
	{
		ISubSystem s = d.getSubSystem();
		if (s != null && !s.isRoot())
		{
			insertParentName(builder, s);
			builder.append(" - ");
		}
		builder.append(RendererUtil.getDisplayName(d, false));
	}

	public class PlayerExportActionExcel extends AbstractAction
	{
		private final Class<?> type;

		public PlayerExportActionExcel(Class<?> type)
		{
			this.type = type;
			ActionRepository.decorate(this, "ExportActionExcel");
		}

		/**
		 * The value panel is released while the export dialog is open, and the same entry is read
		 * again once the dialog returns.
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			EntryDataObject<?> edo = currentValue;
			readValues(null);

			ExcelExportDialog.show(DataObjectFactory.getTypeName(type), true);

			readValues(edo);
		}
	}

	public class PlayerImportActionExcel extends AbstractAction
	{

		private final Class<? extends IDataObject> type;

		public PlayerImportActionExcel(Class<? extends IDataObject> type)
		{
			this.type = type;
			ActionRepository.decorate(this, "ImportActionExcel");
		}

		/**
		 * The default file name is the project name plus ".xls"; if the chooser returns null,
		 * nothing changes.
		 */
		public void actionPerformed(ActionEvent e)
		{
			EcolegoProject project = Util.getProject();

			File defaultFile = new File(project.getName() + ".xls");
			File[] files = FileChooserUtil.showOpenFileChooserDialog(Workbench.getFrame(), defaultFile, FileChooserUtil.EXCEL_FILTER_EXTENDED, false, true);

			if (files != null)
			{
				EntryDataObject<?> edo = currentValue;
				readValues(null);

				ImportFromExcelWorker worker = new ImportFromExcelWorker(files);
				new ProgressDialog(Workbench.getFrame(), EcolegoMessages.getString("ExcelImportDialog.ImportProgressMessage"), worker); //$NON-NLS-1$
				IDatabaseModel databaseModel = worker.getDatabaseModel();

				// All objects of the given type are updated only when the worker produced a
				// database model and was not cancelled; update failures are shown in an exception
				// dialog.
				if (databaseModel != null && !worker.isCancelled())
				{
					@SuppressWarnings("unchecked")
					List<EntryDataObject<?>> edoAsList = project.getDataModel().getFinder().getByType((Class<EntryDataObject<?>>) type);
					try
					{
						EcolegoDatabaseUtil.update(project, edoAsList, databaseModel);
					}
					catch (Exception ex)
					{
						Dialogs.exception(ex);
					}
				}
				// The entry held before the import is re-read whether or not the update ran.
				readValues(edo);
			}
		}
	}
}
