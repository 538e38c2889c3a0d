package pl.peldelia.om.configurations;

/**
 * One initial value of an IO in OnInit, "ioNameOnClu:set(matchValue, initValue)"; matchValue is
 * the feature index.
 */
class PresetValue {

	final String ioNameOnClu;
	final String matchValue;
	String initValue;

	PresetValue(ObjectsDeclatarionExtractor extractor, String ioNameOnClu, String matchValue, String initValue) {
		this.ioNameOnClu = ioNameOnClu;
		this.matchValue = matchValue;
		this.initValue = initValue;
	}
}
