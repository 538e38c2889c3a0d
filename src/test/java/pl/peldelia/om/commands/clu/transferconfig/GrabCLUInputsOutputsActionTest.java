/*
 * Writes a one-module library file into a temporary folder and parses it into the CLUIOMInterface
 * singleton. It then puts a known and an unknown module onto a CLU with
 * addModulesAndInputsOutputsListToClu, and puts the known one on again. The assertions read the
 * CLU's module list and per-module io lists to check io counts, classes, names and interfaces
 * copied from the library, and that the second put replaces rather than adds.
 */
package pl.peldelia.om.commands.clu.transferconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.iomodules.Input;
import pl.peldelia.om.model.iomodules.InputOutputDefinition;
import pl.peldelia.om.model.iomodules.Output;
import pl.peldelia.om.model.iomodules.UnknownInputOutput;
import pl.peldelia.om.model.service.TreeModel;

public class GrabCLUInputsOutputsActionTest {

	/**
	 * Module type 13, firmware type 2 version 1.0, with two out objects RELAY of type 5 and one in
	 * object BUTTON of type 3, so the module yields 2 + 1 = 3 ios.
	 */
	private static final String MODULE_XML = "<module name=\"RELAY\" typeId=\"13\">\n"
			+ "  <firmware version=\"1.0\" typeId=\"2\">\n"
			+ "    <object class=\"out\" count=\"2\" name=\"RELAY\" type=\"5\">\n"
			+ "      <interface>\n"
			+ "        <features>\n"
			+ "          <feature index=\"0\" name=\"Value\" type=\"num\" get=\"true\" set=\"true\"/>\n"
			+ "        </features>\n"
			+ "        <methods>\n"
			+ "          <method call=\"set\" name=\"SwitchOn\" index=\"0\" value=\"1\"/>\n"
			+ "        </methods>\n"
			+ "        <events>\n"
			+ "          <event name=\"OnSwitchOn\" address=\"1\"/>\n"
			+ "        </events>\n"
			+ "      </interface>\n"
			+ "    </object>\n"
			+ "    <object class=\"in\" count=\"1\" name=\"BUTTON\" type=\"3\">\n"
			+ "      <interface>\n"
			+ "        <features/>\n"
			+ "        <methods/>\n"
			+ "        <events>\n"
			+ "          <event name=\"OnClick\" address=\"0\"/>\n"
			+ "        </events>\n"
			+ "      </interface>\n"
			+ "    </object>\n"
			+ "  </firmware>\n"
			+ "</module>\n";

	@TempDir
	Path dir;

	/**
	 * A module of the library gets as many inputs/outputs of each object as the library says, with
	 * the object's features, methods and events and fresh names; a module the library does not
	 * know gets one unknown input/output; putting a module on again replaces its inputs/outputs.
	 */
	@Test
	void modulesArePutOntoTheCluWithTheirInputsAndOutputs() throws Exception {
		Files.write(dir.resolve("module_relay.xml"), MODULE_XML.getBytes(StandardCharsets.UTF_8));
		// Parses every library file in the folder, here only module_relay.xml.
		CLUIOMInterface.getInstance().parseXMLFile(dir.toString());
		TreeModel.getInstance().removeAll();
		CLU clu = new CLU();
		clu.setName("CLU1");
		// Class, firmware type and version match MODULE_XML, so the library knows this module;
		// class 99 on the other module matches nothing.
		InputOutputDefinition relay = module(0x1A2B, "13", "2", "1.0");
		InputOutputDefinition unknown = module(0x77, "99", "1", "1");

		GrabCLUInputsOutputsAction.addModulesAndInputsOutputsListToClu(clu, Arrays.asList(relay, unknown));
		// Second put with the relay alone; the unknown module stays from the first call.
		GrabCLUInputsOutputsAction.addModulesAndInputsOutputsListToClu(clu, Arrays.asList(relay));

		// The relay put on again comes after the unknown module in the list.
		assertEquals(Arrays.asList(unknown, relay), clu.getModulesList());
		List<AbstractInputOutput> relayIos = clu.getModuleIoList(0x1A2B);
		// Three and not six, so the earlier relay ios were replaced.
		assertEquals(3, relayIos.size());
		Set<String> names = new HashSet<String>();
		for (AbstractInputOutput io : relayIos) {
			assertTrue(io.getClu() == clu && io.getModule() == relay);
			// One set holds both names of every io, so no name repeats across ios and no io's name
			// equals its name on the CLU.
			assertTrue(names.add(io.getName()) && names.add(io.getNameOnCLU()));
			// Names on the CLU are the type, an underscore and digits, for example RELAY_1; plain
			// names drop the underscore, for example RELAY1.
			assertTrue(io.getNameOnCLU().matches(io.getType() + "_\\d+") && io.getName().matches(io.getType() + "\\d+"), io.getName());
		}
		// Index 1 is the second RELAY, numbered 1 since numbering per object starts at 0.
		AbstractInputOutput second = relayIos.get(1);
		assertTrue(second instanceof Output && "5".equals(second.getClassTypeId()) && second.getNumber() == 1);
		assertEquals("Value", second.getEmbeddedFeatures().get(0).getName());
		assertEquals("SwitchOn", second.getMethods().get(0).getName());
		assertTrue(second.getEventByName("OnSwitchOn") != null);
		// The BUTTON object becomes an Input of class type 3 after both RELAY outputs.
		assertTrue(relayIos.get(2) instanceof Input && "3".equals(relayIos.get(2).getClassTypeId()));

		List<AbstractInputOutput> unknownIos = clu.getModuleIoList(0x77);
		assertEquals(1, unknownIos.size());
		// An unknown module still gets one io, named with the "???_" prefix.
		assertTrue(unknownIos.get(0) instanceof UnknownInputOutput && unknownIos.get(0).getNameOnCLU().startsWith("???_"));
	}

	/**
	 * A module header with only id, class, firmware type and version set, as a CLU would report
	 * it.
	 */
	private static InputOutputDefinition module(long id, String moduleClass, String firmwareType, String version) {
		InputOutputDefinition module = new InputOutputDefinition();
		module.setModuleID(id);
		module.setModuleClass(moduleClass);
		module.setModuleTypeFirmware(firmwareType);
		module.setModuleVersion(version);
		return module;
	}
}
