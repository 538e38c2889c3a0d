/*
 * Checks NameValidator. isNameAvailable accepts an identifier such as "_heating2". It rejects a
 * leading digit, a space or a non-ASCII letter, and a name already used by a script or a defined
 * feature of the CLU, even in another letter case. It lets a script being renamed keep its own
 * name. isNameEmpty treats null and whitespace as empty.
 */
package pl.peldelia.om.commands.validation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.DefinedFeature;
import pl.peldelia.om.model.Script;

/**
 * The name rules of NewScriptCommand: a name is a Lua identifier that no other object of the CLU
 * has.
 */
class NameValidatorTest {

	@Test
	void aNameMustBeAnIdentifierFreeInTheClu() {
		CLU clu = new CLU("CLU1", InetAddress.getLoopbackAddress().getHostAddress());
		Script lights = new Script();
		lights.setName("lights");
		clu.addScript(lights);
		DefinedFeature counter = new DefinedFeature();
		counter.setName("counter");
		clu.getDefinedFeaturesList().add(counter);

		// A null second argument means no object is being renamed, so every existing name counts
		// as taken.
		assertTrue(NameValidator.isNameAvailable(clu, null, "_heating2"));
		assertFalse(NameValidator.isNameAvailable(clu, null, "2heating"));
		assertFalse(NameValidator.isNameAvailable(clu, null, "heat ing"));
		assertFalse(NameValidator.isNameAvailable(clu, null, "żarówka"));
		// "Lights" differs from the script "lights" only in case and is still rejected.
		assertFalse(NameValidator.isNameAvailable(clu, null, "Lights"));
		assertFalse(NameValidator.isNameAvailable(clu, null, "counter"));
		// a script renamed keeps its own name
		assertTrue(NameValidator.isNameAvailable(clu, lights, "lights"));
	}

	@Test
	void onlyWhiteSpaceIsEmpty() {
		assertTrue(NameValidator.isNameEmpty(null));
		assertTrue(NameValidator.isNameEmpty(" \t"));
		assertFalse(NameValidator.isNameEmpty("a"));
	}
}
