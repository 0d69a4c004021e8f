package se.belbezo.newdb.domain;

import java.util.HashMap;

/**
 * Search settings by key. Two criteria with the same settings are equal.
 */
@SuppressWarnings("serial")
public class SearchCriteria extends HashMap<String, Object> {
}
