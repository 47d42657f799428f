/*
 * Keeps a wrap-around off-screen copy of the tile map, two tiles wider and taller than the camera,
 * and paints the visible part to the screen. setMap stores the map and camera size and sets the
 * tile size, and createBufferImage then sizes the buffer, so both must run before paintBuffer. On
 * each paintBuffer call, the tiles in the camera's tile range are drawn into the buffer: all of
 * them after a reset, otherwise only the columns or rows that scrolling has exposed. Ground
 * objects that overlap those tiles are drawn over them. The buffer is then copied to the screen in
 * up to four pieces where it wraps.
 */
package com.jalrofen.sking.graphics;

import com.jalrofen.sking.util.Const;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapBuffer
{
  public Graphics mapBufferGraphics;
  public Image    mapBufferImage;
  public Graphics pictureGraphics;
  private int     mapBufferWidth;
  private int     mapBufferHeight;

  /**
   * Tile size in pixels, shared by every instance and set to 16 times Const.IMAGE_SCALE in setMap.
   */
  public static byte tileW;
  public static byte tileH;
  private byte       tileId[];
  private byte       event[];
  private int        width;
  private int        height;
  /**
   * Inclusive tile range that the buffer last held; paintBuffer compares it with the new range to
   * find which columns or rows need drawing.
   */
  private int        prevX0;
  private int        prevY0;
  private int        prevX1;
  private int        prevY1;
  private int        cameraWidth;
  private int        cameraHeight;

  /**
   * When set, the next paintBuffer redraws the whole visible tile range instead of only the newly
   * exposed edges.
   */
  public boolean     renderWholeMapBuffer;
  private GameMap    world;

  /**
   * Keeps a reference to tileId, which holds one unsigned byte per cell in row-major order, width
   * per row.
   */
  public void setMap(GameMap world, byte tileId[], int width, int height, int cameraWidth, int cameraHeight )
  {
    this.world = world;
    this.tileId = tileId;
    this.width = width;
    this.height = height;
    this.cameraWidth = cameraWidth;
    this.cameraHeight = cameraHeight;
    tileW = (byte) (16 * Const.IMAGE_SCALE);
    tileH = (byte) (16 * Const.IMAGE_SCALE);
    renderWholeMapBuffer = true;
  }

  /**
   * With 16-pixel tiles and a 176-pixel camera width, the buffer is (11 + 2) * 16 = 208 pixels
   * wide; the image is only made once, but a full redraw is always requested.
   */
  public void createBufferImage()
  {
    if( mapBufferImage ==  null )
    {
      mapBufferWidth = ( ( cameraWidth / tileW ) + 2 )  * tileW;
      mapBufferHeight = ( ( cameraHeight  / tileH ) + 2 ) * tileH;
      mapBufferImage = Image.createImage( mapBufferWidth, mapBufferHeight, false );
      mapBufferGraphics = mapBufferImage.getGraphics();
      pictureGraphics = new Graphics();
    }
    renderWholeMapBuffer = true;
  }

  public void cleanBufferImage()
  {
    renderWholeMapBuffer = true;
  }

  public void paintBuffer( Graphics g , int cameraX, int cameraY )
  {
    // Gives inclusive tile ranges; at cameraX 40 this is columns 2..14, which is 13 columns, or
    // exactly the 208-pixel buffer from the example above.
    int alignedX0 = cameraX / tileW;
    int alignedX1 = (cameraWidth / tileW + alignedX0) + 1;
    int alignedY0 = cameraY / tileH;
    int alignedY1 = (cameraHeight / tileH + alignedY0) + 1;
    // Draws the whole range into pictureGraphics, passes it to the buffer's canvas through
    // serviceRepaints, and records that range as what the buffer holds.
    if( renderWholeMapBuffer )
    {
      renderWholeMapBuffer = false;
      pictureGraphics.beginRecording( width , height );
      renderTiles( pictureGraphics , alignedX0, alignedY0, alignedX1, alignedY1);
      drawToBuffer( pictureGraphics , alignedX0 * tileW, alignedY0 * tileH, alignedX1 * tileW, alignedY1 * tileH , mapBufferWidth , mapBufferHeight );
      pictureGraphics.serviceRepaints( mapBufferGraphics.getCanvas() );
      prevX0 = alignedX0;
      prevY0 = alignedY0;
      prevX1 = alignedX1;
      prevY1 = alignedY1;
      world.destroyTileCache();
    }

    // Horizontal scroll: only the columns outside the old range are drawn, and the rows use the
    // new vertical range.
    if(prevX0 != alignedX0)
    {
      int alignX0;
      int alignX1;
      if(prevX0 < alignedX0)
      {
        // Moving from cameraX 40 to 56 gives the range 3..15, so only column 15 is drawn; 15 * 16
        // % 208 = 32 puts it in the slot that column 2 held.
        alignX0 = prevX1 + 1;
        alignX1 = alignedX1;
      }
      else
      {
        alignX0 = alignedX0;
        alignX1 = prevX0 - 1;
      }
      pictureGraphics.beginRecording( width , height );
      renderTiles(pictureGraphics, alignX0, alignedY0, alignX1, alignedY1);
      drawToBuffer( pictureGraphics , alignX0 * tileW, alignedY0 * tileH, alignX1 * tileW, alignedY1 * tileH, mapBufferWidth , mapBufferHeight );
      pictureGraphics.serviceRepaints( mapBufferGraphics.getCanvas() );
      prevX0 = alignedX0;
      prevX1 = alignedX1;
      world.destroyTileCache();
    }
    // Vertical scroll, handled the same way as columns, over the new column range.
    if(prevY0 != alignedY0)
    {
      int alignY0;
      int alignY1;
      if(prevY0 < alignedY0)
      {
        alignY0 = prevY1 + 1;
        alignY1 = alignedY1;
      }
      else
      {
        alignY0 = alignedY0;
        alignY1 = prevY0 - 1;
      }
      pictureGraphics.beginRecording( width , height );
      renderTiles(pictureGraphics, alignedX0, alignY0, alignedX1, alignY1);
      drawToBuffer( pictureGraphics , alignedX0 * tileW, alignY0 * tileH, alignedX1 * tileW, alignY1 * tileH, mapBufferWidth , mapBufferHeight );
      pictureGraphics.serviceRepaints( mapBufferGraphics.getCanvas() );
      prevY0 = alignedY0;
      prevY1 = alignedY1;
      world.destroyTileCache();
    }

    // The buffer wraps around; copy up to four pieces to the screen
    int x0 = cameraX % mapBufferWidth;
    int y0 = cameraY % mapBufferHeight;
    int x1 = (cameraWidth + cameraX) % mapBufferWidth;
    int y1 = (cameraHeight + cameraY) % mapBufferHeight;
    // When x1 <= x0 the view crosses the buffer's right edge. For example, at cameraX 200 with
    // width 176, x0 is 200 and x1 is 168, so 8 pixels come from the buffer's far right and 168
    // from its left, placed on screen at x 8.
    if(x1 > x0)
    {
      if(y1 > y0)
      {
        copyFromBackImage( g , x0, y0, cameraWidth, cameraHeight, 0, 0 );
      } else
      {
        copyFromBackImage( g , x0, y0, cameraWidth, cameraHeight - y1, 0, 0 );
        copyFromBackImage( g , x0, 0, cameraWidth, y1, 0, (cameraHeight + 0) - y1 );
      }
    } else
    if(y1 > y0)
    {
      copyFromBackImage( g, x0, y0, cameraWidth - x1, cameraHeight, 0, 0 );
      copyFromBackImage( g, 0, y0, x1, cameraHeight, cameraWidth - x1, 0 );
    } else
    {
      copyFromBackImage( g, x0, y0, cameraWidth - x1, cameraHeight - y1, 0, 0 );
      copyFromBackImage( g, x0, 0, cameraWidth - x1, y1, 0, (cameraHeight + 0) - y1 );
      copyFromBackImage( g, 0, y0, x1, cameraHeight - y1, cameraWidth - x1, 0 );
      copyFromBackImage( g, 0, 0, x1, y1, cameraWidth - x1, (cameraHeight + 0) - y1 );
    }
    // Each piece left a clip on g, so the clip is reset for whoever draws next.
    g.resetClip();
  }

  /**
   * Tile coordinates are inclusive. The pixel position starts at the tile's place in the wrapped
   * buffer and then moves one tile per step.
   */
  private void renderTiles( Graphics g , int tileX0, int tileY0, int tileX1, int tileY1 )
  {
    int temp_posX = tileW * tileX0 % mapBufferWidth;
    int posY = tileH * tileY0 % mapBufferHeight;
    int j = tileY0;
    while(j <= tileY1)
    {
      int posX = temp_posX;
      for(int i = tileX0; i <= tileX1; i++)
      {
        int tileid = getTileID(i, j);
        // getTileID gives -1 outside the map, so off-map cells are not drawn and keep whatever the
        // buffer held before.
        if(tileid >= 0)
        {
          world.drawTileImage( g , tileid,  width * j + i, posX, posY );
        }
        posX += tileW;
        // The buffer size is a whole number of tiles, so one subtraction is enough to wrap back to
        // column 0.
        if(posX >= mapBufferWidth)
        {
          posX -= mapBufferWidth;
        }
      }
      posY += tileH;
      if(posY >= mapBufferHeight)
      {
        posY -= mapBufferHeight;
      }
      j++;
    }

  }

  /**
   * Takes a pixel rectangle whose right and bottom values are the top-left corner of the last
   * tile, and draws into g each ground object that overlaps it. Any exception is printed and
   * drawing stops.
   */
  public void drawToBuffer( Graphics g , int alignedX0, int alignedY0, int alignedX1, int alignedY1 , int mapBufferWidth2 , int mapBufferHeight2 )
  {
    try {
      
      // Makes the right and bottom edges exclusive by adding one tile.
      alignedX1 += tileW;
      alignedY1 += tileH;

      int w = GameMap.cols * tileW;
      int h = GameMap.rows * tileH;

      int mapRegionW = GameMap.mapRegionW;
      int mapRegionH = GameMap.mapRegionH;

      int regionStartY = alignedY0 / mapRegionH;
      int regionEndY   = alignedY1 / mapRegionH;
      int regionStartX = alignedX0 / mapRegionW;
      int regionEndX   = alignedX1 / mapRegionW;

      if (regionEndY >= GameMap.mapOjbect.length / GameMap.COLS_MAPOBJECT_REGION)
      {
        regionEndY = GameMap.mapOjbect.length / GameMap.COLS_MAPOBJECT_REGION - 1;
      }
      if (regionEndX >= GameMap.mapOjbect.length / 2)
      {
        regionEndX = GameMap.mapOjbect.length / 2 - 1;
      }
      for(GameObject unit = (GameObject) world.groundObjectList.getHead();unit != null;unit = (GameObject) unit.next)
      {
        int transW = unit.getTransHcenterX();
        int transH = unit.getTransBottomY();
        int unitX0 = unit.worldPosition.x.intValue() - transW / 2;
        int unitY0 = unit.worldPosition.y.intValue() - transH;
        int unitX1 = unitX0 + transW;
        int unitY1 = unitY0 + transH;
        // Half-open overlap test: an object that only touches an edge of the rectangle is skipped.
        if(unitX1 <= alignedX0 || unitX0 >= alignedX1 || unitY1 <= alignedY0 || unitY0 >= alignedY1)
        {
          continue;
        }
        drawUnitToBuffer( g , alignedX0, alignedY0, alignedX1, alignedY1, mapBufferWidth2 , mapBufferHeight2, unit );
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private final void drawUnitToBuffer( Graphics g, int cameraX, int cameraY, int bufW , int bufH , GameObject unit )
  {
    int transW = unit.getTransHcenterX();
    int transH = unit.getTransBottomY();
    int cx = unit.worldPosition.x.intValue() - transW / 2 - cameraX;
    int cy = unit.worldPosition.y.intValue() - transH - cameraY;
    int splitX = cameraX / tileW % (bufW / tileW) * tileW;
    int splitY = cameraY / tileH % (bufH / tileH) * tileH;
    int transform = unit.getFlip();
    int x = cx + splitX;
    int y = cy + splitY;
    int vpW = bufW - splitX;
    int vpH = bufH - splitY;
    if(vpW != 0 && vpH != 0)
    {
      g.setClip( splitX, splitY, vpW, vpH );
      g.drawImageTransformLeftTop( unit.image.image  , transform, x, y );
    }
    x -= bufW;
    vpW = splitX;
    vpH = bufH - splitY;
    if(vpW != 0 && vpH != 0)
    {
      g.setClip( 0, splitY, vpW, vpH );
      g.drawImageTransformLeftTop( unit.image.image  , transform, x, y );
    }
    y -= bufH;
    vpW = splitX;
    vpH = splitY;
    if(vpW != 0 && vpH != 0)
    {
      g.setClip( 0, 0, vpW, vpH );
      g.drawImageTransformLeftTop( unit.image.image  , transform, x, y );
    }
    x += bufW;
    vpW = bufW - splitX;
    vpH = splitY;
    if(vpW != 0 && vpH != 0)
    {
      g.setClip( splitX, 0, vpW, vpH );
      g.drawImageTransformLeftTop( unit.image.image  , transform, x, y );
    }
  }
  
  /**
   * Clamps the object's box, found from its horizontal centre and bottom, to the rectangle, then
   * paints the clipped part at its wrapped buffer position.
   */
  private final void drawUnitToBuffer( Graphics g, int alignX0, int alignY0, int alignX1, int alignY1, int bufW , int bufH, GameObject unit  )
  {
    int transW = unit.getTransHcenterX();
    int transH = unit.getTransBottomY();
    int unitX0 = unit.worldPosition.x.intValue() - transW / 2;
    int unitY0 = unit.worldPosition.y.intValue() - transH;
    int unitX1 = unitX0 + transW;
    int unitY1 = unitY0 + transH;
    if(unitX0 < alignX0)
    {
      unitX0 = alignX0;
    }
    if(unitY0 < alignY0)
    {
      unitY0 = alignY0;
    }
    if(unitX1 > alignX1)
    {
      unitX1 = alignX1;
    }
    if(unitY1 > alignY1)
    {
      unitY1 = alignY1;
    }
    int w = unitX1 - unitX0;
    int h = unitY1 - unitY0;
    // Offset of the clamped box within the object's own image; it is zero unless the clamping
    // above cut off the left or top.
    int vpX = unitX0 - (unit.worldPosition.x.intValue() - transW / 2);
    int vpY = unitY0 - (unit.worldPosition.y.intValue() - transH);
    int x0 = unitX0 % bufW;
    int y0 = unitY0 % bufH;
    int x1 = unitX1 % bufW;
    int y1 = unitY1 % bufH;
    // Same four-way wrap split as in paintBuffer. For example, a box from 200 to 216 in a
    // 208-pixel buffer has x0 200 and x1 8, so it paints 8 columns at x 200 and 8 at x 0.
    if(x1 > x0)
    {
      if(y1 > y0)
      {
        unit.paint( g, vpX, vpY, w, h, x0, y0 );
      } else
      {
        unit.paint( g, vpX, vpY, w, h - y1, x0, y0 );
        unit.paint( g, vpX, vpY + h - y1, w, y1, x0, 0 );
      }
    } else
    if(y1 > y0)
    {
      unit.paint( g, vpX, vpY, w - x1, h, x0, y0 );
      unit.paint( g, vpX + w - x1, vpY, x1, h, 0, y0 );
    } else
    {
      unit.paint( g, vpX, vpY, w - x1, h - y1, x0, y0 );
      unit.paint( g, vpX, vpY + h - y1, w - x1, y1, x0, 0 );
      unit.paint( g, vpX + w - x1, vpY, x1, h - y1, 0, y0 );
      unit.paint( g, vpX + w - x1, vpY + h - y1, x1, y1, 0, 0 );
    }
  }

  /**
   * Draws the buffer so that the point (modX, modY) lands at (screenX, screenY), clipped to a w by
   * h area; pieces with zero width or height are skipped.
   */
  private void copyFromBackImage( Graphics g , int modX, int modY, int w, int h, int screenX, int screenY )
  {
    if(w != 0 && h != 0)
    {
      g.setClip( screenX, screenY, w, h );
      // 20 is Graphics.TOP | Graphics.LEFT.
      g.drawImage( mapBufferImage, screenX - modX, screenY - modY, 20 );
    }
  }

  public int getTileID( int mapX, int mapY )
  {
    // The & 0xff turns the signed byte into 0..255, so ids above 127 are not read as negative and
    // mistaken for the -1 off-map value.
    return mapX >= 0 && mapX < width && mapY >= 0 && mapY < height ? ((int) tileId[width * mapY + mapX]) & 0xff : -1;
  }

  public byte[] getEvent()
  {
    return event;
  }

  public int getWidth()
  {
    return width;
  }

  public int getHeight()
  {
    return height;
  }

  public Image getMiniMap()
  {
    return null;
  }
}
