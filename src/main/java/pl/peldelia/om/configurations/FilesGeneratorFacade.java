/*
 * Builds the Lua files for one CLU controller from the project model. The files are main.lua
 * (bootstrap, application dofile lines, checkAlive, init and loop), om.lua (object constructors,
 * feature globals, event handlers and an OnInit function), user.lua (compiled scripts) and one
 * file per application instance. exportFiles calls fillOutputLists to fill the three line lists in
 * memory, then writes them. The per-application files are generated and written one by one
 * afterwards. All methods read the CLU through the CLUIOMInterface, ObjectManagerModel and
 * TreeModel singletons. Generated lines carry marker comments (NAME_CLU, NAME_IO, NAME_PERIPHERY,
 * REMOVED, INACTIVE, REMOTE_COMMAND) next to the Lua code.
 */
package pl.peldelia.om.configurations;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

import pl.peldelia.om.apps.ApplicationUtils;
import pl.peldelia.om.apps.model.AppIo;
import pl.peldelia.om.apps.model.AppIoGroup;
import pl.peldelia.om.apps.model.AppVariable;
import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.cluInterface.IfCluType;
import pl.peldelia.om.cluInterface.IfFeature;
import pl.peldelia.om.cluInterface.IfMethod;
import pl.peldelia.om.cluInterface.IfModuleObject;
import pl.peldelia.om.cluInterface.ModuleInterface;
import pl.peldelia.om.commands.files.CommandHelper;
import pl.peldelia.om.exceptions.IncorrectCluCommandException;
import pl.peldelia.om.exceptions.InvalidScriptException;
import pl.peldelia.om.exceptions.ScriptCompileException;
import pl.peldelia.om.exceptions.UnsupportedCLUException;
import pl.peldelia.om.exceptions.UnsupportedNameInInterfacesBase;
import pl.peldelia.om.model.ApplicationInstance;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.DefinedFeature;
import pl.peldelia.om.model.EmbeddedFeature;
import pl.peldelia.om.model.Event;
import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.model.PeripheryCLU;
import pl.peldelia.om.model.ProjectProperties;
import pl.peldelia.om.model.Script;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.iomodules.InputOutputDefinition;
import pl.peldelia.om.model.iomodules.UnknownInputOutput;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.AccessTypes;
import pl.peldelia.om.model.types.ParamTypes;
import pl.peldelia.om.model.types.RestrictionTypes;
import pl.peldelia.om.scripts.lua.preprocessing.LuaPreprocessor;
import pl.peldelia.om.scripts.lua.preprocessing.OMLtoLUA;
import pl.peldelia.om.utils.NetworkUtils;
import pl.peldelia.om.utils.tasks.PathResolver;
import pl.peldelia.scriptbuilder.generator.DiagramBuilder;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class FilesGeneratorFacade {

    /**
     * Emitted between the require lines of main.lua by bootstrapLines.
     */
    private static final String COLLECT_GARBAGE_LINE = "collectgarbage(\"collect\")";

    private static final String END_KEYWORD = "end";

    private static final String FUNCTION_PREFIX = "function ";

    public static final String MAIN_FILE_NAME = "main.lua";
    public static final String MONITOR_FILE_NAME = "monitor.txt";
    public static final String USER_FILE_NAME = "user.lua";
    public static final String OM_FILE_NAME = "om.lua";

    /**
     * Every "REMOVED" marker below comments a line out by prefixing it with "-- REMOVED ". A
     * removed script instead has its whole function wrapped between REMOVED_BLOCK_OPEN and
     * REMOVED_BLOCK_CLOSE, which form a Lua block comment.
     */
    protected static final String REMOVED_MARKER_PRIVATE = "REMOVED";
    public static final String REMOVED_MARKER = "REMOVED";
    public static final String REMOVED_BLOCK_OPEN = "--[[ REMOVED";
    public static final String REMOVED_BLOCK_CLOSE = "--]] -- REMOVED";

    /**
     * Written as "-- TAG modelName=nameOnCLU" comment lines, each directly after the Lua line that
     * declares the object.
     */
    protected static final String NAME_CLU_TAG = "NAME_CLU";
    protected static final String NAME_IO_TAG = "NAME_IO";
    protected static final String NAME_PERIPHERY_TAG = "NAME_PERIPHERY";

    protected static final String REMOTE_COMMAND_TAG = "REMOTE_COMMAND";

    /**
     * Has no trailing space, so callers append " " before the code, giving "--INACTIVE code".
     */
    public static final String INACTIVE_TAG = "--INACTIVE";

    private static final String MODULES_TAG = "MODULES";
    private static final String IO_MODULES_TAG = "IO_MODULES";
    private static final String INIT_CLU_OBJECTS_TAG = "INIT_CLU_OBJECTS";

    /**
     * Prefix plus the decimal module ID forms the module's Lua variable; for example, ID 6699
     * gives "mm_6699".
     */
    public static final String MODULE_VAR_PREFIX = "mm_";
    public static final String ON_INIT_NAME = "OnInit";
    /**
     * Combined by eventFunctionName into handler names of the form
     * EventsFor_<nameOnCLU>_<eventId>.
     */
    protected static final String EVENTS_FOR_PREFIX = "EventsFor_";
    protected static final String CLU_ON_INIT_TAG = "CluOnInit";

    public static final String SET_VAR_NAME = "setVar";

    public static final String GET_VAR_NAME = "getVar";
    public static final String EXECUTE_NAME = "execute";
    public static final String CALL_NAME = "call";
    public static final String GET_NAME = "get";
    public static final String SET_NAME = "set";
    public static final String ADD_EVENT_NAME = "add_event";

    private static final String FUNCTION_KEYWORD = "function";

    /**
     * Header keys written as the first four comment lines of om.lua, each followed by the CLU's
     * firmware or hardware value.
     */
    protected static final String FW_TYPE_TAG = "FwType";
    protected static final String FW_VERSION_TAG = "FwVersion";
    protected static final String HW_TYPE_TAG = "HwType";
    protected static final String HW_VERSION_TAG = "HwVersion";

    /**
     * Keys that moduleTypeId maps to the numeric type ids 0, 1 and 2 written into OBJECT:new
     * calls.
     */
    private static final String LOCAL_CLU_TYPE = "LOCAL_CLU";
    private static final String REMOTE_CLU_TYPE = "REMOTE_CLU";
    private static final String MODULE_TYPE = "MODULE";
    /**
     * Compared with the CLU type from the interface base. A gate gets a different constructor, a
     * checkAlive that prints, gate-only init values and no application init or main loop.
     */
    public static final String GATE_TYPE = "GATE";

    private static final String LUA_EXTENSION = ".lua";

    public static final String DEBUG_BIN_FILE_NAME = "debug.bin";

    private static Logger log = Logger.getLogger(FilesGeneratorFacade.class);

    private FilesGeneratorFacade() {}

    /**
     * Each file path comes from PathResolver. The list returned holds main.lua, om.lua, user.lua,
     * then one file per application instance, in that order. Other exceptions from fillOutputLists
     * pass through unchanged.
     */
    public static List<File> exportFiles(CLU clu) throws IOException, IncorrectCluCommandException, NullPointerException, InvalidScriptException, UnsupportedNameInInterfacesBase, ScriptCompileException {
        List<File> files = new LinkedList<>();
        List<String> mainScriptLines = new ArrayList<>();
        List<String> omScriptLines = new ArrayList<>();
        List<String> userScriptLines = new ArrayList<>();

        // On UnsupportedCLUException the error is logged and rethrown as an IOException. This and
        // other exceptions propagate before any file is written.
        try {
            fillOutputLists(clu, mainScriptLines, omScriptLines, userScriptLines);
        } catch (UnsupportedCLUException e) {
            log.error("Unsupported CLU: " + clu.getName() + " " + clu.getIpAddress(), e);
            throw new IOException("Unsupported CLU: " + clu.getName() + " " + clu.getIpAddress(), e);
        }
        File mainFile = PathResolver.resolveFile(MAIN_FILE_NAME);
        // FileUtils.writeLines puts each list element on its own line, ending it with the system
        // line separator, and replaces any earlier content of the file.
        FileUtils.writeLines(mainFile, "UTF-8", mainScriptLines);
        files.add(mainFile);
        File omFile = PathResolver.resolveFile(OM_FILE_NAME);
        FileUtils.writeLines(omFile, "UTF-8", omScriptLines);
        files.add(omFile);
        File userFile = PathResolver.resolveFile(USER_FILE_NAME);
        FileUtils.writeLines(userFile, "UTF-8", userScriptLines);
        files.add(userFile);
        // Uses the same getApplicationsList(true) call that applicationLines uses for its dofile
        // lines, so each dofile target named in main.lua gets its own file here.
        for (ApplicationInstance inst : clu.getApplicationsList(true)) {
            File appFile = PathResolver.resolveFile(inst.getName() + LUA_EXTENSION);
            // Written in UTF-8, like the three fixed files.
            FileUtils.writeLines(appFile, "UTF-8", appInfoLines(inst));
            files.add(appFile);
        }
        return files;
    }

    /**
     * Appends to the given lists without clearing them, so callers pass empty lists if they want a
     * single copy. main.lua is built in this order: bootstrap requires, application dofiles,
     * checkAlive, then SYSTEM.Init and the loop. Any exception leaves the lists partly filled.
     */
    public static void fillOutputLists(CLU clu, List<String> mainScriptLines, List<String> omScriptLines, List<String> userScriptLines) throws NullPointerException, UnsupportedCLUException, IOException, IncorrectCluCommandException, InvalidScriptException, UnsupportedNameInInterfacesBase, ScriptCompileException {
        mainScriptLines.addAll(bootstrapLines());
        mainScriptLines.addAll(applicationLines(clu));
        mainScriptLines.addAll(checkAliveLines(clu));
        mainScriptLines.addAll(initLoopLines(clu));
        omScriptLines.addAll(generateOmFileLines(clu));
        userScriptLines.addAll(scriptLines(clu));
    }

    /**
     * Objects are declared first, then feature globals and the setVar and getVar helpers, then
     * event handlers that call those objects. The OnInit function and its registration come last.
     */
    private static List<String> generateOmFileLines(CLU clu) throws UnsupportedCLUException, NullPointerException, IOException, IncorrectCluCommandException, UnsupportedNameInInterfacesBase {
        List<String> lines = new LinkedList<>();
        lines.addAll(cluLines(clu));
        lines.addAll(featureLines(clu));
        lines.addAll(eventLines(clu));
        lines.addAll(onInitLines(clu));
        return lines;
    }

    /**
     * The CLU line gets one of two constructor forms depending on the CLU type. Every other CLU in
     * the model follows as a remote OBJECT, then this CLU's peripheries, modules and IOs, each
     * module or IO with its name tag.
     */
    private static List<String> cluLines(CLU clu) throws UnsupportedCLUException {
        List<String> lines = new ArrayList<>();

        lines.add("-- " + FW_TYPE_TAG + " " + (clu.getFirmwareType()));
        lines.add("-- " + FW_VERSION_TAG + " " + (clu.getFirmwareVersion()));
        lines.add("-- " + HW_TYPE_TAG + " " + (clu.getHardwareType()));
        lines.add("-- " + HW_VERSION_TAG + " " + (clu.getHardwareVersion()));
        lines.add("");

        String inactive = "";
        String line = "";

        // Throws UnsupportedCLUException when the interface base has no entry for this CLU;
        // exportFiles turns that into an IOException.
        IfCluType ifCluType = CLUIOMInterface.getInstance().getClu(clu);
        // Integer.toHexString renders the int as unsigned hex without leading zeros. For example,
        // the value 0x0A00000F becomes "A00000F" after upper-casing.
        String ip = Integer.toHexString(NetworkUtils.ipToInt(clu.getIpAddress())).toUpperCase();
        if (GATE_TYPE.equals(ifCluType.getCluType())) {
            ProjectProperties pp = TreeModel.getInstance().getProjectProperties();
            String ssid = pp.getWifiSSID() != null ? pp.getWifiSSID() : "";
            String pass = pp.getWifiPassword() != null ? pp.getWifiPassword() : "";
            String netMask = pp.getNetmask() != null ? pp.getNetmask() : "0.0.0.0";
            String gateway = pp.getGateway() != null ? pp.getGateway() : "0.0.0.0";

            netMask = Integer.toHexString(NetworkUtils.ipToInt(netMask)).toUpperCase();
            gateway = Integer.toHexString(NetworkUtils.ipToInt(gateway)).toUpperCase();
            line = MessageFormat.format("{0} = {1}:new(5000, 0x{2}, 0x{3}, 0x{4}, \"{5}\", \"{6}\"){7}", clu.getNameOnCLU(), ifCluType.getCluType(), ip, netMask, gateway, ssid, pass, inactive);
        } else {
            // A non-gate CLU gets "<nameOnCLU> = <cluType>:new(0, 0x<ip>)", where 0 is the
            // LOCAL_CLU type id.
            line = MessageFormat.format("{0} = {1}:new({2}, 0x{3}){4}", clu.getNameOnCLU(), ifCluType.getCluType(), moduleTypeId(LOCAL_CLU_TYPE), ip, inactive);
        }

        lines.add((line));
        lines.add("-- " + NAME_CLU_TAG + " " + clu.getName() + "=" + clu.getNameOnCLU());
        lines.add("");

        // Skips this CLU by reference comparison. Each other CLU becomes "<nameOnCLU> =
        // OBJECT:new(1, 0x<ip>)", using the REMOTE_CLU type id.
        for (CLU obj : ObjectManagerModel.getInstance().getAllCluList(true)) {
            if (obj != clu) {
                String rIp = Integer.toHexString(NetworkUtils.ipToInt(obj.getIpAddress())).toUpperCase();
                lines.add(MessageFormat.format("{0} = OBJECT:new({1}, 0x{2})", obj.getNameOnCLU(), moduleTypeId(REMOTE_CLU_TYPE), rIp));
            }
        }
        lines.add("");
        // A removed periphery keeps its constructor line, commented out with "-- REMOVED ", and
        // still gets its NAME_PERIPHERY tag line.
        for (PeripheryCLU obj : clu.getPeripheryList(true)) {
            ModuleInterface p = ifCluType.getModuleInterface(obj.getTypeName());
            String typeId = p.getTypeId();
            String removed = obj.isRemoved() ? "-- REMOVED " : "";
            lines.add((removed + obj.getNameOnCLU()) + " = " + p.getClassName() + ":new(" + typeId + ")");
            lines.add("-- " + NAME_PERIPHERY_TAG + " " + obj.getName() + "=" + obj.getNameOnCLU());
        }

        // Computed once and reused below, so modules and IOs are filtered against the same list.
        List<InputOutputDefinition> unsupportedModules = unsupportedModules(clu);
        lines.add("-- " + MODULES_TAG);
        for (InputOutputDefinition obj : clu.getModulesList()) {
            List<AbstractInputOutput> ios = clu.getModuleIoList(obj.getModuleID());
            // Modules with no IOs are left out, as are modules in the unsupported list.
            if (ios.isEmpty() || unsupportedModules.contains(obj)) {
                continue;
            }
            // Long.toHexString gives lowercase hex, unlike the upper-cased IPs. It is left-padded
            // to at least 8 digits and never truncated; for example, ID 6699 (0x1A2B) becomes
            // "00001a2b" while the variable name stays mm_6699.
            String moduleId = Long.toHexString(obj.getModuleID());
            while (moduleId.length() < 8) {
                moduleId = "0" + moduleId;
            }
            String removed = "";
            String fw = " -- " + obj.getModuleID() + " " + obj.getModuleTypeFirmware() + " " + obj.getModuleVersion();
            String classType = obj.getModuleClass();
            int moduleTypeId = moduleTypeId(MODULE_TYPE);
            String innerName = obj.getInnerName();
            String moduleIdLine;
            // The class string goes verbatim after "0x", and the inner name is quoted. Inactive
            // modules get the same line prefixed with "--INACTIVE " so Lua ignores it.
            if (obj.isActive()) {
                moduleIdLine = MessageFormat.format("{0} = OBJECT:new({1}, 0x{2}, 0x{3}, {4}){5}", MODULE_VAR_PREFIX + obj.getModuleID(), moduleTypeId, moduleId, classType, "\"" + innerName + "\"", fw);
            } else {
                moduleIdLine = MessageFormat.format("--INACTIVE {0} = OBJECT:new({1}, 0x{2}, 0x{3}, {4}){5}", MODULE_VAR_PREFIX + obj.getModuleID(), moduleTypeId, moduleId, classType, "\"" + innerName + "\"", fw);
            }
            lines.add(moduleIdLine);
        }
        lines.add("");
        // Keyed by module variable name, this holds the type id of the last IO emitted for each
        // module. It is needed to compute the next IO's index.
        Map<String, String> lastTypeIds = new HashMap<String, String>();
        lines.add("-- " + IO_MODULES_TAG);
        // index of an IO within its module, counted while consecutive IOs share a type
        Map<String, Integer> ids = new HashMap<String, Integer>();
        for (AbstractInputOutput inputOutput : clu.getIOList(true)) {
            // IOs of modules dropped from the MODULES section are dropped too, so no IO points at
            // an undeclared mm_ variable.
            if (unsupportedModules.contains(inputOutput.getModule()))
                continue;

            String type = MODULE_VAR_PREFIX + inputOutput.getModule().getModuleID();

            ModuleInterface p = CLUIOMInterface.getInstance().getModuleObject(inputOutput);

            // Example: a module whose IOs have type ids A, A, B, A in list order yields indices 0,
            // 1, 0, 0. The count restarts at 0 whenever the type differs from the previous IO of
            // that module.
            if (p.getTypeId().equals(lastTypeIds.get(type))) {
                ids.put(type, ids.get(type) + 1);
            } else {
                ids.put(type, 0);
            }
            String conname = inputOutput.getNameOnCLU();
            // Only the Lua variable name gets the replacement. The NAME_IO tag line below still
            // records the raw name on CLU.
            if (inputOutput instanceof UnknownInputOutput) {
                conname = conname.replace("???", "UNKNOW_MODULE");
            }

            String removedIo = inputOutput.isRemoved() ? "-- REMOVED " : "";
            String ioId = "";
            String ioIdLine;
            // Produces "<removed> <name> = OBJECT:new(<typeId>, mm_<moduleId>, <index>)". With no
            // removed marker, the line starts with a space. For inactive IOs, "--INACTIVE" is
            // joined directly to the removed marker.
            if (inputOutput.isActive()) {
                ioIdLine = MessageFormat.format("{0} {1} = OBJECT:new({2}, {3}, {4})", removedIo, conname, p.getTypeId(), type, ids.get(type));
                lines.add(ioIdLine);
            } else {
                ioIdLine = MessageFormat.format("--INACTIVE{0} {1} = OBJECT:new({2}, {3}, {4})", removedIo, conname, p.getTypeId(), type, ids.get(type));
                lines.add(ioIdLine);
            }
            lines.add("-- " + NAME_IO_TAG + " " + inputOutput.getName() + "=" + inputOutput.getNameOnCLU());
            // Updated only after the index is chosen, so the next IO of this module compares
            // against this one.
            lastTypeIds.put(type, p.getTypeId());
        }

        lines.add("");
        return lines;
    }

    /**
     * Concatenates one compiled function block per script, in the order getScripts(true) returns
     * them.
     */
    private static List<String> scriptLines(CLU profile) throws IOException, IncorrectCluCommandException, InvalidScriptException, ScriptCompileException {
        List<String> lines = new ArrayList<>();

        for (Script script : profile.getScripts(true)) {
            lines.addAll(scriptBlockLines(script, profile));
        }

        return lines;
    }

    /**
     * Compiles each script in validation mode with a fresh ScriptCompiler. Returns the message of
     * the first ScriptCompileException, or null when every script compiles. Other exceptions
     * propagate.
     */
    public static String validateScripts(CLU clu) throws IncorrectCluCommandException, InvalidScriptException {
        for (Script script : clu.getScripts(true)) {
            ScriptCompiler omlToLUA = new ScriptCompiler(clu);

            try {
                omlToLUA.compile(script.getContent(), true, script.getParameters());//validation

            } catch (ScriptCompileException e) {
                return e.getMessage();
            }

        }
        return null;
    }

    /**
     * Passes validation=false, so user.lua holds compileBody output.
     */
    private static List<String> scriptBlockLines(Script script, CLU clu) throws IOException, IncorrectCluCommandException, InvalidScriptException, ScriptCompileException {
        List<String> lines = new ArrayList<>();

        lines.addAll(scriptBlock(script, clu, false));

        return lines;
    }

    /**
     * A script that is not manually edited must have a diagram that DiagramBuilder can build;
     * otherwise InvalidScriptException stops the whole export. The Lua function is named after the
     * script's base name, so "dir/Lights.txt" becomes "function Lights" plus the parameter
     * signature.
     */
    private static List<String> scriptBlock(Script script, CLU clu, boolean validation) throws IncorrectCluCommandException, InvalidScriptException, ScriptCompileException {
        ScriptCompiler omlToLUA = new ScriptCompiler(clu);

        List<String> lines = new ArrayList<>();

        if (!script.isManualEdit() && new DiagramBuilder().build(script.getDiagram()) == null)
            throw new InvalidScriptException(clu, script);

        String functionName = FilenameUtils.getBaseName(script.getName());

        if (script.isRemoved()) {
            lines.add(REMOVED_BLOCK_OPEN);
        }
        // A "\n" element becomes an empty line followed by the line separator, giving extra blank
        // lines around the function.
        lines.add("\n");
        lines.add(FUNCTION_PREFIX + functionName + LuaPreprocessor.paramSignature(script.getParameters()));
        // The parameter init line from LuaPreprocessor comes before the compiled body.
        lines.add(LuaPreprocessor.paramInitLine(script.getParameters()));

        if (validation)
            lines.add(omlToLUA.compileBodyForValidation(script.getContent(), script.getParameters()));
        else
            lines.add(omlToLUA.compileBody(script.getContent(), script.getParameters()));

        lines.add(END_KEYWORD);
        lines.add("\n");

        // Closes the block comment opened above, after the function's end, so the whole removed
        // function is commented out.
        if (script.isRemoved()) {
            lines.add(REMOVED_BLOCK_CLOSE);
        }
        lines.add("\n");

        return lines;
    }

    /**
     * Each defined feature becomes a global "<name> = <default> -- <paramType>", with STRING
     * defaults wrapped in double quotes without escaping. The setVar and getVar helpers then read
     * and write any global by name through _G.
     */
    private static List<String> featureLines(CLU clu) {
        List<String> lines = new ArrayList<>();
        for (DefinedFeature obj : clu.getDefinedFeaturesList()) {
            String val = obj.getDefaultValue();
            if (obj.getType().getParamType() == ParamTypes.STRING) {
                val = "\"" + val + "\"";
            }
            String fw = " -- " + obj.getType().getParamType();
            lines.add(obj.getName() + " = " + val + fw);
        }
        lines.add("");
        lines.add("function setVar(name, value)");
        lines.add("\t_G[name] = value");
        lines.add("end");
        lines.add("");

        lines.add("function getVar(name)");
        lines.add("\treturn _G[name]");
        lines.add("end");
        lines.add("");
        return lines;
    }

    /**
     * Makes three passes: CLU events, then IO events, then periphery events. Each event with
     * commands becomes "function EventsFor_<obj>_<id>()", one tab-indented Lua line per OML
     * command, "end", and an "<obj>:add_event(<id>, <handler>)" registration. Events with no
     * commands produce nothing.
     */
    private static List<String> eventLines(CLU clu) throws IOException, IncorrectCluCommandException, NullPointerException, UnsupportedCLUException, UnsupportedNameInInterfacesBase {
        List<String> lines = new ArrayList<>();
        for (Event obj : clu.getEvents()) {
            if (obj.getCommands().isEmpty())
                continue;
            // A CLU event whose id equals noEventId() is skipped here, because onInitLines emits
            // its commands inside OnInit instead.
            String eventId = CLUIOMInterface.getInstance().getClu(clu).getCluInterface().getEvent(obj.getName()).getId();
            if (eventId.equals(noEventId()))
                continue;

            if (!obj.getCommands().isEmpty()) {
                lines.add(FUNCTION_PREFIX + eventFunctionName(clu.getNameOnCLU(), eventId) + "()");
            }

            for (String commandOML : obj.getCommands()) {
                OMLCommand omlCommand = new OMLCommand(commandOML);
                String inactiveTag = "";

                // A command whose target object is an inactive IO is prefixed with "--INACTIVE ",
                // so the handler keeps the line but Lua ignores it.
                if (omlCommand.getCLUObject() instanceof AbstractInputOutput) {
                    inactiveTag = ((AbstractInputOutput) omlCommand.getCLUObject()).isActive() ? inactiveTag : INACTIVE_TAG + " ";
                }
                String val = OMLtoLUA.toLua(omlCommand, clu);
                lines.add("\t" + inactiveTag + val);
            }
            if (!obj.getCommands().isEmpty()) {
                lines.add("end");
                String addEvent =
                        MessageFormat.format("{0}:add_event({1}, {2})", clu.getNameOnCLU(), eventId, eventFunctionName(clu.getNameOnCLU(), eventId));
                lines.add(addEvent);
                lines.add("");
            }
        }

        // For an IO's own events, a removed IO comments out every command and the registration
        // with "-- REMOVED ". A removed IO's commands get that prefix even when they target an
        // inactive IO. For an IO that is not removed but is inactive, the registration gets
        // "--INACTIVE " so the handler is defined but never attached.
        for (AbstractInputOutput obj : clu.getIOList(true)) {
            String inactiveTag = "";
            if (!obj.isActive())
                inactiveTag = INACTIVE_TAG + " ";

            IfModuleObject p = CLUIOMInterface.getInstance().getModuleObject(obj);
            for (Event inpOutObj : obj.getEvents()) {
                if (inpOutObj.getCommands().isEmpty())
                    continue;
                String eventId = p.getEvent(inpOutObj.getName()).getId();

                if (!inpOutObj.getCommands().isEmpty()) {
                    lines.add(FUNCTION_PREFIX + eventFunctionName(obj.getNameOnCLU(), eventId) + "()");
                }

                for (String commandOML : inpOutObj.getCommands()) {
                    OMLCommand omlCommand = new OMLCommand(commandOML);
                    String val = OMLtoLUA.toLua(omlCommand, clu);

                    String commandTag = "";
                    if (obj.isRemoved()) {
                        commandTag = "-- " + REMOVED_MARKER_PRIVATE + " ";
                    } else {
                        if (omlCommand.getCLUObject() instanceof AbstractInputOutput) {
                            commandTag = ((AbstractInputOutput) omlCommand.getCLUObject()).isActive() ? commandTag : INACTIVE_TAG + " ";
                        }
                    }
                    lines.add("\t" + commandTag + val);

                }
                if (!inpOutObj.getCommands().isEmpty()) {
                    lines.add("end");
                    String removed = obj.isRemoved() ? "-- " + REMOVED_MARKER_PRIVATE + " " : "";
                    String addEvent = MessageFormat.format("{0}:add_event({1}, {2})", obj.getNameOnCLU(), eventId, eventFunctionName(obj.getNameOnCLU(), eventId));
                    if (obj.isRemoved()) {
                        lines.add(removed + addEvent);
                    } else {
                        lines.add(inactiveTag + addEvent);
                    }
                    lines.add("");

                }
            }

        }

        // Follows the same pattern for peripheries. The "-- REMOVED " prefix goes on every command
        // and on the registration of a removed periphery. The INACTIVE check on commands applies
        // only when the periphery is not removed.
        for (PeripheryCLU obj : clu.getPeripheryList(true)) {
            ModuleInterface p = CLUIOMInterface.getInstance().getClu(clu).getModuleInterface(obj.getTypeName());
            for (Event inpOutObj : obj.getEvents()) {
                if (inpOutObj.getCommands().isEmpty())
                    continue;

                String eventId = p.getEvent(inpOutObj.getName()).getId();

                // marks every command and the add_event line of a removed periphery
                String removed = obj.isRemoved() ? "-- " + REMOVED_MARKER_PRIVATE + " " : "";

                if (!inpOutObj.getCommands().isEmpty()) {
                    lines.add(FUNCTION_PREFIX + eventFunctionName(obj.getNameOnCLU(), eventId) + "()");
                }

                for (String commandOML : inpOutObj.getCommands()) {
                    OMLCommand omlCommand = new OMLCommand(commandOML);
                    String val = OMLtoLUA.toLua(omlCommand, clu);
                    String commandTag = removed;
                    if (!obj.isRemoved() && omlCommand.getCLUObject() instanceof AbstractInputOutput) {
                        commandTag = ((AbstractInputOutput) omlCommand.getCLUObject()).isActive() ? removed : INACTIVE_TAG + " ";
                    }
                    lines.add("\t" + commandTag + val);

                }
                if (!inpOutObj.getCommands().isEmpty()) {
                    lines.add("end");
                    String addEvent =
                            MessageFormat.format("{0}:add_event({1}, {2})", obj.getNameOnCLU(), eventId, eventFunctionName(obj.getNameOnCLU(), eventId));

                    lines.add(removed + addEvent);
                    lines.add("");

                }
            }

        }
        lines.add("");
        return lines;
    }

    /**
     * For example, nameOnCLU "CLU1" and id "2" give "EventsFor_CLU1_2". The same name is used in
     * the function header and in its add_event line.
     */
    private static String eventFunctionName(String nameOnCLU, String id) {
        return EVENTS_FOR_PREFIX + nameOnCLU + "_" + id;
    }

    /**
     * Its lines go inside the OnInit function body, because onInitLines adds them right after the
     * function header. It writes set calls for gate CLU features, for active IOs' writable
     * features, and for periphery features, each in the form "<object>:set(<featureId>, <value>)".
     */
    private static List<String> initValueLines(CLU clu) throws IOException, UnsupportedCLUException, NullPointerException, IncorrectCluCommandException, UnsupportedNameInInterfacesBase {
        List<String> lines = new ArrayList<>();
        lines.add("");
        lines.add("-- " + INIT_CLU_OBJECTS_TAG);

        // Only on a gate: each feature of the CLU interface that has a non-null init value is
        // written. STRING values are wrapped in quotes.
        if (GATE_TYPE.equals(CLUIOMInterface.getInstance().getClu(clu).getCluType())) {
            for (IfFeature iii : CLUIOMInterface.getInstance().getClu(clu).getCluInterface().getFeatures()) {
                EmbeddedFeature eF = clu.getEmbeddedFeatureByIName(iii.getName());
                String val = eF.getInitValue();
                if (val != null) {
                    if (iii.getType() == ParamTypes.STRING) {
                        val = "\"" + val + "\"";
                    }
                    String n = clu.getNameOnCLU();
                    lines.add(n + ":" + SET_NAME + "(" + iii.getId() + ", " + val + ")");
                }
            }
        }

        // Inactive IOs are skipped entirely. READ-access features are skipped because no set call
        // is written for them. Removed IOs still get their lines, commented with "-- REMOVED ".
        for (AbstractInputOutput obj : clu.getIOList(true)) {
            if (!obj.isActive())
                continue;
            IfModuleObject ifModuleObject = CLUIOMInterface.getInstance().getModuleObject(obj);
            for (EmbeddedFeature objj : obj.getEmbeddedFeatures()) {
                String removed = obj.isRemoved() ? "-- " + REMOVED_MARKER_PRIVATE + " " : "";

                if (objj.getAccessType() == AccessTypes.READ) {
                    continue;
                }
                IfFeature ifFeature = ifModuleObject.getFeature(objj.getName());
                String id =
                        ifFeature.getId() + "";
                String val;
                // Features without an init value are skipped, as in the periphery loop below.
                if (objj.getInitValue() == null) {
                    continue;
                }
                // The "PREVIOUS_VALUE" init value is replaced by the interface feature's previous
                // value. A print line follows the set call to report it.
                if (objj.getInitValue().equals("PREVIOUS_VALUE")) {
                    val = ifFeature.getPreviousValue();
                } else {
                    val = objj.getInitValue();
                }

                // Quoting happens after the PREVIOUS_VALUE substitution, so a substituted STRING
                // value is quoted too.
                if (ifFeature.getType() == ParamTypes.STRING) {
                    val = "\"" + val + "\"";
                }
                String n = obj.getNameOnCLU();
                String line = n + ":" + SET_NAME + "(" + id + ", " + val + ")";
                lines.add(removed + line);
                if (objj.getInitValue().equals("PREVIOUS_VALUE"))
                    lines.add(removed + MessageFormat.format("print(\"{0}\")", "Prevoius Value for " + objj.getName() + " in " + obj.getName()));

            }
        }

        OMLCommand omlCommand;

        for (PeripheryCLU obj : clu.getPeripheryList(true)) {
            IfCluType p = CLUIOMInterface.getInstance().getClu(clu);
            String outputType = "0";

            // For a thermostat, Control's init value is parsed as an OML command; null is read as
            // "". If the command targets an IO whose class type id is "5" or "13", outputType
            // becomes "1"; otherwise it stays "0".
            if (obj.isThermostat()) {
                EmbeddedFeature controlFeature = obj.getEmbeddedFeatureByName("Control");

                // a thermostat read back from a CLU has no Control set
                omlCommand = new OMLCommand(Objects.toString(controlFeature.getInitValue(), ""));
                if (omlCommand.getCLUObject() instanceof AbstractInputOutput) {
                    AbstractInputOutput ioObj = (AbstractInputOutput) omlCommand.getCLUObject();
                    if ("5".equals(ioObj.getClassTypeId()) || "13".equals(ioObj.getClassTypeId())) {
                        outputType = "1";
                    }
                }
            }

            ModuleInterface moduleInterface = p.getModuleInterface(obj.getTypeName());

            for (EmbeddedFeature objj : obj.getFeatures()) {
                // Overwrites the init value on the model feature itself. Any periphery with an
                // OutputType feature, thermostat or not, ends up with "0" or "1" stored in the
                // project.
                if ("OutputType".equals(objj.getName())) {
                    objj.setInitValue(outputType);
                }
                if (objj.getInitValue() == null) {
                    continue;
                }
                String remoteCommand = "";
                // The set method is looked up by the feature's interface id, with an empty string
                // as the second argument.
                IfMethod method = moduleInterface.findMethod(moduleInterface.getFeature(objj.getName()).getId(), "");
                String val = objj.getInitValue();
                if (objj.getType().getParamType() == ParamTypes.STRING) {
                    val = "\"" + val + "\"";
                } else if (objj.getType().getParamType() == ParamTypes.TABLE && "Control".equals(objj.getName())) {
                    omlCommand = new OMLCommand(val);
                    CLU rClu = omlCommand.getCLU();
                    DefinedFeature var = rClu.getDefinedFeatureByName(omlCommand.getCluObjectName());
                    if (clu.getName().equals(rClu.getName()) && var == null) {
                        val = OMLCommand.getTableFromOMLCommand(omlCommand);
                    } else if (var != null) {
                        omlCommand = new OMLCommand(rClu.getName() + "->" + var.getName() + "=%v");
                        val = "\"" + StringEscapeUtils.escapeJava(OMLtoLUA.toLua(omlCommand, clu)) + "\"";
                        remoteCommand = " -- " + REMOTE_COMMAND_TAG + " " + objj.getInitValue();
                    } else {
                        AbstractInputOutput io = rClu.getIoByName(omlCommand.getCluObjectName());
                        IfModuleObject ifModuleObject = CLUIOMInterface.getInstance().getModuleObject(io);
                        // Builds a quoted Lua string such as "RCLU:execute(0, \"IO:set(3,%v)\")".
                        // The Java text \\\" yields \" in the output, so the inner quotes survive
                        // inside the outer Lua string, and %v is kept literally.
                        val = "\"" + rClu.getNameOnCLU() + ":" + EXECUTE_NAME + "(0, \\\"" + omlCommand.getCLUObjectNameOnCLU() + ":" + SET_NAME + "(" + ifModuleObject.getFeature(omlCommand.getFeatureName()).getId() + ",%v)\\\")\"";
                        remoteCommand = " -- " + REMOTE_COMMAND_TAG + " " + omlCommand.getOryginal() + " CONTROL";
                    }
                } else if (objj.getType().getParamType() == ParamTypes.TABLE) {
                    omlCommand = new OMLCommand(val);
                    CLU rClu = omlCommand.getCLU();
                    DefinedFeature var = rClu.getDefinedFeatureByName(omlCommand.getCluObjectName());
                    if (clu.getName().equals(rClu.getName()) && var == null) {
                        val = OMLCommand.getTableFromOMLCommand(omlCommand);
                    } else if (var != null) {
                        omlCommand = new OMLCommand(rClu.getName() + "->" + var.getName());
                        val = "\"" + StringEscapeUtils.escapeJava(OMLtoLUA.toLua(omlCommand, clu)) + "\"";
                        remoteCommand = " -- " + REMOTE_COMMAND_TAG + " " + objj.getInitValue();
                    } else {
                        val = "\"" + StringEscapeUtils.escapeJava(OMLtoLUA.toLua(omlCommand, clu)) + "\"";
                        remoteCommand = " -- " + REMOTE_COMMAND_TAG + " " + omlCommand.getOryginal();
                    }
                }
                // The call is first written as OML,
                // "<cluName>-><peripheryName>-><methodName>(<val>)", and then translated to Lua.
                // If translation fails with IncorrectCluCommandException, the error is logged and
                // only that feature is skipped; the remaining features are still emitted.
                String n = clu.getName() + "->" + obj.getName();
                String line = n + "->" + method.getName() + "(" + val + ")";

                try {
                    line = OMLtoLUA.toLua(new OMLCommand(line), clu);
                    String removed = obj.isRemoved() ? "-- " + REMOVED_MARKER_PRIVATE + " " : "";
                    lines.add(removed + line + remoteCommand);
                } catch (IncorrectCluCommandException e) {
                    log.error("Error while creating command to setting initial value for features of periphery object.\n", e);
                }
            }
        }
        lines.add("");
        return lines;
    }

    /**
     * Emits "function OnInit()", the init value lines, and the commands of the first CLU event
     * with commands whose id equals noEventId(), each tagged "-- CluOnInit". It then closes the
     * function and registers it with add_event(0, OnInit). The break stops after that first
     * matching event, so later events with id "0" are not included.
     */
    private static List<String> onInitLines(CLU clu) throws IOException, UnsupportedCLUException, NullPointerException, IncorrectCluCommandException, UnsupportedNameInInterfacesBase {
        List<String> lines = new ArrayList<>();
        lines.add("");
        lines.add(FUNCTION_PREFIX + ON_INIT_NAME + "()");

        lines.addAll(initValueLines(clu));

        for (Event evt : clu.getEvents()) {
            if (evt.getCommands().isEmpty())
                continue;
            String eventId = CLUIOMInterface.getInstance().getClu(clu).getCluInterface().getEvent(evt.getName()).getId();

            if (!eventId.equals(noEventId()))
                continue;

            for (String commandOML : evt.getCommands()) {
                String cmd = OMLtoLUA.toLua(new OMLCommand(commandOML), clu);
                lines.add("\t" + cmd + " -- " + CLU_ON_INIT_TAG);
            }
            break;
        }
        // The appended "\n" adds a blank line after end, before the registration line.
        lines.add(END_KEYWORD + "\n");
        lines.add(clu.getNameOnCLU() + ":" + ADD_EVENT_NAME + "(0, " + ON_INIT_NAME + ")");
        return lines;
    }

    /**
     * main.lua loads user first, then om, with a garbage collection call before each require and
     * one after the last.
     */
    private static List<String> bootstrapLines() {
        List<String> lines = new ArrayList<>();
        lines.add("");
        lines.add(COLLECT_GARBAGE_LINE);
        lines.add("require \"user\"");
        lines.add("");
        lines.add(COLLECT_GARBAGE_LINE);
        lines.add("require \"om\"");
        lines.add(COLLECT_GARBAGE_LINE);
        lines.add("");
        return lines;
    }

    /**
     * One dofile line per application instance, in the same order as the files exportFiles writes.
     * A removed instance's line is commented out, but its file is still written.
     */
    private static List<String> applicationLines(CLU clu) {
        List<String> lines = new ArrayList<>();
        for (ApplicationInstance inst : clu.getApplicationsList(true)) {
            String removed = inst.isRemoved() ? "-- " + REMOVED_MARKER_PRIVATE + " " : "";
            lines.add(removed + "dofile \"" + inst.getName() + ".lua\"");
        }
        lines.add("");
        return lines;
    }

    /**
     * A gate's checkAlive prints "true", and any other CLU's returns its serial number as a
     * string. If the CLU type cannot be resolved, the stack trace is printed and the function is
     * emitted with an empty body.
     */
    private static List<String> checkAliveLines(CLU clu) {
        List<String> lines = new ArrayList<>();
        lines.add(FUNCTION_PREFIX + "checkAlive()");
        try {
            if (GATE_TYPE.equals(CLUIOMInterface.getInstance().getClu(clu).getCluType())) {
                lines.add("\tprint(\"true\")");
            } else {
                lines.add("\treturn " + "\"" + clu.getSerialNumber() + "\"");
            }
        } catch (UnsupportedCLUException e) {
            e.printStackTrace();
        }
        lines.add(END_KEYWORD);

        lines.add("");
        return lines;
    }

    /**
     * Every CLU gets SYSTEM.Init(). Only a non-gate CLU then calls each application's init() and
     * loops on SYSTEM.Loop() forever, since "until 1==2" never holds. This list uses
     * getApplicationsList(false), unlike the true used for the dofile lines. On
     * UnsupportedCLUException, only the lines added so far remain.
     */
    private static List<String> initLoopLines(CLU clu) {
        List<String> lines = new ArrayList<>();
        try {
            lines.add("SYSTEM.Init()");

            lines.add("");

            if (!GATE_TYPE.equals(CLUIOMInterface.getInstance().getClu(clu).getCluType())) {
                for (ApplicationInstance inst : clu.getApplicationsList(false))
                    lines.add(inst.getName() + ".init()");
                lines.add("");
                lines.add("repeat");
                lines.add("\tSYSTEM.Loop()");
                lines.add("until 1==2");
                lines.add("");
            }
        } catch (UnsupportedCLUException e) {
            e.printStackTrace();
        }

        return lines;
    }

    /**
     * Writes three sections: an Info comment header describing variables, IO groups and IOs; an
     * Init section that builds the application's table and wires events; and the source code. The
     * interface base version is passed as the first execute argument in event wiring.
     */
    private static List<String> appInfoLines(ApplicationInstance inst) throws UnsupportedNameInInterfacesBase {
        int id = CLUIOMInterface.getInstance().getVersion();
        List<String> infoScript = new ArrayList<String>();

        infoScript.add("-- Start Info");
        infoScript.add("-- Info");
        infoScript.add("-- Name: " + inst.getName());
        infoScript.add("-- Oryginal name: " + inst.getOryginalName());
        infoScript.add("-- Version: " + inst.getVersion());
        infoScript.add("-- MinCLU: " + inst.getMinCluVersion());
        infoScript.add("-- Id: " + inst.getId());
        infoScript.add("--");
        for (AppVariable var : inst.getAppInterface().getVariables()) {
            String restrictionsStr = "";
            // Only RANGE restrictions are written, taking min and max from the first two
            // restriction values. Any other restriction type adds nothing.
            if (var.getTypeInfo().getRestrictionType() != null) {
                if (var.getTypeInfo().getRestrictionType() == RestrictionTypes.RANGE) {
                    restrictionsStr += MessageFormat.format(" min=\"{0}\" max=\"{1}\"", var.getTypeInfo().getRestrictionValues()[0], var.getTypeInfo().getRestrictionValues()[1]);
                }
            }
            infoScript.add(MessageFormat.format("-- Var: name=\"{0}\" type=\"{1}\" isArray=\"{2}\" maxCount=\"{3}\"{4} label=\"{5}\"", var.getName(), var.getTypeInfo().getParamType(), var.isArray(), var.getMaxCount(), restrictionsStr, var.getLabel()));
        }

        for (AppIoGroup group : inst.getAppInterface().getIoGroups()) {
            String function = group.hasFunction() ? " function=\"" + group.getFunction() + "\"" : "";
            infoScript.add(MessageFormat.format("-- IOGroup: name=\"{0}\"  isArray=\"{1}\" maxCount=\"{2}\" label=\"{3}\"{4}", group.getName(), group.isArray(), group.getMaxCount(), group.getLabel(), function));
        }
        // Each IO line names its parent group. The eventName attribute is included only when the
        // group has a function.
        for (AppIoGroup group : inst.getAppInterface().getIoGroups()) {
            for (AppIo ioIn : group.getIos()) {
                String eventName = group.hasFunction() ? " eventName=\"" + ioIn.getEventName() + "\"" : "";
                infoScript.add(MessageFormat.format("-- IO: parent=\"{0}\" type=\"{1}\" minVersion=\"{2}\"{3}", group.getName(), ioIn.getType(), ioIn.getMinVersion(), eventName));
            }
        }
        infoScript.add("-- End Info");
        infoScript.add("");
        infoScript.add("-- Start Init");
        infoScript.add(inst.getName() + "={}");

        // Array tables are created for all variables and groups before any table.insert below
        // fills them.
        for (AppVariable var : inst.getAppInterface().getVariables()) {
            if (var.isArray()) {
                infoScript.add(inst.getName() + "." + var.getName() + "={}");
            }
        }
        for (AppIoGroup group : inst.getAppInterface().getIoGroups()) {
            if (group.isArray()) {
                infoScript.add(inst.getName() + "." + group.getName() + "={}");
            }
        }
        // Values are inserted as raw Lua text, without quoting, so each value must already be a
        // valid Lua expression.
        for (AppVariable var : inst.getAppInterface().getVariables()) {
            if (var.isArray()) {
                for (String val : var.getValues()) {
                    infoScript.add("table.insert(" + inst.getName() + "." + var.getName() + ", " + val + ")");
                }
            } else {
                infoScript.add(inst.getName() + "." + var.getName() + " = " + var.getValue());
            }
        }

        for (AppIoGroup group : inst.getAppInterface().getIoGroups()) {
            if (group.isArray()) {
                for (AbstractInputOutput ioIn : group.getOutputs()) {
                    infoScript.add(MessageFormat.format("table.insert({0}.{1}, {2})", inst.getName(), group.getName(), ioIn.getNameOnCLU()));
                }
            } else {
                infoScript.add(inst.getName() + "." + group.getName() + " = " + group.getOutput().getNameOnCLU());
            }
            // For each output IO of a group with a function, the event name comes from the group's
            // AppIo entries of the same type. The loop does not break, so the last match wins;
            // with no match, the empty name is looked up. The registered handler runs execute on
            // the IO's CLU with the text "<app>:<function>();".
            if (group.hasFunction()) {
                for (AbstractInputOutput ioOut : group.getOutputs()) {
                    String eventName = "";
                    for (AppIo anIn : group.getIos()) {
                        if (anIn.getType().equals(ioOut.getType())) {
                            eventName = anIn.getEventName();
                        }
                    }
                    IfModuleObject ifModuleObject = CLUIOMInterface.getInstance().getModuleObject(ioOut);
                    String eventId = ifModuleObject.getEvent(eventName).getId();
                    infoScript.add(MessageFormat.format("{0}:add_event({1}, {2}:execute({3}, \"{4}:{5}();\"))", ioOut.getNameOnCLU(), eventId, ioOut.getClu().getNameOnCLU(), id, inst.getName(), group.getFunction()));
                }
            }
        }
        infoScript.add("-- End Init");
        infoScript.add("");
        infoScript.add("-- Start SourceCode");
        // The Lua source, as returned by replaceAppPrefix, follows the Start SourceCode marker.
        infoScript.add(ApplicationUtils.replaceAppPrefix(inst));
        return infoScript;
    }

    /**
     * Active modules are never listed. An inactive module is listed when CommandHelper.isUnused
     * holds for every one of its IOs, checked against the module's own IO set. An inactive module
     * with no IOs is listed too, because the loop never clears the flag.
     */
    private static List<InputOutputDefinition> unsupportedModules(CLU profile) {
        List<InputOutputDefinition> unsupportedModules = new LinkedList<>();
        for (InputOutputDefinition module : profile.getModulesList()) {
            if (module.isActive())
                continue;

            boolean allIoSupported = true;

            List<AbstractInputOutput> ios = profile.getModuleIoList(module.getModuleID());
            for (AbstractInputOutput io : profile.getModuleIoList(module.getModuleID())) {
                if (!CommandHelper.isUnused(profile, io.getName(), new HashSet<>(ios))) {
                    allIoSupported = false;
                    break;
                }
            }
            if (allIoSupported) {
                unsupportedModules.add(module);
            }
        }
        return unsupportedModules;
    }

    /**
     * Matching is case-insensitive. The three known keys map to 0, 1 and 2, and anything else
     * gives -1.
     */
    private static int moduleTypeId(String module) {
        if (module.toUpperCase().equals(LOCAL_CLU_TYPE)) {
            return 0;
        }
        if (module.toUpperCase().equals(REMOTE_CLU_TYPE)) {
            return 1;
        }
        if (module.toUpperCase().equals(MODULE_TYPE)) {
            return 2;
        }
        return -1;
    }

    /**
     * Event id "0" marks CLU events whose commands go into OnInit. OnInit itself is registered
     * with add_event(0, ...).
     */
    protected static String noEventId() {
        return "0";
    }
}
