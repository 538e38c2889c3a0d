/*
 * Generates om.lua for TestProject's CLU1 and parses it back with ObjectsDeclatarionExtractor. It
 * checks that names, user features, the module, the IOs with their flags and init values, and the
 * event commands read back equal the originals. Commands come back as Lua, so oml turns them into
 * OML with LUAtoOML for comparison. A second test adds a variable assignment to OnInit in the
 * generated file and checks that it is read as a command of the CLU.
 */
package pl.peldelia.om.configurations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.DefinedFeature;
import pl.peldelia.om.model.ParamTypeDescriptor;
import pl.peldelia.om.model.Event;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.iomodules.InputOutputDefinition;
import pl.peldelia.om.model.types.ParamTypes;
import pl.peldelia.om.utils.LUAtoOML;

class ObjectsDeclatarionExtractorTest {

	@TempDir
	Path library;

	/**
	 * The Lua commands read from om.lua, turned back into OML.
	 */
	private static List<String> oml(Event event, CLU clu) {
		// Each command is translated against the CLU passed in; callers pass the original clu1,
		// whose names map the Lua names back.
		List<String> commands = new LinkedList<String>();
		for (String command : event.getCommands()) {
			commands.add(new LUAtoOML(command, clu).translate());
		}
		return commands;
	}

	@Test
	void omLuaReadsBackIntoTheSameObjects() throws Exception {
		TestProject project = new TestProject(library);
		// a feature whose name begins with "end" is no end of a function
		DefinedFeature endTime = new DefinedFeature();
		endTime.setName("endTime");
		endTime.setDefaultValue("5");
		endTime.setType(new ParamTypeDescriptor(ParamTypes.NUMBER));
		project.clu1.getDefinedFeaturesList().add(endTime);
		ObjectsDeclatarionExtractor extractor = new ObjectsDeclatarionExtractor();

		// Index 1 is om.lua in the order exportFiles returns.
		extractor.extractObjects(FilesGeneratorFacade.exportFiles(project.clu1).get(1));

		assertEquals("CLU1", extractor.getCluName());
		assertEquals("CLU_1", extractor.getCluNameOnCLU());
		// An empty string means the read file and clu1 show no differences.
		assertEquals("", extractor.getDifferences(project.clu1));
		// Features come in declaration order: counter from TestProject first, then endTime added
		// here.
		DefinedFeature counter = extractor.getFeatures().get(0);
		assertEquals("counter", counter.getName());
		assertEquals("0", counter.getDefaultValue());
		assertEquals(ParamTypes.NUMBER, counter.getType().getParamType());
		assertEquals("endTime", extractor.getFeatures().get(1).getName());

		List<InputOutputDefinition> modules = extractor.getInputOutputDefinitionList();
		assertEquals(1, modules.size());
		InputOutputDefinition md = modules.get(0);
		assertEquals(6699, md.getModuleID());
		assertEquals("13", md.getModuleClass());
		assertEquals("2", md.getModuleTypeFirmware());
		assertEquals("1.0", md.getModuleVersion());
		assertEquals("00001A2B", md.getInnerName());
		assertTrue(md.isActive());

		// the read CLU gets the module with its interface from the library
		CLU read = TestProject.newClu(extractor.getCluName(), extractor.getCluNameOnCLU());
		InputOutputDefinition module = CLUIOMInterface.getInstance().buildDefinition(md.getModuleClass(), md.getModuleTypeFirmware(), md.getModuleVersion());
		module.setModuleID(md.getModuleID());
		module.setActive(md.isActive());
		read.addInputOutputDefinition(module);
		List<AbstractInputOutput> ios = extractor.createInputOutputs(read);

		// Both IOs come back, including the removed Fan, in declaration order.
		assertEquals(2, ios.size());
		AbstractInputOutput lamp = ios.get(0);
		assertEquals("Lamp", lamp.getName());
		assertEquals("DOUT_1", lamp.getNameOnCLU());
		assertEquals("5", lamp.getClassTypeId());
		assertTrue(lamp.isActive());
		assertFalse(lamp.isRemoved());
		// The init value 1 set on Lamp's Value in TestProject survives the round trip.
		assertEquals("1", lamp.getEmbeddedFeatureByName("Value").getInitValue());
		assertEquals(project.lamp.getEventByName("OnSwitchOn").getCommands(), oml(lamp.getEventByName("OnSwitchOn"), project.clu1));
		// an inactive removed IO keeps both flags
		AbstractInputOutput fan = ios.get(1);
		assertEquals("Fan", fan.getName());
		assertFalse(fan.isActive());
		assertTrue(fan.isRemoved());

		// Copies the event commands read from the file into read's events; each is compared by
		// event name with clu1's.
		extractor.setEventsCommandsToCLU(read);
		for (Event event : project.clu1.getEvents()) {
			assertEquals(event.getCommands(), oml(read.getEventByName(event.getName()), project.clu1));
		}
	}

	@Test
	void aVariableSetInOnInitWithoutTheCluMarkIsACommandOfTheClu() throws Exception {
		TestProject project = new TestProject(library);
		File om = FilesGeneratorFacade.exportFiles(project.clu1).get(1);
		List<String> lines = new LinkedList<String>(Files.readAllLines(om.toPath()));
		// Inserts the assignment right after "function OnInit()", without the CluOnInit tag, ahead
		// of the generated lines.
		lines.add(lines.indexOf("function OnInit()") + 1, "\tsetVar(\"counter\", 5)");
		Files.write(om.toPath(), lines);
		ObjectsDeclatarionExtractor extractor = new ObjectsDeclatarionExtractor();

		extractor.extractObjects(om);

		CLU read = TestProject.newClu(extractor.getCluName(), extractor.getCluNameOnCLU());
		extractor.setEventsCommandsToCLU(read);
		// The inserted assignment comes first as counter=5, followed by Lamp's init value as an
		// OnInit command.
		assertEquals(List.of("CLU1->counter=5", "CLU1->Lamp->Value=1"), oml(read.getEventByName("OnInit"), project.clu1));
	}
}
