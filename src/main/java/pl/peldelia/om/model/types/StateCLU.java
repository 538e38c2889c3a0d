/*
 * Derives a CLU's state by checks in priority order: inactive, then emergency mode, then invalid
 * configuration, and otherwise NORMAL.
 */
package pl.peldelia.om.model.types;

import pl.peldelia.om.model.CLU;

public enum StateCLU {
	INACTIVE, EMERGENCY_MODE, INVALID_CONFIGURATION, NORMAL;
	
	public static StateCLU getState(CLU clu) {
		if(!clu.isActive()) {
			return INACTIVE;
		}
		if(clu.isEmergencyMode()) {
			return EMERGENCY_MODE;
		}
		if(!clu.isValidConfigurationOnCLU()) {
			return INVALID_CONFIGURATION;
		}
		return NORMAL;
	}
}
