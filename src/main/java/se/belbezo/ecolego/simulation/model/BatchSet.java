package se.belbezo.ecolego.simulation.model;

import java.util.Arrays;
import java.util.Map;

import se.belbezo.facilialib.domain.parser.InventoryReference;

/**
 *Contains a collection of batches together with a mapping from
 *inventory references to the index of their batch.
 *Each batch can be flagged to be recorded and can list batches to discard.
 * 
 */
public class BatchSet {

    private final Map<InventoryReference, Integer> refToBatch;

    private final int[][] batchesToDiscard;

    private final Batch[] batches;
    
    private final boolean[] batchesToRecord;

    /**
     * Returns true if the batch with index <code>index</code> should
     * be recorded.
     * 
     * @param index The index of the batch.
     * @return True if the batch should be recorded.
     */
    public boolean isBatchRecorded(int index) {
        return batchesToRecord[index];
    }

    /**
     * The arrays are indexed by batch index, and every value in refToBatch must be a valid index
     * into batches.
     */
    public BatchSet(Batch[] batches, Map<InventoryReference, Integer> refToBatch, int[][] batchesToDiscard, boolean[] batchesToRecord) {
        this.batches = batches;
        this.refToBatch = refToBatch;
        this.batchesToDiscard = batchesToDiscard;
        this.batchesToRecord = batchesToRecord;
    }

    public Batch[] getBatches() {
        return batches;
    }

    public Batch get(int pos) {
        return batches[pos];
    }

    public Batch getBatchFor(InventoryReference ref) {
        // A reference with no entry in the map throws NullPointerException when the missing
        // Integer is unboxed.
        return batches[refToBatch.get(ref)];
    }

    /**
     * Returns the indexes of the batches to discard for the
     * given batch.
     * 
     * @param batch The batch to use.
     * @return The indexes of the batches to discard for the batch.
     */
    public int[] getBatchesToDiscard(final int batch) {
        return batchesToDiscard[batch];
    }

    public int size() {
        return batches.length;
    }

    public int indexOf(final Batch b) {
        // Returns the index stored in the batch, which matches its position only if batches[i] has
        // index i.
        return b.getIndex();
    }

    @Override
    public String toString() {
        return Arrays.toString(batches);
    }

}
