package com.jalrofen.sking.graphics;

/**
 * FIXED_PRECISION 8 means fixed values are scaled by 256, so 1.5 is stored as 384.
 */
public interface DEF 
{

    public final static boolean bErr = false;

    //set this flag to true to dump debug info for album drawing
    public final static boolean bDbgS = false;

    //set this flag to true to dump debug info for overlay drawing
    public final static boolean bDbgO = false;

    //number of relative bits in fixed-number representation
    public static final int FIXED_PRECISION = 8;
	
    /**
     * The game view, virtual screen and physical screen all use 240x320 here.
     */
    public final static int GV_W = 240;	//screen's width
    public final static int GV_H = 320;	//screen's height
    
    public final static int SV_W = 240;	//screen's width
    public final static int SV_H = 320;	//screen's height
    
    public final static int SV_X = 0;
    public final static int SV_Y = 0;		//  vitual screen's left-top position
    	
    public final static int SCR_W = 240;	//screen's width
    public final static int SCR_H = 320;	//screen's height
    	
	//下面两个参数用来设置图象的缩放,第一个参数为分子,第二个参数为分母,他相当于图象
	// 缩小处理乘以(ZOOM_X/ZOOM_X_DIV)
    public final static int ZOOM_X = 1;
    /**
     * ZOOM 1/1 means no scaling. A divisor must never be zero.
     */
    public final static int ZOOM_X_DIV = 1;
	// 下面两个变量用于设置图象在Y轴上的缩小比例
    public final static int ZOOM_Y = 1;
    public final static int ZOOM_Y_DIV = 1;
}
