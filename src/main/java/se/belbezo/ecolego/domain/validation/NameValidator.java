/*
 * Validates a name, choosing its rules from the context object. Data entry objects and subsystems
 * follow the identifier rules and may not reuse a function's name. Materials and indices may not
 * contain brackets or commas, and projects need a valid file name. A table of reserved names is
 * loaded once from a resource bundle and maps each forbidden name to its own error message. The
 * public static helpers apply single rule sets directly, without a validator instance.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.FunctionModel;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.IIndex;
import se.belbezo.facilialib.domain.common.IMaterial;
import se.belbezo.facilialib.domain.common.ISubSystem;
import se.belbezo.facilialib.domain.validation.AbstractValidator;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;
import se.belbezo.facilialib.domain.workspace.IProject;
import se.belbezo.facilialib.io.util.IOUtil;
import se.belbezo.facilialib.util.StringUtil;

public class NameValidator extends AbstractValidator {

	/**
	 * Maps each reserved name to the message shown for it; it is filled once when the class loads
	 * and only read after that.
	 */
	static Map<String, String> illegalNames = new HashMap<String, String>();
	static {
		ResourceBundle bundle = ResourceBundle.getBundle("se.belbezo.ecolego.resources.validation.illegalnames");
		Enumeration<String> keys = bundle.getKeys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			String value = bundle.getString(key);
			illegalNames.put(key, value);
		}
	}

	/**
	 * The constructor is package-private, so only this package creates instances; the static
	 * helpers are public.
	 */
	NameValidator() {
	}

	@Override
	public ValidationResult validate() {
		ValidationResult result = new ValidationResult();
		String name = ((String) getTarget());
		Object context = getContext();
		// An empty name is an error, except for a root subsystem, which may stay unnamed.
		if (StringUtil.isEmpty(name)) {
			if (!(context instanceof ISubSystem && ((ISubSystem)context).isRoot())) { 
				result.add(new SourceValidationMessage(getTarget(), Severity.ERROR, EcolegoMessages
								.getString("NameValidator.EmptyNameErrorMessage")));
			}
		} else if (context == null) {
			validateDataEntryObjectName(result, name);
		} else if (context instanceof EntryDataObject || context instanceof ISubSystem) {
			IDataObject dataObject = (IDataObject) context;
			// The function-name clash is checked only when the object has a parent, and the
			// grandparent is cast to DataModel, so it must be one.
			if (dataObject.getParent() != null) {
				DataModel dataModel = (DataModel) dataObject.getParent().getParent();
				FunctionModel functionModel = dataModel.getFunctionModel();
				if (functionModel != null && functionModel.getByName(name) != null) {
					result.add(new SourceValidationMessage(null, Severity.ERROR, String.format(EcolegoMessages
							.getString("NameValidator.NameUsedByFunction"), name)));
				}
			}
			validateDataEntryObjectName(result, name);
		} else if (context instanceof IMaterial || context instanceof IIndex) {
			// Only these three characters are checked, so any other text passes; for example "1a"
			// is accepted for a material or index.
			if (name.contains("[") || name.contains("]") || name.contains(",")) {
				result.add(new SourceValidationMessage(getTarget(), Severity.ERROR, EcolegoMessages
								.getString("NameValidator.IllegalCharactersInIndexNameErrorMessage")));
			}
		} else if (context instanceof IProject) {
			validateProjectName(result, name);
		}
		// A context of any other type reaches this point with no checks and gets an empty result.
		return result;
	}

	public static void validateProjectName(ValidationResult result, String name) {
		if (!IOUtil.isValidFileName(name)) {
			result.add(new SourceValidationMessage(null, Severity.ERROR, EcolegoMessages
							.getString("NameValidator.FileNameErrorMessage")));
		}
	}

	/**
	 * Checks in order and adds at most one error: empty, reserved, first character not an English
	 * letter, last character neither a letter nor a digit, then any inner character that is not a
	 * letter, digit or underscore. Example: "a_1" passes, "a_" fails the end check and "a-1" fails
	 * the loop at '-'.
	 */
	public static void validateDataEntryObjectName(ValidationResult result, String name) {
		if (StringUtil.isEmpty(name)) {
			result.add(new SourceValidationMessage(null, Severity.ERROR, EcolegoMessages
							.getString("NameValidator.EmptyNameErrorMessage")));
		} else if (illegalNames.containsKey(name)) {
			result.add(new SourceValidationMessage(null, Severity.ERROR, illegalNames.get(name)));
		} else {
			int length; 
			length = name.length();
			if (!StringUtil.isEnglishLetter(name.charAt(0))) {
				result.add(new SourceValidationMessage(null, Severity.ERROR, EcolegoMessages
						.getString("NameValidator.MustStartWithLetterErrorMessage")));
			} else if (!(StringUtil.isEnglishLetter(name.charAt(length-1)) || Character.isDigit(name.charAt(length-1)))) {
					result.add(new SourceValidationMessage(null, Severity.ERROR, EcolegoMessages
							.getString("NameValidator.MustEndWithLetterOrDigitErrorMessage")));
			} else {
				boolean ok = true;
				// The loop starts at 1 because the first character is already checked, and it
				// stops at the first bad character.
				for (int i = 1; i < name.length() && ok; i++) {
					char c = name.charAt(i);
					ok = StringUtil.isEnglishLetter(c) || Character.isDigit(c) || c == '_';
				}
				if (!ok) {
					result.add(new SourceValidationMessage(null, Severity.ERROR, String.format(EcolegoMessages
							.getString("NameValidator.InvalidDataObjectNameErrorMessage"), name)));
				} 
			} 
		}
	}
	
	/**
	 * Applies the same order of checks as the data entry rules, but also allows '.' inside the
	 * name and rejects any double underscore. Example: "sub.part" passes and "a__b" fails.
	 */
	public static void validateSubSystemObjectName(ValidationResult result, String name) {
		if (StringUtil.isEmpty(name)) {
			result.add(new SourceValidationMessage(null, Severity.ERROR, EcolegoMessages
							.getString("NameValidator.EmptyNameErrorMessage")));
		} else {
			int length;
			length = name.length();
			if (illegalNames.containsKey(name)) {
				result.add(new SourceValidationMessage(null, Severity.ERROR, illegalNames.get(name)));
			} else if (!StringUtil.isEnglishLetter(name.charAt(0))) {
				result.add(new SourceValidationMessage(null, Severity.ERROR, EcolegoMessages
						.getString("NameValidator.MustStartWithLetterErrorMessage")));
			} else if (!(StringUtil.isEnglishLetter(name.charAt(length-1)) || Character.isDigit(name.charAt(length-1)))) {
					result.add(new SourceValidationMessage(null, Severity.ERROR, EcolegoMessages
							.getString("NameValidator.MustEndWithLetterOrDigitErrorMessage")));
			} else if (name.contains("__")) {
				result.add(new SourceValidationMessage(null, Severity.ERROR, 
						EcolegoMessages.getString("NameValidator.DoubleUnderscoreErrorMessage")));
			} else {
				boolean ok = true;
				for (int i = 1; i < name.length() && ok; i++) {
					char c = name.charAt(i);
					ok = StringUtil.isEnglishLetter(c) || Character.isDigit(c) || c == '_' || c == '.';
				}
				if (!ok) {
					result.add(new SourceValidationMessage(null, Severity.ERROR, String.format(EcolegoMessages
							.getString("NameValidator.InvalidDataObjectNameErrorMessage"), name)));
				} 
			}
		}
	}
}
