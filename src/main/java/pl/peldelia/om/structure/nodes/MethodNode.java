package pl.peldelia.om.structure.nodes;

/**
 * A method of a CLU, IO or periphery.
 */
public class MethodNode extends CommandElement {
}
