package pl.peldelia.om.providers;

import org.eclipse.jface.viewers.IElementComparer;

/**
 * Lets a viewer tell its elements apart by identity: TreeObject.equals compares names, specific
 * objects and link flags, so distinct nodes can be equal.
 */
class IdentityComparer implements IElementComparer {

	@Override
	public boolean equals(Object a, Object b) {
		return a == b;
	}

	@Override
	public int hashCode(Object element) {
		return System.identityHashCode(element);
	}
}
