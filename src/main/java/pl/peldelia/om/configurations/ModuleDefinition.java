package pl.peldelia.om.configurations;

/**
 * One module line of om.lua, "key = OBJECT:new(2, 0xmoduleIdHex, 0xmoduleClass[, "innerName"]) --
 * moduleNumber firmwareType version".
 */
class ModuleDefinition {

	final String key;
	final String moduleIdHex;
	final String moduleClass;
	final String moduleNumber;
	final String firmwareType;
	final String version;
	final boolean active;
	final String innerName;

	ModuleDefinition(ObjectsDeclatarionExtractor extractor, String key, String moduleIdHex, String moduleClass, String moduleNumber, String firmwareType, String version, boolean active, String innerName) {
		this.key = key;
		this.moduleIdHex = moduleIdHex;
		this.moduleClass = moduleClass;
		this.moduleNumber = moduleNumber;
		this.firmwareType = firmwareType;
		this.version = version;
		this.active = active;
		this.innerName = innerName;
	}
}
