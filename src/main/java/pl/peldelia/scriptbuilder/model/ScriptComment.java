package pl.peldelia.scriptbuilder.model;

/**
 * A comment on the script canvas: a note that is no step of the script.
 */
public class ScriptComment extends ScriptNavigationComponent {

	private static final long serialVersionUID = 2873169538840161237L;

	private String text = "";

	public ScriptComment() {
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		String old = this.text;
		this.text = text != null ? text : "";
		firePropertyChange(ScriptComponent.TEXT_PROP, old, this.text);
	}
}
