/*
 * A workbench view that shows the report pane, with report actions and a template combo box in its
 * toolbar. The combo lists the XML files in the user report directory, shown without their
 * extension. Choosing an entry imports that file's settings into the selected project's
 * presentation model and rebuilds the report information. Project changes enable or disable the
 * report actions and reset the pane. The constructor adds templateCB to the toolbar right after
 * super(...), so it relies on createContent having run by then.
 */
package se.belbezo.ecolego.ui.workbench.views.report;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.views.AbstractBrowserPane;
import se.belbezo.ecolego.ui.workbench.views.AbstractBrowserView;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.resources.Resources;

@SuppressWarnings("serial")
public class ReportView extends AbstractBrowserView {
	public static String ID = "Report";

	public static String TITLE = Labels.REPORTS;

	private JComboBox templateCB;

	/**
	 * Set to true only while refreshTemplates replaces the combo model.
	 */
	private boolean silent;

	public ReportView() {
		super(ID, TITLE, Resources
				.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Report16.png"));

		addAction(getBrowserPane().getActionMap().get("save-and-open-report"));
		addAction(getBrowserPane().getActionMap().get("refresh-report"));
		addAction(getBrowserPane().getActionMap().get("edit-report-settings"));
		getToolBar().add(templateCB);

		// Brings the action states in line with the current selection. Every report action stays
		// disabled while no project is selected.
		notifyProjectChanged(null, EcolegoWorkbench.getSelectionManager()
				.getSelectedProject());
		refreshTemplates();
	}

	/**
	 * Rebuilds the template list from disk. The previous choice is kept if that name still exists;
	 * otherwise the selection falls back to the default label. A change of selection goes through
	 * the item listener, which loads that template.
	 */
	public void refreshTemplates() {
		Object selected = templateCB.getSelectedItem();
		silent = true;
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		try {
			File[] templates = EcolegoWorkspacePersistence.getUserReportDir()
					.listFiles(IOUtil.XML_FILE_FILTER);
			for (File file : templates) {
				model.addElement(IOUtil.removeExtension(file.getName()));
			}
			templateCB.setModel(model);
		} finally {
			// Reset in finally, so that a failure while listing the directory cannot leave the
			// flag set.
			silent = false;
		}
		if (selected != null && model.getIndexOf(selected) != -1) {
			templateCB.setSelectedItem(selected);
		} else {
			templateCB.setSelectedItem(EcolegoLabels.DEFAULT);
		}
	}

	@Override
	public JComponent createContent() {
		templateCB = ComponentFactory.createComboBox();
		templateCB.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Deselection events are ignored, so one change of choice loads the template once.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					String selected = (String) templateCB.getSelectedItem();
					EcolegoProject project = EcolegoWorkbench
							.getSelectionManager().getSelectedProject();
					// With nothing selected or no open project, there is nothing to import into.
					if (selected == null || project == null) {
						return;
					}
					// The extension removed for display is added back here to find the file.
					File file = new File(EcolegoWorkspacePersistence
							.getUserReportDir(), selected + ".xml");
					try {
						Util.getPersistence().importReportSettings(file,
								project.getPresentationModel());
						getBrowserPane().createInformation();
					} catch (IOException e1) {
						Resources.log("Error reading report template", e1);
						e1.printStackTrace();
					}
				}
			}
		});
		return super.createContent();
	}

	@Override
	public void notifyProjectChanged(EcolegoProject oldProject,
			EcolegoProject newProject) {
		super.notifyProjectChanged(oldProject, newProject);
		// Every report and print action is enabled exactly when a project is selected.
		getBrowserPane().getActionMap().get("save-and-open-report").setEnabled(
				newProject != null);
		getBrowserPane().getActionMap().get("refresh-report").setEnabled(
				newProject != null);
		getBrowserPane().getActionMap().get("edit-report-settings")
				.setEnabled(newProject != null);
		getBrowserPane().getActionMap().get("print-browser").setEnabled(
				newProject != null);
		getBrowserPane().getActionMap().get("refresh-report").setEnabled(newProject!=null);
		getBrowserPane().getActionMap().get("save-report").setEnabled(newProject!=null);
		getBrowserPane().getActionMap().get("save-and-open-report").setEnabled(newProject!=null);
		getBrowserPane().getActionMap().get("save-and-open-pdf-report").setEnabled(newProject!=null);
		getBrowserPane().getActionMap().get("save-and-edit-report").setEnabled(newProject!=null);
		getBrowserPane().getActionMap().get("edit-report-settings").setEnabled(newProject!=null);
		
		// When a project is selected, pending pane work is cancelled and the pane returns to its
		// home page.
		if (newProject != null) {
			getBrowserPane().cancel();
			getBrowserPane().navigateHome();
		}
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(500, 500);
	}

	@Override
	public ReportPane getBrowserPane() {
		return (ReportPane) super.getBrowserPane();
	}

	@Override
	public int getInitSide() {
		return 4;
	}

	@Override
	protected AbstractBrowserPane createBrowserPane() {
		return new ReportPane();
	}
}
