/*
 * Layout kinds, each mapped to one page designer by PageDesignerFactory.
 */
package pl.peldelia.vb.model.page;

public enum VBComponentType {
	LED_RGB_GROUP, DIMM_GROUP, SINGLE_OBJECT;
}
