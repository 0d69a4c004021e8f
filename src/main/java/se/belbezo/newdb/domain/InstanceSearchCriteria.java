/*
 * Builds the criteria passed to IDatabaseModel.iterateInstances as a fluent chain. Setters store
 * values under string keys in the inherited SearchCriteria, and getters read them back with casts.
 * Every set-valued setter stores null for a null or empty set, so getters return null for both an
 * unset filter and an empty one. The single-value setters (user, reviewer, usabilityType) wrap
 * their argument in a new HashSet and delegate to the matching set form.
 */
package se.belbezo.newdb.domain;

import java.util.HashSet;
import java.util.Set;

import se.belbezo.facilialib.util.CollectionUtil;

/**
 * a criteria for instance search
 *
 */
public class InstanceSearchCriteria extends SearchCriteria {
	/**
	 * Keys under which each criterion is stored; a setter and its getter must use the same
	 * constant, e.g. name writes NAME and getText reads it.
	 */
	static final String NAME = "name";
	static final String DEPENDENCIES = "dependencies";
	static final String TAGS = "tags";
	static final String USABILITY_TYPES = "usabilityTypes";
	static final String REVIEWERS = "reviewers";
	static final String STRICT = "strict";
	static final String MAX_HITS = "maxHits";
	static final String USERS = "users";

	public String getText() {
		return (String) get(NAME);
	}

	public Set<DatabaseIndexList> getDependencies() {
		return (Set<DatabaseIndexList>) get(DEPENDENCIES);
	}

	public Set<DatabaseTag> getTags() {
		return (Set<DatabaseTag>) get(TAGS);
	}

	public Set<DatabaseUsabilityType> getUsabilityTypes() {
		return (Set<DatabaseUsabilityType>) get(USABILITY_TYPES);
	}

	public Set<DatabaseUser> getUsers() {
		return (Set<DatabaseUser>) get(USERS);
	}

	/**
	 * An unset STRICT reads as false, because Boolean.TRUE.equals(null) is false.
	 */
	public boolean isStrict() {
		return Boolean.TRUE.equals(get(STRICT));
	}

	/**
	 * Without MAX_HITS there is no limit: Integer.MAX_VALUE is returned, so
	 * InstanceSearchListModel's loop stops only when the iterator is exhausted or the task is
	 * aborted.
	 */
	public int getMaxHits() {
		Integer maxHits = (Integer) get(MAX_HITS);
		return maxHits != null ? maxHits.intValue() : Integer.MAX_VALUE;
	}

	public Set<DatabaseUser> getReviewers() {
		return (Set) get(REVIEWERS);
	}

	public InstanceSearchCriteria name(String text) {
		put(NAME, text);
		return this;
	}

	public InstanceSearchCriteria dependencies(Set<DatabaseIndexList> dependencies) {
		// For example, dependencies(new HashSet<>()) stores null, and getDependencies then returns
		// null rather than an empty set, so readers must treat null as no filter.
		put(DEPENDENCIES, !CollectionUtil.isEmpty(dependencies) ? dependencies : null);
		return this;
	}

	public InstanceSearchCriteria tags(Set<DatabaseTag> tags) {
		put(TAGS, !CollectionUtil.isEmpty(tags) ? tags : null);
		return this;
	}

	public InstanceSearchCriteria usabilityTypes(Set<DatabaseUsabilityType> usabilityTypes) {
		put(USABILITY_TYPES, !CollectionUtil.isEmpty(usabilityTypes) ? usabilityTypes : null);
		return this;
	}

	/**
	 * Shorthand for users with a one-element set.
	 */
	public InstanceSearchCriteria user(DatabaseUser user) {
		Set<DatabaseUser> users = new HashSet<DatabaseUser>();
		users.add(user);
		return users(users);
	}

	public InstanceSearchCriteria users(Set<DatabaseUser> users) {
		put(USERS, !CollectionUtil.isEmpty(users) ? users : null);
		return this;
	}

	public InstanceSearchCriteria strict(boolean strict) {
		// The boolean is autoboxed to Boolean, which isStrict compares against Boolean.TRUE.
		put(STRICT, strict);
		return this;
	}

	public InstanceSearchCriteria maxHits(int maxHits) {
		put(MAX_HITS, maxHits);
		return this;
	}

	public InstanceSearchCriteria reviewers(Set<DatabaseUser> reviewers) {
		put(REVIEWERS, !CollectionUtil.isEmpty(reviewers) ? reviewers : null);
		return this;
	}

	public InstanceSearchCriteria reviewer(DatabaseUser reviewer) {
		Set<DatabaseUser> reviewers = new HashSet<DatabaseUser>();
		reviewers.add(reviewer);
		return reviewers(reviewers);
	}

	public InstanceSearchCriteria usabilityType(DatabaseUsabilityType usability) {
		Set<DatabaseUsabilityType> usabilities = new HashSet<DatabaseUsabilityType>();
		usabilities.add(usability);
		return usabilityTypes(usabilities);
	}
}
