/*
 * Binds a list of background-music items to rows that each show a name, a size line, a download
 * button and a play control. Download state reaches the rows in two ways: bindDownloadState looks
 * up the item's DownloadManage task whenever a row is drawn, and live download callbacks go
 * through a main-looper handler that rewrites the tab view found by task id. Playback uses one
 * AudioPlayer owned by the adapter. Clicks start or stop it, and its start and completion
 * callbacks flip the playing flag and redraw the list.
 */
package com.my.banana.ui.adapter;

import com.my.banana.common.util.PrefsHelper;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.common.util.ScreenUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.base.download.DownloadManage;
import com.my.banana.base.download.DownloadTask;
import com.my.banana.base.play.AudioPlayer;
import com.my.banana.bl.bizinterface.model.BgMusicItem;
import com.my.banana.bl.bizinterface.model.BgMusicItems;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.rxbus.PlayerService;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.ui.fragment.OnlineMusicFragment;
import com.my.utils.strings.StringUtil;
import com.my.widget.ProgressWheel;


public class BgMusicAdapter extends BaseAdapter  implements AudioPlayer.PlaybackListener, DownloadManage.DownloadListener {
    private static final int UPDATE_PROCRESS = 0x1;
    private static final int UPDATE_STATUS = 0x2;

    /**
     * Runs on the main looper so download callbacks change views only on the UI thread; msg.obj
     * carries the DownloadTask, and when getTabView returns null the update is skipped.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressLint("DefaultLocale")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PROCRESS:
                    DownloadTask task = (DownloadTask) msg.obj;
                    TextView button = OnlineMusicFragment.getTabView(task.id);
                    if (button != null) {
                        // Example: 512 of 2048 bytes gives 25.0, shown as "25%"; %.0f rounds, so
                        // 33.6 shows as "34%".
                        float percent = task.downloadedLength * 100.0f / task.totalLength;
                        button.setText(String.format("%.0f%%", percent));
                    }
                    break;
                case UPDATE_STATUS:
                    task = (DownloadTask) msg.obj;
                    button = OnlineMusicFragment.getTabView(task.id);
                    if (button != null) {
                        // Finished tasks get the downloaded style and every other status keeps the
                        // download style; the texts below match bindDownloadState, so redrawn rows
                        // and live updates agree.
                        setButtonStyle(button, task.status != DownloadTask.TaskStatus.Finished);
                        switch (task.status) {
                            case Finished:
                                button.setText(MyApplication.getInstance().getString(R.string.downloaded));
                                break;
                            case Waiting:
                                button.setText(MyApplication.getInstance().getString(R.string.waiting));
                                break;
                            case Downloading:
                                float percent = task.downloadedLength * 100.0f / task.totalLength;
                                button.setText(String.format("%.0f%%", percent));
                                break;
                            case Failed:
                                button.setText(MyApplication.getInstance().getString(R.string.fail));
                                break;
                            case Paused:
                                button.setText(MyApplication.getInstance().getString(R.string.pause));
                                break;
                        }
                    }
                    break;
            }
        }
    };


    /**
     * True from the player's onStart until onStop or onCompletion2; together with playingPosition
     * it decides which row shows the playing icon.
     */
    private boolean playing = false;
    private Context context;
    private BgMusicItems items;
    private ListView listView;
    private AudioPlayer player;

    /**
     * Row whose play control was last clicked, or -1 after a click stopped playback.
     */
    private int playingPosition = -1;

    /**
     * download true gives the theme-coloured not-yet-downloaded look; false gives the downloaded
     * background with opaque white text.
     */
    private static void setButtonStyle(TextView button, boolean download) {
        if (download) {
            button.setBackgroundResource(R.drawable.music_download_bg);
            button.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.theme_color));
        } else {
            button.setBackgroundResource(R.drawable.music_downloaded_bg);
            button.setTextColor(0xffffffff);
        }
    }

    public BgMusicAdapter(BgMusicItems items, Context context, ItemListener listener, int type) {
        this.items = items;
        this.context = context;
        ScreenUtil.init(MyApplication.getInstance());
        player = new AudioPlayer();
        // The adapter is the player's listener, so onStart and onCompletion2 drive the play icons.
        player.setListener(this);

        // Routes download callbacks to onProgress and onTaskChanged, which post messages to the
        // handler.
        DownloadManage.getInstance().setListener(this);
    }

    @Override
    public int getCount() {
        // items.item holds the rows; a null items object yields an empty list.
        return items != null ? items.item.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (listView == null) {
            // The parent is kept as the ListView on the first call and is cast without a check.
            listView = (ListView) parent;
        }
        final BgMusicItem item = items.item.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.online_music_tab_adapter2, null);
            viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.music_name);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.music_time);
            viewHolder.downloadButton = (TextView) convertView.findViewById(R.id.download_btn);
            viewHolder.playLayout = (RelativeLayout) convertView.findViewById(R.id.play_layout);
            viewHolder.playButton = (ImageView) convertView.findViewById(R.id.play_btn);
            viewHolder.progressWheel = (ProgressWheel) convertView.findViewById(R.id.progress_wheel);
            // The holder is stored on both the row and its play layout, so either view can return
            // it.
            viewHolder.playLayout.setTag(viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameText.setText(item.name);
        // url为空时按已下载显示
        if (StringUtil.isEmpty(item.url)) {
            setButtonStyle(viewHolder.downloadButton, false);
            viewHolder.downloadButton.setText(context.getString(R.string.downloaded));
        } else {
            setButtonStyle(viewHolder.downloadButton, true);
            bindDownloadState(viewHolder, item);
        }
        // 是否在播放
        if (playingPosition == position) {
            if (playing) {
                viewHolder.playButton.setImageResource(R.drawable.anchor_play);
            } else {
                viewHolder.playButton.setImageResource(R.drawable.anchor_pause);
            }
        } else {
            viewHolder.playButton.setImageResource(R.drawable.anchor_pause);
        }
        viewHolder.timeText.setText("来源：用户分享   " + item.size + "MB");
        // Final copy for the click listener; each bind installs a fresh listener, so the captured
        // position and item always match what the row currently shows.
        final ViewHolder clickHolder = viewHolder;
        viewHolder.playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playingPosition = position;
                // Before anything plays here, the saved loop index is cleared, a stop_play refresh
                // event is posted and PlayerService is stopped, so other playback is halted first.
                PrefsHelper.remove(MyApplication.getInstance(), "loop_index");
                RxBus.get().post("refresh", new RefreshEvent("stop_play"));
                // 停止服务
                Intent intent = new Intent(context, PlayerService.class);
                context.stopService(intent);

                clickHolder.playButton.setVisibility(View.VISIBLE);
                clickHolder.progressWheel.setVisibility(View.GONE);
                clickHolder.playButton.setImageResource(R.drawable.anchor_pause);
                // A click while anything is playing acts as stop, whichever row was clicked: the
                // player stops, the selection resets to -1 and the list redraws before returning.
                if (playing) {
                    if (player != null) {
                        player.stop();
                        playing = false;
                        playingPosition = -1;
                        notifyDataSetChanged();
                        return;
                    }
                } else {
                    clickHolder.playButton.setImageResource(R.drawable.anchor_play);
                }
                if (player != null) {
                    // An item without a url plays diamond.mp3 from the music directory, matching
                    // rows that are shown as already downloaded.
                    if (StringUtil.isEmpty(item.url)) {
                        player.play(StoragePaths.getMusicDir() + "diamond.mp3");
                    } else {
                        player.play(item.url);
                    }
                }
                // playing is still false at this point, so this redraw shows anchor_pause on the
                // row until onStart sets the flag and redraws again.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onStart() {
        playing = true;
        notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        // Clears the flag without redrawing; the icons change on the next getView pass.
        playing = false;
    }

    @Override
    public void onCompletion2() {
        // When a track ends, the flag clears and the list redraws, so the selected row returns to
        // the pause icon while playingPosition keeps its value.
        playing = false;
        notifyDataSetChanged();
    }

    @Override
    public void onError() {
    }

    @Override
    public void onTaskQueued(DownloadTask task) {

    }

    @Override
    public void onFileInfo(DownloadTask task, int fileSize, String fileName, String filePath) {

    }

    @Override
    public void onProgress(DownloadTask task, float percent) {
        postProgress(task);
    }

    @Override
    public void onTaskChanged(DownloadTask task) {
        // Every status change is forwarded, unlike progress, which postProgress limits to
        // Downloading tasks.
        Message msg = handler.obtainMessage(UPDATE_STATUS);
        msg.obj = task;
        msg.sendToTarget();
    }

    @Override
    public void onTaskPaused(DownloadTask task) {

    }

    /**
     * Stops the player only when it reports playing; playing and playingPosition are not touched
     * here.
     */
    public void stopIfPlaying() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    public void bindDownloadState(ViewHolder viewHolder, BgMusicItem item) {
        // A null task means no download has been started for this item.
        DownloadTask task = DownloadManage.getInstance().getTaskForItem(item);
        if (task == null) {
            // 已购买的不显示积分
            if (UserInfo.getInstance().containsMusicId(item.id) && Integer.parseInt(item.score) > 0) {
                viewHolder.downloadButton.setText(context.getString(R.string.paid));
            } else {
                viewHolder.downloadButton.setText(context.getString(R.string.download));
            }
        } else {
            setButtonStyle(viewHolder.downloadButton, task.status != DownloadTask.TaskStatus.Finished);

            switch (task.status) {
                case Finished:
                    viewHolder.downloadButton.setText(context.getString(R.string.downloaded));
                    break;
                case Waiting:
                    viewHolder.downloadButton.setText(context.getString(R.string.waiting));
                    break;
                case Downloading:
                    // Same percent rule as the handler: 1000 of 4000 bytes shows "25%".
                    float percent = task.downloadedLength * 100.0f / task.totalLength;
                    viewHolder.downloadButton.setText(String.format("%.0f%%", percent));
                    break;
                case Failed:
                    viewHolder.downloadButton.setText(context.getString(R.string.fail));
                    break;
                case Paused:
                    viewHolder.downloadButton.setText(context.getString(R.string.pause));
                    break;
                // Any other status falls back to the downloaded label.
                default:
                    viewHolder.downloadButton.setText(context.getString(R.string.downloaded));
                    break;
            }
        }
    }

    public void postProgress(DownloadTask task) {
        // Progress for tasks in any other status is dropped; those rows are updated through
        // onTaskChanged instead.
        if (task.status == DownloadTask.TaskStatus.Downloading) {
            Message msg = handler.obtainMessage(UPDATE_PROCRESS);
            msg.obj = task;
            msg.sendToTarget();
        }
    }

    /**
     * Cached child views of one row, reused through the convertView tag.
     */
    private static class ViewHolder {
        TextView nameText;
        TextView timeText;
        TextView downloadButton;
        private RelativeLayout playLayout;
        private ImageView playButton;
        private ProgressWheel progressWheel;
    }

    public interface ItemListener {

    }
}
