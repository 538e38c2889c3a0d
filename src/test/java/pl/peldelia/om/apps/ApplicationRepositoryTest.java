/*
 * Runs ApplicationRepository end to end against a repository server started as a separate Java
 * process from stubs/app-repository. startRepository copies the example apps into a temporary
 * folder and adds an incomplete "broken" app to the lighting category. It then starts the server,
 * reads its output until the URL appears, and puts a hand-built workspace and workbench into the
 * static singletons that ResourcesPlugin and Workbench hand out. All tests share the server, url
 * and workspace folder, so each test leaves repositories.txt pointing at url. stopRepository ends
 * the process and clears both singletons.
 */
package pl.peldelia.om.apps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.Workbench;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.peldelia.om.apps.model.AppDefinition;
import pl.peldelia.om.apps.model.AppInfo;
import pl.peldelia.om.apps.model.AppIoGroup;
import pl.peldelia.om.apps.model.AppVariable;
import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.cluInterface.EventDefinition;
import pl.peldelia.om.configurations.FilesGeneratorFacade;
import pl.peldelia.om.model.ApplicationInstance;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.iomodules.InputOutputDefinition;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ParamTypes;
import pl.peldelia.om.model.types.RestrictionTypes;

/**
 * ApplicationRepository against stubs/app-repository (started on a free loopback port) serving the
 * example application and, beside it in its category, an application whose header is incomplete.
 * The workspace is a temporary folder whose repositories.txt names the stand-in; a workbench that
 * is not running lends its display to the icons.
 */
class ApplicationRepositoryTest {

	/**
	 * Static, so JUnit creates one folder for the whole class before startRepository runs, and
	 * every test sees the same workspace and apps.
	 */
	@TempDir
	static Path dir;

	/**
	 * The server process; its merged output is read by startRepository and then by the drain
	 * thread, and stopRepository destroys it.
	 */
	private static Process standIn;
	/**
	 * Base URL taken from the server's "listening on " line; it stays null until that line is
	 * read, and tests compare AppInfo.getRepositoryUrl and the restored repositories.txt against
	 * it.
	 */
	private static String url;

	@BeforeAll
	static void startRepository() throws Exception {
		Path apps = dir.resolve("apps");
		FileUtils.copyDirectory(new File("stubs/app-repository/apps"), apps.toFile());
		// The header of this app carries only an id; groupSwitch expects exactly one app in
		// lighting, so the listing must leave this incomplete one out.
		Path broken = Files.createDirectories(apps.resolve("lighting/broken"));
		Files.write(broken.resolve("app.xml"), "<application><info><id>broken</id></info></application>".getBytes(StandardCharsets.UTF_8));
		Path workspace = Files.createDirectories(dir.resolve("workspace"));
		// Launches the java binary of the running JVM on the .java source file directly; "--port
		// 0" lets the server pick a free port, and redirectErrorStream merges stderr into the
		// stream read below.
		standIn = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/app-repository/AppRepositoryStandIn.java", "--port", "0", "--apps", apps.toString(), "--workspace", workspace.toString())
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream(), StandardCharsets.UTF_8));
		// Stops at the first line containing "listening on " or at end of stream; if the process
		// exits before announcing itself, url stays null and the assertion below fails.
		for (String line; url == null && (line = out.readLine()) != null;) {
			if (line.contains("listening on "))
				url = line.substring(line.indexOf("listening on ") + "listening on ".length());
		}
		// Keeps reading the rest of the output so the process never stalls on a full pipe while it
		// logs requests; daemon, so it does not hold the JVM open after the tests.
		Thread drain = new Thread(() -> {
			try {
				while (out.readLine() != null) {
					// the stand-in logs each request
				}
			} catch (Exception e) {
				// it ended
			}
		});
		drain.setDaemon(true);
		drain.start();
		assertNotNull(url, "stand-in did not start");
		// Done last, after url is known.
		useWorkspace(workspace.toFile());
	}

	@AfterAll
	static void stopRepository() throws Exception {
		standIn.destroy();
		// Resets the static singletons set by useWorkspace so other test classes in the same JVM
		// get no leftover workspace or workbench.
		setField(ResourcesPlugin.class, null, "plugin", null);
		setField(Workbench.class, null, "instance", null);
	}

	/** ResourcesPlugin's workspace with its root at the folder; a workbench with the display. */
	private static void useWorkspace(File location) throws Exception {
		// Reaches the Unsafe singleton by reflection; its allocateInstance creates objects without
		// running their constructors, so Workspace, the customizer, ResourcesPlugin and Workbench
		// exist with only the fields set below.
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		Method allocate = unsafe.getClass().getMethod("allocateInstance", Class.class);
		// Root proxy that answers getLocation with the workspace folder as an Eclipse path; every
		// other call returns null.
		IWorkspaceRoot root = (IWorkspaceRoot) Proxy.newProxyInstance(ApplicationRepositoryTest.class.getClassLoader(),
				new Class<?>[] { IWorkspaceRoot.class }, (proxy, method, args) -> "getLocation".equals(method.getName()) ? org.eclipse.core.runtime.Path.fromOSString(location.getPath()) : null);
		Object workspace = allocate.invoke(unsafe, Workspace.class);
		setField(Workspace.class, workspace, "defaultRoot", root);
		// ResourcesPlugin reaches its workspace through this nested customizer object, so the
		// workspace is stored there and the customizer on the plugin.
		Class<?> customizerType = Class.forName(ResourcesPlugin.class.getName() + "$WorkspaceInitCustomizer");
		Object customizer = allocate.invoke(unsafe, customizerType);
		setField(customizerType, customizer, "workspace", workspace);
		Object plugin = allocate.invoke(unsafe, ResourcesPlugin.class);
		setField(ResourcesPlugin.class, plugin, "workspaceInitCustomizer", customizer);
		// Static field: from here on ResourcesPlugin hands out this plugin and, through it, the
		// workspace rooted at location.
		setField(ResourcesPlugin.class, null, "plugin", plugin);
		Object workbench = allocate.invoke(unsafe, Workbench.class);
		// Display.getDefault creates the display on this thread if none exists yet.
		setField(Workbench.class, workbench, "display", Display.getDefault());
		setField(Workbench.class, null, "instance", workbench);
	}

	/**
	 * getDeclaredField only finds fields declared on type itself, not inherited ones; pass null as
	 * object for a static field.
	 */
	private static void setField(Class<?> type, Object object, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(object, value);
	}

	/**
	 * Lists the lighting category from the server and asserts a single entry, group_switch, since
	 * the broken app is skipped; several tests start from this AppInfo.
	 */
	private static AppInfo groupSwitch() {
		List<AppInfo> apps = ApplicationRepository.loadCategoryApplications("lighting");
		assertEquals(1, apps.size());
		return apps.get(0);
	}

	@Test
	void categoriesAndDefinitionLoadFromTheRepository() throws Exception {
		// Only lighting is served, since the copied apps and the added broken one all sit under
		// it.
		assertEquals(Arrays.asList("lighting"), ApplicationRepository.listServerCategories());

		AppInfo info = groupSwitch();
		assertEquals("group_switch", info.getServerId());
		assertEquals("lighting", info.getCategory());
		assertEquals(url, info.getRepositoryUrl());
		assertEquals(Arrays.asList("1"), info.getSupportedCluTypes());

		// The definition is downloaded from the server and parsed into name, minimum CLU version,
		// Lua source and interface.
		AppDefinition app = ApplicationRepository.downloadApplication(info, false);
		assertEquals("Group switch", app.getName());
		assertEquals(1L, app.getMinCluVersion());
		assertTrue(app.getSource().contains("function app.onChange()"));
		List<AppVariable> variables = app.getAppInterface().getVariables();
		assertEquals(1, variables.size());
		assertEquals("threshold", variables.get(0).getName());
		assertEquals(ParamTypes.NUMBER, variables.get(0).getTypeInfo().getParamType());
		assertEquals(RestrictionTypes.RANGE, variables.get(0).getTypeInfo().getRestrictionType());
		// A RANGE restriction keeps its bounds as strings, lower first: 0 and 1000.
		assertArrayEquals(new String[] { "0", "1000" }, variables.get(0).getTypeInfo().getRestrictionValues());
		List<AppIoGroup> groups = app.getAppInterface().getIoGroups();
		// Groups come back in the order the definition lists them; later tests rely on index 0
		// being sensor and 1 being outputs.
		assertEquals(Arrays.asList("sensor", "outputs"), groups.stream().map(AppIoGroup::getName).collect(Collectors.toList()));
		assertEquals("onChange", groups.get(0).getFunction());
		assertEquals(3, groups.get(0).getIos().size());
		assertEquals("OnValueChange", groups.get(0).getIos().get(0).getEventName());
		assertTrue(groups.get(1).isArray());
		// The outputs group is an array taking up to 8 ios, each of type RELAY or SSR.
		assertEquals(8, groups.get(1).getMaxCount());
		assertEquals(Arrays.asList("RELAY", "SSR"), groups.get(1).getIos().stream().map(io -> io.getType()).collect(Collectors.toList()));

		// Searching for "sensor" finds a single app, the same lighting one; the broken app is not
		// counted.
		List<AppInfo> found = ApplicationRepository.searchServerApplications(Collections.singletonMap("search", "sensor"));
		assertEquals(1, found.size());
		assertEquals("lighting", found.get(0).getCategory());
	}

	@Test
	void downloadIsListedLocallyAndDeleteRemovesIt() throws Exception {
		// Passing true keeps a copy in the workspace, which the local listing then reads back.
		ApplicationRepository.downloadApplication(groupSwitch(), true);

		List<AppInfo> local = ApplicationRepository.listLocalApplications();
		assertEquals(1, local.size());
		assertEquals("group_switch", local.get(0).getServerId());
		assertEquals("lighting", local.get(0).getCategory());
		AppDefinition app = ApplicationRepository.findLocalApplication(local.get(0));
		assertEquals(2, app.getAppInterface().getIoGroups().size());

		// Deleting removes the app from the local listing and its folder under
		// workspace/applications.
		ApplicationRepository.deleteLocalApplication(local.get(0));
		assertTrue(ApplicationRepository.listLocalApplications().isEmpty());
		assertFalse(new File(dir.toFile(), "workspace/applications/group_switch").exists());
	}

	/**
	 * A repository that does not answer gives no list, not the answer saved by an earlier request.
	 */
	@Test
	void unreachableRepositoryGivesNoCategories() throws Exception {
		// The first call reaches the working server, so the repository has already answered once
		// before the URL is changed.
		assertNotNull(ApplicationRepository.listServerCategories());
		File repositories = new File(dir.toFile(), "workspace/repositories.txt");
		// Binding port 0 picks a free port; the try closes the socket before any request, so the
		// URL written points at a port nobody listens on.
		try (ServerSocket closed = new ServerSocket(0)) {
			Files.write(repositories.toPath(), ("http://localhost:" + closed.getLocalPort() + "/\n").getBytes(StandardCharsets.UTF_8));
		}
		try {
			assertNull(ApplicationRepository.listServerCategories());
		} finally {
			// Restored in finally so the other tests, whatever their order, still reach the
			// server.
			Files.write(repositories.toPath(), (url + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Installed as InstallApplicationAction does it, on a CLU of the interface library of
	 * interfaces/ with a sensor and a relay assigned, the instance gets its own Lua file.
	 */
	@Test
	void installedInstanceLuaFileIsExported() throws Exception {
		// Fills the interface library singleton from interfaces/, which getInterface,
		// buildDefinition and createEmptyIO below read.
		CLUIOMInterface.getInstance().parseXMLFile(new File("interfaces").getPath());
		// Clears the tree singleton so CLUs and objects from other tests cannot add compatible
		// CLUs or matching ios.
		TreeModel.getInstance().removeAll();
		CLU clu = new CLU();
		clu.setName("CLU1");
		clu.setNameOnCLU("CLU_1");
		clu.setIpAddress(InetAddress.getLoopbackAddress().getHostAddress());
		// Type and version "1" on firmware and hardware; hardware type "1" is the one CLU type the
		// app lists as supported, so getCompatibleClus returns this CLU.
		clu.setFirmwareType("1");
		clu.setFirmwareVersion("1");
		clu.setHardwareType("1");
		clu.setHardwareVersion("1");
		// Copies the CLU's events from the library onto the CLU object.
		for (EventDefinition event : CLUIOMInterface.getInstance().getInterface(clu).getEvents())
			clu.addEvent(event.toEventDefinition());
		// Sensor on module type "1" with io type "12" named DIN_1 on the CLU; relay on module type
		// "2" with io type "5" named DOUT_1.
		AbstractInputOutput sensor = addIo(clu, "1", 101, "SENSOR_12", "12", "DIN_1");
		AbstractInputOutput relay = addIo(clu, "2", 102, "RELAY", "5", "DOUT_1");
		TreeObject cluObject = ObjectManagerModel.getInstance().addCLU(clu);

		AppInfo info = groupSwitch();
		assertEquals(Arrays.asList(clu), ApplicationUtils.getCompatibleClus(info));
		AppDefinition definition = ApplicationRepository.downloadApplication(info, false);
		AppIoGroup sensorGroup = definition.getAppInterface().getIoGroups().get(0);
		AppIoGroup outputs = definition.getAppInterface().getIoGroups().get(1);
		// Each group matches only its own io: the sensor group takes the sensor, the outputs group
		// the relay.
		assertEquals(Arrays.asList(sensor), ApplicationUtils.getMatchingIos(clu, sensorGroup));
		assertEquals(Arrays.asList(relay), ApplicationUtils.getMatchingIos(clu, outputs));

		// Repeats the steps of an install by hand: instance on the CLU named "stairs", added to
		// the CLU's tree object, ios put into the groups, and 50 as the threshold value.
		ApplicationInstance application = new ApplicationInstance(definition);
		application.setClu(clu);
		application.setName("stairs");
		clu.addApplication(application);
		ObjectManagerModel.getInstance().addApplicationToCLUObject(application, cluObject);
		sensorGroup.getOutputs().add(sensor);
		outputs.getOutputs().add(relay);
		definition.getAppInterface().getVariables().get(0).getValues().add("50");

		// Index 0 of the returned list is the main Lua file and index 3 the instance's own file,
		// named after the instance.
		List<File> files = FilesGeneratorFacade.exportFiles(clu);
		assertEquals("stairs.lua", files.get(3).getName());
		List<String> main = Files.readAllLines(files.get(0).toPath());
		assertTrue(main.contains("dofile \"stairs.lua\""));
		assertTrue(main.contains("stairs.init()"));
		List<String> lua = Files.readAllLines(files.get(3).toPath());
		// The library version goes into each execute call the generated code registers on the CLU.
		int version = CLUIOMInterface.getInstance().getVersion();
		// The app's names are prefixed with the instance name; the variable gets its value, the
		// sensor is bound to DIN_1, event 0 of DIN_1 calls stairs:onChange on CLU_1, and DOUT_1 is
		// appended to the outputs table.
		for (String line : Arrays.asList("-- Oryginal name: Group switch", "stairs={}", "stairs.outputs={}", "stairs.threshold = 50",
				"stairs.sensor = DIN_1", "DIN_1:add_event(0, CLU_1:execute(" + version + ", \"stairs:onChange();\"))",
				"table.insert(stairs.outputs, DOUT_1)", "function stairs.onChange()", "\tif stairs.sensor:get(0) > stairs.threshold then")) {
			assertTrue(lua.contains(line), line + " in " + lua);
		}
	}

	/**
	 * Builds a library module of type moduleTypeId with firmware and hardware "1", then one io of
	 * the given type, number 0, on it. The inner name is the id as 8 upper-case hex digits, for
	 * example 101 gives "00000065". Both are registered on the CLU.
	 */
	private static AbstractInputOutput addIo(CLU clu, String moduleTypeId, int moduleId, String name, String type, String nameOnClu) {
		InputOutputDefinition module = CLUIOMInterface.getInstance().buildDefinition(moduleTypeId, "1", "1");
		module.setModuleID(moduleId);
		module.setInnerName(String.format("%08X", moduleId));
		module.setActive(true);
		clu.addInputOutputDefinition(module);
		AbstractInputOutput io = AbstractInputOutput.createEmptyIO(moduleTypeId, "1", "1", type, 0);
		io.setClu(clu);
		io.setName(name);
		io.setNameOnCLU(nameOnClu);
		io.setModule(module);
		clu.addInputOutput(io);
		return io;
	}
}
