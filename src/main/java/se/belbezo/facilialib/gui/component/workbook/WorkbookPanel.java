/*
 * Shows the sheets of a workbook model as tabs in a bottom tabbed pane, keeping them in step both
 * ways. The model also serves as the pane's selection model, and its "sheet-added",
 * "sheet-removed" and "sheet-renamed" events add, remove or retitle tabs through the Handler. With
 * editable tabs, each title is a text field whose edits rename the sheet in the model. A shared
 * silent flag stops a change from echoing back between the two sides. An optional disabled
 * trailing tab holds a button that appends a new sheet.
 */
package se.belbezo.facilialib.gui.component.workbook;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.DocumentAdapter;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.ActionRepository;

public class WorkbookPanel<M> extends AbstractPanel {

	protected JTabbedPane tabbedPane;

	protected IWorkbookModel< M> model;

	protected IWorkbookTabFactory<M> tabFactory;

	private boolean canAdd;

	private boolean tabsEditable;

	/**
	 * Set while either side applies a change, so the event it causes on the other side is ignored;
	 * always reset in a finally block.
	 */
	private boolean silent;

	private Handler handler;

	public WorkbookPanel(boolean canAdd) {
		setCanAdd(canAdd);
	}

	public void setCanAdd(boolean canAdd) {
		this.canAdd = canAdd;
	}

	
	protected void initializer() {
		handler = new Handler();
	}

	@Override
	protected void createComponents() {
		tabbedPane = ComponentFactory.createTabbedPane(JTabbedPane.BOTTOM);

		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		setModel(new AbstractWorkbookModel<M>());

		setWorkbookTabFactory(new DefaultWorkbookTabFactory());

	}

	public void setWorkbookTabFactory(IWorkbookTabFactory factory) {
		this.tabFactory = factory;
	}

	public IWorkbookModel<M> getModel() {
		return model;
	}

	public void setModel(IWorkbookModel<M> model) {
		// Detaches from the previous model first, so an old model no longer drives this pane.
		if (this.model != null) {
			this.model.removePropertyChangeListener(handler);
		}
		this.model = model;
		if (this.model != null) {
			this.model.addPropertyChangeListener(handler);
		}
		// Clears every tab and rebuilds from scratch; the add tab is placed first, so sheets
		// inserted at indices 0 to n-1 push it to the end.
		tabbedPane.removeAll();
		if (canAdd) {
			createAddTabComponent();
		}
		if (model != null) {
			// The workbook model doubles as the pane's selection model, so selecting a tab and the
			// model's selected index are one state.
			tabbedPane.setModel(model);
			for (int i = 0; i < model.getNumberOfSheets(); i++) {
				addTab(i, model.getSheetName(i));
			}

		}
	}

	protected void createAddTabComponent() {

		JPanel emptyP = ComponentFactory.createPanel(new BorderLayout());
		emptyP.setSize(100, 100);
		emptyP.setBackground(Color.green);
		// Placeholder content; the visible part of this tab is the button set as its tab
		// component.
		tabbedPane.addTab("", emptyP);

		AbstractButton addTabB = ComponentFactory.createButton(new AddTabAction());

		addTabB.setContentAreaFilled(false);
		addTabB.setFocusable(false);
		addTabB.setBorderPainted(false);
		addTabB.setPreferredSize(new Dimension(16, 16));
		addTabB.setSize(new Dimension(16, 16));
		int i = tabbedPane.getTabCount() - 1;
		tabbedPane.setTabComponentAt(i, addTabB);
		// Disabled so the placeholder tab cannot be selected; clicks reach the button instead.
		tabbedPane.setEnabledAt(i, false);
	}

	protected JPanel createView() {
		JPanel panel = ComponentFactory.createPanel(new BorderLayout());
		panel.add(tabbedPane);
		return panel;
	}

	public boolean isTabsEditable() {
		return tabsEditable;
	}

	public void setTabsEditable(boolean tabsEditable) {
		this.tabsEditable = tabsEditable;
	}

	private void removeTab(int index) {
		tabbedPane.removeTabAt(index);
	}

	@SuppressWarnings("serial")
	private void addTab(final int index, final String title) {
		Component sheetComponent = tabFactory.createComponent(this, index, title);
		if (tabsEditable) {
			// The title is left null because the text field set as tab component shows it.
			tabbedPane.insertTab(null, null, sheetComponent, null, index);
			final JTextField textField = ComponentFactory.createTextField(title);
			textField.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			textField.setOpaque(false);
			// Preferred width is the text's width plus two pixels.
			Dimension expanded = textField.getPreferredSize();
			expanded.width += 2;
			textField.setPreferredSize(new Dimension(expanded));
			textField.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// The tab's current index is looked up on each click, since inserts and
					// removals can shift it after creation.
					WorkbookPanel.this.model.setSelectedIndex(tabbedPane.indexOfTabComponent(textField));
				}
			});
			textField.getDocument().addDocumentListener(new DocumentAdapter() {
				public void handleChange(DocumentEvent e) {
					if (!silent) {
						WorkbookPanel.this.silent = true;
						try{
							tabbedPane.revalidate();
							// Clearing the fixed size makes getPreferredSize measure the new text
							// again instead of returning the old fixed size.
							textField.setPreferredSize(null);
						Dimension expanded = textField.getPreferredSize();
						expanded.width += 2;
						textField.setPreferredSize(expanded);
						// The model fires "sheet-renamed" here, which the Handler ignores because
						// silent is set.
						WorkbookPanel.this.model.setSheetName(tabbedPane.indexOfTabComponent(textField), textField.getText());
						}finally{
							WorkbookPanel.this.silent = false;
						}
						
					}

				}

			});
			tabbedPane.setTabComponentAt(index, textField);
			tabbedPane.setSelectedIndex(index);
		} else {
			tabbedPane.insertTab(title, null, sheetComponent, null, index);
		}
	}

	public int getSelectedSheet() {
		return tabbedPane.getSelectedIndex();
	}

	public static void main(String[] args) {
		WorkbookPanel<String> panel1 = new WorkbookPanel<String>(true);
		WorkbookPanel<String> panel2 = new WorkbookPanel<String>(true);
		panel2.setTabsEditable(true);
		AbstractWorkbookModel<String> model = new AbstractWorkbookModel<String>();

		panel1.setModel(model);
		panel2.setModel(model);

		GUIUtil.showPanel( new JSplitPane(JSplitPane.VERTICAL_SPLIT, panel1.getView(), panel2.getView()));

	}

	public class AddTabAction extends AbstractAction {
		public AddTabAction() {
			ActionRepository.decorate(this, "CreateAction");
			putValue(Action.NAME, "");
		}

		public void actionPerformed(ActionEvent e) {
			// Appends at the end with a name from its index, e.g. with two sheets it adds "Sheet
			// 2" at index 2; the new tab appears through the model's "sheet-added" event.
			int index = model.getNumberOfSheets();
			model.addSheet(index, "Sheet " + index);

		}
	}

	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}


	public Component getComponentAt(int index) {
		Component c = tabbedPane.getComponentAt(index);
		// Sheet components wrapped in a scroll pane are unwrapped, so callers get the viewport's
		// view.
		if(c instanceof JScrollPane){			
			c = ((JScrollPane)c).getViewport().getView();
		}
		return c;
	}

	private class Handler implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {

			// Events raised while this panel is itself updating the model are skipped.
			if (!silent) {
				try {
					silent = true;
					String name = evt.getPropertyName();
					if ("sheet-added".equals(name)) {
						int index = ((IndexedPropertyChangeEvent) evt).getIndex();
						addTab(index, (String) evt.getNewValue());
					} else if ("sheet-removed".equals(name)) {
						int index = ((IndexedPropertyChangeEvent) evt).getIndex();
						removeTab(index);
					} else if ("sheet-renamed".equals(name)) {
						int index = ((IndexedPropertyChangeEvent) evt).getIndex();
						String title = (String) evt.getNewValue();
						// Editable tabs show their title in a text field, so renaming sets its
						// text; silent stays set, so the field's listener does not write the name
						// back.
						if (tabsEditable) {
							JTextField textField = (JTextField) tabbedPane.getTabComponentAt(index);
							textField.setText(title);
						}
						else{
							tabbedPane.setTitleAt(index,title);
						}
					}
				} finally {
					silent = false;
				}
			}

		}

		public Handler() {
			super();
		}

	}

}
