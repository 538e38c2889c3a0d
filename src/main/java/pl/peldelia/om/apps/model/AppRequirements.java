package pl.peldelia.om.apps.model;

import java.util.List;

/**
 * Header of an application (from the {@code <info>} part of app.xml): what it is, and on which
 * CLU types and from which CLU firmware version it runs.
 */
public abstract class AppRequirements {
	private String id;
	private String name;
	private String author;
	private String version;
	private String description;
	private List<String> supportedCluTypes;
	private long minCluVersion;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<String> getSupportedCluTypes() {
		return supportedCluTypes;
	}

	public void setSupportedCluTypes(List<String> supportedCluTypes) {
		this.supportedCluTypes = supportedCluTypes;
	}

	/**
	 * Minimal CLU firmware version, compared with the CLU's hexadecimal firmware version.
	 */
	public long getMinCluVersion() {
		return minCluVersion;
	}

	public void setMinCluVersion(long minCluVersion) {
		this.minCluVersion = minCluVersion;
	}
}
