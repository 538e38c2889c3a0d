package pl.peldelia.om.structure.nodes;

/**
 * An IO of a CLU with the features, methods and events of its definition.
 */
public class IoNode extends ObjectNode {
}
