/*
 * A single shared dialog for copying radionuclides and nuclide chains from the radionuclide
 * database into a data model. showDialog first connects to the database in the background if no
 * connection is held, then gives the model to both tab panels and shows the dialog. On a
 * successful connection, the database is passed to the nuclide tree and to both panels. Selections
 * in the tree feed both panels. Any selection or tab change re-evaluates whether the Add button is
 * enabled, based on the current tab's panel, and that panel also performs the add.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.radionuclides;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.CancellationException;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import se.belbezo.ecolego.db.RadionuclideDatabase;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.component.decaychart.NuclideTreePanel;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;

public class ImportRadionuclidesFromDatabaseDialog extends AbstractDialog {

	private static ImportRadionuclidesFromDatabaseDialog instance;
	private RadionuclideDatabase db;
	private NuclideDatabasePanel materialP;
	private NuclideChainsDatabasePanel materialChainsP;
	private JTabbedPane tabbedP;
	protected boolean initializingNuclideDB;
	private AbstractButton addB;
	private NuclideTreePanel treeP;
	private ConnectToDBWorker connectWorker;

	/**
	 * Created lazily on the first call and reused afterwards, so the panels, the tree and the
	 * database connection persist between openings.
	 */
	public static ImportRadionuclidesFromDatabaseDialog getInstance() {
		if (instance == null)
			instance = new ImportRadionuclidesFromDatabaseDialog();
		return instance;
	}

	@Override
	public void createComponents() {
		AddEnabler addEnabler = new AddEnabler();
		
		materialP = new NuclideDatabasePanel();
		materialChainsP = new NuclideChainsDatabasePanel();
		
		treeP = new NuclideTreePanel();
		treeP.addPropertyChangeListener("selected-nuclide", new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// The nuclide panel takes the whole multi-selection, while the chains panel takes
				// a single selected nuclide.
				materialP.setSelectedNuclides(treeP.getSelectedNuclides());
				materialChainsP.setSelectedNuclide(treeP.getSelectedNuclide());
				addEnabler.checkCanAdd();
			}
		});

		tabbedP = ComponentFactory.createTabbedPane();
		tabbedP.addTab(EcolegoLabels.NUCLIDES, materialP.getView());
		// Tabs are added in the order that getCurrentPanel's cases 0 and 1 expect; a new tab needs
		// a matching case there.
		tabbedP.setMnemonicAt(0, KeyEvent.VK_N);
		tabbedP.addTab(EcolegoLabels.NUCLIDE_CHAINS, materialChainsP.getView());
		tabbedP.setMnemonicAt(1, KeyEvent.VK_C);
		tabbedP.addChangeListener(addEnabler);
		
		addB = ComponentFactory.createButton(new AddAction());
	}

	public ImportRadionuclidesFromDatabaseDialog() {
		getDialog().setTitle(EcolegoMessages.getString("ImportRadionuclidesFromDatabaseDialog.Title")); //$NON-NLS-1$
		getDialog().setSize(800, 700);
	}

	@Override
	public JComponent createView() {
		JPanel panel;

		panel = ComponentFactory.createPanel(new BorderLayout());
		
		JSplitPane splitP = ComponentFactory.createSplitPane(JSplitPane.HORIZONTAL_SPLIT,  treeP.getView(), tabbedP);
		splitP.setDividerLocation(200);
		panel.add(splitP);

		panel.add(buildCommandPanel(), BorderLayout.SOUTH);

		return panel;
	}

	private JPanel buildCommandPanel() {
		// Ten columns, of which only the last is filled; the growing ninth column pushes the Add
		// button to the right edge.
		FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, max(60dlu;pref), 3dlu, right:max(40dlu;pref), 3dlu, max(40dlu;pref), 3dlu, pref:grow, fill:max(40dlu;pref)", "pref"); //$NON-NLS-1$ //$NON-NLS-2$
		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();

		builder.setDefaultDialogBorder();

		builder.add(addB, cc.xy(10, 1));

		return builder.getPanel();
	}

	protected void initNuclideDB() {
		// Connects only while no database is held, so once a connection succeeds, later openings
		// reuse it.
		if (db == null) {
			GUIUtil.cancel(connectWorker);
			ProgressDialog.execute(getDialog(), Labels.CONNECTING,
					new ConnectToDBWorker());
		}
	}

	private class ConnectToDBWorker extends
			ReportingSwingWorker<RadionuclideDatabase, Void> {

		@Override
		protected RadionuclideDatabase doInBackground() throws Exception {
			// Obtaining and connecting the shared database runs off the event thread, under the
			// progress dialog.
			RadionuclideDatabase db = RadionuclideDatabase.getInstance();
			db.connect();
			return db;
		}

		@Override
		public void done() {
			// On success the database is stored and passed to the tree and panels. On failure db
			// stays null, so the next showDialog tries to connect again.
			try {
				db = get();
				setDatabase(db);
			} catch (CancellationException ce) {
				ce.printStackTrace();
			} catch (Exception e) {
				exception("Failed to connect to database", e);
			}
		}
	}
	
	public void setDatabase(RadionuclideDatabase db) {
		treeP.buildTree(db);
		materialP.setDatabase(db);
		materialChainsP.setDatabase(db);
	}

	public void setModel(DataModel model) {
		materialP.setModel(model);
		materialChainsP.setModel(model);
	}

	/**
	 * The connection is started before the model is set and the dialog is shown; the panels
	 * receive the database only when the worker's done method runs.
	 */
	public void showDialog(final DataModel model) {
		initNuclideDB();
		setModel(model);
		super.showDialog();
	}
	
	private INuclideDatabasePanel getCurrentPanel() {
		switch(tabbedP.getSelectedIndex()) {
		
		case 0:
			return materialP;
		case 1:
			return materialChainsP;
		}
		
		return null;
	}
	
	private class AddEnabler implements PropertyChangeListener, ChangeListener {


		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			checkCanAdd();
		}

		public void checkCanAdd() {
			// Called after tree selection and tab changes, so the button reflects the panel now
			// shown.
			addB.setEnabled(getCurrentPanel().getCanAdd());
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			checkCanAdd();
		}
	}

	private class AddAction extends AbstractAction {

		public AddAction() {
			super(EcolegoLabels.ADD);
			// Starts disabled until the first check enables it.
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent arg0) {
			getCurrentPanel().addToModel();
		}

	}

}
