package com.my.banana.ui.tts;

import com.my.banana.base.download.DownloadManage;
import com.my.banana.base.download.DownloadTask;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.Analytics;
import com.my.banana.character.cache.PayCallback;
import com.my.banana.pay.payinfo.PayInfoManage;
import com.my.banana.util.share.MusicExporter;
import com.my.banana.common.util.AppPreferences;

/**
 * Runs after a coin payment to unlock the task's background music.
 */
class TTsSettingsActivity2$4$1 implements PayCallback {
   final TTsSettingsActivity2$4 this$1;

   TTsSettingsActivity2$4$1(TTsSettingsActivity2$4 outer) {
      this.this$1 = outer;
   }

   @Override
   public void onConsumeSuccess() {
      DownloadTask task = this.this$1.task;
      // 解锁背景音乐后，直接置为0
      task.score = 0;
      // Store tasks are recorded on the user and payment info is reloaded. Local tasks are shared
      // instead.
      if (this.this$1.task.taskFrom == DownloadTask.TaskFrom.Store) {
         UserInfo.getInstance().addMusicId(this.this$1.task.id);
         // 从仓库购买后重新加载支付信息
         PayInfoManage.getInstance(this.this$1.activity).checkPay("", null);
      } else if (this.this$1.task.taskFrom == DownloadTask.TaskFrom.Local) {
         MusicExporter.getInstance().shareTask(this.this$1.task);
      }

      // Persists the zeroed score and any store change.
      DownloadManage.getInstance().saveAll();
      Analytics.onEvent(this.this$1.activity, "Music_Coin_Consume", this.this$1.task.name);
      AppPreferences.getInstance().setBackgroundMusicName(this.this$1.task.name);
   }

   /**
    * With too few coins the task stays locked and nothing changes.
    */
   @Override
   public void onInsufficientCoins() {
   }
}
