/*
 * A PeripheryCLU subtype that adds no fields or behaviour of its own.
 */
package pl.peldelia.om.model;

public class HardwarePeripheryCLU extends PeripheryCLU {
}
