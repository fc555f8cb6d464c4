package com.my.banana.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.zyao89.view.zloading.Z_TYPE;
import com.zyao89.view.zloading.u5a61u9509u7aa6_2;

public class LoadingHelper {
    private u5a61u9509u7aa6_2 loadingView;

    public LoadingHelper(Context context, LoadingListener listener) {
        loadingView = new u5a61u9509u7aa6_2(context);
        loadingView.鋒旮劋臫癭噤噉供煰(Z_TYPE.CIRCLE_CLOCK);
        loadingView.刢獔砒佧鰑婫鯵(Color.parseColor("#3A9FFB"));
        loadingView.塱悀郩勵壈暠桕刴沵丞("处理中...");
        loadingView.虀護肥箴悽(16.0F);
        loadingView.玃軁快珙啧鑜牆畢(0.5);
        loadingView.棺寫嫈钹錛转萨雽劅赁托(false);
        // Color.parseColor reads eight hex digits as AARRGGBB, so "#cc111111" carries an alpha
        // byte of 0xcc.
        loadingView.耴鱕(Color.parseColor("#cc111111"));
        loadingView.篙窧栃蓟资(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });
        loadingView.孎鉆衚攏藽讶(false);
        loadingView.棺寫嫈钹錛转萨雽劅赁托(false);
        loadingView.焅訖醅嵿篧倜禮(Color.parseColor("#ffffff"));
    }

    public void dismiss() {
        loadingView.昔卉();
    }

    /**
     * Runs from the click listener set in the constructor, and is public so callers can take the
     * same path.
     */
    public void onCancelClicked() {
        loadingView.棞佹掰檅嬚挋戸澀景鑯琿();
    }

    public interface LoadingListener {
    }
}
