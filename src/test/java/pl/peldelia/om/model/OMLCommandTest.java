/*
 * Checks how OMLCommand splits a text into an invoke, a setter or a getter and which pieces each
 * exposes, and that a text with no -> reference gets no type.
 */
package pl.peldelia.om.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import pl.peldelia.om.model.types.OMLCommandType;

class OMLCommandTest {

	@Test
	void parsesTheThreeCommandTypes() {
		// The quoted argument holds ->, a comma and parentheses yet stays one parameter, and the
		// text after the closing parenthesis keeps its leading space.
		OMLCommand invoke = new OMLCommand("CLU1->Display->SetText(\"a->b, (c)\", 5) and x");
		assertEquals(OMLCommandType.INVOKE, invoke.getType());
		assertEquals("Display", invoke.getCluObjectName());
		assertEquals("SetText", invoke.getCallFunctionName());
		assertEquals(Arrays.asList("\"a->b, (c)\"", "5"), invoke.getCallParams());
		assertEquals(" and x", invoke.getTextAfter());

		// The compound += is rewritten as the full reference plus the operand with the spaces
		// dropped, and the operand is the only parameter.
		OMLCommand setter = new OMLCommand("CLU1->counter += 2");
		assertEquals(OMLCommandType.SETTER, setter.getType());
		assertEquals("counter", setter.getFeatureName());
		assertEquals("CLU1->counter+2", setter.getFeatureSetValue());
		assertEquals(Arrays.asList("2"), setter.getCallParams());

		// In a getter embedded in a condition, the text before keeps its trailing space, while the
		// text after starts at == with no leading space.
		OMLCommand getter = new OMLCommand("if CLU1->DOUT1->Value == 1");
		assertEquals(OMLCommandType.GETTER, getter.getType());
		assertEquals("CLU1", getter.getCluName());
		assertEquals("DOUT1", getter.getCluObjectName());
		assertEquals("Value", getter.getFeatureName());
		assertEquals("if ", getter.getTextBefore());
		assertEquals("== 1", getter.getTextAfter());
	}

	@Test
	void rejectsACommandWithoutObjectReference() {
		// Dot notation is not recognised, so the type stays null and isLogicalValid is false.
		OMLCommand bad = new OMLCommand("DOUT1.Value = 1");
		assertNull(bad.getType());
		assertFalse(bad.isLogicalValid());
	}
}
