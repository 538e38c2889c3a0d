package pl.peldelia.om.apps.model;

import org.eclipse.swt.graphics.Image;

/**
 * Header of an application as listed locally or by a repository, with its category, icon and
 * where it comes from.
 */
public class AppInfo extends AppRequirements {
	private String category;
	private String repositoryUrl;
	private String serverId;
	private Image icon;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getRepositoryUrl() {
		return repositoryUrl;
	}

	public void setRepositoryUrl(String repositoryUrl) {
		this.repositoryUrl = repositoryUrl;
	}

	/**
	 * Id of the application on its repository; a local application's folder has this name.
	 */
	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	/**
	 * Name of the folder under {@code <workspace>/applications} the application is installed into:
	 * its server id, under which it is listed, found and deleted again.
	 */
	public String getDirectoryName() {
		return serverId;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}
}
