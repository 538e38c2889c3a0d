package pl.peldelia.vb.properties.model;

/**
 * Identyfikatory typów wyrównywania tekstu do jednego z boków.
 */
public enum TextAlign 
{
	/**
	 * Wyrównanie tekstu do środka.
	 */
	CENTER, 
	
	/**
	 * Wyrównanie tekstu do lewej.
	 */
	LEFT, 
	
	/**
	 * Wyrównanie tekstu do prawej.
	 */
	RIGHT;
}
