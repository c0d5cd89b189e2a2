/*
 * Shows one shared progress dialog whose spinner colour changes over time and which turns into a
 * timeout error if nothing dismisses it. show creates the dialog and starts a 9.6 s countdown that
 * ticks every 800 ms. dismiss cancels that countdown and closes the dialog. Dialog and timer live
 * in static fields, so each show overwrites the references to the previous pair.
 */
package com.zendavo.deli.utils;

import android.content.Context;
import android.os.CountDownTimer;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.selrorel.deli.R;

public class Progress {

	private static SweetAlertDialog pDialog;
	static int i=0;

	public static void show(final Context context, String str) {

		pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE)
				.setTitleText(str);
		pDialog.show();
		i=0;

		 countDownTimer=	new CountDownTimer(800 * 12, 800) {

				@Override
				public void onTick(long millisUntilFinished) {
					i++;
					// i counts ticks from 1, so each colour holds for six ticks: ticks 1 to 5 use
					// case 0, ticks 6 to 11 case 1.
					switch (i / 6) {
					case 0:
						pDialog.getProgressHelper().setBarColor(
								context.getResources().getColor(
										R.color.blue_btn_bg_color));
						break;
					case 1:
						pDialog.getProgressHelper().setBarColor(
								context.getResources().getColor(
										R.color.material_deep_teal_50));
						break;
					case 2:
						pDialog.getProgressHelper().setBarColor(
								context.getResources().getColor(
										R.color.success_stroke_color));
						break;
					case 3:
						pDialog.getProgressHelper().setBarColor(
								context.getResources().getColor(
										R.color.material_deep_teal_20));
						break;
					case 4:
						pDialog.getProgressHelper().setBarColor(
								context.getResources().getColor(
										R.color.material_blue_grey_80));
						break;
					case 5:
						pDialog.getProgressHelper().setBarColor(
								context.getResources().getColor(
										R.color.warning_stroke_color));
						break;
					case 6:
						pDialog.getProgressHelper().setBarColor(
								context.getResources().getColor(
										R.color.success_stroke_color));
						break;
					default:
						break;
					}

				}

				@Override
				public void onFinish() {
					// Reached only when dismiss has not cancelled the timer within the 9.6 s.
					i=-1;
					pDialog.setTitleText("网络超时");
					pDialog.setConfirmText("OK");
					pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
					
				}
			}.start();

	}

	public static void dismiss() {

		if (countDownTimer!=null){
		countDownTimer.cancel();
		countDownTimer=null;
		} 
		if (pDialog!= null)
			pDialog.dismiss();
	}

	private static CountDownTimer countDownTimer;

}
