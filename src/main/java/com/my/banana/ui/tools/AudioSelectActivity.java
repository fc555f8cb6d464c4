/*
 * Lets the user pick an audio file, either from five tabbed fragment pages or through a keyword
 * search of the device's shared media store. Search results are written into audioList, and the
 * AudioAdapter shows them in the search list. The adapter's play listener sends each play or pause
 * request to the shared AliyunPlayerManager instance, which calls back into onCompletion. Pressing
 * next takes the adapter's last played position as the selection, posts it on the "refresh" RxBus
 * tag and closes the page. onCreate must run before any click, because the adapter is created
 * there, and onDestroy releases the player and stops PlayerService.
 */
package com.my.banana.ui.tools;

import com.my.banana.login.callback.StatusListener;
import com.my.banana.common.util.ToastUtil;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flyco.tablayout.SlidingTabLayout;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.my.banana.MyApplication;
import com.my.banana.permission.PermissionRequester;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.aliyunplayer.AliyunPlayerManager;
import com.my.banana.bl.bizinterface.model.Mp3Info;
import com.my.banana.bl.rxbus.PlayerService;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.dialog.ConfirmDialog;
import com.my.banana.common.util.FileUtil;
import com.my.banana.ui.adapter.AudioAdapter;
import com.my.banana.ui.adapter.FragmentListAdapter;
import com.my.banana.ui.fragment.AllFolderFragment;
import com.my.banana.ui.fragment.DownLoadFragment;
import com.my.banana.ui.fragment.MediaFragment;
import com.my.banana.ui.fragment.RecordSelectFragment;
import com.my.banana.ui.fragment.WorkSelectFragment;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


/**
 * 音频选择页面
 */

public class AudioSelectActivity extends BaseActivity implements AliyunPlayerManager.PlayerCallback{

    //标题返回按钮
    @BindView(R.id.m_back_iv)
    ImageView mBackIv;
    //标题
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    //布局
    @BindView(R.id.title_layout)
    RelativeLayout titleLayout;
    //标题指示器
    @BindView(R.id.m_slide_tab)
    SlidingTabLayout mSlideTab;
    //viewPager
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    //输入搜索
    @BindView(R.id.m_input_et)
    EditText mInputEt;
    //搜索按钮
    @BindView(R.id.m_search_ll)
    LinearLayout mSearchLl;
    /**
     * Search result list backed by audioAdapter; it sits inside mSearchRl, so it is only visible
     * while that container is shown.
     */
    @BindView(R.id.m_search_lv)
    ListView mSearchLv;
    /**
     * Container for the search results, shown by a search click and hidden again whenever the
     * pager changes page.
     */
    @BindView(R.id.m_search_rl)
    RelativeLayout mSearchRl;



    //fragment的适配器
    FragmentListAdapter pagerAdapter;
    //fragment的数据源
    private ArrayList<Fragment> fragments = new ArrayList<>();

    //列表数据
    AudioAdapter audioAdapter;

    //搜索内容
    String searchText;

    //标题数据
    String[] tabTitles = {"媒体库", "下载库", "录音", "作品", "所有文件"};

    //音频数据列表
    List<Mp3Info> audioList = new ArrayList<>();


    /**
     * Passing this activity as the callback is what routes end of playback to onCompletion below.
     */
    private void playAudio(String songUrl) {
        //获取播放实例，传入需要播放的音乐地址和播放回调
        AliyunPlayerManager.getInstance().play(songUrl,AudioSelectActivity.this);
    }


    /**
     * 请求存储权限，全部授权后打开音频选择页面
     */
    public static void requestStoragePermission(Activity activity) {
        // The activity is opened only from inside the grant callback, so this static entry point
        // keeps the page from opening before storage access is decided.
        XXPermissions permissionRequest = XXPermissions.with(activity);
        permissionRequest.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
        permissionRequest.interceptor(new PermissionRequester());
        permissionRequest.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // all is true only when every requested permission was granted; a partial grant
                // opens nothing and skips SDK initialisation.
                if (all) {
                    // 全部授权后初始化，并打开音频选择页面
                    MyApplication.getInstance().initSdkAfterPermission();
                    Intent intent = new Intent(activity, AudioSelectActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
    }

    @OnClick({R.id.m_back_iv, R.id.m_search_ll,R.id.m_next_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.m_back_iv:
                finish();
                break;

            //下一步
            case R.id.m_next_tv:
                // -1 means no item in the search list has been played yet; playing an item is the
                // only way a selection is made on this page.
                int lastPlayedPosition = audioAdapter.getLastPlayedPosition();
                if (lastPlayedPosition == -1) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(this);
                    confirmDialog.setTitleText("出错了");
                    confirmDialog.setMessage("请先选择音频，然后才可以进入下一步！");
                    confirmDialog.setPositiveButton("知道了", 0, 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.show();

                } else {
                    // The adapter was last handed audioList itself, so its position indexes that
                    // list; for example, if the third result was played last, position 2 picks
                    // audioList.get(2).
                    Mp3Info mp3Info = audioList.get(lastPlayedPosition);

                    RefreshEvent refreshEvent = new RefreshEvent("update_audio");
                    refreshEvent.setInfo(mp3Info);
                    // Subscribers on the "refresh" tag receive an "update_audio" event that
                    // carries the chosen Mp3Info.
                    RxBus.get().post("refresh", refreshEvent);


                    finish();
                }
                break;

            //搜索音频数据
            case R.id.m_search_ll:
                searchText = mInputEt.getText().toString();
                // An empty keyword only shows a toast and leaves the previous results and their
                // visibility unchanged.
                if (StringUtil.isEmpty(searchText)) {
                    ToastUtil.show(this, "请输入搜索内容!");
                } else {
                    mSearchRl.setVisibility(View.VISIBLE);
                    // searchAudio refills audioList in place and its return value is not used
                    // here, so the adapter is given that same list and then redrawn.
                    searchAudio(searchText);
                    audioAdapter.setAudioList(audioList);
                    audioAdapter.notifyDataSetChanged();
                }
                break;
        }
    }



    @Override
    public boolean onCompletion() {
        //播放结束后释放资源
        AliyunPlayerManager.getInstance().release();
        // Releasing on completion frees the player after each finished track, before any later
        // playAudio call.
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_audio);
        ButterKnife.bind(this);

        mTitleTv.setText("音频选择");
        applyImmersionBar(findViewById(R.id.title_layout));

        // This order must match tabTitles, because setViewPager pairs titles with pages by
        // position; "媒体库" labels MediaFragment, and so on.
        fragments.add(new MediaFragment());
        fragments.add(new DownLoadFragment());
        fragments.add(new RecordSelectFragment());
        fragments.add(new WorkSelectFragment());
        fragments.add(new AllFolderFragment());

        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);

        mViewPager.setAdapter(pagerAdapter);

        // The limit equals the tab count (5), so every page stays alive while the user switches
        // tabs.
        mViewPager.setOffscreenPageLimit(tabTitles.length);
        mViewPager.setCurrentItem(0);
        mSlideTab.setViewPager(mViewPager, tabTitles);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            //滑动切换时，收起搜索布局
            @Override
            public void onPageSelected(int i) {
                mSearchRl.setVisibility(View.GONE);
            }
        });

        /**
         * 搜索音频数据加载
         */
        audioAdapter = new AudioAdapter(this);
        // type true pauses the current playback; false starts playing the given URL through
        // playAudio.
        audioAdapter.setPlayListener(new StatusListener() {
            @Override
            public void onStatus(String url, boolean type) {
                if (type){
                    AliyunPlayerManager.getInstance().pause();
                }else {
                    playAudio(url);
                }
            }
            @Override
            public void onCount(int count) {

            }
        });
        mSearchLv.setAdapter(audioAdapter);
    }
    @Override
    protected void onDestroy() {
        // Teardown order: release the player, tell "refresh" subscribers to stop with a
        // "stop_play" event, then stop PlayerService.
        super.onDestroy();
        //页面销毁时释放播放资源
        AliyunPlayerManager.getInstance().release();
        RxBus.get().post("refresh", new RefreshEvent("stop_play"));
        Intent serviceIntent = new Intent(this, PlayerService.class);
        stopService(serviceIntent);
    }


    /**
     * Queries the external Files collection for rows whose TITLE contains the keyword; for "rain",
     * the argument is "%rain%". Because the keyword is passed as a selection argument it is not
     * spliced into the SQL, but any % or _ it contains still acts as a LIKE wildcard.
     */
    public List searchAudio(String keyword) {
        List list = new ArrayList<>();
        // Each search lists only its own matches.
        audioList.clear();
        ContentResolver contentResolver = getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE
        };
        String selection = MediaStore.Files.FileColumns.TITLE + " LIKE ?";
        String[] selectionArgs = {"%" + keyword + "%"};
        String sortOrder = null;

        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);

        // A null cursor adds nothing, so audioList stays empty after the clear above.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                // The suffix test is case-sensitive: a file named "song.MP3" is skipped, and
                // ".mov" paths are accepted along with the audio types.
                if (filePath.endsWith(".mp3") || filePath.endsWith(".aac") || filePath.endsWith(".mov") ||
                        filePath.endsWith(".wav") || filePath.endsWith(".flac") || filePath.endsWith(".m4a") ||
                        filePath.endsWith(".ncm") || filePath.endsWith(".qmc3") || filePath.endsWith(".qmc0")) {

                    File audioFile = new File(filePath);
                    Mp3Info audioInfo = new Mp3Info();
                    audioInfo.setTitle(audioFile.getName());
                    audioInfo.setUrl(audioFile.getPath());
                    audioInfo.setFileName(audioFile.getName());
                    audioInfo.setCreateTime(FileUtil.getLastModifiedTime(audioFile.getPath()));
                    // The duration comes from a metadata read through the player manager, so each
                    // matching file costs one read.
                    audioInfo.setDuration(AliyunPlayerManager.getInstance().getMetadataDuration(audioInfo.getUrl()));
                    audioList.add(audioInfo);
                }
            }
            // The cursor is closed only after the loop; an exception thrown inside the loop would
            // skip this close.
            cursor.close();
        }
        return list;
    }

}
