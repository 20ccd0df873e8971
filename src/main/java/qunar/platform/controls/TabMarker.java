/*
 * Empty package-private class with no members or behaviour.
 */
package qunar.platform.controls;

class TabMarker
{
}
