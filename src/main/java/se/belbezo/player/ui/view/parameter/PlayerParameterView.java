/*
 * Lists the model's parameters with a filter panel, a value panel and a row of actions. The
 * database action is registered under ACTION_DATABASE and enabled only while a parameter is
 * selected. The action opens the database dialog and then reloads the values the dialog may have
 * changed.
 */
package se.belbezo.player.ui.view.parameter;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.ui.component.filter.AbstractFilterPanel;
import se.belbezo.ecolego.ui.workbench.actions.HelpAction;
import se.belbezo.ecolego.ui.workbench.editors.AbstractValuePanel;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.Resources;

public class PlayerParameterView extends AbstractPlayerDataView
{

   public static final String ID = "player-parameter";
   public static final String ACTION_DATABASE = "database";
   public static final String ACTION_EXPORT_TO_EXCEL = "export-to-excel";

   public PlayerParameterView()
   {
      setIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/Optimize24.png"));
      setTitle(Labels.PARAMETERS);
      installListeners();
   }
   
   private void installListeners()
   {
      // The selection listener is attached only if the database action is already registered when
      // this view is constructed.
      Action dbAction = ActionRepository.get(ACTION_DATABASE);
      if(dbAction != null)
      {
      getList().getSelectionModel().addListSelectionListener(new ListSelectionListener()
         {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
               // Ignores intermediate events while a selection is still being adjusted. The
               // enabled state tracks whether anything is selected.
               if (!e.getValueIsAdjusting())
               {
                  boolean selected = !PlayerParameterView.this.getList().getSelectionModel().isSelectionEmpty();
                  ActionRepository.get(ACTION_DATABASE).setEnabled(selected);
               }
            }
         });
      }
   }
   
   @Override
   public String getId()
   {
      return ID;
   }
   @Override
   public AbstractValuePanel createValuePanel()
   {
      return new PlayerParameterValuePanel();
   }
   @Override
   protected AbstractFilterPanel createFilterPanel()
   {
      return new PlayerDataFilterPanel();
   }
   @Override
   protected Action[] createActions()
   {
	   Action helpAction = (new HelpAction(this.getClass())); 
      // The action shown in the toolbar is the one fetched back from the repository, the same
      // object the selection listener later enables.
      ActionRepository.registerAction(ACTION_DATABASE, new DatabaseAction());
      return new Action[]
         {
            ActionRepository.get(ACTION_DATABASE),
            new PlayerExportActionExcel(EcolegoParameter.class),
            new PlayerImportActionExcel(EcolegoParameter.class),
            helpAction
         };
   }
   @Override
   public String getListTitle()
   {
      return Labels.PARAMETERS;
   }
   @Override
   protected List<EcolegoParameter> getData()
   {
      return getData(EcolegoParameter.class);
   }

   /**
    * Opens the database dialog for the selected parameter and shows the value it takes from there.
    */
   private class DatabaseAction extends AbstractAction
   {
      public DatabaseAction()
      {
         ActionRepository.decorate(this, "ViewDatabaseAction");
      }

      @Override
      public void actionPerformed(ActionEvent e)
      {
         Object selected = getList().getSelectedValue();
         if (selected instanceof EcolegoParameter)
         {
            EcolegoParameter parameter = (EcolegoParameter) selected;
            // Pending edits are stored before the dialog opens, so they are not lost. Values are
            // read back afterwards to show what the dialog changed.
            storeValues();
            DatabaseDialog.getInstance().showDialog(DataModel.getDataModel(parameter), parameter);
            readValues(parameter);
         }
      }
   }
}
