/*
 * Describes a parameter's type plus an optional RANGE or ENUMERATE restriction, validates text
 * values against it and converts it to and from a decorated name such as "number[1-10]" or
 * "string{2,4}". getTypeForName removes the bracketed suffix, splits it into restrictionValues and
 * maps the remaining text to ParamTypes. validateValue reads the same three fields to choose a
 * ValidationResult, and isValueCorrect reduces that result to a boolean. The render methods turn
 * the restriction back into text, and equals and hashCode compare all four fields, comparing
 * arrays element by element.
 */
package pl.peldelia.om.model;

import java.util.Arrays;

import pl.peldelia.om.validation.ValidationResult;
import pl.peldelia.om.model.types.ParamTypes;
import pl.peldelia.om.model.types.RestrictionTypes;

public class ParamTypeDescriptor {

	private ParamTypes paramType; 
	/**
	 * For RANGE, index 0 holds the inclusive minimum and index 1 the inclusive maximum; for
	 * ENUMERATE, each entry is one allowed value, kept as text and parsed as a double during
	 * validation.
	 */
	private String[] 	restrictionValues;
	/**
	 * Set only through its setter; it takes part in equals and hashCode but not in validation or
	 * rendering.
	 */
	private String[] 	restrictionValuesName;
	private RestrictionTypes restrictionType;
	
	public ParamTypeDescriptor(){
	
	}
	
	public ParamTypeDescriptor(ParamTypes paramType){
		this.paramType = paramType;
	}
	
	/**
	 * Stores the array reference as given, so later changes to the caller's array show up here.
	 */
	public ParamTypeDescriptor(ParamTypes paramType, RestrictionTypes restrictionType, String[] restrictionValues){
		this.paramType = paramType;
		this.restrictionType = restrictionType;
		this.restrictionValues = restrictionValues;
	}
	/**
	 * Validate value for given ParamTypeDescriptor
	 * @param value - value  to validate
	 * @param descriptor - ParamTypeDescriptor the value will be validated against
	 * @return true if value is correct for given descriptor, otherwise false
	 */
	public static boolean isValueCorrect(String value, ParamTypeDescriptor descriptor){
		// Any result other than NO_ERROR gives false, including NO_VALUE for an empty value.
		if (!ParamTypeDescriptor.validateValue(value, descriptor).equals(ValidationResult.NO_ERROR)) {
			return false;
		} else {
			return true;
		} 
	}
	/**
	 * Validate value for given ParamTypeDescriptor
	 * @param value - value  to validate
	 * @param descriptor - ParamTypeDescriptor the value will be validated against
	 * @return NO_ERROR if value is correct for given descriptor, otherwise the ValidationResult describing the problem
	 */
	public static ValidationResult validateValue(String value, ParamTypeDescriptor descriptor){
		// A NumberFormatException from parsing the value or a restriction entry becomes
		// INVALID_TYPE; any other exception, such as a null value or null restrictionValues under
		// a restriction, becomes INVALID_VALUE.
		try {
			if (descriptor == null) {
				return ValidationResult.INVALID_TYPE;
			} else if(descriptor.paramType == ParamTypes.TABLE) {
				return ValidationResult.NO_ERROR;
			} else if(descriptor.paramType == ParamTypes.STRING){
				
				// STRING restrictions apply to the trimmed length, not the content; for example, "
				// abc " counts as length 3.
				int length = value.trim().length();
				// RANGE is applied only when there are exactly two values; any other count skips
				// to the plain empty check below.
				if(descriptor.restrictionType == RestrictionTypes.RANGE && descriptor.restrictionValues.length == 2){
					Double minValue = Double.valueOf(descriptor.restrictionValues[0]);
					Double maxValue = Double.valueOf(descriptor.restrictionValues[1]);					
					// The range is tested before emptiness, so with ["0","5"] an empty string
					// gives NO_ERROR; with ["2","5"] it gives NO_VALUE and "abcdef" gives
					// INVALID_STRING_LENGTH.
					if (length >= minValue && length <= maxValue) {
						return ValidationResult.NO_ERROR;					
					} else if(length == 0){
						return ValidationResult.NO_VALUE;
					} else {
						return ValidationResult.INVALID_STRING_LENGTH;
					}				
				} else if(descriptor.restrictionType == RestrictionTypes.ENUMERATE && descriptor.restrictionValues.length > 0){
					// For STRING, each ENUMERATE entry is an allowed length. An empty value not in the
					// list falls through to the empty check below.
					for(String stringLength : descriptor.restrictionValues){
						// Entries are compared as doubles, so "3" and "3.0" both allow length 3,
						// while a non-numeric entry ends in INVALID_TYPE.
						double enumerateValue = Double.valueOf(stringLength);
						if (Double.compare(enumerateValue, value.trim().length()) == 0) {
							return ValidationResult.NO_ERROR;
						}
					}
					if(length != 0){
						return ValidationResult.INVALID_STRING_LENGTH;
					}
				}
				// Reached when there is no restriction, when the restriction values have the wrong
				// shape, or when an ENUMERATE list did not allow length 0 for an empty value.
				if(length == 0){
					return ValidationResult.NO_VALUE;
				} else {
					return ValidationResult.NO_ERROR;
				}
			} else if (descriptor.paramType == ParamTypes.NUMBER){
				// An empty NUMBER value is reported before parsing, so it gives NO_VALUE instead
				// of INVALID_TYPE.
				if(value.trim().length() == 0){
					return ValidationResult.NO_VALUE;
				}
				double floatValue = Double.parseDouble(value);
				if(descriptor.restrictionType == RestrictionTypes.RANGE && descriptor.restrictionValues.length == 2){
					Double minValue = Double.valueOf(descriptor.restrictionValues[0]);
					Double maxValue = Double.valueOf(descriptor.restrictionValues[1]);
					// Both bounds are inclusive; with ["1","10"], "10" passes and "10.5" gives
					// OUT_OF_RANGE.
					if (floatValue >= minValue && floatValue <= maxValue) {
						return ValidationResult.NO_ERROR;					
					} else {
						return ValidationResult.OUT_OF_RANGE;
						
					}
				} else if(descriptor.restrictionType == RestrictionTypes.ENUMERATE && descriptor.restrictionValues.length > 0){
					for(String string : descriptor.restrictionValues){
						double enumerateValue = Double.valueOf(string);
						// The match must be exact: with {"1","2"}, "2.0" passes but "2.5" gives
						// INVALID_VALUE.
						if (Double.compare(enumerateValue, floatValue) == 0) {	
							return ValidationResult.NO_ERROR;
						}
					}
					return ValidationResult.INVALID_VALUE;
				} 
				// With no restriction, or a restriction of the wrong shape, any parseable number
				// is accepted.
				return ValidationResult.NO_ERROR;
			} else if (descriptor.paramType == ParamTypes.BOOLEAN){
				if(value.trim().length() == 0){
					return ValidationResult.NO_VALUE;
				}
				// The emptiness check trims, but this comparison does not and is case-sensitive,
				// so " true" and "TRUE" give INVALID_BOOL_VALUE.
				if("true".equals(value) || "false".equals(value)){
					return ValidationResult.NO_ERROR;
				} else {
					return ValidationResult.INVALID_BOOL_VALUE;
				}
			} else {
				// Any other type, including a null paramType, is rejected here.
				return ValidationResult.INVALID_VALUE;
			}
		} catch (NumberFormatException nfe) {
			return ValidationResult.INVALID_TYPE;
		} catch (Exception e) {
			return ValidationResult.INVALID_VALUE;
		}
		
	}
	
	/**
	 * Rebuilds a decorated name from a bare restriction string: a "-" after the first character
	 * means RANGE, otherwise a "," after the first character means ENUMERATE. For example, "1-10"
	 * with "number" gives "number[1-10]", while "-5" or "7" match neither and give plain "number".
	 */
	public static ParamTypeDescriptor getTypeForCleanName(String pseudoName, String realName){
		if(pseudoName.indexOf("-") > 0){
			return getTypeForName(realName+"["+pseudoName+"]");
		} else if(pseudoName.indexOf(",") > 0){
			return getTypeForName(realName+"{"+pseudoName+"}");
		} else {
			return getTypeForName(realName);
		}  
	}
	
	/**
	 * Returns null for a null name or an unknown type name; valueOf's IllegalArgumentException is
	 * caught below.
	 */
	public static ParamTypeDescriptor getTypeForName(String name){
		try {
			if(name != null){
				String[] restrictionValues = null;
				RestrictionTypes rt = null;
				
				// Brackets are checked before braces, and the restriction runs from the first
				// opening bracket to the end of the string. For example, "number[1-10]" gives the
				// suffix "[1-10]" and the base "number".
				if(name.contains("[") && name.contains("]")){
					int restrictionIndex = name.indexOf("[");
					rt = RestrictionTypes.RANGE;
					restrictionValues = extractRanges(name.substring(restrictionIndex));
					name = name.substring(0, restrictionIndex);
				} else if(name.contains("{") && name.contains("}")){
					int restrictionIndex = name.indexOf("{");
					rt = RestrictionTypes.ENUMERATE;
					restrictionValues = extractEnumerates(name.substring(restrictionIndex));
					name = name.substring(0, restrictionIndex);
				}
				// Upper-casing lets "number" and "Number" both map to the same constant.
				ParamTypes pt = ParamTypes.valueOf(name.toUpperCase());
				ParamTypeDescriptor descriptor = new ParamTypeDescriptor(pt);
				// If extractRanges returned null, the descriptor still gets RANGE but with null
				// values, which validateValue later turns into INVALID_VALUE.
				if (rt != null) {
					descriptor.setRestriction(rt, restrictionValues);
				}
				return descriptor;
			} else {
				return null;
			}
		} catch (IllegalArgumentException e){
			return null;
		}
	}


	/**
	 * Drops the first and last characters and splits on "-", so "[1-10]" gives ["1","10"].
	 * "[-5-10]" splits into three parts and so returns null.
	 */
	private static String[] extractRanges(String restrictionValue) {
		String[] rValue = new String[2];
		restrictionValue = restrictionValue.substring(1, restrictionValue.length()-1);
		String[] restrictions = restrictionValue.split("-");
		if(restrictions.length != 2) {
			return null;
		} 
		rValue[0] = restrictions[0];
		rValue[1] = restrictions[1];
		return rValue;
	}
	
	/**
	 * "{a,b}" gives ["a","b"]; split drops trailing empty parts, so "{a,b,}" gives the same
	 * result.
	 */
	private static String[] extractEnumerates(String restrictionValue){
		restrictionValue = restrictionValue.substring(1, restrictionValue.length()-1);
		String[] restrictions = restrictionValue.split(",");
		return restrictions;		
	}

	/**
	 * Sets type and values together; setRestrictionType alone leaves the old values in place.
	 */
	public void setRestriction(RestrictionTypes rt, String[] restrictionValues){
		 restrictionType = rt;
		 this.restrictionValues = restrictionValues;
	}

	public String[] getRestrictionValuesName() {
		return restrictionValuesName;
	}

	public void setRestrictionValuesName(String[] restrictionValuesName) {
		this.restrictionValuesName = restrictionValuesName;
	}

	public String[] getRestrictionValues() {
		return restrictionValues;
	}
	/**
	 * @return the paramType
	 */
	public ParamTypes getParamType() {
		return paramType;
	}	
	/**
	 * @param paramType the paramType to set
	 */
	public void setParamType(ParamTypes paramType) {
		this.paramType = paramType;
	}
	/**
	 * @return the restrictionType
	 */
	public RestrictionTypes getRestrictionType() {
		return restrictionType;
	}
	/**
	 * @param restrictionType the restrictionType to set
	 */
	public void setRestrictionType(RestrictionTypes restrictionType) {
		this.restrictionType = restrictionType;
	}	
	
	/**
	 * The inverse of getTypeForName's suffix parsing: RANGE ["1","10"] gives "[1-10]", ENUMERATE
	 * ["a","b"] gives "{a,b}", and no restriction gives "".
	 */
	public String getRestrictionValue(){
			final StringBuilder sb = new StringBuilder();	
			
			if(restrictionType == RestrictionTypes.RANGE){
				sb.append('[');
				sb.append(restrictionValues[0]).append("-").append(restrictionValues[1]);
				sb.append(']');
			} else if(restrictionType == RestrictionTypes.ENUMERATE){
				sb.append('{');
				for(String restrction : restrictionValues){
					sb.append(restrction).append(",");
				}
				// Removes the comma left after the last entry.
				sb.deleteCharAt(sb.length()-1);
				sb.append('}');
			}
			
			return sb.toString();		
	}
	
	/**
	 * Produces the undecorated form, "1-10" or "a,b", that getTypeForCleanName takes as its
	 * pseudoName.
	 */
	public String getCleanRestrictionValue(){
			final StringBuilder sb = new StringBuilder();	
			
			if(restrictionType == RestrictionTypes.RANGE){
				sb.append(restrictionValues[0]).append("-").append(restrictionValues[1]);
			} else if(restrictionType == RestrictionTypes.ENUMERATE){
				for(String restrction : restrictionValues){
					sb.append(restrction).append(",");
				}
				sb.deleteCharAt(sb.length()-1);
			}
			
			return sb.toString();		
	}

	
	/**
	 * A range whose bounds are equal collapses, so ["5","5"] gives "[5]"; enumerations are shown
	 * without braces, as "a,b".
	 */
	public String getRestrictionValueForLabel(){
		final StringBuilder sb = new StringBuilder();	
		
		if(restrictionType == RestrictionTypes.RANGE){
			sb.append('[');
			
			if (restrictionValues[0].equals(restrictionValues[1])) {
				sb.append(restrictionValues[0]);
			} else {
				sb.append(restrictionValues[0]).append("-").append(restrictionValues[1]);
			}	
			
			sb.append(']');
		} else if(restrictionType == RestrictionTypes.ENUMERATE){
			for(String restrction : restrictionValues){
				sb.append(restrction).append(",");
			}
			sb.deleteCharAt(sb.length()-1);
		}
		
		return sb.toString();		
	}
	
	
	/**
	 * Produces the type's own text followed directly by the bracketed restriction, the shape
	 * getTypeForName parses.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();	
		if(paramType != null){
			sb.append(paramType.toString());
		}
		sb.append(this.getRestrictionValue());
		return sb.toString();
	}
	
	/**
	 * Builds exactly the same string as toString.
	 */
	public String getRan(){
		final StringBuilder sb = new StringBuilder();	
		if(paramType != null){
			sb.append(paramType.toString());
		}
		sb.append(this.getRestrictionValue());
		return sb.toString();
	}
	
	/**
	 * Fields are compared null-aware; arrays must have the same length and pairwise-equal entries.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ParamTypeDescriptor)) return false;
		final ParamTypeDescriptor cast = (ParamTypeDescriptor)obj;
		
		if (cast.getParamType() == null && getParamType() != null) {
			return false;
		} else if (cast.getParamType() != null && !cast.getParamType().equals(getParamType())) {
			return false;
		}
		
		if (cast.getRestrictionType() == null && getRestrictionType() != null) {
			return false;
		} else if (cast.getRestrictionType() != null && !cast.getRestrictionType().equals(getRestrictionType())) {
			return false;
		}
		
		if (cast.getRestrictionValues() == null && getRestrictionValues() != null) {
			return false;
		} else if (getRestrictionValues() == null && cast.getRestrictionValues() != null) {
			return false;
		} else if (cast.getRestrictionValues() != null && getRestrictionValues() != null) {
			if (cast.getRestrictionValues().length != getRestrictionValues().length) {
				return false;
			} else {
				for(int i=0;i<cast.getRestrictionValues().length;i++){
					if (!cast.getRestrictionValues()[i].equals(getRestrictionValues()[i])) {
						return false;
					}
				}
			}
		}
		
		if (cast.getRestrictionValuesName() == null && getRestrictionValuesName() != null) {
			return false;
		} else if (getRestrictionValuesName() == null && cast.getRestrictionValuesName() != null) {
			return false;
		} else if (cast.getRestrictionValuesName() != null && getRestrictionValuesName() != null) {
			if (cast.getRestrictionValuesName().length != getRestrictionValuesName().length) {
				return false;
			} else {
				for(int i=0;i<cast.getRestrictionValuesName().length;i++){
					if (!cast.getRestrictionValuesName()[i].equals(getRestrictionValuesName()[i])) {
						return false;
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Arrays.hashCode hashes contents, so descriptors that are equal by the element-wise equals
	 * also hash equally.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((paramType == null) ? 0 : paramType.hashCode());
		result = prime * result
				+ ((restrictionType == null) ? 0 : restrictionType.hashCode());
		result = prime * result + Arrays.hashCode(restrictionValues);
		result = prime * result + Arrays.hashCode(restrictionValuesName);
		return result;
	}
	
	
}
