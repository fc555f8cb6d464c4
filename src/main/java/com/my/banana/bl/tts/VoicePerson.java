/*
 * Describes one voice entry and where its synthesized audio is kept. Each instance gets its own
 * directory under the temporary mix dir, named by ID, and isSynthesized checks whether the file at
 * getPath exists.
 */
package com.my.banana.bl.tts;

import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.utils.strings.StringUtil;

import java.util.UUID;


public class VoicePerson {
    public String id;
    public boolean issvip;
    public String name;
    public int icon = -1;
    public int type = 0;
    /**
     * A UUID with its dashes removed, giving 32 hex characters that name this instance's folder.
     */
    public String ID = UUID.randomUUID().toString().trim().replaceAll("-", "");
    public boolean isExpand = false;
    public String iconUrl;

    /**
     * playType，播放类型
     * */
    public int playType = 0;

    public String degree;
    public String duration;
    public String emotion;
    private String path;
    public String input;
    public void clearPathFiles(){
        FileUtil.clearDirectory(StoragePaths.getTmpMixDir() + ID + StoragePaths.SEPARATOR);
    }

    /**
     * Builds the default path lazily unless type is 2. A type 2 entry only has the path given to
     * setPath and stays empty until then, so isSynthesized returns false for it.
     */
    public String getPath(){
        if (StringUtil.isEmpty(path) && 2 != type){
            path = StoragePaths.getTmpMixDir() + ID + StoragePaths.SEPARATOR + ".synthesizer.mp3";
            return path;
        }
        return path;
    }

    public boolean isSynthesized(){
        if (StringUtil.isEmpty(getPath()))
            return false;
        return FileUtil.isExistingFile(getPath());
    }

    public void setPath(String path) {
        this.path = path;
    }
}
