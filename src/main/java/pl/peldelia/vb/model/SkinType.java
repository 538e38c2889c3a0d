package pl.peldelia.vb.model;

/**
 * The skin modes a component can use. toString gives their display names.
 */
public enum SkinType {

	/**
	 * native skin type.
	 */
	NATIVE,
	/**
	 * appskin type.
	 */
	APPSKIN,
	/**
	 * individual skin type
	 */
	INDIVIDUAL;

	/**
	 * converts {@link SkinType} to equivalent {@link String}.
	 * <table border="1">
	 * <tr>
	 * <td><b>SkinType</b></td>
	 * <td><b>String</b></td>
	 * </tr>
	 * <tr>
	 * <td>{@link #NATIVE}</td>
	 * <td>Native</td>
	 * </tr>
	 * <tr>
	 * <td>{@link #APPSKIN}</td>
	 * <td>AppSkin</td>
	 * </tr>
	 * <tr>
	 * <td>{@link #INDIVIDUAL}</td>
	 * <td>Individual</td>
	 * </tr>
	 * </table>
	 */
	@Override
	public String toString() {
		// Every value other than NATIVE and APPSKIN maps to "Individual", so any new constant
		// would print that way too.
		if (this == NATIVE)
			return "Native";
		else if (this == APPSKIN)
			return "AppSkin";
		else
			return "Individual";
	}

}
