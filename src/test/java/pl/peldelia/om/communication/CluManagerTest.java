package pl.peldelia.om.communication;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.peldelia.om.cipher.CipherKey;
import pl.peldelia.om.cipher.KeyCipher;
import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.configurations.ObjectsDeclatarionExtractor;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.CLUCommand;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.iomodules.InputOutputDefinition;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.utils.CipherKeyUtils;
import pl.peldelia.om.utils.tasks.PathResolver;
import pl.peldelia.om.utils.tasks.ScriptParameterTrees;

class CluManagerTest {

	static final String CLU_XML = "<clu firmwareType=\"0x01\" firmwareVersion=\"1.0\" hardwareType=\"0x13\" hardwareVersion=\"1\" className=\"CLU\">\n"
			+ "  <interface>\n    <features>\n      <feature index=\"0\" name=\"Uptime\" type=\"num\" get=\"true\"/>\n    </features>\n"
			+ "    <methods>\n      <method name=\"Restart\" index=\"0\"/>\n    </methods>\n"
			+ "    <events>\n      <event name=\"OnInit\" address=\"0\"/>\n    </events>\n  </interface>\n</clu>\n";

	/**
	 * Module type 13, firmware 2, version 1.0, with two outputs of type 5. buildDefinition("13",
	 * "2", "1.0") and createEmptyIO below address the module by these ids.
	 */
	static final String MODULE_XML = "<module name=\"RELAY\" typeId=\"13\">\n  <firmware version=\"1.0\" typeId=\"2\">\n"
			+ "    <object class=\"out\" count=\"2\" name=\"RELAY\" type=\"5\">\n      <interface>\n"
			+ "        <features>\n          <feature index=\"0\" name=\"Value\" type=\"num\" get=\"true\" set=\"true\" range=\"0-1\" default=\"0\"/>\n        </features>\n"
			+ "        <methods>\n          <method call=\"set\" name=\"SwitchOn\" index=\"0\" value=\"1\"/>\n        </methods>\n"
			+ "        <events>\n          <event name=\"OnSwitchOn\" address=\"1\"/>\n        </events>\n"
			+ "      </interface>\n    </object>\n  </firmware>\n</module>\n";

	@TempDir
	static Path dir;
	static File library;
	static byte[] material = CipherKeyUtils.getKeyMaterial();
	static byte[] initVector = CipherKeyUtils.getInitVector();
	static CipherKey projectKey;

	@BeforeAll
	static void project() throws Exception {
		library = Files.createDirectories(dir.resolve("interfaces")).toFile();
		Files.write(library.toPath().resolve("clu_test.xml"), CLU_XML.getBytes(StandardCharsets.UTF_8));
		Files.write(library.toPath().resolve("module_relay.xml"), MODULE_XML.getBytes(StandardCharsets.UTF_8));
		// The trailing separator marks the path as a folder to parse.
		CLUIOMInterface.getInstance().parseXMLFile(library.getPath() + File.separator);
		projectKey = new CipherKey(material, initVector);
		projectKey.generate();
		TreeModel.getInstance().getProjectProperties().setProjectCipherKey(projectKey);
	}

	@Test
	void discoveredCluTakesTheConfigurationGivesItBackAndIsCleared() throws Exception {
		try (CluStandInProcess standIn = new CluStandInProcess(dir.resolve("clu").toFile(), library)) {
			System.setProperty(CluManager.DISCOVERY_RANGE_PROPERTY, standIn.address);
			TreeModel.getInstance().removeAll();
			CLU clu = discover(standIn.address);
			assertEquals("0x01", clu.getFirmwareType());
			assertEquals("0x13", clu.getHardwareType());
			assertFalse(clu.isEncrypted());
			TreeObject cluObject = CluManager.addToProject(clu);
			// Right after adding, nothing is marked changed, so sending returns an empty list.
			assertTrue(CluManager.sendChangedClus().isEmpty());

			clu.setName("Hall");
			clu.setNameOnCLU("CLU_HALL");
			InputOutputDefinition module = CLUIOMInterface.getInstance().buildDefinition("13", "2", "1.0");
			module.setModuleID(6699);
			module.setInnerName("00001A2B");
			module.setActive(true);
			clu.addInputOutputDefinition(module);
			AbstractInputOutput lamp = AbstractInputOutput.createEmptyIO("13", "2", "1.0", "5", 0);
			lamp.setClu(clu);
			lamp.setName("Lamp");
			lamp.setNameOnCLU("DOUT_1");
			lamp.setModule(module);
			clu.addInputOutput(lamp);
			TreeObject lampObject = ObjectManagerModel.getInstance().addIOsToCLU(List.of(lamp), cluObject).get(0);
			// Marking the CLU object dirty makes sendChangedClus send that CLU once; the second
			// call finds nothing left to send.
			ScriptParameterTrees.markObject(cluObject, true);
			assertEquals(List.of(clu), CluManager.sendChangedClus());
			assertTrue(CluManager.sendChangedClus().isEmpty());
			// Marking only the output also counts as a change of its CLU, and sending clears the
			// dirty flags of both objects.
			ScriptParameterTrees.markObject(lampObject, true);
			assertEquals(List.of(clu), CluManager.sendChangedClus());
			assertFalse(cluObject.isDirty() || lampObject.isDirty());
			// Keeps the om.lua that was generated and sent, to compare with the copy fetched after
			// rediscovery.
			byte[] sent = Files.readAllBytes(PathResolver.resolveFile("om.lua").toPath());

			TreeModel.getInstance().removeAll();
			CLU back = discover(standIn.address);
			// Before addToProject the discovered CLU carries its on-CLU name. addToProject fetches
			// om.lua again, with the same bytes as were sent, and the project name "Hall" comes
			// back.
			assertEquals("CLU_HALL", back.getName());
			TreeObject backObject = CluManager.addToProject(back);
			assertArrayEquals(sent, Files.readAllBytes(PathResolver.resolveFile("om.lua").toPath()));
			assertEquals("Hall", back.getName());
			assertEquals("CLU_HALL", back.getNameOnCLU());
			assertEquals(1, back.getModulesList().size());
			InputOutputDefinition moduleBack = back.getModulesList().get(0);
			// Module id, class, firmware type, version and inner name are compared as one list, so
			// a failure shows all five at once.
			assertEquals(List.of(6699L, "13", "2", "1.0", "00001A2B"), List.of(moduleBack.getModuleID(), moduleBack.getModuleClass(),
					moduleBack.getModuleTypeFirmware(), moduleBack.getModuleVersion(), moduleBack.getInnerName()));
			assertEquals("DOUT_1", back.getIoByName("Lamp").getNameOnCLU());
			// read back, the output offers what Assign IO gives it
			assertEquals("Value", back.getIoByName("Lamp").getEmbeddedFeatures().get(0).getName());
			assertEquals("SwitchOn", back.getIoByName("Lamp").getMethods().get(0).getName());

			// After clear, the tree object is dirty, om.lua can no longer be downloaded, no
			// declarations load, and a new discovery reports the name "CLU_" plus the serial
			// number.
			CluManager.clear(back);
			assertTrue(backObject.isDirty());
			assertThrows(IOException.class, () -> FileDownloader.getInstance().download(projectKey, PathResolver.resolveFile("om.lua"), back));
			assertNull(new ObjectsDeclatarionExtractor().loadFromClu(back));
			assertEquals("CLU_" + back.getSerialNumber(), discover(standIn.address).getName());
		}
	}

	@Test
	void encryptedCluAnswersTheProjectKeyOnly() throws Exception {
		String storedKey = Base64.getEncoder().encodeToString(material) + ":" + Base64.getEncoder().encodeToString(initVector);
		try (CluStandInProcess standIn = new CluStandInProcess(dir.resolve("encrypted").toFile(), library, "--key", storedKey)) {
			TreeModel.getInstance().getProjectProperties().addEncryptionClu(standIn.address, true);
			CLU clu = new CLU("Safe", standIn.address);
			File script = dir.resolve("user.lua").toFile();
			// 2500 zero bytes, compared byte for byte after the upload and download.
			Files.write(script.toPath(), new byte[2500]);
			File back = dir.resolve("back").resolve("user.lua").toFile();

			FileDownloader.getInstance().upload(projectKey, script, clu);
			FileDownloader.getInstance().download(projectKey, back, clu);
			assertArrayEquals(Files.readAllBytes(script.toPath()), Files.readAllBytes(back.toPath()));

			CipherKey otherKey = new CipherKey(CipherKeyUtils.getKeyMaterial(), CipherKeyUtils.getInitVector());
			otherKey.generate();
			// A hand-built connection with a freshly generated, different key, set to encrypted
			// and a 1000 ms timeout.
			CluConnection connection = new CluConnection(new KeyCipher(otherKey));
			connection.setAddress(InetAddress.getByName(standIn.address));
			connection.setEncrypted(true);
			connection.setTimeout(1000);
			connection.sendCommand(new CLUCommand("req_file_read::" + CLUCommand.generateRandomSessionId() + ":0:a:\\user.lua", true));
			assertThrows(SocketTimeoutException.class, connection::readResponse);
			connection.close();
			assertTrue(standIn.logged("does not decrypt", 1000));
		}
	}

	/**
	 * Returns the first discovered CLU whose IP equals the address, and fails the test with
	 * AssertionError if there is none.
	 */
	private static CLU discover(String address) throws IOException {
		for (CLU clu : CluManager.discover()) {
			if (clu.getIpAddress().equals(address)) {
				return clu;
			}
		}
		throw new AssertionError("CLU stand-in not discovered at " + address);
	}
}
