/*
 * Holds the setup of a parameter optimization: input, output, relation and result constraint
 * lists, a log text, optimizer settings and a parent node. The getters return the live lists, so a
 * change made through a returned list changes the model, while the setters replace a list
 * outright. clone gives the copy its own lists and its own settings object, so adding or removing
 * constraints on the copy leaves the original untouched.
 */
package se.belbezo.ecolego.simulation.model;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import java.util.ArrayList;
import java.util.List;

import se.belbezo.facilialib.domain.IValidationListener;
import se.belbezo.facilialib.domain.common.IModelNode;
import se.belbezo.facilialib.domain.common.IVisitor;

public class ParameterOptimizationModel implements Cloneable {

	List<InputConstraint> inputConstraints = new ArrayList<>();
	List<OutputConstraint> outputConstraints = new ArrayList<>();
	List<RelationConstraint> relationConstraints = new ArrayList<>();
	List<ResultConstraint> results = new ArrayList<>();
	String log;
	
	/**
	 * Built with the no-argument constructor, which passes the settings page to setDefaults.
	 */
	ParameterOptimizationSettings settings = new ParameterOptimizationSettings();
	

    
    /**
     * Stores the parent and starts with empty constraint lists.
     */
    public ParameterOptimizationModel(SimulationModel parent) {
        setParent(parent);
    }
	
	public List<InputConstraint> getInputConstraints() {
		return inputConstraints;
	}
	
	public List<OutputConstraint> getOutputConstraints() {
		return outputConstraints;
	}

	public List<RelationConstraint> getRelationConstraints() {
		return this.relationConstraints;
	}
	
	public List<ResultConstraint> getResults() {
		return results;
	}
	
	public ParameterOptimizationSettings getSettings() {
	    return settings;
	}
	
	/**
	 * The given list is stored as is, not copied. A null list here makes a later clone throw
	 * NullPointerException while copying.
	 */
	public void setInputConstraints(List<InputConstraint> inputConstraints) {
		this.inputConstraints = inputConstraints;
	}

	public void setOutputConstraints(List<OutputConstraint> outputConstraints) {
		this.outputConstraints = outputConstraints;
	}

	public void setRelationConstraints(List<RelationConstraint> relationConstraints) {
		this.relationConstraints = relationConstraints;
	}

	public void setResults(List<ResultConstraint> results) {
		this.results = results;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		ParameterOptimizationModel model = (ParameterOptimizationModel) super.clone();
		// Give the clone its own lists and settings:
		model.inputConstraints = (List<InputConstraint>) deepClone(inputConstraints);
		model.outputConstraints = (List<OutputConstraint>) deepClone(outputConstraints);
		model.results = (List<ResultConstraint>) deepClone(this.results);
		model.relationConstraints = (List<RelationConstraint>) deepClone(this.relationConstraints);
		// The copy's settings come from the copy constructor rather than being shared with this
		// model.
		model.settings = new ParameterOptimizationSettings(settings);
		return model;
	}

	/** Copies the list into a new list; the constraints themselves are shared. */
	private List<?> deepClone(List<? extends Constraint> constraints) {
		// For a list [a, b] this returns a new list [a, b], so adding c to the result leaves the
		// source list at two entries.
		List<Constraint> l = new ArrayList<>(); 
		for(Constraint c:constraints)
			l.add(c);
		return l;
	}

	/** Returns the parent simulation model. */
	public SimulationModel getParent() {
		// setParent accepts any IModelNode, so this cast throws ClassCastException if the stored
		// parent is not a SimulationModel.
		return (SimulationModel) this.parent;
	}
	
	
	private IModelNode parent;
	
    public void addNotify() {       
    }

    public void removeNotify() {
    }

    public ValidationResult getValidationResult() {
        return null;
    }

    public Severity getValidationState() {
        return null;
    }

    public void invalidate() {
    }

    public boolean isValidated() {
        return false;
    }

    public void removeValidationListener(final IValidationListener l) {

    }

    public void setParent(IModelNode parent) {
        this.parent = parent;
    }

    public void setValidationListener(final IValidationListener l) {

    }

    public void setValidationResult(final ValidationResult result) {

    }

    public void accept(final IVisitor v) {
    }
	

}
