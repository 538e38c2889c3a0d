package pl.peldelia.vb.validators;

import org.eclipse.jface.viewers.ICellEditorValidator;

import pl.peldelia.Messages;

/**
 * Accepts an integer (a position or a size in pixels).
 */
public class IntegerValidator implements ICellEditorValidator {

	@Override
	public String isValid(Object value) {
		try {
			Integer.parseInt(String.valueOf(value));
			return null;
		} catch (NumberFormatException e) {
			return Messages.common_lblValueInconsistentWithType;
		}
	}
}
