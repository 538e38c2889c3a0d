package pl.peldelia.om.cluInterface;

/**
 * A feature applies only when the feature of index dependOn has the value correctValue.
 */
public class FeatureDependency {

	private final Integer dependOn;
	private final String correctValue;

	public FeatureDependency(Integer dependOn, String correctValue) {
		this.dependOn = dependOn;
		this.correctValue = correctValue;
	}

}
