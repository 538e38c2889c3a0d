/*
 * Describes a text label drawn on a skin: its font (delegated to FontProperties), its horizontal
 * alignment and its position. toMap merges the font's entries with the alignment and coordinates
 * into one flat map, and fromMap reads the same keys back, handling the font keys first. The key
 * sets of the two classes must stay disjoint, or entries would overwrite each other.
 */
package pl.peldelia.vb.properties.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.draw2d.geometry.Point;

/**
 * Skin text configuration.
 */
public class SkinTextProperties implements Serializable
{
	private static final long serialVersionUID = 1190714030865741571L;
	
	private static final String TOP_PROP = "top";
	private static final String LEFT_PROP = "left";
	private static final String ALIGN_PROP = "align";
	
	private FontProperties fontProperties;
	private TextAlign align = TextAlign.LEFT;
	/**
	 * fromMap updates this Point in place, so callers holding it through getPosition see the
	 * change.
	 */
	private Point position = new Point();

	//------------------------------------------------------------------------

	private static Logger log = Logger.getLogger(SkinTextProperties.class);

	//------------------------------------------------------------------------
	
	public SkinTextProperties() {
		fontProperties = new FontProperties();
	}
	
	//------------------------------------------------------------------------

	/**
	 * @return the fontProperties
	 */
	public FontProperties getFontProperties() {
		return fontProperties;
	}
	
	//------------------------------------------------------------------------

	/**
	 * @param fontProperties the fontProperties to set
	 */
	public void setFontProperties(FontProperties fontProperties) {
		this.fontProperties = fontProperties;
	}
	
	//------------------------------------------------------------------------

	/**
	 * @return the align
	 */
	public TextAlign getAlign() {
		return align;
	}
	
	//------------------------------------------------------------------------
	
	/**
	 * @param align the align to set
	 */
	public void setAlign(TextAlign align) {
		this.align = align;
	}
	
	//------------------------------------------------------------------------

	/**
	 * @return the position
	 */
	public Point getPosition() {
		return position;
	}
	
	//------------------------------------------------------------------------

	/**
	 * @param position the position to set
	 */
	public void setPosition(Point position) {
		this.position = position;
	}

	//------------------------------------------------------------------------
	
	public Map<String, String> toMap()
	{
		// Copies the font map first. For example, alignment CENTER at (10, 20) adds
		// "align"="CENTER", "left"="10" and "top"="20" to the font's four entries, seven in all.
		Map<String, String> results = new HashMap<String, String>(fontProperties.toMap());
		results.put(ALIGN_PROP, String.valueOf(align));
		results.put(LEFT_PROP, String.valueOf(position.x));
		results.put(TOP_PROP, String.valueOf(position.y));
		
		return results;
	}

	//------------------------------------------------------------------------
	
	public void fromMap(final Map<String, String> map)
	{
		// Font keys are read from the same map; missing ones are logged there and keep their
		// values.
		fontProperties.fromMap(map);
		
		if (map.get(ALIGN_PROP) != null) {
			// valueOf needs an exact constant name such as "LEFT" and otherwise throws
			// IllegalArgumentException, which also skips the position keys below.
			align = TextAlign.valueOf(map.get(ALIGN_PROP));
		}else {
			log.error("Not found justify text");
		}
		
		if (map.get(LEFT_PROP) != null) {
			// A missing coordinate is logged and keeps its current value.
			position.x = Integer.valueOf(map.get(LEFT_PROP));
		}else {
			log.error("Not found text position(x)");
		}
		
		if (map.get(TOP_PROP) != null) {
			position.y = Integer.valueOf(map.get(TOP_PROP));
		}else {
			log.error("Not found text position(y)");
		}
	}
	
	//------------------------------------------------------------------------
	
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		result.append(position.toString());
		result.append(" ");
		result.append(align.toString());
		result.append(" ");
		result.append(fontProperties.toString());

		return result.toString();
	}
}
