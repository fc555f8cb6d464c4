/*
 * Serializable record of one download, created as a Waiting task from Store. DownloadManage
 * matches tasks by id with taskFrom, and its downloader callbacks find them by url.
 */
package com.my.banana.base.download;

import java.io.Serializable;

public class DownloadTask implements Serializable {
	public enum TaskFrom {
		Store, Local, Raw
	}

	public enum TaskStatus {
		Waiting, Downloading, Paused, Finished, Failed
	}

	public String url;
	public String extension;
	public String name;
	public String localPath;
	public String size;
	public String id;
	public int rawId;

	public String md5;

	public TaskStatus status = TaskStatus.Waiting;
	public float downloadedLength = 0.0f;
	public float totalLength = 100.0f;
	public int score;

	public TaskFrom taskFrom = TaskFrom.Store;

	private static final long serialVersionUID = 2062254293479346432L;
}
