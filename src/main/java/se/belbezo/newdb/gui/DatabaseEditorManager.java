/*
 * Maps domain objects to the editor classes that edit them. The constructor registers one editor
 * class per type code, and getEditor(Object) picks a code with an instanceof chain and passes it
 * to the base class's getEditor(int). The first matching check wins, and an object matching none,
 * including null, falls back to the definition editor.
 */
package se.belbezo.newdb.gui;

import se.belbezo.facilialib.gui.workbench.AbstractEditorManager;
import se.belbezo.facilialib.gui.workbench.IEditor;
import se.belbezo.newdb.domain.DatabaseDefinition;
import se.belbezo.newdb.domain.DatabaseEntry;
import se.belbezo.newdb.domain.DatabaseIndexList;
import se.belbezo.newdb.domain.DatabaseInstance;
import se.belbezo.newdb.domain.DatabaseReference;
import se.belbezo.newdb.gui.editors.entries.DatabaseEntryEditor;
import se.belbezo.newdb.gui.editors.indexlists.DatabaseDependencyEditor;
import se.belbezo.newdb.gui.editors.instances.DatabaseInstanceEditor;
import se.belbezo.newdb.gui.editors.parameters.DatabaseDefinitionEditor;
import se.belbezo.newdb.gui.editors.references.DatabaseReferenceEditor;

public class DatabaseEditorManager extends AbstractEditorManager
{

  /**
   * Private codes linking the installEditor registrations to the lookup in getEditor; each must be
   * distinct or one registration would shadow another.
   */
  private final int TYPE_DEFINITION = 0;
  private final int TYPE_VALUE = 1;
  private final int TYPE_DEPENDENCY = 2;
  private final int TYPE_INSTANCE = 3;
  private final int TYPE_REFERENCE = 4;
  
  public DatabaseEditorManager()
  {
    installEditor(TYPE_DEFINITION, DatabaseDefinitionEditor.class);
    installEditor(TYPE_INSTANCE, DatabaseInstanceEditor.class);
    installEditor(TYPE_VALUE, DatabaseEntryEditor.class);
    installEditor(TYPE_DEPENDENCY, DatabaseDependencyEditor.class);
    installEditor(TYPE_REFERENCE, DatabaseReferenceEditor.class);
  }
  
  @Override
  public IEditor getEditor(Object object)
  {
    // Starting at TYPE_DEFINITION is what sends unmatched objects to the definition editor.
    int type = TYPE_DEFINITION;
    if(object instanceof DatabaseDefinition)
    {
      type=TYPE_DEFINITION;
    } 
    else if(object instanceof DatabaseInstance)
    {
      type = TYPE_INSTANCE;
    }
    else if(object instanceof DatabaseEntry) 
    {
      type =TYPE_VALUE;
    }
    else if(object instanceof DatabaseIndexList)
    {
      type = TYPE_DEPENDENCY;
    }
    else if(object instanceof DatabaseReference)
    {
      type = TYPE_REFERENCE;
    }
    
    return getEditor(type);
  }

  
}
