/*
 * Label model whose size is measured from its text with SWT. The font is bold when bolded and
 * otherwise depends on the nesting level, and the measured extent is then scaled. Setting text,
 * level or boldness re-measures and fires TEXT_PROP or STYLE_PROP. Scale changes only fire
 * SCALE_PROP and take effect at the next measurement.
 */
package pl.peldelia.om.smartdiagram.model;

import java.util.Arrays;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

import pl.peldelia.om.smartdiagram.figures.LabelFonts;
import pl.peldelia.om.utils.tasks.WorkbenchUtils;

/**
 * <b>TextLabel - klasa do obsługi etykiety.
 * 
 */
public class TextLabel extends SmartDiagramBaseComponent   {

	private static final long serialVersionUID = -6658418475865647569L;
	private String text = ""; //$NON-NLS-1$
	private int nestedLevel;
	private boolean bold;
	private float scale;
	/**
	 * One GC shared by all labels, created on a text widget of the workbench window's shell when
	 * the class is initialized. It therefore needs an open workbench window and the UI thread.
	 */
	private static final GC gc = new GC(new Text(WorkbenchUtils.getWorkbenchWindow().getShell(), SWT.NONE));
	/**
	 * The GC's initial font, restored after every measurement.
	 */
	private static final Font tempFont = gc.getFont();
    
	private transient IPropertyDescriptor[] newDescriptors = { 
		      new TextPropertyDescriptor(TEXT_PROP, "Text"),
	};

	  public static final String TEXT_PROP = "Shape.Text";//$NON-NLS-1$
	  public static final String SCALE_PROP = "Shape.Text.Scale";//$NON-NLS-1$
	  public static final String STYLE_PROP = "Shape.Text.Style";

	  
	
	public TextLabel(float scale){
		descriptorsList.addAll(Arrays.asList(newDescriptors));
		// setScale only fires SCALE_PROP, so the size stays unset until text, level or boldness is
		// set.
		setScale(scale);
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text){
		this.text = text;
		setSize(computeSize());
		firePropertyChange(TEXT_PROP,null,text);
	}	
	
	public Dimension computeSize(){	
		Dimension size = new Dimension();
		Font fontoryginal = bold?LabelFonts.boldFont: LabelFonts.getLevelFont(nestedLevel);
				
		gc.setFont(fontoryginal);
		Point point = gc.stringExtent(text);
		// Adds 2 px to each side of the text extent before scaling: an extent of 50 by 14 at scale
		// 1.5 gives 78 by 24.
		size.setSize(new Dimension(point.x + 2, point.y + 2));//minimum 2px width
		size.scale(scale);
		gc.setFont(tempFont);
		return size;		
	}
	
	@Override
	public void setPropertyValue(Object key, Object value) {
	    if (TEXT_PROP.equals(key)) {
	      setText(String.valueOf(value));
	    }
	    else {
	      super.setPropertyValue(key, value);
	    }
	  }

	  
	  @Override
	  public Object getPropertyValue(Object key) {
	    if (TEXT_PROP.equals(key)) {
	      return this.text;
	    }
	    return super.getPropertyValue(key);
	  }
	  	  
	  /**
	   * Only notifies listeners; no visible flag is stored.
	   */
	  public void setVisible(boolean flag){
		  firePropertyChange(VISIBLE_PROP,null,flag);
	  }

	public int getNestedLevel() {
  	return nestedLevel;
  }

	public void setNestedLevel(int level) {
  	this.nestedLevel = level;
  	setSize(computeSize());
  	firePropertyChange(STYLE_PROP,null,null);
  }

	public void setBold(boolean bold) {
  	this.bold = bold;
  	setSize(computeSize());
  	firePropertyChange(STYLE_PROP,null,null);
  }	
	
	public boolean isBold() {
  	return bold;
  }
	
	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
		firePropertyChange(SCALE_PROP,null,null);
	}
	
}
