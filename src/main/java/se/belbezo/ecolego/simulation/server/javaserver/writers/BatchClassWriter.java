/*
 * Writes generated source for one batch of states: an initial-condition method and a derivative
 * method, each returning an array sized to the model's batch mapping. For each distinct inventory
 * among the batch's fixed state references, it either inlines a single-row equation into the array
 * slot the helper gives, or prints a call to that object's method with the array passed in.
 * Subexpressions that repeat across the inlined equations are hoisted into local variables before
 * the assignments.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.simulation.model.Batch;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.util.CollectionUtil;

public class BatchClassWriter extends CompartmentClassWriter {

    Batch batch;
    private int number;

    /**
     * The index becomes the id, for example "_batch_3" for index 3, and the namespace derives
     * class and member names from it.
     */
    public void setBatch(int index, Batch batch) {
        this.batch = batch;
        this.number = index;
    }

    public String getId() {
        return "_batch_" + number;
    }

    @Override
    public String getClassName() {
        return getNameSpace().getClassName(getId());
    }

    @Override
    public void writeMethods() {
        writeMethod("_ic");
        writeMethod("_Diff");
        getNameSpace().hintMembersWritten(batch.size() * 2);
    }

    @Override
    public boolean addCache() {
        return false;
    }

    @Override
    public boolean addInternalCache() {
        return false;
    }

    public void writeMethod(String suffix) {
        String name = getNameSpace().getMemberName(getId()) + suffix;
        println("public static final double[] " + name + "() {");

        // The array is named after the suffix, for example "_Diff", so the calls, assignments and
        // return all use that name.
        println("final double[] " + suffix + "=new double[" + "_Model" + "._batchMapping.length];");

        // Tracks inventories already handled, so only the first fixed state reference of each
        // inventory is processed.
        Set<Object> called = new HashSet<Object>();

        Map<InventoryReference, Equation> singleRow = new HashMap<InventoryReference, Equation>();

        for (InventoryReference ref : batch.getFixedStateReferences()) {
            if (!called.contains(ref.getInventory())) {
                Equation e = getHelper().getSingleRowCompartmentCall(ref, suffix);
                if (e != null) {
                    // An equation that is just the token 0.0 is dropped, and that slot keeps the
                    // array's default 0.
                    if (!(e.getTokens().size() == 1 && e.getTokens().get(0).equals(0.0))) {
                        singleRow.put(ref, e);
                    } 
                } else {                
                    // With no single-row form, the object's own method is called and fills the
                    // array in place.
                    print(getClassAndName(ref.getInventory(), suffix));
                    print("( " + suffix + " );");
                }
                called.add(ref.getInventory());
            }
        }

        if (singleRow.size() > 0) {
            Map<InventoryReference, ModelVariable> multioccurs = new HashMap<InventoryReference, ModelVariable>();
            // Fills multioccurs from the collected equations; these are printed as locals before
            // any slot is assigned.
            replaceDuplicatesWithVariables(multioccurs, singleRow.values());

            InventoryReference first = CollectionUtil.getFirst(singleRow.keySet());
            setObject((EntryDataObject<?>) first.getInventory());
            printLocalVariables(multioccurs);

            for (InventoryReference ref : singleRow.keySet()) {
                Equation e = singleRow.get(ref);

                // The current object is switched for each reference, so each equation is written
                // in its own owner's context.
                setObject((EntryDataObject<?>) ref.getInventory());
                print(suffix);
                print("[");
                print(getHelper().getFixedStatePosition(batch, ref));
                print("]=");
                writeEquation(e);
                print(";");
            }
        }

        println("return " + suffix + ";");

        writeMethodClose();
    }
}
