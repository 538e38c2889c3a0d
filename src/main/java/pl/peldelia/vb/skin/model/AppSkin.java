package pl.peldelia.vb.skin.model;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import pl.peldelia.vb.images.ImageLoader;

/**
 * An application skin: the skins of each widget type and the location their images are loaded
 * from ({@link ImageLoader#load(URL, String, int)}).
 */
public class AppSkin {

	private final URL loader;
	private final List<SkinEntry> entries;

	/**
	 * @param loader - location of the skin's description; entry paths are relative to it.
	 */
	public AppSkin(URL loader, List<SkinEntry> entries) {
		this.loader = loader;
		this.entries = entries;
	}

	public URL getLoader() {
		return loader;
	}

	/**
	 * @return the skin of that name for that widget type, or null.
	 */
	public SkinEntry getSkinEntry(String skinName, String skinTypeName) {
		for (SkinEntry entry : entries) {
			if (entry.getName().equals(skinName) && entry.getSkinTypeName().equals(skinTypeName)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * @return the skins for that widget type, in the order of the skin's description.
	 */
	public List<SkinEntry> getSkinEntries(String skinTypeName) {
		List<SkinEntry> result = new ArrayList<SkinEntry>();
		for (SkinEntry entry : entries) {
			if (entry.getSkinTypeName().equals(skinTypeName)) {
				result.add(entry);
			}
		}
		return result;
	}
}
