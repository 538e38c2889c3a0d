package pl.peldelia.om.structure.nodes;

/**
 * A user variable (defined feature) of a CLU.
 */
public class DefinedFeatureNode extends CommandElement {
}
