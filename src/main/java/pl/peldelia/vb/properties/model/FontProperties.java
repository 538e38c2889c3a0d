/*
 * Holds a text element's font height, style and colour, and converts them to and from a flat
 * string map for storage. Every font it builds, describes or stores uses the fixed face "Neo Sans
 * Pro"; the fontName field only feeds toString. toMap and fromMap round-trip: the colour is
 * written as "RGB {r, g, b}" and read back by stripping the prefix and the closing brace. Defaults
 * come from a static 8-point normal font created when the class is loaded.
 */
package pl.peldelia.vb.properties.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import pl.peldelia.om.utils.FontUtils;

/**
 * Klasa własności czcionki.
 */
public class FontProperties implements Serializable
{
	private static final String COLOR_PROP = "color";
	public static final String STYLE_PROP = "style";
	public static final String HEIGHT_PROP = "height";
	public static final String FONT_NAME_PROP = "fontName";	

	//-------------------------------------------------------------

	private static final Font DefaultFont = new Font(Display.getCurrent(), "Neo Sans Pro", 8, SWT.NORMAL);
	/**
	 * Only the first FontData entry of the default font seeds the height and style.
	 */
	private static final FontData DefaultFontData = DefaultFont.getFontData()[0];
	private String fontName = "Neo Sans Pro";
	private int height = DefaultFontData.getHeight();
	private int style = DefaultFontData.getStyle();
	private RGB rgb = ColorConstants.lightGray.getRGB();
	
	private static final long serialVersionUID = 2230207187185374741L;

	//-------------------------------------------------------------

	private static Logger log = Logger.getLogger(FontProperties.class);

	//-------------------------------------------------------------
	
	public Font createFont()
	{
		return FontUtils.getFont("Neo Sans Pro", height, style);
	}
	
	//-------------------------------------------------------------

	public FontData getFontData()
	{
		return new FontData("Neo Sans Pro", height, style);
	}
	
	//-------------------------------------------------------------

	public void setFontData(FontData fd) 
	{
		// Only fd's height and style are taken; the stored face is the fixed literal, so fd's own
		// name is dropped.
		setValues("Neo Sans Pro", fd.getHeight(), fd.getStyle());		
	}
	
	//-------------------------------------------------------------
	
	private void setValues(String fontName, int height, int style)
	{
		this.fontName = fontName;
		this.height = height;
		this.style = style;		
	}

	//-------------------------------------------------------------

	public RGB getRgb() {
		return rgb;
	}

	//-------------------------------------------------------------

	public void setRgb(RGB rgb) {
		this.rgb = rgb;
	}
	
	//-------------------------------------------------------------

	public Map<String, String> toMap()
	{
		Map<String, String> results = new HashMap<String, String>();
		
		results.put(FONT_NAME_PROP, "Neo Sans Pro");
		results.put(HEIGHT_PROP, String.valueOf(height));
		results.put(STYLE_PROP, String.valueOf(style));
		// Uses the same text format as BackgroundProperty.toString for RGB values, e.g. "RGB {192,
		// 192, 192}".
		results.put(COLOR_PROP, String.format("RGB {%1$d, %2$d, %3$d}", rgb.red, rgb.green, rgb.blue));
		
		return results;
	}

	//-------------------------------------------------------------

	public void fromMap(final Map<String, String> map)
	{
		// Starting from the current values means a missing key is logged and leaves that field
		// unchanged instead of resetting it.
		String fn = fontName;
		int ph = height;
		int ps = style;

		// pRgb is the same object as this.rgb, so the component assignments below change the
		// current colour in place, and holders of the object from getRgb see the change.
		RGB pRgb = this.rgb;
		
		if (map.get(FONT_NAME_PROP) != null) {
			fn = map.get(FONT_NAME_PROP);
		}else {
			log.error("Not found font name");
		}
		
		if (map.get(HEIGHT_PROP) != null) {
			// Integer.valueOf throws NumberFormatException on non-numeric text, which aborts
			// before any field is updated.
			ph = Integer.valueOf(map.get(HEIGHT_PROP));
		}else {
			log.error("Not found font height");
		}
		
		if (map.get(STYLE_PROP) != null) {
			ps = Integer.valueOf(map.get(STYLE_PROP));
		}else {
			log.error("Not found font style");
		}
		
		if (map.get(COLOR_PROP) != null)
		{
			String colorStr = map.get(COLOR_PROP);
			// Drops the five-character "RGB {" prefix and the trailing brace: "RGB {10, 20, 30}"
			// becomes "10, 20, 30", which splits on ", " into three parts.
			colorStr = colorStr.substring(5, colorStr.length() - 1);
			
			// Fewer than three parts, e.g. "10, 20", leaves the colour untouched.
			if (colorStr.isEmpty() || colorStr.split(", ").length < 3) {
				log.error("Not found all the color components");
			}
			else 
			{
				String[] components = colorStr.split(", ");
				
				pRgb.red = Integer.valueOf(components[0]);
				pRgb.green = Integer.valueOf(components[1]);
				pRgb.blue = Integer.valueOf(components[2]);
			}
		}else {
			log.error("Not found color");
		}
		
		setValues("Neo Sans Pro", ph, ps);	
		setRgb(pRgb);
	}

	//-------------------------------------------------------------
	
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		result.append(fontName);
		result.append(", ");
		result.append(height);
		result.append(", ");
		result.append(rgb);
		
		return result.toString();
	}
}
