package pl.peldelia.om.editors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.peldelia.Messages;
import pl.peldelia.om.apps.model.AppIoGroup;
import pl.peldelia.om.apps.model.AppVariable;
import pl.peldelia.om.commands.validation.NameValidator;
import pl.peldelia.om.exceptions.IncorrectCluCommandException;
import pl.peldelia.om.model.ApplicationInstance;
import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.DefinedFeature;
import pl.peldelia.om.model.DiagramContainer;
import pl.peldelia.om.model.EmbeddedFeature;
import pl.peldelia.om.model.Event;
import pl.peldelia.om.model.MethodSignature;
import pl.peldelia.om.model.OMLCommand;
import pl.peldelia.om.model.ParamTypeDescriptor;
import pl.peldelia.om.model.PeripheryCLU;
import pl.peldelia.om.model.interfaces.IEmbeddedFeaturesHolder;
import pl.peldelia.om.model.interfaces.IEventsHolder;
import pl.peldelia.om.model.interfaces.IMethodsHolder;
import pl.peldelia.om.model.interfaces.ISpecificTreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.types.ParamTypes;
import pl.peldelia.om.scripts.lua.preprocessing.OMLtoLUA;

/**
 * What the object editor changes, kept apart from the object until {@link #save()}: copies of the
 * object's features (init values), events (commands), of a CLU's user features, of an
 * application's variable values and assigned IOs and of an interface's settings. Each change is
 * checked as the configuration is: values against their ParamTypeDescriptor, commands as
 * ObjectManagerModel.checkValidConfigurationOnCLU checks them.
 */
public class ObjectEditorModel {

	private final ISpecificTreeObject object;
	private final List<EmbeddedFeature> features = new ArrayList<>();
	private final List<Event> events = new ArrayList<>();
	/** Copies of the CLU's user features and the features they stand for (none for a new one). */
	private final List<DefinedFeature> definedFeatures = new ArrayList<>();
	private final Map<DefinedFeature, DefinedFeature> originals = new IdentityHashMap<>();
	private final Map<AppVariable, List<String>> variableValues = new LinkedHashMap<>();
	private final Map<AppIoGroup, List<AbstractInputOutput>> assignedIos = new LinkedHashMap<>();
	/** A copy of an interface's settings; null for any other object. */
	private final DiagramContainer interfaceSettings;
	private boolean dirty;

	/**
	 * @param object
	 *            a CLU, an input/output, a periphery, an application instance or an interface
	 */
	public ObjectEditorModel(ISpecificTreeObject object) {
		this.object = object;
		interfaceSettings = object instanceof DiagramContainer ? ((DiagramContainer) object).clone() : null;
		if (object instanceof IEmbeddedFeaturesHolder) {
			for (EmbeddedFeature feature : ((IEmbeddedFeaturesHolder) object).getEmbeddedFeatures())
				features.add(feature.getCopy());
		}
		if (object instanceof IEventsHolder) {
			for (Event event : ((IEventsHolder) object).getEvents())
				events.add(event.clone());
		}
		if (object instanceof CLU) {
			for (DefinedFeature feature : ((CLU) object).getDefinedFeaturesList()) {
				DefinedFeature copy = new DefinedFeature();
				copy.setName(feature.getName());
				copy.setType(feature.getType());
				copy.setDefaultValue(feature.getDefaultValue());
				definedFeatures.add(copy);
				originals.put(copy, feature);
			}
		}
		if (object instanceof ApplicationInstance) {
			for (AppVariable variable : ((ApplicationInstance) object).getAppInterface().getVariables())
				variableValues.put(variable, new ArrayList<>(variable.getValues()));
			for (AppIoGroup group : ((ApplicationInstance) object).getAppInterface().getIoGroups())
				assignedIos.put(group, new ArrayList<>(group.getAssignedIos()));
		}
	}

	public ISpecificTreeObject getObject() {
		return object;
	}

	/**
	 * @return the CLU the object is on (the CLU itself)
	 */
	public CLU getClu() {
		if (object instanceof AbstractInputOutput)
			return ((AbstractInputOutput) object).getClu();
		if (object instanceof PeripheryCLU)
			return ((PeripheryCLU) object).getClu();
		if (object instanceof ApplicationInstance)
			return ((ApplicationInstance) object).getClu();
		return (CLU) object;
	}

	public boolean isDirty() {
		return dirty;
	}

	/** The edited copies of the object's features. */
	public List<EmbeddedFeature> getFeatures() {
		return features;
	}

	/** The edited copies of the object's events. */
	public List<Event> getEvents() {
		return events;
	}

	/** The CLU's user features as edited; null for any other object. */
	public List<DefinedFeature> getDefinedFeatures() {
		return object instanceof CLU ? definedFeatures : null;
	}

	public List<MethodSignature> getMethods() {
		return object instanceof IMethodsHolder ? ((IMethodsHolder) object).getMethods() : Collections.<MethodSignature> emptyList();
	}

	/** The application's variables; null for any other object. */
	public List<AppVariable> getVariables() {
		return object instanceof ApplicationInstance ? ((ApplicationInstance) object).getAppInterface().getVariables() : null;
	}

	/** The application's IO groups; null for any other object. */
	public List<AppIoGroup> getIoGroups() {
		return object instanceof ApplicationInstance ? ((ApplicationInstance) object).getAppInterface().getIoGroups() : null;
	}

	/** The interface's settings as edited; null for any other object. */
	public DiagramContainer getInterfaceSettings() {
		return interfaceSettings;
	}

	/**
	 * Sets the interface's app skin ("" for none), orientation and main menu with its image (a file
	 * of the interface's images folder).
	 */
	public void setInterfaceSettings(String appSkinName, boolean verticalOrientation, boolean menuExists, String menuImageName) {
		interfaceSettings.setAppSkinName(appSkinName);
		interfaceSettings.setVerticalOrientation(verticalOrientation);
		interfaceSettings.setMenuExists(menuExists);
		interfaceSettings.setMenuImageName(menuImageName);
		dirty = true;
	}

	/**
	 * @return why the value does not fit the type, or null when it does
	 */
	public static String validateValue(String value, ParamTypeDescriptor type) {
		if (type != null && type.getParamType() == ParamTypes.TIME_STAMP)
			return ParamTypes.isValueCorrect(value, ParamTypes.TIME_STAMP.ordinal()) ? null : String.format(Messages.window_interfaceobject_tooltipValueInconsistentWithType, type);
		switch (ParamTypeDescriptor.validateValue(value, type)) {
		case NO_ERROR:
			return null;
		case NO_VALUE:
			return Messages.window_interfaceobject_tooltipNoEnteredValue;
		case OUT_OF_RANGE:
			return String.format(Messages.window_interfaceobject_tooltipValueOutOfRangeWithProposition, type.getRestrictionValueForLabel());
		case INVALID_STRING_LENGTH:
			return String.format(Messages.window_interfaceobject_tooltipInvalidTextLengthWithProposition, type.getRestrictionValueForLabel());
		case INVALID_BOOL_VALUE:
			return Messages.window_interfaceobject_tooltipInvalidBoolValue;
		case INVALID_VALUE:
			if (type.getRestrictionType() != null)
				return String.format(Messages.window_interfaceobject_tooltipInvalidValueWithProposition, type.getRestrictionValueForLabel());
			// without a restriction the value does not fit the type
		default:
			return String.format(Messages.window_interfaceobject_tooltipValueInconsistentWithType, type);
		}
	}

	/**
	 * Sets the init value of one of {@link #getFeatures()} when it fits the feature's type.
	 * 
	 * @return why the value is refused, or null when it is set
	 */
	public String setInitValue(EmbeddedFeature feature, String value) {
		String error = validateValue(value, feature.getType());
		if (error == null) {
			feature.setInitValue(value);
			dirty = true;
		}
		return error;
	}

	/**
	 * Sets the command at the index of one of {@link #getEvents()}; the index of the end adds it.
	 * 
	 * @throws IncorrectCluCommandException
	 *             the command does not translate on the object's CLU (nothing is changed)
	 */
	public void setEventCommand(Event event, int index, String command) throws IncorrectCluCommandException {
		try {
			OMLtoLUA.check(new OMLCommand(command), getClu());
		} catch (RuntimeException e) {
			throw new IncorrectCluCommandException(command);
		}
		if (index == event.getCommands().size())
			event.addCommand(command);
		else
			event.getCommands().set(index, command);
		dirty = true;
	}

	public void removeEventCommand(Event event, int index) {
		event.getCommands().remove(index);
		dirty = true;
	}

	/**
	 * Sets name, type and default value of one of {@link #getDefinedFeatures()}, or adds a new one
	 * (feature null). The name is free among the CLU's objects and the other user features.
	 * 
	 * @return why it is refused, or null when it is set
	 */
	public String setDefinedFeature(DefinedFeature feature, String name, ParamTypes type, String defaultValue) {
		if (NameValidator.isNameEmpty(name))
			return Messages.common_lblNameNotEntered;
		if (!NameValidator.isNameAvailable(getClu(), originals.get(feature), name))
			return NameValidator.isIdentifier(name) ? Messages.common_lblErrorExistingNameObject : Messages.common_lblDisallowedCharInName;
		for (DefinedFeature other : definedFeatures) {
			if (other != feature && other.getName().equalsIgnoreCase(name))
				return Messages.common_lblErrorExistingNameObject;
		}
		ParamTypeDescriptor descriptor = new ParamTypeDescriptor(type);
		String error = validateValue(defaultValue, descriptor);
		if (error != null)
			return error;
		if (feature == null) {
			feature = new DefinedFeature();
			definedFeatures.add(feature);
		}
		feature.setName(name);
		feature.setType(descriptor);
		feature.setDefaultValue(defaultValue);
		dirty = true;
		return null;
	}

	public void removeDefinedFeature(DefinedFeature feature) {
		definedFeatures.remove(feature);
		dirty = true;
	}

	/**
	 * @return the variable's values as the user reads them (strings without their quotes),
	 *         separated by ", "
	 */
	public String getVariableText(AppVariable variable) {
		StringBuilder text = new StringBuilder();
		for (String value : variableValues.get(variable)) {
			if (text.length() > 0)
				text.append(", ");
			text.append(isString(variable) && value.length() > 1 ? value.substring(1, value.length() - 1) : value);
		}
		return text.toString();
	}

	private static boolean isString(AppVariable variable) {
		return variable.getTypeInfo() != null && variable.getTypeInfo().getParamType() == ParamTypes.STRING;
	}

	/**
	 * Sets the value of the variable, or the values of an array variable (separated by ","), each
	 * checked against the variable's type; the application's Lua file takes them as they are, so
	 * a string is kept in quotes.
	 * 
	 * @return why it is refused, or null when it is set
	 */
	public String setVariableText(AppVariable variable, String text) {
		List<String> values = new ArrayList<>();
		for (String value : variable.isArray() ? text.split(",") : new String[] { text }) {
			value = value.trim();
			String error = validateValue(value, variable.getTypeInfo());
			if (error != null)
				return error;
			values.add(isString(variable) ? "\"" + value + "\"" : value);
		}
		if (variable.isArray() && variable.getMaxCount() > 0 && values.size() > variable.getMaxCount())
			return Messages.window_initapplication_hdrNotAllFieldCorrectlySupplemented;
		variableValues.put(variable, values);
		dirty = true;
		return null;
	}

	public List<AbstractInputOutput> getAssignedIos(AppIoGroup group) {
		return assignedIos.get(group);
	}

	/**
	 * Assigns the IOs to the group: one for a group that is no array, at most its maximal count
	 * for an array.
	 * 
	 * @return why it is refused, or null when they are assigned
	 */
	public String setAssignedIos(AppIoGroup group, List<AbstractInputOutput> ios) {
		if (group.isArray() ? group.getMaxCount() > 0 && ios.size() > group.getMaxCount() : ios.size() > 1)
			return Messages.window_initapplication_hdrNotAllFieldCorrectlySupplemented;
		assignedIos.put(group, new ArrayList<>(ios));
		dirty = true;
		return null;
	}

	/**
	 * Writes the changes into the object.
	 */
	public void save() {
		if (object instanceof IEmbeddedFeaturesHolder) {
			List<EmbeddedFeature> objectFeatures = ((IEmbeddedFeaturesHolder) object).getEmbeddedFeatures();
			for (int i = 0; i < features.size(); i++)
				objectFeatures.get(i).setInitValue(features.get(i).getInitValue());
		}
		if (object instanceof IEventsHolder) {
			List<Event> objectEvents = ((IEventsHolder) object).getEvents();
			for (int i = 0; i < events.size(); i++)
				objectEvents.get(i).setCommands(new ArrayList<>(events.get(i).getCommands()));
		}
		if (object instanceof CLU) {
			List<DefinedFeature> objectFeatures = ((CLU) object).getDefinedFeaturesList();
			objectFeatures.clear();
			for (DefinedFeature copy : definedFeatures) {
				DefinedFeature feature = originals.computeIfAbsent(copy, c -> new DefinedFeature());
				feature.setName(copy.getName());
				feature.setType(copy.getType());
				feature.setDefaultValue(copy.getDefaultValue());
				objectFeatures.add(feature);
			}
		}
		for (Map.Entry<AppVariable, List<String>> entry : variableValues.entrySet()) {
			entry.getKey().getValues().clear();
			entry.getKey().getValues().addAll(entry.getValue());
		}
		for (Map.Entry<AppIoGroup, List<AbstractInputOutput>> entry : assignedIos.entrySet()) {
			entry.getKey().getAssignedIos().clear();
			entry.getKey().getAssignedIos().addAll(entry.getValue());
		}
		if (interfaceSettings != null) {
			DiagramContainer container = (DiagramContainer) object;
			container.setAppSkinName(interfaceSettings.getAppSkinName());
			container.setVerticalOrientation(interfaceSettings.getVerticalOrientation());
			container.setMenuExists(interfaceSettings.isMenuExists());
			container.setMenuImageName(interfaceSettings.getMenuImageName());
		}
		dirty = false;
	}
}
