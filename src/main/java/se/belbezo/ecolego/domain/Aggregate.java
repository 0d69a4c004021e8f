/*
 * Block whose entry is an expression adding up the ids of its target objects, together with an
 * aggregation operation that defaults to SUM. setTargets writes that expression, getTargets reads
 * the targets back through PropertyHelper, and the unit is taken from the first target. Changing
 * the operation invalidates the block and fires an aggregate-operation event.
 */
package se.belbezo.ecolego.domain;

import java.awt.Color;
import java.beans.PropertyVetoException;
import java.util.Iterator;
import java.util.List;

import se.belbezo.ecolego.domain.block.AbstractEntryBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.util.CollectionUtil;

public class Aggregate extends AbstractEntryBlock<ExpressionEntry> implements IComponent {
  public static final Color DEFAULT_COLOR = new Color(128, 224, 192);
  public static final String DEFAULT_IMAGE_FILE_NAME = "Aggregate.png";
  public static final String PROPERTY_AGGREGATE_OPERATION = "aggregate-operation";

  public enum Operation {
      /**
       * The toString of each constant returns its display label from Labels.
       */
      SUM(Labels.SUM), PRODUCT(Labels.PRODUCT), MIN(Labels.MIN), MAX(Labels.MAX), MEAN(Labels.MEAN);
      String name;

      Operation(String name) {
          this.name = name;
      }

      @Override
      public String toString() {
          return name;
      }
  }

  private Operation operation;

  public Aggregate(Aggregate block) {
    super(block);
  }
    
  public Aggregate(String name, ISubSystem subSystem, EcolegoIndexList... indices) {
    this((GUID) null, name, subSystem, indices);
  }

  public Aggregate(GUID guid, String name, ISubSystem subSystem, EcolegoIndexList... indices) {
    super(guid, name, subSystem, indices);
    this.operation = Operation.SUM;
  }

  public Operation getOperation() {
    return operation;
  }

  public void setOperation(Operation operation) {
    Operation old = this.operation;
    this.operation = operation;
    // Listeners are notified only after invalidate has run.
    invalidate();
    firePropertyChange(PROPERTY_AGGREGATE_OPERATION, old, operation);
  }

  public List<EntryDataObject<?>> getTargets() {
      return PropertyHelper.getTargets(this);
  }

  /** Stores the targets as an expression joining their ids with "+", or clears the entry if there are none. */
  public void setTargets(List<EntryDataObject<?>> targets) {
      // Example: targets with ids A, B and C give the equation "A+B+C"; an empty list stores null
      // as the entry.
      if (!CollectionUtil.isEmpty(targets)) {
          StringBuffer buffer = new StringBuffer();
          for (Iterator<EntryDataObject<?>> i = targets.iterator(); i.hasNext();) {
              EntryDataObject<?> edo = i.next();
              buffer.append(edo.getId());
              if (i.hasNext()) {
                  buffer.append("+");
              }
          }
          put(new ExpressionEntry(new Equation(buffer.toString())));
      } else {
          put(null);
      }
  }

  @Override
  public IUnit getUnit() {
      // With no first target, the unit is null.
      EntryDataObject<?> target = CollectionUtil.getFirst(getTargets());
      return target != null ? target.getUnit() : null;
  }

  @Override
  public void update(Object o) throws PropertyVetoException {
      super.update(o);
      Aggregate io = (Aggregate) o;
      // Uses setOperation rather than a field copy, so an update also invalidates the block and
      // fires the operation event.
      setOperation(io.getOperation());
  }

  @Override
  public Color getDefaultBlockColor() {
    return DEFAULT_COLOR;
  }

  @Override
  public String getDefaultImageFileName() {
    return DEFAULT_IMAGE_FILE_NAME;
  }

  @Override
public ExpressionEntry createDefaultEntry() {
    return new ExpressionEntry();
}
}
