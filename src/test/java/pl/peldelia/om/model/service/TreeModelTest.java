/*
 * Builds a project from the interface library's CLU1 with the outputs Relay1 and Dimmer1. One test
 * saves it to system.xml and properties.xml, then empties and reloads the project and checks the
 * tree listing, IO, periphery and cipher key. Another checks what removing a container, a
 * periphery or an output takes along. A third checks that a CLU tree object keeps its place in a
 * HashSet after an IO is removed. Trees are compared as lists of lines from a depth-first walk,
 * and each test starts from clu(), which empties the project first.
 */
package pl.peldelia.om.model.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.peldelia.om.cipher.CipherKey;
import pl.peldelia.om.cipher.KeyCipher;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.LibraryClu;
import pl.peldelia.om.model.HardwarePeripheryCLU;
import pl.peldelia.om.model.PeripheryCLU;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.utils.CipherKeyUtils;
import pl.peldelia.om.utils.xml.ProjectXmlSerializer;

/**
 * A project tree with a CLU, its IOs and a periphery is saved to system.xml and properties.xml and
 * read back.
 */
class TreeModelTest {

	/**
	 * A new temporary directory for each test receives the two project files.
	 */
	@TempDir
	File project;

	/**
	 * Visits the parent before its children and writes one line per object with its id, type, name
	 * and child count, so two trees list as equal only when ids, order and shape all match.
	 */
	private static void list(TreeObject object, List<String> lines) {
		lines.add(object.getId() + " " + object.getType() + " " + object.getName() + " " + object.getChildren().size());
		for (TreeObject child : object.getChildren()) {
			list(child, lines);
		}
	}

	private static List<String> list(TreeObject root) {
		List<String> lines = new ArrayList<>();
		list(root, lines);
		return lines;
	}

	/** CLU1 of the interface library with the outputs Relay1 and Dimmer1, in an empty project. */
	private static TreeObject clu() throws Exception {
		// LibraryClu.create empties the project, so each test starts with only this CLU; addCLU
		// returns the CLU's tree object.
		CLU clu = LibraryClu.create();
		// classTypeId 5 gives Relay1, whose type is checked as RELAY after reload.
		LibraryClu.output(clu, "5", "Relay1");
		LibraryClu.output(clu, "4", "Dimmer1");
		return ObjectManagerModel.getInstance().addCLU(clu);
	}

	@Test
	void savesAndReloadsTheProject() throws Exception {
		TreeModel model = TreeModel.getInstance();
		TreeObject cluObject = clu();
		CLU clu = (CLU) cluObject.getSpecificObject();
		// The thermostat's Control init value refers to Relay1 and is checked after reload, to
		// show that the reference survives as text.
		TreeObject thermostat = ObjectManagerModel.getInstance().addPeripheryToCLUObject("Thermostat", "Thermostat1", cluObject);
		((PeripheryCLU) thermostat.getSpecificObject()).getEmbeddedFeatureByName("Control").setInitValue("CLU1->Relay1->Value");

		// The key is set as the project key before saving so properties.xml carries it; the
		// ciphertext of a fixed text is kept for comparison.
		CipherKey key = new CipherKey(CipherKeyUtils.getKeyMaterial(), CipherKeyUtils.getInitVector());
		key.generate();
		model.getProjectProperties().setProjectCipherKey(key);
		byte[] secret = "om.lua".getBytes(StandardCharsets.UTF_8);
		byte[] encrypted = new KeyCipher(key).encrypt(secret);

		File systemFile = new File(project, "system.xml");
		File propertiesFile = new File(project, "properties.xml");
		// The listing is taken before saving, so it can be compared with the reloaded tree.
		List<String> saved = list(model.getRootTree());
		ProjectXmlSerializer.saveTree(model.getRootTree(), systemFile);
		assertTrue(model.saveProjectProperties(propertiesFile));
		// the key in memory is usable again after the write
		assertArrayEquals(encrypted, new KeyCipher(key).encrypt(secret));

		// The tree is emptied and rebuilt from system.xml first, and then the properties,
		// including the cipher key, are loaded.
		model.removeAll();
		model.reloadTree(systemFile);
		model.loadProjectProperties(propertiesFile);

		assertEquals(saved, list(model.getRootTree()));
		CLU loaded = ObjectManagerModel.getInstance().getCluByName("CLU1");
		// The reload gives a new CLU instance with the same IP address. Its Relay1 output points
		// back to that CLU and to its first module, and its Value starts at 0.
		assertNotSame(clu, loaded);
		assertEquals(clu.getIpAddress(), loaded.getIpAddress());
		AbstractInputOutput relay = loaded.getIoByName("Relay1");
		assertEquals("RELAY", relay.getType());
		assertSame(loaded, relay.getClu());
		assertSame(loaded.getModulesList().get(0), relay.getModule());
		assertEquals("0", relay.getEmbeddedFeatureByName("Value").getInitValue());
		PeripheryCLU loadedThermostat = loaded.getPeripheryByName("Thermostat1");
		// The Thermostat periphery comes back as a HardwarePeripheryCLU with its Control value
		// intact.
		assertInstanceOf(HardwarePeripheryCLU.class, loadedThermostat);
		assertEquals("CLU1->Relay1->Value", loadedThermostat.getEmbeddedFeatureByName("Control").getInitValue());
		CipherKey loadedKey = model.getProjectProperties().getProjectCipherKey();
		// The reloaded key decrypts what the original key encrypted, so the key material survived
		// the round trip.
		assertArrayEquals(secret, new KeyCipher(loadedKey).decrypt(encrypted));
	}

	/**
	 * Removed for good, a container takes only its links, while a periphery and an output take their
	 * links along and leave their CLU.
	 */
	@Test
	void anObjectRemovedForGoodTakesItsLinks() throws Exception {
		TreeObject cluObject = clu();
		CLU clu = (CLU) cluObject.getSpecificObject();
		TreeObject timer = ObjectManagerModel.getInstance().addPeripheryToCLUObject("Timer", "Timer1", cluObject);
		TreeObject relay = cluObject.getChildWithName("Relay1");
		// Two top-level containers each get a link to the timer and a link to the relay.
		TreeObject kitchen = ObjectManagerModel.getInstance().createContainer("Kitchen", null);
		TreeObject parter = ObjectManagerModel.getInstance().createContainer("Parter", null);
		for (TreeObject container : List.of(kitchen, parter)) {
			container.addChild(ObjectManagerModel.getInstance().createLinkToObject(timer));
			container.addChild(ObjectManagerModel.getInstance().createLinkToObject(relay));
		}

		// Removing a container returns only itself and its links go with it. The timer and relay
		// keep their CLU and parent, and the other container keeps both its links.
		assertEquals(Set.of(parter), TreeModel.getInstance().removeObject(parter));
		assertSame(timer.getSpecificObject(), clu.getPeripheryByName("Timer1"));
		assertSame(relay.getSpecificObject(), clu.getIoByName("Relay1"));
		assertSame(cluObject, timer.getParent());
		assertEquals(2, kitchen.getChildren().size());

		// Removing the originals also removes their links from Kitchen, and the CLU no longer
		// finds them by name.
		TreeModel.getInstance().removeObject(timer);
		TreeModel.getInstance().removeObject(relay);

		assertEquals(List.of(), kitchen.getChildren());
		assertNull(clu.getPeripheryByName("Timer1"));
		assertNull(clu.getIoByName("Relay1"));
	}

	/** A CLU stays the same key while its IOs change, as equals compares its serial alone. */
	@Test
	void aCluInAHashSetIsFoundAfterItsIosChange() throws Exception {
		TreeObject cluObject = clu();
		// The set hashes the CLU object while it still has Relay1; after the removal, contains
		// finds it only if its hash code is unchanged.
		Set<TreeObject> objects = new HashSet<TreeObject>(List.of(cluObject));
		TreeModel.getInstance().removeObject(cluObject.getChildWithName("Relay1"));
		assertTrue(objects.contains(cluObject));
	}
}
