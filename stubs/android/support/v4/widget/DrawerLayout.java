// Stand-in for the support library's DrawerLayout: a FrameLayout whose children with a side
// layout_gravity (start/end/left/right) are drawers, hidden until opened (no sliding, no scrim).
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private DrawerListener listener;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isDrawer(View child) {
        if (!(child.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return false;
        }
        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return gravity != -1 && (side == Gravity.LEFT || side == Gravity.RIGHT);
    }

    /** Hides a drawer as it is added (also while the layout is inflated). */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child)) {
            child.setVisibility(View.GONE);
        }
    }

    /** Accepted and ignored: no scrim is drawn over the content. */
    public void setScrimColor(int color) { }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public boolean isDrawerOpen(View drawer) {
        return drawer != null && drawer.getVisibility() == View.VISIBLE;
    }

    /** Shows the drawer; the listener hears onDrawerOpened if it was closed. */
    public void openDrawer(View drawer) {
        if (isDrawerOpen(drawer)) {
            return;
        }
        drawer.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onDrawerOpened(drawer);
        }
    }

    /** Hides the drawer; the listener hears onDrawerClosed only if it was open. */
    public void closeDrawer(View drawer) {
        if (!isDrawerOpen(drawer)) {
            return;
        }
        drawer.setVisibility(View.GONE);
        if (listener != null) {
            listener.onDrawerClosed(drawer);
        }
    }
}
