// Stand-in for JazzyViewPager's page container, OutlineContainer (shrunk name a.a.b_2): a FrameLayout holding one page.
package a.a;

import android.content.Context;
import android.widget.FrameLayout;

public class b_2 extends FrameLayout {

    public b_2(Context context) {
        super(context);
    }
}
