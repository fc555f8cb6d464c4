package com.my.banana.bl.tts;

import com.my.banana.bl.bizinterface.model.AnchorDetail;

/**
 * A loaded voice: its server detail plus the avatar drawable AnchorManager gives it. The kind of
 * avatar comes from the detail: gender "男" is a male voice, "童" a child voice, and a voice whose
 * language (lg) is not Chinese is foreign.
 */
public class Anchor implements Cloneable {
    private AnchorDetail detail;
    private int icon;

    public Anchor(AnchorDetail detail) {
        this.detail = detail;
    }

    public AnchorDetail getDetail() {
        return detail;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isMan() {
        return "男".equals(detail.getAnchor().gender);
    }

    public boolean isChild() {
        return "童".equals(detail.getAnchor().gender);
    }

    public boolean isForeigner() {
        String lg = detail.getAnchor().getLg();
        return lg != null && !lg.isEmpty() && !lg.toLowerCase().startsWith("zh") && !"cn".equalsIgnoreCase(lg);
    }

    /** Copies the detail too, so changing the copy's anchor type leaves this voice unchanged. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Anchor copy = (Anchor) super.clone();
        copy.detail = detail.clone();
        return copy;
    }

    /** Label of a voice language for the voice card; empty for plain Chinese, which needs none. */
    public static String getLanguage(String lg) {
        if (lg == null || "ZH".equalsIgnoreCase(lg)) {
            return "";
        }
        switch (lg) {
            case "EN":
                return "English";
            case "zh_en":
                return "中英";
            default:
                return lg;
        }
    }
}
