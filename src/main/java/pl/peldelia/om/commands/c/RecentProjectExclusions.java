package pl.peldelia.om.commands.c;

import java.io.File;

/**
 * Which project paths stay out of the recent projects list.
 */
public class RecentProjectExclusions {

	private RecentProjectExclusions() {
	}

	/**
	 * @return true for a path that is empty or lies in the temporary directory, where projects
	 *         are only unpacked for a while.
	 */
	public static boolean isExcluded(String projectPath) {
		if (projectPath == null || projectPath.trim().isEmpty()) {
			return true;
		}
		String tempPath = new File(System.getProperty("java.io.tmpdir")).getAbsolutePath();
		return new File(projectPath).getAbsolutePath().startsWith(tempPath);
	}
}
