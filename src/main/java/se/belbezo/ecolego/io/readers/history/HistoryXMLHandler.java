/*
 * Rebuilds a ChangeTracker's edit history from XML edit elements, which may nest. Each opening
 * edit element pushes a new Edit, CompoundEdit or IndexedEdit onto a stack, and child elements
 * closing inside it set fields on the edit at the top. When an edit element closes, its edit is
 * popped and added to the enclosing compound edit, or to the tracker when no edit encloses it.
 * init must run first, since it sets the tracker and creates the stack.
 */
package se.belbezo.ecolego.io.readers.history;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import se.belbezo.ecolego.domain.model.ChangeTracker;
import se.belbezo.ecolego.domain.model.ChangeTracker.CompoundEdit;
import se.belbezo.ecolego.domain.model.ChangeTracker.Edit;
import se.belbezo.ecolego.domain.model.ChangeTracker.Edit.Type;
import se.belbezo.ecolego.domain.model.ChangeTracker.IndexedEdit;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.io.readers.BasicXMLHandler;
import se.belbezo.facilialib.util.StringUtil;

public class HistoryXMLHandler extends BasicXMLHandler<ChangeTracker> {

  /** The underlying model */
  private ChangeTracker tracker;

  /** A stack of current edits */
  private Stack<Edit> edits;

  //
  // Init
  //

  /**
   * Init.
   */
  @Override
  public void init(ChangeTracker tracker) {
    this.tracker = tracker;
    this.edits = new Stack<Edit>();
  }

  //
  // BasicXMLHandler
  //

  @Override
  public void startElement(String namespaceURI, String lName, String qName, Attributes attrs)
    throws SAXException {
    if (qName.equals("edit")) {
      String type = attrs.getValue("type");

      // new Edit, CompoundEdit or IndexedEdit depending on attribute value
      Edit edit = null;
      // A missing type attribute gives a plain edit; compound and indexed name the two subclasses.
      if (type == null) {
        edit = new Edit();
      } else if ("compound".equals(type)) {
        edit = new CompoundEdit();
      } else if ("indexed".equals(type)) {
        edit = new IndexedEdit();
      }
      
      edits.push(edit);
    }
  }

  @Override
  public void endElement(String namespaceURI, String sName, String qName) throws SAXException {
    super.endElement(namespaceURI, sName, qName);

    // Elements that close outside any edit are ignored.
    if (edits.size() > 0) {
      Edit currentEdit = edits.peek();

      if (qName.equals("property")) {
        currentEdit.setProperty(getLastChars());
      } else if (qName.equals("time")) {
        currentEdit.setTime(getLastLong());
      } else if (qName.equals("message")) {
        currentEdit.setMessage(getLastChars());
      } else if (qName.equals("old-value")) {
        currentEdit.setOldValue(getLastChars());
      } else if (qName.equals("new-value")) {
        currentEdit.setNewValue(getLastChars());
      } else if (qName.equals("type")) {
        String type = getLastChars();
        // Empty type text leaves the edit's type unset; any other text must match a Type constant
        // name exactly, or valueOf throws.
        if (!StringUtil.isEmpty(type)) {
          currentEdit.setType(Type.valueOf(getLastChars()));
        }
      } else if (qName.equals("source")) {
        currentEdit.setSource(GUID.create(getLastChars()));
      } else if (qName.equals("message")) {
        currentEdit.setMessage(getLastChars());
      } else if (qName.equals("indices")) {
        // Indices are comma-separated GUID strings, e.g. two ids joined by a comma give a
        // two-element array; the top edit must be an IndexedEdit for the cast below to work.
        String[] indexStrings = StringUtil.split(',', getLastChars());
        GUID[] guids = new GUID[indexStrings.length];
        for (int i = 0; i < indexStrings.length; i++) {
          guids[i] = GUID.create(indexStrings[i]);
        }
        ((IndexedEdit) currentEdit).setIndices(guids);
      } else if (qName.equals("edit")) {
        // Edit finished, pop stack
        edits.pop();

        // Add edit either to it's parent or as a top-level edit
        if (edits.size() > 0) {
          ((CompoundEdit) edits.peek()).add(currentEdit);
        } else {
          // Only edits with no enclosing edit reach the tracker directly. Nested ones reach it
          // through their parent, which must be a CompoundEdit for the cast above.
          tracker.addEdit(currentEdit);
        }
      }
    }
    clearLastChars();
  }
}
