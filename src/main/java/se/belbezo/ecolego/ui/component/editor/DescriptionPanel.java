/*
 * Wraps an Ekit HTML editor in a panel that edits a rich-text description: setText wraps body
 * markup in an html/body shell and hands it to Ekit, and getText reads the body back out.
 * createActions builds the formatting, clipboard, undo/redo, list, link and heading actions and
 * records which style attribute each one mirrors. createToolBar then lays out buttons for those
 * actions. A caret listener keeps each style button's selected state in step with the text at the
 * caret, and a mouse-motion listener shows link targets as tooltips. ekit is created in
 * initializer(), and createComponents and the undo/redo and list actions all read it, so it must
 * exist before they run.
 */
package se.belbezo.ecolego.ui.component.editor;

import com.hexidec.ekit.EkitCore;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.presentation.DefaultDocument;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.gui.component.AbstractPanel;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.util.AbstractStateAction;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.workbench.ActionRepository;
import se.belbezo.facilialib.gui.workbench.Workbench;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.facilialib.util.HTMLUtil;

public class DescriptionPanel extends AbstractPanel {

  /**
   * Maps a style key (a StyleConstants attribute, or HTML.Tag.H2 for headings) to the action whose
   * selected state StyleButtonHandler sets from the text at the caret.
   */
  private Map<Object, AbstractStateAction> actionToStyle;

  /**
   * Keys under which the actions are stored in the panel's action map; createToolBar looks the
   * buttons up by these same keys.
   */
  private static final Object ACTION_BOLD = "html-bold-action";
  private static final Object ACTION_ITALIC = "html-italic-action";
  private static final Object ACTION_UNDERLINE = "underline";
  private static final Object ACTION_INSERT_LINK = "insert-link";
  private static final Object ACTION_HEADER = "header";
  private static final Object ACTION_UNDO = "undo";
  private static final Object ACTION_REDO = "redo";
  private static final Object ACTION_CUT = "cut";
  private static final Object ACTION_COPY = "copy";
  private static final Object ACTION_PASTE = "paste";
  private static final Object ACTION_CREATE_UNORDERED_LIST = "create-unordered-list";
  private static final Object ACTION_CREATE_ORDERED_LIST = "create-ordered-list";
  private static final Object ACTION_SUPERSCRIPT = "superscript";
  private static final Object ACTION_STRIKETHROUGH = "strikethrough";
  private static final Object ACTION_SUBSCRIPT = "subscript";

  /**
   * Only read when the link dialog opens; dispose() clears it.
   */
  private EcolegoProject project;
  private EkitCore ekit;
  private JTextPane textPane;

  /**
   * Ekit core with the Enter-key-as-break option switched on at construction.
   */
  public class EcolegoEkitCore extends EkitCore {
    public EcolegoEkitCore() {
      super();
      setEnterKeyIsBreak(true);
    }
  }

  /**
   * Wraps a plain Swing editor-kit action in an AbstractStateAction so it carries a selected state
   * the caret handler can set, while a click is forwarded unchanged to the wrapped action.
   */
  public class DelegateStyleAction extends AbstractStateAction {
    private final Action action;

    public DelegateStyleAction(String key, Action action) {
      super(key);
      this.action = action;
    }

    public void actionPerformed(ActionEvent e) {
      action.actionPerformed(e);
    }
  }

  /**
   * Must run before createComponents and createActions, which both read ekit.
   */
  public void initializer() {
    ekit = new EcolegoEkitCore();
  }

  /**
   * textPane is set in createComponents, so that must already have run for the scroll pane to wrap
   * a real component.
   */
  protected JPanel createView() {
    JPanel view = ComponentFactory.createPanel(new BorderLayout());
    JComponent scrollPane = ComponentFactory.createScrollPane(textPane);
    view.add(scrollPane, BorderLayout.CENTER);
    return view;
  }

  protected int getToolBarLocation() {
    return SwingConstants.BOTTOM;
  }

  /**
   * Only toggles editability of the text pane; super.setEnabled is not called, so the panel's own
   * enabled state stays as it was.
   */
  @Override
  public void setEnabled(boolean editable) {
    textPane.setEditable(editable);
  }

  /**
   * Each style action goes into two places: the action map under its ACTION_ key, for toolbar
   * lookup, and actionToStyle under its attribute, for caret-driven selection. The subscript,
   * superscript, strikethrough and header entries are read back from the map and cast, so they
   * must be put first. If stealAction returns null, ActionMap.put with a null value removes that
   * key instead of storing anything.
   */
  @Override
  protected void createActions() {

    actionToStyle = new HashMap<Object, AbstractStateAction>();

    AbstractStateAction boldAction = new DelegateStyleAction("BoldAction", new StyledEditorKit.BoldAction());
    getActionMap().put(ACTION_BOLD, boldAction);
    actionToStyle.put(StyleConstants.Bold, boldAction);

    AbstractStateAction italicAction = new DelegateStyleAction("ItalicAction", new StyledEditorKit.ItalicAction());
    getActionMap().put(ACTION_ITALIC, italicAction);
    actionToStyle.put(StyleConstants.Italic, italicAction);

    AbstractStateAction underlineAction = new DelegateStyleAction("UnderlineAction", new StyledEditorKit.UnderlineAction());
    getActionMap().put(ACTION_UNDERLINE, underlineAction);
    actionToStyle.put(StyleConstants.Underline, underlineAction);

    getActionMap().put(ACTION_SUBSCRIPT, new SubscriptAction());
    actionToStyle.put(StyleConstants.Subscript, (AbstractStateAction) getActionMap().get(ACTION_SUBSCRIPT));

    getActionMap().put(ACTION_SUPERSCRIPT, new SuperscriptAction());
    actionToStyle.put(StyleConstants.Superscript, (AbstractStateAction) getActionMap().get(ACTION_SUPERSCRIPT));

    getActionMap().put(ACTION_STRIKETHROUGH, new StrikethroughAction());
    actionToStyle.put(StyleConstants.StrikeThrough, (AbstractStateAction) getActionMap().get(ACTION_STRIKETHROUGH));

    // Undo/redo and the list actions are taken from Ekit's own private fields, so they share
    // Ekit's undo history and list handling.
    getActionMap().put(ACTION_UNDO, stealAction("undoAction", "UndoAction"));
    getActionMap().put(ACTION_REDO, stealAction("redoAction", "RedoAction"));
    // Each clipboard action carries both a Swing editor-kit action and the Ekit command name to
    // fall back on.
    getActionMap().put(ACTION_CUT, new ClipboardAction("CutAction", "Cut", new DefaultEditorKit.CutAction()));
    getActionMap().put(ACTION_COPY, new ClipboardAction("CopyAction", "Copy", new DefaultEditorKit.CopyAction()));
    getActionMap().put(ACTION_PASTE, new ClipboardAction("PasteAction", "Paste", new DefaultEditorKit.PasteAction()));
    getActionMap().put(ACTION_CREATE_UNORDERED_LIST, stealAction("actionListUnordered", "UnorderedListAction"));
    getActionMap().put(ACTION_CREATE_ORDERED_LIST, stealAction("actionListOrdered", "OrderedListAction"));
    getActionMap().put(ACTION_INSERT_LINK, new InsertLinkAction());
    getActionMap().put(ACTION_HEADER, new HeaderAction());
    // Heading state is keyed by the tag itself and is tested against the paragraph name, not
    // against a character attribute.
    actionToStyle.put(HTML.Tag.H2, (AbstractStateAction) getActionMap().get(ACTION_HEADER));

    // Called last, after every entry above is in the action map.
    super.createActions();
  }

  /**
   * Buttons are grouped as clipboard, history, character styles, link and heading, then lists.
   * Every button is built from the action map, so createActions must have filled it.
   */
  protected JToolBar createToolBar() {
    JToolBar bar = ComponentFactory.createToolBar();

    bar.add(ComponentFactory.createTinyToolBarButton(getActionMap().get(ACTION_CUT)));
    bar.add(ComponentFactory.createTinyToolBarButton(getActionMap().get(ACTION_COPY)));
    bar.add(ComponentFactory.createTinyToolBarButton(getActionMap().get(ACTION_PASTE)));

    bar.addSeparator();

    bar.add(ComponentFactory.createTinyToolBarButton(getActionMap().get(ACTION_UNDO)));
    bar.add(ComponentFactory.createTinyToolBarButton(getActionMap().get(ACTION_REDO)));

    bar.addSeparator();

    bar.add(ComponentFactory.createTinyToolBarButton(getActionMap().get(ACTION_BOLD)));
    bar.add(ComponentFactory.createTinyToolBarButton(getActionMap().get(ACTION_ITALIC)));
    bar.add(ComponentFactory.createTinyToolBarButton(getActionMap().get(ACTION_UNDERLINE)));
    bar.add(ComponentFactory.createTinyToolBarButton(getActionMap().get(ACTION_SUBSCRIPT)));
    bar.add(ComponentFactory.createTinyToolBarButton(getActionMap().get(ACTION_SUPERSCRIPT)));
    bar.add(ComponentFactory.createTinyToolBarButton(getActionMap().get(ACTION_STRIKETHROUGH)));

    bar.addSeparator();

    bar.add(ComponentFactory.createTinyToolBarButton(getActionMap().get(ACTION_INSERT_LINK)));
    bar.add(ComponentFactory.createTinyToolBarButton(getActionMap().get(ACTION_HEADER)));

    bar.addSeparator();

    bar.add(ComponentFactory.createTinyToolBarButton(getActionMap().get(ACTION_CREATE_ORDERED_LIST)));
    bar.add(ComponentFactory.createTinyToolBarButton(getActionMap().get(ACTION_CREATE_UNORDERED_LIST)));
    return bar;
  }

  /**
   * Returns only the body markup Ekit holds, passed through HTMLUtil.trim, so it pairs with
   * setText, which adds the html/body shell.
   */
  public String getText() {
    return HTMLUtil.trim(ekit.getDocumentBody());
  }

  public JTextPane getTextPane() {
    return textPane;
  }

  /**
   * A null text gives an empty body rather than an exception, e.g. setText(null) loads
   * "<html><body></body></html>".
   */
  public void setText(String text) {

    StringBuilder inHtml = new StringBuilder("<html><body>");
    if (text != null) {
      inHtml.append(text);
    }
    inHtml.append("</body></html>");

    ekit.setDocumentText(inHtml.toString());
  }

  /**
   * Takes the pane Ekit already owns instead of creating one, so edits go straight into Ekit's
   * document.
   */
  protected void createComponents() {
    textPane = ekit.getTextPane();
    textPane.addMouseMotionListener(new ToolTipHandler());
    // Makes the pane's own font and foreground apply to text that sets neither in its styles.
    textPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
    textPane.addCaretListener(new StyleButtonHandler());
  }

  /**
   * Redirected to the text pane so listeners see focus changes of the editing area rather than of
   * the wrapping panel.
   */
  public void addFocusListener(FocusListener listener) {
    textPane.addFocusListener(listener);
  }

  public void removeFocusListener(FocusListener listener) {
    textPane.removeFocusListener(listener);
  }

  public void setProject(EcolegoProject project) {
    this.project = project;
  }

  public void dispose() {
    project = null;
  }

  /**
   * Maps the mouse position to a document offset and looks for an anchor attribute there. A file
   * URL shows only its file name, e.g. "file:/data/report.pdf" gives "report.pdf", and any other
   * URL shows its host. Any href the URL constructor rejects clears the tooltip, as does text with
   * no anchor.
   */
  public class ToolTipHandler extends MouseMotionAdapter {
    public void mouseMoved(MouseEvent e) {
      Point p = e.getPoint();
      int caret = textPane.viewToModel(p);
      StyledDocument doc = textPane.getStyledDocument();
      AttributeSet set = doc.getCharacterElement(caret).getAttributes();

      Object anchor = set.getAttribute(HTML.Tag.A);
      if (anchor != null) {
        // Anchors are stored as an attribute set held under the HTML.Tag.A key; InsertLinkAction
        // builds links in this same nested shape.
        SimpleAttributeSet hrefAttr = (SimpleAttributeSet) anchor;
        String href = (String) hrefAttr.getAttribute(HTML.Attribute.HREF);
        try {
          URL url = new URL(href);
          String toolTip = null;
          if ("file".equals(url.getProtocol())) {
            toolTip = new File(url.getFile()).getName();
          } else {
            toolTip = url.getHost();
          }
          textPane.setToolTipText(toolTip);
        } catch (MalformedURLException e1) {
          textPane.setToolTipText(null);
        }
      } else {
        textPane.setToolTipText(null);
      }
      super.mouseMoved(e);
    }
  }

  public class InsertLinkAction extends AbstractAction {

    public InsertLinkAction() {
      putValue("SmallIcon", Resources.getImageIcon("se/belbezo/ecolego/resources/images/toolbar/small/Link16.png"));
    }

    public void actionPerformed(ActionEvent e) {
      Window window = getWindow();
      if (window == null) {
        window = Workbench.getFrame();
      }

      AddLinkDialog dialog = null;
      // AddLinkDialog has separate constructors for Frame and Dialog owners, so the owner's type
      // picks the one used.
      if (window instanceof Frame) {
        dialog = new AddLinkDialog((Frame) window);
      } else {
        dialog = new AddLinkDialog((Dialog) window);
      }

      dialog.showDialog(project);

      Object selectedObject = dialog.getSelectedObject();
      if (selectedObject != null) {

        String url = "";
        if (selectedObject instanceof File) {
          try {
            url = ((File) selectedObject).toURI().toURL().toString();
          } catch (MalformedURLException e1) {
            e1.printStackTrace();
          }
        } else if (selectedObject instanceof URL) {
          url = selectedObject.toString();
        } else if (selectedObject instanceof DefaultDocument) {
          url = "doc://" + selectedObject.toString();
        } else if (selectedObject instanceof IDataObject){
          url = "ref://ecolego/"+((IDataObject) selectedObject).getId();
        }
        SimpleAttributeSet hrefAttr = new SimpleAttributeSet();
        hrefAttr.addAttribute(HTML.Attribute.HREF, url);

        SimpleAttributeSet attrs = new SimpleAttributeSet();
        attrs.addAttribute(HTML.Tag.A, hrefAttr);

        // Example: with the caret at 10 and link text "Report", characters 10 to 15 get the
        // anchor, a plain space goes in at 16, and the caret ends at 17.
        int caretPos = textPane.getCaretPosition();
        StyledDocument doc = textPane.getStyledDocument();
        try {

          // Read before inserting so the space after the link can reuse the surrounding style
          // instead of extending the link.
          AttributeSet origAttrs = doc.getCharacterElement(caretPos).getAttributes();

          String linkText = dialog.getLinkText();
          doc.insertString(caretPos, linkText, null);
          // replace is false, so the anchor is added on top of whatever styling the inserted text
          // picked up.
          doc.setCharacterAttributes(caretPos, linkText.length(), attrs, false);

          doc.insertString(caretPos + linkText.length(), " ", origAttrs);

          textPane.setCaretPosition(caretPos + linkText.length() + 1);
          textPane.requestFocus();
        } catch (BadLocationException e1) {
          e1.printStackTrace();
        }
      }
      // Runs whether or not an object was chosen, so the dialog is released on cancel too.
      dialog.dispose();
    }
  }

  /**
   * Reads the character before the caret, index - 1, because that is the text whose style
   * continues at the caret. At offset 0 no button state changes. Example: with the caret at 5
   * after a bold "Hello", character 4 has Bold set to TRUE, so the bold action becomes selected.
   */
  public class StyleButtonHandler implements CaretListener {
    public void caretUpdate(CaretEvent e) {
      int index = e.getDot();
      if (index > 0) {

        StyledDocument doc = textPane.getStyledDocument();
        AttributeSet set = doc.getCharacterElement(index - 1).getAttributes();
        AttributeSet pset = doc.getParagraphElement(index - 1).getAttributes();


        for (Object attribute : actionToStyle.keySet()) {
          AbstractStateAction action = actionToStyle.get(attribute);

          // An identity test is enough because HTML.Tag constants are single shared instances.
          if (attribute == HTML.Tag.H2) {
            action.setSelected(pset.containsAttribute(StyleConstants.NameAttribute, attribute));
          } else {
            action.setSelected(set.containsAttribute(attribute, Boolean.TRUE));
          }
        }
      }
    }
  }

  public static void main(String[] args) throws Exception {
    Initializer.init(false);
    final DescriptionPanel panel = new DescriptionPanel();

    GUIUtil.showPanel(panel.getView());

  }

  /**
   * Base for toggles that set a character attribute: it copies the pane's input attributes, lets
   * apply() change the copy according to isSelected(), and writes the result back with replace
   * true.
   */
  public class CharacterStyleAction extends AbstractStateAction {

    private final Object attribute;

    public CharacterStyleAction(String key, Object attribute) {
      super(key);
      this.attribute = attribute;
    }

    public Object getAttribute() {
      return attribute;
    }

    public void actionPerformed(ActionEvent ae) {
      SimpleAttributeSet sasText = new SimpleAttributeSet(getTextPane().getInputAttributes());
      apply(sasText, isSelected());
      setCharacterAttributes(sasText, true);
    }

    protected void apply(SimpleAttributeSet sasText, boolean selected) {
    }


    /**
     * With a selection, the range is restyled, e.g. selection 3 to 8 sets 5 characters. In every
     * case the kit's input attributes are updated, so text typed next gets the new style even with
     * no selection.
     */
    protected void setCharacterAttributes(AttributeSet attr, boolean replace) {
      // Get start and end selection
      int selectionStart = textPane.getSelectionStart();
      int selectionEnd = textPane.getSelectionEnd();
      // If there is selection
      if (selectionStart != selectionEnd) {
        // Get the selection and modify it using our new attribute set
        StyledDocument doc = (StyledDocument) textPane.getDocument();
        doc.setCharacterAttributes(selectionStart, selectionEnd - selectionStart, attr, replace);
      }
      // Get the editor kit for this text pane
      StyledEditorKit k = (StyledEditorKit) textPane.getEditorKit();
      // Get the input attribute set from the editor kit
      MutableAttributeSet inputAttributes = k.getInputAttributes();
      // Clear fields from old attrs that might not exist in newAttributes
      if (replace) {
        // Clearing first makes attr the whole new input set; since attr began as a copy of the old
        // input attributes, only the toggled attribute actually changes.
        inputAttributes.removeAttributes(inputAttributes);
      }
      // Add the new stuff
      inputAttributes.addAttributes(attr);
    }
  }

  public class SubscriptAction extends CharacterStyleAction {
    public SubscriptAction() {
      super("SubscriptAction", StyleConstants.Subscript);
    }

    public void apply(SimpleAttributeSet sasText, boolean selected) {
      // Drops any CSS vertical-align copied from the input attributes, so only the StyleConstants
      // flag decides the vertical position.
      sasText.removeAttribute(CSS.Attribute.VERTICAL_ALIGN);
      if (isSelected()) {
        StyleConstants.setSubscript(sasText, true);
      } else {
        StyleConstants.setSubscript(sasText, false);
      }
    }
  }


  public class SuperscriptAction extends CharacterStyleAction {
    public SuperscriptAction() {
      super("SuperscriptAction", StyleConstants.Superscript);
    }

    public void apply(SimpleAttributeSet sasText, boolean selected) {
      sasText.removeAttribute(CSS.Attribute.VERTICAL_ALIGN);

      if (isSelected()) {
        StyleConstants.setSuperscript(sasText, true);
      } else {
        StyleConstants.setSuperscript(sasText, false);
      }

    }
  }

  public class StrikethroughAction extends CharacterStyleAction {
    public StrikethroughAction() {
      super("StrikethroughAction", StyleConstants.StrikeThrough);
    }

    public void apply(SimpleAttributeSet sasText, boolean selected) {
      if (isSelected()) {
        StyleConstants.setStrikeThrough(sasText, true);
      } else {
        StyleConstants.setStrikeThrough(sasText, false);
      }
    }
  }

  /**
   * Toggles the caret's paragraph between an H2 and a P by changing the paragraph's name
   * attribute. It requires the document to be an HTMLDocument whose paragraph elements are
   * BlockElements.
   */
  public class HeaderAction extends CharacterStyleAction {
    public HeaderAction() {
      super("HeaderAction", HTML.Tag.H2);
    }

    public void actionPerformed(ActionEvent ae) {
      HTMLDocument doc = (HTMLDocument) textPane.getDocument();
      int pos = textPane.getCaretPosition();
      Element paragraph = doc.getParagraphElement(pos);
      HTMLDocument.BlockElement block = (HTMLDocument.BlockElement) paragraph;
      // Starts from a copy of the block's attributes so only the name changes and the paragraph's
      // other attributes are kept.
      SimpleAttributeSet newType = new SimpleAttributeSet(block.getAttributes());



      if (isSelected()) {
         newType.addAttribute(StyleConstants.NameAttribute, getAttribute());

      } else {
        newType.addAttribute(StyleConstants.NameAttribute, HTML.Tag.P);
      }

      // A length of 0 still reaches the paragraph that contains pos; replace is false, so only
      // NameAttribute is overwritten.
      doc.setParagraphAttributes(pos, 0, newType, false);
    }

    @Override
    public void apply(SimpleAttributeSet sasText, boolean selected) {
      if (isSelected()) {
        sasText.addAttribute(getAttribute(), new SimpleAttributeSet());
      } else {
        sasText.removeAttribute(getAttribute());
      }
    }
  }

  /**
   * Uses the Swing editor-kit action when a system clipboard is available, otherwise it sends the
   * stored command name to Ekit with the source and id of the original event.
   */
  private class ClipboardAction extends AbstractAction {

    private final String ekitCommand;
    private final Action editorAction;

    public ClipboardAction(final String key, final String ekitCommand, final Action editorAction) {
      super();
      ActionRepository.decorate(this, key);
      this.ekitCommand = ekitCommand;
      this.editorAction = editorAction;
    }

    public void actionPerformed(final ActionEvent e) {

      final Clipboard sysClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      if (sysClipboard != null) {
        editorAction.actionPerformed(e);
      } else {
        ekit.actionPerformed(new ActionEvent(e.getSource(), e.getID(), ekitCommand));
      }
    }
  }

  /*
  * Steps out from the current EkitCore to its superclass, pulls an AbstractAction
  * from a private field of it, and decorates that action with the given key.
  * Returns reference to the stolen action, or null if it could not be read.
  */
  public Action stealAction(final String fieldName, final String key) {
    // getDeclaredField only sees fields declared on the exact class, so the lookup moves one level
    // up from EcolegoEkitCore to EkitCore. A missing field, or a value that is not an
    // AbstractAction, ends in the catch.
    try {
      // Grab the Action object :
      final Field field = (ekit).getClass().getSuperclass().getDeclaredField(fieldName);
      // The field may have private access, so override "accessible" : 
      field.setAccessible(true);
      // Steal the Action : 
      final AbstractAction action = (AbstractAction) field.get(ekit);
      // The same AbstractAction Ekit holds is decorated in place, so the key-based settings show
      // wherever Ekit uses that action.
      ActionRepository.decorate(action, key);
      return action;
    } catch (Exception exception) {
      // Something went wrong :
      exception.printStackTrace();
    }

    // Didn't work, return nothing :
    return null;
  }

}
