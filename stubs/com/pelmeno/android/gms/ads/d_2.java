// Stand-in for the ad SDK's ad size (shrunk name d_2): a width and a height.
package com.pelmeno.android.gms.ads;

public final class d_2 {
    private final int width;
    private final int height;

    public d_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Width. */
    public int a() {
        return width;
    }

    /** Height. */
    public int b() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof d_2 && ((d_2) o).width == width && ((d_2) o).height == height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
