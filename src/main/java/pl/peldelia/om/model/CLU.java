/*
 * Holds the in-memory model of one CLU: identity and network fields, hardware and firmware data,
 * configuration-state flags, and the collections of IOs, modules, peripheries, applications,
 * scripts, events, methods and features attached to it. Objects are soft-deleted through their
 * removed flag, so most list getters take includeRemoved and return a fresh filtered copy. The
 * getters for events, methods, features and modules hand out the live backing list instead. IOs
 * point to their module by module id, and removing the last IO of a module also drops that module.
 * Equality uses only the serial number, while ordering uses only the name.
 */
package pl.peldelia.om.model;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pl.peldelia.om.model.interfaces.IConfigurable;
import pl.peldelia.om.model.interfaces.IEmbeddedFeaturesHolder;
import pl.peldelia.om.model.interfaces.IMethodsHolder;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.iomodules.InputOutputDefinition;
import pl.peldelia.om.model.iomodules.UnknownInputOutput;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.utils.SortComparators;

public class CLU implements Comparable<CLU>, IConfigurable, IEmbeddedFeaturesHolder, IMethodsHolder, ISpecificTreeObject {

	private String name;

	private String ipAddress;

	private String nameOnCLU;

	/**
	 * Marked transient, so Java serialization skips it and a deserialized instance starts with
	 * false; the same holds for emergencyMode, confDownloadException and sendingConfiguration.
	 */
	private transient boolean active;

	private transient boolean emergencyMode;

	private List<DefinedFeature> definedFeaturesList = new ArrayList<>();

	private List<EmbeddedFeature> embeddedFeaturesList = new ArrayList<>();
	private List<Event> eventsList = new ArrayList<>();
	private List<MethodSignature> methodsList = new ArrayList<>();

	/**
	 * Final and only changed in place. Each entry's module id links it to an entry in modulesList,
	 * which removeIO and removeModuleWithIOs rely on.
	 */
	private final List<AbstractInputOutput> iosList = new ArrayList<>();

	private List<Script> scripts = new ArrayList<>();
	private List<PeripheryCLU> peripheryList = new ArrayList<>();
	private List<ApplicationInstance> applicationsList = new ArrayList<>();

	/**
	 * Null means no failed configuration download is recorded; isConfigurationDownloaded reads
	 * only this field.
	 */
	private transient Exception confDownloadException = null;

	/**
	 * Soft-delete flag for the CLU itself; the CLU stays in memory and callers filter on it.
	 */
	private boolean isRemoved;

	private transient boolean sendingConfiguration = false;

	/**
	 * Final like iosList, so clearing or editing happens in place and references handed out by
	 * getModulesList stay valid.
	 */
	private final List<InputOutputDefinition> modulesList = new LinkedList<>();

	private boolean validConfigurationOnCLU;

	private String configurationErrorMessage;
	private String configurationWarningMessage;

	/**
	 * Hardware and firmware fields hold these defaults until set from outside.
	 */
	private String firmwareVersion = "0";
	private String firmwareType = "0";
	private String hardwareVersion = "0";
	private String hardwareType = "0";
	private String serialNumber = "";
	private String macAddress = "";
	
	private byte [] privateKey;

	/**
	 * Starts as true; the constructors that take an IP overwrite it from project properties, and
	 * no setter exists, so it is fixed after construction.
	 */
	private boolean encrypted = true;

	/**
	 * May be null; getSupportWiFi reports null as false.
	 */
	private Boolean supportWiFi;

	public CLU() {
	}

	/**
	 * The encryption flag is looked up once, by IP, through the TreeModel singleton; a later
	 * setIpAddress does not recompute it.
	 */
	public CLU(String name, String ipAddress) {
		super();
		this.name = name;
		this.ipAddress = ipAddress;
		this.encrypted = TreeModel.getInstance().getProjectProperties().isEncyptedClu(ipAddress);

	}

	/**
	 * Same initialisation as the two-argument constructor, including the IP-based encryption
	 * lookup.
	 */
	public CLU(String name, String ipAddress, String note) {

		super();
		this.name = name;
		this.ipAddress = ipAddress;
		this.encrypted = TreeModel.getInstance().getProjectProperties().isEncyptedClu(ipAddress);

	}

	// ==========================================================================
	// -----[ AdvDefinedFeatures ]---------------------------------------------
	// ==========================================================================
	public void setDefinedFeaturesList(List<DefinedFeature> definedFeaturesList) {
		// Stores the caller's list itself rather than a copy, so later changes made by the caller
		// show through getDefinedFeaturesList.
		this.definedFeaturesList = definedFeaturesList;
	}

	@Override
	public List<DefinedFeature> getDefinedFeaturesList() {
		return definedFeaturesList;
	}

	// ==========================================================================
	// -----[ Generic getter and setter ]--------------------------------------
	// ==========================================================================

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isEmergencyMode() {
		return emergencyMode;
	}

	public void setEmergencyMode(boolean emergencyMode) {
		this.emergencyMode = emergencyMode;
	}

	public String getNameOnCLU() {
		return nameOnCLU;
	}

	public void setNameOnCLU(String nameOnCLU) {
		this.nameOnCLU = nameOnCLU;
	}

	// ==========================================================================
	// -----[ Inputs and Outputs ]---------------------------------------------
	// ==========================================================================

	public List<AbstractInputOutput> getIOList(boolean includeRemoved) {

		// A new list is built on each call, so callers may change the result without touching the
		// CLU; removed IOs are left out unless includeRemoved is true.
		List<AbstractInputOutput> iosList = new LinkedList<>();
		for (AbstractInputOutput io : this.iosList) {
			if (includeRemoved == false && io.isRemoved() == true) {
				continue;
			}
			iosList.add(io);
		}
		return iosList;
	}

	public List<AbstractInputOutput> getSortedIOList(boolean includeRemoved) {

		List<AbstractInputOutput> result = new LinkedList<>();
		for (AbstractInputOutput io : this.iosList) {
			if (includeRemoved == false && io.isRemoved() == true) {
				continue;
			}
			result.add(io);
		}
		// Only the copy is sorted, using COMPARE_IO, so the order of the backing list stays as
		// inserted.
		Collections.sort(result, SortComparators.COMPARE_IO);
		return result;
	}

	public List<ISpecificTreeObject> getSortedModulesAndPeripheries(boolean includeRemoved) {

		// IOs and peripheries are merged into one list of tree objects, each filtered on its own
		// removed flag, then sorted together below.
		List<ISpecificTreeObject> result = new LinkedList<>();
		for (AbstractInputOutput io : this.iosList) {
			if (includeRemoved == false && io.isRemoved() == true) {
				continue;
			}
			result.add(io);
		}

		for (PeripheryCLU p : this.peripheryList) {
			if (includeRemoved == false && p.isRemoved() == true) {
				continue;
			}
			result.add(p);
		}

		Collections.sort(result, SortComparators.COMPARE_MODULES_AND_PERIPHERIES);

		return result;
	}

	public AbstractInputOutput getIoByName(String name) {

		// Exact, case-sensitive match on name; the first match wins, removed IOs included, and
		// null means no match.
		for (AbstractInputOutput iO : this.iosList) {

			if (iO.getName().equals(name) == true) {
				return iO;
			}
		}
		return null;
	}

	public AbstractInputOutput getIoByNameOnClu(String nameOnClu) {

		for (AbstractInputOutput iO : this.iosList) {

			// The null check skips IOs that have no name on the CLU; a null argument therefore
			// finds nothing and returns null.
			if (iO.getNameOnCLU() != null && iO.getNameOnCLU().equals(nameOnClu) == true) {
				return iO;
			}
		}
		return null;
	}

	/**
	 * @return list of inactive ios, without unknown ones
	 */
	public List<AbstractInputOutput> getInactiveIOList() {

		List<AbstractInputOutput> iosList = new ArrayList<>();
		for (AbstractInputOutput io : this.iosList) {

			// Unknown IOs are skipped before the active check. The removed flag is not checked, so
			// removed IOs that are inactive are still returned.
			if (io instanceof UnknownInputOutput) {
				continue;
			}

			if (io.isActive() == false) {
				iosList.add(io);
			}
		}
		return iosList;
	}

	/**
	 * Removes io, and its module when no other io of that module is left
	 */
	public void removeIO(AbstractInputOutput io) {

		// The module check runs only when the IO was actually in the list, and only after removing
		// it, so the IO does not count itself. Example: module 7 has IOs A and B; removeIO(A)
		// keeps module 7 because B remains, and removeIO(B) then finds no IOs and drops module 7.
		if (this.iosList.remove(io) == true) {
			if (getModuleIoList(io.getModule().getModuleID()).isEmpty() == true) {
				removeModuleWithIOs(io.getModule().getModuleID());
			}
		}
	}

	public void addInputOutput(AbstractInputOutput io) {

		iosList.add(io);
	}

	public void removeInputOutputs() {
		iosList.clear();
	}

	
	public boolean isConfigurationDownloaded() {
		
		// This is also true before any download has been tried, because the field starts as null.
		if(this.confDownloadException == null){
			return true;
		}
		
		return false; 
	}
	
	public void setConfigurationDownloadException(Exception confDownloadException) {
		this.confDownloadException = confDownloadException;
	}

	public Exception getConfigurationDownloadException() {
		return this.confDownloadException;
	}

	// ==========================================================================
	// -----[ Embeddedfeatures ]-----------------------------------------------
	// ==========================================================================

	public void setEmbeddedFeaturesList(List<EmbeddedFeature> embeddedFeaturesList) {
		// Stores the given list reference, which getEmbeddedFeatures then returns live.
		this.embeddedFeaturesList = embeddedFeaturesList;
	}

	// ==========================================================================
	// -----[ Events ]---------------------------------------------------------
	// ==========================================================================

	@Override
	public Event getEventByName(String name) {

		// Exact name match; the first match is returned, and null if none.
		for (Event event : this.eventsList) {

			if (event.getName().equals(name) == true) {
				return event;
			}
		}

		return null;
	}

	@Override
	public List<Event> getEvents() {
		return eventsList;
	}

	@Override
	public void setEvents(List<Event> eventList) {
		this.eventsList = eventList;
	}

	@Override
	public void addEvent(Event event) {

		// Replaces an event of the same name. The old one is removed and the new one appended, so
		// a replacement moves that event to the end of the list.
		Event oldEvent = getEventByName(event.getName());
		// if event exists
		if (oldEvent != null) {
			eventsList.remove(oldEvent);
		}

		eventsList.add(event);
	}

	@Override
	public void addEventAtIndex(Event event, int index) {

		// Removal happens before insertion, so the index counts positions in the list without the
		// old event. Example: with [a,b,c], adding a new b at index 2 first gives [a,c], then
		// [a,c,b]. An index past the size throws IndexOutOfBoundsException.
		Event oldEvent = getEventByName(event.getName());
		// if event exists
		if (oldEvent != null) {
			eventsList.remove(oldEvent);
		}
		
		eventsList.add(index, event);
	}

	@Override
	public void removeEventByName(String name) {
		for (Event event : getEvents()) {
			if (event.getName().equals(name) == true) {

				getEvents().remove(event);
				// Breaking straight after the removal stops the for-each iterator from moving on
				// over a list that was just changed, which would otherwise risk
				// ConcurrentModificationException; only the first match is removed.
				break;
			}
		}
	}

	// ==========================================================================
	// -----[ Methods ]--------------------------------------------------------
	// ==========================================================================

	@Override
	public List<MethodSignature> getMethods() {
		return methodsList;
	}

	@Override
	public void setMethods(List<MethodSignature> methodsList) {
		this.methodsList = methodsList;
	}

	@Override
	public void addMethod(MethodSignature methodSignature) {
		// Unlike addEvent there is no name check, so methods with the same name can coexist.
		methodsList.add(methodSignature);
	}

	@Override
	public void addMethodAtIndex(MethodSignature method, int index) {
		methodsList.add(index, method);
	}

	@Override
	public void removeMethodByName(String name) {
		for (MethodSignature method : getMethods()) {
			if (method.getName().equals(name) == true) {

				getMethods().remove(method);
				// Same first-match-then-break pattern as removeEventByName.
				break;
			}
		}
	}

	// ==========================================================================
	// -----[ InputOutputDefinitions ]-----------------------------------------
	// ==========================================================================

	public List<InputOutputDefinition> getModulesList() {
		return modulesList;
	}

	public void removeModuleWithIOs(long moduleID) {

		// The module may be missing and come back as null; removing null from the list then
		// changes nothing, while that id's IOs are still removed.
		InputOutputDefinition iod = getModuleById(moduleID);
		iosList.removeAll(getModuleIoList(moduleID));
		modulesList.remove(iod);
	}

	public InputOutputDefinition getModuleById(long moduleID) {

		for (InputOutputDefinition iod : modulesList) {

			if (iod.getModuleID() == moduleID) {
				return iod;
			}
		}
		return null;
	}

	public List<AbstractInputOutput> getModuleIoList(long moduleID) {

		List<AbstractInputOutput> iosList = new LinkedList<>();
		for (AbstractInputOutput io : this.iosList) {
			// Matches on the numeric module id, so every IO in the list must have a non-null
			// module or this throws NullPointerException.
			if (io.getModule().getModuleID() == moduleID) {
				iosList.add(io);
			}
		}
		return iosList;
	}

	public void addInputOutputDefinition(InputOutputDefinition module) {
		modulesList.add(module);
	}

	public void removeInputOutputDefinitions() {
		modulesList.clear();
	}

	public void setModuleActve(long id, boolean isActive) {
		// An unknown id makes getModuleById return null, so this call throws NullPointerException;
		// the same holds for isModuleActve.
		getModuleById(id).setActive(isActive);
	}

	public boolean isModuleActve(long id) {
		return getModuleById(id).isActive();
	}

	// ==========================================================================
	// -----[ PERIPHERIES ]----------------------------------------------------
	// ==========================================================================

	/**
	 * @param includeRemoved
	 *            whether to include removed peripheries
	 * @return new list containing only CLUs peripheries
	 */
	public List<PeripheryCLU> getPeripheryList(boolean includeRemoved) {
		// Returns an unsorted copy; only the private overload can sort.
		return this.getPeripheryList(includeRemoved, false);
	}

	private List<PeripheryCLU> getPeripheryList(boolean includeRemoved, boolean sortList) {

		List<PeripheryCLU> peripheryList = new LinkedList<>();
		for (PeripheryCLU periphery : this.peripheryList) {
			if (includeRemoved == false && periphery.isRemoved() == true) {
				continue;
			}
			peripheryList.add(periphery);
		}

		if (sortList == true) {
			// Sorting touches only the copy, using COMPARE_PERIPHERIES.
			Collections.sort(peripheryList, SortComparators.COMPARE_PERIPHERIES);
		}

		return peripheryList;
	}

	public PeripheryCLU getPeripheryByName(String name) {

		for (PeripheryCLU periphery : peripheryList) {

			// Searches every periphery, removed ones included, and returns the first exact name
			// match.
			if (periphery.getName().equals(name) == true) {
				return periphery;
			}
		}
		return null;
	}

	public PeripheryCLU getPeripheryByNameOnCLU(String name) {

		for (PeripheryCLU periphery : peripheryList) {

			if (periphery.getNameOnCLU().equals(name) == true) {
				return periphery;
			}
		}
		return null;
	}

	public void setPeripheryList(List<PeripheryCLU> peripheryList) {
		this.peripheryList = peripheryList;
	}

	public void addPeriphery(PeripheryCLU periphery) {
		peripheryList.add(periphery);
	}

	public void removePeriphery(PeripheryCLU periphery) {
		peripheryList.remove(periphery);
	}

	public void removeAllPeripheries() {
		peripheryList.clear();
	}

	// ==========================================================================
	// -----[ IO and peripheries ]---------------------------------------------
	// ==========================================================================

	/**
	 * @param includeRemoved
	 *            whether to include removed ISpecificTreeObject objects
	 * @return new list containing CLU objects
	 */
	public List<ISpecificTreeObject> getCluObjects(boolean includeRemoved) {

		List<ISpecificTreeObject> cluObjects = new LinkedList<>();
		// IOs come first, then peripheries, each in insertion order and unsorted.
		cluObjects.addAll(getIOList(includeRemoved));
		cluObjects.addAll(getPeripheryList(includeRemoved));
		return cluObjects;
	}

	public ISpecificTreeObject getCluObjectByName(String name) {

		// On a name clash the IO wins over the periphery; removed objects are searched as well.
		ISpecificTreeObject result = getIoByName(name);
		if (result != null) {
			return result;
		}
		return getPeripheryByName(name);
	}

	// ==========================================================================
	// -----[ Applications ]---------------------------------------------------
	// ==========================================================================

	public List<ApplicationInstance> getApplicationsList(boolean includeRemoved) {

		List<ApplicationInstance> appList = new LinkedList<>();

		// Fresh filtered copy, so adding to or removing from the result leaves applicationsList
		// unchanged.
		for (ApplicationInstance app : this.applicationsList) {
			if (includeRemoved == false && app.isRemoved() == true) {
				continue;
			}
			appList.add(app);
		}

		return appList;
	}

	public void setApplicationsList(List<ApplicationInstance> applicationsList) {
		this.applicationsList = applicationsList;
	}

	public void addApplication(ApplicationInstance app) {
		applicationsList.add(app);
	}

	public void removeApplication(ApplicationInstance app) {
		applicationsList.remove(app);
	}

	public void removeAllApplications() {
		applicationsList.clear();
	}

	public ApplicationInstance getApplicationByName(String name) {

		// Exact name match over all applications, removed ones included; null if none.
		for (ApplicationInstance appInst : applicationsList) {

			if (appInst.getName().equals(name) == true) {
				return appInst;
			}
		}
		return null;
	}

	// ==========================================================================
	// -----[ HW, FW fields ]--------------------------------------------------
	// ==========================================================================

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String version) {
		this.firmwareVersion = version;
	}

	public String getFirmwareType() {
		return firmwareType;
	}

	public void setFirmwareType(String firmwareType) {
		this.firmwareType = firmwareType;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	public void setHardwareVersion(String version) {
		this.hardwareVersion = version;
	}

	public String getHardwareType() {
		return hardwareType;
	}

	public void setHardwareType(String hardewareType) {
		this.hardwareType = hardewareType;
	}


	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	@Override
	public List<EmbeddedFeature> getEmbeddedFeatures() {
		return embeddedFeaturesList;
	}

	@Override
	public void removeEmbeddedFeatureByName(String name) {

		for (EmbeddedFeature embeddedFeature : embeddedFeaturesList) {

			if (embeddedFeature.getName().equals(name) == true) {
				// Returning right after the removal stops the loop from iterating a list that was
				// just changed.
				embeddedFeaturesList.remove(embeddedFeature);
				return;
			}
		}
	}

	@Override
	public void addEmbeddedFeature(EmbeddedFeature feature) {

		// Unlike addEvent, an existing feature of the same name is kept and the new one is
		// silently dropped.
		if (getEmbeddedFeatureByName(feature.getName()) == null) {
			getEmbeddedFeatures().add(feature);
		}
	}

	@Override
	public void addEmbeddedFeatureAtIndex(EmbeddedFeature feature, int index) {
		
		// Same keep-existing rule as addEmbeddedFeature; nothing is inserted when the name is
		// already taken.
		if (getEmbeddedFeatureByName(feature.getName()) == null) {
			getEmbeddedFeatures().add(index, feature);
		}
	}
	
	
	@Override
	public EmbeddedFeature getEmbeddedFeatureByName(String name) {

		for (EmbeddedFeature feature : getEmbeddedFeatures()) {

			if (feature.getName().equals(name) == true) {
				return feature;
			}
		}

		return null;
	}
	
	public EmbeddedFeature getEmbeddedFeatureByIName(String name) {

		for (EmbeddedFeature feature : getEmbeddedFeatures()) {

			// Case-insensitive because both sides are lower-cased, so "Lamp" matches "LAMP";
			// lower-casing uses the default locale.
			if (feature.getName().toLowerCase().equals(name.toLowerCase()) == true) {
				return feature;
			}
		}

		return null;
	}

	public DefinedFeature getDefinedFeatureByName(String name) {

		for (DefinedFeature feature : this.getDefinedFeaturesList()) {

			if (feature.getName().equals(name) == true) {
				return feature;
			}
		}

		return null;
	}

	public DefinedFeature getDefinedFeatureByIName(String name) {

		for (DefinedFeature feature : this.getDefinedFeaturesList()) {

			// Same case-insensitive comparison as getEmbeddedFeatureByIName.
			if (feature.getName().toLowerCase().equals(name.toLowerCase()) == true) {
				return feature;
			}
		}

		return null;
	}

	// ==========================================================================
	// -----[ Script ]---------------------------------------------------------
	// ==========================================================================

	public List<Script> getScripts(boolean includeRemoved) {

		// Fresh filtered copy of the scripts; removed scripts are kept only when includeRemoved is
		// true.
		List<Script> scriptList = new LinkedList<>();
		for (Script s : this.scripts) {
			if (includeRemoved == false && s.isRemoved() == true) {
				continue;
			}
			scriptList.add(s);
		}
		return scriptList;
	}

	public Script getScriptByName(String name) {

		for (Script script : scripts) {

			if (script.getName().equals(name) == true) {
				return script;
			}
		}

		return null;
	}

	public Script getScriptByIName(String name) {

		for (Script script : scripts) {

			// Case-insensitive counterpart of getScriptByName, searching removed scripts too.
			if (script.getName().toLowerCase().equals(name.toLowerCase()) == true) {
				return script;
			}
		}

		return null;
	}

	public void setScripts(List<Script> scriptList) {
		this.scripts = scriptList;
	}

	public void addScript(Script s) {
		scripts.add(s);
	}

	public void removeScript(Script s) {
		scripts.remove(s);
	}

	public void removeAllScripts() {
		scripts.clear();
	}

	@Override
	public boolean isRemoved() {
		return isRemoved;
	}

	@Override
	public void setRemoved(boolean isRemoved) {
		this.isRemoved = isRemoved;
	}

	public boolean isSendingConfiguration() {
		return sendingConfiguration;
	}

	public void setSendingConfiguration(boolean sendingConfiguration) {
		this.sendingConfiguration = sendingConfiguration;
	}

	public boolean isValidConfigurationOnCLU() {
		return validConfigurationOnCLU;
	}

	public void setValidConfigurationOnCLU(boolean validConfigurationOnCLU) {

		// Marking the configuration valid clears only the error message. The warning stays, and
		// marking it invalid keeps any earlier error.
		if (validConfigurationOnCLU == true) {
			this.configurationErrorMessage = null;
		}
		this.validConfigurationOnCLU = validConfigurationOnCLU;
	}

	public String getConfigurationErrorMessage() {
		return configurationErrorMessage;
	}

	public void setConfigurationErrorMessage(String errorMessage) {
		this.configurationErrorMessage = errorMessage;
	}

	public String getConfigurationWaringMessage() {
		return configurationWarningMessage;
	}

	public void setConfigurationWaringMessage(String warningMessage) {
		this.configurationWarningMessage = warningMessage;
	}

	public byte[] getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(byte[] privateKey) {
		this.privateKey = privateKey;
	}
	
	public Boolean getSupportWiFi() {

		// A null flag and false both yield false.
		if (Boolean.TRUE == supportWiFi) {
			return true;
		}

		return false;
	}
	
	public void setSupportWiFi(Boolean supportWiFi) {
		this.supportWiFi = supportWiFi;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		CLU other = (CLU) obj;

		// Equality rests on the serial number alone, so two instances with the same serial are
		// equal whatever their name or IP.
		if (serialNumber == null) {
			if (other.serialNumber != null)
				return false;
		} else if (!serialNumber.equals(other.serialNumber))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Only the serial number, the one field equals compares.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((serialNumber == null) ? 0 : serialNumber.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// MessageFormat applies locale number formatting to the module count, so 1234 modules can
		// print as "1,234".
		return MessageFormat.format(
				"CLU [name={0}, ipAddress={1}, isRemoved={2}, firmwareVersion={3}, firmwareType={4}, hardwareVersion={5}, hardwareType={6}]\nModules Count: {7}",
				this.name, this.ipAddress, isRemoved, firmwareVersion, firmwareType, hardwareVersion, hardwareType, this.modulesList.size());
	}

	@Override
	public int compareTo(CLU o) {
		// Orders by name only, independent of equals; a null name throws NullPointerException.
		return this.name.compareTo(o.getName());
	}

	@Override
	public String getAccessPath() {
		// The access path is just the CLU's name.
		return this.getName();
	}


	public boolean isEncrypted() {
		return encrypted;
	}	
}
