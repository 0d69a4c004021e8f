/*
 * Base for result views that pair a ResultView, with its name and type filter fields, and a main
 * view supplied by a subclass. createContent creates the ResultView first and then asks
 * createMainView for the main view. buildView lays out the result panel and, when a main view
 * exists, places it to the right in a horizontal split. Subclasses also supply the popup menu
 * factory for the ResultView and a panel title. getAction reads actions from the main view, so it
 * needs createContent to have run and createMainView to have returned a non-null view.
 */
package se.belbezo.player.ui.view.result;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.JXPanel;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.ecolego.ui.workbench.views.AbstractView;
import se.belbezo.ecolego.ui.workbench.views.results.ResultView;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.IPopupMenuFactory;
import se.belbezo.facilialib.gui.util.BelbezoPanelBuilder;
import se.belbezo.player.main.PlayerDefaults;
import se.belbezo.player.ui.view.AbstractPlayerView;

public abstract class AbstractPlayerResultView extends AbstractPlayerView {
	private ResultView resultView;
	private AbstractView chartView;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected JComponent buildView() {
		JComponent leftPanel = buildResultPanel();

		// With no main view the result panel is shown alone, without a split pane.
		if (chartView == null) {
			return leftPanel;
		}

		// Both
		JSplitPane splitPane = ComponentFactory.createSplitPane(
				JSplitPane.HORIZONTAL_SPLIT, buildResultPanel(), chartView);
		// The divider is 7 pixels wide and starts 400 pixels from the left, so the result panel
		// opens at that width.
		splitPane.setDividerSize(7);
		splitPane.setDividerLocation(400);
		splitPane.setBorder(new EmptyBorder(0, 0, 0, 0));

		return splitPane;
	}

	protected abstract String getChartPanelTitle();

	/**
	 * @return the resultView
	 */
	public ResultView getResultView() {
		return resultView;
	}

	/**
	 * @return the main view
	 */
	public AbstractView getMainView() {
		return chartView;
	}

	/**
	 * Panel for setting up name filter and result creation
	 * 
	 * @return JPanel to be displayed on screen
	 */
	protected JComponent buildResultPanel() {
		// One column of at least 100dlu that grows; row 1 grows to hold the result view, rows 3 to
		// 9 hold the search separator, the name label and field, then the type label and combo
		// box, with 3dlu rows as gaps.
		FormLayout layout = new FormLayout("100dlu:grow",
				"1dlu:grow,3dlu,pref,3dlu,pref,pref,3dlu,pref,pref");
		final PanelBuilder builder = new BelbezoPanelBuilder(layout,
				new JXPanel());
		CellConstraints cc = new CellConstraints();

		builder.add(resultView, cc.xy(1, 1, "f,f"));
		builder.addSeparator(EcolegoLabels.SEARCH, cc.xy(1, 3));
		builder.addLabel(EcolegoLabels.NAME, cc.xy(1, 5));
		builder.add(resultView.getFilterView().getNameTextField(),
				cc.xy(1, 6, "f,t"));

		builder.addLabel(EcolegoLabels.TYPE, cc.xy(1, 8));
		builder.add(resultView.getFilterView().getTypeComboBox(),
				cc.xy(1, 9, "f,t"));

		// Each call to buildResultPanel attaches a newly created factory from the subclass.
		resultView.setPopupMenuFactory(createPopupMenuFactory());

		return PlayerDefaults.getDefaults().configurePanel(builder);
	}

	protected abstract IPopupMenuFactory createPopupMenuFactory();

	/**
	 * Initialize view components of the content panel
	 */
	@Override
	protected void createContent() {
		resultView = new ResultView();

		Sizes.dialogUnitYAsPixel(1, resultView);
		// Runs after resultView is assigned; a null return is allowed and makes buildView show the
		// result panel alone.
		chartView = createMainView();
	}

	public abstract AbstractView createMainView();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void notifyProjectChanged(EcolegoProject oldProject,
			EcolegoProject newProject) {

	}

	/**
	 * Looks the key up in the main view's ActionMap, which yields null for an unknown key.
	 */
	protected Action getAction(String key) {
		return chartView.getActionMap().get(key);
	}
}
