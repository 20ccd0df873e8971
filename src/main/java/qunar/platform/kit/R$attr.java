package qunar.platform.kit;

/**
 * No attribute IDs are declared here, so nothing can reference an attribute through this class.
 */
public final class R$attr {
}
