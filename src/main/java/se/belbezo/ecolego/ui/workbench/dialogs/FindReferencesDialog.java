/*
 * Lists the equations that refer to one entry object and lets the user pick another object from
 * the model tree to take over those references. showDialog reuses one shared instance: it sets the
 * title, loads the references with readValues and hides the replace panel before showing the
 * dialog. The replace button swaps itself for a panel whose tree, built from the data model's root
 * subsystem, is wrapped in a filter driven by the search field's regular expression. Selecting a
 * tree node sets the replacement and reruns validateActions, which updates the message and the OK
 * state. confirm passes the target, the replacement and the found equations to the data model's
 * factory.
 */
package se.belbezo.ecolego.ui.workbench.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.validation.Severity;
import com.jgoodies.validation.view.ValidationResultViewFactory;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.presentation.model.EntryDataObjectTreeNodeFactory;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.util.RendererUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.AbstractDialog;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.table.BelbezoTable;
import se.belbezo.facilialib.gui.component.textfield.SearchTextField;
import se.belbezo.facilialib.gui.component.tree.TreeModelTransformer;
import se.belbezo.facilialib.gui.util.DocumentAdapter;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.util.StringUtil;

public class FindReferencesDialog extends AbstractDialog {

	private static final String CARD_HIDDEN = "hidden";
	private static final String CARD_DISPLAYED = "displayed";

	/**
	 * Created lazily by showDialog and then reused, so later calls only reload its values.
	 */
	private static FindReferencesDialog instance;

	private EntryDataObjectTreeNodeFactory factory;

	private JXTree tree;
	private DefaultTreeModel treeModel;
	/**
	 * Null until showReplacePanel first runs, so search edits made before then change nothing.
	 */
	private TreeModelTransformer<DefaultMutableTreeNode> filteredModel;
	private SearchTextField searchTF;

	/**
	 * Set only by the tree selection listener, and null whenever the selected node does not hold
	 * an EntryDataObject.
	 */
	private EntryDataObject<?> replacementObject;
	/**
	 * The object whose references are listed; validateActions reads its name and index lists, so
	 * it must be non-null there.
	 */
	private EntryDataObject<?> objectToReplace;
	private JLabel messageL;
	private int noReferences;
	/**
	 * The references found by readValues; confirm hands this same collection to the replace call,
	 * so the table and the replacement cover the same equations.
	 */
	private Collection<Equation> equations;
	private ReferencesTableModel tableModel;
	private BelbezoTable table;
	private JPanel replaceP;
	private DataModel dataModel;
	private AbstractButton replaceB;

	/**
	 * Constructor.
	 * 
	 */
	public FindReferencesDialog() {
		getDialog().setSize(500, 600);
	}

	/**
	 * Create components.
	 * 
	 */
	public void createComponents() {
		tableModel = new ReferencesTableModel();
		table = ComponentFactory.createTable(tableModel);

		messageL = ComponentFactory.createLabel();

		tree = ComponentFactory.createTree();
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		// The replacement is cleared first, so selecting a category node or clearing the selection
		// turns OK off again. Validation runs only once a target object is loaded, because
		// validateActions reads it.
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				TreePath path = tree.getSelectionPath();
				replacementObject = null;
				if (path != null) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
							.getLastPathComponent();
					if (node.getUserObject() instanceof EntryDataObject<?>) {
						replacementObject = (EntryDataObject<?>) node
								.getUserObject();
					}
				}
				if (objectToReplace != null) {
					validateActions();
				}
			}
		});

		searchTF = ComponentFactory.createSearchTextField();
		// Matching ignores case. Empty text removes the filter. Text that is not a valid pattern
		// returns early and keeps the previous filter, so typing "a(" keeps filtering on "a" until
		// the group is closed.
		searchTF.getDocument().addDocumentListener(new DocumentAdapter() {
			public void handleChange(DocumentEvent e) {
				if (filteredModel != null) {
					String text = searchTF.getText();
					if (StringUtil.isEmpty(text)) {
						filteredModel.setFilter(null);
					} else {
						Pattern pattern;
						try {
							pattern = Pattern.compile(text,
									Pattern.CASE_INSENSITIVE);
						} catch (PatternSyntaxException ex) {
							return;
						}
						TreeModelTransformer.RegexFilter<DefaultMutableTreeNode> searchFilter = new TreeModelTransformer.RegexFilter<DefaultMutableTreeNode>(
								pattern, false);
						filteredModel.setFilter(searchFilter);
					}
				}
			}
		});

		// The button's action only reveals the replace panel; the replacement itself happens in
		// confirm.
		replaceB = ComponentFactory.createButton(new ShowReplacePanelAction());
	}

	public JPanel createView() {
		// Starts hidden; showDialog also hides it again on every opening through hideReplacePanel.
		replaceP = createReplacePanel();
		replaceP.setVisible(false);

		// Row 3 takes all leftover height for the table. Row 5 holds the reference message. Rows 7
		// and 8 hold the replace button and the replace panel, and only one of them is visible at
		// a time.
		FormLayout layout = new FormLayout("pref:grow",
				"pref,3dlu,0dlu:grow,3dlu,pref,3dlu,pref,pref");

		PanelBuilder builder = new BelbezoPanelBuilder(layout);
		CellConstraints cc = new CellConstraints();

		int row = 1;
		builder.addSeparator(EcolegoLabels.REFERENCES, cc
				.xy(1, row, "f,f"));
		row += 2;
		builder.add(ComponentFactory.createScrollPane(table), cc.xy(1, row,
				"f,f"));
		row += 2;
		builder.add(messageL, cc.xy(1, row, "f,f"));
		row += 2;
		builder.add(replaceB, cc.xy(1, row, "r,b"));
		row += 1;

		builder.add(replaceP, cc.xy(1, row, "f,f"));
		row += 1;

		return builder.getPanel();
	}

	/**
	 * The tree row grows with the panel, and the search label and field sit below it.
	 */
	protected JPanel createReplacePanel() {
		CellConstraints cc = new CellConstraints();

		FormLayout layout = new FormLayout("pref:grow",
				"pref,3dlu,pref:grow, 3dlu, pref,pref");
		PanelBuilder builder = new BelbezoPanelBuilder(layout);

		int row = 1;

		builder.addSeparator(EcolegoMessages.getString("FindReferencesDialog.ReplaceWithSeparator"), cc
				.xy(1, row, "f,f"));
		row += 2;

		builder.add(ComponentFactory.createScrollPane(tree), cc.xy(1, row,
				"f,f"));
		row += 2;

		builder.addLabel(EcolegoLabels.SEARCH, cc.xy(1, row));
		row += 1;

		builder.add(searchTF, cc.xy(1, row, "f,f"));
		row += 1;

		return builder.getPanel();
	}

	/**
	 * readValues must run before showDialog so that the table, the message and the OK state
	 * reflect edo when the dialog appears.
	 */
	public static void showDialog(EntryDataObject<?> edo) {
		if (instance == null) {
			instance = new FindReferencesDialog();
		}
		instance.getDialog().setTitle(String.format(EcolegoMessages.getString("FindReferencesDialog.ReferencesToTitle"),RendererUtil.getDisplayName(edo, true)));
		instance.readValues(edo);
		instance.hideReplacePanel();
		instance.showDialog();
	}

	/**
	 * A null edo clears the model, the factory and the table and installs an empty tree. Otherwise
	 * it finds the owning data model, queries the equations that refer to edo, refills the table
	 * and recomputes the message and OK state.
	 */
	public void readValues(EntryDataObject<?> edo) {
		objectToReplace = edo;
		if (edo == null) {
			dataModel = null;
			factory = null;
			tableModel.init(null);
			tree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode()));
		} else {
			dataModel = DataModel.getDataModel(edo);
			factory = new EntryDataObjectTreeNodeFactory(true);

			equations = dataModel.getFinder().getEquationsReferringTo(
					objectToReplace);
			tableModel.init(equations);

			validateActions();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void confirm() {
		// The replace call runs before super.confirm, so the change is made before the base dialog
		// finishes its confirm handling.
		DataModel dataModel = DataModel.getDataModel(objectToReplace);
		dataModel.getFactory().replace(objectToReplace, replacementObject,
				equations);

		super.confirm();
	}

	/**
	 * {@inheritDoc}
	 */
	protected void release() {
		// Drops the model objects and empties the table and tree before the base release.
		readValues(null);
		super.release();
	}

	/**
	 * Validate actions.
	 * <p>
	 * Updates the reference count message, warns if the dimensions of the
	 * replacement differ, and enables OK when a replacement is selected and
	 * references exist.
	 * 
	 */
	public void validateActions() {
		// Chooses the message by count: 0 uses the no-references text with the name, 1 the
		// single-reference text, and 3 the many-references text formatted with 3 and the name.
		int noReferences = equations.size();

		String noHits;

		if (noReferences == 0) {
			noHits = String.format(EcolegoMessages.getString("FindReferencesDialog.NoReferencesMessage"),
							objectToReplace.getName());
		} else if (noReferences == 1) {
			noHits = String.format(EcolegoMessages.getString("FindReferencesDialog.OneReferenceMessage"),
							objectToReplace.getName());
		} else {
			noHits = String.format(EcolegoMessages.getString("FindReferencesDialog.ManyReferencesMessage"),
							noReferences, objectToReplace.getName());
		}

		// The index lists of both objects are compared element by element. A mismatch appends a
		// warning and sets a warning icon but does not block OK.
		if (replacementObject != null) {
			EcolegoIndexList[] first = DomainUtil
					.getIndexListsForScenario(objectToReplace);
			EcolegoIndexList[] second = DomainUtil
					.getIndexListsForScenario(replacementObject);
			if (!Arrays.equals(first, second)) {
				noHits += EcolegoMessages.getString("FindReferencesDialog.DimensionsDifferErrorMessage");
				messageL.setIcon(ValidationResultViewFactory
						.getIcon(Severity.WARNING));
			} else {
				messageL.setIcon(null);
			}
		}
		messageL.setText(noHits);

		// OK needs both a selected replacement and at least one reference to replace.
		setOkEnabled(replacementObject != null && noReferences > 0);
	}

	/**
	 * Builds a fresh tree from the root subsystem on each call. It needs a prior readValues with a
	 * non-null object, because factory and dataModel are null otherwise.
	 */
	protected void showReplacePanel() {
		DefaultMutableTreeNode root = factory
				.createTreeNode(null, dataModel.getRootSubSystem());
		filteredModel = new TreeModelTransformer<DefaultMutableTreeNode>(tree,
				new DefaultTreeModel(root));
		tree.setModel(filteredModel);
		replaceB.setVisible(false);
		replaceP.setVisible(true);
	}

	protected void hideReplacePanel() {
		replaceB.setVisible(true);
		replaceP.setVisible(false);
	}

	/**
	 * Two columns: the object that owns each referring equation, and the equation itself.
	 */
	private class ReferencesTableModel extends AbstractTableModel {
		List<Row> rows;

		public ReferencesTableModel() {
			rows = new ArrayList<Row>();
		}

		public void init(Collection<Equation> equations) {
			rows.clear();
			if (equations != null) {
				for (Equation e : equations) {
					// The owner is taken as the equation's grandparent and cast to
					// EntryDataObject.
					EntryDataObject<?> owner = (EntryDataObject<?>) e
							.getParent().getParent();
					rows.add(new Row(owner, e));
				}
			}
			// Fired even for a null collection, so the table empties on release.
			fireTableDataChanged();
		}

		public int getRowCount() {
			return rows.size();
		}

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Row row = rows.get(rowIndex);

			if (columnIndex == 0) {
				return row.owner;
			} 

			// Any column other than 0 yields the equation.
			return row.equation;
		}

		public String getColumnName(int column) {
			if (column == 0) {
				return EcolegoLabels.BLOCKS;
			}

			return EcolegoLabels.EQUATION;
		}

		/**
		 * JTable uses these classes to choose each column's renderer.
		 */
		@SuppressWarnings("unchecked")
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == 0) {
				return IDataObject.class;
			}
			return Equation.class;
		}
	}

	/**
	 * Pairs one referring equation with the object that owns it, for one table row.
	 */
	private static class Row {
		Equation equation;
		EntryDataObject<?> owner;

		public Row(EntryDataObject<?> owner, Equation equation) {
			super();
			this.equation = equation;
			this.owner = owner;
		}

	}

	private class ShowReplacePanelAction extends AbstractAction {
		public ShowReplacePanelAction() {
			// The action's display properties come from the action repository under the
			// ReplaceAction key.
			ActionRepository.decorate(this, "ReplaceAction");
		}

		public void actionPerformed(ActionEvent e) {
			showReplacePanel();
		}
	}

}
