/*
 * Panel whose readValues and storeValues for a Scenario are both empty, so it neither loads nor
 * saves anything.
 */
package se.belbezo.ecolego.ui.workbench.editors.indexlists;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.Scenario;
import se.belbezo.facilialib.gui.component.AbstractPanel;

public class ScenarioDependencePanel extends AbstractPanel
{
    public void storeValues(DataModel dataModel, Scenario workingCopy)
    {

    }

    public void readValues(DataModel dataModel, Scenario workingCopy)
    {

    }
}
