/*
 * Adds a parameter type descriptor and an access type to the named tree object contract.
 */
package pl.peldelia.om.model.interfaces;

import pl.peldelia.om.model.ParamTypeDescriptor;
import pl.peldelia.om.model.types.AccessTypes;

public interface IFeature extends ISpecificTreeObject {

	public String getName();

	public ParamTypeDescriptor getType();

	public AccessTypes getAccessType();
}
