/*
 * Decides whether text contains sensitive keywords and reports to a ListListener with code 0
 * (nothing found or check skipped) or 1 (keywords found). Short text, and voices whose prefix bit
 * is off in the remote flag, are skipped. Keywords from the last remote hit are kept in a static
 * list and matched locally first, so a repeat of a known word needs no remote call. Otherwise the
 * text goes to TextApiPresenter, and the keywords in the reply are reported and cached.
 */
package com.my.banana.common.util;

import android.content.Context;

import com.google.gson.Gson;
import com.my.banana.bl.bizinterface.model.TxCheckText;
import com.my.banana.bl.bizinterface.TextApiPresenter;
import com.my.banana.login.callback.ListListener;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SensitiveTextChecker {
    /**
     * Filled only by a remote hit and emptied only when the local match fails and the check goes
     * on.
     */
    public static List<String> matchedKeywords = new ArrayList<>(); // 静态 List 存储匹配到的关键词

    /**
     * textMsg must not be null, since its length is read first.
     */
    public static void check(Context context, String textMsg, ListListener listener) {
        // 检查 textMsg 长度是否达到检查的最小阈值
        if (textMsg.length() < RemoteConfig.getInstance().getTextCheckSize()) {
            listener.onListResult(0, null, ""); // 文本太短，不进行检查
            return;
        }

        // 检查文本是否已包含 matchedKeywords 中的任意关键词
        if (!matchedKeywords.isEmpty()) {
            for (String keyword : matchedKeywords) {
                if (textMsg.contains(keyword)) {
                    listener.onListResult(1, matchedKeywords, keyword); // 找到匹配关键词
                    return;
                }
            }
        }

        // 清空 matchedKeywords 列表以准备下一次检查
        matchedKeywords.clear();

        // 根据检查标志和 TTS 声音类型决定是否继续检查（每种前缀对应标志中的一位）
        int textCheckFlag = RemoteConfig.getInstance().getTextCheckFlag();
        String ttsVoice = AppPreferences.getInstance().getVoicePersonId();

        // Only the first matching prefix counts, and its bit must be set in textCheckFlag: bd_
        // 0x1, tx_ 0x2, al_ 0x8, soft_ 0x10, sbc_ 0x20, als_ 0x40; a voice with none of these
        // prefixes is not checked. For example, flag 0x9 checks bd_ and al_ voices only.
        if (ttsVoice.contains("bd_")) {
            if ((textCheckFlag & 0x1) == 0) {
                listener.onListResult(0, null, "");
                return;
            }
        } else if (ttsVoice.contains("al_")) {
            if ((textCheckFlag & 0x8) == 0) {
                listener.onListResult(0, null, "");
                return;
            }
        } else if (ttsVoice.contains("als_")) {
            if ((textCheckFlag & 0x40) == 0) {
                listener.onListResult(0, null, "");
                return;
            }
        } else if (ttsVoice.contains("tx_")) {
            if ((textCheckFlag & 0x2) == 0) {
                listener.onListResult(0, null, "");
                return;
            }
        } else if (ttsVoice.contains("soft_")) {
            if ((textCheckFlag & 0x10) == 0) {
                listener.onListResult(0, null, "");
                return;
            }
        } else {
            if (!ttsVoice.contains("sbc_")) {
                listener.onListResult(0, null, "");
                return;
            }
            if ((textCheckFlag & 0x20) == 0) {
                listener.onListResult(0, null, "");
                return;
            }
        }

        String textMsg2 = textMsg;
        // Text over 10000 characters is cut to its first 8000, so 12000 characters send 8000 while
        // 9000 send all 9000.
        if (textMsg2.length() > 10000) {
            textMsg2 = textMsg2.substring(0, 8000);
        }

        // 提交文本进行检查
        TextApiPresenter textApiPresent = new TextApiPresenter(context);
        textApiPresent.checkText(textMsg2, new LoginListener() {
            @Override
            public void onSuccess(String result) {
                // 解析返回的 JSON 结果
                TxCheckText txCheckText = new Gson()
                        .fromJson(result, TxCheckText.class);

                // 初步判断返回结果是否正常
                if (txCheckText == null || txCheckText.retmsg == null || txCheckText.Response == null) {
                    listener.onListResult(0, null, "");
                    return;
                }

                // 如果建议为 "Pass"，则不做进一步处理
                if ("Pass".equals(txCheckText.Response.Suggestion) || txCheckText.Response.Keywords == null) {
                    listener.onListResult(0, null, "");
                } else {
                    // 记录敏感词语
                    String need2replaceStr = null;
                    // Joins keywords with commas, skipping any already contained in the joined
                    // string, so [abc, ab, d] gives abc,d.
                    for (int i = 0; i < txCheckText.Response.Keywords.size(); i++) {
                        if (StringUtil.isNotEmpty(need2replaceStr)) {
                            if (!need2replaceStr.contains(txCheckText.Response.Keywords.get(i))) {
                                need2replaceStr = need2replaceStr + "," + txCheckText.Response.Keywords.get(i);
                            }
                        } else {
                            need2replaceStr = txCheckText.Response.Keywords.get(i);
                        }
                    }

                    // 将匹配到的关键词存入 matchedKeywords
                    matchedKeywords.addAll(txCheckText.Response.Keywords);


                    // 触发回调，返回敏感词检测结果
                    listener.onListResult(1, txCheckText.Response.Keywords, need2replaceStr);
                }
            }
        });
    }
}
