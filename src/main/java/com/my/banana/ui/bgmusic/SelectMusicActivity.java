/*
 * Shows a two-page screen for choosing background music: an online page and a local page in a
 * ViewPager, kept in step with a segmented tab bar. The integer extra "type" from the launching
 * intent is passed to each page's fragment. Leaving through the back key or the back view posts a
 * "refresh" RxBus event tagged no_select_music and then finishes. A "refresh" event tagged music
 * closes the screen. A statement dialog opens on request, and once automatically while a stored
 * preference flag is unset.
 */
package com.my.banana.ui.bgmusic;

import com.my.banana.common.util.PrefsHelper;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.ui.fragment.LocalMusicFragment;
import com.my.banana.ui.fragment.OnlineMusicFragment;


/**
 * 选择音乐
 */
public class SelectMusicActivity extends BaseActivity implements View.OnClickListener, OnTabSelectListener, ViewPager.OnPageChangeListener {

	ViewPager viewPager;
	/**
	 * Set in initView before the pager adapter exists; getItem reads it each time a page fragment
	 * is created.
	 */
	int type;

	private SegmentTabLayout tabLayout;
	private MusicPagerAdapter adapter;

	private void showStatementDialog() {

		// show() runs first so the dialog is created; the custom layout set afterwards stays in
		// place, and the yes button can only be found after that.
		final Dialog dialog = new AlertDialog.Builder(this, R.style.DialogStyle).create();
		dialog.show();

		dialog.setContentView(R.layout.dialog_music_statement);
		dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	void initView() {

		applyImmersionBar(findViewById(R.id.title_layout));
		type = getIntent().getIntExtra("type", 0);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.music_statement).setOnClickListener(this);

		viewPager = findViewById(R.id.viewpager);
		adapter = new MusicPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		tabLayout = findViewById(R.id.music_title);
		tabLayout.setTabData(getResources().getStringArray(R.array.music_title));
		tabLayout.setOnTabSelectListener(this);
		viewPager.addOnPageChangeListener(this);

		// The flag is stored right after the first automatic showing, so later launches skip the
		// dialog; the statement view still opens it.
		if (!(boolean) PrefsHelper.get(this, "statement_flag", false)) {
			showStatementDialog();
			PrefsHelper.put(this, "statement_flag", true);
		}
	}

	@Override
	public void onBackPressed() {
		RxBus.get().post("refresh", new RefreshEvent("no_select_music"));
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.back://返回
				RxBus.get().post("refresh", new RefreshEvent("no_select_music"));
				finish();
				break;

			case R.id.music_statement: //查看声明
				showStatementDialog();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_selectbgmusic);

		// The subscription lasts from creation until onDestroy unregisters it, so onRefresh can
		// close the screen while it is open.
		RxBus.get().register(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		RxBus.get().unregister(this);
		if (adapter != null) {
			adapter = null;
		}
		if (viewPager != null) {
			viewPager.removeAllViews();
			viewPager = null;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Swipes move the tab bar; onTabSelect does the reverse, so both always show the same
		// page.
		tabLayout.setCurrentTab(arg0);
	}

	@Subscribe(thread = EventThread.MAIN_THREAD, tags = {
			@Tag("refresh")})
	public void onRefresh(RefreshEvent event) {
		// Only the music tag closes the screen; the no_select_music event this class posts itself
		// does not match.
		if (event.tag.equals("music")) {
			finish();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// When the activity is recreated from saved state, it finishes instead of restoring its
		// pages and calls onPrivacyAgreed on the application instance.
		finish();
		MyApplication.getInstance().onPrivacyAgreed();
	}

	@Override
	public void onTabReselect(int position) {
	}

	@Override
	public void onTabSelect(int position) {
		viewPager.setCurrentItem(position, true);
	}

	public class MusicPagerAdapter extends FragmentPagerAdapter {

		public MusicPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 gives the online page; any other position, which with getCount of 2 means
			// 1, gives the local page.
			switch (position) {
				case 0:
					return OnlineMusicFragment.newInstance(type);
				default:
					break;
			}
			return LocalMusicFragment.newInstance(type);
		}
	}
}
