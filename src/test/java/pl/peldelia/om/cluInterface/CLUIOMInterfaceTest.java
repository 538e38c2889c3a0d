/*
 * Loads the interface library in interfaces/ once into the CLUIOMInterface singleton and checks
 * its look-ups. It covers the CLU type found by hardware type, module interfaces by name or id,
 * firmware by type and version, module objects with their features, methods and events, and ios
 * built by AbstractInputOutput.createEmptyIO. Misses are checked too: an unsupported CLU throws,
 * an unknown firmware version gives null, an unknown object type gives a placeholder, and an
 * unknown module gives an unknown io.
 */
package pl.peldelia.om.cluInterface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.peldelia.om.exceptions.UnsupportedCLUException;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.iomodules.Output;
import pl.peldelia.om.model.iomodules.UnknownInputOutput;

/**
 * The interface library shipped in interfaces/ loads and answers look-ups.
 */
class CLUIOMInterfaceTest {

	/**
	 * Shared singleton; load fills it before any test, and createEmptyIO in the second test reads
	 * the same data.
	 */
	private static final CLUIOMInterface LIBRARY = CLUIOMInterface.getInstance();

	@BeforeAll
	static void load() throws Exception {
		assertTrue(LIBRARY.parseXMLFile(new File("interfaces").getAbsolutePath()));
	}

	/**
	 * A CLU with firmware type and version and hardware version all "1", differing only in
	 * hardwareType.
	 */
	private static CLU clu(String hardwareType) {
		CLU clu = new CLU();
		clu.setFirmwareType("1");
		clu.setFirmwareVersion("1");
		clu.setHardwareType(hardwareType);
		clu.setHardwareVersion("1");
		return clu;
	}

	@Test
	void answersCluFirmwareAndModuleObject() throws Exception {
		IfCluType cluType = LIBRARY.getClu(clu("01"));
		assertEquals("OnInit", cluType.getCluInterface().getEvent("OnInit").getName());
		ModuleInterface thermostat = cluType.getModuleInterface("Thermostat");
		// The Thermostat module interface is the same object whether looked up by name or by its
		// id "18".
		assertSame(thermostat, cluType.getModuleInterface("18"));
		assertFalse(thermostat.isProgrammable());
		assertTrue(cluType.getModuleInterface("Timer").isProgrammable());
		assertEquals("SetControl", thermostat.findMethod(1, null).getName());
		// Hardware type "2" has no CLU entry in the library, so the look-up throws instead of
		// returning null.
		assertThrows(UnsupportedCLUException.class, () -> LIBRARY.getClu(clu("2")));

		assertNotNull(LIBRARY.findFirmware("2", "1", "1"));
		// Firmware type "2" exists at version "1" but not at "9", and a miss gives null.
		assertNull(LIBRARY.findFirmware("2", "1", "9"));
		assertEquals("OUTPUT_MODULE", LIBRARY.getModuleName("2"));

		IfModuleObject relay = LIBRARY.getModuleObject("2", "1", "1", "5");
		assertEquals("RELAY", relay.getName());
		assertEquals("5", relay.getTypeId());
		IfMethod setValue = relay.findMethod(0, null);
		assertSame(relay.getFeature("Value"), setValue.getFeature());
		// The feature's init value is a string, "0".
		assertEquals("0", setValue.getFeature().toEmbeddedFeature().getInitValue());
		assertEquals("OnValueChange", relay.getEventName("0"));
		// An object type the module lacks gives an object named "???" rather than null.
		assertEquals("???", LIBRARY.getModuleObject("2", "1", "1", "99").getName());
	}

	@Test
	void createsIosFromTheLibrary() {
		AbstractInputOutput relay = AbstractInputOutput.createEmptyIO("2", "1", "1", "5", 0);
		assertInstanceOf(Output.class, relay);
		assertEquals("RELAY", relay.getType());
		assertEquals("5", relay.getClassTypeId());
		assertEquals("0", relay.getEventByName("OnValueChange").getVector());

		// Module type "7" is not in the library, so the io is an UnknownInputOutput with type
		// UNKNOW_MODULE and class type id "-1".
		AbstractInputOutput unknown = AbstractInputOutput.createEmptyIO("7", "1", "1", "5", 0);
		assertInstanceOf(UnknownInputOutput.class, unknown);
		assertEquals("UNKNOW_MODULE", unknown.getType());
		assertEquals("-1", unknown.getClassTypeId());
	}
}
