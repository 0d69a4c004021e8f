/*
 * Generates the cached calculate method for an index operation. The method reduces a target object
 * along one of its index lists using max, min, product, sum or mean. The target's other indices
 * become arguments of the generated method. The target is read from its array when it is an input,
 * and through its generated method otherwise.
 */
package se.belbezo.ecolego.simulation.server.javaserver.writers;

import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.IndexOperation;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.ecolego.domain.util.PropertyHelper;
import se.belbezo.facilialib.domain.common.IEntryDataObject;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.util.StringUtil;

public class IndexOperationClassWriter extends EntryDataObjectClassWriter<IndexOperation> {

	@Override
	public void writeMethods() {
		writeCalculateMethod();
		writeGetResultMethod();
	}

	private void writeCalculateMethod() {
		writeMethodStartForCachedObject();
		IndexOperation iop = getObject();
		EntryDataObject<?> target = PropertyHelper.getTarget(iop);
		// A target with no enabled elements makes the operation return 0.
		if (DomainUtil.getEnabledSize(target) == 0) {
			writeCacheEquals();
			println("0;");
		} else {
			EcolegoIndexList targetLists[] = DomainUtil.getIndexListsForScenario(target);
			String indexRef[] = new String[targetLists.length];
			EcolegoIndexList operateOnList = DomainUtil.getOperationTargetIndexList(iop);
			int sizeOfTargetIndexList = operateOnList.getEnabled().size();
			int argCount = 0;
			//handle the arguments
			for (int i = 0; i < indexRef.length; i++) {
				if (targetLists[i] == operateOnList) {
					indexRef[i] = "i";
				} else {
					indexRef[i] = "i" + argCount;
					argCount++;
				}
			}
			//index to operate on
			StringBuilder ref = new StringBuilder();
			//get the target
			ref.append(getClassAndName(target));
			// An input is read by its flattened array position; other targets are called as
			// methods with the index names.
			if (isInput(new InventoryReference((IEntryDataObject) target))) {
				//use array
				ref.append("[").append(getPositionString(getEnabledSize(target), indexRef)).append("]");
			} else {
				//use method
				ref.append("(");
				ref.append(StringUtil.toString(indexRef));
				ref.append(")");
			}
			//write index operations
			switch (iop.getOperation()) {
				case MAX:
					// Starting at negative infinity lets the first value always replace it; MIN
					// mirrors this with positive infinity.
					println("double max=Double.NEGATIVE_INFINITY;");
					println("double value;");
					println("for( int i=0; i<" + sizeOfTargetIndexList + "; i++ ) {");
					println("value=" + ref + ";");
					println("max=(max>value)?max:value;");
					println("}");
					print("");
					writeCacheEquals();
					println("max;");
					break;
				case MIN:
					println("double min=Double.POSITIVE_INFINITY;");
					println("double value;");
					println("for( int i=0; i<" + sizeOfTargetIndexList + "; i++ ) {");
					println("value=" + ref + ";");
					println("min=(min<value)?min:value;");
					println("}");
					print("");
					writeCacheEquals();
					println("min;");
					break;
				case PRODUCT:
					// Product starts at 1 and sum at 0, the neutral values of each operation.
					println("double value=1;");
					println("for( int i=0; i<" + sizeOfTargetIndexList + "; i++ ) {");
					println("value*=" + ref + ";");
					println("}");
					print("");
					writeCacheEquals();
					println("value;");
					break;
				case SUM:
					println("double value=0;");
					println("for( int i=0; i<" + sizeOfTargetIndexList + "; i++ ) {");
					println("value+=" + ref + ";");
					println("}");
					print("");
					writeCacheEquals();
					println("value;");
					break;
				case MEAN:
					println("double value=0;");
					println("for( int i=0; i<" + sizeOfTargetIndexList + "; i++ ) {");
					println("value+=" + ref + ";");
					println("}");
					print("");
					writeCacheEquals();
					// The sum is divided by the element count, for example (2+4+6)/3 = 4; the
					// double value makes this floating-point division.
					println("value/" + sizeOfTargetIndexList + ";");
				default:
					break;
			}
		}
		writeMethodEndForCachedObject();
	}

}
