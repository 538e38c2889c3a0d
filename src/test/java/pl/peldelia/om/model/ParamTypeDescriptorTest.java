/*
 * Checks ParamTypeDescriptor.validateValue against type names that carry a numeric range, an
 * enumeration or a string length. A helper first resolves each type name with getTypeForName.
 */
package pl.peldelia.om.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import pl.peldelia.om.validation.ValidationResult;

class ParamTypeDescriptorTest {

	private static ValidationResult validate(String value, String typeName) {
		return ParamTypeDescriptor.validateValue(value, ParamTypeDescriptor.getTypeForName(typeName));
	}

	@Test
	void numberRange() {
		// The range is inclusive, so 100 passes and 100.5 is OUT_OF_RANGE; a value of only spaces
		// is NO_VALUE, and a word is INVALID_TYPE.
		assertEquals(ValidationResult.NO_ERROR, validate("100", "number[0-100]"));
		assertEquals(ValidationResult.OUT_OF_RANGE, validate("100.5", "number[0-100]"));
		assertEquals(ValidationResult.NO_VALUE, validate(" ", "number[0-100]"));
		assertEquals(ValidationResult.INVALID_TYPE, validate("ten", "number[0-100]"));
	}

	@Test
	void enumeration() {
		// Enumeration matching is numeric, so 2.0 matches 2; a boolean rejects TRUE in capitals.
		assertEquals(ValidationResult.NO_ERROR, validate("2.0", "number{1,2,3}"));
		assertEquals(ValidationResult.INVALID_VALUE, validate("4", "number{1,2,3}"));
		assertEquals(ValidationResult.INVALID_BOOL_VALUE, validate("TRUE", "boolean"));
	}

	@Test
	void stringLength() {
		// Surrounding spaces are not counted, so five characters with spaces pass [2-3]. On string
		// types both brackets and braces bound the length, so abcd fails with
		// INVALID_STRING_LENGTH either way.
		assertEquals(ValidationResult.NO_ERROR, validate(" abc ", "string[2-3]"));
		assertEquals(ValidationResult.INVALID_STRING_LENGTH, validate("abcd", "string[2-3]"));
		assertEquals(ValidationResult.NO_VALUE, validate("", "string[2-3]"));
		assertEquals(ValidationResult.INVALID_STRING_LENGTH, validate("abcd", "string{2,3}"));
		// With no type name, the value fails as INVALID_TYPE.
		assertEquals(ValidationResult.INVALID_TYPE, validate("x", null));
	}
}
