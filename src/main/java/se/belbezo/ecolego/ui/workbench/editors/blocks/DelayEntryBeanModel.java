/*
 * Presents a DelayEntry to a generic bean table as five numbered attributes: target, delay time,
 * author, reference and comment. Each method switches on the attribute number, and an unknown
 * number gives null or is ignored. The target can be read but is never written or editable, and
 * only target and delay time are visible by default.
 */
package se.belbezo.ecolego.ui.workbench.editors.blocks;

import se.belbezo.ecolego.domain.DelayEntry;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.gui.component.table.IBeanModel;

public class DelayEntryBeanModel implements IBeanModel<DelayEntry>
{
	/**
	 * These numbers run from 0 to 4 without gaps, matching the count of 5 from getAttributeCount,
	 * and every switch below relies on them.
	 */
	public static final int TARGET = 0;
	public static final int DELAY_TIME = 1;
	public static final int AUTHOR = 2;
	public static final int REFERENCE = 3;
	public static final int COMMENT = 4;
	
	@Override
	public DelayEntry createEmptyValue()
	{
		return new DelayEntry();
	}
	
	@Override
	public int getAttributeCount()
	{
		return 5;
	}

	@Override
	public void setAttribute(Object attributeValue, int attributeNumber,
			DelayEntry value)
	{
		// TARGET has no case here, so a value passed for attribute 0 is not stored. This is
		// consistent with isEditable never allowing that attribute.
		switch (attributeNumber)
		{
			case DELAY_TIME :
				// The casts follow getAttributeClass: an Equation for the delay time and Strings
				// for the rest. Any other type throws ClassCastException.
				value.setDelayTime((Equation)attributeValue);
				break;
			case AUTHOR :
				value.setValueAuthor((String)attributeValue);
				break;
			case REFERENCE :
				value.setReference((String)attributeValue);
				break;
			case COMMENT :
				value.setValueComment((String)attributeValue);
				break;
				
		}
	}

	@Override
	public Class<?> getAttributeClass(int attributeNumber)
	{
		switch (attributeNumber)
		{
		case TARGET :
			return Equation.class;
		case DELAY_TIME :
			return Equation.class;
		case AUTHOR :
			return String.class;
		case REFERENCE :
			return String.class;
		case COMMENT :
			return String.class;
		default :
		}
		return null;
	}
	

	@Override
	public String getAttributeName(int attributeNumber)
	{
		switch (attributeNumber)
		{
		case TARGET :
			return EcolegoLabels.TARGET;
		case DELAY_TIME :
			return EcolegoLabels.DELAY_TIME;
		case AUTHOR :
			return EcolegoLabels.AUTHOR;
		case REFERENCE :
			return EcolegoLabels.REFERENCE;
		case COMMENT :
			return EcolegoLabels.COMMENT;
		default :
		}
		return null;
	}

	@Override
	public Object getAttribute(int attributeNumber, DelayEntry entry)
	{
		switch (attributeNumber)
		{
		case TARGET :
			return entry.getTarget();
		case DELAY_TIME :
			return entry.getDelayTime();
		case AUTHOR :
			return entry.getValueAuthor();
		case REFERENCE :
			return entry.getReference();
		case COMMENT :
			return entry.getValueComment();
		default :
		}
		return null;
	}

	@Override
	public boolean isEditable(int attributeNumber, DelayEntry entry)
	{
		// An attribute is editable only when DomainUtil reports the entry as editable and the
		// attribute is not the target. For example, attribute 1 on an editable entry gives true,
		// while attribute 0 always gives false.
		return DomainUtil.isEditable(entry) && (attributeNumber != TARGET);
	}

	@Override
	public Object getPrototypeValue(int attributeNumber)
	{
		switch(attributeNumber)
		{
			case TARGET: 
				return new Equation(EcolegoLabels.COMPARTMENT_TYPE);
			case DELAY_TIME: 
				return new Equation("100000");				
			case AUTHOR: return "Jane Doe";
			case REFERENCE: return "Found in book over yonder";
			case COMMENT: return "Found in book over yonder";						
		}
		return null;
	}

	@Override
	public boolean isVisibleByDefault(int index)
	{
		return (index == TARGET || index == DELAY_TIME);
	}

	@Override
	public String getProperty(int attributeNumber)
	{
		return null;
	}
	


}
