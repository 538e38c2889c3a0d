package pl.peldelia.om.editors.params;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import pl.peldelia.Messages;
import pl.peldelia.om.model.MethodParametrizedParameter;
import pl.peldelia.om.model.MethodParametrizedParameter.Parametrization;
import pl.peldelia.om.model.TreeObject;

/**
 * Editor of a parameter whose values are fixed: one of its named values is chosen. The editor is
 * built by its constructor.
 */
public class ParametrizedParamEditor extends ParamEditor {

	private final List<Parametrization> parametrizations;

	public ParametrizedParamEditor(Composite container, Composite parent, TreeObject owner, MethodParametrizedParameter parameter, boolean compact) {
		super(container, owner);
		this.parametrizations = parameter.getParametrizations();
		setParamName(parameter.getName());
		setParamType(parameter.getType());
		setUnit(parameter.getUnit());
		setOptional(parameter.isOptional());
		setParent(parent);
		setCompact(compact);
		create();
	}

	@Override
	protected int getComboStyle() {
		return SWT.DROP_DOWN | SWT.READ_ONLY;
	}

	@Override
	protected String[] getItems() {
		String[] names = new String[parametrizations.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = parametrizations.get(i).toString();
		}
		return names;
	}

	/**
	 * @return the value of the chosen name, "" when none is chosen
	 */
	@Override
	public String getValue() {
		int index = combo.isDisposed() ? -1 : combo.getSelectionIndex();
		return index < 0 ? "" : parametrizations.get(index).getValue();
	}

	/**
	 * Chooses the name of the value; an unknown value chooses none.
	 */
	@Override
	public void setValue(String value) {
		combo.deselectAll();
		for (int i = 0; i < parametrizations.size(); i++) {
			if (parametrizations.get(i).getValue().equals(value)) {
				combo.select(i);
			}
		}
	}

	@Override
	public String getErrorMessage() {
		return getValue().isEmpty() && !isOptional() ? error(Messages.window_interfaceobject_tooltipNoEnteredValue) : null;
	}
}
