/*
 * Edits a project's name, full name, author and description on a single form. readValues binds the
 * name field to the project and copies its project properties into the text fields, turning
 * missing text into empty strings. storeValues reverses this, turning empty text back into null.
 * If the name change is vetoed it shows a dialog and returns false. disconnect drops the project
 * references so the editor no longer holds the project.
 */
package se.belbezo.ecolego.ui.workbench.editors.settings.project;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.beans.PropertyVetoException;

import javax.swing.JPanel;
import javax.swing.JTextField;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.ProjectProperties;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoDialogs;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.NameTextField;
import se.belbezo.ecolego.ui.component.editor.DescriptionPanel;
import se.belbezo.ecolego.ui.workbench.editors.AbstractEditor;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.Labels;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.StringUtil;

public class ProjectPropertiesEditor extends AbstractEditor<DataModel, EcolegoProject> {
    private NameTextField nameTF;
    private JTextField fullNameTF;
    private JTextField authorTF;

    private DescriptionPanel commentTextArea;

    private EcolegoProject project;
    
    @Override
    protected void setTitle(EcolegoProject v) {
        String typeName = EcolegoLabels.PROJECT_PROPERTIES_TYPE;
        // The title is built from a message pattern filled with the edit label, the type name and
        // the current project name.
        setTitle(String.format(EcolegoMessages.getString("AbstractEditor.EditTypeNameTitle"), EcolegoLabels.EDIT, typeName, v.getName()));
    }
    
    @Override
    public JPanel createContent() {
        nameTF = EcolegoComponentFactory.createNameTextField();
        fullNameTF = ComponentFactory.createTextField();
        authorTF = ComponentFactory.createTextField();
        commentTextArea = new DescriptionPanel();

        // Columns 1, 3, 5 and 7 hold content with 3dlu gaps between them, and the last column
        // grows; odd rows hold content, even rows are 3dlu gaps, and row 11 is at least 100dlu
        // tall and takes all extra height for the description.
        FormLayout layout = new FormLayout(
//                                  0         1      2      3      4      5      6      7     
//                                  |         |      |      |      |      |      |      |
"right:max(40dlu;pref), 3dlu, max(70dlu;pref), 3dlu, max(70dlu;pref), 3dlu, 0dlu:grow", 
"pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,pref,3dlu,100dlu:grow");
        CellConstraints cc = new CellConstraints();
        PanelBuilder builder = new BelbezoPanelBuilder(layout);
        builder.setDefaultDialogBorder();
        
        builder.addSeparator(EcolegoLabels.ID, cc.xyw(1, 1, 7));
        
        builder.addLabel(Labels.NAME, cc.xy(1, 3));
        builder.add(nameTF, cc.xy(3, 3));
        
        builder.addSeparator(EcolegoLabels.INFORMATION, cc.xyw(1, 5, 7));
        
        builder.addLabel(Labels.FULL_NAME, cc.xy(1, 7));
        // Full name and author span columns 3 to 5, so they are wider than the name field, which
        // fills only column 3.
        builder.add(fullNameTF, cc.xyw(3, 7, 3));
        
        // row 9
        builder.addLabel(Labels.AUTHOR, cc.xy(1, 9));
        builder.add(authorTF, cc.xyw(3, 9, 3));
        
        // "r,t" puts the label at the top right so it lines up with the first line of the tall
        // description area; "f,f" fills that cell both ways.
        builder.addLabel(Labels.DESCRIPTION, cc.xy(1, 11, "r,t"));
        builder.add(commentTextArea.getView(), cc.xyw(3, 11, 3, "f,f"));
        
        return builder.getPanel();
    }
    
    @Override
    public void readValues(DataModel ignored, EcolegoProject project) {
        this.project = project;
        
        setModel(ignored);
        
        nameTF.setDataObject(project);
        
        ProjectProperties props = project.getDataModel().getProjectProperties();
        // A null or empty full name is shown as an empty string.
        fullNameTF.setText(!StringUtil.isEmpty(props.getFullName()) ? props.getFullName() : "");
        
        commentTextArea.setText(props.getDescription());
        commentTextArea.setProject(project);

        authorTF.setText(!StringUtil.isEmpty(props.getAuthor()) ? props.getAuthor() : "");
    }
    
    @Override
    public boolean storeValues() {
        // project.setName is the first call that can throw a veto, for example when the name is
        // already in use; then none of the property setters run, the name-in-use dialog appears
        // and false is returned.
        try {
            ProjectProperties props = project.getDataModel().getProjectProperties();
            project.setName(nameTF.getObjectName());
            // Blank text is stored as null, the reverse of the empty-string mapping in readValues.
            String fullName = StringUtil.getNullIfEmpty(fullNameTF.getText());
            props.setFullName(fullName);
            
            String author = StringUtil.getNullIfEmpty(authorTF.getText());
            props.setAuthor(author);
            
            props.setDescription(commentTextArea.getText());
            
            // The properties' name is set from the project's name after the rename, so the two
            // match.
            props.setName(project.getName());
        } catch (PropertyVetoException e) {
            Resources.log("Project change vetoed", e);
            EcolegoDialogs.showNameInUseDialog(this);
            return false;
        }
        return true;
    }
    
    @Override
    public void disconnect() {
        super.disconnect();
        // Clearing the description's project and the name field releases the references that
        // readValues set.
        commentTextArea.setProject(null);
        nameTF.setText(null);
        project = null;
    }
    
    public NameTextField getNameTextField() {
        return nameTF;
    }
}
