/*
 * Tabbed editor for one block, with Properties, Appearance, Values, Comments and, when the
 * parameter database is active, Database tabs. readValues edits a clone of the block in EDIT mode
 * and the block itself otherwise, and loads every tab from that working copy. storeValues writes
 * the tabs back into the working copy, then adds it to the block model in CREATE mode or updates
 * the original with it. The Values and Database tabs are used only for entry objects that are
 * neither transport ends nor transport element counters. Validity events from the properties and
 * appearance panels are re-fired as this editor's "validity" property.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.TransportElementCounter;
import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.AbstractEditor;
import se.belbezo.ecolego.ui.workbench.editors.IValuePanel;
import se.belbezo.ecolego.ui.workbench.editors.PropertiesPanel;
import se.belbezo.ecolego.ui.workbench.editors.parameters.DatabaseQuickSearchPanel;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.domain.validation.ValidationManager;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.comments.CommentPanel;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.newdb.domain.DefaultDatabaseModel;

public class BlockEditor<M extends DataModel> extends AbstractEditor<M, IBlock> implements PropertyChangeListener {
	
	/**
	 * Block model of the data model being edited; set in readValues and cleared in disconnect.
	 */
	protected BlockModel model;
	
	protected PropertiesPanel propertiesP;
	
	protected BlockUIPanel blockUIP;
	
	protected IValuePanel blockValueP;
	
	protected CommentPanel commentP;
	
	protected DatabaseQuickSearchPanel databaseP;
	
	protected JTabbedPane tabbedPane;
	
	/**
	 * Created in createContent, so createContent must run before readValues attaches it.
	 */
	protected PropertyChangeListener titleHandler;
	
	/**
	 * Any change the database panel reports makes the Values tab reload from the working copy, so
	 * imported values appear.
	 */
	public class DatabaseImportHandler implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			blockValueP.release();
			blockValueP.readValues(model.getParent(),(IDataObject)getWorkingCopy());

		}
		
	}

	/**
	 * Mnemonic indices 0 to 4 match tab positions only while every earlier tab is present;
	 * readValues also relies on Values being at 2 and Database at 4.
	 */
	public JPanel createContent() {
		titleHandler = new TitleHandler();
		JPanel panel = ComponentFactory.createPanel(new BorderLayout());
		tabbedPane = EcolegoComponentFactory.createTabbedPane();

		
		propertiesP = createPropertiesPanel();
		tabbedPane.add(EcolegoLabels.PROPERTIES,propertiesP.getView());
		tabbedPane.setMnemonicAt(0, KeyEvent.VK_P);
		
		blockUIP = createUIPanel();
		tabbedPane.add(EcolegoLabels.APPEARANCE, blockUIP.buildPanel());
		tabbedPane.setMnemonicAt(1, KeyEvent.VK_A);

		blockValueP = createValuePanel();
		if(blockValueP != null) {
			tabbedPane.add(EcolegoLabels.VALUES,blockValueP.getView());
			tabbedPane.setMnemonicAt(2, KeyEvent.VK_V);
		}

		commentP = createCommentPanel();
		if(commentP != null) {
			tabbedPane.add(EcolegoLabels.COMMENTS, commentP.getView());
			tabbedPane.setMnemonicAt(3, KeyEvent.VK_C);
		}
		
		databaseP = createDatabasePanel();
		if(databaseP != null) {
			tabbedPane.add(EcolegoLabels.DATABASE, databaseP.getView());
			tabbedPane.setMnemonicAt(4, KeyEvent.VK_D);
			databaseP.addPropertyChangeListener(new DatabaseImportHandler());
		}

		panel.add(tabbedPane, BorderLayout.CENTER);

		return panel;
	}


	protected DatabaseQuickSearchPanel createDatabasePanel() {
		// Without the parameter database there is no Database tab, and databaseP stays null.
		if(Initializer.isParameterDB()) {
			return new DatabaseQuickSearchPanel();
		}
		else {
			return null;
		}
	}

	protected CommentPanel createCommentPanel() {
		return new CommentPanel();
	}
	
	protected BlockUIPanel createUIPanel() {
		BlockUIPanel blockUIP = new BlockUIPanel();
		// The editor listens here so it can pass validity changes on.
		blockUIP.addPropertyChangeListener("validity", this);
		return blockUIP;
	}

	protected PropertiesPanel createPropertiesPanel() {
		PropertiesPanel propertiesP = new PropertiesPanel();
		propertiesP.addPropertyChangeListener("validity",this);
		propertiesP.buildBlockPanel();
		return propertiesP;
	}
	
	protected IValuePanel createValuePanel() {
		return new BlockValuePanel();
	}

	protected boolean canEditValues() {
		// True only for entry data objects other than TransportEnd and TransportElementCounter;
		// for example, a TransportEnd opens with the Values tab disabled.
		return getWorkingCopy() instanceof EntryDataObject && !(getWorkingCopy() instanceof TransportEnd) && !(getWorkingCopy() instanceof TransportElementCounter);
	}

	@Override
	public Dimension getInitialSize() {
		return new Dimension(900, 600);
	}

	@SuppressWarnings("unchecked")
	public void readValues(M dataModel, IBlock block) {
		setModel(dataModel);
		model = dataModel.getBlockModel();
		setOriginal(block);
		setTitle(block);

		// Validation is switched off while the working copy is set up and loaded, and restored to
		// its earlier state in finally even if loading fails.
		boolean wasEnabled = dataModel.isValidationEnabled();
		try {
			dataModel.setValidationEnabled(false);

			if(getMode().equals(Mode.EDIT)) {
				setWorkingCopy(clone(block));
			}
			else
			{
				setWorkingCopy(block);
			}
			// The copy gets the block model as parent and is notified before the validator and
			// title listener are attached and the panels read it.
			getWorkingCopy().setParent(model);
			getWorkingCopy().addNotify();

			this.connectValidator(getWorkingCopy(), model);
			getWorkingCopy().addPropertyChangeListener(titleHandler);
			
			propertiesP.readValues(dataModel,(IDataObject) getWorkingCopy());

			blockUIP.readValues(dataModel,getWorkingCopy());
			commentP.readValues(getWorkingCopy().getComments());

			if(canEditValues()) {
				tabbedPane.setEnabledAt(2, true);
				blockValueP.readValues(dataModel,(IDataObject)getWorkingCopy());
			
				// The Database tab is enabled only while logged in; otherwise it stays visible but
				// disabled.
				if(databaseP != null && getWorkingCopy() instanceof EntryDataObject) {
					if(DefaultDatabaseModel.isLoggedIn()) {
						tabbedPane.setEnabledAt(4, true);
						databaseP.readValues(dataModel,(EntryDataObject<?>)getWorkingCopy());
					}
					else {
						tabbedPane.setEnabledAt(4, false);
					}
				}
			}
			else {
				tabbedPane.setEnabledAt(2, false);
			}

			// If the tab that was showing is now disabled, fall back to Properties.
			if(!tabbedPane.isEnabledAt(tabbedPane.getSelectedIndex())) {
				tabbedPane.setSelectedIndex(0);
			}
		}
		finally {
			dataModel.setValidationEnabled(wasEnabled);
		}
	}

	@SuppressWarnings("unchecked")
	protected IBlock clone(IBlock block) {
		return DataObjectFactory.clone(block);
	}


	/**
	 * Every panel writes into the working copy first, and the block model is changed only after
	 * all of them have returned.
	 */
	@SuppressWarnings("unchecked")
	public boolean storeValues() {
		M dataModel = (M) model.getParent();
		try {
			propertiesP.storeValues(model.getParent(),(IDataObject)getWorkingCopy());

			blockUIP.storeValues(model.getParent(),getWorkingCopy());
			getWorkingCopy().setComments(commentP.storeValues());

			if(canEditValues()) {
				blockValueP.storeValues(model.getParent(),(IDataObject)getWorkingCopy());
			}
			// Validation is off during the add or update; finally switches it on again and
			// restores the validation manager mode from oldValidationMode, whatever the outcome.
			dataModel.setValidationEnabled(false);

			if(getMode().equals(Mode.CREATE)) {
				model.add(getWorkingCopy());
			}
			else {
				((DataObjectModel)model).update((IDataObject)getOriginal(), (IDataObject)getWorkingCopy());
			}

			return true;
		} 
		catch (PropertyVetoException e){
			Resources.log("Block change vetoed",e);
			EcolegoDialogs.showNameInUseDialog(this);
			return false;
		}
		catch (Exception e) {
			e.printStackTrace();
			Resources.log("Error", e);
			EcolegoDialogs.showErrorDialog(EcolegoMessages.getString("BlockEditor.ErrorOccuredDialogMessage"),StringUtil.getStackTrace(e)); //$NON-NLS-1$
			return false;
		} 
		finally {
			ValidationManager.getInstance().setValidationMode(oldValidationMode);
			dataModel.setValidationEnabled(true);		
		}
	}

	@Override
	public void disconnect() {
		// Release errors are only logged, so the validation reset, super.disconnect and the model
		// reset still run.
		try {
			getWorkingCopy().removePropertyChangeListener(titleHandler);

			propertiesP.release();
			blockUIP.release();
			// Same condition as in readValues, so the value panel is released only when it was
			// loaded.
			if(canEditValues()) {
				blockValueP.release();
			}
			commentP.release();

			if(databaseP != null) {
				databaseP.release();
			}
			
		} catch (Exception e) {
			Resources.log(EcolegoLabels.ERROR, e);
		}
		// Validation on the data model is left enabled after the editor disconnects.
		if(model != null) {
			model.getParent().setValidationEnabled(true);
		}
		super.disconnect();
		model = null;
	}	
	
    public void propertyChange(PropertyChangeEvent evt) {
    	// Relays validity changes from the sub-panels with their old and new values.
    	firePropertyChange("validity",evt.getOldValue(), evt.getNewValue());
    }
    
    public class TitleHandler implements PropertyChangeListener {
    	public void propertyChange(PropertyChangeEvent evt) {
    		// Only id changes affect the title; other property changes are ignored.
    		if("id".equals(evt.getPropertyName())) {
    			setTitle(getWorkingCopy());
    		}
    	}
    }

}
