package pl.peldelia.om.cluInterface;

import java.util.LinkedList;
import java.util.List;

/**
 * One firmware of a module: its version, type id and objects.
 */
public class ModuleDescriptor {

	private String version;
	private String typeId;
	private final List<IfModuleObject> moduleObjects = new LinkedList<>();

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public void addObject(IfModuleObject object) {
		moduleObjects.add(object);
	}

	public List<IfModuleObject> getModuleObjects() {
		return moduleObjects;
	}

	/**
	 * @return the object of this class type id, or null.
	 */
	public IfModuleObject findObject(String classTypeId) {
		for (IfModuleObject object : moduleObjects) {
			if (object.getObjectType().equals(classTypeId)) {
				return object;
			}
		}
		return null;
	}
}
