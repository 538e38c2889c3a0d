/*
 * Parses one OML expression such as `CLU1->Lamp->Switch(1)`, `CLU1->Temp += 1` or `CLU1->Value >
 * 0` into its CLU name, optional object name, feature or function name, parameters and surrounding
 * text. Quoted literals are first swapped for numbered tokens so that arrows, commas and brackets
 * inside them cannot disturb parsing, and the public getters swap the literals back. The CLU is
 * resolved on each call, first through ObjectManagerModel and then through TreeModel containers.
 * Static helpers list every known command for completion, read numeric min/max ranges from the CLU
 * interface description, and pack feature references into size-limited `SYSTEM:clientRegister`
 * calls.
 */
package pl.peldelia.om.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Logger;

import pl.peldelia.om.cluInterface.CLUIOMInterface;
import pl.peldelia.om.cluInterface.IfCluType;
import pl.peldelia.om.cluInterface.IfFeature;
import pl.peldelia.om.cluInterface.IfInterface;
import pl.peldelia.om.cluInterface.IfMethod;
import pl.peldelia.om.cluInterface.MethodCallType;
import pl.peldelia.om.cluInterface.ModuleInterface;
import pl.peldelia.om.exceptions.UnsupportedCLUException;
import pl.peldelia.om.exceptions.UnsupportedNameInInterfacesBase;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.iomodules.Input;
import pl.peldelia.om.model.iomodules.Output;
import pl.peldelia.om.model.service.ObjectManagerModel;
import pl.peldelia.om.model.service.TreeModel;
import pl.peldelia.om.model.types.OMLCommandType;
import pl.peldelia.om.model.types.ObjectType;
import pl.peldelia.om.model.types.ParamTypes;
import pl.peldelia.om.model.types.RestrictionTypes;
import pl.peldelia.om.scripts.lua.preprocessing.OMLtoLUA;
import pl.peldelia.om.utils.SortComparators;

public class OMLCommand implements Serializable
{
	private static final long serialVersionUID = -5175275433220940906L;
	
	/**
	 * Wraps a literal's position in the literal list, so the first quoted string becomes `#0#`,
	 * the second `#1#`, and so on.
	 */
	private static final String TOKEN_SIGN = "#";
	
	private String cluName;
	private String featureName;
	private String cluObjectName;
	private String callFunctionName;
	/**
	 * Starts empty rather than null so that getTextBefore and getTextAfter still return text when
	 * parsing stops early on input without "->".
	 */
	private String textBefore = "";
	private String textAfter = "";
	/**
	 * For a plain `=` this is the assigned value; for `+=`, `-=`, `*=` or `/=` parse rewrites it
	 * into the whole expression, e.g. `CLU1->Temp` + `+` + `1`.
	 */
	private String featureSetValue;
	/**
	 * Holds parameters in token form; for a setter it is a single-element list with the right-hand
	 * value.
	 */
	private List<String> callParams;
	/**
	 * Stays null when the text has no "->", since parse returns before choosing a type.
	 */
	private OMLCommandType type;
	
	/**
	 * Kept verbatim so isLogicalValid and toString can work from the unmodified input.
	 */
	private final String oryginal;
	private final String oryginalWithoutStrings;
	/**
	 * Indexed by token number, and each entry keeps its enclosing quote characters.
	 */
	private final List<String> stringsOccures = new LinkedList<String>();
	private static Logger log = Logger.getLogger(OMLCommand.class);
	

	/**
	 * Tokenizing has to happen before parse, or a comma or ")" inside a string literal would split
	 * parameters or end the value scan too early.
	 */
	public OMLCommand(String cmd)
	{
		this.oryginal = new String(cmd);
		cmd = createStringOccureTokens(cmd);
		this.oryginalWithoutStrings = new String(cmd);
		parse(cmd);
	}
	
	private void parse(String cmd)
	{
		if(!isValid(cmd))
			return;
		
		// The first match is taken as the command; everything before it in the text is kept as
		// textBefore.
		String commandOccure = findFirstCommandOccure(cmd);
		int commandIndex = cmd.indexOf(commandOccure);
		textBefore = cmd.substring(0, commandIndex);
		// Splitting decides the form: `A->B` gives two parts (no object), `A->B->C` gives three,
		// with the middle part as the object name.
		String split[] = commandOccure.split("->");
		boolean cluObjectName  = (split.length > 2) ? true : false;
		// For `x = CLU1->Lamp->Switch(1)`, commandOccure is `CLU1->Lamp->Switch`, textBefore is `x
		// = ` and after is `(1)`.
		String after = cmd.substring(commandIndex+commandOccure.length()).trim();
		cluName = split[0];
		if(cluObjectName)
			this.cluObjectName = split[1];
		//Case invoke
		if(!(after.isEmpty()) && after.charAt(0) == '(')
		{
			this.type = OMLCommandType.INVOKE;
			this.callFunctionName = split[split.length -1];
			// Index 1 of the result is the matching closing bracket in `after`, used to cut
			// textAfter.
			Integer parametersTextPos[] = getTextPositionsBeetwenBrackets(after);
			// The leading '(' is dropped; the splitter stops at the first unmatched ')'.
			this.callParams = getParametersSeparateComma(after.substring(1));
			// The type and function name must already be set here, because isScriptInvoke checks
			// for INVOKE and looks the script up by callFunctionName.
			if(isScriptInvoke())
			{
				Script script = getCLU().getScriptByName(this.callFunctionName);
				// Pads missing arguments with empty strings so every script parameter has a slot
				// before the reordering below.
				while(script.getParameters().size() > callParams.size())
					callParams.add("");
				
				// Moves each `name=value` argument into the slot of the parameter with that name
				// and strips the prefix. Example: for script parameters (a, b) and call `(b=2,
				// 1)`, the list starts as ["b=2","1"]; for b, index 0 is swapped with index 1,
				// giving ["1","b=2"], and then slot 1 becomes "2".
				for(int i=0; i<script.getParameters().size(); i++)
				{
					ScriptParameter param = script.getParameters().get(i);
					String param_name = param.getName();
					for(int j=0; j<callParams.size();j++)
					{
						String cp = callParams.get(j);
						if(cp.startsWith(param_name+"="))
						{
							Collections.swap(callParams, j, i);
							String v = callParams.get(i).substring((param_name+"=").length());
							callParams.set(i, v);
							break;
						}
					}
				}
			}
			// When no closing bracket exists, positions[1] stays -1, so textAfter becomes the
			// whole of `after`, including the '('.
			this.textAfter = after.substring(parametersTextPos[1]+1);
		}
		//Case set operation
		else if(after.matches("\\s*[\\+\\-\\*/]?=\\s*.+") && !after.matches("\\s*[=<>~]=\\s*.+") )
		{
			this.type = OMLCommandType.SETTER;
			this.featureName = split[split.length -1];
			// The first '=' splits the operator from the value, so for `+= 1` the operator part is
			// `+` and the value part is `1`.
			int eqIndex = after.indexOf("=");
			String featurePart = after.substring(0, eqIndex).trim();
			String valuePartCutTextAfter = after.substring(eqIndex+1).trim();
			int bracets = 0;
			int i;
			// Cuts the value at the first unmatched ')', so for `= max(1,2)) end` the value is
			// `max(1,2)` and textAfter is `) end`.
			for(i=0;i<valuePartCutTextAfter.length();i++)
			{
				char c = valuePartCutTextAfter.charAt(i);
				if(c == '(')
					bracets++;
				else if(c == ')')
					bracets--;
				if(bracets < 0)
					break;
			}
			this.featureSetValue = valuePartCutTextAfter.substring(0, i);
			this.callParams = new LinkedList<String>();
			// callParams gets the bare value before featureSetValue is rewritten for compound
			// operators, so it never contains the operator.
			callParams.add(featureSetValue);
			if(!featurePart.isEmpty())
				this.featureSetValue = commandOccure + featurePart + featureSetValue;
			this.textAfter = valuePartCutTextAfter.substring(i);
		}
		//Case other (just value return)
		else
		{
			this.type = OMLCommandType.GETTER;
			this.featureName = split[split.length -1];
			this.textAfter = after;
		}
	}
	
	//(aasd, {sada:,dasda}, )
	private List<String> getParametersSeparateComma(String parameter)
	{
		List<String> parameters = new LinkedList<String>();
		int bracets = 0;
		boolean insideTable = false;
		int i;
		for(i=0; i<parameter.length(); i++)
		{
			char c = parameter.charAt(i);
			if(c == '(')
				bracets++;
			else if(c == ')')
				bracets--;
			else if(c == '{')
				insideTable = true;
			else if(c == '}')
				insideTable = false;
			else if(c == ',' && bracets == 0 && !insideTable)
			{
				String part = parameter.substring(0, i).trim();
				parameters.add(part);
				parameter = parameter.substring(i+1).trim();
				i = -1;
				// After a trailing comma the remainder is just ")", and i = 0 makes the final add
				// contribute an empty parameter.
				if(")".equals(parameter))
				{
					i = 0;
					break;
				}
			}
			if(bracets < 0)
				break;
		}
		// Without a closing bracket the loop ends at the string length, so the whole remainder
		// becomes the last parameter.
		parameters.add(parameter.substring(0,i));
		return parameters;
	}
	
	/**
	 * Returns the index just after the first '(' and the index of its matching ')', with -1 for
	 * whichever is not found; `(a(b))x` gives [1, 5].
	 */
	private Integer[] getTextPositionsBeetwenBrackets(String cmd)
	{
		int bracets = 0;
		Integer[] positions = new Integer[]{-1,-1};
		for(int i=0; i<cmd.length(); i++)
		{
			char c = cmd.charAt(i);
			if(positions[0] == -1)
			{
				if(c == '(')
					positions[0] = i+1;
			}
			else
			{
				if(c == '(')
					bracets++;
				else if(c == ')')
					bracets--;
				if(bracets < 0)
				{
					positions[1] = i;
					break;
				}
			}
		}
		return positions;
	}
	
	private boolean isValid(String cmd)
	{
		if(cmd == null || cmd.isEmpty() || !cmd.contains("->"))
			return false;
		return true;
	}
	
	/**
	 * Checks the untokenized text, so a "->" that appears only inside a string literal also counts
	 * here.
	 */
	private boolean isValid()
	{
		return isValid(oryginal);
	}
	
	private String findFirstCommandOccure(String cmd)
	{
		if(cmd.indexOf("->") == -1)
			return null;
		// The pattern tries the three-part form (whose last name may end in '%') before the
		// two-part form. findInLine searches only up to the next line separator.
		Scanner in = new Scanner(cmd);
		in.findInLine("(\\w+)->" + 
					  "((\\w+)->(\\w+\\%?)|(\\w+))");
		try
		{
			return in.match().group(0);
		}
		catch(IllegalStateException e)
		{
			return cmd;
		}
		finally
		{
			in.close();
		}
	}
	
	/**
	 * Looks up a CLU by name first. Otherwise cluName is treated as a container name, and the CLU
	 * is the one owning the container child named cluObjectName, whether that child is an I/O
	 * module or a periphery. Nothing is cached, so each call repeats the lookups.
	 */
	public CLU getCLU()
	{
		ObjectManagerModel omm = ObjectManagerModel.getInstance();
		CLU clu = omm.getCluByName(cluName);
		if(clu != null)
			return clu;
		TreeModel tm = TreeModel.getInstance();
		TreeObject containerObject = tm.getObjectByName(cluName, ObjectType.CONTAINER);
		if(containerObject == null)
			return null;
		TreeObject containerChild = containerObject.getChildWithName(cluObjectName);
		if(containerChild != null && containerChild.getSpecificObject() instanceof AbstractInputOutput)
			return ((AbstractInputOutput)containerChild.getSpecificObject()).getClu();
		if(containerChild != null && containerChild.getSpecificObject() instanceof PeripheryCLU)
			return ((PeripheryCLU)containerChild.getSpecificObject()).getClu();
		return null;
	}
	
	/**
	 * Returns null for two-part commands. On the resolved CLU, an I/O module with the object name
	 * is preferred over a periphery with the same name.
	 */
	public ISpecificTreeObject getCLUObject()
	{
		if(this.cluObjectName == null)
			return null;
		CLU clu = getCLU();
		if(clu == null)
			return null;
		AbstractInputOutput io = clu.getIoByName(cluObjectName);
		if(io != null)
			return io;
		PeripheryCLU periphery = clu.getPeripheryByName(cluObjectName);
		return periphery;
	}
	
	public String getCLUObjectNameOnCLU()
	{
		ISpecificTreeObject object = getCLUObject();
		if(object == null)
			return null;
		if(object instanceof AbstractInputOutput)
			return ((AbstractInputOutput)object).getNameOnCLU();
		if(object instanceof PeripheryCLU)
			return ((PeripheryCLU)object).getNameOnCLU();
		return null;
	}
	
	/**
	 * True only for invokes whose function name is a script on the resolved CLU.
	 */
	public boolean isScriptInvoke()
	{
		if(this.type != OMLCommandType.INVOKE)
			return false;
		CLU clu = getCLU();
		if(clu == null)
			return false;
		if(clu.getScriptByName(this.callFunctionName) != null)
			return true;
		return false;
	}
	
	/**
	 * Applies only to setters and getters; true when the resolved CLU has a user-defined feature
	 * with this feature name.
	 */
	public boolean isUserFeatureRefer()
	{
		if((this.type == OMLCommandType.INVOKE) || (this.featureName == null))
			return false;
		CLU clu = getCLU();
		if(clu == null)
			return false;
		if(clu.getDefinedFeatureByName(this.featureName) != null)
			return true;
		return false;
	}
	
	/**
	 * Re-parses the original text and runs it through the Lua translation; any exception makes the
	 * command invalid, and the translated result is discarded.
	 */
	public boolean isLogicalValid()
	{
		if(!isValid())
			return false;
		boolean valid = true;
		try
		{
			OMLtoLUA.translateExpression(new OMLCommand(oryginal));
		}
		catch(Exception e)
		{
			valid = false;
		}
		return valid;
	}
	
	/**
	 * Replaces literals from left to right with `#n#` tokens. `delta` records how much shorter the
	 * text has become, so the indices found in the unmodified text still line up. Example: in
	 * `A->B("hello", "x")` the literals span [5,12) and [14,17). `"hello"` (7 chars) becomes `#0#`
	 * (3 chars), so delta = 4, and the second literal is read at [10,13). An empty literal `""`
	 * makes delta negative, because its token is longer.
	 */
	private String createStringOccureTokens(String cmd)
	{
		List<Integer[]> commandOccures = getStringsOccursList(cmd);
		int delta = 0;
		int number = 0;
		for(Integer[] occure : commandOccures)
		{
			int sPtr = occure[0];
			int ePtr = occure[1];
			String value = cmd.substring(sPtr - delta, ePtr - delta);
			stringsOccures.add(value);
			String valueToken = TOKEN_SIGN + number + TOKEN_SIGN;
			String before = cmd.substring(0, sPtr - delta);
			String after = cmd.substring(ePtr - delta);
			cmd = before + valueToken + after;
			delta += value.length() - valueToken.length();
			number++;
		}
		return cmd;
	}
	
	/**
	 * Restores tokens in number order. `#1#` cannot match inside `#10#`, because the next
	 * character there is '0' and not '#'.
	 */
	public String restoreStrings(String cmd)
	{
		int number = 0;
		for(String value : this.stringsOccures)
		{
			String valueToken = TOKEN_SIGN + number + TOKEN_SIGN;
			cmd = cmd.replace(valueToken, value);
			number++;
		}
		return cmd;
	}
	
	/**
	 * Pairs an opening quote only with the same quote character, so `"it's"` stays one literal. A
	 * literal that is never closed is not recorded. The end index is exclusive and includes the
	 * closing quote.
	 */
	private List<Integer[]> getStringsOccursList(String cmd)
	{
		List<Integer[]> list = new LinkedList<Integer[]>();
		int startIndex = -1;
		char startChar = 0;
		for(int i=0; i<cmd.length(); i++)
		{
			if(isQuoteOccure(cmd, i))
			{
				if(startIndex == -1)
				{
					startChar = cmd.charAt(i);
					startIndex = i;
				}
				else if(startChar == cmd.charAt(i))
				{
					Integer[] occure = {startIndex, i+1};
					list.add(occure);
					startIndex = -1;
					startChar = 0;
				}
			}
		}
		return list;
	}
	
	/**
	 * A quote is escaped when an odd number of backslashes directly precedes it: `\"` is escaped,
	 * while `\\"` is a real quote.
	 */
	private boolean isQuoteOccure(String cmd, int ptr)
	{
		if(isQuoteChar(cmd.charAt(ptr)))
		{
			if(ptr <= 0)
				return true;
			int backslashCount = 0;
			// count the backslashes directly preceding the quote
			while(ptr > 0 && cmd.charAt(ptr-1) == '\\')
			{
				backslashCount++;
				ptr--;
			}
			if(backslashCount%2 == 0)
				return true;
			return false;
		}
		else
			return false;
	}
	
	private boolean isQuoteChar(char c)
	{
		if(c == '"' || c == '\'')
			return true;
		return false;
	}

	public String getCluName()
	{
		return cluName;
	}

	public String getFeatureName()
	{
		return featureName;
	}

	public String getCluObjectName()
	{
		return cluObjectName;
	}

	public String getCallFunctionName()
	{
		return callFunctionName;
	}

	/**
	 * Text given through setTextBefore or setTextAfter is also run through restoreStrings, so any
	 * `#n#` in it is replaced by this command's literals.
	 */
	public String getTextBefore()
	{
		return restoreStrings(textBefore);
	}

	public String getTextAfter()
	{
		return restoreStrings(textAfter);
	}
	
	public void setTextBefore(String textBefore)
	{
		this.textBefore = textBefore;
	}

	public void setTextAfter(String textAfter)
	{
		this.textAfter = textAfter;
	}

	public String getFeatureSetValue()
	{
		if(featureSetValue == null)
			return null;
		return restoreStrings(featureSetValue);
	}
	
	/**
	 * Returns a new list of restored values; changing it does not affect the command's own
	 * parameters.
	 */
	public List<String> getCallParams()
	{
		if(callParams == null)
			return null;
		List<String> calls = new LinkedList<String>();
		for(String param : callParams)
			calls.add(restoreStrings(param));
		return calls;
	}

	public OMLCommandType getType()
	{
		return type;
	}

	public String getOryginal()
	{
		return oryginal;
	}
	
	public String getOryginalWithoutStrings()
	{
		return oryginalWithoutStrings;
	}
	
	/**
	 * Returns the internal list itself, still with its quote characters.
	 */
	public List<String> getStringsOccures()
	{
		return stringsOccures;
	}

	/**
	 * Keeps entries that extend the filter prefix but are not exactly equal to it. The first flag
	 * is passed on as onlyReadable.
	 */
	public static List<String> getAllOMLHeaderCommands(boolean value, boolean includeHidden, String filter)
	{
		List<String> result = new LinkedList<String>();
		List<String> all = getAllOMLHeaderCommands(value, includeHidden);
		for(String item : all)
		{
			if(item.startsWith(filter) && !item.equals(filter))
				result.add(item);
		}
		return result;
	}
	
	/**
	 * Builds the list in this order for each CLU: embedded features, sorted user-defined features,
	 * methods, sorted scripts, then modules and peripheries in the CLU's sorted order. After that
	 * it adds Input and Output children of root containers, with containers and children both
	 * sorted. With onlyReadable set, methods without a return type are left out and no scripts are
	 * listed.
	 */
	public static List<String> getAllOMLHeaderCommands(boolean onlyReadable, boolean withAdditional)
	{
		List<String> commandList = new LinkedList<String>();
		ObjectManagerModel omModel = ObjectManagerModel.getInstance();
		
		for(TreeObject cluObject : omModel.getAllCluObjectList(false, false, true))
		{
			CLU clu = (CLU)cluObject.getSpecificObject();
			for(AbstractFeature feature : clu.getEmbeddedFeatures())
				commandList.add(clu.getName()+"->"+feature.getName());
			List<String> list = new LinkedList<String>();
			for(AbstractFeature feature : clu.getDefinedFeaturesList())
				list.add(clu.getName()+"->"+feature.getName());
			Collections.sort(list, SortComparators.STRINGS);
			commandList.addAll(list);
			for(MethodSignature method : clu.getMethods())
			{
				if(onlyReadable && method.getReturnType() == null)
					continue;
				commandList.add(clu.getName()+"->"+method.getName()+"()");
			}
			List<String> scriptsList = new LinkedList<String>();
			for(Script script : clu.getScripts(false))
			{
				if(onlyReadable)
					continue;
				scriptsList.add(script.getAccessPath());
			}
			Collections.sort(scriptsList, SortComparators.STRINGS);
			commandList.addAll(scriptsList);
			List<String> periphieryList = new LinkedList<String>();
			for(ISpecificTreeObject module : clu.getSortedModulesAndPeripheries(false))
			{
				if(module instanceof AbstractInputOutput)
				{
					AbstractInputOutput io = (AbstractInputOutput)module;
					for(AbstractFeature feature : io.getEmbeddedFeatures())
						periphieryList.add(io.getAccessPath()+"->"+feature.getName());
					for(MethodSignature method : io.getMethods())
					{
						if(onlyReadable && method.getReturnType() == null)
							continue;
						// Only I/O module methods get filled-in sample arguments; periphery, CLU
						// and container methods end in a bare "()".
						String command = io.getAccessPath()+"->"+method.getName()+"(";
						String r = getDefaultValuesForCommand(method.getParameters());
						command+= r+")";
						periphieryList.add(command);
					}
				}
				else if(module instanceof PeripheryCLU)
				{
					PeripheryCLU periphery = (PeripheryCLU)module;
					for(AbstractFeature feature : periphery.getEmbeddedFeatures())
						periphieryList.add(periphery.getAccessPath()+"->"+feature.getName());
					for(MethodSignature method : periphery.getMethods())
					{
						if(onlyReadable && method.getReturnType() == null)
							continue;
						periphieryList.add(periphery.getAccessPath()+"->"+method.getName()+"()");
					}
				}
			}
			commandList.addAll(periphieryList);
		}
		
		TreeObject rootTree = TreeModel.getInstance().getRootTree();
		List<TreeObject> containers = rootTree.getChildsWithType(ObjectType.CONTAINER);
		Collections.sort(containers, SortComparators.TREE_OBJECTS);
		for(TreeObject container : containers)
		{
			List<TreeObject> containerObjects = container.getChildren();
			Collections.sort(containerObjects, SortComparators.TREE_OBJECTS);
			for(TreeObject containerObject : containerObjects)
			{
				ISpecificTreeObject stObject = containerObject.getSpecificObject();
				if(stObject instanceof Input || stObject instanceof Output)
				{
					AbstractInputOutput io = (AbstractInputOutput)stObject;
					for(AbstractFeature feature : io.getEmbeddedFeatures())
						commandList.add(io.getAccessPath()+"->"+feature.getName());
					for(MethodSignature method : io.getMethods())
					{
						if(onlyReadable && method.getReturnType() == null)
							continue;
						commandList.add(io.getAccessPath()+"->"+method.getName()+"()");
					}
				}
			}
		}
		return commandList;
	}
	
	/**
	 * Joins one default per parameter with commas; e.g. a parameter restricted to ["On","Off"]
	 * followed by a numeric parameter gives `On,0`.
	 */
	private static String getDefaultValuesForCommand(List<ScriptParameter> params)
	{
		String result = "";
		if(params == null || params.isEmpty())
			return result;
		for(int i=0; i<params.size(); i++)
		{
			result += (i>0) ? "," : "";
			if(params.get(i) instanceof MethodParametrizedParameter)
			{
				MethodParametrizedParameter mp = (MethodParametrizedParameter)params.get(i);
				result += getDefaultValuesForCommand(mp);
			}
			else
				result += getDefaultValuesForCommand(params.get(i));
		}
		return result;
	}
	
	/**
	 * Uses the first restriction value when present, otherwise "0" for numbers, and otherwise an
	 * empty string.
	 */
	private static String getDefaultValuesForCommand(ScriptParameter param)
	{
		String result = "";
		ParamTypeDescriptor type = param.getType();
		if(type != null && type.getRestrictionValues() != null)
			result += type.getRestrictionValues()[0];
		else if(type != null && type.getParamType().equals(ParamTypes.NUMBER))
			result += 0;
		return result;
	}
	
	/**
	 * Uses the first parametrization's value, or an empty string when there is none.
	 */
	private static String getDefaultValuesForCommand(MethodParametrizedParameter param)
	{
		String result = "";
		List<MethodParametrizedParameter.Parametrization> p = param.getParametrizations();
		if(p != null && !p.isEmpty())
			result = p.get(0).getValue();
		return result;
	}

	/**
	 * Returns [min, max] as strings, or null. Two-part commands are checked against the CLU's own
	 * interface and three-part commands against the object's module interface.
	 */
	public static String[] getFeatureRangeInCommandIfExists(OMLCommand cmd)
	{
		CLU clu = cmd.getCLU();
		if(clu == null)
			return null;
		if(cmd.getCluObjectName() == null)
			return getOMFeatureRangeInCommandIfExists(cmd);
		else
			return getOMObjectFeatureRangeInCommandIfExists(cmd);
	}
	
	private static String[] getOMFeatureRangeInCommandIfExists(OMLCommand cmd)
	{
		CLU clu = cmd.getCLU();
		IfInterface cluInterface;
		try
		{
			cluInterface = CLUIOMInterface.getInstance().getInterface(clu);
		}
		catch (UnsupportedCLUException e)
		{
			log.warn("Trying get min and max restriction range for unsupported CLU command", e);
			return null;
		}
		// The interface description is consulted first; a user-defined numeric feature is used
		// only when that yields nothing, and it needs at least two restriction values.
		String result[] = getMinMaxFromFeatureOrMethod(cmd, cluInterface);
		if(result == null)
		{
			DefinedFeature feature = clu.getDefinedFeatureByName(cmd.getFeatureName());
			if(feature != null && feature.getType().getParamType() == ParamTypes.NUMBER)
			{
				String ranges[] = feature.getType().getRestrictionValues();
				if(ranges != null && ranges.length > 1)
					result = ranges;
			}
		}
		return result;
	}
	
	/**
	 * The caller has already checked that the CLU is non-null. An I/O module name takes precedence
	 * over a periphery name, and a periphery's interface is found through its type name on the CLU
	 * type.
	 */
	private static String[] getOMObjectFeatureRangeInCommandIfExists(OMLCommand cmd)
	{
		CLU clu = cmd.getCLU();
		ModuleInterface moduleIntface = null;
		AbstractInputOutput io = clu.getIoByName(cmd.getCluObjectName());
		PeripheryCLU periphery = clu.getPeripheryByName(cmd.getCluObjectName());
		if(io != null)
			moduleIntface = CLUIOMInterface.getInstance().getModuleObject(io);
		else if(periphery != null)
		{
			IfCluType cluType;
			try
			{
				cluType = CLUIOMInterface.getInstance().getClu(clu);
			}
			catch (UnsupportedCLUException e)
			{
				log.warn("Trying get min and max restriction range for unsupported CLU command", e);
				return null;
			}
			moduleIntface = cluType.getModuleInterface(periphery.getTypeName());
			if(moduleIntface == null)
			{
				log.warn("Trying get min and max restriction range for unknown periphery");
				return null;
			}
		}
		if(moduleIntface == null)
			return null;
		return getMinMaxFromFeatureOrMethod(cmd, moduleIntface);
	}

	/**
	 * A method is matched by function name, which is null for setters and getters. A SET-type
	 * method is replaced by the feature it writes, so its range comes from the feature. Otherwise
	 * the feature is matched by name, and the last match wins.
	 */
	private static String[] getMinMaxFromFeatureOrMethod(OMLCommand cmd, IfInterface moduleInterface)
	{
		IfMethod method = null;
		IfFeature feature = null;
		for(IfMethod methodIf : moduleInterface.getMethods())
		{
			if(methodIf.getName().equals(cmd.getCallFunctionName()))
			{
				method = methodIf;
				break;
			}
		}
		if(method != null && method.getCallType() == MethodCallType.SET)
		{
			feature = method.getFeature();
			method = null;
			if(feature == null)
				log.warn("Method which settings value to feature does no have a feature. Command: "+cmd);
		}
		if(feature == null)
		{
			for(IfFeature feat : moduleInterface.getFeatures())
			{
				if(feat.getName().equals(cmd.getFeatureName()))
					feature = feat;
			}
		}
		if(method != null)
		{
			if(method.getParameters().isEmpty())
				return null;
			// For a method, only the first parameter's numeric restriction is used, and it needs
			// at least two values.
			ParamTypeDescriptor paramType = method.getParameters().get(0).getType();
			if(paramType.getParamType() == ParamTypes.NUMBER  )
			{
				String[] range = paramType.getRestrictionValues();
				if(range != null && range.length > 1)
					return range;
			}
		}
		else if(feature != null && feature.getType() == ParamTypes.NUMBER)
		{
			if(feature.getRestrictionType() == RestrictionTypes.RANGE)
			{
				List<?> value = feature.getRestrictionValues();
				if(value == null || value.size() <= 1)
					return null;
				String min = ""+value.get(0);
				String max = ""+value.get(1);
				// Range ends are scaled through the Lua translator's multiplier only when the
				// multiplier differs from 1.
				if(Float.compare(feature.getMultiplier(), 1.0f) != 0)
				{
					min = OMLtoLUA.applyMultiplier(min, feature.getMultiplier());
					max = OMLtoLUA.applyMultiplier(max, feature.getMultiplier());
				}
				String[] ret = new String[]{min, max};
				return ret;
			}
		}
		return null;
	}

	/**
	 * Only getter commands can be registered; other types are logged and skipped, and commands
	 * whose table entry cannot be resolved are dropped before packing.
	 */
	public static List<Pair<Integer, CLUCommand>> buildGroupPoolCLUCommandFromOMLRequests(List<OMLCommand> cmdList, String clientName, int groupId, int packetId, boolean doubleMode)
	{
		if(cmdList.isEmpty())
		{
			log.warn("Can't build command from empty list");
			return new LinkedList<Pair<Integer, CLUCommand>>();
		}
		List<String> features = new LinkedList<String>();
		for(OMLCommand cmd : cmdList)
		{
			if(cmd.getType() != OMLCommandType.GETTER)
			{
				log.warn("Can't grab object or feature name to build pool request from command "+cmd);
				continue;
			}
			String cmdFeature = OMLCommand.getTableFromOMLCommand(cmd);
			if(cmdFeature != null)
				features.add(cmdFeature);
		}
		return buildRegisterCommandFromValues(features, clientName, groupId, packetId, doubleMode);
	}
	
	/**
	 * Returns a user-defined feature as a quoted name without braces. A CLU feature becomes
	 * `{nameOnCLU,index}` and an object feature `{objectNameOnCLU,index}`. When a two-part lookup
	 * fails on an unknown name, the object name alone is used if one is set. Any exception yields
	 * null.
	 */
	public static String getTableFromOMLCommand(OMLCommand cmd)
	{
		String result = null;
		String nameToFind = cmd.getFeatureName();
		try
		{
			ISpecificTreeObject object = cmd.getCLUObject();
			if(cmd.isUserFeatureRefer())
				return "\""+nameToFind+"\"";
			else if(object == null)
			{
				CLU clu = cmd.getCLU();
				IfInterface cluInterface = CLUIOMInterface.getInstance().getInterface(clu);
				try
				{
					int index = cluInterface.getFeatureByName(nameToFind).getIndex();
					result = clu.getNameOnCLU()+","+index;
				}
				catch(UnsupportedNameInInterfacesBase e)
				{
					result = cmd.getCluObjectName();
					if(result == null)
						throw e;
				}
			}
			else if(object != null)
			{
				IfInterface modInterface;
				if(object instanceof AbstractInputOutput)
					modInterface = CLUIOMInterface.getInstance().getModuleObject((AbstractInputOutput)object);
				else
				{
					CLU clu = cmd.getCLU();
					if(clu == null)
						return null;
					IfCluType cluType = CLUIOMInterface.getInstance().getClu(clu);
					modInterface = cluType.getModuleInterface(((PeripheryCLU)object).getTypeName());
				}
				int index = modInterface.getFeatureByName(nameToFind).getIndex();
				result = cmd.getCLUObjectNameOnCLU()+","+index;
			}
		}
		catch(Exception e)
		{
			log.warn("Can't grab io or object feature name from interface to build pool request from command "+cmd, e);
			return null;
		}
		result = "{"+result+"}";
		return result;
	}
	
	/**
	 * Reverses the table form. `{obj}` becomes the object's Value feature on the named CLU, and
	 * `{obj,2}` becomes feature index 2 of the I/O whose on-CLU name is `obj`. A non-numeric index
	 * throws NumberFormatException, and an unknown I/O name returns null.
	 */
	public static OMLCommand getOMLCommand(String pos, String cluChildName) throws NumberFormatException, UnsupportedNameInInterfacesBase
	{
		String parseArr[] = pos.split(",");
		ObjectManagerModel omModel = ObjectManagerModel.getInstance();
		CLU clu = omModel.getCluByName(cluChildName);
		if(parseArr.length == 1)
		{
			String objectName = parseArr[0].substring(1, parseArr[0].length() - 1);
			String command = clu.getAccessPath()+
				"->"+objectName+
				"->"+"Value";
			OMLCommand cmd = new OMLCommand(command);
			return cmd;
		}
		String objectName = parseArr[0].substring(1);
		String featureIndex = parseArr[1].substring(0, parseArr[1].length() - 1);
		AbstractInputOutput io = clu.getIoByNameOnClu(objectName);
		if(io == null)
			return null;
		ModuleInterface ioInterface = CLUIOMInterface.getInstance().getModuleObject(io);
		IfFeature feature = ioInterface.getFeatureByIndex(Integer.valueOf(featureIndex).intValue());
		String pathOfObject = io.getAccessPath();
		String featureName = feature.getName();
		String command = pathOfObject+
				"->"+featureName;
		OMLCommand cmd = new OMLCommand(command);
		return cmd;
	}
	
	//clientRegister("A",1,2,{{12,0}, {1,0}, {2,0}});
	public static List<Pair<Integer, CLUCommand>> buildRegisterCommandFromValues(List<String> list, String clientName, int groupId, int packetId, boolean doubleMode)
	{
		// The length is checked before each element is appended, so one call can run past 1300
		// characters by a single element.
		int limit = 1300;
		if(list.isEmpty())
		{
			log.warn("Can't build command from empty list");
			return new LinkedList<Pair<Integer, CLUCommand>>();
		}
		List<Pair<Integer, CLUCommand>> commandList = new LinkedList<Pair<Integer, CLUCommand>>();
		StringBuilder b = new StringBuilder();
		// `packetId` is incremented locally for each new call, so consecutive calls get
		// consecutive packet numbers and the caller's value is unchanged. Example:
		// ["{a,1}","{b,2}"] with client "A", group 1 and packet 2 gives
		// `SYSTEM:clientRegister("A",1,2,{{a,1},{b,2}})`.
		b.append("SYSTEM:clientRegister(\"")
		.append(clientName)
		.append("\",")
		.append(String.valueOf(groupId))
		.append(",")
		.append(String.valueOf(packetId++))
		.append(",")
		.append("{");
		
		int partCount = 0;
		for(String ele : list)
		{
			if(b.length() > limit)
			{
				// Removes the trailing comma before closing the table; the pair records how many
				// entries the call holds.
				StringBuilder cutSb = b.deleteCharAt(b.length()-1);
				cutSb.append("})");
				commandList.add(new ImmutablePair<Integer, CLUCommand>(partCount, new CLUCommand(cutSb.toString())));
				b = new StringBuilder();
				b.append("SYSTEM:clientRegister(\"")
				.append(clientName)
				.append("\",")
				.append(String.valueOf(groupId))
				.append(",")
				.append(String.valueOf(packetId++))
				.append(",")
				.append("{");
				partCount = 0;
			}
			partCount++;
			b.append(ele)
			.append(",");
		}
		if(partCount > 0)
		{
			StringBuilder cutSb = b.deleteCharAt(b.length()-1);
			cutSb.append("})");
			commandList.add(new ImmutablePair<Integer, CLUCommand>(partCount, new CLUCommand(cutSb.toString())));
		}
		return commandList;
	}
	
	@Override
	public String toString()
	{
		return (this.oryginal != null) ? this.oryginal : "";
	}
	
	/**
	 * Strips only a surrounding pair of double quotes; a lone `"` and single-quoted text are
	 * returned unchanged.
	 */
	public static String deleteFirstAndLastQuotation(String str)
	{
		if(str == null || str.isEmpty())
			return str;
		char first = str.charAt(0);
		char last = str.charAt(str.length()-1);
		if('"' == first && '"' == last && str.length() > 1)
			return str.substring(1, str.length()-1);
		else
			return str;
	}
	
	/**
	 * Compares the tokenized text, so commands that differ only inside their string literals are
	 * equal.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(obj == this)
			return true;
		if(obj == null || obj.getClass() != this.getClass())
			return false;
		OMLCommand cmd = (OMLCommand)obj;
		return this.oryginalWithoutStrings.equals(cmd.getOryginalWithoutStrings());
	}
}
