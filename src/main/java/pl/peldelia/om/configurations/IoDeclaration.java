package pl.peldelia.om.configurations;

/**
 * One IO line of om.lua, "nameOnClu = OBJECT:new(classTypeId, moduleKey, index)". The name comes
 * later from its NAME_IO tag.
 */
class IoDeclaration {

	String name;
	final String nameOnClu;
	final String classTypeId;
	final String moduleKey;
	final boolean removed;
	final boolean active;

	IoDeclaration(ObjectsDeclatarionExtractor extractor, String name, String nameOnClu, String classTypeId, String moduleKey, boolean removed, boolean active) {
		this.name = name;
		this.nameOnClu = nameOnClu;
		this.classTypeId = classTypeId;
		this.moduleKey = moduleKey;
		this.removed = removed;
		this.active = active;
	}
}
