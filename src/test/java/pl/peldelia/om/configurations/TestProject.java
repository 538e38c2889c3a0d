/*
 * Builds the shared fixture for the configuration tests. The constructor writes and loads the
 * interface library, then empties the TreeModel singleton. It creates the two CLUs, the module
 * with its two outputs, a feature and the event commands on the model objects. It then adds both
 * CLUs to the tree and creates the script lights under CLU1's script container. Because the
 * singleton is emptied first, each test that makes a TestProject starts from a tree holding only
 * what the constructor adds.
 */
package pl.peldelia.om.configurations;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.cluInterface.EventDefinition;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.DefinedFeature;
import pl.peldelia.om.model.ParamTypeDescriptor;
import pl.peldelia.om.model.Script;
import pl.peldelia.om.model.ScriptParameter;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.iomodules.InputOutputDefinition;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.model.types.ParamTypes;

/**
 * A small project for the generator tests: CLU1 with a relay module whose outputs are Lamp (DOUT_1)
 * and Fan (DOUT_2, inactive and removed), a user feature, commands in CLU and IO events, the script
 * "lights"; CLU2 beside it. The interface library is written into a folder and loaded.
 */
class TestProject {

	/**
	 * OnInit is at event address 0 and OnTimer at 5; om.lua registers the events by these
	 * addresses, as in CLU_1:add_event(5, ...).
	 */
	static final String CLU_XML = "<clu firmwareType=\"0x01\" firmwareVersion=\"1.0\" hardwareType=\"0x13\" hardwareVersion=\"1\" className=\"CLU\">\n"
			+ "  <interface>\n"
			+ "    <features>\n"
			+ "      <feature index=\"0\" name=\"Uptime\" type=\"num\" get=\"true\"/>\n"
			+ "    </features>\n"
			+ "    <methods>\n"
			+ "      <method name=\"Restart\" index=\"0\"/>\n"
			+ "    </methods>\n"
			+ "    <events>\n"
			+ "      <event name=\"OnInit\" address=\"0\"/>\n"
			+ "      <event name=\"OnTimer\" address=\"5\"/>\n"
			+ "    </events>\n"
			+ "  </interface>\n"
			+ "</clu>\n";

	/**
	 * Type 13, firmware 2, version 1.0, two outputs of type 5. Value is settable in 0-1 and State
	 * can only be read. SwitchOn is a set of index 0 to 1, compiled as DOUT_1:set(0, 1), and
	 * SwitchOff takes one numeric delay.
	 */
	static final String MODULE_XML = "<module name=\"RELAY\" typeId=\"13\">\n"
			+ "  <firmware version=\"1.0\" typeId=\"2\">\n"
			+ "    <object class=\"out\" count=\"2\" name=\"RELAY\" type=\"5\">\n"
			+ "      <interface>\n"
			+ "        <features>\n"
			+ "          <feature index=\"0\" name=\"Value\" type=\"num\" get=\"true\" set=\"true\" range=\"0-1\" default=\"0\"/>\n"
			+ "          <feature index=\"1\" name=\"State\" type=\"num\" get=\"true\"/>\n"
			+ "        </features>\n"
			+ "        <methods>\n"
			+ "          <method call=\"set\" name=\"SwitchOn\" index=\"0\" value=\"1\"/>\n"
			+ "          <method name=\"SwitchOff\" index=\"1\"><param name=\"delay\" type=\"num\"/></method>\n"
			+ "        </methods>\n"
			+ "        <events>\n"
			+ "          <event name=\"OnSwitchOn\" address=\"1\"/>\n"
			+ "        </events>\n"
			+ "      </interface>\n"
			+ "    </object>\n"
			+ "  </firmware>\n"
			+ "</module>\n";

	/**
	 * Uses Lamp's Value, its method SwitchOn and the feature counter together with the script
	 * parameter level.
	 */
	static final String SCRIPT = "if CLU1->Lamp->Value == 0 then\n\tCLU1->Lamp->SwitchOn()\nend\nCLU1->counter = level";

	final CLU clu1;
	final CLU clu2;
	final InputOutputDefinition module;
	final AbstractInputOutput lamp;
	final AbstractInputOutput fan;
	final Script lights;

	/**
	 * The library must be parsed first, because buildDefinition and newClu look up interfaces in
	 * it.
	 */
	TestProject(Path libraryDir) throws Exception {
		Files.write(libraryDir.resolve("clu_test.xml"), CLU_XML.getBytes(StandardCharsets.UTF_8));
		Files.write(libraryDir.resolve("module_relay.xml"), MODULE_XML.getBytes(StandardCharsets.UTF_8));
		CLUIOMInterface.getInstance().parseXMLFile(libraryDir.toString());

		TreeModel.getInstance().removeAll();
		clu1 = newClu("CLU1", "CLU_1");
		clu2 = newClu("CLU2", "CLU_2");

		// The id 6699 appears as mm_6699 in om.lua, and the inner name as 0x00001a2b.
		module = CLUIOMInterface.getInstance().buildDefinition("13", "2", "1.0");
		module.setModuleID(6699);
		module.setInnerName("00001A2B");
		module.setActive(true);
		clu1.addInputOutputDefinition(module);
		// The number is the output's index on the module, 0 for DOUT_1 and 1 for DOUT_2, matching
		// OBJECT:new(5, mm_6699, 0) and (…, 1).
		lamp = newOutput("Lamp", "DOUT_1", 0);
		lamp.getEmbeddedFeatureByName("Value").setInitValue("1");
		fan = newOutput("Fan", "DOUT_2", 1);
		// The generator declares an inactive, removed output commented out, and turns commands for
		// it into --INACTIVE comments.
		fan.setActive(false);
		fan.setRemoved(true);

		DefinedFeature counter = new DefinedFeature();
		counter.setName("counter");
		counter.setDefaultValue("0");
		counter.setType(new ParamTypeDescriptor(ParamTypes.NUMBER));
		clu1.getDefinedFeaturesList().add(counter);

		// Commands are OML strings naming CLU, object and member joined by "->".
		clu1.getEventByName("OnInit").setCommands(Arrays.asList("CLU1->Lamp->Value=1"));
		clu1.getEventByName("OnTimer").setCommands(Arrays.asList("CLU1->counter=CLU1->counter+1", "CLU2->Restart()"));
		lamp.getEventByName("OnSwitchOn").setCommands(Arrays.asList("CLU1->lights(3)", "CLU1->Fan->SwitchOff(5)"));

		// The CLUs enter the tree only once their model is complete. The script goes under the
		// SCRIPT_CONTAINER child of CLU1's tree object.
		TreeObject cluObject = ObjectManagerModel.getInstance().addCLU(clu1);
		ObjectManagerModel.getInstance().addCLU(clu2);
		lights = (Script) ObjectManagerModel.getInstance().createScript("lights", clu1, cluObject.getFirstChildWithType(ObjectType.SCRIPT_CONTAINER)).getSpecificObject();
		ScriptParameter level = new ScriptParameter("level", new ParamTypeDescriptor(ParamTypes.NUMBER));
		level.setDefaultValue("1");
		lights.getParameters().add(level);
		lights.setManualEdit(true);
		lights.setContent(SCRIPT);
	}

	/**
	 * A CLU of the library's CLU type with the events of its interface.
	 */
	static CLU newClu(String name, String nameOnClu) throws Exception {
		// The interface is looked up by the firmware and hardware values set above, so they must
		// match CLU_XML; its events are then copied onto the CLU.
		CLU clu = new CLU();
		clu.setName(name);
		clu.setNameOnCLU(nameOnClu);
		clu.setIpAddress(InetAddress.getLoopbackAddress().getHostAddress());
		clu.setFirmwareType("0x01");
		clu.setFirmwareVersion("1.0");
		clu.setHardwareType("0x13");
		clu.setHardwareVersion("1");
		for (EventDefinition event : CLUIOMInterface.getInstance().getInterface(clu).getEvents()) {
			clu.addEvent(event.toEventDefinition());
		}
		return clu;
	}

	/**
	 * Creates an output of type 5 with the given index on the module, links it to clu1 and the
	 * module, and adds it to clu1.
	 */
	private AbstractInputOutput newOutput(String name, String nameOnClu, int number) {
		AbstractInputOutput io = AbstractInputOutput.createEmptyIO("13", "2", "1.0", "5", number);
		io.setClu(clu1);
		io.setName(name);
		io.setNameOnCLU(nameOnClu);
		io.setModule(module);
		clu1.addInputOutput(io);
		return io;
	}
}
