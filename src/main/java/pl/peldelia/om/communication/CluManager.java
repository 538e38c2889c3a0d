package pl.peldelia.om.communication;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import pl.peldelia.om.cipher.CipherKey;
import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.cluInterface.IfFeature;
import pl.peldelia.om.configurations.FilesGeneratorFacade;
import pl.peldelia.om.configurations.ObjectsDeclatarionExtractor;
import pl.peldelia.om.exceptions.IncorrectCluCommandException;
import pl.peldelia.om.exceptions.InvalidIpRangeException;
import pl.peldelia.om.exceptions.InvalidScriptException;
import pl.peldelia.om.exceptions.ScriptCompileException;
import pl.peldelia.om.exceptions.UnsupportedCLUException;
import pl.peldelia.om.exceptions.UnsupportedNameInInterfacesBase;
import pl.peldelia.om.model.BaseDefinition;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.CLUCommand;
import pl.peldelia.om.model.ProjectProperties;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.iomodules.InputOutputDefinition;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.utils.NetworkUtils;
import pl.peldelia.om.utils.tasks.ScriptParameterTrees;

/**
 * What the CLU actions run: discovery, sending the configuration to the changed CLUs, clearing a
 * CLU and reading a CLU's configuration back into the project tree.
 */
public class CluManager {

	/**
	 * System property: an address or a range "from-to" that discovery asks besides the broadcast
	 * addresses; without it the project's IP range is asked.
	 */
	public static final String DISCOVERY_RANGE_PROPERTY = "om.clu.discovery";

	private static final int DISCOVERY_TIMEOUT = 2000;

	private static Logger log = Logger.getLogger(CluManager.class);

	/**
	 * Asks every broadcast address and the discovery range; each answering CLU that the interface
	 * library supports comes back with its name, serial number, address, firmware and hardware, and
	 * its encryption is noted in the project properties.
	 */
	public static List<CLU> discover() throws IOException {
		ProjectProperties properties = TreeModel.getInstance().getProjectProperties();
		Map<String, CLU> found = new LinkedHashMap<>();
		CluConnection connection = new CluConnection(null);
		connection.setTimeout(DISCOVERY_TIMEOUT);
		try {
			String session = CLUCommand.generateRandomSessionId();
			CLUCommand command = new CLUCommand("req_discovery:" + NetworkUtils.getLocalIp() + ":" + session, true);
			for (String target : discoveryTargets(properties)) {
				try {
					connection.setAddress(InetAddress.getByName(target));
					connection.sendCommand(command);
				} catch (IOException e) {
					log.debug("Discovery not sent to " + target + ": " + e.getMessage());
				}
			}
			while (true) {
				String[] reply;
				try {
					// resp:<ip>:<session>:<serial>:<name>:<fw type>:<fw version>:<hw type>:<hw version>:<encrypted>
					reply = connection.readResponse().split(":");
				} catch (SocketTimeoutException e) {
					break;
				}
				if (reply.length != 10 || !session.equals(reply[2]) || found.containsKey(reply[3])) {
					continue;
				}
				properties.addEncryptionClu(reply[1], "1".equals(reply[9]));
				CLU clu = new CLU(reply[4], reply[1]);
				clu.setNameOnCLU(reply[4]);
				clu.setSerialNumber(reply[3]);
				clu.setFirmwareType(reply[5]);
				clu.setFirmwareVersion(reply[6]);
				clu.setHardwareType(reply[7]);
				clu.setHardwareVersion(reply[8]);
				clu.setActive(true);
				try {
					CLUIOMInterface.getInstance().getClu(clu);
					found.put(reply[3], clu);
				} catch (UnsupportedCLUException e) {
					log.warn("Found a CLU that the interface library does not support: " + clu, e);
				}
			}
		} finally {
			connection.close();
		}
		return new ArrayList<>(found.values());
	}

	private static List<String> discoveryTargets(ProjectProperties properties) {
		List<String> targets = new ArrayList<>(NetworkUtils.getBroadcastAddresses());
		String range = System.getProperty(DISCOVERY_RANGE_PROPERTY);
		String from = properties.getIpRangeStart();
		String to = properties.getIpRangeEnd();
		if (range != null) {
			String[] ends = range.split("-");
			from = ends[0].trim();
			to = ends[ends.length - 1].trim();
		}
		if (NetworkUtils.isValidRange(from, to)) {
			try {
				targets.addAll(NetworkUtils.listAddressesExcluding(from, to, -1, null));
			} catch (InvalidIpRangeException e) {
				log.warn("Invalid discovery range " + from + "-" + to, e);
			}
		}
		return targets;
	}

	/**
	 * Reads the CLU's configuration back (its om.lua) and adds the CLU with its modules, inputs,
	 * outputs and peripheries to the tree.
	 */
	public static TreeObject addToProject(CLU clu) throws UnsupportedCLUException, UnsupportedNameInInterfacesBase {
		BaseDefinition base = CLUIOMInterface.getInstance().getBaseDefinition(clu);
		clu.setEmbeddedFeaturesList(base.getEmbeddedFeaturesList());
		clu.setEvents(base.getEventsList());
		clu.setMethods(base.getMethodsList());

		ObjectsDeclatarionExtractor extractor = new ObjectsDeclatarionExtractor();
		String name = extractor.loadFromClu(clu);
		if (name != null) {
			clu.setName(name);
			clu.setNameOnCLU(extractor.getCluNameOnCLU());
		}
		// the read-back modules and inputs/outputs get the library's definition and features, as
		// Assign IO gives them
		CLUIOMInterface library = CLUIOMInterface.getInstance();
		for (InputOutputDefinition module : extractor.getInputOutputDefinitionList()) {
			module.setModuleInterface(library.buildDefinition(module.getModuleClass(), module.getModuleTypeFirmware(),
					module.getModuleVersion()).getModuleInterface());
			clu.addInputOutputDefinition(module);
		}
		for (AbstractInputOutput io : extractor.createInputOutputs(clu)) {
			for (IfFeature feature : library.getModuleObject(io).getFeatures())
				io.addEmbeddedFeature(feature.toEmbeddedFeature());
			clu.addInputOutput(io);
		}
		TreeObject cluObject = ObjectManagerModel.getInstance().addCLU(clu);
		extractor.createPeripheriesOnTree(cluObject);
		extractor.setEventsCommandsToCLU(clu);
		return cluObject;
	}

	/**
	 * Sends the configuration of every CLU marked changed.
	 *
	 * @return the CLUs sent
	 */
	public static List<CLU> sendChangedClus() throws IOException, IncorrectCluCommandException, InvalidScriptException,
			UnsupportedNameInInterfacesBase, ScriptCompileException {
		List<CLU> sent = new ArrayList<>();
		for (CLU clu : ObjectManagerModel.getInstance().getAllCluList(false)) {
			if (sendConfiguration(clu)) {
				sent.add(clu);
			}
		}
		return sent;
	}

	/**
	 * When the CLU's tree node or a node under it is marked changed, generates the CLU's files,
	 * uploads them, restarts the CLU and clears the marks.
	 *
	 * @return whether the configuration was sent
	 */
	public static boolean sendConfiguration(CLU clu) throws IOException, IncorrectCluCommandException, InvalidScriptException,
			UnsupportedNameInInterfacesBase, ScriptCompileException {
		List<TreeObject> cluObjects = TreeModel.getInstance().getTreeObjectsWithSpecificObject(clu);
		if (cluObjects.isEmpty() || !cluObjects.get(0).isDirty() && !TreeObject.isObjectWithDirtyChilds(cluObjects.get(0))) {
			return false;
		}
		List<File> files = FilesGeneratorFacade.exportFiles(clu);
		CipherKey key = TreeModel.getInstance().getProjectProperties().getProjectCipherKey();
		clu.setSendingConfiguration(true);
		try {
			for (File file : files) {
				FileDownloader.getInstance().upload(key, file, clu);
			}
			command(clu, "req_restart");
			unmark(cluObjects.get(0));
		} finally {
			clu.setSendingConfiguration(false);
		}
		return true;
	}

	/**
	 * Deletes the CLU's configuration on the CLU and marks the CLU changed: it lacks the project's.
	 */
	public static void clear(CLU clu) throws IOException {
		command(clu, "req_clear");
		ScriptParameterTrees.markObjects(TreeModel.getInstance().getTreeObjectsWithSpecificObject(clu), true);
	}

	private static void command(CLU clu, String name) throws IOException {
		CluConnection connection = CluConnection.forClu(TreeModel.getInstance().getProjectProperties().getProjectCipherKey(), clu);
		try {
			connection.exchange(name);
		} finally {
			connection.close();
		}
	}

	private static void unmark(TreeObject object) {
		ScriptParameterTrees.markObject(object, false);
		for (TreeObject child : object.getChildren()) {
			unmark(child);
		}
	}
}
