/*
 * Adapts model blocks to a generic table. Each EColumns constant is one column, and its ordinal is
 * the attribute number passed to every method, so the name, class, read, write, edit-permission,
 * sample and default-visibility methods all index EColumns.values() the same way. Reads take plain
 * properties from the block or, for the value-like columns, from the typed entry object the block
 * holds. Writes create that entry on demand before storing into it. Lookups that need the whole
 * model, such as in-use checks and input/output links, go through the finder of the bean's
 * DataModel, and failed renames, moves and reconnections are shown in dialogs instead of being
 * thrown to the caller.
 */
package se.belbezo.ecolego.ui.workbench.views.blocks;

import com.jgoodies.validation.Severity;

import java.awt.Color;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.DelayEntry;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.ExternalSubSystem;
import se.belbezo.ecolego.domain.GeneralVariable;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.MinMax;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.RecorderEntry;
import se.belbezo.ecolego.domain.RunningMean;
import se.belbezo.ecolego.domain.Snapshot;
import se.belbezo.ecolego.domain.SnapshotEntry;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransferEntry;
import se.belbezo.ecolego.domain.block.AbstractBlock;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.dialogs.ParameterCreatorDialog;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.ICommentable;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.gui.component.HTMLText;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.table.IBeanModel;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.util.StringUtil;

public class BlockBeanModel implements IBeanModel<IBlock>
{
  /**
   * Sample notification: a type label, then seven flags all true (enabled, editable, in use,
   * connected input, connected output, available input, available output), ERROR severity and a
   * comment count of 1, in the same argument order used when getAttribute builds real
   * notifications.
   */
  public static final Object PROTOTYPE_NOTIFICATION = new BlockNotificationInfo("Compartment", true, true, true, true, true, true, true, Severity.ERROR, 1);

  /**
   * The ordinal of each constant is the attribute number, so inserting or reordering constants
   * renumbers every column in all the switch-based methods. With 33 constants, valid numbers are 0
   * to 32; anything else makes EColumns.values()[n] throw ArrayIndexOutOfBoundsException.
   */
  enum EColumns {
    NOTIFICATION, COMMENTS, IN_USE, PINNED, ENABLED, VISIBLE, EDITABLE, ERROR, NAME, VALUE, PDF, UNIT, SUBSYSTEM, CATEGORY, SOURCE, TARGET, TYPE, DESCRIPTION, AUTHOR, FULL_NAME, SYMBOL, ID, DIMENSION, INDEX_LISTS, TAGS, LABEL_VISIBLE, IMAGE_VISIBLE, COLOR_VISIBLE, INPUT_FROM, OUTPUT_TO, MODIFIED, MODIFICATION_DATE,
    REVIEWED
  }
  /**
   * Sample for the VALUE column; PROTOTYPE_BLOCK below serves SOURCE and TARGET, and PROTOTYPE_PDF
   * serves PDF.
   */
  private static final Object PROTOTYPE_EQUATION = new Equation("a quite long equation");
  /**
   * Minimal anonymous block of compartment type with an empty image file name and a black colour,
   * built only so the connection columns have a sample value.
   */
  private static final AbstractBlock PROTOTYPE_BLOCK = new AbstractBlock(null,EcolegoLabels.COMPARTMENT_TYPE, null)
  {
    public String getDefaultImageFileName()
    {
      return "";
    }
    public Color getDefaultBlockColor()
    {
      return Color.black;
    }
  };
  /**
   * One dialog per model instance, attached as a property change listener to a bean only for the
   * duration of a VALUE write in setAttribute.
   */
  ParameterCreatorDialog dialog = new ParameterCreatorDialog();
  private static final Object PROTOTYPE_PDF = new PDF("lognormal(1.0,2.0,3.0,4.0)");

  public static final String NAME_ID = EcolegoLabels.ID;
  public static final String NAME_ENABLED = EcolegoLabels.ENABLED;
  public static final String NAME_UNIT = EcolegoLabels.UNIT;
  public static final String NAME_CATEGORY = EcolegoLabels.CATEGORY;
  public static final String NAME_FULL_NAME = EcolegoLabels.FULL_NAME;
  public static final String NAME_AUTHOR = EcolegoLabels.AUTHOR;
  public static final String NAME_TARGET = EcolegoLabels.TARGET;
  public static final String NAME_SOURCE = EcolegoLabels.SOURCE;
  public static final String NAME_DESCRIPTION = EcolegoLabels.DESCRIPTION;
  public static final String NAME_SYMBOL = EcolegoLabels.SYMBOL;
  public static final String NAME_TYPE = EcolegoLabels.TYPE;
  public static final String NAME_SUBSYSTEM = EcolegoLabels.SUB_SYSTEM;
  public static final String NAME_VALUE = EcolegoLabels.VALUE;
  public static final String NAME_NAME = EcolegoLabels.NAME;
  /**
   * The notification column has an empty header.
   */
  public static final String NAME_NOTIFICATION = "";
  public static final String NAME_IN_USE = EcolegoLabels.IN_USE;
  public static final String NAME_EDITABLE = EcolegoLabels.EDITABLE;
  public static final String NAME_VISIBLE = EcolegoLabels.VISIBLE;
  public static final String NAME_INPUT_FROM= EcolegoLabels.INPUT_FROM;
  public static final String NAME_OUTPUT_TO= EcolegoLabels.OUTPUT_TO;
  public static final String NAME_PINNED = EcolegoLabels.PINNED;
  public static final String NAME_DIMENSION = EcolegoLabels.DIMENSION;
  public static final String NAME_INDEX_LISTS = EcolegoLabels.INDEX_LISTS;
  public static final String NAME_PDF = EcolegoLabels.PDF;
  public static final String NAME_ERROR = EcolegoLabels.ERROR;
  public static final String NAME_TAGS = EcolegoLabels.TAGS;
  public static final String NAME_LABEL_VISIBLE = EcolegoLabels.NAME_VISIBLE;
  public static final String NAME_IMAGE_VISIBLE = EcolegoLabels.IMAGE_VISIBLE;
  public static final String NAME_COLOR_VISIBLE = EcolegoLabels.COLOR_VISIBLE;
  public static final String NAME_MODIFIED = EcolegoLabels.MODIFIED;
  public static final String NAME_MODIFICATION_DATE = EcolegoLabels.MODIFICATION_DATE;
  public static final String NAME_COMMENTS = Labels.COMMENTS;
  /**
   * Unlike the other headers, this one is a fixed literal rather than a value taken from the label
   * classes.
   */
  public static final String NAME_REVIEWED = "Reviewed";
  
  @Override
  public IBlock createEmptyValue()
  {
    // Builds the new row through the factory of the workbench's current data model, placing it in
    // the subsystem currently selected there, with null as the factory's first argument.
    return EcolegoWorkbench.getSelectionManager().getDataModel().getFactory().createExpression(null, EcolegoWorkbench.getSelectionManager().getSubSystem());
  }

  public int getAttributeCount()
  {
    // One attribute per EColumns constant.
    return EColumns.values().length;
  }

  /**
   * Writes attributeValue into one column of bean. Columns without a case here (TYPE, ID, SYMBOL,
   * IN_USE, ERROR, NOTIFICATION, DIMENSION, INDEX_LISTS, TAGS, INPUT_FROM, OUTPUT_TO, MODIFIED,
   * MODIFICATION_DATE, REVIEWED) are silently ignored.
   */
  public void setAttribute(Object attributeValue, int attributeNumber,  IBlock bean)
  {
    switch (EColumns.values()[attributeNumber]) {
    case NAME:
      try {
        bean.setName((String)attributeValue);
      } catch (PropertyVetoException e) {
        // The veto message is shown to the user and the exception is not rethrown, so the table
        // edit just ends here.
        EcolegoDialogs.showNameInvalid(null, e.getMessage());
      }
      break;
    case VALUE:
    {
      // The finally block detaches the dialog even when a setter throws, so the listener never
      // stays on the bean after this call.
      try {
        // the dialog listens to the bean while its value is changed
        bean.addPropertyChangeListener(dialog);
        // Each branch fetches the bean's entry object, creates and stores an empty one when there
        // is none, then sets the field that getAttribute reads back for the same bean type. Beans
        // of any other type are left unchanged.
        if (bean instanceof EcolegoParameter) {
          ParameterEntry def = ((EcolegoParameter)bean).get();
          if (def == null) {
            def = new ParameterEntry();
            ((EcolegoParameter)bean).put(def);
          }
          // Null clears the value. Anything else is parsed from its toString form: "2.5" stores
          // 2.5, while "abc" fails to parse and leaves the stored value untouched.
          if (attributeValue == null) {
            def.setValue(null);
          } else {
            String s = attributeValue.toString();
            try {
              Double d = Double.parseDouble(s);
              def.setValue(d);
            } catch (NumberFormatException ignored) {
            }
          }
        } else if (bean instanceof Compartment) {
          CompartmentEntry def = ((Compartment)bean).get();
          if (def == null) {
            def = new CompartmentEntry();
            ((Compartment)bean).put(def);
          }
          // From here on, each branch expects an Equation or null, because the value is cast
          // straight to Equation.
          def.setInitialCondition((Equation)attributeValue);
        } else if (bean instanceof Expression) {
          ExpressionEntry def = ((Expression)bean).get();
          if (def == null) {
            def = new ExpressionEntry();
            ((EntryDataObject<ExpressionEntry>)bean).put(def);
          }
          def.setEquation((Equation)attributeValue);
        } else if (bean instanceof Transfer) {
          TransferEntry def = ((Transfer)bean).get();
          if (def == null) {
            def = new TransferEntry();
            ((EntryDataObject<TransferEntry>)bean).put(def);
          }
          def.setTransferEquation((Equation)attributeValue);
        } else if (bean instanceof Delay) {
          DelayEntry def = ((Delay)bean).get();
          if (def == null) {
            def = new DelayEntry();
            ((Delay)bean).put(def);
          }
          def.setTarget((Equation)attributeValue);
        } else if (bean instanceof MinMax || bean instanceof RunningMean) {
          RecorderEntry def = ((EntryDataObject<RecorderEntry>)bean).get();
          if (def == null) {
            def = new RecorderEntry();
            ((EntryDataObject)bean).put(def);
          }
          def.setTargetExpression((Equation)attributeValue);
        } else if (bean instanceof Snapshot) {
          SnapshotEntry def = ((Snapshot)bean).get();
          if (def == null) {
            def = new SnapshotEntry();
            ((Snapshot)bean).put(def);
          }
          def.setSnapshotTarget((Equation)attributeValue);
        }
      } finally {
        bean.removePropertyChangeListener(dialog);
      }
      break;
    }
    case PDF:
    {
      // Only parameters carry a distribution; for any other bean the write is ignored. A null
      // value clears the distribution and returns early.
      if (bean instanceof EcolegoParameter) {
        ParameterEntry def = ((EcolegoParameter)bean).get();
        if (def == null) {
          def = new ParameterEntry();
          ((EcolegoParameter)bean).put(def);
        }
        if (attributeValue == null) {
          def.setPdf(null);
          return;
        }
        PDF pdf = (PDF)attributeValue;
        def.setPdf(pdf);
      }
      break;
    }
    case SUBSYSTEM:
      try {
        bean.setSubSystem((ISubSystem)attributeValue);
      } catch (PropertyVetoException e) {
        // A vetoed move to another subsystem is reported with the same invalid-name dialog used
        // for renames.
        EcolegoDialogs.showNameInvalid(null, e.getMessage());
      }
      break;
    case DESCRIPTION:
      bean.setDescription((String)attributeValue);
      break;
    case SOURCE:
      // Any exception, including a failed cast for a bean that is not a connection or a value that
      // is not a component, becomes an error dialog and leaves the method normally.
      try {
        ((IConnection)bean).setSource((IComponent) attributeValue);
      } catch (Exception e) {
        Dialogs.error(EcolegoMessages.getString("BlockBeanModel.WrongSourceErrorDialogMessage")); //$NON-NLS-1$
      }
      break;
    case TARGET:
      // Handled the same way as SOURCE, but with the target-specific message.
      try {
        ((IConnection)bean).setTarget((IComponent) attributeValue);
      } catch (Exception e) {
        Dialogs.error(EcolegoMessages.getString("BlockBeanModel.WrongTargetErrorDialogMessage")); //$NON-NLS-1$
      }
      break;
    case UNIT:
      bean.setUnit((IUnit)attributeValue);
      break;
    case AUTHOR:
      bean.setAuthor((String)attributeValue);
      break;
    case FULL_NAME:
      bean.setFullName((String)attributeValue);
      break;
    case CATEGORY:
      bean.setCategory((ICategory)attributeValue);
      break;
    case ENABLED:
      bean.setEnabled((Boolean)attributeValue);
      break;
    case EDITABLE:
      bean.setEditable((Boolean)attributeValue);
      break;
    case VISIBLE:
      bean.setVisible((Boolean)attributeValue);
      break;
    case LABEL_VISIBLE:
      bean.setNameVisible((Boolean)attributeValue);
      break;
    case COLOR_VISIBLE:
      bean.setColorVisible((Boolean)attributeValue);
      break;
    case IMAGE_VISIBLE:
      bean.setImageVisible((Boolean)attributeValue);
      break;
    case PINNED:
      // toggles the pinned mark regardless of the given value
      Boolean mark = bean.getBoolean("pinned");
      // A missing pinned property counts as false, so the first edit pins the block and the next
      // one unpins it.
      if (mark == null) {
        mark = Boolean.FALSE;
      }
      bean.setProperty("pinned",  !mark);
      break;
    case COMMENTS:
      // Replaces the comment list with the raw List given; getAttribute returns bean.getComments()
      // for the same column.
      bean.setComments((List) attributeValue);
      break;
    }
  }

  /**
   * Gives the header text for each column. Every EColumns constant has a case, so the default is
   * reached only for a constant added to the enum without a matching case here.
   */
  public String getAttributeName(int attributeNumber) {
    switch (EColumns.values()[attributeNumber])
    {
    case NAME:
      return NAME_NAME;
    case VALUE:
      return NAME_VALUE;
    case PDF:
      return NAME_PDF;
    case SUBSYSTEM:
      return NAME_SUBSYSTEM;
    case TYPE:
      return NAME_TYPE;
    case DESCRIPTION:
      return NAME_DESCRIPTION;
    case SOURCE:
      return NAME_SOURCE;
    case TARGET:
      return NAME_TARGET;
    case UNIT:
      return NAME_UNIT;
    case AUTHOR:
      return NAME_AUTHOR;
    case FULL_NAME:
      return NAME_FULL_NAME;
    case CATEGORY:
      return NAME_CATEGORY;
    case ENABLED:
      return NAME_ENABLED;
    case EDITABLE:
      return NAME_EDITABLE;
    case VISIBLE:
      return NAME_VISIBLE;
    case LABEL_VISIBLE:
      return NAME_LABEL_VISIBLE;
    case COLOR_VISIBLE:
      return NAME_COLOR_VISIBLE;
    case IMAGE_VISIBLE:
      return NAME_IMAGE_VISIBLE;
    case PINNED:
      return NAME_PINNED;
    case COMMENTS:
      return NAME_COMMENTS;
    case NOTIFICATION:
      return NAME_NOTIFICATION;
    case SYMBOL:
      return NAME_SYMBOL;
    case ID:
      return NAME_ID;
    case IN_USE:
      return NAME_IN_USE;
    case ERROR:
      return NAME_ERROR;
    case DIMENSION:
      return NAME_DIMENSION;
    case INDEX_LISTS:
      return NAME_INDEX_LISTS;
    case TAGS:
      return NAME_TAGS;
    case INPUT_FROM:
      return NAME_INPUT_FROM;
    case OUTPUT_TO:
      return NAME_OUTPUT_TO;
    case MODIFIED:
      return NAME_MODIFIED;
    case MODIFICATION_DATE:
      return NAME_MODIFICATION_DATE;
    case REVIEWED: 
      return NAME_REVIEWED;
    default:
      return null;
    }
  }

  /**
   * Reads the cell value. It returns null where a case breaks out: VALUE for bean types not
   * listed, PDF for non-parameters, SOURCE and TARGET for non-connections, and DIMENSION for beans
   * that are not EntryDataObject.
   */
  public Object getAttribute(int attributeNumber, IBlock bean)
  {
    switch (EColumns.values()[attributeNumber]) {
    case NAME:
      return bean.getName();
    case VALUE:
    {
      // The value shown depends on the bean type. A parameter gives its number, a compartment its
      // initial condition and a transfer its transfer equation. Recorders give their target
      // expression, snapshots and delays their target, and expressions, index operations and
      // general variables their equation. A missing entry gives null.
      if (bean instanceof EcolegoParameter) {
        final ParameterEntry def = ((EntryDataObject<ParameterEntry>)bean).get();
        return def != null ? def.getValue() : null;
      } else if (bean instanceof Compartment) {
        CompartmentEntry def = ((Compartment)bean).get();
        return def != null ? def.getInitialCondition() : null;
      } else if (bean instanceof Expression) {
        ExpressionEntry def = ((Expression)bean).get();
        return def != null ? def.getEquation() : null;
      } else if (bean instanceof Transfer) {
        TransferEntry def = ((Transfer)bean).get();
        return def != null ? def.getTransferEquation() : null;
      } else if (bean instanceof MinMax || bean instanceof RunningMean) {
        RecorderEntry def = (RecorderEntry)((EntryDataObject)bean).get();
        return def != null ? def.getTargetExpression() : null;
      } else if (bean instanceof Snapshot) {
        final SnapshotEntry def = (SnapshotEntry)((EntryDataObject)bean).get();
        return def != null ? def.getSnapshotTarget() : null;
      } else if (bean instanceof Delay) {
        DelayEntry def = ((Delay)bean).get();
        return def != null ? def.getTarget() : null;
      } else if (bean instanceof IndexOperation) {
        final ExpressionEntry def = ((IndexOperation)bean).get();
        return def != null ? def.getEquation() : null;
      } else if (bean instanceof GeneralVariable) {
        final ExpressionEntry def = ((GeneralVariable)bean).get();
        return def != null ? def.getEquation() : null;
      }
      break;
    }
    case PDF:
    {
      if (bean instanceof EcolegoParameter) {
        final ParameterEntry def = (ParameterEntry)((EntryDataObject)bean).get();
        return def != null ? def.getPdf() : null;
      }
      break;
    }
    case SUBSYSTEM:
      return bean.getSubSystem();
    case TYPE:
      return DataObjectFactory.getTypeName(bean);
    case DESCRIPTION:
      return bean.getDescription();
    case SOURCE:
      if (bean instanceof IConnection) {
        return ((IConnection)bean).getSource();
      }
      break;
    case TARGET:
      if (bean instanceof IConnection) {
        return ((IConnection)bean).getTarget();
      }
      break;
    case UNIT:
      // Shows the unit that DomainUtil derives for the bean, while writes go through bean.setUnit.
      return DomainUtil.getDefaultUnit(bean);
    case AUTHOR:
      return bean.getAuthor();
    case FULL_NAME:
      return bean.getFullName();
    case CATEGORY:
      return bean.getCategory();
    case ENABLED:
      // Shows the effective state from isImplicitlyEnabled, while writes go to setEnabled;
      // isEditable allows the edit only when the two agree.
      return bean.isImplicitlyEnabled();
    case EDITABLE:
      return bean.isEditable();
    case VISIBLE:
      return bean.isVisible();
    case LABEL_VISIBLE:
      return bean.isNameVisible();
    case COLOR_VISIBLE:
      return bean.isColorVisible();
    case IMAGE_VISIBLE:
      return bean.isImageVisible();
    case PINNED:
      // Uses the same false default as the toggle in setAttribute.
      Boolean mark = bean.getBoolean("pinned");
      return mark != null ? mark : Boolean.FALSE;
    case COMMENTS:
      return bean.getComments();
    case SYMBOL:
      return bean.getSymbol();
    case ID:
      return bean.getId();
    case IN_USE:
      // Computed on every read through the finder of the bean's data model.
      return DataModel.getDataModel(bean).getFinder().isInUse(bean);
    case ERROR:
      return bean.getValidationState();
    case DIMENSION:
      if (bean instanceof EntryDataObject) {
        return ((EntryDataObject)bean).getDimension();
      }
      break;
    case INDEX_LISTS:
      if (bean instanceof EntryDataObject) {
        EntryDataObject<?> edo = (EntryDataObject<?>)bean;
        // Dimension 0 gives an empty string, 1 gives the single index list's name (for example
        // "Materials"), and 2 or more gives StringUtil's rendering of the whole list of index
        // lists.
        switch(edo.getDimension()){
        case 0:
          return "";
        case 1:
          return edo.getIndexList(0).getName();
        default:
          return StringUtil.toString(edo.getIndexLists());
        }
      } else {
        return "";
      }
    case TAGS:
      return bean.getTags();
    case INPUT_FROM: 
      // Only entry objects that have a parent are looked up; all others get the immutable empty
      // list. INPUT_FROM lists the outputs that feed this bean as an input.
      if (bean instanceof  EntryDataObject && bean.getParent() != null) {
        DataModel dm = DataModel.getDataModel(bean);
        DataObjectFinder finder = dm.getFinder();
        return finder.getOutputsForInput((EntryDataObject<?>)bean);
      } else {
        return Collections.EMPTY_LIST;
      }
    case OUTPUT_TO: 
      // Mirror of INPUT_FROM: lists the inputs that this bean feeds as an output.
      if (bean instanceof  EntryDataObject && bean.getParent() != null) {
        DataModel dm = DataModel.getDataModel(bean);
        DataObjectFinder finder = dm.getFinder();
        return finder.getInputsForOutput((EntryDataObject<?>)bean);
      } else {
        return Collections.EMPTY_LIST;
      }
    case MODIFIED:
      // True when the block's modification time is later than the project's creation date. For
      // example, creation at 1000 and modification at 1500 gives true, while equal times give
      // false.
      return bean.getModificationDate()>EcolegoProject.getProject(bean).getCreationDate();
    case MODIFICATION_DATE:
      // Wraps the stored timestamp in a new Date on each read.
      return new Date(bean.getModificationDate());
    case NOTIFICATION: {
      DataModel dataModel = DataModel.getDataModel(bean);
      dataModel.getParent();
      DataObjectFinder finder = dataModel.getFinder();
      boolean enabled = bean.isImplicitlyEnabled();
      boolean editable = bean.isEditable();
      boolean inUse = finder.isInUse(bean);
      // Availability is queried only for a side that is not connected. So availableInput and
      // availableOutput stay false whenever input or output is true, and all four stay false for
      // beans that are not EntryDataObject.
      boolean input = false;
      boolean output = false;
      boolean availableInput = false;
      boolean availableOutput = false;
      if (bean instanceof EntryDataObject) {
        input = finder.isConnectedInput((EntryDataObject<?>)bean);
        if (!input) {
          availableInput = finder.isAvailableInput((EntryDataObject<?>)bean);
        }
      }
      if (bean instanceof EntryDataObject) {
        output = finder.isConnectedOutput((EntryDataObject<?>)bean);
        if (!output) {
          availableOutput = finder.isAvailableOutput((EntryDataObject<?>)bean);
        }
      }
      Severity severity = bean.getValidationState();
      String type = DataObjectFactory.getTypeName(bean);
      // The last argument is the number of comments, so getComments must return a list here, not
      // null.
      return new BlockNotificationInfo(type, enabled, editable, inUse, input, output, availableInput, availableOutput, severity, bean.getComments().size());
    }
    case REVIEWED :
      return bean.isReviewed();
    }
    return null;
  }

  /**
   * Gives the declared class for each column. VALUE is Object because getAttribute returns either
   * a parameter's value or an Equation, depending on the bean type.
   */
  public Class<?> getAttributeClass(int attributeNumber) {
    switch (EColumns.values()[attributeNumber]) {
    case NAME:
      return String.class;
    case VALUE:
      return Object.class;
    case PDF:
      return PDF.class;
    case SUBSYSTEM:
      return ISubSystem.class;
    case TYPE:
      return String.class;
    case DESCRIPTION:
      return HTMLText.class;
    case SOURCE:
      return IComponent.class;
    case TARGET:
      return IComponent.class;
    case UNIT:
      return IUnit.class;
    case AUTHOR:
      return String.class;
    case FULL_NAME:
      return String.class;
    case CATEGORY:
      return ICategory.class;
    case ENABLED:
      return Boolean.class;
    case EDITABLE:
      return Boolean.class;
    case VISIBLE:
      return Boolean.class;
    case LABEL_VISIBLE:
      return Boolean.class;

    case COLOR_VISIBLE:
      return Boolean.class;
    case IMAGE_VISIBLE:
      return Boolean.class;
    case PINNED:
      return Boolean.class;
    case COMMENTS:
      return ICommentable.class;
    case NOTIFICATION:
      return BlockNotificationInfo.class;
    case SYMBOL:
      return ISymbol.class;
    case ID:
      return String.class;
    case IN_USE:
      return Boolean.class;
    case ERROR:
      return Severity.class;
    case DIMENSION:
      return Integer.class;
    case INDEX_LISTS:
      return String.class;
    case TAGS:
      return Set.class;
    case INPUT_FROM:
      return List.class;
    case OUTPUT_TO:
      return List.class;
    case MODIFIED:
      return Boolean.class;
    case MODIFICATION_DATE:
      return Date.class;
    case REVIEWED:
      return Boolean.class;
    }
    return null;
  }

  public boolean isEditable(int attributeNumber,  IBlock bean) {
    EColumns column = EColumns.values()[attributeNumber];
    // A bean that is not editable locks every column except EDITABLE, so the lock can still be
    // switched off from the table.
    if (!bean.isEditable() && column != EColumns.EDITABLE) {
      return false;
    }
    switch (column) {
    case NAME:
      return true;
    case VALUE:
      // VALUE is editable only for these seven bean types.
      return bean instanceof Compartment || bean instanceof Transfer || bean instanceof Expression || bean instanceof EcolegoParameter || bean instanceof MinMax || bean instanceof RunningMean
          || bean instanceof Snapshot;
    case PDF:
      return bean instanceof EcolegoParameter;
    case SUBSYSTEM:
      // Only components may change subsystem, and not while they sit in an ExternalSubSystem.
      return bean instanceof IComponent && !(bean.getSubSystem() instanceof ExternalSubSystem);
    case TYPE:
      return false;
    case DESCRIPTION:
      return false;
    case SOURCE:
    case TARGET:
      return bean instanceof IConnection;
    case UNIT:
      // Units that DomainUtil manages automatically cannot be edited by hand.
      return !DomainUtil.isUnitAutoManaged(bean);
    case AUTHOR:
      return true;
    case FULL_NAME:
      return true;
    case EDITABLE:
      return true;
    case LABEL_VISIBLE:
      return true;
    case COLOR_VISIBLE:
      return true;
    case IMAGE_VISIBLE:
      return true;
    case VISIBLE:
      return true;
    case PINNED:
      return true;
    case CATEGORY:
      return true;
    case ENABLED:
      // Editable only when isImplicitlyEnabled equals isEnabled. For example, an own flag of true
      // with an implicit state of false makes the cell read-only.
      return bean.isImplicitlyEnabled() == bean.isEnabled();
    case COMMENTS:
      return true;
    case REVIEWED :
      return false;
    // All remaining columns, such as ID, SYMBOL, ERROR, NOTIFICATION and the computed link and
    // date columns, are read-only.
    default:
      return false;
    }
  }

  /**
   * Gives a sample value for each column, for example Integer 1 for DIMENSION and "Materials" for
   * INDEX_LISTS. The boolean-like columns share PROTOTYPE_ENABLED, while ERROR and COMMENTS have
   * no case and return null.
   */
  public Object getPrototypeValue(int attributeNumber) {
    switch (EColumns.values()[attributeNumber]) {
    case NAME:
      return PROTOTYPE_NAME;
    case VALUE:
      return PROTOTYPE_EQUATION;
    case PDF:
      return PROTOTYPE_PDF;
    case SUBSYSTEM:
      return PROTOTYPE_SUB_SYSTEM;
    case TYPE:
      return PROTOTYPE_TYPE;
    case DESCRIPTION:
      return PROTOTYPE_COMMENT;
    case SOURCE:
      return PROTOTYPE_BLOCK;
    case TARGET:
      return PROTOTYPE_BLOCK;
    case UNIT:
      return PROTOTYPE_UNIT;
    case AUTHOR:
      return PROTOTYPE_AUTHOR;
    case FULL_NAME:
      return PROTOTYPE_FULL_NAME;
    case CATEGORY:
      return PROTOTYPE_CATEGORY;
    case ENABLED:
      return PROTOTYPE_ENABLED;
    case EDITABLE:
      return PROTOTYPE_ENABLED;
    case VISIBLE:
    case LABEL_VISIBLE: 
    case COLOR_VISIBLE:
    case IMAGE_VISIBLE:
      return PROTOTYPE_ENABLED;
    case PINNED:
      return PROTOTYPE_ENABLED;
    case NOTIFICATION:
      return PROTOTYPE_NOTIFICATION;
    case SYMBOL:
      return PROTOTYPE_SYMBOL;
    case ID:
      return PROTOTYPE_ID;
    case IN_USE:
      return PROTOTYPE_IN_USE;
    case DIMENSION:
      return new Integer(1);
    case INDEX_LISTS:
      return "Materials";
    case TAGS:
      // A fresh empty collection is created on every call rather than shared.
      return new HashSet<>();
    case INPUT_FROM:
      return new ArrayList<>();
    case OUTPUT_TO:
      return new ArrayList<>();
    case MODIFIED:
      return PROTOTYPE_ENABLED;
    case MODIFICATION_DATE:
      return PROTOTYPE_DATE;
    case REVIEWED:
      return false;
    }
    return null;
  }

  public boolean isVisibleByDefault(int attributeNumber) {
    // Only the NAME, VALUE, SUBSYSTEM and NOTIFICATION columns are shown by default.
    switch (EColumns.values()[attributeNumber]) {
    case NAME:
    case VALUE:
    case SUBSYSTEM:
    case NOTIFICATION:
      return true;
    default:
      return false;
    }
  }

  public String getProperty(int attributeNumber)
  {
    // No per-column property is provided for any attribute number.
    return null;
  }
}
