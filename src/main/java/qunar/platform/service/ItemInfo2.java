package qunar.platform.service;

public class ItemInfo2 {

	final BellsDataLoader loader;
	public String name;
	public String path;
	public boolean enabled;
	public int level;

	ItemInfo2(BellsDataLoader loader, String name, String path,
			boolean enabled, int level) {
		this.loader = loader;
		this.name = name;
		this.path = path;
		this.enabled = enabled;
		this.level = level;
	}

}
