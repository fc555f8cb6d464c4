package com.my.banana.ui.tts;

import android.content.Intent;

import com.my.banana.base.download.DownloadTask;
import com.my.banana.character.cache.CoinPayManager;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.ui.bgmusic.SelectMusicActivity;

class TTsSettingsActivity2$4 implements DialogHelper.ButtonListener {
   final TTsSettingsActivity2 activity;
   final DownloadTask task;

   TTsSettingsActivity2$4(TTsSettingsActivity2 activity, DownloadTask task) {
      this.activity = activity;
      this.task = task;
   }

   @Override
   public void onButtonClick(int index) {
      // Button 0 unlocks with coins. Button 1 opens music selection instead.
      if (index == 0) {
         // The price is the task's score. The callback sets it to 0 after a successful payment.
         CoinPayManager.getInstance(activity).consume(null, task.score, "解锁音乐", CoinPayManager.stateFive, new TTsSettingsActivity2$4$1(this));
      } else if (index == 1) {
         this.activity.waterMarkSVip = false;
         this.activity.updatePlayState(2);
         Intent intent = new Intent(this.activity, SelectMusicActivity.class);
         // The result comes back under request code 1000.
         this.activity.startActivityForResult(intent, 1000);
      }

   }
}
