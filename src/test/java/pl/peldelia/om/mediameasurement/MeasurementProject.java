/*
 * Sets up a measurement project for tests: a proxy project whose files map onto a folder goes into
 * TreeModel's private project field, and a DatabaseWrapper for it is registered with the tree
 * model before checkIfExists runs.
 */
package pl.peldelia.om.mediameasurement;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import pl.peldelia.om.mediameasurement.db.DatabaseWrapper;
import pl.peldelia.om.model.service.TreeModel;

/**
 * Opens a project in a folder (its files are the folder's files) as the model's project, with its
 * measurement database, as the project open does.
 */
public final class MeasurementProject {

	private MeasurementProject() {
	}

	/**
	 * Each call replaces the tree model's project and database, so opening a second folder
	 * switches the model to it; the caller closes the returned database.
	 */
	public static DatabaseWrapper open(File folder) throws Exception {
		IProject project = project(folder);
		Field projectField = TreeModel.class.getDeclaredField("project");
		projectField.setAccessible(true);
		projectField.set(TreeModel.getInstance(), project);
		DatabaseWrapper database = new DatabaseWrapper(project);
		TreeModel.getInstance().setMeasurementDatabase(database);
		database.checkIfExists();
		return database;
	}

	private static IProject project(File folder) {
		return (IProject) Proxy.newProxyInstance(MeasurementProject.class.getClassLoader(), new Class<?>[] { IProject.class },
				(proxy, method, args) -> {
					if (method.getName().equals("getFile")) {
						File file = new File(folder, ((IPath) args[0]).toString());
						return Proxy.newProxyInstance(MeasurementProject.class.getClassLoader(), new Class<?>[] { IFile.class },
								(p, m, a) -> {
									if (m.getName().equals("getLocation")) {
										return org.eclipse.core.runtime.Path.fromOSString(file.getAbsolutePath());
									}
									// Any call other than getFile on the project or getLocation on
									// a file throws UnsupportedOperationException naming the
									// method, so code needing more of the project fails at once.
									throw new UnsupportedOperationException(m.getName());
								});
					}
					throw new UnsupportedOperationException(method.getName());
				});
	}
}
