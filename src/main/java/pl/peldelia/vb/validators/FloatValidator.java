package pl.peldelia.vb.validators;

import org.eclipse.jface.viewers.ICellEditorValidator;

import pl.peldelia.Messages;

/**
 * Accepts a finite float number, e.g. "12.5" or "-3".
 */
public class FloatValidator implements ICellEditorValidator {

	@Override
	public String isValid(Object value) {
		try {
			float f = Float.parseFloat(String.valueOf(value).trim());
			if (!Float.isNaN(f) && !Float.isInfinite(f)) {
				return null;
			}
		} catch (NumberFormatException e) {
			// falls through to the message
		}
		return Messages.common_lblValueInconsistentWithType;
	}
}
