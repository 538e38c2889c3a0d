package pl.peldelia.om.configurations;

/**
 * One periphery line of om.lua, "nameOnClu = Class:new(type)". The name comes later from its
 * NAME_PERIPHERY tag.
 */
class PeripheryDeclaration {

	String name;
	final String nameOnClu;
	final String type;
	final boolean removed;

	PeripheryDeclaration(ObjectsDeclatarionExtractor extractor, String name, String nameOnClu, String type, boolean removed) {
		this.name = name;
		this.nameOnClu = nameOnClu;
		this.type = type;
		this.removed = removed;
	}
}
