package se.belbezo.ecolego.domain.model;

import Jama.Matrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.util.DomainUtil;
import se.belbezo.facilialib.domain.common.Pair;
import se.belbezo.facilialib.domain.common.SymmetricPair;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.math.stat.samp.SampUtil;

/**
 * This class holds pair wise parameter correlations used by probabilistic
 * simulations.
 */
public class ParameterCorrelationMatrix {
    /**
     * Keys are always built as SymmetricPair in this class. Parameter instances in the keys are
     * the ones held in the parameters list.
     */
    public Map<Pair<InventoryReference>, Double> pairs;
    public List<InventoryReference> parameters;
    public ProbabilisticSettings parent;

    /**
     * Constructs a new empty correlation matrix.
     * @param parent
     *            The parent probabilistic settings instance
     */
    public ParameterCorrelationMatrix(ProbabilisticSettings parent) {
        setParent(parent);
        parameters = new ArrayList<InventoryReference>();
        pairs = new HashMap<Pair<InventoryReference>, Double>();
    }

    /**
     * Clone constructor
     * @param matrix
     *            The matrix to clone.
     */
    public ParameterCorrelationMatrix(ParameterCorrelationMatrix matrix) {
        // Copies the parameter list and re-keys every pair. The reference objects, values and
        // parent are shared with the source.
        this(matrix.getParent());
        parameters.addAll(matrix.parameters);
        for (Pair<InventoryReference> pair : matrix.pairs.keySet()) {
            pairs.put(new SymmetricPair<InventoryReference>(pair.source, pair.target), matrix.pairs.get(pair));
        }
    }

    /**
     * Sets the parent of this matrix.
     * @param settings
     *            the new parent
     */
    public void setParent(ProbabilisticSettings settings) {
        parent = settings;
    }

    /**
     * Add a parameter to the matrix and initializes its correlation towards 
     * all other parameters with zero.  If the parameter is already present
     * in the matrix no change will take place.
     * @param param
     *            The parameter to add
     */
    public void addParameter(InventoryReference param) {
        // Duplicates are detected with equals, so adding an equal reference twice does nothing.
        if (!parameters.contains(param)) {
            parameters.add(param);
            // The loop includes the new parameter itself. With two existing parameters, adding a
            // third stores three zero entries.
            for (InventoryReference p : parameters) {
                pairs.put(new SymmetricPair<InventoryReference>(param, p), new Double(0));
            }
            addCorrelation(new Double(1), param, param);
        }
    }

    /**
     * Removes the given parameter from the correlation matrix.  Also, removes all
     * correlations, including those with itself.
     * @param p
     *            The parameter to remove
     * @throws IllegalArgumentException if the matrix does not contain the parameter
     */
    public void removeParameter(InventoryReference p) {
        // Unlike removeCorrelation, this fails loudly when the parameter is absent.
        if (!parameters.contains(p)) {
            throw new IllegalArgumentException("The matrix does not contain " + p);
        }
        // Removal goes through the iterator so the key set can be changed while it is traversed.
        // Every pair touching the parameter is dropped, including its self pair.
        for (Iterator<Pair<InventoryReference>> i = pairs.keySet().iterator(); i.hasNext();) {
            Pair<InventoryReference> pair = i.next();
            if (pair.source.equals(p) || pair.target.equals(p)) {
                i.remove();
            }
        }
        parameters.remove(p);
    }

    /**
     * Gets the parameter at a specific index
     * @param i
     *            parameter index
     * @return the parameter
     */
    public InventoryReference getParameter(int i) {
        return parameters.get(i);
    }

    /**
     * Gets the size of the matrix, i.e., the number of parameters in it. (n*n
     * values)
     * @return the size.
     */
    public int getSize() {
        return parameters.size();
    }

    /**
     * Retrieve the correlation between two parameters
     * @param first
     *            first parameter
     * @param second
     *            second parameter
     * @return correlation the correlation or null if no value is available
     */
    public Double getCorrelation(InventoryReference first, InventoryReference second) {
        // Arguments are swapped for the instances stored in the list, so the identity test below
        // and the map lookup use matching instances.
        first = DomainUtil.getInventoryReference(first, parameters);
        second = DomainUtil.getInventoryReference(second, parameters);
        if (first == null || second == null) {
            return null;
        }
        // The diagonal always reads 1.0, whatever value is stored for the self pair.
        if (first == second && parameters.contains(first)) {
            return 1.0;
        }
        return pairs.get(new SymmetricPair<InventoryReference>(first, second));
    }

    /**
     * Gets all values in the matrix.
     * @return a map containing pairs and their cooresponding double value.
     */
    public Map<Pair<InventoryReference>, Double> getAllValues() {
        // Returns the live map, so changes made by the caller alter this matrix.
        return pairs;
    }

    
    /**
     * Adds one correlation with index f and s.
     * @param value
     *            the value of the correlation.
     * @param f
     *            the first InventoryReference.
     * @param s
     *            the second InventoryReference.
     */
    public void addCorrelation(Double value, InventoryReference f, InventoryReference s) {
        // Parameters are matched by toString rather than equals, both here and for the lookups
        // below.
        if (f == null || s == null || f.toString().equals(s.toString())) {
            // Null references and correlations of a parameter with itself are not stored
            return;
        }
        // Unknown parameters are appended. Unlike addParameter, they get no zero entries towards
        // the others, and missing pairs later read as null.
        if (DomainUtil.getByToString(f.toString(), parameters) == null) {
            parameters.add(f);
        }
        if (DomainUtil.getByToString(s.toString(), parameters) == null) {
            parameters.add(s);
        }
        f = DomainUtil.getInventoryReference(f, parameters);
        s = DomainUtil.getInventoryReference(s, parameters);
        pairs.put(new SymmetricPair<InventoryReference>(f, s), value);
    }

    /**
     * Removes correlation between two parameters based on the given indexes
     * @param first
     *            first parameter
     * @param second
     *            second parameter.
     */
    public void removeCorrelation(InventoryReference first, InventoryReference second) {
        // After resolution the instances in keys and list are identical, which the == tests below
        // depend on.
        first = DomainUtil.getInventoryReference(first, parameters);
        second = DomainUtil.getInventoryReference(second, parameters);
        SymmetricPair<InventoryReference> pair = new SymmetricPair<InventoryReference>(first, second);
        if (pairs.containsKey(pair)) {
            pairs.remove(pair);
            boolean firstUsed = false;
            boolean secondUsed = false;
            // Stops scanning once both parameters are known to be still in use.
            for (Iterator<Pair<InventoryReference>> i = pairs.keySet().iterator(); i.hasNext()
                    && !(firstUsed && secondUsed);) {
                Pair<InventoryReference> p = i.next();
                if (p.source == first || p.target == first) {
                    firstUsed = true;
                }
                if (p.source == second || p.target == second) {
                	secondUsed = true;
                }
            }
            
        	// A parameter left with no pair at all is dropped from the list, shrinking the matrix.
        	if (!firstUsed) {
                parameters.remove(first);        		
        	}
        	if (!secondUsed) {
                parameters.remove(second);
        	}

        }
    }

    /**
     * Retrieves the correlated parameters.
     * @return the set of correlated parameter pairs.
     */
    public Set<Pair<InventoryReference>> getCorrelatedParameters() {
        // The live key set; removing from it removes correlations.
        return pairs.keySet();
    }

    /**
     * Converts the given matrix to an array
     * @return the array
     */
    public double[][] toArray() {
        // Rows and columns follow the list order. Pairs with no stored value become 0.0, so three
        // parameters always give a 3x3 array.
        int n = parameters.size();
        double[][] corrMatrix = new double[n][n];
        for (int i = 0; i < n; i++) {
            InventoryReference first = parameters.get(i);
            for (int j = 0; j < n; j++) {
                InventoryReference second = parameters.get(j);
                Double corr = getCorrelation(first, second);
                corrMatrix[i][j] = corr == null ? 0.0 : corr.doubleValue();
            }
        }
        return corrMatrix;
    }

    /**
     * Determines if the matrix is positive definite
     * @return <code>true</code> if it is; <code>false</code> otherwise
     */
    public boolean isPositiveDefinite() {
        return SampUtil.isPosDef(new Matrix(toArray()));
    }

    /**
     * Gets the parent of this correlation matrix
     * @return the parent
     */
    public ProbabilisticSettings getParent() {
        return parent;
    }

    /**
     * Retrieves a new matrix where all parameters that are not selected or
     * not enabled have been removed.
     * @return the new matrix.
     */
    public ParameterCorrelationMatrix getPurgedMatrix() {
        // Removals are made on a copy while iterating this matrix's list, so iteration is not
        // disturbed and this matrix stays unchanged. Needs a non-null parent.
        ParameterCorrelationMatrix matrix = new ParameterCorrelationMatrix(this);
        for (InventoryReference r : parameters) {
            EcolegoParameter p = (EcolegoParameter) r.getInventory();
            if (!parent.isSelectedParameter(r)
            		|| !(DomainUtil.isEnabled(r.getIndices()))) {
                matrix.removeParameter(r);
            }
        }
        return matrix;
    }

}
