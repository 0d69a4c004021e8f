/*
 * Player view of a project's context: an info panel, a contaminants panel, an indices panel and a
 * collapsible scenario section. A single IndexHandler is moved from the old project to the new one
 * on each project change. Index-list model changes rebuild every index panel, while material
 * additions and removals are passed one by one to the contaminants panel. Both happen only while
 * the model's parent has validation enabled. refresh reads the current project from
 * Util.getProject and updates the contaminants, info and index panels, then the add-index action,
 * in that order. The constructor hooks up the project selected when it runs.
 */
package se.belbezo.player.ui.view.context;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jdesktop.swingx.JXPanel;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoIndexListModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.domain.model.MaterialModel;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.EcolegoWorkbench;
import se.belbezo.ecolego.ui.workbench.actions.HelpAction;
import se.belbezo.ecolego.util.Util;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.TogglePanel;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.facilialib.util.EventUtil;
import se.belbezo.player.main.PlayerDefaults;
import se.belbezo.player.resources.PlayerMessages;
import se.belbezo.player.ui.PlayerWorkbench;
import se.belbezo.player.ui.view.AbstractPlayerView;


public class PlayerContextView extends AbstractPlayerView {
	public static final String ID = "player-context";
	public static final String ACTION_ADD_CONTAMINANT = "add-contaminant";
	public static final String ACTION_ADD_INDEX = "add-index";

	JXPanel indicesP;
	Action[] actions;

	protected JTabbedPane indicesTP;
	private JPanel indicesContainer;
	
	

	protected ContaminantsPanel contaminantsIndexP;

	protected List<IndexPanel> indexPanels;

	protected InfoPanel infoP;
	protected ScenarioPanel scenarioP;
	
	

	private final PropertyChangeListener indexHandler;

	public PlayerContextView() {
		super();
		setIcon(Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/SimulationSettings24.png"));
		setTitle(EcolegoLabels.CONTEXT);
		setDescription(PlayerMessages.getString("PlayerContextView.Description"));
		// Must exist before notifyProjectChanged below, which registers it on the selected
		// project.
		indexHandler = new IndexHandler();

		// The old project is null, so a selected project gets the listener and a refresh; with
		// none selected nothing happens.
		notifyProjectChanged(null, PlayerWorkbench.getSelectionManager()
				.getSelectedProject());

	}

	@Override
	public void createContent() {
		infoP = new InfoPanel();
		scenarioP = buildScenariosPanel();		
		indicesP = buildIndicesPanel();
		

		// buildIndicesPanel can be overridden to return null. Otherwise the panel stays hidden
		// until updateIndexPanel finds editable lists.
		if (indicesP != null) {
			indicesP.setVisible(false);
		}
	}

	protected ScenarioPanel buildScenariosPanel() {
		return new ScenarioPanel();
	}

	

	/**
	 * Places the info panel on the left and a side panel on the right, 10dlu apart. The side panel
	 * holds materials above indices in two equally growing rows. Beneath both, across all columns,
	 * is the scenario section, collapsed at first.
	 */
	@Override
	protected JComponent buildView() {

		
		// main panel
		FormLayout layout;
		CellConstraints cc = new CellConstraints();
		PanelBuilder builder;	
		
		layout = new FormLayout(
				"0dlu:grow", // columns
				"0dlu:grow"); // rows
		builder = new BelbezoPanelBuilder(layout);

		
		builder.add(buildPanel(EcolegoLabels.CONTEXT, infoP.getView()), cc.xy(1,1,"f,f"));		
		

		JPanel mainPanel = builder.getPanel();
		
		
		//side panel
		
		layout = new FormLayout(
				"200dlu:grow", // columns
				"0dlu:grow,0dlu:grow"); // rows
		builder = new BelbezoPanelBuilder(layout);

		builder.add(buildMaterialPanel(), cc.xy(1, 1, "f,f"));
		builder.add(indicesP, cc.xy(1,2,"f,f"));
	
		
		JPanel sidePanel = builder.getPanel();

		// scenario toggle section
		
		TogglePanel togglePanel = new TogglePanel();
		togglePanel.setContentPane(scenarioP.getView());
		togglePanel.setCollapsed(true);
		togglePanel.setTitle(EcolegoLabels.SCENARIO);
			
		

		// build and return the content view

		layout = new FormLayout(
				"100dlu:grow,10dlu,pref:grow", // columns
				"0dlu:grow,pref"); // rows
		builder = new BelbezoPanelBuilder(layout);
		builder.add(mainPanel, cc.xy(1,1,"f,f"));
		builder.add(sidePanel, cc.xy(3,1,"f,f"));
		builder.add(togglePanel.getView(), cc.xyw(1,2,3,"f,f"));
	
		return builder.getPanel();
	}

	/**
	 * Wraps content under a titled separator in a growing row of at least 100dlu; the result is
	 * whatever PlayerDefaults makes of the builder.
	 */
	protected Component buildPanel(String title, JComponent content) {
		JXPanel panel = new JXPanel();

		FormLayout layout = new FormLayout("200dlu:grow", "pref,3dlu,100dlu:grow");
		PanelBuilder builder = new BelbezoPanelBuilder(layout, panel);
		CellConstraints cc = new CellConstraints();
		builder.addSeparator(title, cc.xy(1, 1));
		
		builder.add(content, cc.xy(1, 3,"f,f"));
		return PlayerDefaults.getDefaults().configurePanel(builder);
	}

	
	/**
	 * Registers the add-contaminant action before the lookup below, so the array holds that
	 * instance. ACTION_ADD_INDEX is not registered here, and validateActions tolerates a missing
	 * entry.
	 */
	@Override
	public Action[] createActions() {

		AddContaminantAction addContaminantAction = new AddContaminantAction();
		ActionRepository.registerAction(ACTION_ADD_CONTAMINANT,
				addContaminantAction);

		return new Action[] { ActionRepository.get("new-project"),
				ActionRepository.get("open-project"),
				ActionRepository.get("save-project"),
				ActionRepository.get("save-as-project"),
				ActionRepository.get("save-assessment"),
				ActionRepository.get(ACTION_ADD_CONTAMINANT),
				ActionRepository.get("show-preferences"),
				new HelpAction(this.getClass()) };

	}

	/**
	 * Creates contaminantsIndexP as a side effect; until this runs it is null, which the update
	 * and event code checks for.
	 */
	protected JComponent buildMaterialPanel() {
		FormLayout layout = new FormLayout("pref:grow", "pref, 3dlu,200dlu:grow"); // columns
		// rows

		PanelBuilder builder = new BelbezoPanelBuilder(layout, new JXPanel());
		CellConstraints cc = new CellConstraints();

		builder.addSeparator(
				PlayerMessages.getString("PlayerContextView.ContaminantsSeparator"), cc
						.xy(1, 1,"f,f"));
		contaminantsIndexP = new ContaminantsPanel();

		builder.add(contaminantsIndexP.getView(), cc.xy(1, 3,"f,f"));
		return PlayerDefaults.getDefaults().configurePanel(builder);
	}

	/**
	 * Creates indicesContainer, which updateIndexPanel empties and refills on each update.
	 */
	protected JXPanel buildIndicesPanel() {
		FormLayout layout = new FormLayout("0dlu:grow", "pref, 200dlu:grow"); // columns
		// rows

		PanelBuilder builder = new BelbezoPanelBuilder(layout, new JXPanel());
		CellConstraints cc = new CellConstraints();

		builder.addSeparator(
				EcolegoLabels.INDICES, cc.xy(1, 1));
		indicesContainer = new JPanel(new BorderLayout());
		builder.add(indicesContainer, cc.xy(1, 2,"f,f"));
		return PlayerDefaults.getDefaults().configurePanel(builder);

	}

	public String getId() {
		return ID;
	}

	/**
	 * Compares by identity, so passing the same project again neither moves the listener nor
	 * refreshes.
	 */
	public void notifyProjectChanged(EcolegoProject oldProject,
			EcolegoProject newProject) {

		if (oldProject != newProject) {
			if (oldProject != null) {
				oldProject.removePropertyChangeListener(indexHandler);
			}
			if (newProject != null) {
				newProject.addPropertyChangeListener(indexHandler);
			}

			refresh();
		}
	}

	@Override
	public void notifyAboutToShow() {
		refresh();
	}

	/**
	 * Reads the project from Util.getProject rather than from any argument.
	 */
	private void refresh() {


		EcolegoProject project = Util.getProject();
		updateContaminantsPanel(project);
		updateInfoPanel(project);
		updateIndexPanel(project);
		validateActions();

	}

	protected void updateInfoPanel(EcolegoProject project) {
		if (infoP != null) {
			infoP.readValues(project);
		}
	}

	private void validateActions() {
		Action al = ActionRepository.get(ACTION_ADD_INDEX);
		if (al != null) {
			// Add-index is enabled only when at least one index panel was built.
			al.setEnabled(!CollectionUtil.isEmpty( indexPanels));
		}
	}

	

	protected void updateContaminantsPanel(EcolegoProject project) {
		if (contaminantsIndexP != null) {
			// Passes the material model as a raw List, or null when there is no project.
			contaminantsIndexP
					.setData(project != null ? (List)project.getDataModel().getMaterialModel()
							: null);
		}
	}

	/**
	 * Rebuilds from scratch each time: a new panel list and an emptied container. One editable
	 * list puts its panel straight in the container. Several go into a tabbed pane with a tab per
	 * list, named after it. With three lists, indexPanels holds three panels in three tabs. No
	 * lists or no project hides the section.
	 */
	protected void updateIndexPanel(EcolegoProject project) {

		if (indicesP != null) {
			indexPanels = new ArrayList<IndexPanel>();
			indicesContainer.removeAll();
			indicesTP = null;

			if (project != null) {

				List<EcolegoIndexList> list = getEditableIndexLists(project);
				if (list.size() > 0) {
					if (list.size() == 1) {
						IndexPanel ip = createIndexPanel(list.get(0));
						indexPanels.add(ip);
						indicesContainer.add(ip.getView());

					} else {
						indicesTP = ComponentFactory.createTabbedPane();
						for (int i = 0; i < list.size(); i++) {
							IndexPanel ip = createIndexPanel(list.get(i));
							indexPanels.add(ip);
							indicesTP.add(list.get(i).getName(), ip.getView());
						}
						indicesContainer.add(indicesTP);
					}
					indicesP.setVisible(true);
				} else {
					indicesP.setVisible(false);

				}
			} else {
				indicesP.setVisible(false);
			}

		}

	}

	private IndexPanel createIndexPanel(EcolegoIndexList list) {
		IndexPanel ip = new IndexPanel();
		ip.readValues(list);
		return ip;
	}

	/**
	 * Keeps lists that are either roots or mapped, are not built-in and are visible.
	 */
	private List<EcolegoIndexList> getEditableIndexLists(EcolegoProject project) {
		List<EcolegoIndexList> list = new ArrayList<EcolegoIndexList>();
		for (Iterator iter = project.getDataModel().getIndexListModel()
				.iterator(); iter.hasNext();) {
			EcolegoIndexList il = (EcolegoIndexList) iter.next();
			if ((il.isRootIndexList() || il.isMapped()) && !DomainUtil.isBuiltIn(il)
					&& il.isVisible()) {
				list.add(il);
			}
		}
		return list;
	}

	/**
	 * Events are handled only while the model's parent reports validation enabled. IndexPanel's
	 * add and remove switch validation off on the list's data model during their changes.
	 */
	public class IndexHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() instanceof EcolegoIndexListModel) {
				EcolegoIndexListModel model = (EcolegoIndexListModel) evt.getSource();
				if (model.getParent().isValidationEnabled()) {
					updateIndexPanel(EcolegoProject.getProject(model));
				}

			} else if (evt.getSource() instanceof MaterialModel) {
				if (contaminantsIndexP != null) {
					MaterialModel model = (MaterialModel) evt.getSource();
					if (model.getParent().isValidationEnabled()) {
						// Only additions and removals are forwarded; other material events are
						// ignored.
						if (EventUtil.isAdded(evt)) {
							contaminantsIndexP.handleAdded( (IDataObject)evt
								.getNewValue());
						} else if (EventUtil.isRemoved(evt)) {
							contaminantsIndexP.handleRemoved((IDataObject)evt
								.getOldValue());
						}
					}
				}
			}
		}

	}

	public class AddContaminantAction extends AbstractAction {
		public AddContaminantAction() {
			super();
			ActionRepository.decorate(this, "AddContaminantAction");

		}

		/**
		 * Uses the workbench's selected project. A null result from the dialog adds nothing. If
		 * adding throws, the exception is printed and the contaminants panel is not updated.
		 */
		public void actionPerformed(ActionEvent e) {
			DataModel model = EcolegoWorkbench.getSelectionManager().getSelectedProject()
					.getDataModel();
			if (model != null) {
				IMaterial material = AddContaminantDialog.getInstance().showDialog(
						model.getMaterialModel());
				if (material != null) {
					try {
						model.getMaterialModel().add(material);
						if (contaminantsIndexP != null) {
							contaminantsIndexP.handleAdded(material);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

}
