/*
 * Mutable holder for one photo's paths, upload state and case number. PhotoSimpleAdapter reads it
 * to choose between the local file and the network address for the thumbnail.
 */
package com.zenmetix.cg.zjgzhcg.choosephoto;

import java.io.File;

/**
 * 一张照片: 本地压缩图 filePath, 原图 bigFilePath, 上传后的网络地址 netAddress, 附件 guid (info),
 * 是否已上传 upload, 受理案件编号 ajbh.
 */
public class PhotoModal {
    /**
     * Empty rather than null until set. The adapter treats an empty path as "no local copy" and
     * falls back to netAddress.
     */
    private String filePath = "";
    private String bigFilePath = "";
    private String netAddress = "";
    private String info = "";
    private File mfile;
    /**
     * Starts false. Nothing in this class changes it; callers set it once the upload is done.
     */
    private boolean upload;
    private String ajbh = "";

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setBigFilePath(String bigFilePath) {
        this.bigFilePath = bigFilePath;
    }

    public String getNetAddress() {
        return netAddress;
    }

    public void setNetAddress(String netAddress) {
        this.netAddress = netAddress;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setMfile(File mfile) {
        this.mfile = mfile;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public String getAjbh() {
        return ajbh;
    }

    public void setAjbh(String ajbh) {
        this.ajbh = ajbh;
    }
}
