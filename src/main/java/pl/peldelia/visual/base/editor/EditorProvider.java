/*
 * Gives access to a BaseGraphicalEditor; ComponentEditPart casts the active editor to this type to
 * reach the editor behind it.
 */
package pl.peldelia.visual.base.editor;

public interface EditorProvider {
	BaseGraphicalEditor getEditor();
}
