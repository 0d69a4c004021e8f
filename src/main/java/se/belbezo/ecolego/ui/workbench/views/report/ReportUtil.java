/*
 * Static helpers for the report view, built around a tree connection model laid out as a matrix: a
 * parent node's children form the diagonal, and the connections between two children form the
 * off-diagonal cells. One path records the matrix cell and subsystem of every block. Another path
 * copies the model while dropping empty or disabled blocks; its diagonal pass must run before its
 * off-diagonal pass. List predicates return true as soon as one item passes the matching
 * single-item check. A last helper assembles the token list of a compartment's differential
 * equation.
 */
package se.belbezo.ecolego.ui.workbench.views.report;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import se.belbezo.ecolego.domain.Compartment;
import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.ParameterEntry;
import se.belbezo.ecolego.domain.ValueContainerEntry;
import se.belbezo.ecolego.domain.block.IBlock;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.MaterialModel;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.INuclide;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.parser.Operator;
import se.belbezo.facilialib.domain.parser.OperatorSource;
import se.belbezo.facilialib.gui.component.matrix.DefaultTreeConnectionModel;
import se.belbezo.facilialib.gui.component.matrix.ITreeConnectionModel;
import se.belbezo.facilialib.util.StringUtil;

public class ReportUtil {
	/**
	 * The returned map gives each block its cell (row i, column j) inside the matrix of its parent
	 * subsystem. The root node's user object is cast to ISubSystem.
	 */
	public static Map<IBlock, MatrixPosition> getMatrixPositions(
			ITreeConnectionModel model) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
		Map<IBlock, MatrixPosition> map = new HashMap<IBlock, MatrixPosition>();
		addMatrixPositions(model, root, map);
		return map;
	}

	/**
	 * Each ordered pair (i, j) of the parent's children is visited. A diagonal cell stores the
	 * child at (i, i) and recurses into subsystem children. An off-diagonal cell stores every
	 * connection block at (i, j). For example, children A and B with connection F from A to B give
	 * A->(0,0), B->(1,1) and F->(0,1). A block that is met twice keeps its last position, because
	 * HashMap.put overwrites.
	 */
	private static void addMatrixPositions(ITreeConnectionModel model,
			DefaultMutableTreeNode parent, Map<IBlock, MatrixPosition> map) {
		ISubSystem parentSubSystem = (ISubSystem)parent.getUserObject();
		for (int i = 0; i < parent.getChildCount(); i++) {
			for (int j = 0; j < parent.getChildCount(); j++) {
				if (i == j) {
					DefaultMutableTreeNode diagonal = (DefaultMutableTreeNode) parent
							.getChildAt(i);
					Object userObject = diagonal.getUserObject();
					// A diagonal child with no user object gets no entry, and it is not descended
					// into.
					if (userObject != null) {
						map.put((IBlock) userObject, new MatrixPosition(
								new Point(i, j), parentSubSystem));
						if (userObject instanceof ISubSystem) {
							addMatrixPositions(model, diagonal, map);
						}
					}
				} else {
					DefaultMutableTreeNode source = (DefaultMutableTreeNode) parent
							.getChildAt(i);
					DefaultMutableTreeNode target = (DefaultMutableTreeNode) parent
							.getChildAt(j);
					// Connections are looked up only when both children carry a user object.
					if (source != null && source.getUserObject() != null
							&& target != null && target.getUserObject() != null) {
						Object[] offDiagonal = model.getConnections(source,
								target);
						if (offDiagonal != null && offDiagonal.length > 0) {
							for (int p = 0; p < offDiagonal.length; p++) {
								DefaultMutableTreeNode con = (DefaultMutableTreeNode) offDiagonal[p];
								IBlock block = (IBlock) con.getUserObject();
								map.put(block, new MatrixPosition(new Point(i,
										j), parentSubSystem));
							}
						}

					}
				}
			}
		}
	}

	/**
	 * The copy keeps only blocks that pass shouldAdd. The diagonal pass must come first, because
	 * the off-diagonal pass finds the copied source and target nodes by their user object through
	 * the factory, so those nodes must already exist.
	 */
	public static DefaultTreeConnectionModel createTreeConnectionModel(
			ITreeConnectionModel model, boolean addEmpty, boolean addDisabled) {
		DefaultMutableTreeNode origRoot = (DefaultMutableTreeNode) model
				.getRoot();

		DefaultTreeConnectionModel filtered = new DefaultTreeConnectionModel(
				null);
		DefaultMutableTreeNode root = filtered
				.getFactory().createTreeNode(null, origRoot.getUserObject());
		root.setAllowsChildren(true);
		filtered.setRoot(root);

		addDiagonalNodesFor(origRoot, model, root, filtered, addEmpty,
				addDisabled);
		addOffDiagonalNodesFor(origRoot, model, root, filtered, addEmpty,
				addDisabled);

		return filtered;
	}

	private static void addDiagonalNodesFor(
			DefaultMutableTreeNode origParentNode, ITreeConnectionModel origModel,
			DefaultMutableTreeNode parentNode, DefaultTreeConnectionModel model,
			boolean addEmpty, boolean addDisabled) {
		// insert diagonal items
		int cursor = 0;
		// The cursor advances only for kept children, so skipped ones leave no gaps. For example,
		// A, disabled B and C become A at index 0 and C at index 1. A skipped child loses its
		// whole subtree, since the recursion happens only inside the if.
		for (int i = 0; i < origParentNode.getChildCount(); i++) {
			DefaultMutableTreeNode origDiagonal = (DefaultMutableTreeNode) origParentNode
					.getChildAt(i);
			IBlock block = (IBlock) origDiagonal.getUserObject();
			if (shouldAdd(block, addEmpty, addDisabled)) {
				DefaultMutableTreeNode diagonal = model
						.getFactory().createTreeNode(parentNode, block);
				// Subsystem copies must allow children, so that the recursive call can insert
				// their own diagonal nodes.
				if (origDiagonal.getUserObject() instanceof ISubSystem)
					diagonal.setAllowsChildren(true);
				model.insertNodeInto(diagonal, parentNode, cursor++);
				if (origDiagonal.getChildCount() > 0) {
					addDiagonalNodesFor(origDiagonal, origModel, diagonal,
							model, addEmpty, addDisabled);
				}
			}
		}
	}

	/**
	 * For each ordered pair of distinct children, this builds a detached container node with no
	 * user object. The container holds copies of the connection blocks that pass shouldAdd. It is
	 * registered as a connection only if it holds at least one block and both endpoints exist in
	 * the filtered model.
	 */
	private static void addOffDiagonalNodesFor(
			DefaultMutableTreeNode origParentNode, ITreeConnectionModel origModel,
			DefaultMutableTreeNode parentNode, DefaultTreeConnectionModel model,
			boolean addEmpty, boolean addDisabled) {
		// insert off diagonal items
		for (int i = 0; i < origParentNode.getChildCount(); i++) {
			for (int j = 0; j < origParentNode.getChildCount(); j++) {
				if (i != j) {
					// get source and target
					DefaultMutableTreeNode origSource = (DefaultMutableTreeNode) origParentNode
							.getChildAt(i);
					DefaultMutableTreeNode origTarget = (DefaultMutableTreeNode) origParentNode
							.getChildAt(j);

					// add off diagonal items
					if (origSource != null && origSource.getUserObject() != null
							&& origTarget != null
							&& origTarget.getUserObject() != null) {
						// get off diagonal items
						Object[] origOffDiagonal = origModel.getConnections(
								origSource, origTarget);
						if (origOffDiagonal != null && origOffDiagonal.length > 0) {
							// create new off diagonal item
							DefaultMutableTreeNode offDiagonal = model
									.getFactory().createTreeNode(parentNode, null);
							offDiagonal.setAllowsChildren(true);
							for (int p = 0; p < origOffDiagonal.length; p++) {
								DefaultMutableTreeNode con = (DefaultMutableTreeNode) origOffDiagonal[p];
								IBlock block = (IBlock) con.getUserObject();
								if (shouldAdd(block, addEmpty, addDisabled)) {
									// child to off diagonal item
									DefaultMutableTreeNode offDiagonalChild = model
											.getFactory().createTreeNode(offDiagonal,
													block);
									// The child is appended straight onto the detached container.
									// The container reaches the model only through setConnection
									// below.
									offDiagonal.insert(offDiagonalChild, offDiagonal.getChildCount());
								}
							}
							if (offDiagonal.getChildCount() > 0) {
								// add off diagonal item
								DefaultMutableTreeNode source = model
										.getFactory().getNodeForValue(
												origSource.getUserObject());
								DefaultMutableTreeNode target = model
										.getFactory().getNodeForValue(
												origTarget.getUserObject());
								// If an endpoint was filtered out of the diagonal, the whole
								// connection is dropped.
								if (source != null && target != null) {
									model.setConnection(source, target,
											offDiagonal);
								}
							}

						}

					}
				}
				DefaultMutableTreeNode origDiagonalNode = (DefaultMutableTreeNode) origParentNode
						.getChildAt(i);
				if (origDiagonalNode.getChildCount() > 0) {
					DefaultMutableTreeNode diagonalNode = model
							.getFactory().getNodeForValue(
									origDiagonalNode.getUserObject());
					addOffDiagonalNodesFor(origDiagonalNode, origModel,
							diagonalNode, model, addEmpty, addDisabled);
				}
			}
		}

	}

	/**
	 * A null block is kept only when addEmpty is set. A non-null block is kept when it is
	 * implicitly enabled or addDisabled is set. For example, with addEmpty=false and
	 * addDisabled=true, null gives false and a disabled block gives true.
	 */
	private static boolean shouldAdd(IBlock block, boolean addEmpty,
			boolean addDisabled) {
		boolean shouldAdd = true;
		shouldAdd &= (block != null || addEmpty);
		if (block != null)
			shouldAdd &= (block.isImplicitlyEnabled() || addDisabled);
		return shouldAdd;
	}

	/**
	 * Pairs a matrix cell with the subsystem that owns the matrix. The x coordinate is the row or
	 * source index i, and y is the column or target index j.
	 */
	static class MatrixPosition {
		Point position;
		ISubSystem subSystem;

		public MatrixPosition(Point position, ISubSystem subSystem) {
			this.position = position;
			this.subSystem = subSystem;
		}

		public Point getPosition() {
			return position;
		}

		public void setPosition(Point pos) {
			position = pos;
		}

		public ISubSystem getSubSystem() {
			return subSystem;
		}

		public void setSubSystem(ISubSystem subSystem) {
			this.subSystem = subSystem;
		}
	}

	/**
	 * An empty list gives false.
	 */
	public static boolean checkHasCategory(List<? extends IDataObject> scalarParameters) {
		for (IDataObject d : scalarParameters)
			if (checkHasCategory(d))
				return true;
		return false;
	}

	public static boolean checkHasCategory(IDataObject d) {
		return d.getCategory() != null;
	}

	public static boolean checkHasUnit(List<? extends EntryDataObject<?>> scalarParameters) {
		for (EntryDataObject<?> d : scalarParameters)
			if (checkHasUnit(d))
				return true;
		return false;
	}

	public static boolean checkHasUnit(EntryDataObject<?> d) {
		// Counts as having a unit when DomainUtil returns at least one unit for the object.
		return DomainUtil.getUnits(d).size() > 0;
	}

	/**
	 * Returns <code>true</code> if all the units of the <code>EcolegoParameter</code> or anyone of it's entries is the same
	 */
	public static boolean checkAllUnitsSame(EcolegoParameter d) {
		// A dimensionless parameter has a single entry, so its units trivially agree.
		if (d.getDimension() == 0)
			return true;
		Iterator<Object[]> i = d.iterateIndices();
		Object[] first = i.next();
		IUnit unit = DomainUtil.getUnit(d, first);
		while (i.hasNext()) {
			Object[] indices = i.next();
			// Units are compared by reference, so two distinct but equal unit objects count as
			// different, while two null units count as the same.
			if (DomainUtil.getUnit(d, indices) != unit)
				return false;
		}
		return true;
	}

	public static boolean checkHasValue(List<EcolegoParameter> scalarParameters) {
		for (EcolegoParameter d : scalarParameters)
			if (checkHasValue(d))
				return true;
		return false;
	}

	/**
	 * A parameter with no entries gives false. So does one where every entry's value is null.
	 */
	public static boolean checkHasValue(EcolegoParameter d) {
		for (ParameterEntry entry : d.getValues())
			if (entry.getValue() != null)
				return true;
		return false;
	}

	public static boolean checkHasPDF(List<EcolegoParameter> scalarParameters) {
		for (EcolegoParameter d : scalarParameters)
			if (checkHasPDF(d))
				return true;
		return false;
	}

	public static boolean checkHasPDF(EcolegoParameter d) {
		for (ParameterEntry entry : d.getValues())
			if (entry.getPdf() != null)
				return true;
		return false;
	}

	public static boolean checkHasMinValue(List<EcolegoParameter> scalarParameters) {
		for (EcolegoParameter d : scalarParameters)
			if (checkHasMinValue(d))
				return true;
		return false;
	}

	public static boolean checkHasMinValue(EcolegoParameter d) {
		for (ParameterEntry entry : d.getValues())
			if (entry.getMin() != null)
				return true;
		return false;
	}

	public static boolean checkHasMaxValue(List<EcolegoParameter> scalarParameters) {
		for (EcolegoParameter d : scalarParameters)
			if (checkHasMaxValue(d))
				return true;
		return false;
	}

	public static boolean checkHasMaxValue(EcolegoParameter d) {
		for (ParameterEntry entry : d.getValues())
			if (entry.getMax() != null)
				return true;
		return false;
	}

	public static boolean checkHasCommentAuthorOrReference(List<? extends EntryDataObject<?>> scalarParameters) {
		for (EntryDataObject<?> d : scalarParameters)
			if (checkHasCommentAuthorOrReference(d))
				return true;
		return false;
	}

	public static boolean checkHasCommentAuthorOrReference(EntryDataObject<?> d) {
		// Any one of the three entry fields being non-null is enough.
		for (ValueContainerEntry entry : d.getValues())
			if (entry.getValueComment() != null
					|| entry.getValueAuthor() != null
					|| entry.getReference() != null)
				return true;

		return false;
	}

	public static boolean checkHasDescription(List<? extends EntryDataObject<?>> scalarParameters) {
		for (EntryDataObject<?> d : scalarParameters)
			if (checkHasDescription(d))
				return true;
		return false;
	}

	public static boolean checkHasDescription(EntryDataObject<?> d) {
		// Uses StringUtil's notion of empty, so only text that it treats as non-empty counts.
		if (!StringUtil.isEmpty(d.getDescription()))
			return true;
		return false;
	}

	public static boolean checkHasSubsystem(List<EcolegoParameter> scalarParameters) {
		for (IDataObject d : scalarParameters)
			if (checkHasSubsystem(d))
				return true;
		return false;
	}

	public static boolean checkHasSubsystem(IDataObject d) {
		// Parameters in the root subsystem count as having no subsystem.
		return d.getSubSystem() != null && !d.getSubSystem().isRoot();
	}

	/**
	 * Generates the full differential equation of the compartment for the given indices, adding the decay term
	 * when the first index is a nuclide and the compartment handles decay.
	 */
	public static Equation getFullDifferentialEquation(Compartment edo,
			Object[] indices) {
		// This is the generated right-hand side. The code below adds the left-hand side and, when
		// it applies, a decay term.
		Equation diffEq = DomainUtil.generateFullDifferentialEquation(edo,
				indices);

		boolean addLambda = false;
		// The first index is looked up by name in the material model. A decay term is added only
		// when that material is a nuclide and the compartment handles decay.
		if (indices.length > 0) {
			MaterialModel model = DataModel.getDataModel(edo).getMaterialModel();
			IMaterial material = model.getByName(indices[0]
					.toString());
			addLambda = material instanceof INuclide && edo.isHandleDecay();
		}
		List<Object> tokens = new ArrayList<Object>();
		if (diffEq != null && diffEq.getTokens().size() > 0) {
			// When a decay term will come before the generated terms, a PLUS joins them, unless
			// the right-hand side already starts with an operator.
			if (addLambda && !(diffEq.getTokens().get(0) instanceof Operator))
				tokens.add(OperatorSource.PLUS);
			tokens.addAll(diffEq.getTokens());
		}
		Equation full = new Equation("");
		// The prefix tokens below are inserted into the same list object that was handed to
		// setTokens.
		full.setTokens(tokens);
		tokens.add(0, "d");
		tokens.add(1, new InventoryReference(edo));
		tokens.add(2, "/dt=");

		if (addLambda) {
			tokens.add(3, "lambda()");
			tokens.add(4, OperatorSource.MULT);
			tokens.add(5, new InventoryReference(edo));
		}
		// empty right-hand side
		if (tokens.size() < 4) {
			// Only the three prefix tokens remain when there is no right-hand side and no decay,
			// so the result reads d X/dt=0.0.
			tokens.add(0.0d);
		}
		return full;
	}

}
