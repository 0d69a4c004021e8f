package se.belbezo.ecolego.simulation.server.javaserver;

import java.util.HashMap;
import java.util.Map;

import org.la4j.matrix.sparse.CCSMatrix;

import se.belbezo.ecolego.simulation.model.Batch;

/**
 * Layout of the model state vector: sizes per transport and per batch, and mappings between
 * batch-local and real state positions.
 */
public class StateInfo {


    public int totalNumberOfStates;

    /**
     * The number of states for every transport
     */
    public int[] noStatesForTransport;
    public int[] noDiscretizationsForTransport;


    /**
     * The real index in the state for every batch
     * state
     */
    public int[] realStateToBatchStateMapping;
    /**
     * Which batch every real state belongs to
     */
    public int[] batchForStateMapping;
    /**
     * A table that converts from a batch state (row)
     * to a real state Index (number)
     */
    public int[][] batchStateToRealStateMapping;

    /**
     * Number of states in each batch
     */
    Map<Batch,Integer> noStatesForBatch;
    /**
     * The sparsity pattern for each batch
     */
    Map<Batch,CCSMatrix> patternForBatch;
    /**
     * The grouping for each batch
     */
    Map<Batch,int[]> groupingForBatch;
    /**
     * This connects transport number to the starting position
     * of that transports' states
     */
    public int[] transportStatePosition;

    public int[] requiredStatePositions;
    /**
     * A table that connects a batch to the real state
     * vector
     */
    public int[][] requiredBatchStatePositions;

    public void setNumberOfStatesForBatch(Batch b, int n) {
        // The maps are created on the first set call.
        if (noStatesForBatch == null) {
            noStatesForBatch = new HashMap<Batch, Integer>();
        }
        noStatesForBatch.put(b, n);
    }

    public int getNumberOfStatesForBatch(Batch b) {
        return (int)noStatesForBatch.get(b);
    }

    public void setStatePattern(Batch batch, CCSMatrix matrix) {
        if (patternForBatch == null) {
            patternForBatch = new HashMap<Batch, CCSMatrix>();
        }
        patternForBatch.put(batch, matrix);
    }

    public void setGrouping(Batch batch, int[] matrix) {
        if (groupingForBatch == null) {
            groupingForBatch = new HashMap<Batch, int[]>();
        }
        groupingForBatch.put(batch, matrix);
    }

    /**
     * The pattern stored under the null key is the one not tied to any batch; HashMap accepts a
     * null key.
     */
    public CCSMatrix getStatePattern() {
        return getStatePattern(null);
    }

    public CCSMatrix getStatePattern(Batch batch) {
        return patternForBatch.get(batch);
    }    
    
    /**
     * The grouping stored under the null key is the one not tied to any batch.
     */
    public int[] getGrouping() {
        return getGrouping(null);
    }

    public int[] getGrouping(Batch batch) {
        return groupingForBatch.get(batch);
    }    
}
