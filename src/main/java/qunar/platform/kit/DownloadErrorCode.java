/*
 * Declares four download outcome constants, whose ordinal() values follow the declaration order.
 */
package qunar.platform.kit;

public enum DownloadErrorCode {

	DownErr_OK,
	DownErr_FILE,
	DownErr_Net,
	DownErr_Exist
}
