/*
 * Checks ScriptCompiler.compileBody on the lights script of TestProject and on a feature read of
 * CLU2. It also checks FilesGeneratorFacade.validateScripts. For valid scripts validateScripts
 * returns null. For a bad command it throws IncorrectCluCommandException naming that command. For
 * a condition that uses an inactive IO it returns a text containing that condition.
 */
package pl.peldelia.om.configurations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.peldelia.om.exceptions.IncorrectCluCommandException;

class ScriptCompilerTest {

	@TempDir
	Path library;

	@Test
	void scriptBodyCompilesAndBadCommandFails() throws Exception {
		TestProject project = new TestProject(library);
		ScriptCompiler compiler = new ScriptCompiler(project.clu1);

		assertEquals("if DOUT_1:get(0)== 0 then\n\tDOUT_1:set(0, 1)\nend\nsetVar(\"counter\", level)",
				compiler.compileBody(TestProject.SCRIPT, project.lights.getParameters()));
		// A feature of another CLU is read through CLU_2:execute with the get call as a string,
		// and the trailing comment is kept.
		assertEquals("CLU_2:execute(0, \"CLU_2:get(0)\")> 5 -- CLU2->Uptime", compiler.compileBody("CLU2->Uptime > 5 -- CLU2->Uptime", project.lights.getParameters()));
		assertNull(FilesGeneratorFacade.validateScripts(project.clu1));

		// In order: a method the interface lacks, an assignment to the get-only State, SwitchOff
		// with two arguments and with none where it takes one, and a CLU that does not exist.
		for (String bad : new String[] { "CLU1->Lamp->Blink()", "CLU1->Lamp->State=1", "CLU1->Lamp->SwitchOff(1, 2)", "CLU1->Lamp->SwitchOff()", "CLU3->x=1" }) {
			project.lights.setContent("if level > 1 then\n\t" + bad + "\nend");
			IncorrectCluCommandException e = assertThrows(IncorrectCluCommandException.class, () -> FilesGeneratorFacade.validateScripts(project.clu1));
			assertEquals(bad, e.getCommand());
		}
	}

	@Test
	void inactiveIoIsCommentedOutButNotInACondition() throws Exception {
		TestProject project = new TestProject(library);
		String script = "if CLU1->Fan->Value == 1 then\n\tCLU1->Fan->SwitchOff(5)\nend";
		project.lights.setContent(script);

		// The command on the inactive Fan becomes an --INACTIVE comment, while the condition
		// reading DOUT_2 stays code; validateScripts reports that condition.
		assertEquals("if DOUT_2:get(0)== 1 then\n\t--INACTIVE DOUT_2:call(1, 5)\nend", new ScriptCompiler(project.clu1).compileBody(script, project.lights.getParameters()));
		assertTrue(FilesGeneratorFacade.validateScripts(project.clu1).contains("CLU1->Fan->Value == 1"));
	}
}
