/*
 * Contract for a renamable tree object with a removed flag and an access path string.
 */
package pl.peldelia.om.model.interfaces;

public interface ISpecificTreeObject {

	public String getName();

	public boolean isRemoved();

	public void setRemoved(boolean isRemoved);

	public void setName(String text);

	public String getAccessPath();

}
