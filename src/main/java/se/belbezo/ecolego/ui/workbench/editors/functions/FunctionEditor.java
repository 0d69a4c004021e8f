/*
 * Edits a UserDefinedFunction across three tabs: properties, source and libraries. readValues sets
 * the working copy, which is a clone in EDIT mode and the passed function otherwise. It parents
 * that copy to the data model's function model and fills each panel while the silent flag is set.
 * After that, every change event from the properties panel runs SourceGenerator, which pushes name
 * and description into the source panel and the working copy. storeValues asks the function model
 * to replace the original with the working copy, with model validation switched off meanwhile, and
 * returns false on a veto.
 */
package se.belbezo.ecolego.ui.workbench.editors.functions;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import se.belbezo.ecolego.domain.FunctionFactory;
import se.belbezo.ecolego.domain.UserDefinedFunction;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.editors.AbstractEditor;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.resources.Resources;

public class FunctionEditor extends
    AbstractEditor<DataModel, UserDefinedFunction>
{

  /**
   * Set only for the length of readValues: loading the properties panel can raise table-change
   * events, and while this is true SourceGenerator ignores them instead of writing half-loaded
   * values back.
   */
  private boolean silent;

  /**
   * Updates the source panel and the working copy every time a function
   * property is changed
   */
  public class SourceGenerator implements ChangeListener
  {
    public void stateChanged(ChangeEvent e)
    {
      if (!isSilent())
      {
        String name = propertiesP.getFunctionName();
        String description = propertiesP.getDescription();
        try
        {
          functionSourceP.setFunctionName(name);
          // The source type is set to JAVA on every change, whatever type the function had before.
          FunctionFactory.ESourceType type = FunctionFactory.ESourceType.JAVA;
          getWorkingCopy().setName(name);
          getWorkingCopy().setSourceType(type);
          getWorkingCopy().setDescription(description);
        }
        catch (Exception e1)
        {
          EcolegoDialogs.exception(EcolegoMessages
              .getString("FunctionEditor.ErrorChangingFunctionNameErrorMessage"), e1); //$NON-NLS-1$
        }
      }
    }
  }

  private JTabbedPane tabbedPane;
  private FunctionPropertiesPanel propertiesP;
  private FunctionSourcePanel functionSourceP;
  private FunctionLibrariesPanel functionLibrariesP;

  public FunctionEditor()
  {
    super();
  }

  @Override
  public JPanel createContent()
  {
    JPanel panel;
    panel = ComponentFactory.createPanel(new BorderLayout());
    {
      tabbedPane = EcolegoComponentFactory.createTabbedPane();

       
      {
        // General tab
        propertiesP = new FunctionPropertiesPanel();

        tabbedPane.add(EcolegoLabels.PROPERTIES, propertiesP.getView());
        // Mnemonic indices follow the order the tabs are added (0 properties, 1 source, 2
        // libraries), so reordering the tabs means changing these numbers too.
        tabbedPane.setMnemonicAt(0, KeyEvent.VK_P);
        propertiesP.addChangeListener(new SourceGenerator());
      }
      {
        // Source tab
        functionSourceP = new FunctionSourcePanel();
        tabbedPane.add(EcolegoLabels.SOURCE, functionSourceP.getView());
        tabbedPane.setMnemonicAt(1, KeyEvent.VK_S);
      }
      {
        // Libraries tab
        functionLibrariesP = new FunctionLibrariesPanel();
        tabbedPane
            .add(EcolegoMessages.getString("FunctionEditor.LibrariesTab"), functionLibrariesP.getView()); //$NON-NLS-1$
        tabbedPane.setMnemonicAt(2, KeyEvent.VK_L);
      }

      panel.add(tabbedPane, BorderLayout.CENTER);
    }
    return panel;
  }

  public void readValues(DataModel dataModel, UserDefinedFunction function)
  {
    setSilent(true);
    setModel(dataModel);
    // Cloning in EDIT mode keeps the original in the function model unchanged until storeValues
    // hands both to update.
    if (getMode().equals(Mode.EDIT))
    {
      setOriginal(function);
      setWorkingCopy(DataObjectFactory.clone(function));
    }
    else
    {
      setOriginal(function);
      setWorkingCopy(function);
    }
    
    getWorkingCopy().setParent(dataModel.getFunctionModel());
    getWorkingCopy().addNotify();
    
    propertiesP.readValues(dataModel, getWorkingCopy());
    functionSourceP.readValues(dataModel, getWorkingCopy());
    // The libraries panel takes only the data model, because its list comes from the project's
    // functions folder and not from this function.
    functionLibrariesP.readValues(dataModel);
    setSilent(false);
  }

  public boolean storeValues()
  {
    DataModel dataModel = getModel();

    // Name and description have already reached the working copy through SourceGenerator on each
    // change.
    propertiesP.storeValues(dataModel, getWorkingCopy());
    functionSourceP.storeValues(dataModel, getWorkingCopy());
    // Despite its name, wasAdjusting holds whether validation was enabled; the finally block
    // restores it, so a veto or any other exception leaves validation as it was before.
    boolean wasAdjusting = dataModel.isValidationEnabled();
    dataModel.setValidationEnabled(false);
    try
    {
      // In CREATE mode the original and the working copy are the same object.
      dataModel.getFunctionModel().update(getOriginal(), getWorkingCopy());
      return true;
    }
    catch (PropertyVetoException e)
    {
      Resources.log("Function change vetoed", e);//$NON-NLS-1$
      e.printStackTrace();
      return false;
    }
    finally
    {
      dataModel.setValidationEnabled(wasAdjusting);
    }
  }

  @Override
  public void disconnect()
  {
    super.disconnect();
    propertiesP.disconnect();
    functionSourceP.disconnect();
    functionLibrariesP.disconnect();
  }

  public boolean isSilent()
  {
    return silent;
  }

  public void setSilent(boolean silent)
  {
    this.silent = silent;
  }

  /**
   * Creates a test project in the workspace and shows an editor on which readValues has not been
   * called.
   */
  public static void main(String[] args) throws Exception
  {
    Initializer.init(false);
    EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Test");
    EcolegoWorkspacePersistence peristence = (EcolegoWorkspacePersistence) Workspace.getWorkspace().getWorkspacePersistence();	
    FunctionEditor editor = new FunctionEditor();
    editor.setVisible(true);
  }

 
}
