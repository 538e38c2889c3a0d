package pl.peldelia.om.cluInterface;

import java.util.LinkedList;
import java.util.List;

/**
 * One module of the interface library with its firmwares.
 */
public class ModuleDefinition {

	private String name;
	private String typeId;
	private final List<ModuleDescriptor> firmwares = new LinkedList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public List<ModuleDescriptor> getFirmwares() {
		return firmwares;
	}

	public void addFirmware(ModuleDescriptor firmware) {
		firmwares.add(firmware);
	}

	/**
	 * @param version - firmware version.
	 * @param firmwareType - firmware type id.
	 * @return the firmware of this version and type, or null.
	 */
	public ModuleDescriptor findFirmware(String version, String firmwareType) {
		for (ModuleDescriptor firmware : firmwares) {
			if (firmware.getVersion().equals(version) && firmware.getTypeId().equals(firmwareType)) {
				return firmware;
			}
		}
		return null;
	}
}
