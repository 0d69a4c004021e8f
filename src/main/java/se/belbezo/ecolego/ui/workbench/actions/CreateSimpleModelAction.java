/*
 * Action that builds a small fixed example in the selected project's block model: two compartments
 * joined by one transfer from the first to the second, each given an entry with an equation. Any
 * exception during the build is printed and swallowed, so the user gets no dialog or message.
 */
package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Transfer;
import se.belbezo.ecolego.domain.TransferEntry;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class CreateSimpleModelAction extends AbstractAction
{
    public CreateSimpleModelAction()
    {
        ActionRepository.decorate( this, "CreateSimpleModelAction" );
    }

    public void actionPerformed( ActionEvent ae )
    {
        EcolegoProject project = EcolegoWorkbench.getSelectionManager().getSelectedProject();

        try
        {
            // Without a selected project nothing is built.
            if ( project != null )
            {
                DataModel dataModel = project.getDataModel();
                BlockModel blockModel = dataModel.getBlockModel();
                DataObjectFactory factory = dataModel.getFactory();

                Compartment c1 = factory.createCompartment();
                // c1 receives its entry before it is added to the block model. c2 below is added
                // first and receives its entry afterwards.
                c1.put( new CompartmentEntry( new Equation("100"), 0.0, Double.POSITIVE_INFINITY, null ) );

                blockModel.add( c1 );

                Compartment c2 = factory.createCompartment();
                blockModel.add( c2 );
                c2.put( new CompartmentEntry( new Equation("1000*pi"), Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, null ) );

                // The transfer is created from c1 to c2 only after both compartments are already
                // in the block model.
                Transfer t1 = factory.createTransfer( c1, c2 );
                blockModel.add( t1 );

                // The transfer equation refers to Comp1 by text only; this code does not link that
                // text to c1.
                t1.put( new TransferEntry( new Equation("Comp1*0.1" ) ) );
            }
        }
        catch ( Exception e )
        {
            // Blocks added before a failing step are not removed here, so a failure can leave part
            // of the example in the model.
            e.printStackTrace();
        }
    }
}
