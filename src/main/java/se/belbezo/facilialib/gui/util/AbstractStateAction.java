package se.belbezo.facilialib.gui.util;

import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;

import org.jdesktop.swingx.action.AbstractActionExt;

import se.belbezo.facilialib.gui.workbench.ActionRepository;

/**
 * A toggle (state) action, decorated from the button bundle. A change of the selected state, by
 * {@link #setSelected(boolean)}, by a bound toggle button or by an activation of the action, calls
 * {@link #actionSelected(ItemEvent)} or {@link #actionUnselected(ItemEvent)} once a button or item
 * is bound to the action. Actions of the same group are shown as radio items.
 */
public abstract class AbstractStateAction extends AbstractActionExt {

	private static final ItemSelectable NO_SELECTABLE = new ItemSelectable() {
		public Object[] getSelectedObjects() {
			return null;
		}

		public void addItemListener(ItemListener l) {
		}

		public void removeItemListener(ItemListener l) {
		}
	};

	private boolean updating;

	public AbstractStateAction(String key) {
		this(key, null);
	}

	public AbstractStateAction(String key, String group) {
		this(key, group, null);
	}

	/**
	 * @param key the button bundle key, or <code>null</code>
	 * @param group the group of mutually exclusive actions, or <code>null</code>
	 * @param name a name that replaces the bundle's name, or <code>null</code>
	 */
	public AbstractStateAction(String key, String group, String name) {
		setStateAction(true);
		// a present selected key lets bound toggle buttons and items keep it in step
		super.putValue(SELECTED_KEY, Boolean.FALSE);
		if (key != null) {
			try {
				ActionRepository.decorate(this, key);
			} catch (RuntimeException e) {
				setName(key);
			}
		}
		if (name != null) {
			setName(name);
		}
		if (group != null) {
			setGroup(group);
		}
	}

	@Override
	public void putValue(String key, Object newValue) {
		if (SELECTED_KEY.equals(key) && !updating && newValue instanceof Boolean
				&& ((Boolean) newValue).booleanValue() != isSelected()) {
			select(((Boolean) newValue).booleanValue());
			return;
		}
		super.putValue(key, newValue);
	}

	/**
	 * Changes the state. The buttons and items bound to the action follow it, and the change calls
	 * actionSelected or actionUnselected as a toggle by one of them does; an action that no button
	 * or item is bound to yet (one made while its view is built) only takes the state.
	 */
	@Override
	public void setSelected(boolean selected) {
		if (selected == isSelected()) {
			return;
		}
		updating = true;
		try {
			super.setSelected(selected);
		} finally {
			updating = false;
		}
		if (getPropertyChangeListeners().length > 0) {
			fire(selected);
		}
	}

	/** A toggle by a bound button or item. */
	@Override
	public void itemStateChanged(ItemEvent e) {
		select(e.getStateChange() == ItemEvent.SELECTED);
	}

	/** A toggle by a bound button or item, or an activation: it calls back, bound or not. */
	private void select(boolean selected) {
		boolean bound = getPropertyChangeListeners().length > 0;
		if (selected != isSelected()) {
			setSelected(selected);
			if (!bound) {
				fire(selected);
			}
		}
	}

	private void fire(boolean selected) {
		ItemEvent e = new ItemEvent(NO_SELECTABLE, ItemEvent.ITEM_STATE_CHANGED, this,
				selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
		if (selected) {
			actionSelected(e);
		} else {
			actionUnselected(e);
		}
	}

	/**
	 * Flips the selected state, unless a toggle button bound to this action has already done so.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e != null ? e.getSource() : null;
		boolean toggledBySource = source instanceof AbstractButton && ((AbstractButton) source).getAction() == this
				&& (source instanceof JToggleButton || source instanceof JCheckBoxMenuItem
						|| source instanceof JRadioButtonMenuItem);
		if (!toggledBySource) {
			if (getGroup() != null && isSelected()) {
				return;
			}
			select(!isSelected());
		}
	}

	/** Called when the action became selected. */
	public void actionSelected(ItemEvent e) {
	}

	/** Called when the action became unselected. */
	public void actionUnselected(ItemEvent e) {
	}
}
