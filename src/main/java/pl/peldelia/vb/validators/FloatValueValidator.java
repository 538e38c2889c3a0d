package pl.peldelia.vb.validators;

/**
 * Accepts the min value of a gauge or a slider: a float by the rule of {@link FloatValidator}.
 */
public class FloatValueValidator extends FloatValidator {
}
