package qunar.platform.kit;

/**
 * Animation resource IDs: package 0x7f, type 0x04, entry index last; waiting is entry 0x0004, so
 * its full ID is 0x7f040004.
 */
public final class R$anim {
    public static final int in_leftright = 0x7f040000;
    public static final int in_rightleft = 0x7f040001;
    public static final int out_leftright = 0x7f040002;
    public static final int out_rightleft = 0x7f040003;
    public static final int waiting = 0x7f040004;
}
