package pl.peldelia.om.utils;

import org.apache.log4j.Logger;

import pl.peldelia.om.model.CLU;
import pl.peldelia.om.model.Diagram;
import pl.peldelia.om.model.DiagramContainer;
import pl.peldelia.om.model.MethodSignature;
import pl.peldelia.om.model.PeripheryCLU;
import pl.peldelia.om.model.Script;
import pl.peldelia.om.model.TreeObject;
import pl.peldelia.om.model.iomodules.AbstractInputOutput;
import pl.peldelia.om.model.types.ObjectType;

/**
 * Typed accessors that unwrap the specific object held by a TreeObject. Each one requires both the
 * type tag and the runtime class to match. It returns null and logs an error when either check
 * fails, and it never throws.
 */
public class TreeObjectAccessors {

	private static final Logger log = Logger.getLogger(TreeObjectAccessors.class);

	/**
	 * Returns logic {@link CLU} object which is encapsulated by given
	 * {@link TreeObject}
	 * 
	 * @param treeObject
	 * @return  null if given tree object is null or {@link ObjectType} return another object
	 */
	public static CLU getClu(TreeObject treeObject) {

		if (treeObject == null) {
			// The exception is created only so the caller's stack trace appears in the log. It is
			// never thrown.
			log.error("Trying get logic CLU's object from tree object which is null", new IllegalArgumentException());
			return null;
		}
		if (treeObject.getType() != ObjectType.CLU) {
			log.error("Trying get logic CLU's object from tree object which contains another object", new IllegalArgumentException());
			return null;
		}
		// The payload's class is checked as well as the tag, because a matching tag alone does not
		// make the cast below succeed.
		if (treeObject.getSpecificObject() == null || !(treeObject.getSpecificObject() instanceof CLU)) {
			log.error("Trying get logic CLU's object from tree object which contains another object", new IllegalArgumentException());
			return null;
		}

		return (CLU) treeObject.getSpecificObject();
	}

	/**
	 * Returns logic {@link Script} object which is encapsulated by given
	 * {@link TreeObject}
	 * 
	 * @param treeObject
	 * @return  null if given tree object is null or {@link ObjectType} return another object
	 */
	public static Script getScript(TreeObject treeObject) {

		if (treeObject == null) {
			log.error("Trying get logic Script's object from tree object which is null", new IllegalArgumentException());
			return null;
		}
		if (treeObject.getType() != ObjectType.SCRIPT) {
			log.error("Trying get logic Script's object from tree object which contains another object", new IllegalArgumentException());
			return null;
		}
		if (treeObject.getSpecificObject() == null || !(treeObject.getSpecificObject() instanceof Script)) {
			log.error("Trying get logic Script's object from tree object which contains another object", new IllegalArgumentException());
			return null;
		}

		return (Script) treeObject.getSpecificObject();
	}

	/**
	 * Returns logic {@link AbstractInputOutput} object which is encapsulated by
	 * given {@link TreeObject}
	 * 
	 * @param treeObject
	 * @return  null if given tree object is null or {@link ObjectType} return another object
	 */
	public static AbstractInputOutput getInputOutput(TreeObject treeObject) {

		if (treeObject == null) {
			log.error("Trying get logic IO's object from tree object which is null", new IllegalArgumentException());
			return null;
		}
		// Three tags are accepted here, including UNKNOWN_IO. Any of them still needs an
		// AbstractInputOutput payload.
		if (treeObject.getType() != ObjectType.INPUT && treeObject.getType() != ObjectType.OUTPUT && treeObject.getType() != ObjectType.UNKNOWN_IO) {
			log.error("Trying get logic IO's object from tree object which contains another object", new IllegalArgumentException());
			return null;
		}
		if (treeObject.getSpecificObject() == null || !(treeObject.getSpecificObject() instanceof AbstractInputOutput)) {
			log.error("Trying get logic IO's object from tree object which contains another object", new IllegalArgumentException());
			return null;
		}

		return (AbstractInputOutput) treeObject.getSpecificObject();
	}

	/**
	 * Returns logic {@link PeripheryCLU} object which is encapsulated by given
	 * {@link TreeObject}
	 * 
	 * @param treeObject
	 * @return  null if given tree object is null or {@link ObjectType} return another object
	 */
	public static PeripheryCLU getPeriphery(TreeObject treeObject) {

		if (treeObject == null) {
			log.error("Trying get logic Peripheries object from tree object which is null", new IllegalArgumentException());
			return null;
		}
		// Both programmable and hardware periphery tags are accepted, as long as the payload is a
		// PeripheryCLU.
		if (treeObject.getType() != ObjectType.PROGRAMMABLE_PERIPHERY && treeObject.getType() != ObjectType.HARDWARE_PERIPHERY) {
			log.error("Trying get logic Peripheries object from tree object which contains another object", new IllegalArgumentException());
			return null;
		}
		if (treeObject.getSpecificObject() == null || !(treeObject.getSpecificObject() instanceof PeripheryCLU)) {
			log.error("Trying get logic Peripheries object from tree object which contains another object", new IllegalArgumentException());
			return null;
		}

		return (PeripheryCLU) treeObject.getSpecificObject();
	}

	/**
	 * Returns logic {@link MethodSignature} object which is encapsulated by
	 * given {@link TreeObject}
	 * 
	 * @param treeObject
	 * @return  null if given tree object is null or {@link ObjectType} return another object
	 */
	public static MethodSignature getMethodSignature(TreeObject treeObject) {

		if (treeObject == null) {
			log.error("Trying get logic Mehod Signiature object from tree object which is null", new IllegalArgumentException());
			return null;
		}
		// SCRIPT is accepted here as well as METHOD, but only succeeds when the payload is a
		// MethodSignature. getScript accepts the same SCRIPT tag but requires a Script payload.
		if (treeObject.getType() != ObjectType.METHOD && treeObject.getType() != ObjectType.SCRIPT) {
			log.error("Trying get logic Mehod Signiature object from tree object which contains another object", new IllegalArgumentException());
			return null;
		}
		if (treeObject.getSpecificObject() == null || !(treeObject.getSpecificObject() instanceof MethodSignature)) {
			log.error("Trying get logic Mehod Signiature object from tree object which contains another object", new IllegalArgumentException());
			return null;
		}

		return (MethodSignature) treeObject.getSpecificObject();
	}

	/**
	 * Returns logic {@link Diagram} object which is encapsulated by given
	 * {@link TreeObject}
	 * 
	 * @param treeObject
	 * @return  null if given tree object is null or {@link ObjectType} return another object
	 */
	public static Diagram getDiagram(TreeObject treeObject) {

		if (treeObject == null) {
			log.error("Trying get logic VisualBuider Page Diagram's object from tree object which is null", new IllegalArgumentException());
			return null;
		}
		// Only the DIAGRAM tag is accepted. A DIAGRAM_CONTAINER object passed here returns null
		// and must go through getDiagramContainer.
		if (treeObject.getType() != ObjectType.DIAGRAM) {
			log.error("Trying get logic VisualBuider Page Diagram's object from tree object which contains another object", new IllegalArgumentException());
			return null;
		}
		if (treeObject.getSpecificObject() == null || !(treeObject.getSpecificObject() instanceof Diagram)) {
			log.error("Trying get logic VisualBuider Page Diagram's object from tree object which contains another object", new IllegalArgumentException());
			return null;
		}

		return (Diagram) treeObject.getSpecificObject();
	}

	/**
	 * Returns logic {@link DiagramContainer} object which is encapsulated by
	 * given {@link TreeObject}
	 * 
	 * @param treeObject
	 * @return  null if given tree object is null or {@link ObjectType} return another object
	 */
	public static DiagramContainer getDiagramContainer(TreeObject treeObject) {

		if (treeObject == null) {
			log.error("Trying get logic VisualBuilder Diagrams Containers object from tree object which is null", new IllegalArgumentException());
			return null;
		}
		if (treeObject.getType() != ObjectType.DIAGRAM_CONTAINER) {
			log.error("Trying get logic VisualBuilder Diagrams Containers object from tree object which contains another object", new IllegalArgumentException());
			return null;
		}
		if (treeObject.getSpecificObject() == null || !(treeObject.getSpecificObject() instanceof DiagramContainer)) {
			log.error("Trying get logic VisualBuilder Diagrams Containers object from tree object which contains another object", new IllegalArgumentException());
			return null;
		}

		return (DiagramContainer) treeObject.getSpecificObject();
	}
}
