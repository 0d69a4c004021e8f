package se.belbezo.facilialib.gui.component.wizard;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Wizard step whose view is an {@link AbstractWizardPanel} on the step's model. Next is enabled
 * while there is a next step and the panel is ok to continue; subclasses decide about finish in
 * {@link #checkFinishEnabled()}.
 */
public abstract class AbstractWizardStep<M, P extends AbstractWizardPanel<M>> implements IWizardStep,
		PropertyChangeListener {

	private final String id;
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private String title;
	private String description;
	private Icon icon;
	private String nextStepId;
	private boolean backEnabled = true;
	private boolean nextEnabled = true;
	private boolean finishEnabled = true;
	private M model;

	protected final P panel;

	public AbstractWizardStep(String id) {
		this.id = id;
		this.panel = createView();
	}

	/**
	 * Creates the view; called once, from the constructor.
	 */
	public abstract P createView();

	public M getModel() {
		return model;
	}

	public void setModel(M model) {
		this.model = model;
		panel.setModel(model);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	@Override
	public JComponent getView() {
		return panel;
	}

	@Override
	public String getNextStepId() {
		return nextStepId;
	}

	public void setNextStepId(String nextStepId) {
		this.nextStepId = nextStepId;
	}

	@Override
	public boolean isBackEnabled() {
		return backEnabled;
	}

	public void setBackEnabled(boolean backEnabled) {
		boolean old = this.backEnabled;
		this.backEnabled = backEnabled;
		support.firePropertyChange(PROPERTY_BACK_ENABLED, old, backEnabled);
	}

	@Override
	public boolean isNextEnabled() {
		return nextEnabled;
	}

	public void setNextEnabled(boolean nextEnabled) {
		boolean old = this.nextEnabled;
		this.nextEnabled = nextEnabled;
		support.firePropertyChange(PROPERTY_NEXT_ENABLED, old, nextEnabled);
	}

	@Override
	public boolean isFinishEnabled() {
		return finishEnabled;
	}

	public void setFinishEnabled(boolean finishEnabled) {
		boolean old = this.finishEnabled;
		this.finishEnabled = finishEnabled;
		support.firePropertyChange(PROPERTY_FINISH_ENABLED, old, finishEnabled);
	}

	/**
	 * Enables next while there is a next step and the panel is ok to continue.
	 */
	protected void checkNextEnabled() {
		setNextEnabled(nextStepId != null && panel.isOkToContinue());
	}

	/**
	 * Decides whether finish may be used; leaves it as it is unless overridden.
	 */
	protected void checkFinishEnabled() {
	}

	@Override
	public void prepare() {
		panel.readValues();
		checkNextEnabled();
		checkFinishEnabled();
	}

	@Override
	public void storeValues() {
		panel.storeValues();
	}

	/**
	 * Called with the property changes of the panel, when the step listens to it.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		checkFinishEnabled();
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	@Override
	public String toString() {
		return title;
	}
}
