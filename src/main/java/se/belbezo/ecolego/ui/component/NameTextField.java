/*
 * A text field for editing an object's name. It holds a weakly referenced context object and can
 * turn typed spaces into underscores. It checks the trimmed text against the validation manager
 * and any added validators. setContext fills the text from a named context, and validateContent
 * combines all results into the field's validity and shown result.
 */
package se.belbezo.ecolego.ui.component;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.common.IDataObject;
import se.belbezo.facilialib.domain.common.INamedObject;
import se.belbezo.facilialib.domain.validation.ContextValidator;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;
import se.belbezo.facilialib.domain.validation.ValidationManager;
import se.belbezo.facilialib.gui.component.VerifiedTextField;
import se.belbezo.facilialib.util.StringUtil;

public class NameTextField extends VerifiedTextField {
	
	/**
	 * Held weakly so the field does not keep the edited object alive; it is null after release or
	 * setContext(null).
	 */
	WeakReference<Object> context;
	/**
	 * Same as {@link #getName()} but just safer to refer to,
	 * left {@link #getName()} for legacy code.
	 */
	public String getObjectName() {
		return getText().trim();
	}
    
    public NameTextField() {
        super();
    }
    
    public NameTextField(final int columns) {
        super(columns);
    }
    
    public NameTextField(final String text, final int columns) {
        super(text, columns);
    }
    
    public NameTextField(final String text) {
        super(text);
    }

	@Override
	public Document createDefaultModel() {
		// The replacement only affects text inserted while the flag is on, so text already in the
		// document keeps its spaces.
		return new PlainDocument()  {
			@Override
			public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException {
				if (replaceSpace && str.contains(" "))
		                str = str.replace(' ', '_');
				super.insertString(offs, str, attributes);
			}
		};
	}
	
	boolean replaceSpace;
	public void setReplaceSpaceWithUnderscore(boolean replaceSpace) {
		this.replaceSpace = replaceSpace;
	}
	
	@Deprecated
    public String getName() {
        return getText().trim();
    }
    
    public void release() {
        setDataObject(null);
    }
    
    
	public void setDataObject(final IDataObject dataObject) {
		setContext(dataObject);
	}
	
	/**
	 * A context that is not an INamedObject is stored but leaves the current text unchanged.
	 */
	public void setContext(Object context) {
		if (context == null) {
			setText("");
			this.context = null;
		} else {
			this.context = new WeakReference<Object>(context);
			if (context instanceof INamedObject) {
				setText(((INamedObject)context).getName());
			}
		}
	}
    
    private List<ContextValidator> validators;
    public void addValidator(ContextValidator nameValidator) {
    	if (validators == null)
    		validators = new ArrayList<ContextValidator>();
    	validators.add(nameValidator);
    }
    
    ValidationResult result;
    /**
     * The name is trimmed, so surrounding spaces never count toward validity.
     */
    protected void validateContent() {
    	String name = getText().trim();
        this.result = null;

        Object d = context != null ? context.get() : null;
        ValidationResult result;
    	// Without a live context, only emptiness can be checked, because the context may be null
    	// or already collected.
    	if (d == null) {
    		if (StringUtil.isEmpty(name))
        		result = new ValidationResult();
        	else
    			return;
    		result.add(new SourceValidationMessage(null, Severity.ERROR, EcolegoMessages.getString("NameValidator.EmptyNameErrorMessage")));
    	} else {
    		// With a context present, the name is validated against that object, e.g. for clashes
    		// with other names.
    		result = ValidationManager.getInstance().validateName(name, d);
    	}
    	
    	// Each extra validator is given the same context and trimmed name, and its messages are
    	// merged into the one result.
    	if (validators != null) {
    		for (ContextValidator validator : validators) {
    			validator.setContext(d);
    			validator.setTarget(name);
    			ValidationResult v = validator.validate();
    			if (v != null)
    				result.addAllFrom(v);
    		}
    	}
    	
        setContentValid(result == null || !result.hasErrors());
        setValidationResult(result);
    }
}
