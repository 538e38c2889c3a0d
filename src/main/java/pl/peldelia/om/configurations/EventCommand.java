package pl.peldelia.om.configurations;

/**
 * One command line of an event handler in om.lua: the owner's name on the CLU, the event vector
 * and the Lua command.
 */
class EventCommand {

	final String cluName;
	final String vector;
	final String command;

	EventCommand(ObjectsDeclatarionExtractor extractor, String cluName, String vector, String command) {
		this.cluName = cluName;
		this.vector = vector;
		this.command = command;
	}
}
