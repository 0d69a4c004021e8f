package se.belbezo.facilialib.gui.workbench;

import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;

/**
 * A tool beside an editor that produces values (equations, distributions, tables) for a
 * receiver.
 */
public interface IEditingTool {
	JPanel getView();

	Action[] getActions();

	void readValues(Object model, Object value);

	void setValue(Object bean, Object value);

	IValueReceiver getReceiver();

	void setReceiver(IValueReceiver receiver);

	/** Shows the tool suited to values of the class. */
	void showTool(Class<?> valueClass);

	/** The word being typed in the receiver, for auto completion. */
	void setCurrentWord(String word);

	List<String> getAutoCompleteOptions();
}
