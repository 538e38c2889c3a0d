package pl.peldelia.om.model.interfaces;

import java.util.List;

import pl.peldelia.om.model.MethodSignature;

/**
 * Interface with definition of class, that may be defined to implement method.
 * 
 */
public interface IMethodsHolder {

	/**
	 * Returns list of methods defined for specified object.
	 * 
	 * @return {@link List} of {@link MethodSignature}.
	 */
	List<MethodSignature> getMethods();

	/**
	 * Adds method implementation to object.
	 * 
	 * @param method - method signature to add.
	 */
	void addMethod(MethodSignature method);

	/**
	 * Adds {@link MethodSignature} at given <code>index</code> position.
	 * 
	 * @param method - method to add;
	 * @param index  - position to add;
	 */
	void addMethodAtIndex(MethodSignature method, int index);

	/**
	 * Replaces old methods with new.
	 * 
	 * @param methods - new methods signatures.
	 */
	void setMethods(List<MethodSignature> methods);

	/**
	 * Removes method by name.
	 * 
	 * @param name - name of method to remove.
	 */
	void removeMethodByName(String name);
}
