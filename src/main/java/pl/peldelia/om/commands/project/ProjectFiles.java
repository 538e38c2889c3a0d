package pl.peldelia.om.commands.project;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;

import pl.peldelia.om.editors.ScriptFiles;
import pl.peldelia.om.mediameasurement.db.DatabaseWrapper;
import pl.peldelia.om.model.Diagram;
import pl.peldelia.om.model.Script;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.utils.xml.ProjectXmlSerializer;
import pl.peldelia.vb.editors.PageFiles;

/**
 * The files of a project. A project lives in its folder (properties.xml, system.xml,
 * measurements.db, scripts/, interfaces/, ...); saving also packs the folder into the project file
 * &lt;name&gt;.omp, a zip archive, from which the project can be opened again.
 */
public final class ProjectFiles {
	private static final Logger logger = Logger.getLogger(ProjectFiles.class);
	public static final String PROPERTIES_FILE = "properties.xml";
	public static final String SYSTEM_FILE = "system.xml";
	public static final String EXTENSION = "omp";

	private ProjectFiles() {
	}

	/**
	 * Reads the project's properties and tree into the model and opens its measurement database
	 * (created when missing), closing the one open before.
	 */
	public static void read(IProject project) throws Exception {
		final File folder = project.getLocation().toFile();
		final TreeModel model = TreeModel.getInstance();
		model.loadProjectProperties(new File(folder, PROPERTIES_FILE));
		model.reloadTree(new File(folder, SYSTEM_FILE));
		closeDatabase();
		final DatabaseWrapper database = new DatabaseWrapper(project);
		model.setMeasurementDatabase(database);
		database.checkIfExists();
	}

	/**
	 * Writes the model's tree and properties into the project folder.
	 */
	public static void write(IProject project) throws IOException {
		final File folder = project.getLocation().toFile();
		final TreeModel model = TreeModel.getInstance();
		ProjectXmlSerializer.saveTree(model.getRootTree(), new File(folder, SYSTEM_FILE));
		if (!model.saveProjectProperties(new File(folder, PROPERTIES_FILE)))
			throw new IOException("The project properties could not be written");
	}

	/**
	 * Reads the texts and diagrams of the scripts and the models of the pages of the model's
	 * project from their files (the tree file does not hold them).
	 */
	public static void loadObjects() {
		for (TreeObject object : listScriptsAndPages(TreeModel.getInstance().getRootTree(), new ArrayList<TreeObject>())) {
			try {
				if (object.getType() == ObjectType.SCRIPT)
					ScriptFiles.load(object);
				else
					PageFiles.load(object);
			} catch (Exception e) {
				logger.warn("Can't read the file of " + object.getName(), e);
			}
		}
	}

	/**
	 * Writes the scripts and the pages (those with a model) of the model's project into their
	 * files.
	 */
	public static void saveObjects() throws IOException {
		for (TreeObject object : listScriptsAndPages(TreeModel.getInstance().getRootTree(), new ArrayList<TreeObject>())) {
			if (object.getType() == ObjectType.DIAGRAM) {
				if (((Diagram) object.getSpecificObject()).getDiagram() != null)
					PageFiles.save(object);
			} else if (((Script) object.getSpecificObject()).isManualEdit()) {
				ScriptFiles.saveText(object, ((Script) object.getSpecificObject()).getContent());
			} else {
				ScriptFiles.saveDiagram(object);
			}
		}
	}

	private static List<TreeObject> listScriptsAndPages(TreeObject object, List<TreeObject> objects) {
		if (!object.isLink() && (object.getType() == ObjectType.SCRIPT || object.getType() == ObjectType.DIAGRAM))
			objects.add(object);
		for (TreeObject child : object.getChildren())
			listScriptsAndPages(child, objects);
		return objects;
	}

	/**
	 * Closes the open measurement database, if any.
	 */
	public static void closeDatabase() {
		final DatabaseWrapper database = TreeModel.getInstance().getMeasurementDatabase();
		if (database != null) {
			database.close();
			TreeModel.getInstance().setMeasurementDatabase(null);
		}
	}

	/**
	 * @return whether the project has changes not saved into its project file: in the tree, in its
	 *         properties or in the measurement database
	 */
	public static boolean isDirty() {
		final TreeModel model = TreeModel.getInstance();
		if (model.getProject() == null)
			return false;
		final DatabaseWrapper database = model.getMeasurementDatabase();
		return !model.isTreeSaved() || model.isChange() || (database != null && database.checkIfChanged());
	}

	/**
	 * Packs the folder into the project file (the files at its top whose names start with "." are
	 * the workspace's and stay out). The file is replaced only once the new one is complete.
	 */
	public static void pack(File folder, File projectFile) throws IOException {
		final File temporary = new File(projectFile.getPath() + ".tmp");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(temporary))) {
			for (File file : folder.listFiles()) {
				if (!file.getName().startsWith("."))
					add(zip, file, file.getName());
			}
		}
		Files.move(temporary.toPath(), projectFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		final DatabaseWrapper database = TreeModel.getInstance().getMeasurementDatabase();
		if (database != null)
			database.setNewSavedFileSize();
	}

	private static void add(ZipOutputStream zip, File file, String name) throws IOException {
		if (file.isDirectory()) {
			zip.putNextEntry(new ZipEntry(name + "/"));
			zip.closeEntry();
			for (File child : file.listFiles())
				add(zip, child, name + "/" + child.getName());
			return;
		}
		zip.putNextEntry(new ZipEntry(name));
		try (InputStream in = new FileInputStream(file)) {
			IOUtils.copy(in, zip);
		}
		zip.closeEntry();
	}

	/**
	 * Replaces the folder's content with the project file's (files whose names start with "."
	 * stay).
	 */
	public static void unpack(File projectFile, File folder) throws IOException {
		try (ZipFile zip = new ZipFile(projectFile)) {
			if (folder.isDirectory()) {
				for (File file : folder.listFiles()) {
					if (!file.getName().startsWith("."))
						FileUtils.forceDelete(file);
				}
			}
			final Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				final ZipEntry entry = entries.nextElement();
				final File target = new File(folder, entry.getName());
				if (!target.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator))
					throw new IOException("The project file holds an entry outside its folder: " + entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry)) {
					FileUtils.copyInputStreamToFile(in, target);
				}
			}
		}
	}
}
