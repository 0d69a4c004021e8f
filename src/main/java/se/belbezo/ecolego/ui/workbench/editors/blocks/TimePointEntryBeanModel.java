/*
 * Maps the four editable attributes of a TimePointEntry onto numbered table columns for the
 * facilialib bean table. Each accessor switches on the same column constants, so a column number
 * means the same attribute in every method. Unknown column numbers fall through: setters do
 * nothing and getters return null.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import se.belbezo.ecolego.domain.TimePointEntry;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.facilialib.domain.time.TimePointValue;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.table.IBeanModel;

public class TimePointEntryBeanModel implements IBeanModel<TimePointEntry> {

  /**
   * Column indices, which must stay 0..3 and contiguous to match getAttributeCount.
   */
  public static final int VALUE = 0;
  public static final int AUTHOR = 1;
  public static final int REFERENCE = 2;
  public static final int COMMENT = 3;

  public TimePointEntry createEmptyValue() {
    return new TimePointEntry();
  }

  public int getAttributeCount() {
    // Must equal the number of column constants above; the table presumably asks for columns 0 up
    // to this count minus one.
    return 4;
  }

  /**
   * The cast for each column must agree with getAttributeClass, otherwise a ClassCastException is
   * thrown; for example, a String passed for VALUE fails at the TimePointValue cast.
   */
  public void setAttribute(final Object attributeValue, final int attributeNumber, final TimePointEntry entry) {
    switch (attributeNumber) {
      case VALUE: {
        final TimePointValue value = (TimePointValue) attributeValue;
        entry.setTimePointValue(value);
        break;
      }
      case AUTHOR: {
        entry.setValueAuthor((String) attributeValue);
        break;
      }
      case REFERENCE: {
        entry.setReference((String) attributeValue);
        break;
      }
      case COMMENT: {
        entry.setValueComment((String) attributeValue);
        break;
      }
    }
  }

  /**
   * Returns null for any column number outside 0..3.
   */
  public Class<?> getAttributeClass(final int attributeNumber) {
    switch (attributeNumber) {
      case VALUE: {
        return TimePointValue.class;
      }
      case AUTHOR: {
        return String.class;
      }
      case REFERENCE: {
        return String.class;
      }
      case COMMENT: {
        return String.class;
      }
    }
    return null;
  }

  public String getAttributeName(final int attributeNumber) {
    switch (attributeNumber) {
      case VALUE: {
        return Labels.VALUE;
      }
      case AUTHOR: {
        return Labels.AUTHOR;
      }
      case REFERENCE: {
        return Labels.REFERENCE;
      }
      case COMMENT: {
        return Labels.COMMENT;
      }
    }
    return null;
  }

  public Object getAttribute(final int attributeNumber, final TimePointEntry entry) {
    switch (attributeNumber) {
      case VALUE: {
        return entry.getTimePointValue();
      }
      case AUTHOR: {
        return entry.getValueAuthor();
      }
      case REFERENCE: {
        return entry.getReference();
      }
      case COMMENT: {
        return entry.getValueComment();
      }
    }
    return null;
  }

  /**
   * Editability is decided per entry by DomainUtil, so every column of a row is editable or none
   * is.
   */
  public boolean isEditable(final int attributeNumber, final TimePointEntry entry) {
    return DomainUtil.isEditable(entry);
  }

  /**
   * Sample content for each column; for example, VALUE yields the Double 1.0.
   */
  public Object getPrototypeValue(final int attributeNumber) {
    switch (attributeNumber) {
      case VALUE: {
        return new Double(1.0);
      }
      case AUTHOR: {
        return "Jane Doe";
      }
      case REFERENCE: {
        return "Found in book over yonder";
      }
      case COMMENT: {
        return "Found in book over yonder";
      }
    }
    return null;
  }

  /**
   * Only the VALUE column starts out shown, and the other three columns start hidden.
   */
  public boolean isVisibleByDefault(final int attributeNumber) {
    if (attributeNumber == VALUE) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Always returns null, whatever the index.
   */
  public String getProperty(final int i) {
    return null;
  }

}
