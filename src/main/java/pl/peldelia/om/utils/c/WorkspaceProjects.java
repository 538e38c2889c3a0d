package pl.peldelia.om.utils.c;

import java.io.File;

import pl.peldelia.om.Application;

/**
 * Project files of the workspace.
 */
public class WorkspaceProjects {

	private WorkspaceProjects() {
	}

	/**
	 * @return the project files (*.omp) in the workspace root, none when it cannot be read.
	 */
	public static File[] projectFiles() {
		File[] files = new File(Application.getWorkspacePath()).listFiles((dir, name) -> name.endsWith(".omp"));
		return files != null ? files : new File[0];
	}
}
