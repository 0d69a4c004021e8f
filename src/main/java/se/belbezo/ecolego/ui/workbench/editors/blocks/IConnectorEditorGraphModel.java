/*
 * Declares the graph model behind a connector editor: source and target subsystems, their entry
 * lists, and operations to check, make, remove and list source-to-target connections.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import java.util.List;
import java.util.Set;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.common.Pair;

public interface IConnectorEditorGraphModel
{
    public ISubSystem getSourceSubSystem();

    public ISubSystem getTargetSubSystem();

    public List<EntryDataObject<?>> getTargets();

    public List<EntryDataObject<?>> getSources();

    public boolean canConnect(EntryDataObject<?> source, EntryDataObject<?> target);

    /**
     * IllegalArgumentException is unchecked, so callers are not forced to catch it.
     */
    public void connect(EntryDataObject<?> source, EntryDataObject<?> target) throws IllegalArgumentException;

    public void disconnect(EntryDataObject<?> source, EntryDataObject<?> target);

    public boolean isConnected(EntryDataObject<?> source, EntryDataObject<?> target);

    /**
     * Each connection comes back as a Pair of entries, gathered in a Set.
     */
    public Set<Pair<EntryDataObject<?>>> getConnections();

    public boolean isValidSource(EntryDataObject<?> source);

    public boolean isValidTarget(EntryDataObject<?> target);
}
