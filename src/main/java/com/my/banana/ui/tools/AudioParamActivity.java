/*
 * Lets the user pick an audio file or a saved work, choose a channel layout, sample rate and
 * bitrate, and convert it with ffmpeg for preview or export. Audio arrives through RxBus "refresh"
 * events, which set filePath and fill the info panel; onCreate registers for them and onDestroy
 * unregisters. The grid and two seek bars write the selected labels and channel index, which
 * processAudio reads to build the conversion call. Play and export both need a logged-in user.
 * Export also needs the feature switch, and then either publishes at once when isReady is set or
 * converts first and publishes from the success callback.
 */
package com.my.banana.ui.tools;

import com.my.banana.common.util.AppUtils;
import com.my.banana.ffmpeg.PcmEncoder;
import com.my.banana.common.util.NameGenerator;
import com.my.banana.common.util.DurationFormatter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.Mp3Info;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.ffmpeg.FfmpegCMD;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.bl.tts.AnchorManager;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.FeatureSwitch;
import com.my.banana.common.util.FileUtil;
import com.my.banana.util.crypto.stream.FileDecryptor;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.ConfirmDialog2;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.dialog.VipDialog;
import com.my.banana.ui.adapter.ButtonMenuAdapter;
import com.my.banana.asr.AppViewUtil;
import com.my.utils.strings.StringUtil;
import com.my.widget.MYGridView;

import java.io.File;
import java.io.IOException;


public class AudioParamActivity extends AudioBaseActivity implements View.OnClickListener {

  private TextView bitrateText;
  /**
   * Label of the last channel option clicked in the grid; selectedChannelIndex holds its position.
   */
  private String selectedFormat;
  private TextView artistText;
  private TextView sampleRateText;
  ImageView anchorImage;
  private TextView durationText;
  private ButtonMenuAdapter formatAdapter;
  private MYGridView formatGridView;
  private SeekBar sampleRateSeekBar;
  private SeekBar bitrateSeekBar;
  private TextView titleText;

  /**
   * Opens this screen with request code 1000, so the caller's onActivityResult sees its result
   * under that code.
   */
  public static void start(Activity activity) {
    Intent intent = new Intent(activity, AudioParamActivity.class);
    activity.startActivityForResult(intent, 1000);
  }

  // Converts the selected audio with the chosen parameters, then plays or exports the result
  private void processAudio(final boolean play) {
    if (StringUtil.isEmpty(filePath)){
      showToast("请选择音频文件！");
      return;
    }
    // Output goes to a freshly named .mp3 in the temp directory; the success callback later strips
    // the extension, so lastTitle ends up as that path without ".mp3".
    lastTitle = StoragePaths.getTmpDir() + NameGenerator.generateName() + ".mp3";
    showDialog("处理中...");
    int sampleRate = 0;
    // Labels become numbers here: "44100HZ" gives 44100, while "默认" leaves 0, meaning the
    // converter's own default.
    if (!selectedSampleRate.equals("默认")) {
      sampleRate = Integer.parseInt(selectedSampleRate.replace("HZ", ""));
    }

    int bitrate = 0;
    if (!selectedBitrate.equals("默认")) {
      // "128K" gives 128000 (ffmpeg reads bits per second). A value of 0 stands for "默认".
      bitrate = Integer.parseInt(selectedBitrate.replace("K", "")) * 1000;
    }
    // The channel choice is passed as the grid's selected position, 0 to 4 in channelNames order,
    // with 0 being "默认".
    FfmpegCMD.convertAudio(filePath, lastTitle, formatAdapter.getSelectedIndex(), sampleRate, bitrate, new LoginListener() {
      @Override
      public void onFailed(String msg) {
        dismissDialog();
        showToast("处理失败");
      }

      @Override
      public void onSuccess(String json) {
        // The file is renamed from tmp/x.mp3 to tmp/x, and lastTitle is updated after the move
        // because both play and publish read it next.
        FileUtil.moveFile(lastTitle,FileUtil.removeExtension(lastTitle));
        lastTitle = FileUtil.removeExtension(lastTitle);
        if (play) {
          playAudio(lastTitle);
        }else{
          publishAudio();
        }
        // Closes the "处理中..." dialog opened at the start of processAudio; the failure path closes
        // it too.
        dismissDialog();
      }
    });
  }

  private void publishAudio(){
    // The converted mp3 is handed on as a finished file: the "格式转化" mark makes the export copy
    // it as it is (lrcFileName giving its extension), so the chosen channels, rate and bitrate
    // reach the saved file instead of being re-encoded from 16 kHz mono PCM.
    TTSData ttsData = new TTSData();
    ttsData.mp3Purchased = true;
    ttsData.isVip = true;
    ttsData.rawPcmFileName = "格式转化";
    ttsData.mixPcmFileName = lastTitle;
    ttsData.lrcFileName = "mp3";
    ttsData.title = titleText.getText().toString();
    ttsData.desc = getString(R.string.app_name) + "-专业配音服务软件";
    ttsData.mp3worksName=ttsData.title+".mp3";
    ttsData.text = "声道调整";
    DialogHelper.showToolsRenameDialog(AudioParamActivity.this, ttsData);
    // Closes the progress dialog that the export path opens just before calling this method.
    dismissDialog();
  }

  @Override
  public void onClick(View v) {
    // The base class sees every click first; ids not matched below get no further handling here.
    super.onClick(v);
    switch (v.getId()) {
      case R.id.add_media:
      case R.id.change_audio:
        //选择音频
        AudioSelectActivity.requestStoragePermission(this);
        break;
      case R.id.back:
        finish();
        break;
      case R.id.export:
        // Playback is stopped before exporting so the preview does not keep running behind the
        // dialogs.
        stopPlayer();
        if (UserInfo.getInstance().isLoggedIn()) {
          if (FeatureSwitch.checkFeature(this).isEnabled()) {
            // When isReady is set, the current lastTitle is published as it stands; otherwise the
            // file is converted first and publishAudio runs from the success callback.
            if (isReady) {
              showDialog("处理中...");
              publishAudio();
            } else {
              processAudio(false);
            }
          } else {
            // isRapidRepeat(500) keeps a burst of taps from opening several VIP dialogs.
            if (!AppUtils.isRapidRepeat(500)) {
              new VipDialog(this).show();
            }
          }
        } else {
          //未登录
          ConfirmDialog2 dialog = new ConfirmDialog2(this, "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
          dialog.setListener(new ConfirmDialog2.ConfirmListener() {

            @Override
            public void onCancel() {
              dialog.dismiss();
            }

            @Override
            public void onConfirm() {
              AppUtils.openLoginPage(AudioParamActivity.this);
            }

          });
          dialog.show();
        }
        break;
      case R.id.play:
        // Preview also needs a login; unlike export, this opens the login page directly with no
        // confirm dialog.
        if (!UserInfo.getInstance().isLoggedIn()) {
          AppUtils.openLoginPage(this);
          return;
        }
        processAudio(true);
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_audio_param);
    // Registers for the "refresh" events handled by onRefresh; the matching unregister is in
    // onDestroy, so the subscriber is dropped when the activity ends.
    RxBus.get().register(this);

    setTitleText("声道调整");
    applyImmersionBar(findViewById(R.id.head));

    findViewById(R.id.play).setOnClickListener(this);
    findViewById(R.id.export).setOnClickListener(this);
    findViewById(R.id.media_info).setVisibility(View.GONE);
    findViewById(R.id.change_audio).setOnClickListener(this);
    findViewById(R.id.back).setOnClickListener(this);
    this.titleText = (TextView) findViewById(R.id.tv_title);
    this.artistText = (TextView) findViewById(R.id.tv_artist);
    this.durationText = (TextView) findViewById(R.id.tv_duration);
    bitrateText = findViewById(R.id.volume_tv);
    sampleRateText = findViewById(R.id.bitrate_tv);
    anchorImage = findViewById(R.id.anchor_img);

    bitrateSeekBar = findViewById(R.id.sample_seekbar);
    bitrateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Index 15 - progress walks the 16 bitrate labels in reverse: progress 0 gives "默认", 9
        // gives index 6 "128K" and 15 gives "320K", so progress must stay within 0 to 15.
        selectedBitrate = bitrateOptions[15 - progress];
        bitrateText.setText(selectedBitrate);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    sampleRateSeekBar = findViewById(R.id.bitrate_seekbar);
    sampleRateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The same reversed mapping over 13 labels: progress 0 gives "默认", 8 gives index 4
        // "44100HZ" and 12 gives "96000HZ", so progress must stay within 0 to 12.
        selectedSampleRate = sampleRateOptions[12 - progress];
        sampleRateText.setText(selectedSampleRate);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    findViewById(R.id.add_media).setOnClickListener(this);
    formatGridView = findViewById(R.id.format_gridview);
    // A transparent selector hides the grid's built-in highlight and leaves the selection display
    // to the adapter.
    formatGridView.setSelector(new ColorDrawable(0));
    formatAdapter = new ButtonMenuAdapter(this, channelNames);
    formatGridView.setAdapter(formatAdapter);
    formatGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedFormat = channelNames[position];
        selectedChannelIndex = position;
        // processAudio reads the adapter's selected index, not the field, so it must be set here
        // as well.
        formatAdapter.setSelectedIndex(selectedChannelIndex);
        formatAdapter.notifyDataSetChanged();
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    RxBus.get().unregister(this);
  }

  /**
   * Order matters: a label's position in this array is the channel index sent to
   * FfmpegCMD.convertAudio.
   */
  private String[] channelNames = new String[]{"默认", "立体声", "左声道", "右声道", "单声道"};
  private String selectedSampleRate = "默认";
  private String selectedBitrate="默认";
  /**
   * Every label except "默认" ends in "K" or "HZ" because processAudio strips exactly that suffix
   * before Integer.parseInt; a label with any other text would throw NumberFormatException there.
   */
  private String bitrateOptions[] = new String[]{"320K", "256K", "224K", "192K", "160K", "144K", "128K", "112K", "96K", "80K", "65K", "56K", "48K", "40K", "32K", "默认"};
  private String sampleRateOptions[] = new String[]{"96000HZ", "88200HZ", "64000HZ", "48000HZ", "44100HZ", "44056HZ", "32000HZ", "22050HZ", "16000HZ", "11025HZ", "8000HZ", "6000HZ", "默认"};
  private int selectedChannelIndex = 0;

  /**
   * Runs on the main thread because it updates views directly.
   */
  @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
  public void onRefresh(RefreshEvent refreshEvent) {
    String action = refreshEvent.action;

    // A picked file: its URL becomes the input and isReady is cleared, so the next export converts
    // again.
    if (action.equals("update_audio")) {
      isReady = false;
      Mp3Info mp3Info = refreshEvent.getMp3Info();
      filePath = mp3Info.getUrl();
      titleText.setText(mp3Info.getTitle());
      artistText.setText("主播：" + mp3Info.getArtist());
      durationText.setText("时长：" + DurationFormatter.format((int) mp3Info.getDuration()));
      anchorImage.setImageResource(R.mipmap.icon_defult_music);
      findViewById(R.id.media_info).setVisibility(View.VISIBLE);
      findViewById(R.id.add_media).setVisibility(View.GONE);
    } else if (action.equals("update_audio_work")) {
      TTSData ttsData = refreshEvent.getTtsData();
      this.isReady = false;
      // The mixed file is used when its name is set and the file exists; otherwise the raw PCM
      // name is used.
      if (StringUtil.isNotEmpty(ttsData.mixPcmFileName) && FileUtil.isExistingFile(ttsData.mixPcmFileName)) {
        File mixFile = new File(ttsData.mixPcmFileName);
        if (mixFile.exists()) {
          filePath = ttsData.mixPcmFileName;

        }
      } else {
        filePath = ttsData.rawPcmFileName;
      }
      // Bring the work's audio into an mp3 in the temp directory
      if (filePath.endsWith("mykj")) {
        FileDecryptor.convert(filePath, StoragePaths.getTmpDir()+"temp.mp3");
        filePath = StoragePaths.getTmpDir()+"temp.mp3";
      } else if (filePath.endsWith("mp3")) {
        try {
          FileUtil.copyFileContent(new File(filePath), new File(StoragePaths.getTmpDir()+"temp.mp3"));
        } catch (IOException e) {
          e.printStackTrace();
        }
      } else {
        // Anything else is treated as raw PCM and encoded at 16000 Hz, one channel, 16 bits, into
        // a new temp mp3 that becomes the input.
        String mp3 = StoragePaths.getTmpDir() + NameGenerator.generateName() + ".mp3";
        PcmEncoder.encode(filePath, mp3, 16000, 1, 16);
        filePath = mp3;
      }

      // The voice name picks the anchor avatar; a name with no anchor falls back to a stock image.
      if (AnchorManager.instance().getAnchorByName(ttsData.voiceName) != null) {
        AppViewUtil.loadAnchorAvatar(this, anchorImage, AnchorManager.instance().getAnchorByName(ttsData.voiceName));
      } else {
        anchorImage.setImageResource(R.drawable.woman_1);
      }

      titleText.setText(ttsData.title);
      artistText.setText("主播：" + ttsData.voiceName);
      durationText.setText("时长：" + ttsData.getDuration());
      findViewById(R.id.media_info).setVisibility(View.VISIBLE);
      findViewById(R.id.add_media).setVisibility(View.GONE);
    }
  }

}
