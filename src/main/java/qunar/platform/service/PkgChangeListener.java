/*
 * Callback that AppPackageManager invokes with the bare package name after each package change.
 */
package qunar.platform.service;

public interface PkgChangeListener {
    void NotifyPkgChange(String stPackageName);
}
