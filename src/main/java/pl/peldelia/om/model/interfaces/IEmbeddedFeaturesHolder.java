package pl.peldelia.om.model.interfaces;

import java.util.List;

import pl.peldelia.om.model.EmbeddedFeature;

/**
 * Interface with definition of class, that may hold its specific
 * {@link EmbeddedFeature}.
 */
public interface IEmbeddedFeaturesHolder {

	/**
	 * @return list of current object's {@link EmbeddedFeature}.
	 */
	List<EmbeddedFeature> getEmbeddedFeatures();

	/**
	 * Returns object's {@link EmbeddedFeature} by given <code>name</code>.
	 * 
	 * @param name - name of searched feature.
	 * 
	 * @return {@link EmbeddedFeature} by given name or <code>null</code> if not
	 *         found.
	 */
	EmbeddedFeature getEmbeddedFeatureByName(String name);

	/**
	 * Removes from current object's {@link EmbeddedFeature} by given
	 * <code>feature</code> name.
	 * 
	 * @param name - name of feature to removing.
	 */
	void removeEmbeddedFeatureByName(String name);

	/**
	 * Adds {@link EmbeddedFeature} to existing.
	 * 
	 * @param feature - feature to add.
	 */
	void addEmbeddedFeature(EmbeddedFeature feature);

	/**
	 * Adds {@link EmbeddedFeature} at given <code>index</code> position.
	 * 
	 * @param feature - feature to add;
	 * @param index   - index, where the <code>feature</code> will be added.
	 */
	void addEmbeddedFeatureAtIndex(EmbeddedFeature feature, int index);

}
