package se.belbezo.ecolego.scripts;

/**
 * Object ids are dotted paths of sub-system names ending in the object name, e.g.
 * "ancestor.subSystem.name".
 */
public interface IScriptEngine {

	/**
	 * The only type values create accepts; other strings name no block type.
	 */
	String TYPE_COMPARTMENT = "compartment";
	String TYPE_EXPRESSION = "expression";
	String TYPE_PARAMETER = "parameter";
	/**
	 * Index lists are a type of their own, separate from the block types above.
	 */
	String TYPE_INDEX_LIST = "index-list";
	
	/**
	 * Keys for setProperty and getProperty, which take one value for the whole block.
	 */
	String PROPERTY_INDEX_LISTS = "index-lists";
	/**
	 * Changing the sub-system changes the block's dotted id, so later calls must use the new id.
	 */
	String PROPERTY_SUB_SYSTEM = "sub-system";
	String PROPERTY_NAME = "name";
	String PROPERTY_UNIT = "unit";

	/**
	 * Keys for setIndexedProperty and getIndexedProperty, which take one value per index
	 * combination given by the index names.
	 */
	String INDEXED_PROPERTY_EQUATION = "equation";	
	String INDEXED_PROPERTY_VALUE = "value";
	/**
	 * The value under this key describes a probability distribution for the indexed element, not a
	 * fixed number.
	 */
	String INDEXED_PROPERTY_PDF = "pdf";

	/**
	 * Create a new block in the active project.
	 * @param type the block type, one of the following:
	 * {@link IScriptEngine#TYPE_COMPARTMENT}, {@link IScriptEngine#TYPE_EXPRESSION},
	 * {@link IScriptEngine#TYPE_PARAMETER}, {@link IScriptEngine#TYPE_INDEX_LIST}
	 * @param id the object id, i.e. object name preceded by sub-system names, ex.
	 * "subSystem.name".
	 * @throws IllegalArgumentException if the object cannot be created.
	 */
	void create(String type, String id);

	/**
	 * Delete an object in the active model.
	 * 
	 * @param id the object id, typically the object's name preceded by it's sub-system 
	 * and parent sub-systems like "ancestor.subSystem.name".
	 */
	void delete(String id);
	
	/**
	 * Set the properties of a block.
	 * @param id the block id, typically the block name preceded by it's sub-system 
	 * and parent sub-systems like "ancestor.subSystem.name".
	 * @param property one of the following:
	 * <ul>
	 * <li>{@link #PROPERTY_SUB_SYSTEM}
	 * <li>{@link #PROPERTY_NAME}
	 * <li>{@link #PROPERTY_UNIT}
	 * </ul>
	 */
	void setProperty(String id, String property, Object value);

	/**
	 * Get the property of a block.
	 * @see #setProperty(String, String, Object)
	 */
	Object getProperty(String id, String property);	

	/**
	 * Set a property of a block.
	 * @param id the block id, typically the block name preceded by it's sub-system 
	 * and parent sub-systems like "ancestor.subSystem.name".
	 * @param property one of the following:
	 * <ul>
	 * <li>{@link #INDEXED_PROPERTY_EQUATION}
	 * <li>{@link #INDEXED_PROPERTY_VALUE}
	 * <li>{@link #INDEXED_PROPERTY_PDF}
	 * </ul>
	 */
	void setIndexedProperty(String id, String property, Object value, String... indices);

	/**
	 * Get a property of a block.
	 * @see #setIndexedProperty(String, String, Object, String...)
	 */
	Object getIndexedProperty(String id, String property, String ... indices);

	/**
	 * Select objects in the active project.
	 * @param ids array with object id's.
	 */
	void select(String ... ids);
	
	/**
	 * Cut the selected objects.
	 */
	void cut();
	
	/**
	 * Copy the selected objects.
	 */
	void copy();
	
	/**
	 * Paste the selected objects into the active project.
	 */
	void paste();
	
	/**
	 * Obtain the result from a Simulation.
	 * @param id the result id.
	 */
	Object getSimulationResult(String id, int iteration);
	
	/**
	 * Put a result to the active project.
	 * @param id the result id.
	 * @param iteration a simulation iteration.
	 * @param result the result object.
	 */
	void putSimulationResult(String id, int iteration, Object result);
	
	/**
	 * Run the active project.
	 */
	void runSimulation();
	
	/**
	 * Get the path to the project currently loaded in the script engine.
	 */
	String getActiveProject();
	
	/**
	 * Set the path of the project to use with this scripting engine.
	 */
	void setActiveProject(String projectPath);
	
	/**
	 * Save the active project.
	 * @param newProject if non-null, save project with this new name.
	 * @param forceSave whether to force saving the project.
	 */
	void saveProject(String newProject, boolean forceSave);
	
	/**
	 * Open a project, i.e. make it active.
	 * @param projectName the project to open.
	 */
	void openProject(String projectName);
}
