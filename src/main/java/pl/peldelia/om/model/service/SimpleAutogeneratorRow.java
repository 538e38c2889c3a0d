/*
 * Pairs a TreeObject with a slider flag, both changeable through setters; the class adds no checks
 * or behaviour of its own.
 */
package pl.peldelia.om.model.service;

import pl.peldelia.om.model.TreeObject;

public class SimpleAutogeneratorRow {
	private TreeObject treeObject;
	private boolean slider;
	
	public SimpleAutogeneratorRow(TreeObject treeObject, boolean slider) {
		this.treeObject = treeObject;
		this.slider = slider;
	}
	
	public TreeObject getTreeObject() {
		return treeObject;
	}
	
	public void setTreeObject(TreeObject treeObject) {
		this.treeObject = treeObject;
	}
	
	public boolean isSlider() {
		return slider;
	}
	
	public void setSlider(boolean slider) {
		this.slider = slider;
	}
}
