package pl.peldelia.om.editors.params;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import pl.peldelia.Messages;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.DefinedFeature;
import pl.peldelia.om.model.Event;
import pl.peldelia.om.model.MethodSignature;
import pl.peldelia.om.model.ParamTypeDescriptor;
import pl.peldelia.om.model.Script;
import pl.peldelia.om.model.ScriptParameter;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.types.ParamTypes;
import pl.peldelia.om.model.types.RestrictionTypes;
import pl.peldelia.om.validation.ValidationResult;

/**
 * Editor of one value of a command: a parameter of a called method, the value set to a user
 * feature or the value compared in a condition. The value is typed or chosen from a list (the
 * values of a boolean or enumerated type, the script's parameters, the event's arguments
 * "args[n]", the CLU's user features) and checked against its ParamTypeDescriptor.
 * {@link #getValue()} gives it as OML: a string in quotes, an argument reference as a quoted
 * "args[n]", references to features and parameters as they are.
 */
public class ParamEditor {

	private static final Pattern ARGUMENT = Pattern.compile("args\\[\\d+\\]");

	/** Composite the editor's widgets are created in. */
	protected final Composite container;
	protected final TreeObject owner;
	private final MethodSignature signature;
	private final Event event;
	private final TreeObject cluObject;

	/** Composite sized again (the content of a scrolled composite) when the editor is created. */
	private Composite parent;
	private String paramName = "";
	private ParamTypeDescriptor paramType;
	private List<ParamTypes> expectedTypes;
	private String unit = "";
	private boolean optional;
	private boolean argument;
	private boolean compact;
	private String value = "";

	private Composite composite;
	protected Combo combo;

	/**
	 * Editor of a value that is not a method's parameter (a user feature's value).
	 */
	public ParamEditor(Composite container, TreeObject owner) {
		this(container, owner, null, null, null);
	}

	/**
	 * @param signature
	 *            the method whose parameter or result is edited (its hint is the tooltip)
	 * @param event
	 *            the event the command runs on, or null: its arguments are offered
	 * @param cluObject
	 *            the CLU of the command, or null: its user features are offered
	 */
	public ParamEditor(Composite container, TreeObject owner, MethodSignature signature, Event event, TreeObject cluObject) {
		this.container = container;
		this.owner = owner;
		this.signature = signature;
		this.event = event;
		this.cluObject = cluObject;
	}

	/**
	 * Builds the editor's widgets: the name (with its unit) and the value field.
	 */
	public void create() {
		composite = new Composite(container, SWT.NONE);
		GridLayout layout = new GridLayout(compact ? 2 : 1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		Label label = new Label(composite, SWT.NONE);
		label.setText(unit.isEmpty() ? paramName : paramName + " [" + unit + "]");
		label.setToolTipText(getTooltip());

		combo = new Combo(composite, getComboStyle());
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 140;
		combo.setLayoutData(data);
		combo.setItems(getItems());
		combo.setText(value);
		combo.addModifyListener(e -> value = combo.getText());
		if (parent != null) {
			parent.pack();
		}
	}

	private String getTooltip() {
		StringBuilder tooltip = new StringBuilder();
		if (paramType != null) {
			tooltip.append(paramType.getParamType()).append(' ').append(paramType.getRestrictionValueForLabel());
		}
		if (signature != null && !signature.getHint().isEmpty()) {
			tooltip.append('\n').append(signature.getHint());
		}
		return tooltip.toString().trim();
	}

	protected int getComboStyle() {
		return SWT.DROP_DOWN;
	}

	/**
	 * @return the values offered in the list
	 */
	protected String[] getItems() {
		List<String> items = new ArrayList<String>();
		if (paramType != null && paramType.getParamType() == ParamTypes.BOOLEAN) {
			items.add("true");
			items.add("false");
		} else if (paramType != null && paramType.getRestrictionType() == RestrictionTypes.ENUMERATE && paramType.getRestrictionValues() != null) {
			for (String restrictionValue : paramType.getRestrictionValues()) {
				items.add(restrictionValue);
			}
		}
		items.addAll(getScriptParameterNames());
		if (event != null) {
			for (int i = 0; i < event.getArgList().size(); i++) {
				items.add("args[" + i + "]");
			}
		}
		if (cluObject != null && cluObject.getSpecificObject() instanceof CLU) {
			for (DefinedFeature feature : ((CLU) cluObject.getSpecificObject()).getDefinedFeaturesList()) {
				items.add(cluObject.getName() + "->" + feature.getName());
			}
		}
		return items.toArray(new String[items.size()]);
	}

	private List<String> getScriptParameterNames() {
		List<String> names = new ArrayList<String>();
		if (owner != null && owner.getSpecificObject() instanceof Script) {
			for (ScriptParameter parameter : ((Script) owner.getSpecificObject()).getParameters()) {
				names.add(parameter.getName());
			}
		}
		return names;
	}

	private String getText() {
		return (combo != null && !combo.isDisposed() ? combo.getText() : value).trim();
	}

	/**
	 * A reference is not checked against the type and not put in quotes.
	 */
	private boolean isReference(String text) {
		return argument || ARGUMENT.matcher(text).matches() || text.contains("->") || getScriptParameterNames().contains(text);
	}

	private boolean isString() {
		return paramType != null && paramType.getParamType() == ParamTypes.STRING;
	}

	private static boolean isQuoted(String text) {
		return text.length() > 1 && text.startsWith("\"") && text.endsWith("\"");
	}

	/**
	 * @return the value as OML, "" when none is given
	 */
	public String getValue() {
		String text = getText();
		if (text.isEmpty()) {
			return "";
		} else if (argument || ARGUMENT.matcher(text).matches()) {
			return "\"" + text + "\"";
		} else if (isString() && !isReference(text) && !isQuoted(text)) {
			return "\"" + text + "\"";
		}
		return text;
	}

	/**
	 * @param value
	 *            the value without the quotes of a string
	 */
	public void setValue(String value) {
		this.value = value != null ? value : "";
		if (combo != null && !combo.isDisposed()) {
			combo.setText(this.value);
		}
	}

	public boolean isValid() {
		return getErrorMessage() == null;
	}

	/**
	 * @return why the value is wrong (after the parameter's name), or null when it is right
	 */
	public String getErrorMessage() {
		String text = getText();
		if (text.isEmpty()) {
			return optional ? null : error(Messages.window_interfaceobject_tooltipNoEnteredValue);
		}
		if (isReference(text)) {
			return null;
		}
		if (paramType == null) {
			boolean expected = expectedTypes == null || expectedTypes.contains(ParamTypes.getTypeForContent(text));
			return expected ? null : error(String.format(Messages.window_interfaceobject_tooltipValueInconsistentWithType, expectedTypes));
		}
		ValidationResult result;
		if (paramType.getParamType() == ParamTypes.TIME_STAMP) {
			result = ParamTypes.isValueCorrect(text, ParamTypes.TIME_STAMP.ordinal()) ? ValidationResult.NO_ERROR : ValidationResult.INVALID_TYPE;
		} else {
			result = ParamTypeDescriptor.validateValue(isString() && isQuoted(text) ? text.substring(1, text.length() - 1) : text, paramType);
		}
		String restriction = paramType.getRestrictionType() != null ? paramType.getRestrictionValueForLabel() : "";
		switch (result) {
		case NO_ERROR:
			return null;
		case NO_VALUE:
			return error(Messages.window_interfaceobject_tooltipNoEnteredValue);
		case OUT_OF_RANGE:
			return error(String.format(Messages.window_interfaceobject_tooltipValueOutOfRangeWithProposition, restriction));
		case INVALID_STRING_LENGTH:
			return error(String.format(Messages.window_interfaceobject_tooltipInvalidTextLengthWithProposition, restriction));
		case INVALID_BOOL_VALUE:
			return error(Messages.window_interfaceobject_tooltipInvalidBoolValue);
		case INVALID_VALUE:
			if (paramType.getRestrictionType() == RestrictionTypes.ENUMERATE) {
				return error(String.format(Messages.window_interfaceobject_tooltipInvalidValueWithProposition, restriction));
			}
			// otherwise not a value of the type
		default:
			return error(String.format(Messages.window_interfaceobject_tooltipValueInconsistentWithType, paramType.getParamType()));
		}
	}

	protected String error(String message) {
		return paramName + ": " + message;
	}

	public void dispose() {
		if (composite != null && !composite.isDisposed()) {
			composite.dispose();
		}
	}

	public boolean isDisposed() {
		return composite == null || composite.isDisposed();
	}

	public void setParent(Composite parent) {
		this.parent = parent;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName != null ? paramName : "";
	}

	public void setParamType(ParamTypeDescriptor paramType) {
		this.paramType = paramType;
	}

	/**
	 * @param expectedTypes
	 *            types a value of unknown type may have; null for any
	 */
	public void setExpectedTypes(List<ParamTypes> expectedTypes) {
		this.expectedTypes = expectedTypes;
	}

	public void setUnit(String unit) {
		this.unit = unit != null ? unit : "";
	}

	/**
	 * @param optional
	 *            an empty value is allowed
	 */
	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	/**
	 * @param argument
	 *            the value is an argument reference "args[n]"
	 */
	public void setArgument(boolean argument) {
		this.argument = argument;
	}

	/**
	 * @param compact
	 *            name and value in one row
	 */
	public void setCompact(boolean compact) {
		this.compact = compact;
	}

	protected boolean isOptional() {
		return optional;
	}
}
