package com.selrorel.deli.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrorel.deli.DeliTest;
import com.selrorel.deli.R;
import com.zendavo.deli.view.CustomGallery;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeActivityTest extends DeliTest {

    @Test
    public void showsTheUserHisPictureAndHisSafes() throws Exception {
        loggedIn();
        new File("/sdcard/deli/headpic.png").delete();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CustomGallery gallery = home.findViewById(R.id.gallery);
        ImageView pic = home.findViewById(R.id.iv_pic);
        waitFor(() -> gallery.getCount() == 2 && ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 8);
        assertEquals("张三", text(home, R.id.tv_username));
        // the newest safe is selected, with its readings
        assertEquals("卧室保险箱 52% 19℃ 20%", readings(home));
        assertEquals(R.drawable.p1, shadowOf(((ImageView) home.findViewById(R.id.iv_power)).getDrawable()).getCreatedFromResId());
        TextView unread = gallery.getChildAt(0).findViewById(R.id.rc_unread_message);
        assertEquals("3", unread.getText().toString());
        assertEquals(View.GONE, gallery.getChildAt(1).findViewById(R.id.rc_unread_message).getVisibility());

        gallery.setSelection(0);
        assertEquals("书房保险箱 45% 23℃ 80%", readings(home));
        assertEquals(R.drawable.p4_2, shadowOf(((ImageView) home.findViewById(R.id.iv_power)).getDrawable()).getCreatedFromResId());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String readings(Activity a) {
        return text(a, R.id.tv_name) + " " + text(a, R.id.tv_sd) + " " + text(a, R.id.tv_temp) + " " + text(a, R.id.tv_power);
    }
}
