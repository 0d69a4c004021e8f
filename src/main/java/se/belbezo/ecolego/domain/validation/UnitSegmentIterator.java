/*
 * Splits a flat token list of a unit expression into segments. Each segment is a run of operands
 * joined by multiplication, division or power operators. next returns subList views of the tokens,
 * so the segments reflect later changes to the list.
 */
package se.belbezo.ecolego.domain.validation;

import java.util.Iterator;
import java.util.List;

import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.parser.Operator;
import se.belbezo.facilialib.domain.parser.OperatorSource;
import se.belbezo.facilialib.resources.Resources;

public class UnitSegmentIterator implements Iterator<List<Object>>
{
	
	
	final List<Object> tokens;
	final int size;
	int currentPosition;

	public UnitSegmentIterator (List<Object> tokens)
	{
		this.tokens = tokens;
		size = tokens.size();
	}
	
	/* (non-Javadoc)
	 * @see java.util.Iterator#hasNext()
	 */
	public boolean hasNext ()
	{
		return currentPosition < size;
	}

	/* (non-Javadoc)
	 * @see java.util.Iterator#next()
	 */
	public List<Object> next ()
	{
		// Skip ( and )
		while (tokens.get (currentPosition) instanceof Operator)
			currentPosition++;
		// Last element if no more multiplications operators
		if (currentPosition == size - 1)
		{
			// A lone final operand becomes its own one-token segment and ends iteration.
			List<Object> next = tokens.subList(currentPosition, currentPosition+1);
			currentPosition = size;
			return next;
		}
		// New segment until next multiplication operator or )
		
		int operatorPosition = currentPosition - 1;
		Operator operator = null;
		do
		{
			// Operators sit every second position after an operand, so the scan steps by two and
			// stops at the first non-multiplier. For [a, MULT, b, op, c] it stops at 3, returns
			// [a, MULT, b] and resumes at c.
			operatorPosition += 2;
			try
			{
				Object n = tokens.get(operatorPosition);
				// A non-Operator at an operator position is logged, and the previous operator is
				// kept for the loop test.
				operator = (Operator) n;
			}
			catch (ClassCastException e)
			{
				Resources.log (EcolegoMessages.getString ("UnitSegmentIterator.FailedToParaseUnitsErrorMessage"), e);
				e.printStackTrace ();
			}
		}
		while(operatorPosition < size - 2 && isUnitMultiplier (operator));
		// A multiplier just before the last operand extends the segment to the end. For [m, MULT,
		// s] the end becomes 3, the whole list, and currentPosition 4 ends iteration.
		if (operatorPosition == size - 2 && isUnitMultiplier (operator))
			operatorPosition += 2;
		List<Object> next = tokens.subList(currentPosition, operatorPosition);
		currentPosition = operatorPosition + 1;
		return next;
	}

	/* (non-Javadoc)
	 * @see java.util.Iterator#remove()
	 */
	public void remove ()
	{
		// no op
	}
	
	private final boolean isUnitMultiplier (Object operator)
	{
		return operator == OperatorSource.MULT || operator == OperatorSource.DIV || operator == OperatorSource.POWER;
	}

}
