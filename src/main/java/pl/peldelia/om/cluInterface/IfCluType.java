package pl.peldelia.om.cluInterface;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One CLU type of the interface library (a "clu" file): firmware and hardware type and version,
 * Lua class, interface, the object templates it may hold, module version constraints and options.
 */
public class IfCluType {

	private String firmwareType;
	private String firmwareVersion;
	private String hardwareType;
	private String hardwareVersion;
	private String className;
	private IfInterface cluInterface = new IfInterface();
	private List<ModuleInterface> objects = new LinkedList<>();
	private Map<String, String> modulesVersionConstraints;
	private Integer maxIOMs;
	private Boolean acceptWifi;
	private String featureToGetActualTime;
	private String methodToSetActualTime;

	public void setFirmwareType(String firmwareType) {
		this.firmwareType = firmwareType;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public void setHardwareType(String hardwareType) {
		this.hardwareType = hardwareType;
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * @return the Lua class of the CLU, the value set by {@link #setClassName(String)}.
	 */
	public String getCluType() {
		return className;
	}

	public IfInterface getCluInterface() {
		return cluInterface;
	}

	public void setCluInterface(IfInterface cluInterface) {
		this.cluInterface = cluInterface;
	}

	public void setObjects(List<ModuleInterface> objects) {
		this.objects = objects;
	}

	/**
	 * @param name - type name or type id of a periphery.
	 * @return the object template of this name or type id, or null.
	 */
	public ModuleInterface getModuleInterface(String name) {
		for (ModuleInterface object : objects) {
			if (object.getName().equals(name) || Objects.equals(object.getTypeId(), name)) {
				return object;
			}
		}
		return null;
	}

	public void setModulesVersionConstraints(Map<String, String> modulesVersionConstraints) {
		this.modulesVersionConstraints = modulesVersionConstraints;
	}

	public void setMaxIOMs(Integer maxIOMs) {
		this.maxIOMs = maxIOMs;
	}

	public void setAcceptWifi(Boolean acceptWifi) {
		this.acceptWifi = acceptWifi;
	}

	public void setFeatureToGetActualTime(String featureToGetActualTime) {
		this.featureToGetActualTime = featureToGetActualTime;
	}

	public void setMethodToSetActualTime(String methodToSetActualTime) {
		this.methodToSetActualTime = methodToSetActualTime;
	}

	/**
	 * Numbers are compared by value, so "0x13", "13" and "013" match; other text ignoring case. A
	 * value the library leaves out matches any.
	 */
	public boolean matches(String firmwareType, String firmwareVersion, String hardwareType, String hardwareVersion) {
		return matches(this.firmwareType, firmwareType) && matches(this.firmwareVersion, firmwareVersion)
				&& matches(this.hardwareType, hardwareType) && matches(this.hardwareVersion, hardwareVersion);
	}

	private static boolean matches(String defined, String actual) {
		return defined == null || normalize(defined).equals(normalize(actual));
	}

	private static String normalize(String value) {
		if (value == null) {
			return "";
		}
		String text = value.trim().toLowerCase();
		if (text.startsWith("0x")) {
			text = text.substring(2);
		}
		if (text.matches("[0-9a-f]+")) {
			text = text.replaceFirst("^0+(?=.)", "");
		}
		return text;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof IfCluType)) {
			return false;
		}
		IfCluType clu = (IfCluType) obj;
		return Objects.equals(firmwareType, clu.firmwareType) && Objects.equals(firmwareVersion, clu.firmwareVersion)
				&& Objects.equals(hardwareType, clu.hardwareType) && Objects.equals(hardwareVersion, clu.hardwareVersion)
				&& Objects.equals(className, clu.className);
	}

	@Override
	public int hashCode() {
		return Objects.hash(firmwareType, firmwareVersion, hardwareType, hardwareVersion, className);
	}
}
