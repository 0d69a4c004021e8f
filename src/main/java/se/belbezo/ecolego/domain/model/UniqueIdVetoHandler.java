/*
 * Vetoes property changes that would leave a data object with an invalid or clashing name or id.
 * vetoableChange sends model add and replace events, and name, sub-system and namespace changes on
 * single objects, to separate checks. Each check builds the id an object would get with
 * DefaultDataObject.computeId and asks ValidationManager or the model's finder about it. Any
 * problem is thrown as a PropertyVetoException, which under the VetoableChangeListener contract
 * stops the change before it is applied.
 */
package se.belbezo.ecolego.domain.model;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.List;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.block.IComponent;
import se.belbezo.ecolego.domain.block.IConnection;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.common.DefaultDataObject;
import se.belbezo.facilialib.domain.common.DefaultSubSystem;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.model.DataObjectModel;
import se.belbezo.facilialib.domain.validation.ValidationManager;
import se.belbezo.facilialib.resources.Errors;
import se.belbezo.facilialib.util.EventUtil;

/**
 * Responsible for assuring that ID's are unique in the EntryModel or throws an {@link PropertyVetoException}.
 */
public class UniqueIdVetoHandler implements VetoableChangeListener {
    /**
     * EcolegoIndexList is left out of the model branch although it is a DataObjectModel, so its
     * events pass here unchecked. Data object properties other than the three named ones pass
     * without any check.
     */
    @Override
    public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
        Object source = evt.getSource();
        String propertyName = evt.getPropertyName();
        if (source instanceof DataObjectModel && !(source instanceof EcolegoIndexList)) {
            handleAddRemoveAndUpdate(evt); // add | remove | update IDataObject in a DataObjectModel
        } else if (source instanceof IDataObject) {
            if ("name".equals(propertyName)) {
                checkName(evt);
            } else if ("sub-system".equals(propertyName)) {
                checkId(evt);
            } else if ("namespace".equals(propertyName)) {
                checkNamespace(evt);
            }
        }
    }

    /**
     * A null new sub-system skips every check. Otherwise the object's own future id is validated
     * first. A moved sub-system then has the connections of its whole subtree re-checked, while a
     * moved component has only its own output connections re-checked.
     */
    private void checkId(PropertyChangeEvent evt) throws PropertyVetoException {
        IDataObject source = (IDataObject) evt.getSource();
        ISubSystem itsNewSubSystem = (ISubSystem) evt.getNewValue();

        if (itsNewSubSystem != null) {
            String newId = DefaultDataObject.computeId(source.getName(), itsNewSubSystem);
            validateId(evt, source, newId);

            if (source instanceof ISubSystem) {
                new ConnectionIdChecker((ISubSystem) source, newId, evt);
            } else if (source instanceof IComponent) {
                // check moved only
                checkMovedConnections(evt, itsNewSubSystem, (IComponent) source);
            }
        }
    }

    /**
     * Does all its work in the constructor: creating one walks the moved sub-system's tree and
     * throws on the first clash. The fields keep the root, its model's finder and the event for
     * the veto.
     */
    private class ConnectionIdChecker {
        DataModel dataModel;
        ISubSystem root;
        DataObjectFinder finder;
        PropertyChangeEvent evt;

        public ConnectionIdChecker(ISubSystem root, String newId, PropertyChangeEvent evt) throws PropertyVetoException {
            this.root = root;
            this.evt = evt;
            dataModel = DataModel.getDataModel(root);
            finder = dataModel.getFinder();
            check(root, newId);
        }
        /**
         * Each component's output connections get new ids built from newSubSystemId. Then each
         * child sub-system recurses with its own new id, computeId(child name, newSubSystemId), so
         * the whole depth of the tree is covered.
         */
        public void check(ISubSystem subSystem, String newSubSystemId) throws PropertyVetoException {
            List<IComponent> comps = finder.getComponents(subSystem);
            for (IComponent comp : comps) {
                DefaultDataObject.computeId(comp.getName(), newSubSystemId);
                for (IConnection output : finder.getOutputConnections(comp)) { // only need to check outputs, because input will become outputs for the connected component
                    // Only connections whose current id lies outside root's subtree are
                    // re-validated here.
                    if (!DomainUtil.isDescendant(output.getId(), root.getId())) {
                        String newConId = DefaultDataObject.computeId(output.getName(), newSubSystemId);
                        validateId(evt, output, newConId);
                    }
                }
            }
            List<ISubSystem> subs = finder.getSubSystems(subSystem);
            for (ISubSystem sub : subs) {
                String newSubId = DefaultDataObject.computeId(sub.getName(), newSubSystemId);
                check(sub, newSubId);
            }
        }

    }

    /**
     * Each output connection gets its id recomputed under newParent and validated. Any ERROR
     * result vetoes the move.
     */
    private void checkMovedConnections(PropertyChangeEvent evt, ISubSystem newParent, IComponent component) throws PropertyVetoException {
        DataModel dataModel = DataModel.getDataModel(component);
        DataObjectFinder finder = dataModel.getFinder();
        for (IConnection con : finder.getOutputConnections(component)) {
            String newConId = DefaultDataObject.computeId(con.getName(), newParent);
            validateId(evt, con, newConId);
        }
    }

    /**
     * Acts only when the sub-system was a namespace before the change. Its own id and each child's
     * id are then recomputed against computeNamespace(source, true), and any id the finder already
     * holds vetoes. A sub-system with no DataModel is not checked.
     */
    private void checkNamespace(PropertyChangeEvent evt) throws PropertyVetoException {
        ISubSystem source = (ISubSystem) evt.getSource();
        Boolean wasNamespace = (Boolean) evt.getOldValue();

        if (wasNamespace) {
            DataModel dataModel = DataModel.getDataModel(source);
            if (dataModel != null) {
                String namespaceId = DefaultSubSystem.computeNamespace(source, true);
                String newId = DefaultDataObject.computeId(source.getName(), namespaceId);

                if (dataModel.getFinder().getById(newId) != null) {
                    throw new PropertyVetoException(String.format(EcolegoMessages.getString("UniqueIdVetoHandler.NameWillNotBeUniqueErrorMessage") //$NON-NLS-1$
                                    , source.getId()), evt);
                }

                for (IDataObject child : dataModel.getFinder().getBySubSystem(source)) {
                    newId = DefaultDataObject.computeId(child.getName(), namespaceId);
                    if (dataModel.getFinder().getById(newId) != null) {
                        throw new PropertyVetoException(String.format(Errors.ID_X_NOT_UNIQUE, source.getId()), evt);
                    }
                }
            }
        }
    }

    /**
     * Only ERROR severity vetoes; warnings let the change through. The veto message is the joined
     * validation message text.
     */
    private static void validateId(PropertyChangeEvent evt, IDataObject dataObject, String newId) throws PropertyVetoException {
        ValidationResult r = ValidationManager.getInstance().validateId(newId, dataObject);
        if (r.getSeverity() == Severity.ERROR) {
            throw new PropertyVetoException(r.getMessagesText(), evt);
        }
    }

    /**
     * Name validation and validation of the id built from the new name and the current sub-system
     * are merged into one result, so a failure in either vetoes with a single combined message.
     */
    private void checkName(PropertyChangeEvent evt) throws PropertyVetoException {
        String newName = (String) evt.getNewValue();
        IDataObject dataObject = (IDataObject) evt.getSource();
        ValidationResult r = ValidationManager.getInstance().validateName(newName, dataObject);
        String newId = DefaultDataObject.computeId(newName, dataObject.getSubSystem());
        r.addAllFrom(ValidationManager.getInstance().validateId(newId, dataObject));
        if (r.getSeverity() == Severity.ERROR) {
            throw new PropertyVetoException(String.format(
                            EcolegoMessages.getString("UniqueIdVetoHandler.CannotAddErrorMessage") //$NON-NLS-1$
                            , r.getMessagesText()), evt);
        }
    }

    /**
     * Removals are not checked. For a replace the old object is passed as validation context. An
     * add has no old value, so the new object serves as its own context.
     */
    private void handleAddRemoveAndUpdate(PropertyChangeEvent evt) throws PropertyVetoException {
        if (EventUtil.isAdded(evt) || EventUtil.isReplace(evt)) { // add | update IDataObject in a DataObjectModel
            IDataObject context = (IDataObject) evt.getOldValue();
            IDataObject dataObject = (IDataObject) evt.getNewValue();
            if (context == null) {
                context = dataObject;
            }

            String id = dataObject.getId();
            ValidationResult r = ValidationManager.getInstance().validateId(id, context);
            r.addAllFrom(ValidationManager.getInstance().validateName(dataObject.getName(), context));
            if (r.getSeverity() == Severity.ERROR) {
                throw new PropertyVetoException(String.format(
                    EcolegoMessages.getString("UniqueIdVetoHandler.CannotAddErrorMessage") //$NON-NLS-1$
                    , r.getMessagesText()), evt);
            }
        }
    }
}
