// Stand-in for the support library's FragmentStatePagerAdapter (shrunk name x): a v whose pages are removed, not kept, when they leave the pager.
package android.support.v4.b;

public abstract class x extends v {

    public x(r fm) {
        super(fm, false);
    }
}
