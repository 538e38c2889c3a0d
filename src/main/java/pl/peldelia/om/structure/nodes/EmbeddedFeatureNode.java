package pl.peldelia.om.structure.nodes;

/**
 * A built-in feature of a CLU, IO or periphery; owns the links found in its init value.
 */
public class EmbeddedFeatureNode extends CommandElement {
}
