/*
 * Tests two list selection panels: a search text that is not a valid regular expression must
 * filter as plain text, and re-enabling a panel must leave moving the top chosen row up disabled.
 */
package se.belbezo.ecolego.ui.component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.swing.DefaultListModel;

import org.junit.Before;
import org.junit.Test;

import se.belbezo.facilialib.gui.component.ComponentFactory;

public class ListSelectPanelsTest {

	/**
	 * Runs before each test, so the factory is installed before any panel is constructed.
	 */
	@Before
	public void installFactory() {
		ComponentFactory.install(new EcolegoComponentFactory());
	}

	@Test
	public void invalidSearchPatternFiltersAsLiteralText() {
		DefaultListModel<String> model = new DefaultListModel<String>();
		model.addElement("a(");
		model.addElement("b");
		FilteredListSelectPanel<String> panel = new FilteredListSelectPanel<String>(model);
		// "(" is an unclosed group as a regular expression, so only the element that contains a
		// literal "(" should stay on the left.
		panel.searchTF.setText("(");
		assertArrayEquals(new Object[] { "a(" }, panel.getLeftObjects());
	}

	@Test
	public void reenablingKeepsUpDisabledForTopRow() {
		ChooseAndOrderListPanel panel = new ChooseAndOrderListPanel();
		panel.setItems(Arrays.asList("a", "b"));
		panel.setChosenItems(Arrays.asList("a", "b"));
		panel.getChosenList().setSelectedIndex(0);
		panel.setEnabled(false);
		panel.setEnabled(true);
		// Up on the top row would insert at index -1.
		assertFalse(panel.getActionMap().get(ChooseAndOrderListPanel.ACTION_MOVE_UP).isEnabled());
	}
}
