/*
 * A name and path pair for a recent-projects list, read from and written as a "name=path" line;
 * equality and hashing use both fields.
 */
package pl.peldelia.om.model;

public class RecentProject {

	private String name;
	private String path;
	
	public RecentProject(final String name, final String path){
		this.name = name;
		this.path = path;
	}
	
	public RecentProject(final String path){
		// "=" must come after the first character; otherwise both fields become "".
		if(path.indexOf("=")>0){
			this.name = path.split("=")[0].trim();
			// The -1 limit keeps trailing empty parts, so "a=" gives path "" instead of an index
			// error. Only the part after the first "=" is kept, so "a=b=c" gives "b", and doubled
			// backslashes collapse to one.
			this.path = path.split("=", -1)[1].trim().replace("\\\\", "\\");
		} else {
			this.name = "";
			this.path = "";
		}
	}
	
	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RecentProject) || !name.equals(((RecentProject)obj).getName()) || !path.equals(((RecentProject)obj).getPath())) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();	
		// Writes the "name=path" form that the one-argument constructor reads.
		sb.append(name).append("=").append(path);
		return sb.toString();
	}
	
	
}
