/*
 * Swing dialog that collects grid export settings and hands them back as an ExportGridInfo.
 * createComponents builds the widgets, and createView then reads those fields to lay them out in
 * Coordinates, Outputs and File sections. showDialog refills the time list from the project's
 * simulation contexts before opening. confirm copies the current selections into a new
 * ExportGridInfo, which callers fetch through getExportInfo.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.filechooser.FileFilter;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.RepositoryException;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.simulation.model.ContextReference;
import se.belbezo.ecolego.simulation.model.SimulationContext;
import se.belbezo.ecolego.ui.component.ResultSelectButtonPanel;
import se.belbezo.ecolego.ui.component.ResultSelectPanel;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.BrowsePanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.FileChooserUtil;
import se.belbezo.facilialib.util.CollectionUtil;

public class ExportGridResultsDialog extends AbstractDialog {
	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static ExportGridResultsDialog instance;
	private ResultSelectButtonPanel xP;
	private ResultSelectButtonPanel yP;
	private ResultSelectButtonPanel zP;
	private JComboBox<Double> timeCB;
	private ResultSelectPanel outputsP;
	private BrowsePanel fileP;
	private JRadioButton txtCB;
	private JRadioButton excelCB;
	/**
	 * Null until confirm runs; each confirm replaces it with a new object.
	 */
	private ExportGridInfo exportInfo;

	public Dimension getDefaultSize() {
		return new Dimension(600, 600);
	}

	@Override
	public JPanel createView() {
		// Three rows for X, Y and Z; columns 1 and 3 hold label and picker, and columns 5 and 7
		// carry the time label and combo box on the first row only.
		FormLayout layout = new FormLayout("pref, 3dlu, pref:grow, 10dlu, pref, 3dlu, pref",
										   "pref,3dlu,pref,3dlu,pref");

		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		builder.addLabel("X-coordinate", cc.xy(1, 1));
		builder.addLabel("Y-coordinate", cc.xy(1, 3));
		builder.addLabel("Z-coordinate", cc.xy(1, 5));
		builder.add(xP.getView(), cc.xy(3, 1, "f,c"));
		builder.add(yP.getView(), cc.xy(3, 3, "f,c"));
		builder.add(zP.getView(), cc.xy(3, 5, "f,c"));
		builder.addLabel("Time point", cc.xy(5, 1));
		builder.add(timeCB, cc.xy(7, 1));

		JPanel coordP = builder.getPanel();

		layout = new FormLayout("pref, 3dlu, pref:grow, 10dlu, pref, 3dlu, pref", "pref");
		builder = new BelbezoPanelBuilder(layout);
		builder.addLabel("File", cc.xy(1, 1));
		builder.add(this.fileP, cc.xy(3, 1, "f, c"));
		builder.add(txtCB, cc.xy(5, 1));
		builder.add(excelCB, cc.xy(7, 1));

		// This local hides the fileP field, which is why the browse panel above is reached through
		// this.fileP.
		JPanel fileP = builder.getPanel();

		// Row 7 is the only growing row and is filled both ways, so extra height goes to the
		// outputs panel while the other rows keep their preferred height.
		layout = new FormLayout("0dlu:grow", "pref, 3dlu, pref, 3dlu, pref, 3dlu, 0dlu:grow, 3dlu, pref,3dlu,pref");
		builder = new BelbezoPanelBuilder(layout);

		builder.addSeparator("Coordinates", cc.xy(1, 1, "f,c"));
		builder.add(coordP, cc.xy(1, 3, "f,c"));

		builder.addSeparator("Outputs", cc.xy(1, 5, "f,c"));
		builder.add(outputsP.getView(), cc.xy(1, 7, "f,f"));

		builder.addSeparator("File", cc.xy(1, 9, "f,c"));
		builder.add(fileP, cc.xy(1, 11, "f,c"));

		return builder.getPanel();
	}

	@Override
	protected void createComponents() {
		outputsP = new ResultSelectPanel();
		outputsP.setAllowWildcards(true);

		xP = new ResultSelectButtonPanel();
		xP.setIndicesHidden(true);

		yP = new ResultSelectButtonPanel();
		yP.setIndicesHidden(true);

		zP = new ResultSelectButtonPanel();
		zP.setIndicesHidden(true);

		// Starts with no items; showDialog swaps in a new model each time it runs.
		timeCB = ComponentFactory.createComboBox(new Double[] {});

		fileP = new BrowsePanel(new FileFilter[] {FileChooserUtil.EXCEL_FILTER_EXTENDED});

		// Chooses the browse filter from the radio buttons: Excel selected gives the extended
		// Excel filter, otherwise the text filter.
		ActionListener listener = e -> {
			if (excelCB.isSelected()) {
				fileP.setFilter(FileChooserUtil.EXCEL_FILTER_EXTENDED, true);
			}
			else {
				fileP.setFilter(FileChooserUtil.TEXT_FILTER, true);
			}
		};
		excelCB = ComponentFactory.createRadioButton("Excel");
		txtCB = ComponentFactory.createRadioButton("Text");
		// Text is disabled here, so in this dialog only Excel can be chosen.
		txtCB.setEnabled(false);
		ButtonGroup group = new ButtonGroup();
		group.add(excelCB);
		group.add(txtCB);

		excelCB.addActionListener(listener);
		txtCB.addActionListener(listener);

		// setSelected does not fire action events, so the listener does not run here; the Excel
		// filter from the BrowsePanel constructor stays in place.
		excelCB.setSelected(true);
	}

	@Override
	public void showDialog() {
		validateActions();
		EcolegoProject project = Util.getProject();

		Collection<ContextReference> refs = project.getSimulationModel().getContextReferences();
		// TreeSet sorts ascending and drops duplicates, so contexts with times {0, 1, 2} and {1,
		// 2, 3} leave 1.0 and 2.0, listed in that order.
		Set<Double> times = new TreeSet<Double>();

		try {
			// keep only the time points shared by all contexts
			boolean first = true;
			// The first context seeds the set and each later one intersects with it. With no
			// contexts the list is empty. If a context fails to load, the dialog is not shown.
			for (ContextReference ctxRef : refs) {
				SimulationContext context = project.getSimulationModel().getContext(ctxRef);

				List<Double> time = CollectionUtil.asList(context.getTime());

				if (first) {
					times.addAll(time);
					first = false;
				}
				else {
					// Matching uses Double.equals, so 1.0 and 1.0000001 count as different time
					// points.
					times.retainAll(time);
				}
			}
		}
		catch (RepositoryException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Could not load the simulation contexts: " + e.getMessage(),
										  "Error", JOptionPane.ERROR_MESSAGE);
			// The dialog is closed without being shown; the return skips both the model update and
			// super.showDialog.
			cancel();
			return;
		}

		// With no contexts or no time point common to all of them, this model is empty.
		timeCB.setModel(new DefaultComboBoxModel<>(times.toArray(new Double[times.size()])));

		super.showDialog();
	}

	@Override
	public void cancel() {
		super.cancel();
	}

	@Override
	public void confirm() {
		exportInfo = new ExportGridInfo();
		// getSelectedItem returns null when the list is empty, and the cast lets that null
		// through.
		exportInfo.setTime((Double)timeCB.getSelectedItem());

		exportInfo.setxRef(xP.getOutputReference());
		exportInfo.setyRef(yP.getOutputReference());
		exportInfo.setzRef(zP.getOutputReference());

		exportInfo.setOutputs(outputsP.storeValues());
		exportInfo.setFile(fileP.getFile());

		// exportInfo is filled before super.confirm, so it is already set whenever the dialog
		// closes through confirm.
		super.confirm();
	}

	public ExportGridInfo getExportInfo() {
		return exportInfo;
	}

	/**
	 * Because one instance is shared, each confirm overwrites the exportInfo from the previous
	 * one.
	 */
	public static ExportGridResultsDialog getInstance() {
		if (instance == null) {
			instance = new ExportGridResultsDialog();
		}
		return instance;
	}

	/**
	 * Initializes first, since showDialog reads the current project through Util.getProject.
	 */
	public static void main(String[] args) throws Exception {
		Initializer.init();
		getInstance().showDialog();
	}
}
