/*
 * Modal dialog that collects six element counts and fills a project with generated content through
 * TestUtil.randomizeModel. The constructor creates the bounded input fields and lays them out as a
 * two-column form with a confirm panel below. It then sizes the window and centres it on screen.
 * showDialog records the project that confirm later passes to the randomizer before hiding the
 * dialog; cancel only hides it.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;

import javax.swing.JDialog;
import javax.swing.JFrame;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.gui.component.BoundedIntegerTextField;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ConfirmPanel;
import se.belbezo.facilialib.gui.component.IConfirmable;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;

public class RandomizeModelDialog extends JDialog implements IConfirmable {

	private BoundedIntegerTextField noMaterialTF;

	private BoundedIntegerTextField noParametersTF;

	private BoundedIntegerTextField noCompartmentsTF;

	private BoundedIntegerTextField noSubSystemsTF;

	private BoundedIntegerTextField noTransfersTF;

	private BoundedIntegerTextField noExpressionsTF;

	private EcolegoProject project;

	public RandomizeModelDialog(JFrame frame) {
		// Passing true makes the dialog modal, so the setVisible call in showDialog blocks until
		// confirm or cancel hides the dialog.
		super(frame, true);
		setTitle("Randomize model");
		createComponents();
		setContentPane(buildPanel());
		pack();
		setLocationRelativeTo(null);
	}

	private Container buildPanel() {

		// Column 1 holds labels and column 3 the fields, with a 3dlu gap column between. Rows
		// alternate content and 3dlu gaps, so content sits on the odd rows 1 to 13.
		FormLayout layout = new FormLayout("max(40dlu;pref), 3dlu, max(60dlu;pref)",
		  "pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref");

		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();

		builder.setDefaultDialogBorder();
		builder.addLabel(EcolegoLabels.SUB_SYSTEMS, cc.xy(1, 1));
		builder.add(noSubSystemsTF, cc.xy(3, 1));
		builder.addLabel("Materials", cc.xy(1, 3));
		builder.add(noMaterialTF, cc.xy(3, 3));
		builder.addLabel("Compartments", cc.xy(1, 5));
		builder.add(noCompartmentsTF, cc.xy(3, 5));
		builder.addLabel("Transfers", cc.xy(1, 7));
		builder.add(noTransfersTF, cc.xy(3, 7));
		builder.addLabel("Parameters", cc.xy(1, 9));
		builder.add(noParametersTF, cc.xy(3, 9));
		builder.addLabel("Expression", cc.xy(1, 11));
		builder.add(noExpressionsTF, cc.xy(3, 11));
		// The confirm panel spans all three columns on the last row and receives this dialog as
		// its IConfirmable.
		builder.add(new ConfirmPanel(this), cc.xyw(1, 13, 3));

		return builder.getPanel();
	}

	private void createComponents() {
		// Each field is created with a pair of bounds; for example materials get 0 and 10,
		// transfers 0 and 1000.
		noMaterialTF = ComponentFactory.createBoundedIntegerTextField(0, 10);
		noParametersTF = ComponentFactory.createBoundedIntegerTextField(0, 500);
		noSubSystemsTF = ComponentFactory.createBoundedIntegerTextField(0, 10);
		noCompartmentsTF = ComponentFactory.createBoundedIntegerTextField(0, 100);
		noTransfersTF = ComponentFactory.createBoundedIntegerTextField(0, 1000);
		noExpressionsTF = ComponentFactory.createBoundedIntegerTextField(0, 100);
	}

	public void showDialog(EcolegoProject project) {
		this.project = project;
		setVisible(true);
	}

	public void cancel() {
		setVisible(false);
	}

	public void confirm() {
		// A field with no value counts as zero.
		int noSubs = noSubSystemsTF.getValue() == null ? 0 : noSubSystemsTF.getValue().intValue();
		int noMaterial = noMaterialTF.getValue() == null ? 0 : noMaterialTF.getValue().intValue();
		int noComps = noCompartmentsTF.getValue() == null ? 0 : noCompartmentsTF.getValue().intValue();
		int noTrans = noTransfersTF.getValue() == null ? 0 : noTransfersTF.getValue().intValue();
		int noParam = noParametersTF.getValue() == null ? 0 : noParametersTF.getValue().intValue();
		int noExpr = noExpressionsTF.getValue() == null ? 0 : noExpressionsTF.getValue().intValue();

		// The argument order differs from the form: materials come before sub systems here.
		TestUtil.randomizeModel(project, noMaterial, noSubs, noComps, noTrans, noParam, noExpr);
		setVisible(false);

	}

	/**
	 * Opens the dialog without a parent frame and without attaching a project.
	 */
	public static void main(String[] args) {
		RandomizeModelDialog d = new RandomizeModelDialog(null);
		d.setVisible(true);
	}
}
