package pl.peldelia.vb.ui.skin;

import java.net.URL;
import java.util.List;

import pl.peldelia.vb.skin.model.AppSkin;
import pl.peldelia.vb.skin.model.SkinEntry;

/**
 * A skin catalog as read by {@link pl.peldelia.vb.images.ImageLoader}: an app skin with a default
 * skin for each widget type.
 */
public class SkinCatalog extends AppSkin {

	public SkinCatalog(URL loader, List<SkinEntry> entries) {
		super(loader, entries);
	}

	/**
	 * @return the default skin of the widget type (the one marked default, else the first), or null.
	 */
	public SkinEntry getSkinEntry(String skinTypeName) {
		List<SkinEntry> entries = getSkinEntries(skinTypeName);
		for (SkinEntry entry : entries) {
			if (entry.isDefault()) {
				return entry;
			}
		}
		return entries.isEmpty() ? null : entries.get(0);
	}

}
