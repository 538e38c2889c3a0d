/*
 * Checks that a project survives a round trip through its project file. The test builds a tree in
 * the shared TreeModel singleton with a generated cipher key, a created measurement database, a
 * CLU and a container. It then writes the project and packs its folder into a zip file, empties
 * the model, unpacks into a second folder and reads the project back from there. The project
 * method supplies Eclipse IProject and IFile objects as dynamic proxies backed by a plain folder.
 * The test compares a flattened listing of the tree before and after, and decrypts a value
 * encrypted with the original key, to show what the file carries.
 */
package pl.peldelia.om.commands.project;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.peldelia.om.cipher.CipherKey;
import pl.peldelia.om.cipher.KeyCipher;
import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.mediameasurement.db.DataService;
import pl.peldelia.om.mediameasurement.db.DatabaseWrapper;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.utils.CipherKeyUtils;

/**
 * A project as the new-project wizard leaves it (a new tree with a key, its measurement database)
 * is saved into its project file and opened from it again into another folder.
 */
class ProjectFilesTest {

	/**
	 * JUnit gives each test a fresh temporary directory, so both project folders and the .omp file
	 * live in it and start empty.
	 */
	@TempDir
	File workspace;

	/** A project whose files are the folder's files. */
	private static IProject project(File folder) {
		// Only getName, getLocation and getFile are answered; any other IProject call throws
		// UnsupportedOperationException with the method name, so a new call made by ProjectFiles
		// shows up at once.
		return (IProject) Proxy.newProxyInstance(ProjectFilesTest.class.getClassLoader(), new Class<?>[] { IProject.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getName":
						return folder.getName();
					case "getLocation":
						return Path.fromOSString(folder.getAbsolutePath());
					case "getFile":
						// The IPath argument is resolved against the folder, so getFile of
						// "system.xml" maps to <folder>/system.xml.
						File file = new File(folder, ((IPath) args[0]).toString());
						return Proxy.newProxyInstance(ProjectFilesTest.class.getClassLoader(), new Class<?>[] { IFile.class },
								(p, m, a) -> {
									// The file proxy knows only its location; every other IFile
									// call throws.
									if (m.getName().equals("getLocation"))
										return Path.fromOSString(file.getAbsolutePath());
									throw new UnsupportedOperationException(m.getName());
								});
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	/**
	 * Depth-first, parent before children, one "id type name" line per object, so the list
	 * captures both the content and the order of the tree.
	 */
	private static void list(TreeObject object, List<String> lines) {
		lines.add(object.getId() + " " + object.getType() + " " + object.getName());
		for (TreeObject child : object.getChildren())
			list(child, lines);
	}

	private static List<String> tree() {
		List<String> lines = new ArrayList<>();
		list(TreeModel.getInstance().getRootTree(), lines);
		return lines;
	}

	@Test
	void aSavedProjectOpensFromItsFileIntoTheSameTree() throws Exception {
		// The interface library is loaded from "interfaces" relative to the working directory
		// before any CLU is created.
		CLUIOMInterface.getInstance().parseXMLFile(new File("interfaces").getAbsolutePath());
		File folder = new File(workspace, "Home");
		new File(folder, "scripts").mkdirs();
		new File(folder, "interfaces").mkdirs();
		IProject project = project(folder);
		TreeModel model = TreeModel.getInstance();
		// TreeModel is a singleton shared across tests, so it is emptied before the project is
		// built.
		model.removeAll();
		CipherKey key = new CipherKey(CipherKeyUtils.getKeyMaterial(), CipherKeyUtils.getInitVector());
		key.generate();
		model.getProjectProperties().setProjectCipherKey(key);
		DatabaseWrapper database = new DatabaseWrapper(project);
		model.setMeasurementDatabase(database);
		database.create();
		CLU clu = new CLU("CLU1", InetAddress.getLoopbackAddress().getHostAddress());
		clu.setFirmwareType("1");
		clu.setFirmwareVersion("1");
		clu.setHardwareType("1");
		clu.setHardwareVersion("1");
		ObjectManagerModel.getInstance().addCLU(clu);
		ObjectManagerModel.getInstance().createContainer("Kitchen", null);
		List<String> saved = tree();
		// A known byte string is encrypted with the original key. Decrypting it later with the key
		// read from the project file gives the same bytes only if the key itself round-trips.
		byte[] secret = "om.lua".getBytes(StandardCharsets.UTF_8);
		byte[] encrypted = new KeyCipher(key).encrypt(secret);

		File projectFile = new File(workspace, "Home.omp");
		// write stores the model in the folder's files and pack then zips the folder. The entries
		// checked below include the two empty folders as directory entries "scripts/" and
		// "interfaces/".
		ProjectFiles.write(project);
		ProjectFiles.pack(folder, projectFile);
		// After write the database reports no unsaved changes.
		assertFalse(database.checkIfChanged());
		try (ZipFile zip = new ZipFile(projectFile)) {
			for (String name : new String[] { "properties.xml", "system.xml", "measurements.db", "scripts/", "interfaces/" })
				assertNotNull(zip.getEntry(name), name);
		}

		File other = new File(workspace, "Copy");
		other.mkdirs();
		// A stale file and a .project file are placed in the target folder first: unpack must
		// delete the former and keep the latter.
		Files.write(new File(other, "stale.txt").toPath(), new byte[1]);
		Files.write(new File(other, ".project").toPath(), new byte[1]);
		// Emptying the model here means the tree compared after read can only come from the
		// unpacked files.
		model.removeAll();
		ProjectFiles.unpack(projectFile, other);
		assertFalse(new File(other, "stale.txt").exists());
		assertTrue(new File(other, ".project").exists());
		// Reads through a proxy for the second folder, so nothing is taken from the first one.
		ProjectFiles.read(project(other));

		assertEquals(saved, tree());
		// The CLU found by name is a new object, which shows that the tree was rebuilt rather than
		// kept.
		assertNotSame(clu, ObjectManagerModel.getInstance().getCluByName("CLU1"));
		assertArrayEquals(secret, new KeyCipher(model.getProjectProperties().getProjectCipherKey()).decrypt(encrypted));
		// read opens a new database object on the unpacked copy; no modules were ever added, so
		// its module list is empty.
		assertNotSame(database, model.getMeasurementDatabase());
		assertEquals(List.of(), DataService.getAllModules());
		// Closes the database that read opened and the model still holds.
		ProjectFiles.closeDatabase();
	}
}
