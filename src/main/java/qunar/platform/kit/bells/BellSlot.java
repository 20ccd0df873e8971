/*
 * Holds per-bell state shared between BellView's setup, drawing and tap handling. The label bounds
 * and centerX are filled in by drawLabel, and handleTap reads labelTop, labelBottom, url,
 * isInternal and item.
 */
package qunar.platform.kit.bells;

import qunar.platform.service.BellItem;

class BellSlot {
	float angle;
	boolean vertical;
	/**
	 * labelTop and labelBottom are bitmap-space y bounds written by drawLabel; index is the bell's
	 * position in BellView's lists.
	 */
	public int labelTop, labelBottom, index; // help to detect touch event
	public float centerX;
	/**
	 * Nine floats, the size of a 3x3 android.graphics.Matrix.
	 */
	public float[] matrixValues;
	String url;
	boolean isInternal; // whether open in browser or not
	final BellView owner;
	public BellItem item;
	BellSlot(BellView view, float angle, boolean vertical, String url,
			boolean isInternal, int index) {
		owner = view;
		matrixValues = new float[9];
		this.angle = angle;
		this.vertical = vertical;
		this.url = url;
		this.isInternal = isInternal;
		this.index = index;
	}
}
