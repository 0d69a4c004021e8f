/*
 * Block that keeps an ordered list of interface-object GUIDs and, for each of them, two Boolean
 * flags stating whether multiple connections and automatic connections are allowed. The list and
 * both flag maps are created lazily on first access. Every change to the list replaces it with a
 * fresh copy. It also keeps the maps keyed by exactly the listed GUIDs, with new ones defaulting
 * to TRUE, and fires an interface-objects event that carries the old and new lists.
 */
package se.belbezo.ecolego.domain;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import se.belbezo.ecolego.domain.block.AbstractBlock;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IModelInterface;
import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.ISubSystem;

public abstract class AbstractModelInterfaceBlock extends AbstractBlock implements IComponent, IModelInterface {
    private List<GUID> modelOutputs;
    /**
     * IdentityHashMap compares keys by reference, so a flag is found only through the same GUID
     * instance that stored it, while list membership checks use equals.
     */
    private Map<GUID, Boolean> allowMultipleConnections;
    private Map<GUID, Boolean> allowAutoConnections;

    public AbstractModelInterfaceBlock(AbstractModelInterfaceBlock v) {
        super(v);
    }

    public AbstractModelInterfaceBlock(String name, ISubSystem subSystem) {
        this(GUID.create(), name, subSystem);
    }

    public AbstractModelInterfaceBlock(GUID guid, String name, ISubSystem subSystem) {
        super(guid, name, subSystem);
    }

    @Override
    public List<GUID> getInterfaceObjects() {
        if (modelOutputs == null) {
            modelOutputs = new ArrayList<GUID>();
        }
        return modelOutputs;
    }

    public Map<GUID, Boolean> getAllowMultipleConnections() {
        if (allowMultipleConnections == null) {
            allowMultipleConnections = new IdentityHashMap<GUID, Boolean>();
        }
        return allowMultipleConnections;
    }

    public Map<GUID, Boolean> getAllowAutoConnections() {
        if (allowAutoConnections == null) {
            allowAutoConnections = new IdentityHashMap<GUID, Boolean>();
        }
        return allowAutoConnections;
    }

    @Override
    public void setInterfaceObjects(List<GUID> guids) {
        List<GUID> old = getInterfaceObjects();
        // Copying keeps the caller's list, and the previous list passed to listeners as the old
        // value, unaffected by later edits.
        modelOutputs = new ArrayList<GUID>(guids);

        // Example: with old [a, b] and new [b, c], b keeps its flags, c gets TRUE for both flags,
        // and a loses both entries.
        for (GUID guid : guids) {
            if (!getAllowMultipleConnections().containsKey(guid)) {
                getAllowMultipleConnections().put(guid, Boolean.TRUE);
            }
        }
        for (GUID oldGUID : old) {
            if (!guids.contains(oldGUID)) {
                getAllowMultipleConnections().remove(oldGUID);
            }
        }
        for (GUID guid : guids) {
            if (!getAllowAutoConnections().containsKey(guid)) {
                getAllowAutoConnections().put(guid, Boolean.TRUE);
            }
        }
        for (GUID oldGUID : old) {
            if (!guids.contains(oldGUID)) {
                getAllowAutoConnections().remove(oldGUID);
            }
        }
        firePropertyChange("interface-objects", old, modelOutputs);
    }

    @Override
    public void addInterfaceObject(GUID guid) {
        List<GUID> old = getInterfaceObjects();
        // A GUID that is already listed is ignored and no event fires; a new one gets both flags
        // set to TRUE.
        if (old.contains(guid)) {
            return;
        }
        modelOutputs = new ArrayList<GUID>(old);
        modelOutputs.add(guid);
        getAllowMultipleConnections().put(guid, Boolean.TRUE);
        getAllowAutoConnections().put(guid, Boolean.TRUE);

        firePropertyChange("interface-objects", old, modelOutputs);
    }

    @Override
    public void removeInterfaceObject(GUID guid) {
        List<GUID> old = getInterfaceObjects();
        // An event fires even when the GUID was not listed.
        modelOutputs = new ArrayList<GUID>(old);
        modelOutputs.remove(guid);
        getAllowMultipleConnections().remove(guid);
        getAllowAutoConnections().remove(guid);
        firePropertyChange("interface-objects", old, modelOutputs);
    }

    @Override
    public void update(Object o) throws PropertyVetoException {
        super.update(o);
        if (o instanceof AbstractModelInterfaceBlock) {
            AbstractModelInterfaceBlock m = (AbstractModelInterfaceBlock) o;
            // The list is copied first, which gives new GUIDs the default TRUE flags; each flag is
            // then overwritten with the other block's value.
            setInterfaceObjects(m.getInterfaceObjects());
            for (GUID guid : m.getInterfaceObjects()) {
                setAllowAutoConnections(guid, m.isAllowAutoConnections(guid));
                setAllowMultipleConnections(guid, m.isAllowMultipleConnections(guid));
            }
        }
    }

    @Override
    public Boolean isAllowMultipleConnections(GUID guid) {

        // Returns null for a GUID that has no stored flag.
        return getAllowMultipleConnections().get(guid);
    }

    @Override
    public void setAllowMultipleConnections(GUID guid, boolean allow) {
        getAllowMultipleConnections().put(guid, allow);
    }

    @Override
    public Boolean isAllowAutoConnections(GUID guid) {

        return getAllowAutoConnections().get(guid);
    }

    @Override
    public void setAllowAutoConnections(GUID guid, boolean allow) {
        getAllowAutoConnections().put(guid, allow);
    }

}
