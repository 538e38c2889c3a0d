package pl.peldelia.om.apps.model;

/**
 * A full application read from app.xml: its header, Lua source and interface (variables and IO
 * groups).
 */
public class AppDefinition extends AppRequirements {
	private String source;
	private AppInterface appInterface = new AppInterface();

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public AppInterface getAppInterface() {
		return appInterface;
	}

	public void setAppInterface(AppInterface appInterface) {
		this.appInterface = appInterface;
	}
}
