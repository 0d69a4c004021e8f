/*
 * Dialog for importing database definitions into the glossary. The left panel lists definitions
 * from the database model, the right import panel holds the chosen ones, and a SelectPanel moves
 * definitions between them through two controllers. Import is enabled whenever the import model
 * reports ok-to-export. On confirm a worker builds a glossary item for each import row in the
 * background and then, on the event thread, updates the item with the same GUID or adds a new one
 * to the Glossary.
 */
package se.belbezo.ecolego.ui.workbench.dialogs.db.glossary;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.GlossaryItem;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.Glossary;
import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.ISelectionController;
import se.belbezo.facilialib.gui.component.SelectPanel;
import se.belbezo.facilialib.gui.util.ReportingSwingWorker;
import se.belbezo.facilialib.gui.util.dialogs.ProgressDialog;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.IDatabaseModel;

public class AbstractGlossaryImportDialog extends AbstractDialog {
	public final static String TITLE=EcolegoMessages.getString("AbstractGlossaryImportDialog.Title");

	private static AbstractGlossaryImportDialog instance;

	private DatabaseDefinitionPanel definitionP;
	private ISelectionController definitionController;

	private GlossaryImportPanel importP;
	private ISelectionController matchController;

	private SelectPanel selectP;

	private IDatabaseModel databaseModel;

	private GlossaryImportModel importModel;

	/**
	 * Needs to have a target where to import 
	 */
	public AbstractGlossaryImportDialog(String title, IDatabaseModel databaseModel){
		// setDatabaseModel dereferences definitionP and importModel, so createComponents must have
		// run before this line.
		setDatabaseModel(databaseModel);
		getDialog().setTitle(title);
		// The dialog is the screen less 64 pixels in each direction, capped at 1024 by 768. A
		// 1920x1080 screen gives 1024x768, and a 1280x720 screen gives 1216x656.
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		size.width -= 64;
		size.height -= 64;
		if(size.width>1024)size.width=1024;
		if(size.height>768)size.height=768;
		getDialog().setSize(size);
		getDialog().setLocationRelativeTo(Workbench.getFrame());
		setOkLabel(EcolegoLabels.IMPORT);
	}

	@Override
	protected JComponent createView() {
		JPanel view = ComponentFactory.createPanel(new BorderLayout());
		view.add(selectP, BorderLayout.CENTER);
		return view;
	}

	@Override
	protected void createComponents() {
		// Created first because the import panel is constructed with it.
		importModel = new GlossaryImportModel();

		// definition
		definitionP = new DatabaseDefinitionPanel(null);
		definitionController = new DefinitionController();

		// match
		importP = new GlossaryImportPanel(importModel);
		matchController = new MatchController(); 	
		// Any property event from the model re-reads isOkToExport, whichever property changed.
		this.importModel.addPropertyChangeListener(new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				setOkEnabled(importModel.isOkToExport());
			}
		});

		selectP = new SelectPanel(
				definitionP.getView(), definitionController,
				importP.getView(), matchController);
		selectP.setDefaultDividerLocation(0.3);

		// Import stays off until the model first reports it is ok to export.
		setOkEnabled(false);
	}


	public void readValues(IDatabaseModel databaseModel) {
		// Clearing first drops rows matched against the previous database.
		this.importP.clear();
		setDatabaseModel(databaseModel);
	}


	public void confirm() {
		// validateRows always returns true, so every confirm runs the import.
		if(validateRows()){
			ImportParameterWorker worker = new ImportParameterWorker(); 
			new ProgressDialog(getDialog(),
					EcolegoMessages.getString("AbstractImportDialog.ImportingParameterDataProgressMessage"),
					worker);
			super.confirm();
		}
	}

	private boolean validateRows(){
		// do nothing yet...
		return true;
	}

	// getter and setter
	public IDatabaseModel getDatabaseModel() {
		return databaseModel;
	}

	public void setDatabaseModel(IDatabaseModel databaseModel) {
		this.databaseModel=databaseModel;
		this.definitionP.setDatabaseModel(databaseModel);
		this.importModel.setDatabaseModel(databaseModel);
	}

	public DatabaseDefinitionPanel getDefinitionPanel(){
		return definitionP;
	}

	// controllers
	private class DefinitionController implements ISelectionController<DatabaseDefinition>{

		public void addObjects(DatabaseDefinition... dbKeywords) {
			// Adding makes definitions visible in the left panel, removing hides them, and setting
			// replaces the visible set.
			definitionP.showParameters(Arrays.asList(dbKeywords));
		}

		public DatabaseDefinition[] getObjects() {
			return definitionP.getDefinitions();
		}         

		public DatabaseDefinition[] getSelectedObjects() {
			return definitionP.getSelectedDefinitions();
		}

		public void removeObjects(DatabaseDefinition... dbKeywords) {
			definitionP.hideParameters(Arrays.asList(dbKeywords));
		}

		public void setObjects(DatabaseDefinition... dbKeywords) {
			definitionP.setVisibleParameters(Arrays.asList(dbKeywords));
		}


		public boolean hasSelectedObjects() {
			return definitionP.hasSelectedDefinitions();
		}

		public boolean hasObjects() {
			return definitionP.hasObjects();
		}        
	}

	// controller for right panel
	private class MatchController implements ISelectionController<DatabaseDefinition> {

		public void addObjects(DatabaseDefinition... dbKeywords) {
			importP.addDefinition(dbKeywords);
		}

		public DatabaseDefinition[] getObjects() {
			return importP.getDefinitions();
		}

		public boolean hasObjects() {
			return importP.hasDefinitions();
		}

		public DatabaseDefinition[] getSelectedObjects() {
			return importP.getSelectedDefinitions();
		}

		public void removeObjects(DatabaseDefinition... dbKeywords) {
			// The import panel removes definitions one at a time.
			for(DatabaseDefinition i : dbKeywords) {
				importP.removeDefinition(i);
			}
		}

		public void setObjects(DatabaseDefinition... dbKeywords) {
			// Clearing before adding leaves exactly the given definitions.
			importP.clear();
			addObjects(dbKeywords);
		}



		public boolean hasSelectedObjects() {
			return importP.hasSelectedDefinitions();
		}

	}


	private class ImportParameterWorker extends ReportingSwingWorker<Set<GlossaryItem>, Void> {
		public ImportParameterWorker() {
		}

		@Override
		protected Set<GlossaryItem> doInBackground() throws Exception {
			// Progress uses integer division: with 3 rows it reports 0, 33 and 66 and never
			// reaches 100 here. With no rows the loop never divides.
			int n = importP.getNumberOfRows();
			// Items that are equal collapse into one entry of the set.
			Set<GlossaryItem> items = new HashSet<GlossaryItem>();
			for(int i=0; i<n; i++) {
				setProgress((i*100)/n);
				GlossaryImportInfo row = importP.getRow(i);
				GlossaryItem item = null;
				// A row with no matched item gets a new item named after its definition; otherwise
				// the worker works on the copy from DataObjectFactory.clone rather than row.item
				// itself.
				if(row.item == null) {
					item = DataObjectFactory.createGlossaryItem(null, row.definition.getName());
				} else {
					item = DataObjectFactory.clone(row.item);
				}
				EcolegoDatabaseUtil.importDefinition(row.definition, item);
				items.add(item);
			}
			return items;
		}

		@Override
		public void done() {
			try {
				Set<GlossaryItem> params = get();
				DataModel dataModel = Util.getDataModel();
				for(GlossaryItem param : params) {
					// Items are matched by GUID: an existing glossary item is updated in place,
					// and otherwise the new item is added.
					GlossaryItem target = (GlossaryItem) dataModel.getFinder().getByGUID(param.getGUID());
					if(target != null) {
						target.update(param);
					} else {
						Glossary.getInstance().add(param); 
					}
				}
			} catch(Exception ex) {
				ex.printStackTrace();
				// get wraps background failures in an ExecutionException, so the cause is shown;
				// after a cancel no message box appears.
				Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
				if (!isCancelled()) {
					JOptionPane.showMessageDialog(Workbench.getFrame(), cause.toString(), TITLE,
							JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}
}
