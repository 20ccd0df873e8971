/*
 * Holds one bell entry: a name, a url, a newWindow flag and a scenic type, plus the loader that
 * made it.
 */
package qunar.platform.service;

public class BellItem {

	final BellsDataLoader loader;
	public String name;
	public String url;
	public boolean newWindow;
	public int scenicType;

	BellItem(BellsDataLoader loader, String name, String url,
			boolean newWindow, int scenicType) {
		this.loader = loader;
		this.name = name;
		this.url = url;
		this.newWindow = newWindow;
		this.scenicType = scenicType;
	}

}
