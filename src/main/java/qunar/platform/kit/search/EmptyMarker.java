/*
 * Empty package-private class that declares no fields or methods.
 */
package qunar.platform.kit.search;

class EmptyMarker {
}
