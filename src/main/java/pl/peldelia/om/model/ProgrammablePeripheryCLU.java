/*
 * The subclass the factory creates for modules reported as programmable; it adds nothing.
 */
package pl.peldelia.om.model;

public class ProgrammablePeripheryCLU extends PeripheryCLU {

	public ProgrammablePeripheryCLU(){
		super();
	}
	
}
