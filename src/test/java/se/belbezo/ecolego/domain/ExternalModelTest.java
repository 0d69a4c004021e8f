package se.belbezo.ecolego.domain;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The class name read from the model code is the bare name, without the space that follows it.
 */
public class ExternalModelTest {

	@Test
	public void classNameHasNoTrailingSpace() {
		ExternalModel model = new ExternalModel("m", null);
		model.setCode("public class Foo {\n}\n");

		assertEquals("Foo", model.getClassName());
	}
}
