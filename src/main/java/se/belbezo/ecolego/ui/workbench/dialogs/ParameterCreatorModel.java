/*
 * Turns the unresolved references of an equation into new model objects for a dialog. setEquation
 * filters the equation's unidentified inventories, keeps weak references to the equation, its
 * owning entry data object and its data model, and loads one Row per kept reference into the
 * nested ResolveTableModel. Each table edit reruns checkValidity, which fires a "validity"
 * property change whenever the export state flips. commit then imports or creates one object per
 * row, optionally updates the glossary, and reparses the equation so it can resolve the new
 * objects. release drops the references and empties the table.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import com.jgoodies.validation.ValidationResult;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.Delay;
import se.belbezo.ecolego.domain.DelayEntry;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.ExpressionEntry;
import se.belbezo.ecolego.domain.GlossaryItem;
import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.LookupTableEntry;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.block.EEvaluationMode;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.DataObjectFactory;
import se.belbezo.ecolego.domain.model.DataObjectFinder;
import se.belbezo.ecolego.domain.model.EcolegoIndexListModel;
import se.belbezo.ecolego.domain.model.Glossary;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.validation.NameValidator;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.newdb.util.DatabaseToModelMatcher;
import se.belbezo.ecolego.newdb.util.EcolegoDatabaseUtil;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.simulation.ESimulationStage;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.component.filter.InventoryTypeFilter;
import se.belbezo.ecolego.ui.component.filter.InventoryTypeFilter.Type;
import se.belbezo.ecolego.ui.component.filter.SearchItem;
import se.belbezo.facilialib.domain.common.DefaultCategory;
import se.belbezo.facilialib.domain.common.DefaultSymbol;
import se.belbezo.facilialib.domain.common.ICategory;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.parser.UnidentifiedInventory;
import se.belbezo.facilialib.domain.validation.ValidationManager;
import se.belbezo.facilialib.gui.component.HTMLText;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.CollectionUtil;
import se.belbezo.newdb.domain.DatabaseCategory;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseUnit;
import se.belbezo.newdb.domain.DefaultDatabaseModel;

public class ParameterCreatorModel {

	private static final String DEFAULT_MESSAGE = EcolegoMessages.getString("ParameterCreatorDialog.Message");

	/**
	 * Weak references, so this model alone does not keep the data model, target or equation
	 * reachable. They stay null until setEquation finds unresolved references, and release sets
	 * them back to null.
	 */
	WeakReference<DataModel> dataModel;
	WeakReference<EntryDataObject<?>> target;

	ResolveTableModel tableModel;
	private WeakReference<Equation> equation;
	/**
	 * Index tuple of the entry that holds the equation within its target; getValueAt passes it to
	 * DomainUtil to derive units for compartment, delay and transfer rows.
	 */
	private WeakReference<Object[]> indices;

	/**
	 * Stage of the equation as computed by getType; createObject uses it to pick the evaluation
	 * mode of new expressions.
	 */
	private ESimulationStage type;
	private final Icon dbIcon = Resources.getImageIcon("se/belbezo/facilialib/resources/images/db/DatabaseImport16.png");
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	/**
	 * Last validity result; it changes only through setOkToExport, so listeners see each
	 * transition exactly once.
	 */
	private boolean okToExport;

	/**
	 * The references are cleared before readValues(null), so getAvailableDependencies sees a null
	 * target and returns empty lists; the call also empties the rows and fires a structure change.
	 */
	public void release() {
		this.dataModel = null;
		this.target = null;
		this.equation = null;
		this.indices = null;
		tableModel.readValues(null);
	}

	public ParameterCreatorModel() {
		// The table starts with no rows, and its dependency lists stay null until readValues first
		// runs.
		tableModel = new ResolveTableModel();
	}

	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
		support.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
		support.removePropertyChangeListener(propertyName, listener);
	}

	/**
	 * Collects the unresolved references of the equation that have a valid
	 * name and a resolvable sub system.
	 *
	 * @param equation
	 */
	public void setEquation(final Equation equation) {

		// When there are no unknowns, nothing below runs, so earlier references and table rows are
		// left as they were.
		final List<UnidentifiedInventory> unknowns = Equation.getUnidentifiedInventories(equation);

		if (unknowns != null && unknowns.size() > 0) {

			// The casts assume the parent chain equation, then value container entry, then entry
			// data object, then data object model, then data model.
			final ValueContainerEntry entry = (ValueContainerEntry) equation.getParent();

			final EntryDataObject<?> target = entry.getParent();
			final DataObjectModel<?> list = target.getParent();
			final DataModel dataModel = (DataModel) list.getParent();

			this.type = getType(equation);
			this.target = new WeakReference<EntryDataObject<?>>(target);
			this.dataModel = new WeakReference<DataModel>(dataModel);
			this.equation = new WeakReference<Equation>(equation);

			// The entry's index tuple within the target, kept for the unit lookups in getValueAt.
			this.indices = new WeakReference<Object[]>(target.indexOf(equation.getParent()));

			// An explicit iterator lets rejected references be removed in place; the same list is
			// then handed to readValues.
			final Iterator<UnidentifiedInventory> i = unknowns.iterator();

			while (i.hasNext()) {

				final UnidentifiedInventory u = i.next();
				final String name = getName(u);

				// A reference is dropped when its name part, as returned by
				// DataObjectFinder.getName, fails name validation against the target.
				if (!ValidationManager.getInstance().validateName(name, target.get()).isEmpty()) {
					i.remove();
					continue;
				}

				final ISubSystem subSystem = getSubSystem(u);

				// getSubSystem returns null only for a dotted id whose ancestor is missing or is
				// not a sub system; such references are dropped as well.
				if (subSystem == null) {
					i.remove();
					continue;
				}
			}

			// Builds one row per remaining reference, checks validity and fires a structure
			// change.
			tableModel.readValues(unknowns);
		}
	}

	/**
	 * @return true if data avaialble that can be exported
	 */
	public boolean containsData() {

		return tableModel.getRowCount() > 0;
	}

	/**
	 * Validation stays disabled while rows are turned into objects, and the finally block restores
	 * the previous flag even if creation throws. After the loop the equation text is regenerated
	 * relative to the target's sub system and parsed again, so tokens now resolve to the new
	 * objects. Requires a prior setEquation that kept references.
	 */
	public void commit() {

		final Equation equation = this.equation.get();
		final EntryDataObject<?> target = this.target.get();
		final DataModel dataModel = this.dataModel.get();

		if (target != null && dataModel != null) {

			final int n = tableModel.getRowCount();

			// The previous flag is saved so that the finally block restores it rather than forcing
			// validation on.
			final boolean wasEnabled = dataModel.isValidationEnabled();
			dataModel.setValidationEnabled(false);

			try {
				for (int i = 0; i < n; i++) {

					final Row row = tableModel.getEntry(i);

					EntryDataObject<?> object = null;

					// Rows with a database template take the import path; rows with a glossary
					// item, an existing object or no template go through createObject, using the
					// values that setSelectedTemplate copied into the row.
					if (row.selectedTemplate != null && row.selectedTemplate.isDatabase()) {
						object = importDatabaseItem(row);
					} else {
						object = createObject(equation, dataModel, row);

					}

					// Runs for both paths. A glossary item with the row's name is reused and
					// overwritten with the row's full name, symbol and comment; otherwise a new
					// item is created and added first.
					if (row.updateGlossary) {
						final Glossary glossary = Glossary.getInstance();
						GlossaryItem item = glossary.getByName(row.name);

						if (item == null) {
							dataModel.getFactory();
							item = DataObjectFactory.createGlossaryItem(row.name);
							glossary.add(item);
						}

						item.setFullName(row.fullName);
						item.setSymbol(row.symbol);
						item.setDescription(row.comment);
					}
				}
			} finally {
				dataModel.setValidationEnabled(wasEnabled);
			}
		}

		final ISubSystem subSystem = target.getSubSystem();

		// Rewrites the unparsed string from the equation's current tokens, including any replaced
		// in createObject, then parses it again against the model.
		equation.setUnparsedString(equation.toString(subSystem));
		equation.parse();

		// Emptying the table keeps a second commit from creating the same objects again.
		tableModel.readValues(null);
	}

	/**
	 * @param row
	 */
	private EntryDataObject<?> importDatabaseItem(final Row row) {

		// The cast holds because commit calls this method only when the selected template reports
		// isDatabase. The Ecolego type is matched through the default database model, the instance
		// is imported under the row's name and sub system, its entries follow, and the resulting
		// block is added to the block model.
		final DatabaseInstance instance = (DatabaseInstance) row.selectedTemplate.getItem();

		final String name = row.name;
		final Class<?> type = DatabaseToModelMatcher.matchInstanceToType(instance, DefaultDatabaseModel.getModel());
		final EntryDataObject<?> param = EcolegoDatabaseUtil.importInstance(dataModel.get(), row.subSystem, name, type, instance);

		EcolegoDatabaseUtil.importEntries(DefaultDatabaseModel.getModel(), param, null, instance);

		dataModel.get().getBlockModel().add((IBlock) param);

		return param;
	}

	/**
	 * @param equation
	 * @param dataModel
	 * @param row
	 */
	public EntryDataObject<?> createObject(final Equation equation, final DataModel dataModel, final Row row) {

		EntryDataObject<?> object = null;

		final String name = row.name;
		final ISubSystem subSystem = row.subSystem;

		final List<EcolegoIndexList> lists = new ArrayList<EcolegoIndexList>();

		// The second index list is used only when the first is set. For example, a row with just
		// indexList2 set yields a zero-length array and a non-indexed object.
		if (row.indexList1 != null) {

			lists.add(row.indexList1);

			if (row.indexList2 != null) {
				lists.add(row.indexList2);
			}
		}

		final EcolegoIndexList indices[] = lists.toArray(new EcolegoIndexList[lists.size()]);

		switch (row.type) {

			case PARAMETERS:

				object = dataModel.getFactory().createParameter(name, subSystem, indices);
				((EcolegoParameter) object).put(new ParameterEntry(row.unit));
				((EcolegoParameter) object).get().setValue(row.value);
				break;

			case COMPARTMENTS:

				object = dataModel.getFactory().createCompartment(name, subSystem, indices);
				break;

			case INDEX_OPERATIONS:

				object = dataModel.getFactory().createIndexOperation(name, subSystem, indices);
				break;

			case LOOKUP_TABLES:

				object = dataModel.getFactory().createLookupTable(name, subSystem, indices);
				((LookupTable) object).put(new LookupTableEntry(row.unit));
				break;

			case EXPRESSIONS:

				object = dataModel.getFactory().createExpression(name, subSystem, indices);
				((Expression) object).put(new ExpressionEntry(row.unit));

				// The new expression follows the equation's stage: PRE_PROCESSING gives BEFORE,
				// while SIMULATION and POST_PROCESSING both give AUTO. For example, an unknown in
				// a compartment's initial condition becomes an expression evaluated BEFORE.
				switch (this.type) {

					case PRE_PROCESSING:
						((Expression) object).setEvaluationMode(EEvaluationMode.BEFORE);
						break;

					case SIMULATION:
						((Expression) object).setEvaluationMode(EEvaluationMode.AUTO);
						break;

					case POST_PROCESSING:
						((Expression) object).setEvaluationMode(EEvaluationMode.AUTO);
						break;
				}

				break;

			case DELAYS:

				object = dataModel.getFactory().createDelay(name, subSystem, indices);
				break;

			case TRANSFERS:

				object = dataModel.getFactory().createTransfer(name, null, null);
				break;

			case MINMAX:

				object = dataModel.getFactory().createMinMax(name, subSystem, indices);
				break;

			case RUNNING_MEANS:

				object = dataModel.getFactory().createRunningMean(name, subSystem, indices);
				break;

			case SNAPSHOTS:

				object = dataModel.getFactory().createSnapshot(name, subSystem, indices);
				break;

			case GENERAL_VARIABLES:

				object = dataModel.getFactory().createGeneralVariable(name, subSystem, indices);
				break;

		}

		if (object != null) {

			object.setFullName(row.fullName);
			object.setSymbol(row.symbol);
			object.setDescription(row.comment);

			// The category is looked up by name in the data model's annotation model, so a
			// template category, including one built from a database category, maps to the model's
			// own category of that name.
			if (row.category != null) {
				object.setCategory(dataModel.getAnnotationModel().getCategory(row.category.getName()));
			}

			// When DomainUtil reports the unit as auto-managed, the row's unit is not applied.
			if (!DomainUtil.isUnitAutoManaged(object)) {
				object.setUnit(row.unit);
			}
			object.setDescription(row.comment);
			// The object is added before the token replacement below, so the new reference points
			// at a block that is already in the model.
			dataModel.getBlockModel().add((IBlock) object);

			// If the name of the parameter is not used in the equation
			// then this has
			// to be fixed.
			if (!row.name.equals(row.reference.getName())) {

				// Example: a reference named k whose row was renamed to k2 gets its token replaced
				// by a reference to the new k2 object, and commit's regenerated text then names
				// k2.
				final InventoryReference newReference = new InventoryReference((IEntryDataObject<?, ?>) object);
				equation.replaceToken(row.reference, newReference);
			}
		}

		return object;
	}

	/**
	 * @param equation
	 */
	public ESimulationStage getType(final Equation equation) {

		final ValueContainerEntry entry = (ValueContainerEntry) equation.getParent();
		final EntryDataObject<?> target = entry.getParent();

		if (target instanceof Expression) {

			switch (((Expression) target).getEvaluationMode()) {

				case AUTO:
					return ESimulationStage.SIMULATION;

				case BEFORE:
					return ESimulationStage.PRE_PROCESSING;

				case SIMULATION:
					return ESimulationStage.SIMULATION;

				case AFTER:
					return ESimulationStage.POST_PROCESSING;
			}
		}

		if (target instanceof Compartment) {

			// Identity comparison, so only the initial-condition equation object itself counts,
			// not other equations of the same entry.
			if (equation == ((CompartmentEntry) entry).getInitialCondition()) {
				return ESimulationStage.PRE_PROCESSING;
			}
		}

		if (target instanceof Delay) {

			if (equation == ((DelayEntry) entry).getDelayTime()) {
				return ESimulationStage.PRE_PROCESSING;
			}
		}

		return ESimulationStage.SIMULATION;

	}

	/**
	 * @param u
	 */
	private ISubSystem getSubSystem(final UnidentifiedInventory u) {

		final String id = u.getName();
		final EntryDataObject<?> target = this.target.get();
		final ISubSystem defaultSubSystem = target.getSubSystem();

		if (id.indexOf('.') != -1) {

			final String subSystemId = DataObjectFinder.getAncestorId(id);
			final DataObjectFinder finder = DataModel.getDataModel(target).getFinder();

			final IDataObject subSystem = finder.getById(subSystemId);

			return (ISubSystem) (subSystem instanceof ISubSystem ? subSystem : null);
		}

		return defaultSubSystem;
	}

	/**
	 * @param u
	 */
	private String getName(final UnidentifiedInventory u) {
		// Strips the id down to the name part that DataObjectFinder.getName yields; setEquation
		// validates this name.
		return DataObjectFinder.getName(u.getName());
	}

	/**
	 * Swing table with one Row per kept reference and thirteen columns. Column positions come from
	 * the constants below and must stay aligned with headers and getColumnClass.
	 */
	public class ResolveTableModel extends AbstractTableModel {

		/**
		 * Each constant is an index into headers; reorder both together or the labels will not
		 * match the values.
		 */
		static final int COLUMN_NAME = 0;
		static final int COLUMN_TYPE = 1;
		static final int COLUMN_UNIT = 2;
		static final int COLUMN_FULL_NAME = 3;
		static final int COLUMN_SYMBOL = 4;
		static final int COLUMN_SUB_SYSTEM = 5;
		static final int COLUMN_CATEGORY = 6;
		static final int COLUMN_COMMENT = 7;
		static final int COLUMN_VALUE = 8;
		static final int COLUMN_INDEX_LIST_1 = 9;
		static final int COLUMN_INDEX_LIST_2 = 10;
		static final int COLUMN_TEMPLATES = 11;
		static final int COLUMN_UPDATE_GLOSSARY = 12;

		String[] headers = { EcolegoLabels.NAME,
		EcolegoLabels.TYPE,
		EcolegoLabels.UNIT,
		EcolegoLabels.FULL_NAME,
		EcolegoLabels.SYMBOL,
		EcolegoLabels.SUB_SYSTEM,
		EcolegoLabels.CATEGORY,
		EcolegoLabels.DESCRIPTION,
		EcolegoLabels.VALUE,
		EcolegoLabels.INDEX_LIST_1,
		EcolegoLabels.INDEX_LIST_2,
		EcolegoLabels.TEMPLATE,
		EcolegoMessages.getString("ParameterCreatorModel.UpdateGlossaryHeaderName") };

		List<Row> entries = new ArrayList<Row>();
		/**
		 * Index lists offered for the first and second index-list columns, built from the target's
		 * first and second dimensions on each readValues.
		 */
		private List<EcolegoIndexList> availableFirstDependencies;
		private List<EcolegoIndexList> availableSecondDependencies;

		/**
		 * @param inventories
		 */
		public void readValues(final List<UnidentifiedInventory> inventories) {

			availableFirstDependencies = getAvailableDependencies(0);
			availableSecondDependencies = getAvailableDependencies(1);

			entries.clear();

			if (inventories != null) {

				for (final UnidentifiedInventory i : inventories) {

					final String name = i.getName();
					final ISubSystem subSystem = getSubSystem(i);
					final List<SearchItem> availableTemplates = findAvailableTemplates(i);

					entries.add(new Row(i, name, subSystem, availableTemplates));
				}

				checkValidity();
			}
			fireTableStructureChanged();
		}

		/**
		 * Returns nothing when the target is unset or has at most i dimensions. If the target's
		 * i-th list is a root list, it returns every model list whose root is that list; otherwise
		 * it returns that single list. Example: a one-dimensional target gives an empty list for i
		 * equal to 1.
		 */
		private List<EcolegoIndexList> getAvailableDependencies(final int i) {

			final List<EcolegoIndexList> lists = new ArrayList<EcolegoIndexList>();
			if (target != null) {
				final EntryDataObject<?> edo = target.get();
				final EcolegoIndexListModel indexListModel = dataModel.get().getIndexListModel();
				if (edo.getDimension() > i) {
					final EcolegoIndexList list = edo.getIndexList(i);
					if (list.isRootIndexList()) {
						for(final EcolegoIndexList l: indexListModel) {
							if(l.getRootIndexList() == list) {
								lists.add(l);
							}
						}
					} else {
						lists.add(list);
					}
				}
			}
			return lists;
		}

		/**
		 * @param i
		 */
		private List<SearchItem> findAvailableTemplates(final UnidentifiedInventory i) {

			final List<SearchItem> templates = new ArrayList<SearchItem>();
			final String name = i.getName();

			if (Initializer.isParameterDB()) {
				final List<DatabaseInstance> instances = getInstances(name);
				for (final DatabaseInstance instance : instances) {
					templates.add(new SearchItem(instance));
				}
			}

			final Glossary glossary = Glossary.getInstance();
			final GlossaryItem item = glossary.getByName(name);
			if (item != null) {
				templates.add(new SearchItem(item));
			}

			final DataObjectFinder finder = ParameterCreatorModel.this.dataModel.get().getFinder();
			for (final IDataObject d : finder.getAllByName(name)) {
				templates.add(new SearchItem(d));
			}

			return templates;
		}

		/**
		 * @param name
		 */
		private List<DatabaseInstance> getInstances(final String name) {

			// Returns an empty list when not logged in or when no database definition has that
			// name.
			if (DefaultDatabaseModel.isLoggedIn()) {

				final DatabaseDefinition def = DefaultDatabaseModel.getModel().getDefinition(name);
				if (def != null) {
					return DefaultDatabaseModel.getModel().getInstances(def);
				}
			}

			return Collections.emptyList();
		}

		/**
		 * Runs three checks in order and returns the first failure: name validity per row,
		 * duplicate names among rows, and a clash with an existing id. Returns null when all pass;
		 * checkValidity reads null as ready to export.
		 */
		public String getErrorMessage() {
			final List<String> names = new ArrayList<String>();

			for (final Row entry : entries) {

				// Names are collected as the loop goes, so the duplicate check below runs only
				// after every row's name has passed.
				names.add(entry.name);

				final ValidationResult result = new ValidationResult();
				NameValidator.validateDataEntryObjectName(result, entry.name);

				if (!result.isEmpty()) {
					return result.getMessagesText();
				}
			}

			for (final String name : names) {

				// Example: two rows both named k produce the duplicate message formatted with k.
				if (CollectionUtil.containsDuplicates(names, name)) {
					return String.format(EcolegoMessages.getString("ParameterCreatorDialog.DuplicateErrorMessage"), name);
				}
			}

			final DataObjectFinder finder = DataModel.getDataModel(target.get()).getFinder();

			for (final Row entry : entries) {
				final String subSystemId = entry.subSystem != null ? entry.subSystem.getId() : null;
				// Example: row name k in sub system S1 gives the id k.S1; a row without a sub
				// system is checked by its bare name.
				final String id = subSystemId != null ? entry.name + "." + subSystemId : entry.name;

				if (finder.getById(id) != null) {
					return String.format(EcolegoMessages.getString("ParameterCreatorDialog.IdNotUniqueErrorMessage"), id);
				}
			}

			return null;
		}

		/**
		 * @param i
		 */
		public Row getEntry(final int i) {
			return entries.get(i);
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
		 */
		@Override
		public Class<?> getColumnClass(final int columnIndex) {

			if (columnIndex == COLUMN_NAME) {
				return String.class;
			}

			if (columnIndex == COLUMN_FULL_NAME) {
				return String.class;
			}

			if (columnIndex == COLUMN_SYMBOL) {
				return ISymbol.class;
			}

			if (columnIndex == COLUMN_SUB_SYSTEM) {
				return ISubSystem.class;
			}

			if (columnIndex == COLUMN_TYPE) {
				return InventoryTypeFilter.Type.class;
			}

			if (columnIndex == COLUMN_UNIT) {
				return IUnit.class;
			}

			if (columnIndex == COLUMN_COMMENT) {
				return HTMLText.class;
			}

			if (columnIndex == COLUMN_VALUE) {
				return Double.class;
			}

			if (columnIndex == COLUMN_INDEX_LIST_1) {
				return EcolegoIndexList.class;
			}

			if (columnIndex == COLUMN_INDEX_LIST_2) {
				return EcolegoIndexList.class;
			}

			if (columnIndex == COLUMN_TEMPLATES) {
				return SearchItem.class;
			}

			if (columnIndex == COLUMN_UPDATE_GLOSSARY) {
				return Boolean.class;
			}

			return Object.class;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
		 */
		@Override
		public String getColumnName(final int column) {
			return headers[column];
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
		 */
		@Override
		public boolean isCellEditable(final int rowIndex, final int columnIndex) {

			final Row e = entries.get(rowIndex);

			final Object templateObject = e.getSelectedTemplate() != null ? e.getSelectedTemplate().getItem() : null;

			if (templateObject instanceof DatabaseInstance) {
				return columnIndex == COLUMN_TEMPLATES;
			}

			if (columnIndex == COLUMN_UNIT) {

				return e.type == Type.LOOKUP_TABLES ||
						e.type == Type.EXPRESSIONS ||
						e.type == Type.PARAMETERS;
			}

			if (columnIndex == COLUMN_VALUE) {
				return e.type == Type.PARAMETERS;
			}

			return true;
		}

		/**
		 * @param rowIndex
		 * @param columnIndex
		 */
		@Override
		public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {

			final Row e = entries.get(rowIndex);

			if (columnIndex == COLUMN_NAME) {
				e.name = (String) aValue;
			} else

			if (columnIndex == COLUMN_TYPE) {

				final Type c = (Type) aValue;

				e.type = c;

				// Switching a row from PARAMETERS to any other type clears its value, since only
				// parameters use it.
				if (c != Type.PARAMETERS) {
					e.value = null;
				}
			} else

			if (columnIndex == COLUMN_UNIT) {

				e.unit = (IUnit) aValue;
			} else if (columnIndex == COLUMN_FULL_NAME) {
				e.fullName = (String) aValue;
			} else if (columnIndex == COLUMN_COMMENT) {
				e.comment = (String) aValue;
			} else if (columnIndex == COLUMN_SYMBOL) {
				e.symbol = (ISymbol) aValue;
			} else if (columnIndex == COLUMN_SUB_SYSTEM) {
				e.subSystem = (ISubSystem) aValue;
			} else if (columnIndex == COLUMN_INDEX_LIST_1) {
				e.indexList1 = (EcolegoIndexList) aValue;
			} else if (columnIndex == COLUMN_INDEX_LIST_2) {
				e.indexList2 = (EcolegoIndexList) aValue;
			} else if (columnIndex == COLUMN_CATEGORY) {
				e.category = (ICategory) aValue;
			} else if (columnIndex == COLUMN_COMMENT) {
				e.comment = (String) aValue;
			} else if (columnIndex == COLUMN_VALUE) {
				e.value = (Double) aValue;
			} else if (columnIndex == COLUMN_TEMPLATES) {
				// Selecting a template overwrites the row's name, descriptive fields and index
				// lists through setSelectedTemplate.
				e.setSelectedTemplate((SearchItem) aValue);
			} else if (columnIndex == COLUMN_UPDATE_GLOSSARY) {
				// Also stores the choice as the preference that later rows read as their default.
				e.setUpdateGlossary((Boolean) aValue);
			}

			checkValidity();

			this.fireTableRowsUpdated(rowIndex, rowIndex);
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		@Override
		public int getColumnCount() {
			return headers.length;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		@Override
		public int getRowCount() {
			return entries.size();
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		@Override
		public Object getValueAt(final int rowIndex, final int columnIndex) {

			Row entry = entries.get(rowIndex);

			switch (columnIndex) {

				case COLUMN_NAME:
					return entry.name;

				case COLUMN_TYPE:
					return entry.type;

				case COLUMN_UNIT:

					if (entry.type != null) {

						switch (entry.type) {

							case COMPARTMENTS:
								return DomainUtil.getCompartmentUnit(dataModel.get(), indices.get());

							case DELAYS:
								return DomainUtil.getDelayUnit(dataModel.get(), indices.get());

							case TRANSFERS:
								return DomainUtil.getTransferUnit(dataModel.get(), indices.get());
						}

						return entry.unit;
					}

					break;

				case COLUMN_FULL_NAME:
					return entry.fullName;

				case COLUMN_SYMBOL:

					return entry.symbol == null ? DefaultSymbol.createSymbol(entry.name) : entry.symbol;

				case COLUMN_SUB_SYSTEM:
					return entry.subSystem;

				case COLUMN_CATEGORY:
					return entry.category;

				case COLUMN_COMMENT:
					break;

				case COLUMN_VALUE:
					return entry.value;

				case COLUMN_INDEX_LIST_1:
					return entry.indexList1;

				case COLUMN_INDEX_LIST_2:
					return entry.indexList2;

				case COLUMN_TEMPLATES:
					return entry.selectedTemplate;

				case COLUMN_UPDATE_GLOSSARY:
					return entry.updateGlossary;

				default:
					return null;
			}

			return entry.comment;
		}

		/**
		 * @param r
		 */
		public List<SearchItem> getAvailableTemplates(final int r) {
			final Row row = entries.get(r);
			final List<SearchItem> available = row.getAvailableTemplates();
			// Substitutes an empty list when the row holds null.
			return available != null ? available : Collections.<SearchItem> emptyList();
		}

		/**
		 * @return the availableFirstDependencies
		 */
		public List<EcolegoIndexList> getAvailableFirstDependencies() {
			return availableFirstDependencies;
		}

		/**
		 * @return the availableSecondDependencies
		 */
		public List<EcolegoIndexList> getAvailableSecondDependencies() {
			return availableSecondDependencies;
		}

	}

	/**
	 * Editable state for one unresolved reference. reference keeps the original token so that
	 * createObject can detect a rename and replace it.
	 */
	public class Row {

		String name;
		Type type;
		IUnit unit;
		String fullName;
		ISymbol symbol;
		String comment;
		ISubSystem subSystem;
		Double value;
		UnidentifiedInventory reference;
		EcolegoIndexList indexList1;
		EcolegoIndexList indexList2;

		private SearchItem selectedTemplate;
		private final List<SearchItem> availableTemplates;
		private boolean updateGlossary;
		private ICategory category;

		/**
		 * @param name
		 */
		public Row(final UnidentifiedInventory i, final String name, final ISubSystem subSystem, final List<SearchItem> availableTemplates,
				final EcolegoIndexList... indexLists) {

			this.name = name;
			this.subSystem = subSystem;
			reference = i;
			this.availableTemplates = availableTemplates;
			if(indexLists.length > 0) {
				indexList1 = indexLists[0];
				if(indexLists.length > 1) {
					indexList2 = indexLists[1];
				}
			}
			indexList1 = null;
			indexList2 = null;

			if (!CollectionUtil.isEmpty(availableTemplates)) {
				setSelectedTemplate(availableTemplates.get(0));
			}

			type = Type.PARAMETERS;

			// The preference is shared, so setUpdateGlossary on one row changes the default for
			// rows built later.
			updateGlossary = Resources.getBooleanPreference("glossary.update-using-paramater-creator");
		}

		/**
		 * @param update
		 */
		public void setUpdateGlossary(final boolean update) {
			updateGlossary = update;
			Resources.putBooleanPreference("glossary.update-using-paramater-creator", update);
		}

		/**
		 * @param template
		 *            the selectedTemplate to set
		 */
		public void setSelectedTemplate(final SearchItem template) {

			if (selectedTemplate != null) {

				name = null;
				fullName = null;
				symbol = null;
				category = null;
				unit = null;
				comment = null;

				if (selectedTemplate.getItem() instanceof EntryDataObject
						|| selectedTemplate.getItem() instanceof DatabaseInstance) {
					value = null;
					indexList1 = null;
					indexList2 = null;
				}
			}

			// Choosing no template restores the reference name, while the fields cleared above
			// stay null.
			if (template == null) {
				name = reference.getName();
			} else {

				if (template.getItem() instanceof IDataObject) {

					final IDataObject dataObject = (IDataObject) template.getItem();
					name = dataObject.getName();
					fullName = dataObject.getFullName();
					symbol = dataObject.getSymbol();
					unit = dataObject.getUnit();
					comment = dataObject.getDescription();
					category = dataObject.getCategory();

				} else if (template.getItem() instanceof DatabaseInstance) {

					final DatabaseInstance instance = (DatabaseInstance) template.getItem();
					name = instance.getDefinition().getName();
					fullName = instance.getDefinition().getFullName();
					symbol = instance.getDefinition().getSymbol();

					final DatabaseUnit dbUnit = instance.getDefinition().getUnit();
					unit = dbUnit != null ? UnitFactory.getUnit(dbUnit.getName()) : null;
					comment = instance.getDefinition().getDescription();

					final DatabaseCategory dbCategory = instance.getDefinition().getCategory();
					category = dbCategory != null ? new DefaultCategory(dbCategory.getName()) : null;
				}

				// Only entry data object templates supply index lists; any other template leaves
				// both null.
				indexList1 = getFirstDependency(template);
				indexList2 = getSecondDependency(template);
			}

			this.selectedTemplate = template;
		}

		public SearchItem getSelectedTemplate() {
			return selectedTemplate;
		}

		/**
		 * @param template
		 */
		public void setTemplate(final SearchItem template) {
			// Replaces the template without copying or clearing any row fields, unlike
			// setSelectedTemplate.
			this.selectedTemplate = template;
		}

		/**
		 * @return the availableTemplates
		 */
		public List<SearchItem> getAvailableTemplates() {
			return availableTemplates;
		}

		private EcolegoIndexList getFirstDependency(final SearchItem template) {
			if(template.getItem() instanceof EntryDataObject) {
				final EntryDataObject<?> edo = (EntryDataObject<?>) template.getItem();
				// The dimension check keeps getIndexList from being asked for a list the object
				// does not have.
				return edo.getDimension() > 0 ? edo.getIndexList(0) : null;
			} else {
				return null;
			}
		}

		private EcolegoIndexList getSecondDependency(final SearchItem template) {
			if(template.getItem() instanceof EntryDataObject) {
				final EntryDataObject<?> edo = (EntryDataObject<?>) template.getItem();
				return edo.getDimension() > 1 ? edo.getIndexList(1) : null;
			} else {
				return null;
			}
		}

	}

	/**
	 * Returns the model's list of the same name if present, else the model's list named as the
	 * parent, otherwise a new list that is not added to the model.
	 */
	public static EcolegoIndexList getIndexList(final DatabaseIndexList list, final DataModel model) {
		// Example: a database list B whose parent is A, in a model holding only A, returns the
		// model's A. A null list gives null.
		if(list == null) {
			return null;
		}
		final EcolegoIndexList existing = model.getIndexListModel().getByName(list.getName());
		if(existing != null) {
			return existing;
		}
		if(list.getParent() != null) {
			final EcolegoIndexList parentExisting = model.getIndexListModel().getByName(list.getParent().getName());
			if(parentExisting != null) {
				return parentExisting;
			}
		}
		return new EcolegoIndexList(list.getName());
	}

	public void checkValidity() {
		// Recomputes the full error message; no message means ready to export.
		setOkToExport(this.tableModel.getErrorMessage() == null);
	}

	public String getErrorMessage() {
		return this.tableModel.getErrorMessage();
	}

	/**
	 * @return the okToExport
	 */
	public boolean isOkToExport() {
		return okToExport;
	}

	/**
	 * @param b
	 *            the okToExport to set
	 */
	protected void setOkToExport(final boolean b) {

		// Fires "validity" only on an actual change, with the old and new flags.
		if (b != okToExport) {
			final boolean old = okToExport;
			okToExport = b;

			support.firePropertyChange("validity", old, okToExport);
		}
	}

    /**
     * @return the tableModel
     */
    public ResolveTableModel getTableModel() {
        return tableModel;
    }

    public ESimulationStage getOutputType() {
        // Recomputed from the current equation on each call, so setEquation must have stored one.
        return getType(equation.get());
    }
}
