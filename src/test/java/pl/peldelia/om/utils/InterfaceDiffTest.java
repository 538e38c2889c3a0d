/*
 * Parses one interface library, builds CLU1 from it, then parses a changed library. It checks what
 * InterfaceDiff reports as missing and extra features, events and methods, and that applying the
 * changes through ObjectConfigurationFiles leaves no differences. Each loadLibrary parses its own
 * temporary directory, and the diffs are taken after the second version is loaded. The first test
 * covers a CLU whose feature and event changed and keeps the old values and commands. The second
 * covers an output module whose method list grew and that is shared by two outputs.
 */
package pl.peldelia.om.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.cluInterface.EventDefinition;
import pl.peldelia.om.cluInterface.IfFeature;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.EmbeddedFeature;
import pl.peldelia.om.model.Event;
import pl.peldelia.om.model.MethodSignature;
import pl.peldelia.om.model.interfaces.IEmbeddedFeaturesHolder;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.iomodules.InputOutputDefinition;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.AccessTypes;

public class InterfaceDiffTest {

	/**
	 * The firmware and hardware attributes match what clu() sets, so getInterface finds this
	 * entry. Uptime is readable only with default 0, Name is readable and settable, there are no
	 * methods, and OnInit is at address 0.
	 */
	private static final String CLU_V1 = "<clu firmwareType=\"0x01\" firmwareVersion=\"1.0\" hardwareType=\"0x13\" hardwareVersion=\"1\" className=\"CLU\">\n"
			+ "  <interface>\n"
			+ "    <features>\n"
			+ "      <feature index=\"0\" name=\"Uptime\" type=\"num\" get=\"true\" default=\"0\"/>\n"
			+ "      <feature index=\"1\" name=\"Name\" type=\"str\" get=\"true\" set=\"true\"/>\n"
			+ "    </features>\n"
			+ "    <methods>\n"
			+ "    </methods>\n"
			+ "    <events>\n"
			+ "      <event name=\"OnInit\" address=\"0\"/>\n"
			+ "    </events>\n"
			+ "  </interface>\n"
			+ "</clu>\n";

	/** Uptime may now be set, OnInit has another number, OnTimer is new. */
	private static final String CLU_V2 = CLU_V1
			.replace("name=\"Uptime\" type=\"num\" get=\"true\"", "name=\"Uptime\" type=\"num\" get=\"true\" set=\"true\"")
			.replace("<event name=\"OnInit\" address=\"0\"/>", "<event name=\"OnInit\" address=\"1\"/>\n      <event name=\"OnTimer\" address=\"5\"/>");

	/**
	 * Writes the text as clu_test.xml into the given directory and parses the whole directory,
	 * including any module file already written there.
	 */
	private static void loadLibrary(Path dir, String cluXml) throws Exception {
		Files.write(dir.resolve("clu_test.xml"), cluXml.getBytes(StandardCharsets.UTF_8));
		CLUIOMInterface.getInstance().parseXMLFile(dir.toString());
	}

	/** A relay output module with the method SwitchOn; V2 adds SwitchOff. */
	private static final String MODULE_V1 = "<module name=\"RELAY\" typeId=\"13\">\n  <firmware version=\"1.0\" typeId=\"2\">\n"
			+ "    <object class=\"out\" count=\"2\" name=\"RELAY\" type=\"5\">\n      <interface>\n"
			+ "        <features>\n        </features>\n"
			+ "        <methods>\n          <method name=\"SwitchOn\" index=\"0\"/>\n        </methods>\n"
			+ "        <events>\n        </events>\n"
			+ "      </interface>\n    </object>\n  </firmware>\n</module>\n";

	/**
	 * The replaced text occurs only after SwitchOn, so exactly one method, SwitchOff with index 1,
	 * is inserted.
	 */
	private static final String MODULE_V2 = MODULE_V1.replace("index=\"0\"/>\n", "index=\"0\"/>\n          <method name=\"SwitchOff\" index=\"1\"/>\n");

	/** CLU1 of the library, in an empty project. */
	private static CLU clu() {
		// Empties the project first but does not add the CLU, so callers fill it and then call
		// addCLU.
		TreeModel.getInstance().removeAll();
		CLU clu = new CLU();
		clu.setName("CLU1");
		clu.setIpAddress(InetAddress.getLoopbackAddress().getHostAddress());
		clu.setFirmwareType("0x01");
		clu.setFirmwareVersion("1.0");
		clu.setHardwareType("0x13");
		clu.setHardwareVersion("1");
		return clu;
	}

	@Test
	public void changedFeatureAndAddedEventAreFoundAndApplied(@TempDir Path v1, @TempDir Path v2) throws Exception {
		// Version 1 is parsed before the CLU is built, so the CLU's features and events come from
		// that version.
		loadLibrary(v1, CLU_V1);
		CLU clu = clu();
		for (IfFeature feature : CLUIOMInterface.getInstance().getInterface(clu).getFeatures())
			clu.addEmbeddedFeature(feature.toEmbeddedFeature());
		for (EventDefinition event : CLUIOMInterface.getInstance().getInterface(clu).getEvents())
			clu.addEvent(event.toEventDefinition());
		// A changed init value and an event command let the test check that applying the update
		// keeps them.
		clu.getEmbeddedFeatureByName("Uptime").setInitValue("42");
		clu.getEventByName("OnInit").setCommands(new LinkedList<String>(Arrays.asList("CLU1->Name=\"a\"")));
		ObjectManagerModel.getInstance().addCLU(clu);

		// After version 2 is loaded the CLU still holds its version 1 lists, and every diff map is
		// taken here, before anything is applied.
		loadLibrary(v2, CLU_V2);
		Map<IEmbeddedFeaturesHolder, Map<String, String>> values = InterfaceDiff.getEmbeddedFeatureValues();
		Map<ISpecificTreeObject, List<EmbeddedFeature>> missingFeatures = InterfaceDiff.getMissingEmbeddedFeatures();
		Map<ISpecificTreeObject, List<EmbeddedFeature>> extraFeatures = InterfaceDiff.getExtraEmbeddedFeatures();
		Map<ISpecificTreeObject, List<Event>> missingEvents = InterfaceDiff.getMissingEvents();
		Map<ISpecificTreeObject, List<Event>> extraEvents = InterfaceDiff.getExtraEvents();
		// taken before the CLU changes: its hash code follows its lists
		EmbeddedFeature newUptime = missingFeatures.get(clu).get(0);
		List<Event> newEvents = missingEvents.get(clu);
		Map<String, String> cluValues = values.get(clu);
		// The changed Uptime appears twice. The missing entry is the new form, with
		// AccessTypes.ALL since it may now be set, and the extra entry is the old form.
		assertEquals("Uptime", newUptime.getName());
		assertEquals(AccessTypes.ALL, newUptime.getAccessType());
		assertEquals("Uptime", extraFeatures.get(clu).get(0).getName());
		// OnInit is both missing and extra because its address changed, while OnTimer is only
		// missing. CLU_V1 has no methods, so there are no method differences.
		assertEquals(Arrays.asList("OnInit", "OnTimer"), names(newEvents));
		assertEquals(Arrays.asList("OnInit"), names(extraEvents.get(clu)));
		assertTrue(InterfaceDiff.getMissingMethods().isEmpty() && InterfaceDiff.getExtraMethods().isEmpty());

		// applied in the order of ReloadInterfacesAction.applyInterfacesChanges
		List<ConfigurationEntry> pending = new LinkedList<ConfigurationEntry>();
		pending.addAll(ObjectConfigurationFiles.findFeatureEntries(clu, "Uptime"));
		pending.addAll(ObjectConfigurationFiles.findEventEntries(clu, "OnInit"));
		// New items go at the old item's index, which keeps Uptime ahead of Name; OnTimer has no
		// old entry, so indexOf gives -1 for it.
		ObjectConfigurationFiles.addFeature(clu, newUptime, indexOf(pending, "Uptime"));
		for (Event event : newEvents)
			ObjectConfigurationFiles.addEvent(clu, event, indexOf(pending, event.getName()));
		// Values saved before the change are written back, which puts Uptime's 42 onto the new
		// feature.
		ObjectConfigurationFiles.updateFeatureValues(clu, cluValues);

		// Afterwards the order is kept, Uptime is settable with 42, OnInit has the new address 1
		// and its old command, OnTimer is added, and no differences remain.
		assertEquals(Arrays.asList("Uptime", "Name"), names(clu.getEmbeddedFeatures()));
		EmbeddedFeature uptime = clu.getEmbeddedFeatureByName("Uptime");
		assertEquals(AccessTypes.ALL, uptime.getAccessType());
		assertEquals("42", uptime.getInitValue());
		assertEquals(Arrays.asList("OnInit", "OnTimer"), names(clu.getEvents()));
		assertEquals("1", clu.getEventByName("OnInit").getVector());
		assertEquals(Arrays.asList("CLU1->Name=\"a\""), clu.getEventByName("OnInit").getCommands());
		assertTrue(InterfaceDiff.getMissingEmbeddedFeatures().isEmpty() && InterfaceDiff.getExtraEmbeddedFeatures().isEmpty()
				&& InterfaceDiff.getMissingEvents().isEmpty() && InterfaceDiff.getExtraEvents().isEmpty());
	}

	/**
	 * The outputs of a module share its definition's methods: a new method of the library goes in
	 * once, for both.
	 */
	@Test
	public void newMethodOfAnOutputModuleIsAddedForAllItsOutputs(@TempDir Path v1, @TempDir Path v2) throws Exception {
		// The module file is written before loadLibrary, so parsing the directory reads both
		// files.
		Files.write(v1.resolve("module_relay.xml"), MODULE_V1.getBytes(StandardCharsets.UTF_8));
		loadLibrary(v1, CLU_V1);
		CLU clu = clu();
		// Type 13, firmware 2 and version 1.0 match the attributes of the module file; 6699 is the
		// module id set on it.
		InputOutputDefinition module = CLUIOMInterface.getInstance().buildDefinition("13", "2", "1.0");
		module.setModuleID(6699);
		clu.addInputOutputDefinition(module);
		// Two outputs with indices 0 and 1 and classTypeId 5, the object type in the file, both on
		// the same module definition.
		for (int i = 0; i < 2; i++) {
			AbstractInputOutput relay = AbstractInputOutput.createEmptyIO("13", "2", "1.0", "5", i);
			relay.setName("Relay" + i);
			relay.setModule(module);
			relay.setClu(clu);
			clu.addInputOutput(relay);
		}
		ObjectManagerModel.getInstance().addCLU(clu);

		Files.write(v2.resolve("module_relay.xml"), MODULE_V2.getBytes(StandardCharsets.UTF_8));
		// Version 2 of the module is loaded with the same CLU file, so only the methods differ.
		loadLibrary(v2, CLU_V1);
		Map<ISpecificTreeObject, List<MethodSignature>> missing = InterfaceDiff.getMissingMethods();
		// There is one entry per output, and each entry's methods are added with index -1.
		assertEquals(2, missing.size());
		for (Map.Entry<ISpecificTreeObject, List<MethodSignature>> it : missing.entrySet()) {
			for (MethodSignature method : it.getValue())
				ObjectConfigurationFiles.addMethod(it.getKey(), method, -1);
		}

		// Relay1 ends with SwitchOn then SwitchOff, listed once even though the loop applies
		// SwitchOff for both outputs, and nothing is missing afterwards.
		assertEquals(Arrays.asList("SwitchOn", "SwitchOff"), names(clu.getIoByName("Relay1").getMethods()));
		assertTrue(InterfaceDiff.getMissingMethods().isEmpty());
	}

	/**
	 * Returns the index of the first entry with the name, or -1 when none matches.
	 */
	private static int indexOf(Collection<ConfigurationEntry> pending, String name) {
		for (ConfigurationEntry entry : pending) {
			if (entry.getName().equals(name))
				return entry.getIndex();
		}
		return -1;
	}

	/**
	 * Collects the names in list order, so the assertions that use it also check the order of the
	 * objects.
	 */
	private static List<String> names(List<? extends ISpecificTreeObject> objects) {
		List<String> names = new LinkedList<String>();
		for (ISpecificTreeObject object : objects)
			names.add(object.getName());
		return names;
	}
}
