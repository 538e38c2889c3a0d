/*
 * Tooltip figure that paints itself. Its text is held in a TextFlow that is not added as a child.
 * paintFigure fills and outlines a rectangle over the bounds and draws that text, and setText
 * stores new text and requests a repaint.
 */
package pl.peldelia.visual.base.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.text.TextFlow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;

import pl.peldelia.om.utils.FontUtils;

public class TooltipFigure extends Figure {
	
	private final TextFlow textFlow;
	protected static final Font font = FontUtils.getFont("Neo Sans Pro",8,SWT.NORMAL);
	public TooltipFigure(){
		  setBackgroundColor(ColorConstants.tooltipBackground);
		  setForegroundColor(ColorConstants.tooltipForeground);
		  setBorder(new MarginBorder(3));
		  textFlow = new TextFlow();
		  StackLayout layout = new StackLayout();
		  setLayoutManager(layout);
	}
	
	
	protected void paintFigure(Graphics g) {
	    Rectangle r = getBounds().getCopy();
	    // Translating by the location lets the shape use local coordinates from 0,0; the closing
	    // translate undoes it so later painting is not shifted.
	    g.translate(getLocation());
	    PointList points = new PointList();
	    points.addPoint(0, 0);
	    // Corners stop at width-1 and height-1 so the one-pixel outline stays inside the bounds.
	    points.addPoint(r.width-1, 0);
	    points.addPoint(r.width-1, r.height-1);
	    points.addPoint(0, r.height-1);
	    g.fillPolygon(points);
	    g.drawPolygon(points);
	    // Text is drawn 2 pixels in from the top left corner, inside the 3-pixel margin border.
	    g.drawText(textFlow.getText(), new Point(2,2));
	    g.translate(getLocation().getNegated());
	  }
	
	
	public String getText() {
		return textFlow.getText();
	}
	
	public void setText(String text) {
		textFlow.setText(text);
		this.repaint();
	}
}
