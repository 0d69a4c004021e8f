/*
 * Provides the workbench table view that lists a project's blocks, builds their context menus and
 * creates new blocks from the current filter settings. When the selected project changes,
 * notifyProjectChanged moves two listeners from the old project's block and annotation models to
 * the new one, so additions or removals there refresh the filter panel. createActions copies the
 * shared create, toggle and find actions from ActionRepository into this view's ActionMap under
 * the same keys. The popup factory and CreateBlockAction then look those actions up by key.
 * CreateBlockAction reads the visible filters to pick the block type, sub system, category and
 * name, then hands them to the matching create action.
 */
package se.belbezo.ecolego.ui.workbench.views.blocks;

import com.jgoodies.validation.ValidationResult;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.RowFilter;

import se.belbezo.ecolego.domain.Aggregate;
import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.DiscreteEvent;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.MinMax;
import se.belbezo.ecolego.domain.RunningMean;
import se.belbezo.ecolego.domain.Snapshot;
import se.belbezo.ecolego.domain.SourceSink;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransportSubSystem;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.validation.NameValidator;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.ui.component.filter.CategoryFilter;
import se.belbezo.ecolego.ui.component.filter.PatternFilter;
import se.belbezo.ecolego.ui.component.filter.SubSystemFilter;
import se.belbezo.ecolego.ui.component.filter.TypeFilter;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.actions.AbstractCreateAction;
import se.belbezo.ecolego.ui.workbench.dialogs.ConvertDialog;
import se.belbezo.ecolego.ui.workbench.views.AbstractTableView;
import se.belbezo.ecolego.ui.workbench.views.IFilterView;
import se.belbezo.ecolego.ui.workbench.views.ViewTableModel;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.domain.Value;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.IPopupMenuFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.table.CategoryTableCellEditor;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;

public class BlockView extends AbstractTableView<IBlock> {
  public static String ID = "Blocks";
  public static String TITLE = Labels.BLOCKS;
  /**
   * Declared here, but none of the code below assigns or registers it.
   */
  PropertyChangeListener equationChangeHandler;

  /**
   * Both handlers are created once per view, so the same instances can be removed from an old
   * project and added to a new one.
   */
  private final PropertyChangeListener subSystemToFilterPanelHandler = new SubSystemToFilterPanelHandler();
  private final PropertyChangeListener categoryToFilterPanelHandler = new CategoryToFilterPanelHandler();

  public BlockView() {
    this(ID,
        TITLE,
        Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/BlockView16.png"),
        new ViewTableModel<IBlock>(new BlockBeanModel(), false)
    );
  }

  public BlockView(String id, String title, Icon icon, ViewTableModel<IBlock> viewTableModel) {
    super(id, title, icon, viewTableModel);
    // Cells whose column type is IComponent are edited with the source-or-target editor.
    getTable().setDefaultEditor(IComponent.class, new SourceOrTargetTableCellEditor());
    // Every column without a more specific renderer is drawn with the renderer registered for
    // Value.
    getTable().setDefaultRenderer(Object.class, getTable().getDefaultRenderer(Value.class));
    // The filter panel's own toggle-filter action is exposed on this view, so the user can show or
    // hide the panel from here.
    addAction(getFilterView().getView().getActionMap().get("toggle-filter"));
    // Hooks the view to whatever project is already selected when it is built; because the old
    // value is null, nothing is removed first.
    notifyProjectChanged(null, EcolegoWorkbench.getSelectionManager().getSelectedProject());
  }

  @Override
  public boolean canConvert() {
    return true;
  }

  @Override
  public int getInitSide() {
    return 4;
  }

  @Override
  public BlockModel getModel(EcolegoProject p) {
    return p.getDataModel().getBlockModel();
  }

  @Override
  public void notifyProjectChanged(EcolegoProject oldValue, EcolegoProject newValue) {
    // Listeners are removed from the old project before super runs and added to the new one after
    // it, so each model holds a handler only while its project is shown.
    if (oldValue != null) {
      oldValue.getDataModel().getBlockModel().removePropertyChangeListener("elements", subSystemToFilterPanelHandler);
      oldValue.getDataModel().getAnnotationModel().removePropertyChangeListener("elements", categoryToFilterPanelHandler);
    }
    super.notifyProjectChanged(oldValue, newValue);
    if (newValue != null) {
      newValue.getDataModel().getBlockModel().addPropertyChangeListener("elements", subSystemToFilterPanelHandler);
      newValue.getDataModel().getAnnotationModel().addPropertyChangeListener("elements", categoryToFilterPanelHandler);
    }
    // The cast assumes the table's default ICategory editor is a CategoryTableCellEditor; any
    // other editor type throws ClassCastException here.
    CategoryTableCellEditor cellEditor = (CategoryTableCellEditor)getTable().getDefaultEditor(ICategory.class);
    // With no project the factory is cleared to null, so the editor keeps no reference to a
    // project that is no longer shown.
    cellEditor.setCategoryFactory(newValue != null ? newValue.getDataModel().getAnnotationModel() : null);
  }

  @Override
  public void createActions() {
    super.createActions();
    // Each entry reuses the shared action under its repository key, and the popup menu and
    // CreateBlockAction look them up by those same keys.
    ActionMap map = getActionMap();
    map.put("create-group", ActionRepository.get("create-group"));
    map.put("create-sub-system", ActionRepository.get("create-sub-system"));
    map.put("create-transport-sub-system", ActionRepository.get("create-transport-sub-system"));
    map.put("create-compartment", ActionRepository.get("create-compartment"));
    map.put("create-min-max", ActionRepository.get("create-min-max"));
    map.put("create-snapshot", ActionRepository.get("create-snapshot"));
    map.put("create-running-mean", ActionRepository.get("create-running-mean"));
    map.put("create-discrete-event", ActionRepository.get("create-discrete-event"));
    map.put("create-expression", ActionRepository.get("create-expression"));
    map.put("create-source-sink", ActionRepository.get("create-source-sink"));
    map.put("create-delay", ActionRepository.get("create-delay"));
    map.put("create-lookup-table", ActionRepository.get("create-lookup-table"));
    map.put("create-index-operation", ActionRepository.get("create-index-operation"));
    map.put("create-aggregate", ActionRepository.get("create-aggregate"));
    map.put("create-general-variable", ActionRepository.get("create-general-variable"));
    map.put("create-parameter", ActionRepository.get("create-parameter"));
    map.put("create-transport-operation", ActionRepository.get("create-transport-operation"));
    map.put("create-transfer", ActionRepository.get("create-transfer"));
    map.put("create-influence", ActionRepository.get("create-influence"));
    map.put("find-references", ActionRepository.get("find-references"));
    map.put("toggle-visible-on-graph", ActionRepository.get("toggle-visible-on-graph"));
    map.put("toggle-input", ActionRepository.get("toggle-input"));
    map.put("toggle-output", ActionRepository.get("toggle-output"));
  }

  @Override
  public Action getTargetCreateAction() {
    return new CreateBlockAction();
  }

  @Override
  protected IPopupMenuFactory createPopupMenuFactory() {
    return new BlockViewPopupMenuFactory();
  }

  @Override
  protected IFilterView<?, ?, ?> createFilterView() {
    return new BlockViewFilterPanel();
  }

  /**
   * Builds the Create submenu in up to three separator-split sections: block types, connections
   * (influence, transfer), and grouping (group, sub system, transport sub system).
   */
  private class BlockViewPopupMenuFactory extends AbstractTableView<IBlock>.TableViewPopupMenuFactory {

    @Override
    protected void addCreateMenu(JPopupMenu popup, Object target) {
      JMenu createMenu = ComponentFactory.createMenu(getActionMap().get("create"));
      // The workbench's current sub system decides the menu content, not the right-clicked target.
      ISubSystem subSystem = EcolegoWorkbench.getSelectionManager().getSubSystem();
      boolean isTransport = subSystem instanceof TransportSubSystem;

      createMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-aggregate")));
      // Compartments, delays and discrete events are offered only in ODE mode and never inside a
      // transport sub system.
      if (Initializer.isODE() && !isTransport) {
        createMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-compartment")));
        createMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-delay")));
        createMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-discrete-event")));
      }
      createMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-expression")));
      createMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-general-variable")));
      createMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-index-operation")));
      createMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-lookup-table")));
      createMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-min-max")));
      createMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-parameter")));
      if (Initializer.isODE()) {
        createMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-running-mean")));
      }
      createMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-snapshot")));
      if (Initializer.isODE()) {
        createMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-source-sink")));
        // A transport operation is offered only in ODE mode and only when the current sub system
        // is a transport sub system.
        if (isTransport) {
          createMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-transport-operation")));
        }
      }
      
      // sortLastSection is called after each section is filled, so it works on the section just
      // added and leaves earlier sections in their insertion order.
      GUIUtil.sortLastSection(createMenu);
      
      createMenu.addSeparator();
      createMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-influence")));
      if (Initializer.isODE()) {
        createMenu.add(ComponentFactory.createMenuItem((getActionMap().get("create-transfer"))));
      }
      GUIUtil.sortLastSection(createMenu);
      
      // Inside a transport sub system the group and sub system entries, and the separator before
      // them, are left out entirely.
      if (!isTransport) {
        createMenu.addSeparator();
        createMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-group")));
        createMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-sub-system")));
        if (Initializer.isODE()) {
          createMenu.add(ComponentFactory.createMenuItem(getActionMap().get("create-transport-sub-system")));          
        }        
        GUIUtil.sortLastSection(createMenu);
      }
      
      popup.add(createMenu);
      
      // Adds a connect-to menu only in ODE mode and only when the clicked target is a SourceSink
      // or a Compartment.
      if (Initializer.isODE() && (target instanceof SourceSink || target instanceof Compartment)) {
        // only source sink and compartments can be connected
        popup.add(GUIUtil.createConnectToMenu(target));
      }
    }

  }

  @Override
  public void validateActions() {
    // While the table data is changing, the whole check is skipped, so the enabled state of
    // convert and the base actions stays as it was.
    if (tableModel.isDataChanging()) {
      // skip validation while the table data is changing
    } else {
      super.validateActions();
      List<?> selected = getSelectedBeans();
      // Convert is enabled only when ConvertDialog accepts the current selection as a whole.
      boolean canConvert = ConvertDialog.canConvert(selected);
      getActionMap().get("convert").setEnabled(canConvert);
    }
  }

  /**
   * Create action for the view toolbar: turns the active filter settings into a type, sub system,
   * category and name, then forwards the event to the matching specific create action.
   */
  private class CreateBlockAction extends AbstractAction {
    public CreateBlockAction() {
      ActionRepository.decorate(this, "CreateAction");
    }

    public void actionPerformed(ActionEvent ae) {
      String type = null;
      ISubSystem subSystem = null;
      ICategory category = null;
      String name = null;

      // Filters are read only while the panel is visible; a hidden panel leaves all four values
      // null, so the defaults below apply.
      if (filterView.isFilterVisible()) {
        List<RowFilter<?, ?>> rf = filterView.getFilters();
        // If two filters of the same kind are present, the later one in the list overwrites the
        // earlier.
        for (RowFilter<?, ?> f : rf) {
          if (f instanceof SubSystemFilter) {
            subSystem = ((SubSystemFilter) f).getSubSystem();
          } else if (f instanceof CategoryFilter) {
            category = ((CategoryFilter) f).getCategory(); 
          } else if (f instanceof TypeFilter) {
            type = ((TypeFilter) f).getType();
          } else if (f instanceof PatternFilter) {
            String pattern = ((PatternFilter)f).getPattern();
            // The pattern text becomes the proposed name; it is kept only if it passes name
            // validation below.
            name = pattern;
          }
        }
      }
      
      // The all-categories marker means no category, so the new block gets none.
      if (category == CategoryFilter.ALL_CATEGORIES) {
        category = null;
      }

      // No sub system filter, or either the all marker or the selected marker, falls back to the
      // sub system currently selected in the workbench.
      if (subSystem == null || 
          subSystem == SubSystemFilter.ALL_SUB_SYSTEMS ||
          subSystem == SubSystemFilter.SELECTED_SUB_SYSTEM) {
        subSystem = ((EcolegoSelectionManager) Workbench.getSelectionManager()).getSubSystem();
      }
      // Without a concrete type filter, an Expression is created by default.
      if (type == null || type == TypeFilter.ALL_TYPES) {
        type = DataObjectFactory.getTypeName(Expression.class);
      }

      ValidationResult vr = new ValidationResult();
      NameValidator.validateSubSystemObjectName(vr, name);
      // An invalid pattern is dropped rather than reported: with pattern "x y", any validation
      // error in vr sets name to null, so the create action chooses its own name.
      if (name == null || !vr.isEmpty()) {
        name = null;
      }
      Action action = null;
      // Type names are mapped to classes, and then to action keys, by the chain below; a class
      // outside it, such as SourceSink, leaves action null and the click does nothing.
      Class clz = DataObjectFactory.getClass(type);
      if (Compartment.class == clz) {
        action = BlockView.this.getActionMap().get("create-compartment");
      } else if (Expression.class == clz) {
        action = BlockView.this.getActionMap().get("create-expression");
      } else if (EcolegoParameter.class == clz) {
        action = BlockView.this.getActionMap().get("create-parameter");
      } else if (LookupTable.class == clz) {
        action = BlockView.this.getActionMap().get("create-lookup-table");
      } else if (Transfer.class == clz) {
        action = BlockView.this.getActionMap().get("create-transfer");
      } else if (Delay.class == clz) {
        action = BlockView.this.getActionMap().get("create-delay");
      } else if (DiscreteEvent.class == clz) {
        action = BlockView.this.getActionMap().get("create-discrete-event");
      } else if (IndexOperation.class == clz) {
        action = BlockView.this.getActionMap().get("create-index-operation");
      } else if (Aggregate.class == clz) {
        action = BlockView.this.getActionMap().get("create-aggregate");
      } else if (MinMax.class == clz) {
        action = BlockView.this.getActionMap().get("create-min-max");
      } else if (RunningMean.class == clz) {
        action = BlockView.this.getActionMap().get("create-running-mean");
      } else if (Snapshot.class == clz) {
        action = BlockView.this.getActionMap().get("create-snapshot");
      } else if (DiscreteEvent.class == clz) {
        action = BlockView.this.getActionMap().get("create-discrete-event");
      } else if (GeneralVariable.class == clz) {
        action = BlockView.this.getActionMap().get("create-general-variable");
      } 
      
      // A disabled target action is skipped without feedback. The casts assume every mapped action
      // is an AbstractCreateAction. The three setters run before actionPerformed so they apply to
      // the object about to be created.
      if (action != null && action.isEnabled()) {
      	((AbstractCreateAction)action).setNameForNextObject(name);
      	((AbstractCreateAction)action).setSubSystemForNextObject(subSystem);
      	((AbstractCreateAction)action).setCategoryForNextObject(category);
        action.actionPerformed(ae);
      }
    }
  }
  
  /**
   * Refreshes the filter panel only when the block model's element change adds or removes a sub
   * system; other block changes are ignored.
   */
  private class SubSystemToFilterPanelHandler implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getNewValue() instanceof ISubSystem ||
          evt.getOldValue() instanceof ISubSystem) {
        updateFilterPanel();
      }
    }
  }
  
  /**
   * Any element change in the annotation model refreshes the filter panel, whatever kind of
   * element changed.
   */
  private class CategoryToFilterPanelHandler implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent evt) {
      updateFilterPanel();
    }
  }
  
}
