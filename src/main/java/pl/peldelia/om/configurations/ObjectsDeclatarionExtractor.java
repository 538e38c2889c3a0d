/*
 * Parses a Lua-style CLU configuration script line by line into pending declarations, then builds
 * model objects for a given CLU from them. The pending declarations are peripheries, module
 * definitions, IOs, event commands, init method calls, preset values and defined features, plus
 * CLU metadata taken from "--" directives. extractObjects or loadFromClu must run first, because
 * the create, set and getInputOutputDefinitionList methods only read the lists filled while
 * parsing. Parsing keeps state across lines: parseState and currentFunction record which function
 * body is being read. Calls in OnInit become init methods or preset values, and calls in
 * EventsFor_ bodies become event commands keyed by CLU name and vector. The lists are never
 * cleared, so repeated parses on one instance accumulate entries.
 */
package pl.peldelia.om.configurations;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import pl.peldelia.Messages;
import pl.peldelia.om.cipher.CipherKey;
import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.cluInterface.IfMethod;
import pl.peldelia.om.cluInterface.IfModuleObject;
import pl.peldelia.om.cluInterface.MethodCallType;
import pl.peldelia.om.cluInterface.ModuleInterface;
import pl.peldelia.om.exceptions.CLUConfigurationException;
import pl.peldelia.om.exceptions.UnsupportedCLUException;
import pl.peldelia.om.exceptions.UnsupportedNameInInterfacesBase;
import pl.peldelia.om.communication.FileDownloader;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.DefinedFeature;
import pl.peldelia.om.model.EmbeddedFeature;
import pl.peldelia.om.model.Event;
import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.model.ParamTypeDescriptor;
import pl.peldelia.om.model.PeripheryCLU;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.iomodules.InputOutputDefinition;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.ParamTypes;
import pl.peldelia.om.utils.NetworkUtils;
import pl.peldelia.om.utils.tasks.PathResolver;

/**
 * Holds parse results for one configuration script; an instance is filled once and then queried.
 */
public class ObjectsDeclatarionExtractor {

	private static final String END_KEYWORD = "end";
	/**
	 * The trailing space makes "function OnInit" and "function EventsFor_" prefixes require the
	 * keyword followed by a space.
	 */
	private static final String FUNCTION_KEYWORD = "function ";

	/**
	 * cluName is set only by a NAME_CLU directive whose right side equals cluNameOnClu;
	 * cluNameOnClu is the script variable of the object with bus id 0, or of the GATE object with
	 * id 5000.
	 */
	private String cluName;
	private String cluNameOnClu;
	
	/**
	 * These defaults stay in place when the script carries no matching directive or GATE
	 * declaration; getDifferences compares the four version fields with a CLU.
	 */
	private String firmwareVersion = "0";
	private String firmwareType = "0";
	private String hardwareVersion = "0";
	private String hardwareType = "0";
	private String netmask = "0.0.0.0";
	private String gateway = "0.0.0.0";
	private String gateUser = "";
	private String gatePassword = "";

	/**
	 * Filled during parsing and read later by the create and lookup methods; entries are only
	 * appended, never removed.
	 */
	private final List<PeripheryDeclaration> peripheries = new LinkedList<>();
	private final List<ModuleDefinition> moduleDefinitions = new LinkedList<>();
	private final List<IoDeclaration> inputOutputs = new LinkedList<>();
	private final List<EventCommand> eventCommands = new LinkedList<>();
	private final List<IfMethod> ifMethods = new LinkedList<>();
	private final List<PresetValue> presetValues = new LinkedList<>();
	private final List<DefinedFeature> features = new LinkedList<>();

	/**
	 * Function name without the "function " prefix and the trailing "()", e.g. "function
	 * EventsFor_c_2()" gives "EventsFor_c_2"; empty outside OnInit and EventsFor_ bodies.
	 */
	private String currentFunction = "";

	// states
	private ParseState parseState = ParseState.NONE;

	/**
	 * Matches "name = TYPE:new(args)", optionally followed by a space and a "--" comment; group 1
	 * captures TYPE, and the first character inside the parentheses must fall in the bracket
	 * class.
	 */
	private static final String OBJECT_REGEX = "^\\w+\\s*=\\s*(\\w+):new\\([\\d+|\\-1|\\\"][\\w\\\"?,\\s]*\\)($|\\s\\-\\-.+)";
	/**
	 * Event registration lines; they are recognised only so they can be skipped.
	 */
	private static final String EVENT_REGEX = "^\\w+:add_event\\(\\d,.*\\)$";
	private static final String ASSIGNMENT_REGEX = "^\\w+\\s*=\\s*.*";
	private static final String GET_SET_VAR_REGEX = "^(getVar|setVar)\\(.*";
	/**
	 * Matches "name(...)" or "obj:method(...)", optionally followed by a space and a "--" comment.
	 */
	private static final String CALL_REGEX = "^\\w+(:\\w+)?\\(.*\\)($|\\s\\-\\-.+)";
	/**
	 * Precompiled only for reading group 1 in declareObjectWithRemoval; the other patterns go
	 * through String.matches.
	 */
	private static final Pattern OBJECT_PATTERN = Pattern.compile(OBJECT_REGEX);

	private static Logger LOG = Logger.getLogger(ObjectsDeclatarionExtractor.class);

	/**
	 * Any failure, including I/O errors from FileUtils.readLines, is rethrown as
	 * CLUConfigurationException.
	 */
	public void extractObjects(File objectsFilePath) throws CLUConfigurationException {
		try {
			extractObjects(FileUtils.readLines(objectsFilePath));
		} catch (Exception e) {
			throw new CLUConfigurationException(e);
		}
	}

	/**
	 * Branch order matters: comment handling comes first, then function headers and "end", then
	 * body content. scopeCount is set to 1 by any function header that is neither OnInit nor
	 * EventsFor_, and while it is nonzero every line up to the next "end" line is skipped. Any
	 * line starting with the word end resets state to NONE, so the next body line is treated as
	 * top-level.
	 */
	private void extractObjects(List<String> objectsLines) throws CLUConfigurationException {
		try {
			int scopeCount = 0;
			for (String readLine : objectsLines) {
				String trimmedLine = readLine.trim();
				if (trimmedLine.isEmpty())
					continue;
				// Lines prefixed "--INACTIVE" lose the prefix and are then parsed like normal
				// lines, with active=false passed to object declarations.
				boolean active = true;
				if (trimmedLine.startsWith("--INACTIVE")) {
					active = false;
					// remove here -- INACTIVE - now it processed like not
					// commented object declaration
					trimmedLine = trimmedLine.replace("--INACTIVE", "").trim();
					// An inactive removed IO is written "--INACTIVE-- REMOVED  x = OBJECT:new(...)".
					String afterRemoved = trimmedLine.startsWith("-- REMOVED") ? trimmedLine.substring("-- REMOVED".length()).trim() : "";
					if (afterRemoved.matches(OBJECT_REGEX)) {
						declareObjectWithRemoval(afterRemoved, false, true);
						// The removed inactive object is recorded, and continue keeps the line
						// away from the branches below.
						continue;
					}
				} else if (trimmedLine.startsWith("--")) {
					// All other comment lines are treated as directives and are never parsed as
					// code.
					parseDirective(trimmedLine);
					continue;
				}

				if (trimmedLine.startsWith(FUNCTION_KEYWORD + "OnInit")) {
					parseState = ParseState.INIT;
					// E.g. "function OnInit()" gives "OnInit"; cutting two characters assumes the
					// line ends with "()".
					currentFunction = trimmedLine.substring(FUNCTION_KEYWORD.length(), trimmedLine.length() - 2); // +2
																													// -
																													// bracket
																													// ()
				} else if (trimmedLine.startsWith(FUNCTION_KEYWORD + "EventsFor_")) {
					// Calls in this body become event commands whose CLU name and vector come from
					// currentFunction.
					parseState = ParseState.EVENTS;
					currentFunction = trimmedLine.substring(FUNCTION_KEYWORD.length(), trimmedLine.length() - 2); // +2
																													// -
																													// bracket
																													// ()
				} else if (trimmedLine.startsWith(FUNCTION_KEYWORD))
					scopeCount = 1;
				else if (trimmedLine.matches(END_KEYWORD + "\\b.*")) {
					// Ends any function body, including the skipped ones, so the following lines
					// are parsed as top-level again.
					scopeCount = 0;
					parseState = ParseState.NONE;
					currentFunction = "";
				} else if (scopeCount != 0)
					continue;
				else if (parseState.equals(ParseState.INIT)
						&& (trimmedLine.matches(CALL_REGEX) || trimmedLine.matches(GET_SET_VAR_REGEX)))
					parseInitCommand(trimmedLine);
				else if (parseState.equals(ParseState.NONE) && trimmedLine.matches("^print\\(\"Prevoius Value for .+")) {
					// A "print(\"Prevoius Value for ..." line outside functions marks the most
					// recently added preset value as PREVIOUS_VALUE. With no preset values,
					// get(-1) throws and the whole parse fails through the catch below.
					int lastidx = presetValues.size() - 1;
					presetValues.get(lastidx).initValue = "PREVIOUS_VALUE";
				} else if (parseState.equals(ParseState.EVENTS) && trimmedLine.matches(CALL_REGEX))
					parseEventCommand(trimmedLine);
				else if (trimmedLine.matches(OBJECT_REGEX))
					declareObject(trimmedLine, active);
				else if (trimmedLine.matches(EVENT_REGEX))
					continue;
				else if (trimmedLine.matches(ASSIGNMENT_REGEX))
					parseFeatureDefinition(trimmedLine);
			}
		} catch (Exception e) {
			// Entries added before the failing line remain in the lists.
			throw new CLUConfigurationException(e);
		}
	}

	/**
	 * Splits on single spaces, so token 0 is "--" and token 1 is the keyword; e.g. "-- HwType T"
	 * sets hardwareType to "T". Lines with fewer than two tokens are ignored.
	 */
	private void parseDirective(String line) {
		String[] splitDirective = line.split(" ");
		if (splitDirective.length < 2)
			return;
		// -- REMOVED periphery_name
		if (splitDirective[1].equals("REMOVED")) {
			// Text after "REMOVED ", e.g. "-- REMOVED x = TYPE:new(5)" gives "x = TYPE:new(5)".
			String valueAfterRemoved = line.substring(line.indexOf("REMOVED") + "REMOVED".length() + 1).trim();
			// Inside OnInit, removed calls are still parsed as init commands. Removed object
			// declarations elsewhere are recorded with both the active and removed flags set.
			if (this.parseState.equals(ParseState.INIT) && valueAfterRemoved.matches(CALL_REGEX))
				parseInitCommand(valueAfterRemoved);
			else if (this.parseState.equals(ParseState.INIT) && valueAfterRemoved.matches("^print\\(\"Prevoius Value for .+")) {
				int lastidx = presetValues.size() - 1;
				presetValues.get(lastidx).initValue = "PREVIOUS_VALUE";
			} else if (valueAfterRemoved.matches(OBJECT_REGEX))
				declareObjectWithRemoval(valueAfterRemoved, true, true);
			else if (valueAfterRemoved.matches(EVENT_REGEX)) {
				// removed event declarations are ignored
			}
		}
		// -- NAME_CLU=
		else if (splitDirective[1].equals("NAME_CLU")) {
			String valueAfterNameClu = line.substring(line.indexOf("NAME_CLU") + "NAME_CLU".length() + 1).trim();
			// E.g. "-- NAME_CLU Main=c0" gives nameOnClu "c0", and cluName becomes "Main" only if
			// cluNameOnClu is already "c0". A value without '=' makes index 1 throw.
			String nameOnClu = valueAfterNameClu.split("=")[1];
			if (nameOnClu.equals(cluNameOnClu)) {
				cluName = valueAfterNameClu.split("=")[0];
			}
		}
		// -- NAME_IO=
		else if (splitDirective[1].equals("NAME_IO")) {
			// Renames the first IO whose script name matches, so the IO must be declared before
			// this directive.
			String valueAfterNameIo = line.substring(line.indexOf("NAME_IO") + "NAME_IO".length() + 1).trim();
			String ioName = valueAfterNameIo.split("=")[0];
			String ioNameOnClu = valueAfterNameIo.split("=")[1];
			for (IoDeclaration ioDeclaration : inputOutputs) {
				if (ioDeclaration.nameOnClu.equals(ioNameOnClu)) {
					ioDeclaration.name = ioName;
					break;
				}
			}
		} else if (splitDirective[1].equals("NAME_PERIPHERY")) {
			// Same as NAME_IO, but for periphery declarations.
			String valueAfterNameIo = line.substring(line.indexOf("NAME_PERIPHERY") + "NAME_PERIPHERY".length() + 1).trim();
			String peripheryName = valueAfterNameIo.split("=")[0];
			String peripheryNameOnClu = valueAfterNameIo.split("=")[1];
			for (PeripheryDeclaration pd : peripheries) {
				if (pd.nameOnClu.equals(peripheryNameOnClu)) {
					pd.name = peripheryName;
					break;
				}
			}
		}
		// Checked independently of the branches above; exactly three space-separated tokens are
		// required, so a value containing spaces is ignored.
		if (splitDirective.length == 3) {
			if (splitDirective[1].equals("FwType"))
				firmwareType = splitDirective[2];
			else if (splitDirective[1].equals("FwVersion"))
				firmwareVersion = splitDirective[2];
			else if (splitDirective[1].equals("HwType"))
				hardwareType = splitDirective[2];
			else if (splitDirective[1].equals("HwVersion"))
				hardwareVersion = splitDirective[2];
		}
	}

	private void declareObject(String line, boolean isActive) {
		declareObjectWithRemoval(line, isActive, false);
	}

	/**
	 * Splits "name = TYPE:new(args) -- comment" into arguments and comment words and chooses the
	 * entry kind by argument count. One argument gives a periphery, three give an IO or a module
	 * definition, and four give a module definition with an inner name. E.g. "a = TYPE:new(100,
	 * m1, 3) -- REMOVED" yields args ["100","m1","3"] and comment "REMOVED".
	 */
	private void declareObjectWithRemoval(String line, boolean active, boolean removedMarker) {
		String objectName = line.split("=")[0].trim();
		String valueAfterObjectCreation = line.split(":new\\(")[1];
		String comment = "";
		// here can be extracted the name
		Matcher m = OBJECT_PATTERN.matcher(line);
		// The result of find is not checked: every caller passes only lines that already matched
		// OBJECT_REGEX, so group 1 is available.
		m.find();

		String devicePart = m.group(1);

		// The last "--" inside the argument text starts the trailing comment; without one, the
		// whole text is kept as arguments.
		int strumLogicziny = valueAfterObjectCreation.lastIndexOf("--");
		if (strumLogicziny != -1) {
			comment = valueAfterObjectCreation.substring(strumLogicziny + 2).trim();
		}

		else {
			strumLogicziny = valueAfterObjectCreation.length();
		}

		valueAfterObjectCreation = valueAfterObjectCreation.substring(0, strumLogicziny).trim();
		// Drops the closing parenthesis, which relies on the trimmed text ending with ")".
		valueAfterObjectCreation = valueAfterObjectCreation.substring(0, valueAfterObjectCreation.length() - 1); // -1
																													// right
																													// bracket
		String[] objectDeclarationSplitted = valueAfterObjectCreation.split(",");
		String[] commentSplitted = comment.split(" ");
		for (int i = 0; i < objectDeclarationSplitted.length; i++)
			objectDeclarationSplitted[i] = objectDeclarationSplitted[i].trim();
		for (int i = 0; i < commentSplitted.length; i++)
			commentSplitted[i] = commentSplitted[i].trim();
		// The first argument must be a decimal number; anything else throws NumberFormatException.
		long modBusID = Long.valueOf(objectDeclarationSplitted[0]);
		// om interface
		if (modBusID == 0) {
			// Bus id 0 marks the CLU object itself; unlike the GATE case, parsing continues, so
			// the argument-count checks below still apply.
			cluNameOnClu = objectName;
		} else if (modBusID == 5000 && "GATE".equals(devicePart)) {
			// A six-argument GATE declaration carries the netmask and gateway as "0x" hex, then a
			// quoted user and a quoted password.
			if (objectDeclarationSplitted.length == 6) {
				if (objectDeclarationSplitted[2].startsWith("0x")) {
					try {
						// The cast keeps the low 32 bits, e.g. "0xFFFFFF00" parses to 4294967040
						// and becomes the int -256. A parse failure is logged and the default is
						// kept.
						this.netmask = NetworkUtils.intToIp((int) Long.parseLong(objectDeclarationSplitted[2].substring(2), 16));
					} catch (Exception e) {
						LOG.info("Invalid netmask in CLU configuration: " + objectDeclarationSplitted[2]);
					}
				}
				if (objectDeclarationSplitted[3].startsWith("0x")) {
					try {
						this.gateway = NetworkUtils.intToIp((int) Long.parseLong(objectDeclarationSplitted[3].substring(2), 16));
					} catch (Exception e) {
						LOG.info("Invalid gateway in CLU configuration: " + objectDeclarationSplitted[3]);
					}
				}
				this.gateUser = objectDeclarationSplitted[4];
				this.gatePassword = objectDeclarationSplitted[5];
				
				// Drops the first and last characters, i.e. the quotes: "\"u\"" gives "u". Values
				// of one character or fewer are kept unchanged.
				if (gateUser.length() > 1) {
					gateUser = gateUser.substring(1, gateUser.length()-1);
				}
				if (gatePassword.length() > 1) {
					gatePassword = gatePassword.substring(1, gatePassword.length()-1);
				}
			}

			cluNameOnClu = objectName;
			// Returns early, so a GATE object never becomes a periphery or module entry.
			return;
		}

		// With three arguments, the object is an IO only if its second argument equals the key of
		// a module defined earlier in the script; otherwise the line is read as a module
		// definition.
		if (objectDeclarationSplitted.length == 3) {
			if (this.hasModuleDefinition(objectDeclarationSplitted[1])) {
				// inputoutput
				boolean removed = removedMarker || (commentSplitted.length == 1 && commentSplitted[0].equals("REMOVED"));
				inputOutputs.add(new IoDeclaration(this, null, objectName, objectDeclarationSplitted[0], objectDeclarationSplitted[1], removed, active));
			} else {
				// module definition
				if (commentSplitted.length != 3)
					return;
				// Strips the "0x" prefix so later code can parse the value as bare hex digits.
				if (objectDeclarationSplitted[1].startsWith("0x")) {
					objectDeclarationSplitted[1] = objectDeclarationSplitted[1].substring(2);
				}

				if (objectDeclarationSplitted[2].startsWith("0x")) {
					objectDeclarationSplitted[2] = objectDeclarationSplitted[2].substring(2);
				}
				ModuleDefinition moduleDefinition = new ModuleDefinition(this, objectName, objectDeclarationSplitted[1], objectDeclarationSplitted[2], commentSplitted[0], commentSplitted[1], commentSplitted[2], active, objectDeclarationSplitted[1]);
				moduleDefinitions.add(moduleDefinition);
			}
		}

		// The fourth argument is a quoted inner name; ten characters including quotes give the
		// eight inner characters. Any other length is logged and used as written.
		if (objectDeclarationSplitted.length == 4 && commentSplitted.length == 3) {
			if (objectDeclarationSplitted[1].startsWith("0x")) {
				objectDeclarationSplitted[1] = objectDeclarationSplitted[1].substring(2);
			}

			if (objectDeclarationSplitted[2].startsWith("0x")) {
				objectDeclarationSplitted[2] = objectDeclarationSplitted[2].substring(2);
			}

			String inner19key = objectDeclarationSplitted[3];
			if (inner19key.length() == 10)
				inner19key = inner19key.substring(1, 9);
			else
				LOG.warn("Invalid inner name value for object: " + line);

			ModuleDefinition moduleDefinition = new ModuleDefinition(this, objectName, objectDeclarationSplitted[1], objectDeclarationSplitted[2], commentSplitted[0], commentSplitted[1], commentSplitted[2], active, inner19key);
			moduleDefinitions.add(moduleDefinition);
		}
		// periphery
		if (objectDeclarationSplitted.length == 1) {
			boolean removed = removedMarker || (commentSplitted.length == 1 && commentSplitted[0].equals("REMOVED"));
			peripheries.add(new PeripheryDeclaration(this, null, objectName, objectDeclarationSplitted[0], removed));
		}
		String[] args = objectDeclarationSplitted.clone();
	}

	/**
	 * Linear search returning the position of the first module definition with an equal key, or -1
	 * if none matches.
	 */
	private int indexOfModuleDefinition(String key) {
		int i = 0;
		for (ModuleDefinition moduleDef : moduleDefinitions) {
			if (moduleDef.key.equals(key))
				return i;

			i++;
		}
		return -1;
	}

	private boolean hasModuleDefinition(String key) {

		if (indexOfModuleDefinition(key) != -1)
			return true;
		else
			return false;
	}

	/**
	 * Handles "name = value -- type" assignments that no earlier branch claimed. The comment text,
	 * upper-cased, must name a ParamTypes constant; otherwise a warning is logged and STRING is
	 * kept. STRING defaults lose their first and last characters, so "\"abc\"" gives abc, and an
	 * empty value makes substring throw.
	 */
	private void parseFeatureDefinition(String line) {
		int pos = line.indexOf("=");
		String featureName = line.substring(0, pos).trim();
		ParamTypes paramType = ParamTypes.STRING;

		String toParseDeclaration = line.substring(pos + 1).trim();
		int cm = toParseDeclaration.lastIndexOf("--");
		if (cm != -1) {
			String feautreTypeName = toParseDeclaration.substring(cm + 2).trim();
			try {
				paramType = ParamTypes.valueOf(feautreTypeName.toUpperCase());
			} catch (Exception e) {
				LOG.warn("Can't get defined feature type declared in configuration file on CLU. Line: " + line, e);
			}
		} else
			cm = toParseDeclaration.length();

		String defaultValue = toParseDeclaration.substring(0, cm).trim();
		if (paramType == ParamTypes.STRING)
			defaultValue = defaultValue.substring(1, defaultValue.length() - 1);

		DefinedFeature definedFeature = new DefinedFeature();
		definedFeature.setName(featureName);
		definedFeature.setDefaultValue(defaultValue);
		definedFeature.setValue("");
		definedFeature.setType(new ParamTypeDescriptor(paramType));

		features.add(definedFeature);
	}

	/**
	 * An optional trailing marker decides the handling first. "-- CluOnInit" records an event
	 * command for the CLU with no event id and stops. "REMOTE_COMMAND..." takes the text after
	 * that keyword as the method value, and a "CONTROL" word sets controlAction. Removing the
	 * marker needs exactly one space after "--".
	 */
	private void parseInitCommand(String line) {
		boolean controlAction = false;
		String remoteCommand = "";
		int idx = line.lastIndexOf("--");
		if (idx != -1) {
			String marker = line.substring(idx + 2).trim();
			if (marker.equals("CluOnInit")) {
				EventCommand eventCommand = new EventCommand(this, cluNameOnClu, FilesGeneratorFacade.noEventId(), line.substring(0, idx).trim());
				eventCommands.add(eventCommand);

				return;
			} else {
				if (marker.startsWith("REMOTE_COMMAND")) {
					String rcommand = marker;
					if (marker.contains("CONTROL")) {
						controlAction = true;
						marker = marker.replace("CONTROL", "");
					}
					// E.g. the marker "REMOTE_COMMAND CONTROL" becomes "REMOTE_COMMAND" after
					// removal and trim, which leaves an empty remote command.
					remoteCommand = marker.trim().substring("REMOTE_COMMAND".length());
					line = line.replace("-- " + rcommand, "").trim();
				}
			}
		}
		line = line.trim();
		// getVar and setVar calls (routed here by extractObjects) have no object: like "-- CluOnInit"
		// lines, they are commands of the CLU itself.
		if (line.matches(GET_SET_VAR_REGEX)) {
			eventCommands.add(new EventCommand(this, cluNameOnClu, FilesGeneratorFacade.noEventId(), line));
			return;
		}
		// The remaining line must have the form obj:method(args), with a ':' and a closing ")".
		int pos = line.indexOf(":");

		String objectName = line.substring(0, pos);
		String commandNameAndParams = line.substring(pos + 1).trim();
		int ppos = commandNameAndParams.indexOf("(");
		String command = commandNameAndParams.substring(0, ppos);
		String valueToSet = commandNameAndParams.substring(ppos + 1, commandNameAndParams.length() - 1); // -1
																											// right
																											// bracket
		MethodCallType callType = "set".equals(command.substring(0, ppos)) ? MethodCallType.SET : MethodCallType.EXECUTE;
		int comma = valueToSet.indexOf(",");
		boolean isPresetValue = false;
		// A call on an object declared as an IO is read as a preset value rather than as a method
		// call.
		for (IoDeclaration ioDeclaration : inputOutputs) {
			if (ioDeclaration.nameOnClu.equals(objectName)) {
				isPresetValue = true;
				break;
			}
		}
		if (isPresetValue) {
			// E.g. "io1:set(2, \"on\")" gives match value "2" and init value "on"; a call without
			// a comma makes substring throw.
			String matchValue = valueToSet.substring(0, comma).trim();
			String resultValue = valueToSet.substring(comma + 1).trim();
			if (resultValue.length() > 0 && resultValue.charAt(0) == '\"' && resultValue.endsWith("\"")) {
				resultValue = resultValue.substring(1, resultValue.length() - 1);
			}
			presetValues.add(new PresetValue(this, objectName, matchValue, resultValue));
		} else {
			// E.g. "p1:set(3, 20)" gives name p1, type SET, index 3 and value "20"; a call with
			// one argument sets only the index.
			IfMethod ifMethod = new IfMethod();
			ifMethod.setName(objectName);
			ifMethod.setCallType(callType);

			if (comma == -1) {
				ifMethod.setIndex(Integer.parseInt(valueToSet));
			} else {
				String value = valueToSet.substring(comma + 1).trim();
				if (value.length() > 0 && value.charAt(0) == '\"' && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				ifMethod.setIndex(Integer.parseInt(valueToSet.substring(0, comma).trim()));
				if (controlAction) {
					// E.g. "x:set(1,%v)" becomes "x:get(1,%v)" and then "x:get(1)".
					value = value.replace(":set(", ":get(");
					value = value.replace(",%v)", ")");
				}
				// A remote command takes precedence over the parsed argument value.
				if (remoteCommand != null && !"".equals(remoteCommand)) {
					ifMethod.setValue(remoteCommand.trim());
				} else if (!value.startsWith("{")) {
					// A value naming a defined feature becomes "cluName->feature->Value". The
					// feature must be declared earlier, and a still-null cluName is concatenated
					// as "null".
					for (DefinedFeature tmpFt : features) {
						if (tmpFt.getName().equals(value))
							value = cluName + "->" + tmpFt.getName() + "->" + "Value";
					}
					ifMethod.setValue(value);
				} else {
					// Values starting with "{" are converted through OMLCommand. Parse errors are
					// logged and the raw text is kept, while a null command stores null.
					try {
						OMLCommand oml = OMLCommand.getOMLCommand(value, cluName);
						value = oml != null ? oml.toString() : null;
					} catch (NumberFormatException e) {
						LOG.error("value = " + value);
						LOG.error(e);
					} catch (UnsupportedNameInInterfacesBase e) {
						LOG.error("value = " + value);
						LOG.error(e);
					}
					ifMethod.setValue(value);
				}
			}
			this.ifMethods.add(ifMethod);
		}

	}

	/**
	 * currentFunction "EventsFor_my_c_2" is split at its last underscore into CLU name "my_c" and
	 * vector "2".
	 */
	private void parseEventCommand(String line) {
		line = line.trim();
		String rAfix = "_";
		String eventCommandCluName = currentFunction.substring("EventsFor_".length(), currentFunction.lastIndexOf(rAfix));
		String eventCommandVector = currentFunction.substring(currentFunction.lastIndexOf(rAfix) + rAfix.length());
		eventCommands.add(new EventCommand(this, eventCommandCluName, eventCommandVector, line));
	}

	public String getCluName() {
		return cluName;
	}

	public String getCluNameOnCLU() {
		return cluNameOnClu;
	}

	/**
	 * Skips peripheries whose name already exists on the CLU, creates the others through
	 * ObjectManagerModel, and fills each event with the commands recorded under the periphery's
	 * script name for the event's vector. Init values are applied across the whole CLU afterwards;
	 * the result lists only newly created peripheries.
	 */
	public List<PeripheryCLU> createPeripheries(CLU clu) throws UnsupportedCLUException, UnsupportedNameInInterfacesBase {
		List<PeripheryCLU> addedPeripheries = new LinkedList<>();
		for (PeripheryDeclaration pd : peripheries) {
			PeripheryCLU alreadyExistingPeri = clu.getPeripheryByName(pd.name);
			if (alreadyExistingPeri != null)
				continue;
			PeripheryCLU ps = ObjectManagerModel.getInstance().addPeripheryToCLU(pd.type, pd.name, clu);
			ps.setNameOnCLU(pd.nameOnClu);
			ps.setExistsOnCLU(true);
			ps.setRemoved(pd.removed);
			Map<String, List<String>> eventsCommands = commandsByVector(ps.getNameOnCLU());
			for (Event e : ps.getEvents()) {
				e.clearCommands();
				List<String> commands = eventsCommands.get(e.getVector());
				if (commands != null)
					for (String command : commands)
						e.addCommand(command);
			}
			addedPeripheries.add(ps);
		}
		applyInitValues(clu);
		return addedPeripheries;
	}

	/**
	 * Works like createPeripheries but adds to the tree node. Existence is checked by child name
	 * on the tree, and the node's object must be a CLU for the cast.
	 */
	public List<TreeObject> createPeripheriesOnTree(TreeObject cluTreeObj) throws UnsupportedCLUException, UnsupportedNameInInterfacesBase {
		CLU clu = (CLU) cluTreeObj.getSpecificObject();
		List<TreeObject> addedPeripheries = new LinkedList<>();
		for (PeripheryDeclaration pd : peripheries) {
			if (cluTreeObj.getChildWithName(pd.name) != null)
				continue;
			TreeObject psTO = ObjectManagerModel.getInstance().addPeripheryToCLUObject(pd.type, pd.name, cluTreeObj);
			psTO.setRemoved(pd.removed);
			PeripheryCLU ps = (PeripheryCLU) psTO.getSpecificObject();
			ps.setNameOnCLU(pd.nameOnClu);
			ps.setExistsOnCLU(true);
			Map<String, List<String>> eventsCommands = commandsByVector(ps.getNameOnCLU());
			for (Event e : ps.getEvents()) {
				e.clearCommands();
				List<String> commands = eventsCommands.get(e.getVector());
				if (commands != null)
					for (String command : commands)
						e.addCommand(command);
			}
			addedPeripheries.add(psTO);
		}
		applyInitValues(clu);
		return addedPeripheries;
	}

	/**
	 * Only SET methods are applied. Each is matched to a periphery by script name, then to the
	 * interface method with the same index, then to the embedded feature that method names. Each
	 * lookup failure is logged and skips that method, but an unsupported CLU ends the whole loop.
	 */
	private void applyInitValues(CLU clu) throws UnsupportedNameInInterfacesBase {
		for (IfMethod ifMethod : ifMethods) {
			if (ifMethod.getCallType() != MethodCallType.SET) {
				continue;
			}
			PeripheryCLU ps = clu.getPeripheryByNameOnCLU(ifMethod.getName());
			if (ps == null) {
				LOG.error("Not found peripherial object about name: " + ifMethod.getName());
				continue;
			}

			ModuleInterface mi;
			try {
				mi = CLUIOMInterface.getInstance().getClu(clu).getModuleInterface(ps.getTypeName());
			} catch (UnsupportedCLUException e) {
				LOG.error("Unsupported CLU: " + clu.getName() + " " + clu.getIpAddress(), e);
				return;
			}

			IfMethod mifMethod = mi.findMethod(ifMethod.getIndex(), null);
			if (mifMethod == null) {
				LOG.error("Not found features about index " + ifMethod.getIndex() + " for peripherial object " + ps.getTypeName());
				continue;
			}
			EmbeddedFeature embeddedFeature = ps.getEmbeddedFeatureByName(mifMethod.getFeature().getName());
			if (embeddedFeature == null) {
				LOG.error("Not found features about name " + mifMethod.getFeature().getName() + " for peripherial object " + ps.getTypeName());
				continue;
			}
			embeddedFeature.setInitValue(ifMethod.getInitValue());
		}
	}

	/**
	 * The CLU's own events take the commands recorded under cluNameOnClu, which include EventsFor_
	 * bodies for that name and CluOnInit and getVar/setVar entries stored with no event id. Each
	 * event is cleared first, so events without commands end up empty.
	 */
	public void setEventsCommandsToCLU(CLU clu) {
		Map<String, List<String>> eventsCommands = commandsByVector(cluNameOnClu);

		for (Event e : clu.getEvents()) {
			e.clearCommands();
			List<String> commands = eventsCommands.get(e.getVector());
			if (commands != null)
				for (String command : commands)
					e.addCommand(command);
		}
	}

	/**
	 * Module class, firmware type and version are looked up by the IO's module key and fall back
	 * to "-1" when unknown.
	 */
	public List<AbstractInputOutput> createInputOutputs(CLU clu) throws UnsupportedNameInInterfacesBase {
		List<AbstractInputOutput> addedOutputs = new ArrayList<>();
		for (IoDeclaration ioDeclaration : inputOutputs) {
			String moduleClass = getModuleClassByName(ioDeclaration.moduleKey);
			String firmwareType = getModuleFirmwareTypeByName(ioDeclaration.moduleKey);
			String version = getModuleVersionByName(ioDeclaration.moduleKey);
			// The index counts IOs already built in this call for the same module id and class
			// type, so successive IOs of one type on one module get 0, 1, 2 and so on.
			int idx = countIOsOfClass(addedOutputs, clu.getModuleById(getModuleIdByName(ioDeclaration.moduleKey)), ioDeclaration.classTypeId);
			AbstractInputOutput ioCLU = AbstractInputOutput.createEmptyIO(moduleClass, firmwareType, version, ioDeclaration.classTypeId, idx);
			ioCLU.setClu(clu);
			ioCLU.setActive(ioDeclaration.active);
			ioCLU.setName(ioDeclaration.name);
			InputOutputDefinition module = clu.getModuleById(getModuleIdByName(ioDeclaration.moduleKey));
			ioCLU.setModule(module);
			ioCLU.setRemoved(ioDeclaration.removed);
			ioCLU.setNameOnCLU(ioDeclaration.nameOnClu);
			IfModuleObject ifModuleObject = CLUIOMInterface.getInstance().getModuleObject(ioCLU);
			// For each embedded feature, the first preset value for this IO whose match value
			// equals the string form of the interface feature's value supplies the init value.
			for (EmbeddedFeature ft : ioCLU.getEmbeddedFeatures())
				for (PresetValue presetValue : presetValues) {
					if (!presetValue.ioNameOnClu.equals(ioCLU.getNameOnCLU()))
						continue;
					if (!String.valueOf(ifModuleObject.getFeature(ft.getName()).getValue()).equals(presetValue.matchValue))
						continue;
					ft.setInitValue(presetValue.initValue);
					break;
				}
			Map<String, List<String>> eventsCommands = commandsByVector(ioCLU.getNameOnCLU());
			for (Map.Entry<String, List<String>> eventCommand : eventsCommands.entrySet()) {
				// Each vector that has commands is mapped to an event through the interface's
				// event name; the commands are then read again by that event's own vector.
				Event e = ioCLU.getEventByName(ifModuleObject.getEventName(eventCommand.getKey()));
				e.clearCommands();
				List<String> commands = eventsCommands.get(e.getVector());
				if (commands != null)
					for (String command : commands)
						e.addCommand(command);
			}
			addedOutputs.add(ioCLU);
		}

		return addedOutputs;
	}

	/**
	 * Modules are compared by numeric module id and class types by string equality.
	 */
	private int countIOsOfClass(List<AbstractInputOutput> list, InputOutputDefinition module, String typeClassID) {

		int count = 0;
		for (AbstractInputOutput io : list) {
			if (io.getModule().getModuleID() == module.getModuleID() && io.getClassTypeId().equals(typeClassID))
				count++;
		}
		return count;
	}

	/**
	 * Groups commands recorded for one name by vector, keeping their recorded order within each
	 * vector; the HashMap gives no vector order.
	 */
	private Map<String, List<String>> commandsByVector(String cluName) {
		Map<String, List<String>> result = new HashMap<>();
		for (EventCommand ec : eventCommands) {
			if (ec.cluName.equals(cluName)) {
				List<String> commands = result.get(ec.vector);
				if (commands == null)
					commands = new LinkedList<>();
				commands.add(ec.command);
				result.put(ec.vector, commands);
			}
		}

		return result;
	}

	/**
	 * One definition per module entry; the hex id is parsed in base 16, e.g. "1A" gives 26.
	 */
	public List<InputOutputDefinition> getInputOutputDefinitionList() {
		List<InputOutputDefinition> result = new LinkedList<>();
		for (ModuleDefinition md : moduleDefinitions) {
			InputOutputDefinition io = new InputOutputDefinition();
			io.setModuleID(Long.valueOf(md.moduleIdHex, 16));
			io.setInnerName(md.innerName);
			io.setModuleClass(md.moduleClass);
			io.setModuleTypeFirmware(md.firmwareType);
			io.setModuleVersion(md.version);
			io.setActive(md.active);
			result.add(io);
		}

		return result;
	}

	/**
	 * Module definitions and IOs are not considered, so a script with only those counts as empty.
	 */
	public boolean isEmptyConfiguration() {
		if (features.isEmpty() && eventCommands.isEmpty() && peripheries.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns "-1" when no module has the given key; the two lookups below follow the same rule.
	 */
	private String getModuleVersionByName(String moduleName) {
		for (ModuleDefinition md : moduleDefinitions) {
			if (md.key.equals(moduleName))
				return md.version;
		}
		return "-1";
	}

	private String getModuleClassByName(String moduleName) {
		for (ModuleDefinition md : moduleDefinitions) {
			if (md.key.equals(moduleName))
				return md.moduleClass;
		}
		return "-1";
	}

	private String getModuleFirmwareTypeByName(String moduleName) {
		for (ModuleDefinition md : moduleDefinitions) {
			if (md.key.equals(moduleName))
				return md.firmwareType;
		}
		return "-1";
	}
	
	public String getNetmask() {
		return netmask;
	}
	
	public String getGateway() {
		return gateway;
	}
	
	public String getGateUser() {
		return gateUser;
	}
	
	public String getGatePassword() {
		return gatePassword;
	}
	
	/**
	 * The module number is parsed as a decimal long; -1 when no module has the key.
	 */
	private long getModuleIdByName(String moduleName) {
		for (ModuleDefinition md : moduleDefinitions) {
			if (md.key.equals(moduleName))
				return Long.parseLong(md.moduleNumber);
		}
		return -1;
	}

	/**
	 * Returns the internal list itself, so callers see and can change parser state.
	 */
	public List<DefinedFeature> getFeatures() {
		return features;
	}

	/**
	 * Returns "" when all four fields match. Otherwise it returns the message header followed by
	 * one "Field: CLU value - script value" line for each field that differs.
	 */
	public String getDifferences(CLU cluToCompare) {

		if (cluToCompare.getFirmwareType().equals(this.firmwareType)
				&& cluToCompare.getFirmwareVersion().equals(this.firmwareVersion)
				&& cluToCompare.getHardwareType().equals(this.hardwareType)
				&& cluToCompare.getHardwareVersion().equals(this.hardwareVersion)) {
			return "";
		}

		StringBuilder builder = new StringBuilder(Messages.message_otherclu_lblMessage);

		if (!cluToCompare.getFirmwareType().equals(this.firmwareType)) {
			builder.append("FirmwareType: ").append(cluToCompare.getFirmwareType() + " - " + this.firmwareType)
					.append('\n');
		}

		if (!cluToCompare.getFirmwareVersion().equals(this.firmwareVersion)) {
			builder.append("FirmwareVersion: ").append(cluToCompare.getFirmwareVersion() + " - " + this.firmwareVersion)
					.append('\n');
		}

		if (!cluToCompare.getHardwareType().equals(this.hardwareType)) {
			builder.append("HardwareType: ").append(cluToCompare.getHardwareType() + " - " + this.hardwareType)
					.append('\n');
		}

		if (!cluToCompare.getHardwareVersion().equals(this.hardwareVersion)) {
			builder.append("HardwareVersion: ").append(cluToCompare.getHardwareVersion() + " - " + this.hardwareVersion)
					.append('\n');
		}

		return builder.toString();
	}

	/**
	 * Downloads om.lua from the CLU using the project cipher key. Only directives and object
	 * declarations are parsed, never function bodies. A download or read failure is logged and
	 * leaves the line list empty, so the current cluName, possibly null, is returned. NAME_CLU
	 * resolves only if the CLU object declaration appears earlier in the file.
	 */
	public String loadFromClu(CLU clu) {
		CipherKey ck = TreeModel.getInstance().getProjectProperties().getProjectCipherKey();
		List<String> configLines = new LinkedList<>();
		try {
			File omFile = PathResolver.resolveFile("om.lua");
			FileDownloader.getInstance().download(ck, omFile, clu);
			configLines = FileUtils.readLines(omFile);
		} catch (Exception e) {
			LOG.error("Can't grab file from CLU", e);
		}
		for (String readLine : configLines) {
			String trimmedLine = readLine.trim();
			if (trimmedLine.isEmpty())
				continue;
			if (trimmedLine.startsWith("--"))
				parseDirective(trimmedLine);
			else if (trimmedLine.matches(OBJECT_REGEX))
				declareObject(trimmedLine, true);
		}
		return cluName;
	}

}
