package se.belbezo.newdb.gui.components;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import se.belbezo.facilialib.gui.util.ChangeHandler;
import se.belbezo.newdb.domain.IDatabaseModel;

/**
 * Picks items from a combo box; each chosen item is shown as a button that removes it again, and
 * leaves the choices while chosen. Listeners hear of every change of the chosen items. A panel of
 * a database model takes its choices from that model.
 */
public abstract class AbstractItemPanel<T> {

	private final String label;

	private JComboBox<T> comboBox;

	private JPanel buttonPanel;

	/** The chosen items with their buttons, in the order chosen. */
	protected final Map<T, JButton> buttons = new LinkedHashMap<T, JButton>();

	private final EventListenerList listeners = new EventListenerList();

	private boolean enabled = true;

	private boolean updatingChoices;

	private IDatabaseModel databaseModel;

	private Function<IDatabaseModel, Iterable<? extends T>> choices;

	public AbstractItemPanel(String label) {
		this.label = label;
	}

	/**
	 * A panel whose choices are those the function gives for its database model (none without a
	 * model).
	 */
	public AbstractItemPanel(String label, IDatabaseModel databaseModel, Function<IDatabaseModel, Iterable<? extends T>> choices) {
		this(label);
		this.choices = choices;
		setDatabaseModel(databaseModel);
	}

	public void setDatabaseModel(IDatabaseModel databaseModel) {
		this.databaseModel = databaseModel;
		clearSelection();
		refreshModel();
	}

	/**
	 * Fills the combo box with the items that can be chosen.
	 */
	protected void refreshModel() {
		setChoices(databaseModel != null ? choices.apply(databaseModel) : null);
	}

	public JComboBox<T> getComboBox() {
		if (comboBox == null) {
			comboBox = new JComboBox<T>(new DefaultComboBoxModel<T>());
			comboBox.setSelectedIndex(-1);
			comboBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Only a choice of the user counts: one made in the open list, or a text
					// entered in an editable box. Changes of the list itself select nothing.
					boolean chosen = comboBox.isPopupVisible() || (comboBox.isEditable() && "comboBoxEdited".equals(e.getActionCommand()));
					@SuppressWarnings("unchecked")
					T item = (T) comboBox.getSelectedItem();
					if (item != null && chosen && !updatingChoices) {
						addItem(item);
						comboBox.setSelectedIndex(-1);
					}
				}
			});
		}
		return comboBox;
	}

	public JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
			buttonPanel.setOpaque(false);
		}
		return buttonPanel;
	}

	private JComponent view;

	/**
	 * The label, combo box and chosen items, created on first use.
	 */
	public JComponent getView() {
		if (view == null)
			view = createView();
		return view;
	}

	protected JComponent createView() {
		JPanel panel = new JPanel(new BorderLayout(4, 2));
		panel.setOpaque(false);
		if (label != null)
			panel.add(new JLabel(label), BorderLayout.WEST);
		panel.add(getComboBox(), BorderLayout.CENTER);
		panel.add(getButtonPanel(), BorderLayout.SOUTH);
		return panel;
	}

	public void addItem(final T item) {
		if (item == null || buttons.containsKey(item))
			return;
		JButton button = new JButton(item.toString() + " \u00d7");
		button.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
		button.setEnabled(enabled);
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removeItem(item);
			}
		});
		buttons.put(item, button);
		getButtonPanel().add(button);
		getButtonPanel().revalidate();
		fireSelectionChanged();
		refreshModel();
	}

	public void removeItem(T item) {
		JButton button = buttons.remove(item);
		if (button != null) {
			getButtonPanel().remove(button);
			getButtonPanel().revalidate();
			getButtonPanel().repaint();
			fireSelectionChanged();
			refreshModel();
		}
	}

	public boolean isSelectedItem(T item) {
		return buttons.containsKey(item);
	}

	public Set<T> getSelectedItems() {
		return new LinkedHashSet<T>(buttons.keySet());
	}

	public void clearSelection() {
		if (!buttons.isEmpty()) {
			buttons.clear();
			getButtonPanel().removeAll();
			getButtonPanel().revalidate();
			getButtonPanel().repaint();
			fireSelectionChanged();
			refreshModel();
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		getComboBox().setEnabled(enabled);
		for (JButton button : buttons.values())
			button.setEnabled(enabled);
	}

	public void addListSelectionListener(ListSelectionListener listener) {
		listeners.add(ListSelectionListener.class, listener);
	}

	/**
	 * Calls the handler on every change of the chosen items.
	 */
	public void addListSelectionListener(final ChangeHandler handler) {
		addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				handler.changeOccured();
			}
		});
	}

	public void removeListSelectionListener(ListSelectionListener listener) {
		listeners.remove(ListSelectionListener.class, listener);
	}

	protected void fireSelectionChanged() {
		ListSelectionEvent event = new ListSelectionEvent(this, 0, Math.max(0, buttons.size() - 1), false);
		for (ListSelectionListener listener : listeners.getListeners(ListSelectionListener.class))
			listener.valueChanged(event);
	}

	/**
	 * Puts the items into the combo box, leaving out those chosen.
	 */
	protected void setChoices(Iterable<? extends T> items) {
		DefaultComboBoxModel<T> model = (DefaultComboBoxModel<T>) getComboBox().getModel();
		updatingChoices = true;
		try {
			model.removeAllElements();
			if (items != null) {
				for (T item : items) {
					if (!isSelectedItem(item))
						model.addElement(item);
				}
			}
			getComboBox().setSelectedIndex(-1);
		} finally {
			updatingChoices = false;
		}
	}
}
