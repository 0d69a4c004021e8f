/*
 * Maps each SearchResult to a table row of fifteen columns, numbered 0 to 14 by the COLUMN_
 * constants, for a generic bean-backed table. getAttribute reads a column's value from the bean,
 * while getAttributeClass and getAttributeName give that column's type and header.
 * getPrototypeValue gives a sample value per column, and isVisibleByDefault picks the columns
 * shown at first. Only the match column can be edited, and setAttribute writes it back into the
 * bean as an InventoryReference. Each switch answers null or false for a number outside 0 to 14.
 */
package se.belbezo.ecolego.ui.workbench.editors.parameters;

import java.awt.Color;
import java.util.Date;

import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.domain.block.AbstractBlock;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.gui.component.table.IBeanModel;
import se.belbezo.facilialib.util.StringUtil;

class SearchResultsBeanModel implements IBeanModel<SearchResult> {

    private static final Object PROTOTYPE_EQUATION = new Equation("a quite long equation");
    private static final AbstractBlock PROTOTYPE_BLOCK = new AbstractBlock(null, EcolegoLabels.COMPARTMENT_TYPE, null ) {
        public String getDefaultImageFileName() {
            return "";
        }
        public Color getDefaultBlockColor() { return Color.black; }
    };
    /**
     * Sample PDF value that getPrototypeValue returns for the PDF column.
     */
    private static final Object PROTOTYPE_PDF = new PDF("lognormal(1.0,2.0,3.0,4.0)");

    /**
     * The column numbers must stay consecutive from 0, because getAttributeCount returns 15 and
     * every switch keys on them, so a new column needs a new constant, a case in each switch and a
     * larger count.
     */
    public static final int COLUMN_MATCH = 0;
    public static final int COLUMN_NAME = 1;
    public static final int COLUMN_FULL_NAME = 2;
    public static final int COLUMN_VALUE = 3;
    public static final int COLUMN_PDF = 4;
    public static final int COLUMN_UNIT = 5;
    public static final int COLUMN_DEP_NAMES = 6;
    public static final int COLUMN_CONFIDENCE = 7;
    public static final int COLUMN_USABILITY_LEVEL = 8;
    public static final int COLUMN_USABILITY = 9;
    public static final int COLUMN_USER = 10;
    public static final int COLUMN_COMMENTS = 11;
    public static final int COLUMN_REFERENCE = 12;
    public static final int COLUMN_TYPE = 13;
    public static final int COLUMN_DATE = 14;

    @Override
    public SearchResult createEmptyValue() {
        // No blank SearchResult is made, so callers asking for an empty row get null.
        return null;
    }

    @Override
    public Object getAttribute(int attributeNumber, SearchResult bean) {
        // The bean must not be null, since every matching case calls into it; an unknown column
        // gives null rather than an exception.
        switch (attributeNumber) {
            case COLUMN_MATCH: return bean.getMatch();
            case COLUMN_NAME: return bean.getIdentity();
            case COLUMN_FULL_NAME: return bean.getFullName();
            case COLUMN_VALUE: return bean.getValue();
            case COLUMN_PDF: return bean.getPdf();
            case COLUMN_UNIT: return bean.getUnit();
            // Dependencies are joined into one string, which is why getAttributeClass reports
            // String for this column.
            case COLUMN_DEP_NAMES: return StringUtil.toString(bean.getDependencies());
            case COLUMN_CONFIDENCE: return bean.getConfidence();
            case COLUMN_USABILITY_LEVEL: return bean.getUsabilityLevel();
            case COLUMN_USABILITY: return bean.getUsability();
            case COLUMN_USER: return bean.getUser();
            case COLUMN_COMMENTS: return bean.getComments();
            case COLUMN_REFERENCE: return bean.getReference();
            case COLUMN_TYPE: return bean.getType();
            case COLUMN_DATE: return bean.getDate();
            default: return null;
        }
    }

    @Override
    public Class<?> getAttributeClass(int attributeNumber) {
        // Each class must agree with what getAttribute returns for the same column; for example,
        // the value column is Double and the date column is Date.
        switch (attributeNumber) {
            case COLUMN_MATCH: return InventoryReference.class;
            case COLUMN_NAME: return String.class;
            case COLUMN_FULL_NAME: return String.class;
            case COLUMN_VALUE: return Double.class;
            case COLUMN_PDF: return PDF.class;
            case COLUMN_UNIT: return IUnit.class;
            case COLUMN_DEP_NAMES: return String.class;
            case COLUMN_CONFIDENCE: return String.class;
            case COLUMN_USABILITY_LEVEL: return Integer.class;
            case COLUMN_USABILITY: return String.class;
            case COLUMN_USER: return String.class;
            case COLUMN_COMMENTS: return String.class;
            case COLUMN_REFERENCE: return String.class;
            case COLUMN_TYPE: return String.class;
            case COLUMN_DATE: return Date.class;
            default: return null;
        }
    }

    @Override
    public int getAttributeCount() {
        // Equals the number of COLUMN_ constants, 0 through 14 inclusive.
        return 15;
    }

    @Override
    public String getAttributeName(int attributeNumber) {
        switch (attributeNumber) {
            // Headers unique to this table are read from message keys, and the rest reuse shared
            // labels.
            case COLUMN_MATCH: return EcolegoMessages.getString("SearchResultsBeanModel.MatchColumnLabel");
            case COLUMN_NAME: return EcolegoLabels.NAME;
            case COLUMN_FULL_NAME: return EcolegoLabels.FULL_NAME;
            case COLUMN_VALUE: return EcolegoLabels.VALUE;
            case COLUMN_PDF: return EcolegoLabels.PDF;
            case COLUMN_UNIT: return EcolegoLabels.UNIT;
            case COLUMN_DEP_NAMES: return EcolegoMessages.getString("SearchResultsBeanModel.DependencyNamesColumnLabel");
            case COLUMN_CONFIDENCE: return EcolegoMessages.getString("SearchResultsBeanModel.ConfidenceColumnLabel");
            case COLUMN_USABILITY_LEVEL: return EcolegoLabels.USABILITY_LEVEL;
            case COLUMN_USABILITY: return EcolegoLabels.USABILITY;
            case COLUMN_USER: return EcolegoMessages.getString("SearchResultsBeanModel.UserColumnLabel");
            case COLUMN_COMMENTS: return EcolegoMessages.getString("SearchResultsBeanModel.CommentsColumnLabel");
            case COLUMN_REFERENCE: return EcolegoLabels.REFERENCE;
            case COLUMN_TYPE: return EcolegoLabels.TYPE;
            case COLUMN_DATE: return EcolegoLabels.INSERT_DATE;
            default: return null;
        }
    }

    @Override
    public Object getPrototypeValue(int attributeNumber) {
        switch (attributeNumber) {
            case COLUMN_MATCH: return PROTOTYPE_INVENTORY_REFERENCE;
            case COLUMN_NAME: return PROTOTYPE_NAME;
            case COLUMN_FULL_NAME: return PROTOTYPE_FULL_NAME;
            case COLUMN_VALUE: return PROTOTYPE_CONSTANT;
            case COLUMN_PDF: return PROTOTYPE_PDF;
            case COLUMN_UNIT: return PROTOTYPE_UNIT;
            case COLUMN_DEP_NAMES: return PROTOTYPE_COMMENT;
            case COLUMN_CONFIDENCE: return PROTOTYPE_COMMENT;
            // Autoboxed to Integer, matching the Integer class reported for this column.
            case COLUMN_USABILITY_LEVEL: return 5;
            case COLUMN_USABILITY: return PROTOTYPE_COMMENT;
            case COLUMN_USER: return PROTOTYPE_AUTHOR;
            case COLUMN_COMMENTS: return PROTOTYPE_COMMENT;
            case COLUMN_REFERENCE: return PROTOTYPE_COMMENT;
            case COLUMN_TYPE: return PROTOTYPE_TYPE;
            // A new Date on every call, so the sample is the current time rather than a fixed
            // value.
            case COLUMN_DATE: return new Date();
            default: return null;
        }
    }

    @Override
    public String getProperty(int attributeNumber) {
        // No column is tied to a named bean property.
        return null;
    }

    @Override
    public boolean isEditable(int attributeNumber, SearchResult bean) {
        // Only the match column accepts edits, whatever the bean; every edit therefore reaches
        // setAttribute as a match.
        return attributeNumber == COLUMN_MATCH;
    }

    @Override
    public boolean isVisibleByDefault(int attributeNumber) {
        // Seven columns start visible: match, name, value, PDF, unit, usability level and date;
        // the other eight start hidden.
        switch (attributeNumber) {
            case COLUMN_MATCH: return true;
            case COLUMN_NAME: return true;
            case COLUMN_VALUE: return true;
            case COLUMN_PDF: return true;
            case COLUMN_UNIT: return true;
            case COLUMN_USABILITY_LEVEL: return true;
            case COLUMN_DATE: return true;
            case COLUMN_FULL_NAME: return false;
            case COLUMN_DEP_NAMES: return false;
            case COLUMN_CONFIDENCE: return false;
            case COLUMN_USABILITY: return false;
            case COLUMN_USER: return false;
            case COLUMN_COMMENTS: return false;
            case COLUMN_REFERENCE: return false;
            case COLUMN_TYPE: return false;
            default: return false;
        }
    }

    @Override
    public void setAttribute(Object attributeValue, int attributeNumber, SearchResult bean) {
        // attributeNumber is ignored and the value always goes to the match, which holds only
        // because isEditable allows no other column. A value of another type throws
        // ClassCastException. Null passes the cast, and SearchTableModel passes null to remove a
        // duplicate match.
        bean.setMatch((InventoryReference)attributeValue);
    }

}
