/*
 * Runs a two-step wizard in which both steps share one StringBuilder. Each Panel reads the builder
 * into its text field and stores the text back. The test checks that moving to the next step
 * passes an edit on, that a panel's okToContinue controls next, that the last step has no next,
 * and that back returns to the first step.
 */
package se.belbezo.facilialib.gui.component.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DefaultWizardModelTest {

	static class Panel extends AbstractWizardPanel<StringBuilder> {
		String text = "";

		@Override
		public void readValues() {
			// readValues copies the shared builder into the panel's text.
			text = getModel().toString();
		}

		@Override
		public void storeValues() {
			// storeValues replaces the builder's whole content with the panel's text.
			getModel().setLength(0);
			getModel().append(text);
		}
	}

	static class Step extends AbstractWizardStep<StringBuilder, Panel> {
		Step(String id, String next) {
			super(id);
			setTitle("Step " + id);
			setNextStepId(next);
			// The step listens to its panel, so changes such as setOkToContinue reach
			// propertyChange.
			panel.addPropertyChangeListener(this);
		}

		@Override
		public Panel createView() {
			return new Panel();
		}

		@Override
		public void propertyChange(java.beans.PropertyChangeEvent evt) {
			super.propertyChange(evt);
			// Rechecks after each panel change, so setOkToContinue(false) at once makes next
			// impossible.
			checkNextEnabled();
		}
	}

	@Test
	public void nextAndBackFollowTheStepsAndKeepTheValues() {
		StringBuilder data = new StringBuilder("start");
		DefaultWizardModel model = new DefaultWizardModel();
		Step one = new Step("1", "2");
		Step two = new Step("2", null);
		model.addStep(one);
		model.addStep(two);
		// Both steps share one builder, which is how values pass from one step to the next.
		one.setModel(data);
		two.setModel(data);

		model.init();
		assertSame(one, model.getCurrentStep());
		assertFalse(model.isBackPossible());
		one.panel.setOkToContinue(false);
		assertFalse(model.isNextPossible());
		one.panel.setOkToContinue(true);

		one.panel.text = "edited";
		// The first step stores "edited" into the builder and the second reads it back, as the
		// next assertion shows.
		model.next();
		assertSame(two, model.getCurrentStep());
		assertEquals("edited", two.panel.text);
		// Step two has a null next id, so it is the last step.
		assertFalse(model.isNextPossible());
		StepSequence sequence = model.getStepSequence();
		assertEquals(2, sequence.size());
		// Positions count from zero, so the second step is at 1.
		assertEquals(1, sequence.getCurrentStepPosition());

		assertTrue(model.isBackPossible());
		model.back();
		assertSame(one, model.getCurrentStep());
	}
}
