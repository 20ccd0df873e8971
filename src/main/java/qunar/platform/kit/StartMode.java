/*
 * Declares four start-mode constants, whose ordinal() values follow the declaration order.
 */
package qunar.platform.kit;

public enum StartMode {
	
	Start_Init,
	Start_Start,
	Start_Notify,
	Start_Shortcut
}
