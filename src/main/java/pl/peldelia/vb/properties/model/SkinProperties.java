/*
 * Describes which skin an element uses: a SkinType, defaulting to NATIVE, plus a skin name that
 * only matters for the other types. isValid and getErrorMessage apply the same rule, that a
 * non-native type needs a non-empty name, so the wizard can reject an incomplete choice and show
 * the matching message. equals and hashCode both use type and name, and copy produces a separate
 * instance with the same two fields.
 */
package pl.peldelia.vb.properties.model;

import java.io.Serializable;

import pl.peldelia.Messages;
import pl.peldelia.vb.model.SkinType;

/**
 * Skin properties.
 */
public class SkinProperties implements Serializable, Cloneable
{
	private static final long serialVersionUID = 7660550078606166020L;

	private SkinType skinType = SkinType.NATIVE;
	private String skinName;
	
	//--------------------------------------------------------------

	public SkinProperties() {		
	}
	
	//--------------------------------------------------------------
	
	public SkinType getSkinType() {
		return skinType;
	}

	//--------------------------------------------------------------

	public void setSkinType(SkinType skinType) {
		this.skinType = skinType;
	}

	//--------------------------------------------------------------

	public String getSkinName() {
		return skinName;
	}

	//--------------------------------------------------------------

	public void setSkinName(String skinName) {
		this.skinName = skinName;
	}
	
	//--------------------------------------------------------------

	public boolean isValid() 
	{
		// NATIVE needs no name, and a leftover name stored with NATIVE still counts as valid.
		if (skinType != SkinType.NATIVE) 
		{
			if (skinName == null || skinName.isEmpty()) {
				return false;
			}
		}
		
		return true;
	}

	//--------------------------------------------------------------

	public String getErrorMessage() 
	{
		if (skinType != SkinType.NATIVE) 
		{
			if (skinName == null || skinName.isEmpty()) {
				return Messages.message_common_lblNoNameSkin;
			}
		}
		
		// null means no error; it is returned exactly when isValid returns true.
		return null;
	}

	//--------------------------------------------------------------
	
	@Override
	public boolean equals(Object other) 
	{
		if (!(other instanceof SkinProperties)) {
			return false;
		}
		
		final SkinProperties otherSkinProperties = (SkinProperties)other;
		// Types are compared by identity, which holds for enum constants.
		if (otherSkinProperties.getSkinType() != getSkinType()) {
			return false;
		}
		else 
		{
			// Two null names are equal; a null and a non-null name are not.
			if (otherSkinProperties.getSkinName() == null) 
			{
				if (getSkinName() != null) {
					return false;
				}
			}
			else 
			{
				if (!otherSkinProperties.getSkinName().equals(getSkinName())) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	//--------------------------------------------------------------

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((skinName == null) ? 0 : skinName.hashCode());
		result = prime * result
				+ ((skinType == null) ? 0 : skinType.hashCode());
		return result;
	}

	//--------------------------------------------------------------

	@Override
	public String toString() 
	{
		// For example a type with name "blue" gives the type's text followed by  - "blue"; with no
		// name, only the type's text.
		final String fileName = skinName != null ? (" - \"" +skinName+"\"") : "";
		
		return skinType.toString() + fileName;
	}

	//--------------------------------------------------------------

	/**
	 * Creates a copy of these skin properties.
	 * 
	 * @return - the copy.
	 * @throws CloneNotSupportedException
	 */
	public SkinProperties copy() throws CloneNotSupportedException
	{
		// Builds a fresh instance instead of using Object.clone; sharing the name string is
		// harmless because strings are immutable.
		final SkinProperties c = new SkinProperties();
		c.skinName = this.skinName;
		c.skinType = this.skinType;
		
		return c;
	}

	//--------------------------------------------------------------

    /**
     * Clones the object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
