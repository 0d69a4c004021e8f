/*
 * Shows the open project's author and description, bound both ways to the project's
 * ProjectProperties, beside a documents panel and a button for the "show-project-properties"
 * action. The constructor builds the components, then the form. Each readValues call unbinds the
 * old bindings, points them at the new project's properties and binds again. With no project it
 * disables the fields. Bindings are created on the first non-null project and reused after that.
 */
package se.belbezo.player.ui.view.context;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Bindings;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.ProjectProperties;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.views.info.InformationPane;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class InfoPanel {
	JEditorPane descriptionTA;
	
	JTextField authorTF;
	DocumentPanel documentPanel;
	
	AutoBinding<Object, Object, Object,Object> authorBinding;
	AutoBinding<Object, Object, Object,Object> descriptionBinding;
	
	/**
	 * Guards the binding fields, which stay null until the first non-null project arrives.
	 */
	boolean bindingsCreated;

	JPanel view;
	private DocumentPanel documentP;

	public InfoPanel() {
		createContent();
		view = buildPanel();
	}

	protected JPanel buildPanel() {
	
		JPanel panel = ComponentFactory.createPanel();

		// A fixed 100dlu column, a gap and a growing column; rows hold the author label and field,
		// the description label and growing area, the edit button, then the documents label and
		// growing area. The description and documents areas span all three columns.
		FormLayout layout = new FormLayout(
				"100dlu,3dlu,0dlu:grow", // columns
				"pref,pref,3dlu,pref,0dlu:grow,3dlu,pref,3dlu,pref,0dlu:grow"); // rows

		PanelBuilder builder = new BelbezoPanelBuilder(layout, panel);

		CellConstraints cc = new CellConstraints();

		
		builder.addLabel(EcolegoLabels.AUTHOR, cc.xy(1, 1));				
		builder.add(authorTF, cc.xy(1, 2, "f,f"));
		
		builder.addLabel(EcolegoLabels.DESCRIPTION, cc.xy(1, 4));
		builder.add(ComponentFactory.createScrollPane(descriptionTA), cc.xyw(1, 5, 3, "f,f"));
		
		builder.add(ComponentFactory.createButton(
				ActionRepository.get("show-project-properties"),
				EcolegoLabels.dottify(EcolegoLabels.EDIT), null), cc.xy(1, 7, "l,c"));
		
		builder.addLabel(EcolegoLabels.DOCUMENTS, cc.xy(1, 9));
		builder.add(documentP.getView(), cc.xyw(1, 10,3, "f,f"));	
	
		return builder.getPanel();
	}
	
	protected void createContent() {
		descriptionTA = InformationPane.createInfoPane();
		documentP=new DocumentPanel();
		authorTF = ComponentFactory.createTextField();
			
		// Fields start disabled until readValues supplies a project.
		authorTF.setEnabled(false);		
		documentP.setEnabled(false);
				
	}

	public JPanel getView() {
		return view;
	}

	public void readValues(EcolegoProject project) {
		
		documentP.readValues(project);
		
		
		// Unbinds first so the previous project's properties stop syncing with the fields before
		// the source changes.
		if (bindingsCreated) {
			if (authorBinding.isBound()) {
				authorBinding.unbind();
			}
			if (descriptionBinding.isBound()) {
				descriptionBinding.unbind();
			}
		}

		if (project != null) {			
			ProjectProperties properties=project.getDataModel().getProjectProperties();
			
			if (!bindingsCreated) {
				createBindings(properties);
			}			
			authorTF.setEnabled(true);			
			descriptionTA.setEnabled(true);
			documentP.setEnabled(true);
			
			// The source is only changed while unbound; bind then copies the new properties'
			// values into the fields.
			authorBinding.setSourceObject(properties);			
			descriptionBinding.setSourceObject(properties);
		
			authorBinding.bind();
			descriptionBinding.bind();
	
		} else {
			// The bindings stay unbound here, so this method leaves the fields' last text in place
			// but disabled.
			authorTF.setEnabled(false);
		
			
			descriptionTA.setEnabled(false);
			documentP.setEnabled(false);
		}

	}
	


	/**
	 * READ_WRITE makes edits in the author field write back to the "author" property and edits to
	 * the description text write back to "comment". The given properties are only the first
	 * source, since readValues resets it before every bind.
	 */
	private void createBindings(ProjectProperties properties) {

		authorBinding = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE,
				properties,
				BeanProperty.create("author"),
				authorTF,
				BeanProperty.create("text"));
		
		descriptionBinding = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE,
				properties,
				BeanProperty.create("comment"),
				descriptionTA,
				BeanProperty.create("text"));

		bindingsCreated = true;
	}

	

}
