/*
 * Dialog-themed screen where the user picks a voice speed on a scale, starting from the stored
 * value. On confirmation it saves the value, returns result code 1045 and posts a "speed" refresh
 * event.
 */
package com.my.banana.ui.tts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.common.util.AppPreferences;
import com.my.widget.ScaleView;

public class SpeedActivity extends BaseActivity implements View.OnClickListener, ScaleView.ProgressListener {

	private ScaleView scaleView;

	private float progress = 0.5f;

	private void initView() {
		setContentView(R.layout.activity_speed);
		applyImmersionBarDefault();
		scaleView = (ScaleView) findViewById(R.id.speed);
		scaleView.setProgressListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		String speed = AppPreferences.getInstance().getVoiceSpeed();

		// The stored text must be numeric, or parseFloat throws; the scale gets the truncated
		// value, so "3.8" shows as 3.
		progress = Float.parseFloat(speed);
		scaleView.setProgress((int) progress);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before initView calls setContentView, so the inflated layout uses it.
		setTheme(R.style.ActivityDialogStyle);
		initView();
	}

	public static void start(final Activity activity) {
		try {
			Intent intent = new Intent(activity, SpeedActivity.class);
			activity.startActivityForResult(intent, 1045);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok) {
			// The value is truncated on save, for example 2.9 is stored as 2.
			AppPreferences.getInstance().setVoiceSpeed((int) progress);
			setResult(1045);
			// 通过 RxBus 发送语速刷新事件
			RxBus.get().post("refresh", new RefreshEvent("speed"));
			finish();
		}
	}

	@Override
	public void onProgressChanged(float progress) {
		this.progress = progress;
	}
}
