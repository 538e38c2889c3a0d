/*
 * Models a callable method as a tree object with a name, an ordered list of script parameters, a
 * return type where null means void, a timeout defaulting to 20000, a hint and a visibility flag.
 * Equality covers name, hint, return type, timeout and the parameters in order, while visibility
 * is ignored. getCopy returns a copy whose parameter list holds a copy of each parameter but whose
 * return type is shared with the original.
 */
package pl.peldelia.om.model;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import pl.peldelia.om.model.interfaces.ISpecificTreeObject;

public class MethodSignature implements ISpecificTreeObject {

	private String						name;
	private List<ScriptParameter>		parameters	= new ArrayList<ScriptParameter>();
	private ParamTypeDescriptor				returnType;
	private int							timeout		= 20000;
	private String						hint		= "";
	private boolean						visible		= true;

	public MethodSignature() {

	}

	public MethodSignature(String name, ParamTypeDescriptor returnType) {
			this.name = name;
			this.returnType = returnType;
	}

	@Override
	public String getName() {
			return name;
	}

	@Override
	public void setName(String name) {
			this.name = name;
	}

	public List<ScriptParameter> getParameters() {
			return parameters;
	}

	public void setParameters(List<ScriptParameter> parameters) {
			this.parameters = parameters;
	}

	public ParamTypeDescriptor getReturnType() {
			return returnType;
	}

	public void setReturnType(ParamTypeDescriptor returnType) {
			this.returnType = returnType;
	}

	public int getTimeout() {
			return timeout;
	}

	public void setTimeout(int timeout) {
			this.timeout = timeout;
	}

	@Override
	public String toString() {
			// A null return type is shown as void, e.g. "get : void".
			String str = getReturnType() != null ? getReturnType().toString() : "void";
			return getName() + " : " + str;
	}

	@Override
	public boolean isRemoved() {
			return false;
	}

	@Override
	public void setRemoved(boolean removed) {
			/* ZAWSZE FALSE */
	}

	@Override
	public boolean equals(Object obj) {
			if (!(obj instanceof MethodSignature)) {
					return false;
			}
			MethodSignature m = (MethodSignature) obj;
			// Name is compared null-safely, and hint goes through getHint, so a null hint equals
			// an empty one.
			if (m.getName() == null ? this.getName() != null : !m.getName().equals(this.getName())) {
					return false;
			}
			if (!getHint().equals(m.getHint())) {
					return false;
			}
			// Return types match when both are null, or when the other's type equals this one's.
			if (m.getReturnType() == null && getReturnType() != null) {
					return false;
			}
			if ((m.getReturnType() != null) && (!m.getReturnType().equals(this.getReturnType()))) {
					return false;
			}
			if (m.getTimeout() != this.getTimeout()) {
					return false;
			}
			if (m.getParameters().size() != this.getParameters().size()) {
					return false;
			}
			for (int i = 0; i < m.getParameters().size(); i++) {
					if (!m.getParameters().get(i).equals(this.getParameters().get(i))) {
							return false;
					}
			}
			return true;
	}

	@Override
	public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Hint and visibility are left out of the hash, and every hashed field is also
			// compared by equals.
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			result = prime * result + ((parameters == null) ? 0 : parameters.hashCode());
			result = prime * result + ((returnType == null) ? 0 : returnType.hashCode());
			result = prime * result + timeout;
			return result;
	}

	@Override
	public String getAccessPath() {
			return getName();
	}

	public String getHint() {
			if (hint == null) {
					hint = "";
			}
			return hint;
	}

	public void setHint(String hint) {
			this.hint = hint;
	}

	public boolean isVisible() {
			return visible;
	}

	public void setVisible(boolean visible) {
			this.visible = visible;
	}

	public MethodSignature getCopy() {
			// Parameters are copied one by one through their own getCopy into a new list, whereas
			// the return type object is passed unchanged, so both signatures share it; setRemoved
			// has no effect here.
			MethodSignature copy = new MethodSignature(this.name, this.returnType);
			copy.setHint(this.hint);
			copy.setRemoved(this.isRemoved());
			copy.setTimeout(this.timeout);
			copy.setVisible(this.visible);
			List<ScriptParameter> parametersCopies = new LinkedList<ScriptParameter>();
			for (ScriptParameter def : parameters) {
					parametersCopies.add(def.getCopy());
			}
			copy.setParameters(parametersCopies);
			return copy;
	}
}
