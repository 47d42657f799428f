/*
 * Loads PNG images and caches them as GameImage entries in the AbstractImage registry, and builds
 * solid translucent fill images. The create methods look a name up in every table and load and
 * register an image only on a miss. The screen variants also raise resourceCount, capped at
 * 1000000000, which removeScreenGameImage lowers again. An image whose name ends in two digits is
 * treated as a horizontal strip of frames that wide, and paintImage with a clip index draws one
 * frame.
 */
package com.jalrofen.sking.graphics;

import com.jalrofen.sking.util.Utils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameImage extends AbstractImage {

	public Image image;
	public int   imgWidth; 
	public int   imgHeight;

    public GameImage() {
        super();
    }
    
    /**
     * On a hit the objType argument is ignored, so a name already held as overall or map stays in
     * that table.
     */
    private static GameImage createGameImage(String imgName, boolean isMapImg, byte objType){
        GameImage aGameImage = (GameImage) getResources(imgName);
        if(aGameImage == null) {
            aGameImage = new GameImage();
            aGameImage._createImage(imgName, isMapImg);
            addResources(imgName, aGameImage, objType);
        }
        return aGameImage;
    }

    public static GameImage createScreenGameImageTrue(String imgName){
    	
    	// This variant counts the image even when the hit lives in the map or overall table.
    	GameImage gi = createGameImage(imgName, true, AbstractImage.SCREEN_RESOURCES);
    	if(gi!=null) {
			gi.resourceCount++;
	        // The cap keeps repeated requests from overflowing the int count.
	        if(gi.resourceCount>=1000000000) {
	            gi.resourceCount = 1000000000;
	        }
	    }
		return gi;
    }
    public static GameImage createMapGameImageTrue(String imgName){
        return createGameImage(imgName, true, AbstractImage.MAP_RESOURCES);
    }
    public static GameImage createOverAllGameImageTrue(String imgName){
        return createGameImage(imgName, true, AbstractImage.OVERALL_RESOURCES);
    }
    
    public static GameImage createScreenGameImageFalse(String imgName){
    	GameImage gi = createGameImage(imgName, false, AbstractImage.SCREEN_RESOURCES);
    	// Counts only screen-table images, matching removeResources, which decrements counts only
    	// in that table.
    	if(gi!=null && gi.objType==AbstractImage.SCREEN_RESOURCES) {
			gi.resourceCount++;
	        if(gi.resourceCount>=1000000000) {
	            gi.resourceCount = 1000000000;
	        }
	    }
		return gi;
        
    }
    
    public static GameImage createMapGameImageFalse(String imgName){
        return createGameImage(imgName, false, AbstractImage.MAP_RESOURCES);
    }
    public static GameImage createOverAllGameImageFalse(String imgName){
        return createGameImage(imgName, false, AbstractImage.OVERALL_RESOURCES);
    }
    
    private static GameImage createGameTransImage(int nTrans, int nTranColor, byte objType){
        // Concatenates decimal text, so nTrans 5 with color -1 gives key "5-1"; every image built
        // here is 60 by 60.
        String key = ""+nTrans + nTranColor;
        GameImage aGameImage = (GameImage) getResources(key);
        if(aGameImage == null) {
            aGameImage = new GameImage();
            aGameImage.transImage(60, 60, nTrans, nTranColor);
            addResources(key, aGameImage, objType);
        }
        return aGameImage;
    }
    public static GameImage createScreenGameTransImage(int nTrans, int nTranColor){
    	GameImage gi = createGameTransImage(nTrans, nTranColor, AbstractImage.SCREEN_RESOURCES);
    	if(gi!=null && gi.objType==AbstractImage.SCREEN_RESOURCES) {
			gi.resourceCount++;
	        if(gi.resourceCount>=1000000000) {
	            gi.resourceCount = 1000000000;
	        }
	    }
		return gi;
    }
    public static GameImage createOverAllGameTransImage(int nTrans, int nTranColor){
        return createGameTransImage(nTrans, nTranColor, AbstractImage.OVERALL_RESOURCES);
    }
    
    public static void removeScreenGameImage(String imgName) {
    	removeResources(imgName,AbstractImage.SCREEN_RESOURCES);
	}
    public static void removeMapGameImage(String imgName) {
    	removeResources(imgName,AbstractImage.MAP_RESOURCES);
	}
    public static void removeOverAllGameImage(String imgName) {
    	removeResources(imgName,AbstractImage.OVERALL_RESOURCES);
	}
    
	/**
	 * Wraps an existing Image without registering it, and the frame width is the full image width.
	 */
	public GameImage(Image temp)
	{
		image = temp;
		imgWidth = image.getWidth();
		imgHeight = image.getHeight();
	}
	
	/**
	 * Loads imgName + ".png" as a resource. For a name such as "btn24" loaded with isMapImg false,
	 * imgWidth becomes 24, and "btn00" falls back to the full width. If loading throws, image
	 * stays null and objName is not set.
	 */
	private void _createImage(String imgName, boolean isMapImg) {

		String url = imgName + ".png";
		try {
            if(image == null){
                image = Image.createImage(url);
            }
			objName = imgName;
            if(image != null){
                imgWidth = image.getWidth();
                imgHeight = image.getHeight();      
                // 名字以两位数字结尾的图片，用这两位数字作为剪切宽度
                if(!isMapImg && checkMapImageName(imgName)) {
                    int len = imgName.length();
                    int width = Integer.parseInt(imgName.substring(len-2, len)) % 100;
                    if(width <= 0) {
                        width = image.getWidth();
                    }
                    imgWidth = width;
                }
            }
		} catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            // image name is right formed, but has the wrong value in it.
            System.out.println("Warnning:ui image name error, use image width as clip width:"+url);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("图片生成失败！！！！！"+url);
			return;
		}
        
    }

    /**
     * Loads a fresh Image with no caching or registration; returns null for a null name or an
     * IOException.
     */
    public Image img(String name) {
        if (name == null) {
            return null;
        }
        Image img = null;
        try {
            img = Image.createImage(name);
        } catch (IOException ex) {
            System.out.println(name + "图片加载错误");
        }
        return img;
    }

    public String getImageName() {
        return objName;
    }

	/**
	 * Only drops the Image; the registry entry stays, and the clip-index paintImage overloads then
	 * draw nothing.
	 */
	public void destroy()
	{
		image = null;
	}
	
	/**
	 * Frame count is the image width divided by imgWidth; with a width of 96 and imgWidth 24 there
	 * are 4 frames, and index 4 or more draws frame 0.
	 */
	public void paintImage(Graphics g, int indexClip, int distX, int distY, int transform, int anchor) {
		if (image != null) {
			// 计算原始资源的剪切起点坐标
			if(indexClip>=image.getWidth()/imgWidth){
				indexClip=0;
			}
			int clipX = imgWidth * indexClip;
			Utils.drawRegion(g, image, clipX, 0, imgWidth, imgHeight, transform, distX, distY, anchor);
		}
	}

    /**
     * Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4).
     */
    public void paintImage(Graphics g, int indexClip, int distX, int distY, int transform){
        // 缺省锚点为左上角
        paintImage(g, indexClip, distX, distY, transform, 20);
    }

	public void paintImage(Graphics g, int srcX, int srcY, int lenX, int lenY,
			int distX, int distY, int anchor, int transform) {
		Utils.drawRegion(g, image, srcX, srcY, lenX, lenY, transform, distX,
				distY, anchor);
	}

	public void paintImage(Graphics g, int distX, int distY) {
		g.drawImage(image, distX, distY);
	}

	public void paintImage(Graphics g, int distX, int distY, int anchor) {
		g.drawImage(image, distX, distY, anchor);
	}
	
	/**
	 * Alpha is trans / 10, so 5 gives 0.5, and it is reset to 1.0 so that later drawing is opaque.
	 */
	public static void paintTransImage(Graphics g,int x, int y, int w, int h, int trans, int color)
	{
		g.setColor(color,((float)trans)/10);
		g.fillRect(x, y, w, h);
		g.setAlpha(1.0f);
	}

	public int getImageWidth(){
		return imgWidth;
	}

	public int getImageHeight(){
		return imgHeight;
	}
	
	
	/**
	 * The alpha byte is 255 * nTrans / 10 before the shift, so 5 gives 127, and nTrans 5 with
	 * color 0xFF0000 makes every pixel 0x7FFF0000. With color -1 each pixel is white at that
	 * alpha.
	 */
	public Image transImage(int nwidth, int nheight, int nTrans, int nTranColor){
		//int  nTrans:0--10;nTranColor:FF0000--0xffffff, -1表示不填充颜色
		if( nTrans<0){
			nTrans = 0;
		} else if((nTrans>10)){
			nTrans = 10;
		}
		// The name uses the clamped nTrans, while createGameTransImage keys the registry with the
		// raw values.
		objName = "" + nTrans + nTranColor;

		int []RGBData = new int[nwidth * nheight];
		int tmp = (255 * nTrans / 10 << 24) | 0x00FFFFFF;
		if (nTranColor != -1) {//规定填充像素的颜色
			tmp &= (0xFF000000 | nTranColor);
		}
		for (int i = 0; i < RGBData.length; i++) {
			RGBData[i] = 0xFFFFFFFF; 		//原始画布颜色
			RGBData[i] &= tmp; 				//转换画布颜色的alpha和颜色分量
		}
		image = Image.createRGBImage(RGBData, nwidth, nheight, true);

		imgWidth = nwidth;
		imgHeight = nheight;
		
		return image;
	}

    /**
     * True only when the last two characters are the digits '0' to '9'; names shorter than two
     * characters give false.
     */
    private boolean checkMapImageName(String imgName) {
        boolean r = false;
        int len = imgName.length();
        if(len >= 2) {
            char c0 = imgName.charAt(len - 1);
            char c1 = imgName.charAt(len - 2);
            if('0' <= c0 && c0 <= '9' && '0' <= c1 && c1 <= '9') {
                r = true;
            }
        }
        return r;
    }
}
