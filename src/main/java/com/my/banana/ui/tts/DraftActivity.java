/*
 * Shows a full-width panel at the bottom of the screen with cancel, save and close choices for a
 * draft, plus a toggle for the stored auto-save preference. onCreate applies the dialog theme,
 * then initView inflates the layout, sizes the window and sends every button to onClick. Each of
 * the three choices returns result code 1008 with a "result" extra naming the choice and finishes.
 * The toggle only flips the preference and its icon.
 */
package com.my.banana.ui.tts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.common.util.AppPreferences;

public class DraftActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView checkboxIcon;
	private void initView() {

		setContentView(R.layout.activity_draft);
		
		// Width comes from the default display and height wraps the content, so with bottom
		// gravity the window spans the screen width at its lower edge.
		Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.width = d.getWidth();
        getWindow().setAttributes(p);

        getWindow().setGravity(Gravity.BOTTOM);
        
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.save_layout).setOnClickListener(this);
		findViewById(R.id.close_layout).setOnClickListener(this);
		findViewById(R.id.checkbox).setOnClickListener(this);
		
		checkboxIcon = (ImageView) findViewById(R.id.checkbox_icon);
		// The icon follows the stored flag: enabled shows checkbox_unselect2 and disabled shows
		// checkbox_select2. onClick keeps the same mapping.
		boolean autoSaveDraftEnable = AppPreferences.getInstance().isAutoSaveDraftEnable();
		if (autoSaveDraftEnable) {
			checkboxIcon.setBackgroundResource(R.drawable.checkbox_unselect2);
		} else {
			checkboxIcon.setBackgroundResource(R.drawable.checkbox_select2);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel:
				Intent intent = new Intent();
				intent.putExtra("result", "cancel");
				setResult(1008, intent);
				finish();
				break;
				
			case R.id.save_layout:
				Intent intent2 = new Intent();
				intent2.putExtra("result", "save");
				setResult(1008, intent2);
				finish();
				break;
				
			case R.id.close_layout:
				Intent intent3 = new Intent();
				intent3.putExtra("result", "close");
				setResult(1008, intent3);
				finish();
				break;
				
			case R.id.checkbox:
				// Reads the current flag, draws the icon for the opposite value, then stores that
				// value. For example, enabled becomes disabled and shows checkbox_select2, just as
				// initView would on the next open.
				boolean autoSaveDraftEnable = AppPreferences.getInstance().isAutoSaveDraftEnable();
				if (autoSaveDraftEnable) {
					checkboxIcon.setBackgroundResource(R.drawable.checkbox_select2);
				} else {
					checkboxIcon.setBackgroundResource(R.drawable.checkbox_unselect2);
				}
				AppPreferences.getInstance().setIsAutoSaveDraftEnable(!autoSaveDraftEnable);
				
				break;	

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is set before initView calls setContentView, so the layout is inflated with
		// the dialog style.
		setTheme(R.style.ActivityDialogStyle);
		
		initView();
	}

	private boolean finishPending = false;
	@SuppressLint("HandlerLeak")
	private Handler handler11 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				finish();
				break;
			case 2:
				Toast.makeText(DraftActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		if (finishPending) {
			handler11.sendEmptyMessage(1);
		}
		
	}

	
}
