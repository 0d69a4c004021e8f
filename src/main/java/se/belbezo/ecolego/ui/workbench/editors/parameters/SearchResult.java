/*
 * Carries one result of a parameter database search. The found value and its metadata are fixed at
 * construction and can only be read. The match starts out null and is the one field changed
 * afterwards, through setMatch. The dependencies list is stored as given, so later changes the
 * caller makes to that list show through getDependencies.
 */
package se.belbezo.ecolego.ui.workbench.editors.parameters;

import java.util.Date;
import java.util.List;

import se.belbezo.ecolego.domain.PDF;
import se.belbezo.facilialib.domain.common.IUnit;
import se.belbezo.facilialib.domain.parser.InventoryReference;

/**
 * One row of a parameter database search: the found value with its metadata, and the model entry
 * (match) the user assigns it to.
 */
public class SearchResult {
	/**
	 * Null until setMatch assigns a model entry; it is not among the constructor arguments.
	 */
	private InventoryReference match;
	private String identity;
	private String fullName;
	/**
	 * Boxed, so a result may carry no value as null; the same holds for usabilityLevel.
	 */
	private Double value;
	private PDF pdf;
	private IUnit unit;
	private List<String> dependencies;
	private String confidence;
	private Integer usabilityLevel;
	private String usability;
	private String user;
	private String comments;
	private String reference;
	private String type;
	private Date date;

	public SearchResult(String identity, String fullName, Double value, PDF pdf, IUnit unit, List<String> dependencies,
			String confidence, Integer usabilityLevel, String usability, String user, String comments, String reference,
			String type, Date date) {
		this.identity = identity;
		this.fullName = fullName;
		this.value = value;
		this.pdf = pdf;
		this.unit = unit;
		this.dependencies = dependencies;
		this.confidence = confidence;
		this.usabilityLevel = usabilityLevel;
		this.usability = usability;
		this.user = user;
		this.comments = comments;
		this.reference = reference;
		this.type = type;
		this.date = date;
	}

	public InventoryReference getMatch() {
		return match;
	}

	/**
	 * May be called any number of times; each call replaces the previous match, and null clears
	 * it.
	 */
	public void setMatch(InventoryReference match) {
		this.match = match;
	}

	public String getIdentity() {
		return identity;
	}

	public String getFullName() {
		return fullName;
	}

	public Double getValue() {
		return value;
	}

	public PDF getPdf() {
		return pdf;
	}

	public IUnit getUnit() {
		return unit;
	}

	public List<String> getDependencies() {
		return dependencies;
	}

	public String getConfidence() {
		return confidence;
	}

	public Integer getUsabilityLevel() {
		return usabilityLevel;
	}

	public String getUsability() {
		return usability;
	}

	public String getUser() {
		return user;
	}

	public String getComments() {
		return comments;
	}

	public String getReference() {
		return reference;
	}

	public String getType() {
		return type;
	}

	public Date getDate() {
		return date;
	}
}
