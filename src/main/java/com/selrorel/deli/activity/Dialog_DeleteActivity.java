/*
 * Asks the user to confirm deleting a safe. Its serial number num and list position arrive in the
 * intent. OK sends both back unchanged with RESULT_OK. Any other button finishes without setting a
 * result, so the caller sees a cancel.
 */
package com.selrorel.deli.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selrorel.deli.R;

/**
 * 长按保险箱后确认删除, 确定后把收到的 num 和 position 返回给首页
 */
public class Dialog_DeleteActivity extends Activity implements View.OnClickListener {
    private String num;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_delete);
        setTitle("删除保险箱");
        num = getIntent().getStringExtra("num");
        // -1 stands for a missing position and is passed back as is.
        position = getIntent().getIntExtra("position", -1);
        TextView tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_delete.setText("确定删除序列号为" + num + "的保险箱吗?");
        findViewById(R.id.bt_ok).setOnClickListener(this);
        findViewById(R.id.bt_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_ok) {
            Intent intent = new Intent();
            intent.putExtra("num", num);
            intent.putExtra("position", position);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
