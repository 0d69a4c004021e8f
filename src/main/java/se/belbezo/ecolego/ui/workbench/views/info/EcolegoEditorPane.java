package se.belbezo.ecolego.ui.workbench.views.info;

import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JToolTip;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.ui.component.EcolegoToolTip;
import se.belbezo.ecolego.ui.component.ToolTipTextFactory;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.ExtendedToolTipManager;
import se.belbezo.facilialib.gui.workbench.Workbench;

public class EcolegoEditorPane extends JEditorPane {
	
	public EcolegoEditorPane() {
		super();
		init();
	}

	public EcolegoEditorPane(String type, String text) {
		super(type, text);
		init();
	}

	public EcolegoEditorPane(String url) throws IOException {
		super(url);
		init();
	}

	public EcolegoEditorPane(URL initialPage) throws IOException {
		super(initialPage);
		init();
	}

	/**
	 * Every constructor ends here, so tooltips work whichever constructor is used.
	 */
	private void init(){
		ExtendedToolTipManager.sharedInstance().registerComponent(this);
	}

	@Override
	public JToolTip createToolTip(){
		// The tooltip comes from a shared instance and is bound to this pane again on each call.
		JToolTip tip = EcolegoToolTip.instance();
		tip.setComponent(this);
		return tip;
	}
	
	@Override
	public String getToolTipText(MouseEvent me){
		int cursor = viewToModel(me.getPoint());
		if(cursor!=-1) {
			// Precondition: the pane must hold a DefaultStyledDocument, such as an HTML document,
			// or this cast throws.
			DefaultStyledDocument document = (DefaultStyledDocument)getDocument();
			Element element = document.getCharacterElement(cursor);
			AttributeSet set;
			if (element instanceof AttributeSet &&
					(set = (AttributeSet)((AttributeSet)element).getAttribute(HTML.Tag.A )) != null){
				String href =  (String) set.getAttribute(HTML.Attribute.HREF );
				if ( href != null && href.startsWith("ref://ecolego/")){
					String id = href.substring(14);
					EcolegoProject project = (EcolegoProject) Workbench.getSelectionManager().getSelectedProject();
					IDataObject value = project.getDataModel().getFinder().getById(id);
					return value==null ? null : ToolTipTextFactory.getToolTip(value);	
				}
			}
			return null;
		}
		return null;
	}
	
	@Override
	public String getToolTipText() {
		/*
		 * Returning null will result in a closed tooltip if no
		 * text are returned by getToolTipText(MouseEvent)
		 * */
		return null;
	}

}
