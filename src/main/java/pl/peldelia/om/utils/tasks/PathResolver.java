package pl.peldelia.om.utils.tasks;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.DirType;

/**
 * Paths of the project's folders by {@link DirType}, and of the work directory that holds generated
 * and downloaded files.
 */
public class PathResolver {

	private static final String SCRIPTS_DIR = "scripts";
	private static final String INTERFACES_DIR = "interfaces";
	private static final String DIAGRAMS_DIR = "diagrams";
	private static final String UI_DIR = "ui";
	private static final String IMAGES_DIR = "images";
	private static final String WORK_DIR = "om";

	private PathResolver() {
	}

	/**
	 * @param type - kind of folder.
	 * @param name - the interface (or for SCRIPTS the path below the scripts folder).
	 * @return the path relative to the project: SCRIPTS "scripts/name", INTERFACE "interfaces/name",
	 *         UI "interfaces/name/ui", UI_IMAGES "interfaces/name/ui/images", DIAGRAMS
	 *         "diagrams/name" (the page files).
	 */
	public static String resolvePath(DirType type, String name) {
		switch (type) {
		case SCRIPTS:
			return SCRIPTS_DIR + "/" + name;
		case INTERFACE:
			return INTERFACES_DIR + "/" + name;
		case UI:
			return INTERFACES_DIR + "/" + name + "/" + UI_DIR;
		case UI_IMAGES:
			return INTERFACES_DIR + "/" + name + "/" + UI_DIR + "/" + IMAGES_DIR;
		case DIAGRAMS:
			return DIAGRAMS_DIR + "/" + name;
		default:
			throw new IllegalArgumentException("Unknown directory type " + type);
		}
	}

	/**
	 * @return the project relative path of a file in the folder of the given type and name.
	 */
	public static String getFilePath(DirType type, String name, String fileName) {
		return resolvePath(type, name) + "/" + fileName;
	}

	/**
	 * @return the absolute path of dir/subDir in the current project.
	 */
	public static String getProjectDirPath(String dir, String subDir) {
		return TreeModel.getInstance().getProject().getLocation().append(dir).append(subDir).toOSString();
	}

	/**
	 * @return the file of this name in the work directory, which is created when missing.
	 */
	public static File resolveFile(String fileName) {
		File workDir = new File(System.getProperty("java.io.tmpdir"), WORK_DIR);
		workDir.mkdirs();
		return new File(workDir, fileName);
	}

	/**
	 * Copies a file into a directory (absolute, or relative to the project), which is created when
	 * missing. A different file of the same name already there is kept, and the copy gets a free
	 * name ("name_1.ext", ...).
	 * 
	 * @return the file in the directory.
	 */
	public static File copyFileToDir(String filePath, String dirPath) throws IOException {
		File source = new File(filePath);
		File dir = new File(dirPath);
		if (!dir.isAbsolute()) {
			dir = TreeModel.getInstance().getProject().getLocation().append(dirPath).toFile();
		}
		File target = new File(dir, source.getName());
		int i = 1;
		while (target.exists() && !FileUtils.contentEquals(source, target)) {
			target = new File(dir, FilenameUtils.getBaseName(source.getName()) + "_" + i++ + "."
					+ FilenameUtils.getExtension(source.getName()));
		}
		if (!target.exists()) {
			FileUtils.copyFile(source, target);
		}
		return target;
	}

}
