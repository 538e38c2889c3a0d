/*
 * Serializable holder for project settings: IP filter range, version, cipher key, per-CLU
 * encryption flags, update state, system id and network fields. Most members are plain accessors.
 * The logic sits in isEncyptedClu, which treats unknown CLUs as encrypted and recreates a missing
 * map, and in setReadyToUpdate, which clears the update file when set to false.
 */
package pl.peldelia.om.model;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

import pl.peldelia.om.cipher.CipherKey;

public class ProjectProperties implements Serializable{

	/**
	 * Fixed so that stored instances still deserialize after compatible class changes; changing it
	 * makes earlier serialized data fail to load.
	 */
	private static final long serialVersionUID = 1682713855064138904L;
	/**
	 * IP range start
	 */
	private String ipRangeStart = ""; 
	/**
	 * IP range end
	 */
	private String ipRangeEnd = "";
	/**
	 * Informs if IP filter should be used
	 */
	private boolean validateRangeIp = false;
	/**
	 * Version of project.
	 */
	private Integer version = 0;
	/**
	 * Extended version
	 */
	private String versionExt = "";
	/**
	 * Key in use in encryption
	 */
	private CipherKey projectCipherKey;
	
	private boolean autoUpdateInterfacesBase; 
	
	/**
	 * Deserialization does not run field initializers, so data written without this field leaves
	 * it null, a case isEncyptedClu handles. A later put for the same name overwrites the earlier
	 * flag.
	 */
	private Map<String, Boolean> encryptedCLU = new TreeMap<String, Boolean>();
	
	/**
	 * Boxed, so it can be null after deserialization, and setReadyToUpdate(null) throws on
	 * unboxing.
	 */
	private Boolean readyToUpdate = false;
	private String omUpdateFile;
	/**
	 * System identifier.
	 */
	private String systemId;
	private String wifiSSID;
	private String wifiPassword;
	private String gateway;
	private String netmask;
	
	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getIpRangeStart() {
		return ipRangeStart;
	}

	public void setIpRangeStart(String ipRangeStart) {
		this.ipRangeStart = ipRangeStart;
	}

	public String getIpRangeEnd() {
		return ipRangeEnd;
	}

	public void setIpRangeEnd(String ipRangeEnd) {
		this.ipRangeEnd = ipRangeEnd;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getVersionExt() {
		return versionExt;
	}

	public void setVersionExt(String versionExt) {
		this.versionExt = versionExt;
	}

	public CipherKey getProjectCipherKey() {
		return projectCipherKey;
	}

	public void setProjectCipherKey(CipherKey projectCipherKey) {
		this.projectCipherKey = projectCipherKey;
	}

	public boolean isValidateRangeIp() {
		return validateRangeIp;
	}

	public void setValidateRangeIp(boolean validateRangeIp) {
		this.validateRangeIp = validateRangeIp;
	}

	public boolean isAutoUpdateInterfacesBase() {
		return autoUpdateInterfacesBase;
	}

	public void setAutoUpdateInterfacesBase(boolean autoUpdateInterfacesBase) {
		this.autoUpdateInterfacesBase = autoUpdateInterfacesBase;
	}

	public void addEncryptionClu(final String cluName, final boolean enable){
		encryptedCLU.put(cluName, enable);
	}
	
	public boolean isEncyptedClu(final String cluName){
		// A CLU with no entry counts as encrypted; a null map is replaced with an empty one, but
		// no entry is added for the name.
		if(encryptedCLU != null && encryptedCLU.containsKey(cluName)){
			return encryptedCLU.get(cluName);
		}
		
		if(encryptedCLU == null){
			encryptedCLU = new TreeMap<String, Boolean>();
		}
		
		return true;
	}

	public Boolean isReadyToUpdate() {
		return readyToUpdate;
	}

	public void setReadyToUpdate(Boolean readyToUpdate) {
		this.readyToUpdate = readyToUpdate;
		// Turning readiness off drops the file, so after turning it on again setOmUpdateFile must
		// be called again; setOmUpdateFile itself never changes readiness.
		if(!readyToUpdate){
			omUpdateFile = null;
		}
	}

	public String getOmUpdateFile() {
		return omUpdateFile;
	}

	public void setOmUpdateFile(String omUpdateFile) {
		this.omUpdateFile = omUpdateFile;
	}

	public String getWifiSSID() {
		// Unlike the other getters, this returns "" instead of null.
		return wifiSSID!=null ? wifiSSID : "";
	}

	public void setWifiSSID(String wifiSSID) {
		this.wifiSSID = wifiSSID;
	}

	public String getWifiPassword() {
		return wifiPassword;
	}

	public void setWifiPassword(String wifiPassword) {
		this.wifiPassword = wifiPassword;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public String getNetmask() {
		return netmask;
	}

	public void setNetmask(String netmask) {
		this.netmask = netmask;
	}
	
	
}
