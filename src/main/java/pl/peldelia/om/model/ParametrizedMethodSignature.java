package pl.peldelia.om.model;

/**
 * Represents method with parameters.
 */
public class ParametrizedMethodSignature extends MethodSignature{
}
