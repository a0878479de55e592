package com.zenmetix.cg.zjgzhcg.service;

/**
 * 下载更新包的 EventBus 事件。
 * state：0 开始（max 为总长度），1 进度（progress 为已下载字节数），2 下载完成，3 安装（filePath 为文件路径）。
 */
public class UpdateAppMessage {

    public int state;
    public int max;
    public int progress;
    public String filePath;

    public UpdateAppMessage(int state) {
        this.state = state;
    }
}
