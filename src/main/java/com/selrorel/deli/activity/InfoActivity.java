/*
 * Shows the nickname and address stored in SharedPreferences and opens an edit screen for either
 * one. Tapping a row starts UpdateNickActivity or UpdateAddrActivity for a result and passes the
 * text currently shown as an extra. When either screen returns RESULT_OK, both fields are reloaded
 * from preferences, not from the returned Intent, so a change appears only if it was saved there.
 */
package com.selrorel.deli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.selrorel.deli.R;
import com.zendavo.deli.utils.Constance;
import com.zendavo.deli.utils.SharedPreferencesUtils;
import com.zendavo.deli.utils.SystemBarUtils;

/**
 * 个人信息: 昵称和地址, 点击进入修改
 */
public class InfoActivity extends Activity implements View.OnClickListener {
    /**
     * Request codes for the two edit screens; onActivityResult does not check which one came back.
     */
    private static final int NICK = 1;
    private static final int ADDR = 2;
    private InfoActivity context;
    private TextView tv_nick, tv_addr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_info);
        context = this;
        SystemBarUtils.initSystemBar(context, R.color.bu);
        tv_nick = (TextView) findViewById(R.id.tv_nick);
        tv_addr = (TextView) findViewById(R.id.tv_addr);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ll_nick).setOnClickListener(this);
        findViewById(R.id.ll_addr).setOnClickListener(this);
        // Fills the rows once on create; later refreshes happen in onActivityResult.
        showInfo();
    }

    private void showInfo() {
        // With the empty-string default, a value that was never saved shows as a blank row.
        tv_nick.setText(SharedPreferencesUtils.getString(context, Constance.USERNAME, ""));
        tv_addr.setText(SharedPreferencesUtils.getString(context, Constance.USERADDR, ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ll_nick:
                Intent intent = new Intent(context, UpdateNickActivity.class);
                // The extra carries the value as displayed, which is the last value read from
                // preferences.
                intent.putExtra("username", tv_nick.getText().toString());
                startActivityForResult(intent, NICK);
                break;
            case R.id.ll_addr:
                Intent intent1 = new Intent(context, UpdateAddrActivity.class);
                intent1.putExtra("addr", tv_addr.getText().toString());
                startActivityForResult(intent1, ADDR);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled edit, leaves the displayed text as it was.
        if (resultCode == RESULT_OK) {
            showInfo();
        }
    }
}
