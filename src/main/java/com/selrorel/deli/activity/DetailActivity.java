/*
 * Hosts a DetailFragment for one device and a right-side drawer menu that leads to related
 * screens. onCreate copies the device fields from the launching intent, colours the status bar,
 * and builds the fragment and drawer. getDevice repackages those fields as a DeviceInfo. The
 * device code and name are static, so they stay readable from other classes once this screen has
 * set them. The password-change entry depends on state and FLAG, which onClick only reads and
 * which must be set from outside.
 */
package com.selrorel.deli.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.selrorel.deli.R;
import com.selrorel.deli.fragment.DetailFragment;
import com.zendavo.deli.domain.DeviceInfo;
import com.zendavo.deli.utils.SystemBarUtils;
import com.zendavo.deli.view.ErrorDialog;

public class DetailActivity extends FragmentActivity implements OnClickListener {
	
	// 设备编号
	public static  String DeviceCode;
	// 设备名称
	public static  String DeviceName;
	// 箱内温度
	private String Temperature;
	// 箱内湿度
	private String Humidity;
	//剩余电量
	private String Electric;
	// 是否上线
	private String Statusname;
	private DrawerLayout drawerLayout;
	private ScrollView right_xiaoxi_layout;
	private RelativeLayout rl_menu;
	/**
	 * Assigned in onCreate and used as the Context for intents, the inflated menu and dialogs.
	 */
	public DetailActivity context;
	/**  弹层**/
	private ErrorDialog.Builder builder;
	
	/**
	 * state starts at 1 and FLAG at false, and onClick allows the password change only when state
	 * is 2 and FLAG is true, so both must be set through these accessors first.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	// 锁定状态
	private int state = 1;
	/**锁定状态**/
	public boolean  FLAG;
	public boolean isFLAG() {
		return FLAG;
	}

	public void setFLAG(boolean fLAG) {
		FLAG = fLAG;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail);
		context = this;
		// 获得上个页面传参过来的数据
		Intent intent = getIntent();
		// Missing extras leave these fields null, and getDevice passes them on unchanged.
		DeviceCode = intent.getStringExtra("DeviceCode");
		DeviceName = intent.getStringExtra("DeviceName");
		Temperature = intent.getStringExtra("Temperature");
		Humidity = intent.getStringExtra("Humidity");
		Electric = intent.getStringExtra("Electric");
		Statusname = intent.getStringExtra("Statusname");
		// 设置statusbar颜色
		SystemBarUtils.initSystemBar(context, R.color.bu);
		initView();
	}

	/**
	 * Builds a new DeviceInfo from the stored values on each call, with the fixed values "" and
	 * "0" in the third and last positions.
	 */
	public DeviceInfo getDevice() {
		return new DeviceInfo(DeviceName, DeviceCode, "", Humidity,
				Temperature,Electric,Statusname,"0");
	}

	/** 初始化控件 */
	private void initView() {
		// 拿到fragment
		DetailFragment detailFragment = new DetailFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction f_transaction = fragmentManager.beginTransaction();
		// replace removes any fragment already in main_content_frame, so only this DetailFragment
		// is shown there.
		f_transaction.replace(R.id.main_content_frame, detailFragment);//只替换中间的内容
		// commit is asynchronous, so the fragment attaches after this method returns, not
		// immediately.
		f_transaction.commit();
		initRightLayout();
	}

	/**  右侧布局 **/
	private void initRightLayout() {
		drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
		// A transparent scrim keeps the content behind the open drawer from being dimmed.
		drawerLayout.setScrimColor(android.graphics.Color.TRANSPARENT);
		right_xiaoxi_layout = (ScrollView) findViewById(R.id.main_right_drawer_layout);
		rl_menu = (RelativeLayout) findViewById(R.id.rl_menu);
		// 添加到容器里面
			// 拿到view
			View view = View.inflate(context, R.layout.main_left_fragment, null);
			RadioButton rb_modify = (RadioButton) view
					.findViewById(R.id.rb_modify);
			RadioButton rb_info = (RadioButton) view.findViewById(R.id.rb_info);
			RadioButton rb_wifi = (RadioButton) view.findViewById(R.id.rb_wifi);
			RadioButton rb_repair = (RadioButton) view
					.findViewById(R.id.rb_repair);
			RadioButton rb_fankui = (RadioButton) view
					.findViewById(R.id.rb_fankui);
			// All five buttons share this activity as their listener, so onClick tells them apart
			// by view id.
			rb_modify.setOnClickListener(this);
			rb_info.setOnClickListener(this);
			rb_wifi.setOnClickListener(this);
			rb_repair.setOnClickListener(this);
			rb_fankui.setOnClickListener(this);
			rl_menu.addView(view);
			Toolbar toolbar = new Toolbar(context);
			
			// The toggle gets a Toolbar created here, not one taken from the layout, and its open
			// and close overrides only call super.
			ActionBarDrawerToggle drawerbar = new ActionBarDrawerToggle(this,
					drawerLayout, toolbar, R.string.open, R.string.close) {
				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
				}

				public void onDrawerClosed(View view) {
					super.onDrawerClosed(view);
				}


			};

		// Registers the toggle so it receives the drawer's open and close callbacks.
		drawerLayout.setDrawerListener(drawerbar);
	}

	/**打开右侧侧拉菜单**/
	public void openRightLayout() {
		// Toggles the right drawer: it closes the drawer when it is open and opens it otherwise.
		if (drawerLayout.isDrawerOpen(right_xiaoxi_layout)) {
			drawerLayout.closeDrawer(right_xiaoxi_layout);
		} else {

			drawerLayout.openDrawer(right_xiaoxi_layout);

		}

	}

	/**
	 * 右侧菜单的点击事件
	 **/
	public void onClick(View v) {
		/* 点击任意侧拉栏按钮时先关闭侧拉栏 */
		drawerLayout.closeDrawer(right_xiaoxi_layout);
		// The drawer is closed first on every click, so it is shut whether or not a new screen
		// opens.
		switch (v.getId()) {
        case R.id.rb_info:
        	Intent intent = new Intent(context, InfoActivity.class);
			startActivity(intent);
			break;
		case R.id.rb_wifi:
			Intent intent1 = new Intent(context, WIFIActivity.class);
			startActivity(intent1);
			overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_right_out_activity);
			break;
			case R.id.rb_modify:
				// Example: with state 2 and FLAG true, the device code is passed as DEVICEID; with
				// the defaults (1 and false), the error dialog appears instead.
				if(FLAG && state==2){
					Intent intent2 = new Intent(context, ModifyPwdActivity.class);
					intent2.putExtra("DEVICEID", DeviceCode);
					startActivity(intent2);
					overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_left_out_activity);
				}else {
					if(context!=null){
						builder = new ErrorDialog.Builder(context);
						builder.setTitle("保险箱锁定或离线,不可修改密码");
						builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
							}
						});
						final ErrorDialog infoDialog = builder.create();
						infoDialog.show();
						}
				
				}
				break;

		case R.id.rb_repair:
			Intent intent3 = new Intent(context, RepairActivity.class);
			// RepairActivity receives the code under DEVICE_CODE, a different key from the
			// DEVICEID used for the password screen.
			intent3.putExtra("DEVICE_CODE", DeviceCode);
			startActivity(intent3);
			
			break;
		case R.id.rb_fankui:
			Intent intent4 = new Intent(context, SuggestionActivity.class);
			startActivity(intent4);
			break;
		}

	}

}
