package se.belbezo.facilialib.gui.component;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

/**
 * Two collections of objects side by side, with buttons between them that move the selected
 * objects (or all) from one side to the other. The sides are reached through their
 * {@link ISelectionController}s. The actions "move-right", "move-all-right", "move-left" and
 * "move-all-left" are in the action map.
 * <p>
 * The constructor runs {@link #createComponents()} (where subclasses may set the sides) and then
 * {@link #buildPanel()}, which puts the left component into {@link #treePanel}, the buttons beside
 * it and the right component into {@link #listPanel}, all in {@link #splitPane}, with the panel of
 * {@link #createFilterPanel()} below.
 */
@SuppressWarnings("unchecked")
public class SelectPanel<T> extends JPanel {
	private static final long serialVersionUID = 1L;

	public static final String MOVE_RIGHT = "move-right";
	public static final String MOVE_ALL_RIGHT = "move-all-right";
	public static final String MOVE_LEFT = "move-left";
	public static final String MOVE_ALL_LEFT = "move-all-left";

	protected JSplitPane splitPane;
	protected JPanel treePanel;
	protected JPanel listPanel;

	private JComponent leftComponent;
	private JComponent rightComponent;
	private ISelectionController<T> leftController;
	private ISelectionController<T> rightController;
	private double dividerLocation = 0.5;
	private final ListSelectionListener actionValidator = new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
			if (!e.getValueIsAdjusting()) {
				validateSelectionActions();
			}
		}
	};

	public SelectPanel() {
		this(null, null, null, null);
	}

	public SelectPanel(JComponent left, ISelectionController<T> leftController, JComponent right,
			ISelectionController<T> rightController) {
		super(new BorderLayout());
		setOpaque(false);
		this.leftComponent = left;
		this.leftController = leftController;
		this.rightComponent = right;
		this.rightController = rightController;
		createActions();
		createComponents();
		buildPanel();
		addComponentListener(new ComponentAdapter() {
			private boolean placed;

			@Override
			public void componentResized(ComponentEvent e) {
				if (!placed && getWidth() > 0 && splitPane != null) {
					placed = true;
					splitPane.setDividerLocation(dividerLocation);
				}
			}
		});
		// a panel shown again (a dialog opened anew) checks its buttons against what its sides hold
		addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) {
					validateSelectionActions();
					validateModelDataActions();
				}
			}
		});
		// sides given here are ready; sides set by createComponents get their data later
		if (leftController != null && rightController != null) {
			validateSelectionActions();
			validateModelDataActions();
		}
		// both validate the actions when they change (e.g. the lists of FilteredListSelectPanel)
		addValidators(leftComponent);
		addValidators(rightComponent);
	}

	/** The trees, lists and tables inside a side validate the move actions when they change. */
	private void addValidators(java.awt.Component c) {
		if (c instanceof JTree) {
			((JTree) c).addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					validateSelectionActions();
					validateModelDataActions();
				}
			});
		} else if (c instanceof JList) {
			((JList<?>) c).addListSelectionListener(actionValidator);
			final javax.swing.event.ListDataListener dataValidator = new javax.swing.event.ListDataListener() {
				public void intervalAdded(javax.swing.event.ListDataEvent e) {
					validateModelDataActions();
				}

				public void intervalRemoved(javax.swing.event.ListDataEvent e) {
					validateModelDataActions();
				}

				public void contentsChanged(javax.swing.event.ListDataEvent e) {
					validateModelDataActions();
				}
			};
			((JList<?>) c).getModel().addListDataListener(dataValidator);
			// a model set on the list later (filled after the panel is shown) is followed too
			c.addPropertyChangeListener("model", new java.beans.PropertyChangeListener() {
				public void propertyChange(java.beans.PropertyChangeEvent e) {
					((javax.swing.ListModel<?>) e.getOldValue()).removeListDataListener(dataValidator);
					((javax.swing.ListModel<?>) e.getNewValue()).addListDataListener(dataValidator);
					validateModelDataActions();
				}
			});
		} else if (c instanceof javax.swing.JTable) {
			((javax.swing.JTable) c).getSelectionModel().addListSelectionListener(actionValidator);
			// rows added later (by a worker after a move) validate them too
			((javax.swing.JTable) c).getModel().addTableModelListener(new javax.swing.event.TableModelListener() {
				public void tableChanged(javax.swing.event.TableModelEvent e) {
					validateModelDataActions();
				}
			});
		} else if (c instanceof java.awt.Container && !(c instanceof javax.swing.CellRendererPane)) {
			// the tab shown (e.g. a sheet) is the side's contents; checked once its tabs and sheets
			// agree again (a sheet is removed before its tab)
			if (c instanceof javax.swing.JTabbedPane) {
				final javax.swing.JTabbedPane tabs = (javax.swing.JTabbedPane) c;
				tabs.addChangeListener(new javax.swing.event.ChangeListener() {
					public void stateChanged(javax.swing.event.ChangeEvent e) {
						java.awt.EventQueue.invokeLater(new Runnable() {
							public void run() {
								if (tabs.getSelectedIndex() != -1) {
									validateModelDataActions();
								}
							}
						});
					}
				});
			}
			for (java.awt.Component child : ((java.awt.Container) c).getComponents()) {
				addValidators(child);
			}
			// those put into the side later (e.g. the list of a new sheet) validate them too
			((java.awt.Container) c).addContainerListener(new java.awt.event.ContainerAdapter() {
				@Override
				public void componentAdded(java.awt.event.ContainerEvent e) {
					addValidators(e.getChild());
				}
			});
		}
	}

	private void createActions() {
		getActionMap().put(MOVE_RIGHT, new MoveAction(">", true, false));
		getActionMap().put(MOVE_ALL_RIGHT, new MoveAction(">>", true, true));
		getActionMap().put(MOVE_LEFT, new MoveAction("<", false, false));
		getActionMap().put(MOVE_ALL_LEFT, new MoveAction("<<", false, true));
	}

	/** Creates the components; subclasses set the sides here. */
	protected void createComponents() {
	}

	/** Lays out the sides, the buttons and the split pane. */
	protected void buildPanel() {
		treePanel = new JPanel(new BorderLayout());
		treePanel.setOpaque(false);
		listPanel = new JPanel(new BorderLayout());
		listPanel.setOpaque(false);
		if (leftComponent != null) {
			treePanel.add(leftComponent, BorderLayout.CENTER);
		}
		if (rightComponent != null) {
			listPanel.add(rightComponent, BorderLayout.CENTER);
		}
		JPanel leftSide = new JPanel(new BorderLayout());
		leftSide.setOpaque(false);
		leftSide.add(treePanel, BorderLayout.CENTER);
		leftSide.add(createButtonPanel(), BorderLayout.EAST);
		splitPane = ComponentFactory.createSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftSide, listPanel);
		splitPane.setResizeWeight(dividerLocation);
		removeAll();
		add(splitPane, BorderLayout.CENTER);
		JPanel filterPanel = createFilterPanel();
		if (filterPanel != null) {
			add(filterPanel, BorderLayout.SOUTH);
		}
	}

	/** The filter panel below the sides, or <code>null</code> for none. */
	protected JPanel createFilterPanel() {
		return null;
	}

	/** The buttons between the sides. */
	protected JPanel createButtonPanel() {
		PanelBuilder builder = new PanelBuilder(new FormLayout("3dlu,pref,3dlu",
				"0dlu:grow,pref,1dlu,pref,5dlu,pref,1dlu,pref,0dlu:grow"));
		builder.getPanel().setOpaque(false);
		CellConstraints cc = new CellConstraints();
		builder.add(ComponentFactory.createButton(getActionMap().get(MOVE_RIGHT)), cc.xy(2, 2));
		builder.add(ComponentFactory.createButton(getActionMap().get(MOVE_ALL_RIGHT)), cc.xy(2, 4));
		builder.add(ComponentFactory.createButton(getActionMap().get(MOVE_LEFT)), cc.xy(2, 6));
		builder.add(ComponentFactory.createButton(getActionMap().get(MOVE_ALL_LEFT)), cc.xy(2, 8));
		return builder.getPanel();
	}

	public void setLeftComponent(JComponent component, ISelectionController<T> controller) {
		leftComponent = component;
		leftController = controller;
		addTreeValidator(component);
		placeSide(treePanel, component);
	}

	public void setRightComponent(JComponent component, ISelectionController<T> controller) {
		rightComponent = component;
		rightController = controller;
		addTreeValidator(component);
		placeSide(listPanel, component);
	}

	/** A side set once the panel is built replaces the one shown; the buttons follow the new side. */
	private void placeSide(JPanel side, JComponent component) {
		if (side != null) {
			side.removeAll();
			side.add(component, BorderLayout.CENTER);
			side.revalidate();
			side.repaint();
			addValidators(component);
			validateSelectionActions();
			validateModelDataActions();
		}
	}

	/** A tree side validates the move actions whenever its selection changes. */
	private void addTreeValidator(JComponent component) {
		if (component instanceof JTree) {
			((JTree) component).addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					validateSelectionActions();
				}
			});
		}
	}

	public JComponent getLeftComponent() {
		return leftComponent;
	}

	public JComponent getRightComponent() {
		return rightComponent;
	}

	public ISelectionController<T> getLeftController() {
		return leftController;
	}

	public ISelectionController<T> getRightController() {
		return rightController;
	}

	public T[] getLeftObjects() {
		return leftController.getObjects();
	}

	public T[] getRightObjects() {
		return rightController.getObjects();
	}

	public T[] getLeftSelectedObjects() {
		return leftController.getSelectedObjects();
	}

	public T[] getRightSelectedObjects() {
		return rightController.getSelectedObjects();
	}

	/** The panel itself, as its view. */
	public JComponent getView() {
		return this;
	}

	public void setRightObjects(T... objects) {
		rightController.setObjects(objects);
		validateSelectionActions();
		validateModelDataActions();
	}

	/** Leaves the right side without objects (all back on the left, its filters applied anew). */
	public void clearRightObjects() {
		setRightObjects();
	}

	public boolean hasRightObjects() {
		return rightController != null && rightController.hasObjects();
	}

	public boolean hasLeftObjects() {
		return leftController != null && leftController.hasObjects();
	}

	public boolean hasLeftSelectedObjects() {
		return leftController != null && leftController.hasSelectedObjects();
	}

	public boolean hasRightSelectedObjects() {
		return rightController != null && rightController.hasSelectedObjects();
	}

	public void moveRight() {
		move(leftController, rightController, getLeftSelectedObjects());
	}

	public void moveAllRight() {
		move(leftController, rightController, getLeftObjects());
	}

	public void moveLeft() {
		move(rightController, leftController, getRightSelectedObjects());
	}

	public void moveAllLeft() {
		move(rightController, leftController, getRightObjects());
	}

	private void move(ISelectionController<T> from, ISelectionController<T> to, T[] objects) {
		if (objects != null && objects.length > 0) {
			to.addObjects(objects);
			from.removeObjects(objects);
		}
		validateSelectionActions();
		validateModelDataActions();
	}

	/** Validates the move actions whenever the list's selection changes. */
	public void addActionValidatorHandler(JList<?> list) {
		if (list != null) {
			list.addListSelectionListener(actionValidator);
		}
	}

	public void removeActionValidatorHandler(JList<?> list) {
		if (list != null) {
			list.removeListSelectionListener(actionValidator);
		}
	}

	/** The divider's place as a proportion of the width (0..1). */
	public void setDefaultDividerLocation(double location) {
		dividerLocation = location;
		if (splitPane != null) {
			splitPane.setResizeWeight(location);
			if (splitPane.getWidth() > 0) {
				splitPane.setDividerLocation(location);
			}
		}
	}

	/** Enables the move actions after the selections; call it when a selection changes. */
	public void validateSelectionActions() {
		getActionMap().get(MOVE_RIGHT).setEnabled(isEnabled() && hasLeftSelectedObjects());
		getActionMap().get(MOVE_LEFT).setEnabled(isEnabled() && hasRightSelectedObjects());
	}

	/** Enables the move-all actions after the contents; call it when a side's objects change. */
	public void validateModelDataActions() {
		getActionMap().get(MOVE_ALL_RIGHT).setEnabled(isEnabled() && leftController != null && leftController.hasObjects());
		getActionMap().get(MOVE_ALL_LEFT).setEnabled(isEnabled() && rightController != null && rightController.hasObjects());
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (getActionMap().get(MOVE_RIGHT) != null) {
			validateSelectionActions();
			validateModelDataActions();
		}
	}

	private class MoveAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private final boolean toRight;
		private final boolean all;

		MoveAction(String name, boolean toRight, boolean all) {
			super(name);
			this.toRight = toRight;
			this.all = all;
		}

		public void actionPerformed(ActionEvent e) {
			if (toRight) {
				if (all) {
					moveAllRight();
				} else {
					moveRight();
				}
			} else if (all) {
				moveAllLeft();
			} else {
				moveLeft();
			}
		}
	}
}
