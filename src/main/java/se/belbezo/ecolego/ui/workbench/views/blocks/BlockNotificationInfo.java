/*
 * Holds an immutable snapshot of a block's status flags, validation severity, comment count and
 * type, and gives it value semantics. toString turns the state into a line of labels. equals and
 * hashCode cover the same ten fields, so equal instances hash alike and the class works in
 * hash-based collections. compareTo gives an order led by severity, then type, then comment count,
 * then the flags.
 */
package se.belbezo.ecolego.ui.workbench.views.blocks;

import com.jgoodies.validation.Severity;

import se.belbezo.ecolego.ui.component.EcolegoLabels;

public class BlockNotificationInfo implements Comparable<BlockNotificationInfo>
{
    /**
     * In toString, enabled, editable and inUse are printed only when false, while the four input
     * and output flags are printed only when true.
     */
    public final boolean enabled;
    public final boolean editable;
    public final boolean inUse;
    public final boolean input;
    public final boolean output;
    public final boolean availableInput;
    public final boolean availableOutput;
    public final Severity severity;
    /**
     * Number of comments. It takes part in equals, hashCode and ordering but is not printed by
     * toString.
     */
    public final int noComments;
    /**
     * Block type text. A null type sorts after any other type in compareTo, and toString never
     * prints it.
     */
    public final String type;
    
    
    public BlockNotificationInfo(String type, boolean enabled, boolean editable, boolean inUse, boolean input, boolean output, boolean availableInput, boolean availableOutput, Severity severity, int noComments)
    {
        this.enabled = enabled;
        this.editable = editable;
        this.inUse = inUse;
        this.input = input;
        this.output = output;
        this.availableInput = availableInput;
        this.availableOutput = availableOutput;
        this.severity = severity;
        this.noComments = noComments;
        this.type = type;
    }//end constructor
    
    
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        // Each label is followed by one space. For example, a disabled input block with severity
        // OK gives the disabled label, a space, the input label and a trailing space.
        if(!enabled)
        {
            builder.append(EcolegoLabels.DISABLED).append(" "); //$NON-NLS-1$
        }
        if(!editable)
        {
            builder.append(EcolegoLabels.NOT_EDITABLE).append(" "); //$NON-NLS-1$
        }
        if(!inUse)
        {
            builder.append(EcolegoLabels.NOT_IN_USE).append(" "); //$NON-NLS-1$
        }
        if(input)
        {
            builder.append(EcolegoLabels.INPUT).append(" "); //$NON-NLS-1$
        }
        if(output)
        {
            builder.append(EcolegoLabels.OUTPUT).append(" "); //$NON-NLS-1$
        }
        if(availableInput)
        {
            builder.append(EcolegoLabels.AVAILABLE_INPUT).append(" "); //$NON-NLS-1$
        }
        if(availableOutput)
        {
            builder.append(EcolegoLabels.AVAILABLE_OUTPUT).append(" "); //$NON-NLS-1$
        }
        // Severity OK is left out, so a block with every flag in its default state and OK severity
        // prints as an empty string.
        if(severity != Severity.OK)
        {
            builder.append(severity);
        }
        return builder.toString();
    }//end toString()


    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = prime * result + (availableInput ? 1231 : 1237);
        result = prime * result + (availableOutput ? 1231 : 1237);
        result = prime * result + (editable ? 1231 : 1237);
        result = prime * result + (enabled ? 1231 : 1237);
        result = prime * result + (inUse ? 1231 : 1237);
        result = prime * result + (input ? 1231 : 1237);
        // The comment count enters as noComments*27+31, so a count of 2 contributes 85 before
        // being mixed in.
        result = prime * result + (noComments*27 + 31);
        result = prime * result + (output ? 1231 : 1237);
        result = prime * result + ((severity == null) ? 0 : severity.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }//end hashCode()


    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        // An exact class match is required, so an instance of a subclass never equals an instance
        // of this class.
        if (getClass() != obj.getClass()) return false;
        BlockNotificationInfo other = (BlockNotificationInfo) obj;
        if (availableInput != other.availableInput) return false;
        if (availableOutput != other.availableOutput) return false;
        if (editable != other.editable) return false;
        if (enabled != other.enabled) return false;
        if (inUse != other.inUse) return false;
        if (input != other.input) return false;
        if (output != other.output) return false;
        if (severity == null)
        {
            if (other.severity != null) return false;
        }
        else if (!severity.equals(other.severity)) return false;
        if (type == null)
        {
            if (other.type != null) return false;
        }
        else if (!type.equals(other.type)) return false;
        if (noComments != other.noComments) return false;
        return true;
    }//end equals()


    @Override
    public int compareTo(BlockNotificationInfo o)
    {
        // Severity is compared first: by reference, then by Severity's own compareTo. A null
        // severity sorts after any non-null one.
        if(severity != o.severity)
        {
            if(severity == null) return 1;
            else if(o.severity == null) return -1;
            else return severity.compareTo(o.severity);
        }
        else if(type != o.type && (type == null || !type.equals(o.type)))
        {
            if(type == null) return 1;
            else if(o.type == null) return -1;
            else return type.compareTo(o.type);
        }
        else if(noComments != o.noComments)
        {
            // Fewer comments sort first. For example, 1 against 3 gives -2.
            return noComments - o.noComments;
        }
        else if(input != o.input)
        {
            // For input, output and the two available flags, a true value sorts first.
            return input ? -1 : 1;
        }
        else if(output != o.output)
        {
            return output ? -1 : 1;
        }
        else if(availableInput != o.availableInput)
        {
            return availableInput ? -1 : 1;
        }
        else if(availableOutput != o.availableOutput)
        {
            return availableOutput ? -1 : 1;
        }
        else if(enabled != o.enabled)
        {
            // For enabled, editable and inUse the order flips so that false sorts first. A
            // disabled block therefore comes before an enabled one that otherwise matches.
            return enabled ? 1 : -1;
        }
        else if(editable != o.editable)
        {
            return editable ? 1 : -1;
        }
        else if(inUse != o.inUse)
        {
            return inUse ? 1 : -1;
        }
        // Reached only when the same severity reference, equal types, equal counts and equal flags
        // were found above.
        return 0;
    }//end compareTo()
    
}//end class
