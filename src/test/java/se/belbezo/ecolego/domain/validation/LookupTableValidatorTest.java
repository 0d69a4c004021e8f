/*
 * Creates a lookup table through TestUtil in a fresh project and validates it with its parent as
 * context. The result must not be empty, and every message must be a SourceValidationMessage whose
 * source is that same table instance. A message of another type fails with a ClassCastException
 * from the cast rather than with an assertion.
 */
package se.belbezo.ecolego.domain.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jgoodies.validation.ValidationMessage;
import com.jgoodies.validation.ValidationResult;

import se.belbezo.ecolego.domain.LookupTable;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.io.EcolegoWorkspacePersistence;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;
import se.belbezo.facilialib.domain.validation.ValidationManager;
import se.belbezo.facilialib.domain.workspace.Workspace;

/**
 * An empty lookup table is an error whose message names the table, as the Errors view needs.
 */
public class LookupTableValidatorTest {

	@BeforeClass
	public static void init() throws Exception {
		Initializer.init();
	}

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@After
	public void close() throws Exception {
		Workspace.getWorkspace().closeProject("Lookup");
	}

	@Test
	public void messagesNameTheTable() throws Exception {
		Workspace.getWorkspace().setWorkspacePersistence(new EcolegoWorkspacePersistence(home.getRoot()));
		EcolegoProject project = (EcolegoProject) Workspace.getWorkspace().createProject("Lookup");
		LookupTable table = TestUtil.createLookupTable(project.getDataModel());

		ValidationResult result = ValidationManager.getInstance().validate(table, table.getParent());
		// Emptiness is checked first because the loop below passes without checking anything when
		// there are no messages.
		assertFalse(result.isEmpty());
		for (ValidationMessage m : result.getMessages()) {
			// assertSame compares identity, so an equal copy of the table as the source would not
			// pass.
			assertSame(table, ((SourceValidationMessage) m).getSource());
		}
	}
}
