package pl.peldelia.om.smartdiagram.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

import pl.peldelia.om.smartdiagram.model.SmartDiagramNodeModel;
import pl.peldelia.om.structure.nodes.CluNode;
import pl.peldelia.om.structure.nodes.ObjectNode;

/**
 * Figure of a smart-diagram node: a disc with its icon scaled to the node's size, ringed when the
 * node is selected and faded when the node is not active (not linked with the selected one).
 */
public class SmartDiagramFigure extends Figure {

	private final SmartDiagramNodeModel node;
	private final Image icon;
	private boolean selected;

	public SmartDiagramFigure(SmartDiagramNodeModel node, Image icon) {
		this.node = node;
		this.icon = icon;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		repaint();
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		Rectangle r = getBounds();
		if (!node.isActive())
			graphics.setAlpha(80);
		graphics.setAntialias(SWT.ON);
		// CLUs, their objects and the features in their own colours
		graphics.setBackgroundColor(node.getMapObject() instanceof CluNode ? ColorConstants.lightBlue
				: node.getMapObject() instanceof ObjectNode ? ColorConstants.lightGreen : ColorConstants.lightGray);
		graphics.fillOval(r.x + 1, r.y + 1, r.width - 2, r.height - 2);
		graphics.setForegroundColor(ColorConstants.gray);
		graphics.drawOval(r.x + 1, r.y + 1, r.width - 3, r.height - 3);
		org.eclipse.swt.graphics.Rectangle size = icon.getBounds();
		graphics.drawImage(icon, 0, 0, size.width, size.height, r.x + 2, r.y + 2, r.width - 4, r.height - 4);
		if (selected) {
			graphics.setForegroundColor(ColorConstants.orange);
			graphics.setLineWidth(2);
			graphics.drawOval(r.x + 1, r.y + 1, r.width - 3, r.height - 3);
		}
	}
}
