/*
 * Table model for an ordinary index list, with three columns: a 1-based row number, the index
 * itself, and its description. The number column is read-only, and description edits go straight
 * to the index. A name edit must pass three checks in turn: uniqueness within the list, the
 * ValidationManager name check, and a setName call that may be vetoed. Any failure is reported in
 * a dialog.
 */
package se.belbezo.ecolego.ui.workbench.editors.indexlists;

import com.jgoodies.validation.ValidationResult;

import java.beans.PropertyVetoException;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.validation.ValidationManager;
import se.belbezo.facilialib.resources.Resources;

public class IndexListTableModel
    extends AbstractIndexListTableModel
{
    public int getColumnCount()
    {
        return 3;
    }

    public int getRowCount()
    {
        if (indexList != null)
        {
            return indexList.size();
        }
        return 0;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        IIndex index = indexList.get(rowIndex);
        switch (columnIndex)
        {
            // Displays a 1-based number: row 0 shows 1 and row 4 shows 5.
            case 0 : return rowIndex + 1;
            case 1 : return index;
            case 2 : return index.getDescription();
        }
        return null;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return columnIndex > 0;
    }

    public Class<?> getColumnClass(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0 : return Integer.class;
            case 1 : return String.class;
            case 2 : return String.class;
        }
        return null;
    }

    public String getColumnName(int column)
    {
        if (indexList != null)
        {
            switch (column)
            {
                case 0 : return EcolegoLabels.NO;
                case 1 : return EcolegoLabels.NAME;
                case 2 : return EcolegoLabels.DESCRIPTION;
            }
        }
        return null;
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        IIndex index = indexList.get(rowIndex);
        if (columnIndex == 2)
        {
            index.setDescription((String)value);
        }
        else
        {
            String name = (String)value;
            // An unchanged name returns before any check, so committing the same text does not
            // fail the uniqueness test against the index itself.
            if (index != null && index.getName().equals(name))
            {
                return;
            }

            boolean valid = true;
            String message ="";

            // A name already held by another index in the list is rejected before the general
            // validation runs.
            if (indexList.getByName(name) != null)
            {
                valid = false;
                message = EcolegoMessages.getString("IndexListTableModel.IndexNotUniqueErrorMessage");
            }

            if (valid)
            {
                ValidationResult result = ValidationManager.getInstance().validateName(name, index);
                valid = result.isEmpty();
                if (!valid)
                {
                    message = result.getMessagesText();
                }
                else
                {
                    try
                    {
                        // setName can still refuse the change; the veto message is then shown like
                        // the other errors.
                        index.setName(name);
                    } catch (PropertyVetoException e)
                    {
                        Resources.log("Index list name", e);
                        valid = false;
                        message = e.getMessage();
                    }
                }
            }

            if (!valid)
            {
                EcolegoDialogs.showNameInvalid(null, message);
            }
        }
        // Fires even when a name was rejected, so the cell reads the model again and shows the
        // name that was kept.
        fireTableCellUpdated(rowIndex, columnIndex);
    }
}
