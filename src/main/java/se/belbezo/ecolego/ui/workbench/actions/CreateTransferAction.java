/*
 * Connection action preset to the transfer type of CreateConnectionDialog.
 */
package se.belbezo.ecolego.ui.workbench.actions;

public class CreateTransferAction extends CreateConnectionAction
{
	public CreateTransferAction() {
		super( "CreateTransferAction", CreateConnectionDialog.TYPE_TRANSFER );
	}

}
