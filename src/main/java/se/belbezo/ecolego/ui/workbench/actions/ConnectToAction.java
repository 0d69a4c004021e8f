package se.belbezo.ecolego.ui.workbench.actions;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;

import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.ui.workbench.EcolegoSelectionManager;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.workbench.Workbench;

/**
 * Menu action labelled with the target component's name. It creates a transfer from source to
 * target, named in a connection dialog.
 */
public class ConnectToAction extends AbstractAction {
	
	private final IComponent source;
	private final IComponent target;
	
	public ConnectToAction(final IComponent source, final IComponent target) {
		super(target.getName());
		this.source = source;
		this.target = target;
	}

	public void actionPerformed(final ActionEvent e) {
		final CreateConnectionDialog dialog = new CreateConnectionDialog(Workbench.getFrame());
		final DataModel dataModel = DataModel.getDataModel(source);
		// The dialog starts on source and target with a suggested name. Cancel creates nothing.
		dialog.showDialog(dataModel, source, target, CreateConnectionDialog.TYPE_TRANSFER);
		if (!dialog.isOk())
			return;
		// The transfer's name, source and target come from the dialog.
		final String name = dialog.getName();
		// The new transfer is added to the block model, opened for editing, and then selected.
		final IBlock block = dataModel.getFactory().createTransfer(name, dialog.getSource(), dialog.getTarget());
		dataModel.getBlockModel().add(block);
		Workbench.getEditorManager().editValue(dataModel, block);
		((EcolegoSelectionManager)Workbench.getSelectionManager()).setSelectedDataObjects(Arrays.asList(new IDataObject[] { block }));
	}

}
