/*
 * Shows a list of background music items and turns a tapped item into the app's background music.
 * A tap first asks for the storage permission. It then starts or toggles a download through
 * DownloadManage, or calls selectMusic for a finished download or for the built-in free item.
 * selectMusic saves the choice, shows a decoding dialog and, after an optional FfmpegCMD
 * transcode, posts message 1000 or 2000 to the handler. The handler either opens a MusicCutDialog
 * or writes the preferences and posts a "refresh" RxBus event. onDestroyView nulls the handler, so
 * late transcode callbacks drop their result.
 */
package com.my.banana.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.base.download.DownloadManage;
import com.my.banana.base.download.DownloadTask;
import com.my.banana.base.ui.BaseFragment;
import com.my.banana.bl.bizinterface.model.BgMusicItem;
import com.my.banana.bl.bizinterface.model.BgMusicItems;
import com.my.banana.ffmpeg.FfmpegCMD;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.login.callback.BoolListener;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.LoadingDialog;
import com.my.banana.dialog.MusicCutDialog;
import com.my.banana.permission.PermissionRequester;
import com.my.banana.ui.adapter.BgMusicAdapter;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MusicSelectFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, DownloadManage
        .DownloadListener, BgMusicAdapter.ItemListener {
    ListView listView;
    View rootView;
    BgMusicItems musicItems;
    BgMusicAdapter adapter;
    int sourceType;// 0: open the cut dialog once the music is ready, otherwise apply it directly
    MusicCutDialog downloadDialog;
    /**
     * Static, so one pending item is shared by every instance and outlives the fragment. Only
     * selectMusic with isready false sets it, and onTaskChanged and onProgress read it.
     */
    private static BgMusicItem pendingItem;
    LoadingDialog progressDialog;
    TextView noMusicTv;

    // 1000: music is ready to be applied, 2000: decoding failed
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    // A delayed message can arrive after the fragment is detached, so nothing is
                    // shown or saved without an activity.
                    if (getActivity() != null) {
                        if (progressDialog != null) {
                            progressDialog.dismissIfShowing();
                        }
                        final DownloadTask task = (DownloadTask) msg.obj;
                        if (sourceType == 0) {
                            // Stops any preview the adapter is playing before the cut dialog takes
                            // over.
                            adapter.stopIfPlaying();
                            downloadDialog = new MusicCutDialog(getActivity());
                            downloadDialog.setTask(task);
                            downloadDialog.setCutCallback(new BoolListener() {
                                @Override
                                public void onResult(boolean isSuc) {
                                    AppPreferences.getInstance().setIsBackgroundMusic(true);
                                    RxBus.get().post("refresh", new RefreshEvent
                                            ("music"));
                                }
                            });
                            downloadDialog.show();
                        } else {
                            AppPreferences.getInstance().setBackgroundMusicName(task.name);
                            // The path preference packs name and file together as
                            // "name;localPath", for example "song;/music/song".
                            AppPreferences.getInstance().setBackgroundMusicPath(task.name + ";" + task
                                    .localPath);
                            AppPreferences.getInstance().setIsBackgroundMusic(true);
                            RxBus.get().post("refresh", new RefreshEvent
                                    ("music"));
                        }
                    }
                    break;
                case 2000:
                    if (progressDialog != null) {
                        progressDialog.dismissIfShowing();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // Returns the local path for a music file, or null if it would lie outside the music directory
    private static String musicPath(String name) {
        // The joined path is dir + name, so dir is expected to end with a separator. Otherwise the
        // target lands beside base, fails the prefix test and yields null.
        String dir = StoragePaths.getMusicDir();
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(dir + name).getCanonicalFile();
            // Comparing canonical forms with a trailing separator accepts only paths strictly
            // inside the directory. "a.mp3" passes, while "../x" or an empty name resolves to base
            // or above and returns null.
            if (target.getPath().startsWith(base.getPath() + File.separator)) {
                // The raw joined path is returned, not the canonical one.
                return dir + name;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    private void bindItems(BgMusicItems items) {
        this.musicItems = items;
        // A new adapter is built on every bind, and this fragment is passed as its ItemListener.
        this.adapter = new BgMusicAdapter(items, getContext(), this, 0);
        listView.setAdapter(this.adapter);
    }

    public static MusicSelectFragment newInstance(BgMusicItems musicItems, int sourceType) {
        MusicSelectFragment fragment = new MusicSelectFragment();
        fragment.musicItems = musicItems;
        fragment.sourceType = sourceType;
        // Kept in the arguments too, so a fragment that the system recreates gets them back.
        Bundle args = new Bundle();
        args.putSerializable("musicItems", musicItems);
        args.putInt("sourceType", sourceType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // "No music" clears the saved name and turns background music off. The saved path and
            // url are left as they were.
            case R.id.m_no_music_tv:
                AppPreferences.getInstance().setBackgroundMusicName("");
                AppPreferences.getInstance().setIsBackgroundMusic(false);
                RxBus.get().post("refresh", new RefreshEvent
                        ("music"));
                break;
            case R.id.back: {
                Intent intent = new Intent();
                // Result 1000 means the user went back without choosing; onTaskChanged finishes
                // with 1001 instead.
                getActivity().setResult(1000, intent);
                getActivity().finish();
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the same values that newInstance stored, so a fragment rebuilt by the system
        // without newInstance still gets its items and mode.
        if (getArguments() != null) {
            musicItems = (BgMusicItems) getArguments().getSerializable("musicItems");
            sourceType = getArguments().getInt("sourceType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params come from the XML root alone.
        rootView = inflater.inflate(R.layout.fragment_anchor_class2, null);
        listView = (ListView) rootView.findViewById(R.id.anchors_list);
        noMusicTv = (TextView) rootView.findViewById(R.id.m_no_music_tv);
        noMusicTv.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // The list is bound here, so the adapter exists from the first view onward.
        this.loadData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (downloadDialog != null)
            downloadDialog.dismiss();
        if (progressDialog != null)
            progressDialog.dismissIfShowing();

        if (handler != null) {
            // Drops any queued 1000/2000 messages. Nulling the field lets transcode callbacks that
            // finish later see that the view is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (adapter != null) {

            adapter = null;
        }
    }

    @Override
    public void onFileInfo(DownloadTask task, int position, String desc, String data) {
    }

    @Override
    public void onError() {

    }

    void loadData() {
        // Only lists with typeid "1" get the free placeholder item. The first-item check keeps it
        // from being prepended twice when the view is recreated with the same list object.
        if (musicItems != null && "1".equals(musicItems.typeid)) {
            if (musicItems.item.isEmpty() || !"免费音乐".equals(musicItems.item.get(0).name)) {
                BgMusicItem bgMusicItem = new BgMusicItem();
                bgMusicItem.setId("0");
                bgMusicItem.setName("免费音乐");
                bgMusicItem.setScore("0");
                bgMusicItem.setSize("3.9");
                // An empty url is what makes selectMusic treat this item as the bundled raw
                // resource rather than a download.
                bgMusicItem.setUrl("");
                musicItems.item.add(0, bgMusicItem);
            }
        }
        bindItems(musicItems);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // The position indexes musicItems.item directly, so the adapter must show exactly that
        // list in the same order.
        final BgMusicItem musicItem = musicItems.item.get(position);
        XXPermissions request = XXPermissions.with(requireActivity());
        request.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
        request.interceptor(new PermissionRequester());
        request.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                if (allGranted) {
                    // SDK setup is deferred until the permission is granted.
                    MyApplication.getInstance().initSdkAfterPermission();
                    // Taps less than 1000 ms apart are rejected with a toast. The button lookup
                    // and list refresh below still run.
                    if (!AppUtils.isRapidRepeat(1000)) {
                        DownloadTask downloadTask = DownloadManage.getInstance().getTaskForItem(musicItem);
                        if (downloadTask == null) {
                            //如果点击了默认的免费音乐
                            if (musicItem.getName().equals("免费音乐")) {
                                selectMusic(musicItem, true);
                            } else {
                                // A name that would escape the music directory gives null, and no
                                // download is queued.
                                String localPath = musicPath(musicItem.getName());
                                if (localPath == null) {
                                    toast("下载失败");
                                } else {
                                    DownloadTask task = new DownloadTask();
                                    task.id = musicItem.getId();
                                    // The score must be a decimal integer string, or parseInt
                                    // throws NumberFormatException.
                                    task.score = Integer.parseInt(musicItem.getScore());
                                    task.localPath = localPath;
                                    task.url = musicItem.url;
                                    task.name = musicItem.getName();
                                    task.size = musicItem.getSize();
                                    DownloadManage.getInstance().addTask(task);
                                }
                            }
                        } else {
                            // A finished task is applied right away. Any other status is handed to
                            // toggleTask, so a second tap on a running download acts on it instead
                            // of queuing a duplicate.
                            switch (downloadTask.status) {
                                case Finished:
                                    selectMusic(musicItem, true);
                                    break;
                                default:
                                    DownloadManage.getInstance().toggleTask(downloadTask);
                                    break;
                            }
                        }
                    } else {
                        toast("请不要快速点击");
                    }
                    TextView downBtn = view.findViewById(R.id.download_btn);
                    if (downBtn != null) {
                        // Passes the row's download button, keyed by item id, to
                        // OnlineMusicFragment.putTabView.
                        OnlineMusicFragment.putTabView(musicItem.getId(), downBtn);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    toast("下载失败");
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null)
            adapter.stopIfPlaying();
    }

    @Override
    public void onTaskChanged(DownloadTask task) {
        // Tasks are matched to the pending item by url. A match stores its name and closes the
        // activity with result 1001.
        if (pendingItem != null && task.url.equals(pendingItem.getUrl())) {
            AppPreferences.getInstance().setBackgroundMusicName(pendingItem.getName());
            Intent intent = new Intent();
            getActivity().setResult(1001, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onTaskQueued(DownloadTask task) {

    }

    @Override
    public void onProgress(final DownloadTask task, final float percent) {
        // Download callbacks are marshalled to the UI thread before touching the adapter. Progress
        // is forwarded only for the pending item, matched by id.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pendingItem != null) {
                    if (!TextUtils.isEmpty(pendingItem.getId()) && pendingItem.getId().equals(task
                            .id))
                        adapter.postProgress(task);
                }
            }
        });
    }

    @Override
    public void onTaskPaused(DownloadTask task) {

    }

    // Applies the item as background music, or remembers it until its download is done
    public void selectMusic(final BgMusicItem bgMusicItem, boolean isready) {
        if (isready) {
            // Url, name and the on flag are saved before decoding starts, so they are already set
            // if decoding later fails.
            AppPreferences.getInstance().setBackgroundMusicUrl(bgMusicItem.url);
            AppPreferences.getInstance().setBackgroundMusicName(bgMusicItem.getName());
            AppPreferences.getInstance().setIsBackgroundMusic(true);
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(getActivity(), "解码中...");
            }
            progressDialog.showIfNotShowing();
            // An empty url marks the bundled track. It gets a synthetic task with TaskFrom.Raw and
            // rawId 1000 that targets diamond.mp3 in the music directory. It is posted as a ready
            // message after 1000 ms, with no transcode.
            if (StringUtil.isEmpty(bgMusicItem.url)) {
                DownloadTask task = new DownloadTask();
                task.id = bgMusicItem.getId();
                task.score = Integer.parseInt(bgMusicItem.getScore());
                task.localPath = StoragePaths.getMusicDir() + "diamond.mp3";
                task.url = bgMusicItem.url;
                task.name = bgMusicItem.getName();
                task.size = bgMusicItem.getSize();
                task.taskFrom = DownloadTask.TaskFrom.Raw;
                task.rawId = 1000;
                Message msg = new Message();
                msg.what = 1000;
                msg.obj = task;
                handler.sendMessageDelayed(msg, 1000);
            } else {
                // A task must already exist for this item in DownloadManage; a null result fails
                // at downloadTask.name.
                final DownloadTask downloadTask = DownloadManage.getInstance().getTaskForItem(bgMusicItem);
                FileUtil.createDirectory(StoragePaths.getAudioDir());
                // The task's localPath is recomputed from its name through the same directory
                // check used when the download was queued.
                String localPath = musicPath(downloadTask.name);
                if (localPath == null) {
                    handler.sendEmptyMessage(2000);
                    return;
                }
                downloadTask.localPath = localPath;
                // The transcoded copy sits beside the download with ".mp3" appended. If that copy
                // already exists, decoding is skipped and the ready message goes out directly.
                File file = new File(downloadTask.localPath + ".mp3");
                if (!file.exists()) {
                    FfmpegCMD.transcode(downloadTask.localPath, downloadTask.localPath + ".mp3",
                            new LoginListener() {
                                @Override
                                public void onSuccess(String result) {
                                    // The handler field is copied into a local before the null
                                    // check, so onDestroyView cannot null it between the check and
                                    // the send.
                                    Handler h = handler;
                                    if (h == null) {
                                        return;
                                    }
                                    Message msg = new Message();
                                    msg.what = 1000;
                                    msg.obj = downloadTask;
                                    h.sendMessageDelayed(msg, 1000);
                                }

                                @Override
                                public void onFailed(String result) {
                                    Handler h = handler;
                                    if (h != null) {
                                        h.sendEmptyMessage(2000);
                                    }
                                }
                            });
                } else {
                    Message msg = new Message();
                    msg.what = 1000;
                    msg.obj = downloadTask;
                    handler.sendMessageDelayed(msg, 1000);
                }
            }
        } else {
            // A not-ready item is only remembered. onTaskChanged applies it once a task with the
            // same url changes.
            pendingItem = bgMusicItem;
        }
    }

}
