package pl.peldelia.om.cluInterface;

import java.util.Objects;

/**
 * Key (module name, type id) under which module files describing the same module are merged.
 */
public class ModuleKey {

	private final String name;
	private final String typeId;

	public ModuleKey(String name, String typeId) {
		this.name = name;
		this.typeId = typeId;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ModuleKey)) {
			return false;
		}
		ModuleKey key = (ModuleKey) obj;
		return Objects.equals(name, key.name) && Objects.equals(typeId, key.typeId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, typeId);
	}
}
