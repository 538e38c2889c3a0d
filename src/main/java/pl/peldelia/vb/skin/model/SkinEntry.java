package pl.peldelia.vb.skin.model;

/**
 * One skin of an app skin: its name, the widget type it dresses, the image file (relative to the
 * skin) and the frame of that image (animated images hold several).
 */
public class SkinEntry {

	private final String name;
	private final String skinTypeName;
	private final String path;
	private final int imageIndex;
	private final boolean defaultEntry;

	public SkinEntry(String name, String skinTypeName, String path, int imageIndex, boolean defaultEntry) {
		this.name = name;
		this.skinTypeName = skinTypeName;
		this.path = path;
		this.imageIndex = imageIndex;
		this.defaultEntry = defaultEntry;
	}

	public String getName() {
		return name;
	}

	public String getSkinTypeName() {
		return skinTypeName;
	}

	public String getPath() {
		return path;
	}

	public int getImageIndex() {
		return imageIndex;
	}

	/**
	 * @return true for the skin that new widgets of its type get.
	 */
	public boolean isDefault() {
		return defaultEntry;
	}
}
