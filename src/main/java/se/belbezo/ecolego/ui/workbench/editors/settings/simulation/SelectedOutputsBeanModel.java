/*
 * Describes four read-only table columns for data objects: name, symbol, full name and
 * description. Each switch maps a column index from 0 to 3 to a value, type, header or width
 * prototype, and any other index yields null. Values come straight from the bean, except the
 * symbol, which is rendered as HTML and can be generated, and the description, which is wrapped in
 * HTML tags.
 */
package se.belbezo.ecolego.ui.workbench.editors.settings.simulation;

import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.views.info.InformationTextGenerator;
import se.belbezo.facilialib.domain.common.DefaultSymbol;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.table.IBeanModel;
import se.belbezo.facilialib.util.StringUtil;

/**
 * Model for viewing selected outputs
 *
 */
public class SelectedOutputsBeanModel implements IBeanModel<IDataObject> {
    /**
     * Name of attribute
     */
    private static final int ATTRIBUTE_NAME = 0;
    /**
     * Symbol name of attribute
     */
    private static final int ATTRIBUTE_SYMBOL = 1;
    /**
     * Fullname of attribute
     */
    private static final int ATTRIBUTE_FULL_NAME = 2;
    /**
     * Comment attribute
     */
    private static final int ATTRIBUTE_COMMENT = 3;

    @Override
    public IDataObject createEmptyValue() {
        // No empty bean is supplied; callers get null.
        return null;
    }

    @Override
    public Object getAttribute(int attributeNumber, IDataObject bean) {
        // bean must be non-null for each listed index; an out-of-range index returns null without
        // touching it.
        switch (attributeNumber) {
        case ATTRIBUTE_NAME:
            return bean.getName();
        case ATTRIBUTE_SYMBOL:
            // A symbol set on the bean is used first. When its rendering is empty and
            // InformationTextGenerator allows it, a default symbol built from the bean is rendered
            // the same way. Otherwise the cell holds the empty rendering or null.
            String symbolText = null;
            if (bean.getSymbol() != null)
                symbolText = bean.getSymbol().toHTML(true);

            if (StringUtil.isEmpty(symbolText)
                    && InformationTextGenerator.shouldAutoCreateSymbol(bean)) {
                symbolText = DefaultSymbol.createSymbol(bean).toHTML(true);
            }
            return symbolText;
        case ATTRIBUTE_FULL_NAME:
            return bean.getFullName();
        case ATTRIBUTE_COMMENT:
            // Wrapping in HTML tags makes Swing render the text as HTML, e.g. a description a<br>b
            // shows on two lines; a null description stays null.
            return bean.getDescription() != null
                    ? "<HTML>" + bean.getDescription() + "</HTML>"
                    : null;
        }
        return null;
    }

    @Override
    public Class<?> getAttributeClass(int attributeNumber) {
        switch (attributeNumber) {
        case ATTRIBUTE_NAME:
            return String.class;
        case ATTRIBUTE_SYMBOL:
            return String.class;
        case ATTRIBUTE_FULL_NAME:
            return String.class;
        case ATTRIBUTE_COMMENT:
            return String.class;
        }
        return null;
    }

    @Override
    public int getAttributeCount() {
        // Must match the four indexes 0 to 3 handled by the switches.
        return 4;
    }

    @Override
    public String getAttributeName(int attributeNumber) {
        switch (attributeNumber) {
        case ATTRIBUTE_NAME:
            return EcolegoLabels.NAME;
        case ATTRIBUTE_SYMBOL:
            return EcolegoLabels.SYMBOL;
        case ATTRIBUTE_FULL_NAME:
            return EcolegoLabels.FULL_NAME;
        case ATTRIBUTE_COMMENT:
            return EcolegoLabels.DESCRIPTION;
        }
        return null;
    }

    @Override
    public Object getPrototypeValue(int attributeNumber) {
        // Prototypes give sample text for column widths; the name column reuses the full-name
        // label as its sample.
        switch (attributeNumber) {
        case ATTRIBUTE_NAME:
            return EcolegoLabels.FULL_NAME;
        case ATTRIBUTE_SYMBOL:
            return EcolegoLabels.SYMBOL;
        case ATTRIBUTE_FULL_NAME:
            return EcolegoLabels.FULL_NAME;
        case ATTRIBUTE_COMMENT:
            return EcolegoLabels.DESCRIPTION;
        }
        return null;
    }

    @Override
    public boolean isEditable(int attributeNumber, IDataObject bean) {
        // Every cell is read-only, so setAttribute has nothing to do.
        return false;
    }

    @Override
    public boolean isVisibleByDefault(int attributeNumber) {
        return true;
    }

    @Override
    public void setAttribute(Object attributeValue, int attributeNumber,
            IDataObject bean) {
    }

    @Override
    public String getProperty(int index) {
        return null;
    }

}
