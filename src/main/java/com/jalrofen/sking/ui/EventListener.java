package com.jalrofen.sking.ui;

/**
 * 控件事件监听器接口
 */
public interface EventListener {
    /**
     * 当控件相应的事件发生时激活事件监听器
     * 
     * @param eventID
     *            事件码
     * @param src
     *            事件控件
     */
    public void notifyEvent(byte eventID, ItemBase src);
}
