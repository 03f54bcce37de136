/*
 * Mutable holder for the progress of one download: file name, URL, save path, total size and
 * downloaded count, all through plain getters and setters. progress divided by size gives the
 * fraction done; for example, 512 of 2048 bytes is one quarter.
 */
package com.beldano.sdk.bean;

/**
 * 下载进度：文件名、保存路径、总大小与已下载字节数
 */
public class ProgressBean {

    private String fileName;
    private String url;
    private String path;
    private long size;
    private long progress;
    /**
     * 本次下载的第一次进度，已下载部分来自本地文件
     */
    public boolean isFirstLocal;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }
}
