/*
 * Lists the periphery object types with their numeric codes and looks them up by case-insensitive
 * name or by code; each lookup returns null when nothing matches.
 */
package pl.peldelia.om.model;

public enum PeripheryObjects {
	/**
	 * For example, getTypeByValue(18) returns THERMOSTAT, and getTypeByName("timer") returns
	 * TIMER.
	 */
	TIMER(6),
	PID(14),
	CALENDAR(15),
	SCHEDULER(16),
	THERMOSTAT(18);
	
	private int value;
	
	private PeripheryObjects(final int value){
		this.value = value;
	}
	
	public static PeripheryObjects getTypeByName(final String peripheryTypeName){
	    for(PeripheryObjects po : values()){
	    	if(po.name().equalsIgnoreCase(peripheryTypeName)){
	    		return po;
	    	}
	    }
	    return null;
	}
	
	public static PeripheryObjects getTypeByValue(final int peripheryTypeValue){
	    for(PeripheryObjects py : values()){
	    	if(py.value == peripheryTypeValue){
	    		return py;
	    	}
	    }
	    return null;
	}
	
	public int getValue(){
		return value;
	}
}
