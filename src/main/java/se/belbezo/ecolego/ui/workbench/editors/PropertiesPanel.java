/*
 * Edits the common properties of one domain data object in a Swing form: name, subsystem, the
 * source and target of connections, enabled/visible/editable flags, decay handling, evaluation
 * mode, unit, category, tags, symbol, full name and description. The constructor creates every
 * widget once, and one build method then lays them out into the view. readValues loads an object
 * with the silent flag raised so that item listeners do not write back, and setEditable decides
 * which widgets the object's type allows. Several listeners write changes straight to the edited
 * object; storeValues writes the whole form to a given object, and release detaches the panel from
 * it. Validity events from the name field are re-fired to listeners registered on this panel.
 */
package se.belbezo.ecolego.ui.workbench.editors;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.ExternalSubSystem;
import se.belbezo.ecolego.domain.TransportBegin;
import se.belbezo.ecolego.domain.TransportEnd;
import se.belbezo.ecolego.domain.TransportNumber;
import se.belbezo.ecolego.domain.TransportOperation;
import se.belbezo.ecolego.domain.block.EEvaluationMode;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.model.BlockModel;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoComponentFactory;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.NameTextField;
import se.belbezo.ecolego.ui.component.editor.DescriptionPanel;
import se.belbezo.ecolego.util.GUIUtil;
import se.belbezo.facilialib.domain.common.DefaultSymbol;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.domain.common.ITag;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.gui.component.CategoryComboBox;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.SymbolButton;
import se.belbezo.facilialib.gui.component.UnitComboBox;
import se.belbezo.facilialib.gui.util.DocumentAdapter;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.util.BelbezoPropertyChangeSupport;
import se.belbezo.facilialib.gui.util.dialogs.Dialogs;
import se.belbezo.facilialib.resources.Resources;

/**
 * Implements PropertyChangeListener only so the name field's validity events can be passed through
 * propertySupport to outside listeners.
 */
public class PropertiesPanel implements PropertyChangeListener {

	/**
	 * This one instance is added to the edited object for "unit" changes, so release can remove
	 * the same listener again.
	 */
	protected UnitHandler unitHandler;

	protected NameTextField nameTF;

	/**
	 * Cleared for every block and refilled from the block model's allowed sources only when the
	 * object is a connection.
	 */
	protected DefaultComboBoxModel sourceModel;

	protected DefaultComboBoxModel targetModel;

	protected JComboBox sourceCB;

	protected JLabel sourceL;

	protected JComboBox targetCB;

	protected JLabel targetL;

	protected JComboBox subSystemCB;

	/**
	 * Refilled per object with the subsystems offered for it, with the object's current subsystem
	 * selected.
	 */
	protected SubSystemComboBoxModel subSystemModel;

	protected JLabel subSystemL;

	protected JTextField fullNameTF;

	protected SymbolButton symbolB;

	protected UnitComboBox unitCB;

	protected CategoryComboBox categoryCB;

	protected DescriptionPanel descriptionP;

	protected JCheckBox enabledCB;

	protected JCheckBox visibleCB;

	protected JCheckBox editableCB;

	protected JCheckBox handleDecayCB;

	protected JLabel handleDecayL;

	protected JComboBox evaluationCB;

	protected JLabel evaluationL;

	/**
	 * Holds the listeners added through addPropertyChangeListener; propertyChange forwards events
	 * into it.
	 */
	protected final BelbezoPropertyChangeSupport propertySupport = new BelbezoPropertyChangeSupport(this);

	/**
	 * Object currently shown; null before readValues and after release, which is why the name
	 * listener checks it.
	 */
	protected IDataObject editedObject;

	/**
	 * True while widgets are filled from code, so the handlers that check it skip writing to the
	 * edited object.
	 */
	protected boolean silent;

	/**
	 * Stays null until one of the build methods has run.
	 */
	protected JPanel view;

	private JCheckBox namespaceCB;

	private EcolegoEditTagsPanel tagsP;

	/**
	 * Only creates and wires the widgets; getView returns null until a build method is called.
	 */
	public PropertiesPanel() {
		unitHandler = new UnitHandler();
		createContent();
	}

	/**
	 * Each widget exists once and the build methods place these same instances, so a panel
	 * instance should be built only once, because a Swing component can sit in just one container.
	 */
	protected void createContent() {
		nameTF = EcolegoComponentFactory.createNameTextField();
		nameTF.addPropertyChangeListener("validity", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				PropertiesPanel.this.propertyChange(evt);
			}
		});
		// Every keystroke renames the edited object at once rather than waiting for storeValues; a
		// veto is only logged and the field keeps its text.
		nameTF.getDocument().addDocumentListener(new DocumentAdapter() {
			@Override
			public void handleChange(DocumentEvent ev) {
				if (editedObject != null) {
					try {
						editedObject.setName(nameTF.getObjectName());
					} catch (PropertyVetoException e) {
						Resources.log("Name change vetoed", e);
						e.printStackTrace();
					}
					// Refreshes the default symbol text, since it is created from the edited
					// object and may change after a rename.
					handleSymbol();
				}
			}
		});

		fullNameTF = EcolegoComponentFactory.createTextField();
		subSystemL = EcolegoComponentFactory.createLabel(EcolegoLabels.SUB_SYSTEM);
		subSystemModel = new SubSystemComboBoxModel();
		subSystemCB = EcolegoComponentFactory.createComboBox(subSystemModel);
		subSystemCB.addItemListener(new SubSystemHandler());
		namespaceCB = ComponentFactory.createCheckBox();

		unitCB = EcolegoComponentFactory.createUnitComboBox();
		unitCB.addItemListener(new UnitHandler());

		categoryCB = EcolegoComponentFactory.createCategoryComboBox();

		tagsP = new EcolegoEditTagsPanel();

		descriptionP = new DescriptionPanel();

		enabledCB = EcolegoComponentFactory.createCheckBox();
		visibleCB = EcolegoComponentFactory.createCheckBox();
		editableCB = EcolegoComponentFactory.createCheckBox();
		editableCB.addItemListener(new EditableHandler());

		// One listener serves both combos and tells them apart by the event source.
		ItemListener sourceAndTargetHandler = new SourceAndTargetHandler();
		sourceL = EcolegoComponentFactory.createLabel(EcolegoLabels.SOURCE);
		sourceModel = new DefaultComboBoxModel<>();
		sourceCB = EcolegoComponentFactory.createComboBox(sourceModel);
		sourceCB.addItemListener(sourceAndTargetHandler);
		targetL = EcolegoComponentFactory.createLabel(EcolegoLabels.TARGET);
		targetModel = new DefaultComboBoxModel<>();
		targetCB = EcolegoComponentFactory.createComboBox(targetModel);
		targetCB.addItemListener(sourceAndTargetHandler);

		handleDecayL = EcolegoComponentFactory.createLabel(EcolegoLabels.HANDLE_DECAY);
		handleDecayCB = EcolegoComponentFactory.createCheckBox();

		evaluationL = EcolegoComponentFactory.createLabel(EcolegoLabels.EVALUATION_MODE);
		// Offers every EEvaluationMode constant in declaration order.
		evaluationCB = EcolegoComponentFactory.createComboBox((Object[]) EEvaluationMode.values());
		// Writes the mode straight to an Expression without checking silent; during readValues
		// this writes back the object's own mode, so nothing changes.
		evaluationCB.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// A selection change also fires DESELECTED for the old item; only the new
				// selection is acted on.
				if (editedObject instanceof Expression && e.getStateChange() == ItemEvent.SELECTED) {
					Expression expr = (Expression) editedObject;
					expr.setEvaluationMode((EEvaluationMode) e.getItem());
				}
			}
		});

		symbolB = new SymbolButton();

		// When the symbol is set or cleared, handleSymbol shows the default symbol if none is set.
		symbolB.addPropertyChangeListener("symbol", new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				handleSymbol();
			}
		});
	}

	/**
	 * General layout: ID panel with subsystem row at top left, settings at top right, and an
	 * information panel with unit, category, tags and symbol spanning the full width below.
	 */
	public void buildPanel() {
		CellConstraints cc = new CellConstraints();
		// Columns 1 and 5 hold the two top panels and column 3 is a growing spacer; row 3 takes
		// any extra height.
		FormLayout layout = new FormLayout("pref,3dlu,pref:grow,3dlu,pref", "pref,3dlu,pref:grow");
		PanelBuilder panelBuilder = new BelbezoPanelBuilder(layout);
		panelBuilder.setDefaultDialogBorder();
		panelBuilder.add(buildIdPanel(true, false, false), cc.xy(1, 1, "f,f"));
		panelBuilder.add(buildSettingsPanel(false), cc.xy(5, 1, "f,f"));
		panelBuilder.add(buildInfoPanel(true), cc.xyw(1, 3, 5, "f,f"));
		view = panelBuilder.getPanel();
	}

	/**
	 * Like buildPanel but adds source and target rows and the decay and evaluation settings, and
	 * the name field replaces spaces with underscores.
	 */
	public void buildBlockPanel() {
		CellConstraints cc = new CellConstraints();
		FormLayout layout = new FormLayout("pref,3dlu,pref:grow,3dlu,pref", "pref,3dlu,pref:grow");
		PanelBuilder panelBuilder = new BelbezoPanelBuilder(layout);
		panelBuilder.setDefaultDialogBorder();
		panelBuilder.add(buildIdPanel(true, true, false), cc.xy(1, 1, "f,f"));
		panelBuilder.add(buildSettingsPanel(true), cc.xy(5, 1, "f,f"));
		panelBuilder.add(buildInfoPanel(true), cc.xyw(1, 3, 5, "f,f"));
		nameTF.setReplaceSpaceWithUnderscore(true);
		view = panelBuilder.getPanel();
	}

	/**
	 * Same outer layout; the information panel leaves out unit, category, tags and symbol.
	 */
	public void buildSubSystemPanel() {
		CellConstraints cc = new CellConstraints();
		FormLayout layout = new FormLayout("pref,3dlu,pref:grow,3dlu,pref", "pref,3dlu,pref:grow");
		PanelBuilder panelBuilder = new BelbezoPanelBuilder(layout);
		panelBuilder.setDefaultDialogBorder();
		panelBuilder.add(buildIdPanel(true, false, true), cc.xy(1, 1, "f,f"));
		panelBuilder.add(buildSettingsPanel(false), cc.xy(5, 1, "f,f"));
		panelBuilder.add(buildInfoPanel(false), cc.xyw(1, 3, 5, "f,f"));
		nameTF.setReplaceSpaceWithUnderscore(true);
		view = panelBuilder.getPanel();
	}

	/**
	 * One column that takes all width; there is no settings panel and no subsystem row.
	 */
	public void buildSimpleBlockPanel() {
		CellConstraints cc = new CellConstraints();
		FormLayout layout = new FormLayout("0dlu:grow", "pref,3dlu,pref:grow");
		PanelBuilder panelBuilder = new BelbezoPanelBuilder(layout);
		panelBuilder.setDefaultDialogBorder();
		panelBuilder.add(buildIdPanel(false, false, false), cc.xy(1, 1, "f,f"));
		panelBuilder.add(buildInfoPanel(false), cc.xy(1, 3, "f,f"));
		nameTF.setReplaceSpaceWithUnderscore(true);
		view = panelBuilder.getPanel();
	}

	/**
	 * No subsystem row and no unit or symbol rows, but the settings panel is kept.
	 */
	public void buildIndexListPanel() {
		CellConstraints cc = new CellConstraints();
		FormLayout layout = new FormLayout("pref,3dlu,pref:grow,3dlu,pref", "pref,3dlu,pref:grow");
		PanelBuilder panelBuilder = new BelbezoPanelBuilder(layout);
		panelBuilder.setDefaultDialogBorder();
		panelBuilder.add(buildIdPanel(false, false, false), cc.xy(1, 1, "f,f"));
		panelBuilder.add(buildSettingsPanel(false), cc.xy(5, 1, "f,f"));
		panelBuilder.add(buildInfoPanel(false), cc.xyw(1, 3, 5, "f,f"));
		view = panelBuilder.getPanel();
	}
	
	/**
	 * No subsystem row, but the information panel keeps unit, category, tags and symbol.
	 */
	public void buildMaterialPanel() {
		CellConstraints cc = new CellConstraints();
		FormLayout layout = new FormLayout("pref,3dlu,pref:grow,3dlu,pref", "pref,3dlu,pref:grow");
		PanelBuilder panelBuilder = new BelbezoPanelBuilder(layout);
		panelBuilder.setDefaultDialogBorder();
		panelBuilder.add(buildIdPanel(false, false, false), cc.xy(1, 1, "f,f"));
		panelBuilder.add(buildSettingsPanel(false), cc.xy(5, 1, "f,f"));
		panelBuilder.add(buildInfoPanel(true), cc.xyw(1, 3, 5, "f,f"));
		view = panelBuilder.getPanel();
	}

	/**
	 * DefaultFormBuilder fills cells left to right; nextLine ends a row so the next label starts
	 * in column 1.
	 */
	protected JPanel buildIdPanel(boolean addSubSystem, boolean addSourceAndTarget, boolean addNamespace) {
		// Label column, gap, field column, gap, and a narrow trailing column that spanning fields
		// reach into.
		FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, max(70dlu;pref), 3dlu, 30dlu");

		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.appendSeparator(EcolegoLabels.ID);
		// Name field spans columns 3 to 5, while the subsystem combo below gets column 3 only.
		builder.append(EcolegoLabels.NAME, nameTF, 3);
		builder.nextLine();
		if (addSubSystem) {
			// Uses the stored label rather than a text label so readValues and setEditable can
			// hide or disable it along with the combo.
			builder.append(subSystemL, subSystemCB);
			builder.nextLine();
		}
		if (addSourceAndTarget) {
			builder.append(sourceL);
			builder.append(sourceCB, 3);
			builder.nextLine();
			builder.append(targetL);
			builder.append(targetCB, 3);
			builder.nextLine();
		}
		return builder.getPanel();
	}

	/**
	 * With only three columns each label and checkbox fills a row, so the builder moves to a new
	 * row without nextLine.
	 */
	protected JPanel buildSettingsPanel(boolean addBlockSpecificSettings) {
		FormLayout layout = new FormLayout("right:max(40dlu;pref), 3dlu, 70dlu");

		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.appendSeparator(EcolegoLabels.SETTINGS);
		builder.append(EcolegoLabels.ENABLED, enabledCB, 1);
		builder.append(EcolegoLabels.VISIBLE, visibleCB, 1);
		builder.append(EcolegoLabels.EDITABLE, editableCB, 1);

		if (addBlockSpecificSettings) {
			builder.append(handleDecayL);
			builder.append(handleDecayCB);
			builder.nextLine();
			builder.append(evaluationL);
			builder.append(evaluationCB);
			builder.nextLine();
		}
		return builder.getPanel();
	}

	/**
	 * Rows are added by hand and row steps by 2 because each content row sits after a 3dlu gap
	 * row; with unit and symbol the rows are separator 1, unit 3, category 5, tags 7, symbol 9,
	 * full name 11 and description 13, without them full name 3 and description 5.
	 */
	protected JPanel buildInfoPanel(boolean addUnitAndSymbol) {
		FormLayout layout = new FormLayout(
				"right:max(40dlu;pref), 3dlu, max(70dlu;pref), 3dlu, 30dlu, 3dlu, 30dlu, 3dlu, min:grow", "");
		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		int row = 1;
		builder.appendRow(new RowSpec("pref"));
		builder.addSeparator(EcolegoLabels.INFORMATION, cc.xyw(1, row, 9));
		row += 2;
		if (addUnitAndSymbol) {
			builder.appendRow(new RowSpec("3dlu"));
			builder.appendRow(new RowSpec("pref"));
			builder.addLabel(EcolegoLabels.UNIT, cc.xy(1, row));
			builder.add(unitCB, cc.xy(3, row));
			row += 2;

			builder.appendRow(new RowSpec("3dlu"));
			builder.appendRow(new RowSpec("pref"));
			builder.addLabel(EcolegoLabels.CATEGORY, cc.xy(1, row));
			builder.add(categoryCB, cc.xy(3, row));
			row += 2;

			builder.appendRow(new RowSpec("3dlu"));
			builder.appendRow(new RowSpec("pref"));
			builder.addLabel(IDataObject.TAGS.getName(), cc.xy(1, row));
			builder.add(tagsP.getComboBox(), cc.xy(3, row));
			// The tag buttons span columns 5 to 9, right of the tag combo.
			builder.add(tagsP.getButtonPanel(), cc.xyw(5, row, 5, "f,f"));
			row += 2;

			builder.appendRow(new RowSpec("3dlu"));
			builder.appendRow(new RowSpec("pref"));
			builder.addLabel(EcolegoLabels.SYMBOL, cc.xy(1, row));
			builder.add(symbolB, cc.xy(3, row));
			row += 2;
		}

		builder.appendRow(new RowSpec("3dlu"));
		builder.appendRow(new RowSpec("pref"));
		builder.addLabel(EcolegoLabels.FULL_NAME, cc.xy(1, row));
		builder.add(fullNameTF, cc.xyw(3, row, 7, "f,f"));
		row += 2;

		builder.appendRow(new RowSpec("3dlu"));
		// The last row grows, so the description editor takes any leftover height.
		builder.appendRow(new RowSpec("0dlu:grow"));
		builder.addLabel(EcolegoLabels.DESCRIPTION, cc.xy(1, row, "right,top"));
		builder.add(descriptionP.getView(), cc.xyw(3, row, 7, "fill, fill"));

		return builder.getPanel();
	}

	/**
	 * Minimal layout with only name, unit, full name and description; no subsystem, settings,
	 * category, tags or symbol.
	 */
	public void buildCompactPanel() {
		FormLayout layout = new FormLayout(
				"right:max(40dlu;pref), 3dlu, 70dlu, 3dlu, 30dlu, 3dlu, 30dlu, 3dlu, min:grow", "");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();
		builder.appendSeparator(EcolegoLabels.ID);
		builder.append(EcolegoLabels.NAME, nameTF, 3);
		builder.nextLine();
		builder.appendSeparator(EcolegoLabels.INFORMATION);
		builder.append(EcolegoLabels.UNIT, unitCB);
		builder.nextLine();
		builder.append(EcolegoLabels.FULL_NAME, fullNameTF, 5);
		builder.nextLine();
		CellConstraints cc = new CellConstraints();
		builder.append(EcolegoLabels.DESCRIPTION);
		builder.appendRow(new RowSpec("0dlu:grow"));
		// After the description label the builder cursor sits in the field column; the editor
		// spans 7 columns and 2 rows, the current row and the growing row added just before.
		builder.add(descriptionP.getView(), cc.xywh(builder.getColumn(), builder.getRow(), 7, 2, "fill, fill"));
		view = builder.getPanel();
	}

	public JPanel getView() {
		return view;
	}

	/**
	 * Sets editedObject before touching widgets because handleSymbol and setEditable read it;
	 * release should run before reading another object, or the unit listener stays on the previous
	 * one.
	 */
	public void readValues(DataModel dataModel, IDataObject dataObject) {
		setSilent(true);
		dataObject.addPropertyChangeListener("unit", unitHandler);
		editedObject = dataObject;
		nameTF.setDataObject(dataObject);
		fullNameTF.setText(dataObject.getFullName());
		// The subsystem row is shown only for objects that already have a subsystem.
		boolean hasSubSystem = dataObject.getSubSystem() != null;
		subSystemL.setVisible(hasSubSystem);
		subSystemCB.setVisible(hasSubSystem);
		if (hasSubSystem) {
			// Find the 'real' system for the object we are about to edit
			IDataObject original = dataModel.getFinder().getById(dataObject.getId());

			// Now read the subsystems from the original since dataObject could be derived from original
			subSystemModel.readValues(original);
		}

		if (dataObject instanceof ISubSystem) {
			namespaceCB.setSelected(((ISubSystem) dataObject).isNamespace());
		}
		// Both lists are cleared for every block, so blocks that are not connections show empty
		// source and target combos.
		if (dataObject instanceof IBlock) {
			sourceModel.removeAllElements();
			targetModel.removeAllElements();
			if (dataObject instanceof IConnection) {
				IConnection con = (IConnection) dataObject;
				BlockModel blockModel = dataModel.getBlockModel();
				GUIUtil.copyInto(sourceModel, blockModel.getAllowedSources(con));
				GUIUtil.copyInto(targetModel, blockModel.getAllowedTargets(con));
				sourceModel.setSelectedItem(con.getSource());
				targetModel.setSelectedItem(con.getTarget());
			}
			// Blocks that are not compartments or expressions get unchecked decay and AUTO mode,
			// so no values are left over from the previous object.
			if (dataObject instanceof Compartment) {
				boolean handleDecay = ((Compartment) dataObject).isHandleDecay();
				handleDecayCB.setSelected(handleDecay);
			}
			else {
				handleDecayCB.setSelected(false);
			}
			if (dataObject instanceof Expression) {
				evaluationCB.setSelectedItem(((Expression) dataObject).getEvaluationMode());
			}
			else {
				evaluationCB.setSelectedItem(EEvaluationMode.AUTO);
			}
		}
		enabledCB.setSelected(dataObject.isEnabled());
		visibleCB.setSelected(dataObject.isVisible());
		editableCB.setSelected(dataObject.isEditable());
		symbolB.setSymbol(dataObject.getSymbol());
		// If the object has no explicit symbol, the button shows the default one created from the
		// object.
		handleSymbol();

		// Nuclides may only use mole or becquerel, and the unit text cannot be typed.
		if (dataObject instanceof INuclide) {
			unitCB.setUnits(new IUnit[] { UnitFactory.MOLE(), UnitFactory.BQ() });
			unitCB.setEditable(false);
		}
		else {
			unitCB.setDefaultUnits();
			unitCB.setEditable(true);
		}
		// setEditable recomputes this at the end with the editable flag also applied.
		boolean unitAutoManaged = DomainUtil.isUnitAutoManaged(dataObject);
		unitCB.setEnabled(!unitAutoManaged);
		unitCB.setUnit(DomainUtil.getDefaultUnit(dataObject));
		categoryCB.setCategories(dataModel.getAnnotationModel().getAllCategories());
		categoryCB.setCategory(dataObject.getCategory());
		categoryCB.setCategoryFactory(dataModel.getAnnotationModel());

		tagsP.setAnnotationModel(dataModel.getAnnotationModel());

		// Existing tags are added to the tag panel by name.
		for (ITag tag : dataObject.getTags()) {
			tagsP.addItem(tag.getName());
		}
		tagsP.clearBox();

		descriptionP.setText(dataObject.getDescription());
		descriptionP.setProject(dataModel.getParent());
		// Runs after all values are in place because enablement depends on the object's type and
		// subsystem.
		setEditable(dataObject.isEditable());

		// From here on, user changes reach the handlers again.
		setSilent(false);
	}

	/**
	 * Only when no explicit symbol is set: the button shows the HTML of a symbol created from the
	 * edited object, or empty text if none can be created.
	 */
	private void handleSymbol() {
		if (symbolB.getSymbol() == null) {
			ISymbol symbol = DefaultSymbol.createSymbol(editedObject);
			symbolB.setText(symbol != null ? symbol.toHTML(true) : "");
		}
	}

	/**
	 * Writes every widget back to dataObject, which may differ from editedObject. A
	 * PropertyVetoException goes to the caller; a NullPointerException from any step is logged and
	 * the steps after it are skipped.
	 */
	public void storeValues(DataModel dataModel, IDataObject dataObject) throws PropertyVetoException {
		try {
			dataObject.setName(nameTF.getObjectName());
			// An empty field is stored as null, so blank and absent full names are treated the
			// same.
			dataObject.setFullName(fullNameTF.getText().isEmpty() ? null : fullNameTF.getText());
			boolean hasSubSystem = dataObject.getSubSystem() != null;
			// The subsystem is written only when the object already has one, matching when
			// readValues showed the combo.
			if (hasSubSystem) {
				dataObject.setSubSystem((ISubSystem) subSystemModel.getSelectedItem());
			}
			if (dataObject instanceof ISubSystem) {
				((ISubSystem) dataObject).setNamespace(namespaceCB.isSelected());
			}
			dataObject.setEnabled(enabledCB.isSelected());
			dataObject.setVisible(visibleCB.isSelected());
			dataObject.setEditable(editableCB.isSelected());
			if (dataObject instanceof IConnection) {
				IComponent source = (IComponent) sourceCB.getSelectedItem();
				IComponent target = (IComponent) targetCB.getSelectedItem();
				((IConnection) dataObject).setSource(source);
				((IConnection) dataObject).setTarget(target);
			}
			if (dataObject instanceof Compartment) {
				boolean handleDecay = handleDecayCB.isSelected();
				((Compartment) dataObject).setHandleDecay(handleDecay);
			}
			if (dataObject instanceof Expression) {
				EEvaluationMode mode = (EEvaluationMode) evaluationCB.getSelectedItem();
				((Expression) dataObject).setEvaluationMode(mode);
			}

			// Null when no symbol has been chosen on the button.
			dataObject.setSymbol(symbolB.getSymbol());
			dataObject.setUnit(unitCB.getUnit());
			dataObject.setDescription(descriptionP.getText());
			dataObject.setCategory(categoryCB.getCategory());
			// Each selected tag name is turned into a tag object through the annotation model
			// before the set is stored.
			Set<String> tagNames = tagsP.getSelectedItems();
			Set<ITag> tags = new HashSet<ITag>();
			for (String tagName : tagNames) {
				tags.add(dataModel.getAnnotationModel().getTag(tagName));
			}
			dataObject.setTags(tags);
		}
		catch (NullPointerException n) {
			Resources.log("Failed to set property", n);
			n.printStackTrace();
		}
	}

	/**
	 * Removes the unit listener from the edited object and empties the models and the category
	 * combo so the widgets drop their references to it.
	 */
	public void release() {
		if (editedObject != null) {
			editedObject.removePropertyChangeListener("unit", unitHandler);
		}
		editedObject = null;
		nameTF.setDataObject(null);
		subSystemModel.readValues(null);
		sourceModel.removeAllElements();
		targetModel.removeAllElements();
		symbolB.setSymbol(null);
		unitCB.removeAllItems();
		categoryCB.removeAllItems();
		categoryCB.setCategories(new ICategory[0]);
		categoryCB.setCategory(null);
		categoryCB.setCategoryFactory(null);
		descriptionP.dispose();
	}

	/**
	 * Fills itself through GUIUtil.addSubSystems for the given owner and selects the owner's
	 * current subsystem; a null owner leaves it empty.
	 */
	protected class SubSystemComboBoxModel extends DefaultComboBoxModel {
		public void readValues(IDataObject owner) {
			removeAllElements();
			if (owner != null) {
				ISubSystem currentSubSystem = owner.getSubSystem();
				GUIUtil.addSubSystems(this, owner, currentSubSystem);
				setSelectedItem(currentSubSystem);
			}
		}
	}

	protected void setSilent(boolean silent) {
		this.silent = silent;
	}

	protected boolean isSilent() {
		return silent;
	}

	/**
	 * Re-fires the event unchanged to listeners registered on this panel.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		propertySupport.firePropertyChange(evt);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertySupport.addPropertyChangeListener(propertyName, listener);
	}

	/**
	 * Moves the edited object to the selected subsystem at once; if that is vetoed, an error
	 * dialog is shown and the combo goes back to the object's current subsystem.
	 */
	protected class SubSystemHandler implements ItemListener {

		@Override
		public void itemStateChanged(ItemEvent e) {
			if (!isSilent() && e.getStateChange() == ItemEvent.SELECTED) {
				ISubSystem subSystem = (ISubSystem) subSystemCB.getSelectedItem();
				if (subSystem != null) {
					try {
						editedObject.setSubSystem(subSystem);
					}
					catch (PropertyVetoException pve) {
						Dialogs.error(getView(), String.format(
								EcolegoMessages.getString("PropertiesPanel.CannotMoveErrorDialogMessage"),
								editedObject.getName(), subSystem, subSystem));
						// This selection fires the handler again, now with the object's current
						// subsystem.
						subSystemCB.setSelectedItem(editedObject.getSubSystem());
					}
				}
			}
		}
	}

	/**
	 * Writes the flag to the object at once and then reapplies enablement to all widgets.
	 */
	protected class EditableHandler implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent e) {
			if (!isSilent()) {
				boolean editable = editableCB.isSelected();
				editedObject.setEditable(editable);
				setEditable(editable);
			}
		}
	}

	/**
	 * Expects editedObject to be set, since it calls getSubSystem on it. The editable checkbox
	 * stays usable so the user can switch back, except on auto-managed index lists.
	 */
	protected void setEditable(boolean editable) {
		symbolB.setEnabled(editable);
		// A parameter inside an external subsystem keeps its name locked even when editable.
		if (editedObject instanceof EcolegoParameter && editedObject.getSubSystem() instanceof ExternalSubSystem) {
			nameTF.setEnabled(false);
		}
		else {
			nameTF.setEnabled(editable);
		}
		// The subsystem stays locked for connections, the transport parts and objects in an
		// external subsystem; objects with no subsystem pass this test, but readValues has already
		// hidden their combo.
		if (!(editedObject instanceof IConnection) && 
			!(editedObject instanceof TransportBegin) && 
			!(editedObject instanceof TransportEnd) && 
			!(editedObject instanceof TransportNumber) && 
			!(editedObject instanceof TransportOperation) && 
			(editedObject.getSubSystem() == null || !(editedObject.getSubSystem() instanceof ExternalSubSystem))) {
			subSystemL.setEnabled(editable);
			subSystemCB.setEnabled(editable);
		}
		else {
			subSystemL.setEnabled(false);
			subSystemCB.setEnabled(false);
		}
		// Source and target are only meaningful for connections, so they are disabled for every
		// other type.
		if (editedObject instanceof IConnection) {
			sourceCB.setEnabled(editable);
			sourceL.setEnabled(editable);
			targetCB.setEnabled(editable);
			targetL.setEnabled(editable);
		}
		else {
			sourceCB.setEnabled(false);
			sourceL.setEnabled(false);
			targetCB.setEnabled(false);
			targetL.setEnabled(false);
		}
		if (editedObject instanceof Compartment) {
			handleDecayCB.setEnabled(editable);
			handleDecayL.setEnabled(editable);
		}
		else {
			handleDecayCB.setEnabled(false);
			handleDecayL.setEnabled(false);
		}
		// The evaluation mode of TransportNumber expressions cannot be changed here
		if (editedObject instanceof Expression && !(editedObject instanceof TransportNumber)) {
			evaluationCB.setEnabled(editable);
			evaluationL.setEnabled(editable);
		}
		else {
			evaluationCB.setEnabled(false);
			evaluationL.setEnabled(false);
		}
		if (editedObject instanceof INuclide) {
			unitCB.setEditable(false);
		}
		else {
			unitCB.setEditable(true);
		}
		// For example, editable but auto-managed gives a disabled unit combo, and non-editable
		// always disables it.
		boolean unitAutoManaged = DomainUtil.isUnitAutoManaged(editedObject);
		unitCB.setEnabled(editable && !unitAutoManaged);
		categoryCB.setEnabled(editable);
		fullNameTF.setEnabled(editable);
		descriptionP.setEnabled(editable);

		enabledCB.setEnabled(editable);
		visibleCB.setEnabled(editable);
		// An auto-managed index list cannot have its editable flag changed.
		if (editedObject instanceof EcolegoIndexList) {
			editableCB.setEnabled(!((EcolegoIndexList) editedObject).isAutoManaged());
		}
		else {
			editableCB.setEnabled(true);
		}
	}

	/**
	 * Keeps unit combo and object in step both ways: a selection sets the object's unit, and a
	 * "unit" change on the object selects it in the combo.
	 */
	protected class UnitHandler implements ItemListener, PropertyChangeListener {
		@Override
		public void itemStateChanged(ItemEvent e) {
			if (!isSilent() && e.getStateChange() == ItemEvent.SELECTED) {
				IUnit unit = (IUnit) unitCB.getSelectedItem();
				editedObject.setUnit(unit);
			}
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (!isSilent()) {
				IUnit newUnit = (IUnit) evt.getNewValue();
				// Reference comparison; selecting the unit fires the item listener, which sets the
				// same unit on the object, and the chain stops here once the combo already holds
				// it.
				if (newUnit != unitCB.getSelectedItem()) {
					unitCB.setSelectedItem(newUnit);
				}
			}
		}
	}

	/**
	 * Changing one end of a connection can change which components are allowed at the other end,
	 * so the other list is re-queried.
	 */
	protected class SourceAndTargetHandler implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent e) {
			if (editedObject instanceof IConnection && !isSilent() && e.getStateChange() == ItemEvent.SELECTED) {
				// Clearing and refilling a model fires item events on its combo; silent keeps
				// those from re-entering this handler.
				setSilent(true);
				IConnection con = (IConnection) editedObject;
				// The connection's parent is cast to BlockModel to query allowed ends.
				BlockModel blockModel = (BlockModel) con.getParent();
				try {
					if (e.getSource() == sourceCB) {
						con.setSource((IComponent) sourceModel.getSelectedItem());
						targetModel.removeAllElements();
						GUIUtil.copyInto(targetModel, blockModel.getAllowedTargets(con));
						targetModel.setSelectedItem(con.getTarget());
					}
					else {
						con.setTarget((IComponent) targetModel.getSelectedItem());
						sourceModel.removeAllElements();
						GUIUtil.copyInto(sourceModel, blockModel.getAllowedSources(con));
						sourceModel.setSelectedItem(con.getSource());
					}
				}
				catch (PropertyVetoException pve) {
					// On a veto the connection keeps its previous ends and the combos are left as
					// they are.
					Resources.log("Property change vetoed", pve);
					// We couldn't create the connection
				}
				setSilent(false);
			}
		}
	}

	/**
	 * Shows the block layout on its own, with no object loaded.
	 */
	public static void main(String[] args) {
		EcolegoDefaults.install();
		PropertiesPanel p = new PropertiesPanel();
		p.buildBlockPanel();
		GUIUtil.showPanel(p.getView());
	}

	/**
	 * Gets the current name written into the name text field.
	 * 
	 * @return the object name in the name text field
	 */
	public String getCurrentName() {
		// Returns the text as typed, whether or not it has been stored on the object.
		return nameTF.getObjectName();
	}
}
