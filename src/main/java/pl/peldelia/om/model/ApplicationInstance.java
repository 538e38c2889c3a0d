/*
 * Represents an application definition placed on a CLU. The copy constructor takes over a
 * definition's attributes. The instance keeps its own name, separate from the inherited definition
 * name, which stays reachable as the original name. The access path joins the CLU's name and the
 * instance name.
 */
package pl.peldelia.om.model;

import pl.peldelia.om.apps.model.AppDefinition;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;

public class ApplicationInstance extends AppDefinition implements ISpecificTreeObject {
	private CLU clu;
	private String name;
	private boolean isRemoved;

	public ApplicationInstance() {
	}

	public ApplicationInstance(AppDefinition app) {
		this.setAppInterface(app.getAppInterface());
		this.setAuthor(app.getAuthor());
		this.setDescription(app.getDescription());
		this.setId(app.getId());
		this.setMinCluVersion(app.getMinCluVersion());
		// super.setName is needed because setName is overridden to set the instance name; the
		// instance name itself stays null until set.
		super.setName(app.getName());
		this.setSource(app.getSource());
		this.setSupportedCluTypes(app.getSupportedCluTypes());
		this.setVersion(app.getVersion());
	}

	public CLU getClu() {
		return clu;
	}

	public void setClu(CLU clu) {
		this.clu = clu;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getOryginalName() {
		return super.getName();
	}

	public void setOryginalName(String name) {
		super.setName(name);
	}

	@Override
	public boolean isRemoved() {
		return isRemoved;
	}

	@Override
	public void setRemoved(boolean isRemoved) {
		this.isRemoved = isRemoved;
	}

	@Override
	public String getAccessPath() {
		// Requires the CLU to be set first. For example, CLU "clu1" and name "app" give
		// "clu1->app".
		return getClu().getName() + "->" + getName();
	}
}
