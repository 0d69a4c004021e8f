/*
 * Base for option panels that hold a data object and a companion component, plus two combo boxes
 * that keep such an object in step with a ResultModel. The constructor stores both, calls the
 * createContent hook, then builds the view, so subclasses create their widgets before buildPanel
 * lays them out. Each combo box listens to its ResultModel, refills its items on every model
 * change and writes the user's choice back through ITimePointObject or ICorrelationObject. A
 * silent flag stops the boxes' own refills from being written back.
 */
package se.belbezo.ecolego.ui.workbench.views;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.OutputReference;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.ResultModel;
import se.belbezo.ecolego.simulation.model.ResultModelEvent;
import se.belbezo.ecolego.simulation.model.ResultModelListener;
import se.belbezo.ecolego.ui.component.EcolegoComboBox;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.math.common.ECorrelationCoefficientType;

abstract public class AbstractControlsPanel<T extends IDataObject, F> implements IControlsPanel<T, F> {

  private T object;
  private F component;
  private JPanel view;

  /**
   * createContent runs inside this constructor, before any subclass field initializers, so a
   * subclass field with an initial value would overwrite what createContent stored in it.
   */
  public AbstractControlsPanel(T object, F component) {
    this.object = object;
    this.component = component;
    createContent();
    view = buildPanel();
  }

  protected JPanel buildPanel() {
    return createBasePanel();
  }

  public JPanel createBasePanel() {
    return ComponentFactory.createPanel(new FlowLayout(FlowLayout.LEFT));
  }

  /**
   * Lays out a titled separator row, then one row of contents; for three items the column spec is
   * pref,3dlu,pref,3dlu,pref. Items that are neither Component nor String are skipped, and each
   * item also appends a 3dlu gap and a pref column to the layout.
   */
  public JPanel createSubPanel(String title, Object... contents) {
    StringBuilder cols = new StringBuilder();
    for(int i = 0; i < contents.length - 1; i++)
      cols.append("pref,3dlu,");
    cols.append("pref");
    DefaultFormBuilder builder = new DefaultFormBuilder(
        new FormLayout(cols.toString(), "center:pref,center:pref"));
    builder.appendSeparator(title);
    builder.nextLine();
    for(Object comp : contents) {
      if(comp instanceof Component)        
        builder.append((Component)comp);
      else if(comp instanceof String)
        builder.append((String)comp);
      builder.appendColumn("3dlu");
      builder.appendColumn("pref");
    }
    return builder.getPanel();
  }

  protected void createContent() {
    // override
  }
  
  public T getObject() {
    return object;
  }

  public F getComponent() {
    return component;
  }

  public JPanel getView() {
    return view;
  }

  /**
   * Editable list of the result model's time points; startTime and endTime hold the first and last
   * point and bound what the handler accepts.
   */
  protected class TimePointComboBox extends EcolegoComboBox implements ResultModelListener {

    ITimePointObject object;
    ResultModel resultModel;
    DefaultComboBoxModel timePointModel;
    double startTime;
    double endTime;
    private boolean silent;

    public TimePointComboBox(ResultModel resultModel, ITimePointObject source) {
      this.object = source;
      this.timePointModel = new DefaultComboBoxModel();
      this.setModel(timePointModel);
      setEditable(true);
      addItemListener(new TimePointHandler());
      setResultModel(resultModel);
    }

    private class TimePointHandler implements ItemListener {
      public void itemStateChanged(ItemEvent e) {
        // We use a flag if listening currently is active
        if(!isSilent() && e.getStateChange() == ItemEvent.SELECTED) {
          Object item = getSelectedItem();
          // A selected item that is not a Double is ignored; with times 0, 10 and 100, a selected
          // 150.0 is rejected and 10.0 is passed on.
          Double time = item instanceof Double ? (Double)item : null;
          // Sanity check that time is within range;
          if(time != null && time >= startTime && time <= endTime)
            object.setTimePoint(time);
        }
      }     
    }

    /**
     * Moves the listener from the old model to the new one only when the model actually changes,
     * but always re-reads, so passing the same model forces a refresh; null just unregisters.
     */
    public void setResultModel(ResultModel resultModel) {
      if(this.resultModel != resultModel) {
        if(this.resultModel != null)
          this.resultModel.removeResultModelListener(this);
        this.resultModel = resultModel;
        if(this.resultModel != null)
          this.resultModel.addResultModelListener(this);
      }
      readTimeData();
    }

    /**
     * Silenced while clearing and refilling so the selection events these cause are not written to
     * the object. The range keeps its old values when the model has no time series or the read
     * fails.
     */
    private void readTimeData() {
      if(resultModel != null) {
        setSilent(true);
        timePointModel.removeAllElements();
        if(resultModel.contains(OutputReference.create(new ContextReference(null, null), "time"))) {
          try {
            double[] time = resultModel.getTime(new ContextReference(null, null));
            if(time != null) {
              GUIUtil.copyInto(timePointModel, time);
              startTime = time[0];
              endTime = time[time.length - 1];
            }
          } catch (RepositoryException e) {
            // ignored, the time points are left empty
          }
        }
        setSilent(false);
        // Runs after unsilencing, so the resulting selection event reaches the handler, which
        // writes the object's own time point back if it lies in range.
        timePointModel.setSelectedItem(object.getTimePoint());
      }
    }

    public boolean isSilent() {
      return silent;
    }

    public void setSilent(boolean silent) {
      this.silent = silent;
    }
    
    public void release() {
      setResultModel(null);
      object = null;
    }
    
    public void changeOccured(ResultModelEvent event) {
      readTimeData();
    }
  }

  /**
   * Implemented by whatever the time box edits: it supplies the current point to preselect and
   * receives accepted selections.
   */
  public interface ITimePointObject {
    public void setTimePoint(Double timePoint);
    public Double getTimePoint();
  }

  /**
   * getOutputContext chooses which output the available correlation types are fetched for; a null
   * context leaves the list untouched.
   */
  public interface ICorrelationObject {
    public void setCorrelationType(ECorrelationCoefficientType correlationType);
    public ECorrelationCoefficientType getCorrelationType();
    public ContextReference getOutputContext();
  }

  protected class CorrelationTypeComboBox extends EcolegoComboBox implements ResultModelListener {

    ICorrelationObject object;
    ResultModel resultModel;
    DefaultComboBoxModel correlationTypeModel;
    private boolean silent;
    private boolean getCombinationTypes = false;

    public CorrelationTypeComboBox(ResultModel resultModel, ICorrelationObject source) {
      this(resultModel, source, false);
    }

    public CorrelationTypeComboBox(ResultModel resultModel, ICorrelationObject source, boolean getCombinationTypes) {
      this.object = source;
      this.getCombinationTypes = getCombinationTypes;
      this.correlationTypeModel = new DefaultComboBoxModel();
      this.setModel(correlationTypeModel);
      addItemListener(new CorrelationTypeHandler());
      setResultModel(resultModel);
    }

    private class CorrelationTypeHandler implements ItemListener {
      public void itemStateChanged(ItemEvent e) {
        // We use a flag if listening currently is active
        if(!isSilent() && e.getStateChange() == ItemEvent.SELECTED) {
          ECorrelationCoefficientType type = (ECorrelationCoefficientType)getSelectedItem();
          object.setCorrelationType(type);
        }
      }     
    }

    public void setResultModel(ResultModel resultModel) {
      if(this.resultModel != resultModel) {
        if(this.resultModel != null)
          this.resultModel.removeResultModelListener(this);
        this.resultModel = resultModel;
        if(this.resultModel != null)
          this.resultModel.addResultModelListener(this);
      }
      readCorrelationData();
    }

    /**
     * Refills only when the output context is set and the model offers at least one type;
     * otherwise the previous items stay. Unlike the time box, the current type is preselected
     * while still silent, so it is not written back.
     */
    private void readCorrelationData() {
      if(resultModel != null) {
        ContextReference ref = object.getOutputContext();
        if(ref != null) {
          List<ECorrelationCoefficientType> types = resultModel.getAvailableCorrelationTypes(ref, getCombinationTypes);
          if(!CollectionUtil.isEmpty(types)) {
            setSilent(true);
            correlationTypeModel.removeAllElements();
            GUIUtil.copyInto(correlationTypeModel, types);
            correlationTypeModel.setSelectedItem(object.getCorrelationType());
            setSilent(false);
          }
        }
      }
    }

    public boolean isSilent() {
      return silent;
    }

    public void setSilent(boolean silent) {
      this.silent = silent;
    }
    
    public void release() {
      setResultModel(null);
      object = null;
    }
    
    public void changeOccured(ResultModelEvent event) {
      readCorrelationData();
    }
  }

  /**
   * Clears the references only; combo boxes made by a subclass need their own release calls to
   * leave their result models.
   */
  public void release() {
    object = null;
    component = null;
    view = null;
  }
}
