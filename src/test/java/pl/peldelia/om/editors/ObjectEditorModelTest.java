/*
 * Tests ObjectEditorModel on a relay output. Setup writes a CLU and a module description into a
 * temporary library folder, has CLUIOMInterface parse them, and builds CLU1 with the module and
 * its output Lamp in the shared tree model. Each test edits through the model, then checks the
 * dirty flag, the object's own state and, where it matters, the Lua that FilesGeneratorFacade
 * exports, so edits reach the object only through save. The last test applies the same pattern to
 * a visual interface's settings.
 */
package pl.peldelia.om.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.cluInterface.EventDefinition;
import pl.peldelia.om.configurations.FilesGeneratorFacade;
import pl.peldelia.om.exceptions.IncorrectCluCommandException;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.DiagramContainer;
import pl.peldelia.om.model.EmbeddedFeature;
import pl.peldelia.om.model.Event;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.iomodules.InputOutputDefinition;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.vb.images.ImageLoader;
import pl.peldelia.vb.model.VisualBuilderUtils;

/**
 * The object editor's changes to the output Lamp of CLU1 (a relay: feature Value in 0-1, method
 * SwitchOff(delay), event OnSwitchOn), checked as the configuration checks them and written by
 * the generator once saved.
 */
class ObjectEditorModelTest {

	/** The library's parser takes the sections by position: each element on a line of its own. */
	private static final String CLU_XML = "<clu firmwareType=\"0x01\" firmwareVersion=\"1.0\" hardwareType=\"0x13\" hardwareVersion=\"1\" className=\"CLU\">\n"
			+ "<interface>\n<features>\n<feature index=\"0\" name=\"Uptime\" type=\"num\" get=\"true\"/>\n</features>\n"
			+ "<methods>\n<method name=\"Restart\" index=\"0\"/>\n</methods>\n"
			+ "<events>\n<event name=\"OnInit\" address=\"0\"/>\n</events>\n</interface>\n</clu>\n";

	/**
	 * One relay module whose single object, class out and type 5, has the feature Value at index 0
	 * with range 0-1 and default 1, the method SwitchOff at index 1 with a numeric delay, and the
	 * event OnSwitchOn at address 1.
	 */
	private static final String MODULE_XML = "<module name=\"RELAY\" typeId=\"13\">\n<firmware version=\"1.0\" typeId=\"2\">\n"
			+ "<object class=\"out\" count=\"1\" name=\"RELAY\" type=\"5\">\n<interface>\n"
			+ "<features>\n<feature index=\"0\" name=\"Value\" type=\"num\" get=\"true\" set=\"true\" range=\"0-1\" default=\"1\"/>\n</features>\n"
			+ "<methods>\n<method name=\"SwitchOff\" index=\"1\"><param name=\"delay\" type=\"num\"/></method>\n</methods>\n"
			+ "<events>\n<event name=\"OnSwitchOn\" address=\"1\"/>\n</events>\n"
			+ "</interface>\n</object>\n</firmware>\n</module>\n";

	@TempDir
	Path library;

	private CLU clu;
	private AbstractInputOutput lamp;
	private ObjectEditorModel model;
	private Event onSwitchOn;

	@BeforeEach
	void createLamp() throws Exception {
		Files.write(library.resolve("clu_test.xml"), CLU_XML.getBytes(StandardCharsets.UTF_8));
		Files.write(library.resolve("module_relay.xml"), MODULE_XML.getBytes(StandardCharsets.UTF_8));
		// The library must be parsed before the CLU interface and the module definition are looked
		// up below.
		CLUIOMInterface.getInstance().parseXMLFile(library.toString());
		TreeModel.getInstance().removeAll();

		clu = new CLU();
		clu.setName("CLU1");
		clu.setNameOnCLU("CLU_1");
		clu.setIpAddress(InetAddress.getLoopbackAddress().getHostAddress());
		clu.setFirmwareType("0x01");
		clu.setFirmwareVersion("1.0");
		clu.setHardwareType("0x13");
		clu.setHardwareVersion("1");
		for (EventDefinition event : CLUIOMInterface.getInstance().getInterface(clu).getEvents())
			clu.addEvent(event.toEventDefinition());
		// The three strings match MODULE_XML's module typeId, firmware typeId and firmware
		// version.
		InputOutputDefinition module = CLUIOMInterface.getInstance().buildDefinition("13", "2", "1.0");
		module.setModuleID(6699);
		module.setInnerName("00001A2B");
		module.setActive(true);
		clu.addInputOutputDefinition(module);
		// The output uses the same three strings plus object type 5 and index 0.
		lamp = AbstractInputOutput.createEmptyIO("13", "2", "1.0", "5", 0);
		lamp.setClu(clu);
		lamp.setName("Lamp");
		lamp.setNameOnCLU("DOUT_1");
		lamp.setModule(module);
		clu.addInputOutput(lamp);
		ObjectManagerModel.getInstance().addCLU(clu);

		model = new ObjectEditorModel(lamp);
		// The module defines one event, so the model's first event is OnSwitchOn.
		onSwitchOn = model.getEvents().get(0);
	}

	private List<String> omLua() throws Exception {
		// Exports CLU1's files anew on each call and reads the second file returned, line by line.
		File om = FilesGeneratorFacade.exportFiles(clu).get(1);
		return Files.readAllLines(om.toPath(), StandardCharsets.UTF_8);
	}

	@Test
	void savedEventCommandAndInitValueComeOutInOmLua() throws Exception {
		// Index 0 puts the command first in the event's list; setInitValue returns null when it
		// accepts a value.
		model.setEventCommand(onSwitchOn, 0, "CLU1->Lamp->SwitchOff(5)");
		assertEquals(null, model.setInitValue(model.getFeatures().get(0), "0"));

		// Nothing reaches the object before it is saved.
		assertFalse(omLua().contains("\tDOUT_1:call(1, 5)"));
		assertTrue(model.isDirty());

		model.save();

		assertFalse(model.isDirty());
		List<String> lines = omLua();
		// Once saved, the event becomes a function named after DOUT_1 and event address 1, holding
		// the call to method index 1 with delay 5, then end and the registration of that function
		// for event 1.
		int function = lines.indexOf("function EventsFor_DOUT_1_1()");
		assertTrue(function >= 0, lines.toString());
		assertEquals(Arrays.asList("\tDOUT_1:call(1, 5)", "end", "DOUT_1:add_event(1, EventsFor_DOUT_1_1)"), lines.subList(function + 1, function + 4));
		// The accepted init value 0 is written as a set of feature index 0.
		assertTrue(lines.contains("DOUT_1:set(0, 0)"), lines.toString());
	}

	@Test
	void badCommandIsRefusedAsTheConfigurationCheckRefusesIt() throws Exception {
		String bad = "CLU1->Lamp->SwitchOver(5)";

		// The model refuses a method the relay does not have before changing anything, so the
		// event keeps no commands and the model stays clean.
		assertThrows(IncorrectCluCommandException.class, () -> model.setEventCommand(onSwitchOn, 0, bad));
		assertEquals(Arrays.asList(), onSwitchOn.getCommands());
		assertFalse(model.isDirty());

		// The same command put into the CLU's model fails its configuration check.
		assertTrue(ObjectManagerModel.getInstance().checkValidConfigurationOnCLU(clu));
		// Adding the command straight to the event skips the model's check, so the configuration
		// check can be seen failing on the same text.
		lamp.getEventByName("OnSwitchOn").addCommand(bad);
		assertFalse(ObjectManagerModel.getInstance().checkValidConfigurationOnCLU(clu));
	}

	@Test
	void initValueOutOfRangeIsRefused() {
		EmbeddedFeature value = model.getFeatures().get(0);

		String error = model.setInitValue(value, "5");

		assertNotNull(error);
		assertTrue(error.contains("[0-1]"), error);
		// The refused value leaves the init value at the module's default of 1.
		assertEquals("1", value.getInitValue());
		assertFalse(model.isDirty());
	}

	/**
	 * A new interface wears the default app skin, which is found; its settings as edited reach it
	 * once saved.
	 */
	@Test
	void interfaceSettingsReachTheInterfaceWhenSaved() {
		DiagramContainer home = (DiagramContainer) VisualBuilderUtils.createVisualBuilderInterface("Home").getSpecificObject();
		assertNotNull(ImageLoader.getSkinCatalog(home.getAppSkinName()));
		ObjectEditorModel settings = new ObjectEditorModel(home);

		// The arguments are skin name, vertical orientation, menu presence and menu image, in the
		// order the last assertion reads them back; until save the interface keeps the default
		// skin.
		settings.setInterfaceSettings("Dark", false, true, "menu.png");
		assertEquals(ImageLoader.DEFAULT_APP_SKIN, home.getAppSkinName());
		settings.save();

		assertEquals(Arrays.asList("Dark", false, true, "menu.png"),
				Arrays.asList(home.getAppSkinName(), home.getVerticalOrientation(), home.isMenuExists(), home.getMenuImageName()));
	}
}
