package pl.peldelia.om.model.interfaces;

import java.util.List;

import pl.peldelia.om.model.DefinedFeature;

/**
 * Interface with definition of class that may hold defined features in its
 * specific definition.
 */
public interface IConfigurable extends IEventsHolder {

	/**
	 * @return list of specific defined features for current object.
	 */
	List<DefinedFeature> getDefinedFeaturesList();

}
