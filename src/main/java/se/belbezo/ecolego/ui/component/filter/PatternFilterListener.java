/*
 * Document listener that, on every change to a text component, passes the component's whole text
 * unchanged to a PatternFilter as the new pattern and then asks the filter view to refresh.
 */
package se.belbezo.ecolego.ui.component.filter;

import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

import se.belbezo.ecolego.ui.workbench.views.IFilterView;
import se.belbezo.facilialib.gui.util.DocumentAdapter;

public class PatternFilterListener extends DocumentAdapter {

	private final JTextComponent textComponent;
	private final IFilterView view;
	private final PatternFilter filter;

	public PatternFilterListener(JTextComponent textComponent, IFilterView view,
			PatternFilter filter) {
		super();
		this.textComponent = textComponent;
		this.view = view;
		this.filter = filter;
	}

	@Override
	public void handleChange(DocumentEvent e) {
		filter.setPattern(textComponent.getText());
		view.refreshFilters();
	}
}
