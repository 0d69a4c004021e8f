/*
 * Shows the project's materials in a table and handles creating and removing them. The constructor
 * builds the table over a MaterialBeanModel, installs a unit editor whose unit type depends on the
 * model column and row, and loads the project that is currently selected. Nuclide actions
 * (create-nuclide and the halflife parameter) are registered and shown only when
 * Initializer.isNuclideDB() is true, and the same flag guards every place that looks them up.
 * Deleting selected nuclides also removes their decay-chain daughters, with model validation
 * switched off for the whole batch.
 */
package se.belbezo.ecolego.ui.workbench.views.material;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.MaterialModel;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.AbstractTableView;
import se.belbezo.ecolego.ui.workbench.views.ViewTableModel;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.model.NuclideDecayModel;
import se.belbezo.facilialib.gui.component.AbstractPopupMenuFactory;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.IPopupMenuFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.table.UnitTableCellEditor;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;

/**
 * Responsible for displaying all materials
 * in the project
 * 
 */

public class MaterialView extends AbstractTableView<IMaterial>
{
	/**
	 * ActionMap key under which createActions registers CreateHalflifeParameterAction; the entry
	 * exists only when the nuclide database flag is on.
	 */
	public static final String ACTION_CREATE_HALFLIFE_PARAMETER = "create-halflife-parameter";

	public static String TITLE = Labels.MATERIALS;

	public static String ID = "Materials";
	
	public MaterialView()
	{
		super(ID, TITLE, Resources
				.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/MaterialView16.png"),
				new ViewTableModel(new MaterialBeanModel(), false));

		// The row and column are converted from view to model indices first, so sorting rows or
		// moving columns in the JXTable does not change which rule below applies to a cell.
		table.setDefaultEditor(IUnit.class, new UnitTableCellEditor()
		{
			public Component getTableCellEditorComponent(JTable table,
														 Object value,
														 boolean isSelected,
														 int row,
														 int column)
			{
				int r=((JXTable)table).convertRowIndexToModel(row);
				int c=((JXTable)table).convertColumnIndexToModel(column);
				boolean editable=true;
				// Model column 12 always uses Time units, and model column 6 uses Radiation units
				// on nuclide rows; in both cases the combo box is made non-editable, so only
				// listed units can be picked. Other rows of column 6 get UnitType.None with an
				// editable combo, and other columns keep whatever type this reused editor last
				// had.
				if(c==12)
				{
					super.setType(IUnit.UnitType.Time);
					editable=false;
				}
				else if (c==6)
				{
					if (tableModel.getBeanAt(r) instanceof INuclide)
					{	
						super.setType(IUnit.UnitType.Radiation);
						editable=false;
					}
					else
						super.setType(IUnit.UnitType.None);
				}
				((JComboBox)editorComponent).setEditable(editable);
				return super.getTableCellEditorComponent(table, value, isSelected, row, column);
			}
		});
		
		// The action is put into the map by createActions only under this same flag, so the lookup
		// is guarded the same way.
		if (Initializer.isNuclideDB())
			addAction(1,getActionMap().get("create-nuclide"));
		
		// Loads the table from the project that is already selected when the view is created.
		notifyProjectChanged(null, EcolegoWorkbench.getSelectionManager()
				.getSelectedProject());
	}

	public int getInitSide()
	{
		return 4;
	}

	@Override
	public void createActions()
	{
		// The superclass supplies base actions such as edit, find and delete, which the popup menu
		// below looks up, so it runs first.
		super.createActions();

		ActionMap map=getActionMap();
		
		map.put("create-material",ActionRepository.get("create-material"));
		if (Initializer.isNuclideDB())
		{
		map.put("create-nuclide", ActionRepository.get("create-nuclide"));
		map.put(ACTION_CREATE_HALFLIFE_PARAMETER, new CreateHalflifeParameterAction());
		}
	}

	public Action getTargetCreateAction()
	{
		return ActionRepository.get("create-material");
	}

	@Override
	protected IPopupMenuFactory createPopupMenuFactory()
	{
		return new MaterialViewPopupMenuFactory();
	}

	/**
	 * Builds the context menu from ActionMap entries; createMenuImpl ignores its argument, so
	 * every clicked object gets the same menu.
	 */
	private class MaterialViewPopupMenuFactory extends
			AbstractPopupMenuFactory
	{
		public JPopupMenu createMenuImpl(Object o)
		{
			JPopupMenu menu = ComponentFactory.createPopupMenu("");

			JMenu createMenu = ComponentFactory.createMenu(getActionMap().get("create"));
			createMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-material")));
			if (Initializer.isNuclideDB())
				createMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-nuclide")));
			menu.add(createMenu);

			menu.addSeparator();

			menu.add(ComponentFactory.createMenuItem(getActionMap().get("edit")));

			menu.add(ComponentFactory.createMenuItem(getActionMap().get("find")));

			menu.addSeparator();

			menu.add(ComponentFactory.createMenuItem(getActionMap().get("toggle-enabled")));
			menu.add(ComponentFactory.createMenuItem(getActionMap().get("toggle-visible")));
			menu.add(ComponentFactory.createMenuItem(getActionMap().get("toggle-editable")));
			menu.add(ComponentFactory.createMenuItem(getActionMap().get("set-category")));
			menu.add(ComponentFactory.createMenuItem(getActionMap().get("remove-category")));
			menu.add(ComponentFactory.createMenuItem(getActionMap().get("select-all")));
			menu.add(ComponentFactory.createMenuItem(getActionMap().get(AbstractTableView.ACTION_COPY_TEXT)));
			if (Initializer.isNuclideDB())
				createMenu.add(ComponentFactory.createMenuItem(getActionMap().get(ACTION_CREATE_HALFLIFE_PARAMETER)));
			
				  
			menu.addSeparator();

			menu.add(ComponentFactory.createMenuItem(getActionMap().get("delete")));

			return menu;
		}
	}
	
	/**
	 * Stops any active cell edit first, then removes the selected materials, plus the chain
	 * daughters of any selected nuclides, after a single confirmation dialog that lists the full
	 * set.
	 */
	public void delete()
	{
		stopTableEditing();
		final List values = getSelectedBeans();
		
		Set<IMaterial> valuesAndDaughters = addDaughters(values);
				
		if (EcolegoDialogs.showConfirmRemove(this,valuesAndDaughters))
		{
			EcolegoProject project = (EcolegoProject) Workbench
					.getSelectionManager().getSelectedProject();
			MaterialModel model = project.getDataModel().getMaterialModel();
			boolean wasEnabled = project.getDataModel()
					.isValidationEnabled();

			// Removals run with validation off, and the earlier setting is restored in finally
			// even if a removal throws.
			try
			{
				project.getDataModel().setValidationEnabled(false);
				for (IMaterial material : valuesAndDaughters)
				{
					model.remove(material);
				}
			}
			finally
			{
				project.getDataModel().setValidationEnabled(wasEnabled);
			}
		}
	}
	
	
	/**
	 * Returns the given beans plus every chain daughter of each INuclide among them, in a TreeSet,
	 * so a daughter that was also selected appears once. For example, selecting nuclide N (with
	 * chain daughters D1 and D2) together with D1 gives {N, D1, D2}. Each element must be an
	 * IMaterial, or the cast throws.
	 */
	private Set<IMaterial> addDaughters(List values)
	{
		Set<IMaterial> materials = new TreeSet<IMaterial>();
		DataModel dataModel = ((EcolegoSelectionManager) Workbench
								.getSelectionManager()).getDataModel();
	
		NuclideDecayModel decayModel = dataModel
										.getNuclideDecayModel();
		for (Object o : values)
		{
			if (o instanceof INuclide) 
			{				
				materials.addAll(decayModel.getChainDaughters((INuclide) o));		    
			}
			materials.add((IMaterial) o);
		}
		return materials;
	}
	
	
	public MaterialModel getModel(EcolegoProject project)
	{
		return project.getDataModel().getMaterialModel();
	}
	
	
	/**
	 * Creates the data model's single halflife parameter. It does nothing when there is no
	 * project, and shows a message instead if the parameter already exists.
	 */
	public class CreateHalflifeParameterAction extends AbstractAction
	{
		public CreateHalflifeParameterAction()
		{
			ActionRepository.decorate(this, "CreateHalflifeParameterAction");
		}

		public void actionPerformed(ActionEvent e)
		{
			if (Util.getProject() != null)
			{
				DataModel dataModel = Util.getDataModel();
				if (dataModel.getHalflifeParameter()==null)
					dataModel.createHalflifeParameter();
				else
					Dialogs.message(EcolegoMessages.getString("MaterialView.HalfLifeExistsErrorMessage"));
			}
		}
	}
}
