package pl.peldelia.om.cluInterface;

import java.util.LinkedList;
import java.util.List;

import pl.peldelia.om.model.MethodSignature;
import pl.peldelia.om.model.ParamTypeDescriptor;
import pl.peldelia.om.model.ScriptParameter;
import pl.peldelia.om.model.types.ParamTypes;

/**
 * One method of the interface library: a SET method writes the feature of its index, an EXECUTE
 * method runs an action. Also the record of one set/execute call read back from a CLU
 * configuration, whose value is the init value of the call.
 */
public class IfMethod {

	private MethodCallType callType = MethodCallType.EXECUTE;
	private String name;
	private ParamTypes returnType;
	private Integer timeout;
	private int index;
	private IfFeature feature;
	private String value;
	private final List<ScriptParameter> parameters = new LinkedList<>();
	private String hint;
	private boolean visible = true;

	public MethodCallType getCallType() {
		return callType;
	}

	public void setCallType(MethodCallType callType) {
		this.callType = callType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReturnType(ParamTypes returnType) {
		this.returnType = returnType;
	}

	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public IfFeature getFeature() {
		return feature;
	}

	public void setFeature(IfFeature feature) {
		this.feature = feature;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the value set by {@link #setValue(String)}.
	 */
	public String getInitValue() {
		return value;
	}

	public List<ScriptParameter> getParameters() {
		return parameters;
	}

	public void addParameter(ScriptParameter parameter) {
		parameters.add(parameter);
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * @return a new model method signature with copies of the parameters.
	 */
	public MethodSignature toMethodDescriptor() {
		MethodSignature signature = new MethodSignature(name, returnType != null ? new ParamTypeDescriptor(returnType) : null);
		for (ScriptParameter parameter : parameters) {
			signature.getParameters().add(parameter.getCopy());
		}
		if (timeout != null) {
			signature.setTimeout(timeout);
		}
		signature.setHint(hint);
		signature.setVisible(visible);
		return signature;
	}
}
