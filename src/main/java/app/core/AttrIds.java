/*
 * Holds three fixed int arrays that are built once, in the static block, when the class is first
 * loaded, and read through the static fields.
 */
package app.core;

// Attribute resource id arrays for styleables
public final class AttrIds {
    public static final int[] attrGroupOne;
    public static final int[] attrGroupTwo;
    public static final int[] attrGroupThree;

    static {
        attrGroupOne = new int[] {2130968711, 2130968712, 2130969143, 2130969144, 2130969145, 2130969180, 2130969189};
        attrGroupTwo = new int[] {2130968789};
        attrGroupThree = new int[] {2130969125, 2130969294, 2130969295, 2130969296, 2130969298, 2130969439, 2130969440,
                2130969445, 2130969446, 2130969447, 2130969448};
    }

    /**
     * No instance state exists here, since every field is static.
     */
    public AttrIds() {
        super();
    }
}
