/*
 * Contract for a positioned animation that callers advance with update, draw with paint, test with
 * isEnd and release with destroy.
 */
package com.jalrofen.sking.graphics;

import javax.microedition.lcdui.Graphics;

public interface Animation {
    //设置动画的帧率
    public void setDelayTime(int ms);

    //显示动画
    public void paint(javax.microedition.lcdui.Graphics g,int x,int y);

    //动画逻辑
    public void update(int delta);

    //返回动画是否播放完毕
    public boolean isEnd();

    //设置动画左上角坐标
    public void setPosition(int dx,int dy);

    //动画在当前位置的基础上移动dx,dy的距离
    public void move(int dx,int dy);

    //获取动画坐标
    public int getPositionX();
    public int getPositionY();


    //销毁动画
    public void destroy();

}
