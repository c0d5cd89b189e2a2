// Stand-in for the appcompat Toolbar: a plain FrameLayout (the app only creates one to hand to ActionBarDrawerToggle).
package android.support.v7.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class Toolbar extends FrameLayout {

    public Toolbar(Context context) {
        super(context);
    }
}
