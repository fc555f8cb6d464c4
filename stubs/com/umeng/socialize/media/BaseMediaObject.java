// Stand-in for Umeng share SDK (com.umeng.socialize) shared content.
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
    String title;
    String description;
    UMImage thumb;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
