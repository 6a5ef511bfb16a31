// Stand-in for the support library's DefaultItemAnimator (shrunk name ak): RecyclerView's rows change without animation.
package android.support.v7.widget;

public class ak {
}
