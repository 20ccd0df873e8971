package qunar.platform.kit;

public final class R {
}
