/*
 * A singleton that builds a new HashMap on each call, mapping six visual component classes to
 * their localized labels from Messages. A caller can change the returned map without affecting
 * later calls.
 */
package pl.peldelia.vb.model;

import java.util.HashMap;
import java.util.Map;

import pl.peldelia.Messages;

public class VisualComponentUtil {

	private static final VisualComponentUtil instance = new VisualComponentUtil();

	public static VisualComponentUtil getInstance() {
		return instance;
	}

	private VisualComponentUtil() {}

	public Map<Class<?>, String> getNamesMap() {
		Map<Class<?>, String> nameMap = new HashMap<Class<?>, String>();
		nameMap.put(Gauge.class, Messages.window_generatorgui_comboLblGauge);
		nameMap.put(Slider.class, Messages.window_generatorgui_comboLblSlider);
		nameMap.put(Button.class, Messages.window_generatorgui_comboLblButton);
		nameMap.put(DiStateButton.class,Messages.window_generatorgui_comboLblDistateButton);
		nameMap.put(TextLabel.class, Messages.window_generatorgui_comboLblText);
		nameMap.put(RadioButton.class,Messages.window_generatorgui_comboLblRadio);
		return nameMap;
	}
}
