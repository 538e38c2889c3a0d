/*
 * Checks that DiagramBuilder turns a diagram of start, condition and command nodes into script
 * text, and that it returns null for a diagram it cannot order. Each test puts components on the
 * shared diagram with add and wires them with connect. A fresh builder then renders the whole
 * diagram, and the test compares its output with the expected text.
 */
package pl.peldelia.scriptbuilder.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import pl.peldelia.scriptbuilder.commands.ConnectionCreateCommand;
import pl.peldelia.scriptbuilder.model.ScriptComponent;
import pl.peldelia.scriptbuilder.model.ScriptCondition;
import pl.peldelia.scriptbuilder.model.ScriptStart;
import pl.peldelia.scriptbuilder.model.VisualScriptDiagram;
import pl.peldelia.visual.base.model.Connection;

class DiagramBuilderTest {

	private final VisualScriptDiagram diagram = new VisualScriptDiagram();

	/**
	 * Sets the text before adding the component, so it joins the diagram already labelled. It
	 * returns the same object with its own subclass type, so callers keep a ScriptCondition or
	 * ScriptStart without casting.
	 */
	private <T extends ScriptComponent> T add(T component, String text) {
		component.setText(text);
		diagram.addChild(component);
		return component;
	}

	/**
	 * Builds the connection with ConnectionCreateCommand instead of by hand. It returns the first
	 * incoming connection of the target. That is the new connection only when the target had no
	 * incoming connection before, and the result is used only in that case.
	 */
	private static Connection connect(ScriptComponent source, ScriptComponent target) {
		ConnectionCreateCommand command = new ConnectionCreateCommand(source, Connection.SOLID_CONNECTION);
		command.setTarget(target);
		command.execute();
		return target.getTargetConnections().get(0);
	}

	@Test
	void startConditionCommandBuildsIfBlock() {
		ScriptStart start = add(new ScriptStart(), "");
		ScriptCondition condition = add(new ScriptCondition(), "CLU1->Lamp->Value==0");
		ScriptComponent command = add(new ScriptComponent(), "CLU1->Lamp->SwitchOn()");
		connect(start, condition);
		connect(condition, command);

		// The condition's text sits between "if" and "then". The true branch is indented with a
		// tab, and "end" closes the block.
		assertEquals("if CLU1->Lamp->Value==0 then\n\tCLU1->Lamp->SwitchOn()\nend", new DiagramBuilder().build(diagram));

		// an else branch and a step after the branches meet
		ScriptComponent off = add(new ScriptComponent(), "CLU1->Lamp->Value=0");
		ScriptComponent after = add(new ScriptComponent(), "CLU1->counter=1");
		// Marking this connection false makes off the else branch. The connection to command, left
		// as it was, stays the then branch.
		connect(condition, off).setLogicValue(false);
		connect(command, after);
		// Both branches lead to after, so it is written once, unindented, after end.
		connect(off, after);
		assertEquals("if CLU1->Lamp->Value==0 then\n\tCLU1->Lamp->SwitchOn()\nelse\n\tCLU1->Lamp->Value=0\nend\nCLU1->counter=1",
				new DiagramBuilder().build(diagram));
	}

	@Test
	void unconnectedOrLoopedDiagramGivesNull() {
		ScriptStart start = add(new ScriptStart(), "");
		ScriptComponent first = add(new ScriptComponent(), "CLU1->Lamp->SwitchOn()");
		ScriptComponent loose = add(new ScriptComponent(), "CLU1->counter=1");
		connect(start, first);
		// The start reaches only first, and loose stays unconnected, so the builder gives null.
		assertNull(new DiagramBuilder().build(diagram));

		// First and loose now point at each other and form a cycle, which also gives null.
		connect(first, loose);
		connect(loose, first);
		assertNull(new DiagramBuilder().build(diagram));
	}
}
