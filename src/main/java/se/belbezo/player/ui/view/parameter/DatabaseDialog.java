/*
 * Modal dialog that hosts a database quick-search panel for one parameter above a confirm and
 * cancel bar. getInstance creates one shared instance lazily, and showDialog loads the data model
 * and parameter into the panel before showing it. Confirm and cancel both only hide the dialog;
 * neither one writes anything itself.
 */
package se.belbezo.player.ui.view.parameter;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.parameters.DatabaseQuickSearchPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ConfirmPanel;
import se.belbezo.facilialib.gui.component.IConfirmable;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class DatabaseDialog implements IConfirmable
{
	static DatabaseDialog instance;
	JDialog dialog;
	DatabaseQuickSearchPanel dbP;
	ConfirmPanel confirmP;

	/**
	 * The instance is created on the first call; the constructor is public, so other instances can
	 * still be made.
	 */
	public static DatabaseDialog getInstance()
	{
		if (instance == null)
			instance = new DatabaseDialog();
		return instance;
	}

	public DatabaseDialog()
	{
		Workbench.getFrame();
		dialog = new JDialog(Workbench.getFrame(), EcolegoLabels.DATABASE, true);

		dbP = new DatabaseQuickSearchPanel();
		confirmP = new ConfirmPanel(this);

		JPanel mainP = ComponentFactory.createPanel(new BorderLayout());
		mainP.add(dbP.getView(), BorderLayout.CENTER);
		mainP.add(confirmP, BorderLayout.SOUTH);

		dialog.setContentPane(mainP);
		dialog.setSize(new Dimension(600, 600));
		dialog.setLocationRelativeTo(Workbench.getFrame());
	}

	public void cancel()
	{
		dialog.setVisible(false);
	}

	public void confirm()
	{
		dialog.setVisible(false);
	}

	public void showDialog(DataModel dataModel, EcolegoParameter parameter)
	{
		dbP.readValues(dataModel, (EntryDataObject<?>) parameter);
		// Because the dialog is modal, this call blocks until confirm or cancel hides it.
		dialog.setVisible(true);
	}
}
