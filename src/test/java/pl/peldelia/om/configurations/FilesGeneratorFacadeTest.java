/*
 * Checks the Lua files that FilesGeneratorFacade.exportFiles produces for CLU1 of TestProject:
 * main.lua, om.lua and user.lua in that order, with om.lua and user.lua compared line by line. The
 * further tests show three things. A CLU type missing from the library stops the export with
 * IOException. A command for an inactive IO in a periphery object's event is commented out without
 * dropping the commands after it. Export sets a thermostat's OutputType init value from its
 * Control.
 */
package pl.peldelia.om.configurations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.LibraryClu;
import pl.peldelia.om.model.EmbeddedFeature;
import pl.peldelia.om.model.PeripheryCLU;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.ObjectManagerModel;

class FilesGeneratorFacadeTest {

	/**
	 * A per-test temporary folder into which TestProject writes the interface library.
	 */
	@TempDir
	Path library;

	private static List<String> lines(File file) throws Exception {
		return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
	}

	@Test
	void exportFilesWritesMainOmAndUserLua() throws Exception {
		TestProject project = new TestProject(library);
		String ip = "";
		for (byte b : InetAddress.getLoopbackAddress().getAddress()) {
			ip += String.format("%02X", b);
		}

		List<File> files = FilesGeneratorFacade.exportFiles(project.clu1);

		assertEquals(Arrays.asList("main.lua", "om.lua", "user.lua"), Arrays.asList(files.get(0).getName(), files.get(1).getName(), files.get(2).getName()));
		List<String> main = lines(files.get(0));
		// main.lua requires user before om, both before SYSTEM.Init(), and contains the loop end
		// "until 1==2".
		assertTrue(main.indexOf("require \"user\"") < main.indexOf("require \"om\""));
		assertTrue(main.indexOf("require \"om\"") < main.indexOf("SYSTEM.Init()"));
		assertTrue(main.contains("until 1==2"));
		// CLU2 is declared as OBJECT index 1 on the same address. The module line carries its
		// inner name as a lowercase hex number. The removed, inactive Fan is declared behind
		// --INACTIVE-- REMOVED. CLU1->counter+1 becomes setVar and getVar. CLU2->Restart() goes
		// through CLU_2:execute with the call as a string. Lamp's Value=1 appears both under
		// INIT_CLU_OBJECTS and as the OnInit command tagged CluOnInit.
		assertEquals(Arrays.asList(
				"-- FwType 0x01", "-- FwVersion 1.0", "-- HwType 0x13", "-- HwVersion 1", "",
				"CLU_1 = CLU:new(0, 0x" + ip + ")", "-- NAME_CLU CLU1=CLU_1", "",
				"CLU_2 = OBJECT:new(1, 0x" + ip + ")", "",
				"-- MODULES",
				"mm_6699 = OBJECT:new(2, 0x00001a2b, 0x13, \"00001A2B\") -- 6699 2 1.0", "",
				"-- IO_MODULES",
				" DOUT_1 = OBJECT:new(5, mm_6699, 0)", "-- NAME_IO Lamp=DOUT_1",
				"--INACTIVE-- REMOVED  DOUT_2 = OBJECT:new(5, mm_6699, 1)", "-- NAME_IO Fan=DOUT_2", "",
				"counter = 0 -- number", "",
				"function setVar(name, value)", "\t_G[name] = value", "end", "",
				"function getVar(name)", "\treturn _G[name]", "end", "",
				"function EventsFor_CLU_1_5()",
				"\tsetVar(\"counter\", getVar(\"counter\")+1)",
				"\tCLU_2:execute(0, \"CLU_2:call(0)\")",
				"end", "CLU_1:add_event(5, EventsFor_CLU_1_5)", "",
				"function EventsFor_DOUT_1_1()",
				"\tlights(3)",
				"\t--INACTIVE DOUT_2:call(1, 5)",
				"end", "DOUT_1:add_event(1, EventsFor_DOUT_1_1)", "", "", "", 
				"function OnInit()", "", "-- INIT_CLU_OBJECTS",
				"DOUT_1:set(0, 1)", "",
				"\tDOUT_1:set(0, 1) -- CluOnInit",
				"end", "",
				"CLU_1:add_event(0, OnInit)"), lines(files.get(1)));
		// user.lua holds the script as a function of its parameter, with the default 1 applied
		// when level is nil, and the body compiled as in ScriptCompilerTest.
		assertEquals(Arrays.asList("", "",
				"function lights(level)",
				"\tif level == nil then level = 1 end",
				"if DOUT_1:get(0)== 0 then",
				"\tDOUT_1:set(0, 1)",
				"end",
				"setVar(\"counter\", level)",
				"end", "", "", "", ""), lines(files.get(2)));
	}

	@Test
	void aCluOfATypeNotInTheLibraryIsNotExported() throws Exception {
		TestProject project = new TestProject(library);
		// No CLU in the library has hardware type 0x99, so the interface lookup fails.
		project.clu1.setHardwareType("0x99");

		assertThrows(IOException.class, () -> FilesGeneratorFacade.exportFiles(project.clu1));
	}

	/**
	 * A command for an inactive IO in an event of a periphery object is commented out alone.
	 */
	@Test
	void peripheryEventKeepsItsCommandsAfterOneForAnInactiveIO() throws Exception {
		TestProject project = new TestProject(library);
		// Adds a Timer object to the CLU's interface and a Timer definition of class 6, then
		// reloads the library so the periphery can be created.
		Files.write(library.resolve("clu_test.xml"), TestProject.CLU_XML.replace("</interface>",
				"</interface><objects><object name=\"Timer\" version=\"1\" maxInstances=\"16\"/></objects>").getBytes(StandardCharsets.UTF_8));
		Files.write(library.resolve("object_timer.xml"), ("<object name=\"Timer\" class=\"6\" version=\"1\">\n<features/>\n<methods/>\n"
				+ "<events><event name=\"OnTimer\" address=\"0\"/></events>\n</object>").getBytes(StandardCharsets.UTF_8));
		CLUIOMInterface.getInstance().parseXMLFile(library.toString());
		TreeObject cluObject = ObjectManagerModel.getInstance().getCluObjectByName("CLU1");
		PeripheryCLU timer = (PeripheryCLU) ObjectManagerModel.getInstance().addPeripheryToCLUObject("Timer", "Timer1", cluObject)
				.getSpecificObject();
		// The first command targets the inactive Fan; the second must still be emitted after it.
		timer.getEventByName("OnTimer").setCommands(Arrays.asList("CLU1->Fan->SwitchOff(5)", "CLU1->lights(3)"));

		List<String> om = lines(FilesGeneratorFacade.exportFiles(project.clu1).get(1));

		// lastIndexOf because Lamp's OnSwitchOn event holds the same line earlier in the file; the
		// last occurrence is the timer's.
		int end = om.lastIndexOf("\t--INACTIVE DOUT_2:call(1, 5)");
		assertEquals(Arrays.asList("\tlights(3)", "end"), om.subList(end + 1, end + 3));
		// The event function ends with end, and the next line registers it on the timer at event
		// address 0.
		assertTrue(om.get(end + 3).startsWith(timer.getNameOnCLU() + ":add_event(0, "));
	}

	/**
	 * A thermostat's OutputType follows its Control: 1 for a relay, 0 for anything else, also when
	 * no Control is set (a thermostat read back from a CLU).
	 */
	@Test
	void thermostatOutputTypeFollowsItsControl() throws Exception {
		// A CLU built by LibraryClu, given an output Relay1 of type 5.
		CLU clu = LibraryClu.create();
		clu.setNameOnCLU("CLU_1");
		LibraryClu.output(clu, "5", "Relay1");
		TreeObject cluObject = ObjectManagerModel.getInstance().addCLU(clu);
		PeripheryCLU thermostat = (PeripheryCLU) ObjectManagerModel.getInstance().addPeripheryToCLUObject("Thermostat", "Thermostat1", cluObject)
				.getSpecificObject();
		EmbeddedFeature outputType = thermostat.getEmbeddedFeatureByName("OutputType");

		// With no Control set, export writes 0 into OutputType. After Control points at Relay1's
		// Value, the next export writes 1. Export changes the feature on the model object itself.
		FilesGeneratorFacade.exportFiles(clu);
		assertEquals("0", outputType.getInitValue());
		thermostat.getEmbeddedFeatureByName("Control").setInitValue("CLU1->Relay1->Value");
		FilesGeneratorFacade.exportFiles(clu);
		assertEquals("1", outputType.getInitValue());
	}
}
