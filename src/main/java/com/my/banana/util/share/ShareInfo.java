package com.my.banana.util.share;

public class ShareInfo {

    // 缓存存储这个文件的名字
    public String name;
    // 缓存的本地文件路径
    public String localPath;

    // 文件md5
    public String md5;
    public String url;
    // 时间
    public long timestamp;
    // 分享次数
    public int count;
    // 文件大小
    public int size;
}
