/*
 * Shows a function's name, parameter table and description, and reports user edits to listeners as
 * change events. readValues binds the panel to a function and its data model and loads the table
 * from the function's metadata. The add and remove buttons then edit that metadata directly and
 * refresh the table. An edit is reported through ChangeSupport when the name field fires an action
 * or loses focus, when the description panel loses focus, or when the table model changes, but
 * only while a function is bound. release, also reached through disconnect, unbinds the function
 * and the model and disposes of the description panel.
 */
package se.belbezo.ecolego.ui.workbench.editors.functions;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.jdesktop.swingx.JXTable;

import se.belbezo.ecolego.domain.UserDefinedFunction;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.editor.DescriptionPanel;
import se.belbezo.facilialib.domain.common.IFunction;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.event.ChangeSupport;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;

public class FunctionPropertiesPanel
{

  private static final String ACTION_ADD = "add"; //$NON-NLS-1$
  private static final String ACTION_REMOVE = "remove"; //$NON-NLS-1$
  protected DataModel dataModel;

  /**
   * Null before readValues and after release; fireChange and the no-argument storeValues both
   * check it.
   */
  protected IFunction editedObject;
  FunctionTableModel tableModel;
  JXTable table;
  JTextField nameTF;
  ActionMap actionMap;
  JPanel view;
  DescriptionPanel descriptionP;
  /**
   * Created in createContent, so listeners can be added as soon as the constructor has returned.
   */
  ChangeSupport support;

  public void addChangeListener(ChangeListener listener)
  {
    support.addChangeListener(listener);
  }

  public void removeChangeListener(ChangeListener listener)
  {
    support.removeChangeListener(listener);
  }

  public FunctionPropertiesPanel()
  {
    createActions();
    createContent();
  }

  public void readValues(DataModel model, UserDefinedFunction editedObject)
  {
    this.editedObject = editedObject;
    this.dataModel = model;
    nameTF.setText(editedObject.getName());
    descriptionP.setText(editedObject.getDescription());
    // The description panel is given the owning project, taken as the model's parent.
    descriptionP.setProject(model.getParent());

    FunctionMetadata metadata = editedObject.getMetadata();

    // Add and Remove change editedObject.getMetadata() and then call tableModel.refresh() to
    // redraw these rows.
    tableModel.setMetadata(metadata);
    // Sizes the columns to the newly loaded contents.
    table.packAll();

  }

  public void storeValues()
  {
    // With no function bound, for example after release, this does nothing.
    if (editedObject != null)
    {
      storeValues(dataModel, editedObject);
    }
  }

  public void storeValues(DataModel model, IFunction editedObject)
  {
  }

  public void release()
  {
    // editedObject is cleared before the table is emptied, so a table-change event fired by
    // setMetadata(null) reaches fireChange with nothing bound and is not reported.
    editedObject = null;
    dataModel = null;
    tableModel.setMetadata(null);
    descriptionP.dispose();
  }

  private void createActions()
  {
    actionMap = new ActionMap();
    actionMap.put(ACTION_ADD, new AddAction());
    actionMap.put(ACTION_REMOVE, new RemoveAction());

  }

  protected void createContent()
  {
    support = new ChangeSupport(this);
    ChangeHandler changeHandler = new ChangeHandler();
    nameTF = ComponentFactory.createTextField();
    // The action covers Enter in the name field; the focus listener also catches edits that are
    // left without pressing Enter.
    nameTF.addActionListener(changeHandler);
    nameTF.addFocusListener(changeHandler);

    tableModel = new FunctionTableModel();
    tableModel.addTableModelListener(changeHandler);
    
    
    table = EcolegoComponentFactory.createTable(tableModel);
    table.getSelectionModel().addListSelectionListener(new SelectionHandler());

    table.setAutoStartEditOnKeyStroke(true);

    // Sorting stays off because RemoveAction treats selected row indices as parameter indices, so
    // the view rows must stay in metadata order.
    table.setSortable(false);
    table.setHorizontalScrollEnabled(false);
    table.setColumnControlVisible(false);
    
    
    descriptionP = new DescriptionPanel();
    // Description edits are reported only when the description panel loses focus.
    descriptionP.addFocusListener(changeHandler);
  }

  public String getFunctionName()
  {
    return nameTF.getText();
  }

  public String getDescription()
  {
    return descriptionP.getText();
  }

  private class ChangeHandler implements ActionListener, FocusListener,
      TableModelListener, ItemListener
  {

    public void fireChange()
    {
      // No change is reported once release has dropped the function.
      if (editedObject != null)
      {
        support.fireStateChange();
      }
    }

    public void actionPerformed(ActionEvent e)
    {
      fireChange();
    }

    public void focusGained(FocusEvent e)
    {
    }

    public void focusLost(FocusEvent e)
    {
      fireChange();
    }

    public void tableChanged(TableModelEvent e)
    {
      fireChange();
    }

    public void itemStateChanged(ItemEvent e)
    {
      // Only the SELECTED half of an item change is reported, so switching from one item to
      // another gives one event instead of two.
      if (e.getStateChange() == ItemEvent.SELECTED)
      {
        fireChange();
      }
    }

  }

  public JPanel getView()
  {
    // Built once on the first call; later calls return the same JPanel. main calls buildPanel
    // directly and so skips this cache.
    if (view == null)
    {
      view = buildPanel();
    }

    return view;
  }

  private JPanel buildPanel()
  {
    FormLayout layout;
    PanelBuilder builder;
    CellConstraints cc;
    JPanel buttonP;

    // A single column for the button stack: Add in row 1 and Remove in row 3, with a 3dlu gap
    // between them.
    layout = new FormLayout("pref", "pref, 3dlu, pref, 3dlu, pref, 3dlu, pref"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    builder = new BelbezoPanelBuilder(layout);
    cc = new CellConstraints();
    builder.add(ComponentFactory.createButton(actionMap.get(ACTION_ADD)), cc
        .xy(1, 1, "f,t")); //$NON-NLS-1$
    builder.add(ComponentFactory.createButton(actionMap.get(ACTION_REMOVE)), cc
        .xy(1, 3, "f,t")); //$NON-NLS-1$
    buttonP = builder.getPanel();

    // Columns are label, gap, a 100dlu name field, gap, a growing filler, gap, and the buttons;
    // the table and the description span columns 3 to 5, and only the description row grows in
    // height.
    layout = new FormLayout(
        "right:max(40dlu;pref), 3dlu, 100dlu, 3dlu, 1dlu:grow, 3dlu, pref", "pref,3dlu,50dlu,3dlu,20dlu:grow"); //$NON-NLS-1$ //$NON-NLS-2$

    builder = new BelbezoPanelBuilder(layout);
    builder.setDefaultDialogBorder();
    builder.addLabel(EcolegoLabels.NAME, cc.xy(1, 1, "r,t")); //$NON-NLS-1$
    builder.add(nameTF, cc.xy(3, 1, "f,f")); //$NON-NLS-1$
    builder.addLabel(EcolegoLabels.PARAMETERS, cc.xy(1, 3, "r,t")); //$NON-NLS-1$
    builder.add(ComponentFactory.createScrollPane(table), cc
        .xyw(3, 3, 3, "f,f")); //$NON-NLS-1$
    builder.add(buttonP, cc.xy(7, 3, "l,t")); //$NON-NLS-1$
    builder.addLabel(EcolegoLabels.DESCRIPTION, cc.xy(1, 5, "r,t")); //$NON-NLS-1$
    builder.add(descriptionP.getView(), cc.xyw(3, 5, 3, "f,f")); //$NON-NLS-1$
    return builder.getPanel();

  }

  public static void main(String[] args)
  {
    EcolegoDefaults.install();
    GUIUtil.showPanel(new FunctionPropertiesPanel().buildPanel());
  }

  private class AddAction extends AbstractAction
  {
    public AddAction()
    {
      super(EcolegoLabels.ADD);
    }

    public void actionPerformed(ActionEvent e)
    {
      // Needs a bound function, since editedObject is used directly; the new parameter takes the
      // name that the table model generates.
      String name = tableModel.createParameterName();
      editedObject.getMetadata().addParameterMetadata(
          new FunctionParameterMetadata(name, name, Double.valueOf(Double.NaN), "")); //$NON-NLS-1$
      // The metadata changed behind the table model, so refresh is needed for the new row to show.
      tableModel.refresh();

    }
  }

  private class RemoveAction extends AbstractAction
  {
    public RemoveAction()
    {
      super(EcolegoLabels.REMOVE);
      // Starts disabled; SelectionHandler enables it whenever the table selection is non-empty.
      setEnabled(false);
    }

    public void actionPerformed(ActionEvent e)
    {
      // Walks from the last index down, so removing one parameter does not shift the ones still to
      // be checked; with rows 1 and 3 selected, 3 is removed first and index 1 still names the
      // same parameter.
      for (int i = editedObject.getMetadata().getNumberOfParameters() - 1; i >= 0; i--)
      {
        if (table.getSelectionModel().isSelectedIndex(i))
        {
          editedObject.getMetadata().removeParameterMetadata(i);
        }
      }
      tableModel.refresh();

    }
  }

  private class SelectionHandler implements ListSelectionListener
  {
    public void valueChanged(ListSelectionEvent e)
    {
      actionMap
          .get(ACTION_REMOVE)
          .setEnabled(!table.getSelectionModel().isSelectionEmpty());
    }
  }

  public void disconnect()
  {
    // Same as release; FunctionEditor.disconnect calls this.
    release();
  }

}
