package se.belbezo.ecolego.simulation.server.javaserver;

public interface IParameterOptimizationModel extends IEcolegoJavaModel {

	/**
	 * Get the objective function value
	 * @param inputs All model inputs
	 * @param gradient the values of the input should be placed in this variable (row major). None of the arguments can be null
	 * @return
	 */
	public double getObjective(double[] inputs, double[][] gradient);

	/**
	 * Set restraints for the model
	 * @param restraints The first 2 numbers are the lower and upper limits for the objective function. The remaining numbers are restraints for the inputs
	 */
	public void setInputConstraints(double[] restraints);
}
