/*
 * Connection action preset to the influence type of CreateConnectionDialog.
 */
package se.belbezo.ecolego.ui.workbench.actions;

public class CreateInfluenceAction extends CreateConnectionAction
{
	public CreateInfluenceAction() {
		super( "CreateInfluenceAction", CreateConnectionDialog.TYPE_INFLUENCE );
	}
}
