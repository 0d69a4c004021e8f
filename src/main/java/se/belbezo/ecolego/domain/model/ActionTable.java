/*
 * Groups Action objects into lists keyed by EActionTrigger, with registration and removal handed
 * to CacheUtil's list-cache helpers. Reads go through getActions, which size also uses to total
 * actions across triggers. The class doubles as a model node that keeps a parent and GUID,
 * forwards modification timestamps to a ModifiedDelegate, and reports itself as valid.
 */
package se.belbezo.ecolego.domain.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.belbezo.facilialib.domain.common.GUID;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.IVisitor;
import se.belbezo.facilialib.domain.common.ModifiedDelegate;
import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;
import se.belbezo.facilialib.util.CacheUtil;

public class ActionTable implements IModelNode {

	private IModelNode parent;
	private final ModifiedDelegate modifiedDelegate;
	private final GUID guid = GUID.create();

	/**
	 * CacheUtil changes these lists; callers see them only as read-only views.
	 */
	Map<EActionTrigger, List<Action>> table;

	public ActionTable() {
		super();
		modifiedDelegate = new ModifiedDelegate(this);
		table = new HashMap<>();
	}

	public List<Action> getActions(EActionTrigger trigger) {
		final List<Action> infos = table.get(trigger);
		// A missing trigger yields an immutable empty list instead of null; an existing list is
		// wrapped as a view, so later registrations show through it.
		return infos == null ? Collections.<Action>emptyList() : Collections.unmodifiableList(infos);
	}

	public void register(EActionTrigger trigger, Action action) {
		CacheUtil.addToListCache(trigger, action, table);
	}

	public void removeAction(EActionTrigger trigger, Action action) {
		CacheUtil.removeFromListCache(trigger, action, table);
	}

	public int size() {
		int i = 0;
		for (final EActionTrigger trigger : table.keySet()) {
			i += getActions(trigger).size();
		}
		return i;
	}

	public List<EActionTrigger> getTriggers() {

		final List<EActionTrigger> triggers = new ArrayList<>(table.keySet());
		// Sorting a copy of the keys by ordinal gives enum declaration order regardless of HashMap
		// iteration, and the caller owns the returned list.
		triggers.sort((a, b) -> Integer.compare(a.ordinal(), b.ordinal()));
		return triggers;
	}

	public void clear() {
		table.clear();
	}

	@Override
	public GUID getGUID() {
		return guid;
	}

	@Override
	public IModelNode getParent() {
		return parent;
	}

	@Override
	public void accept(IVisitor v) {
		v.visit(this);
	}

	public void setParent(IModelNode parent) {
		this.parent = parent;

	}

	public void notifyModified() {
		modifiedDelegate.notifyModified();

	}

	@Override
	public long getModificationDate() {
		return modifiedDelegate.getModificationDate();
	}

	public void setModificationDate(long modificationDate) {
		modifiedDelegate.setModificationDate(modificationDate);

	}

	/**
	 * The table always reports OK and an empty result, and setValidationResult ignores its
	 * argument.
	 */
	@Override
	public Severity getValidationState() {
		return Severity.OK;
	}

	@Override
	public ValidationResult getValidationResult() {
		return ValidationResult.EMPTY;
	}

	@Override
	public void setValidationResult(ValidationResult result) {

	}

	public boolean isValidated() {
		return true;
	}

	@Override
	public void invalidate() {

	}

	public void addNotify() {

	}

	public void removeNotify() {

	}

}
