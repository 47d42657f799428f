/*
 * Loads a sprite from a tagged binary stream of four blocks: SPHD counts, TLDT tile source
 * rectangles, FMDT frames made of tile placements and collision boxes, and ACDT actions listing
 * frame numbers. It then plays one action at a time. Each action keeps its own current step in
 * mActionCurrentSeqence. updateFrame advances that step, and paint, collisionWith and
 * computeCollisionRect all resolve it to a frame before reading frame data. load must run before
 * any other call, and a tileset image must be set before painting; because load ends with mOver
 * true, start or setAction is needed to clear it.
 */
package javax.microedition.lcdui;

import com.calcexp.jessy.Util;

import java.io.DataInputStream;

/**
 * 这个精灵引擎支持角色动作的切换而不必切换Animation
 */
public class MultiAnimation {
    private short mTileCount = 0;
    private short mFrameCount = 0;
    private short mActionCount = 0;
    /**
     * Source rectangle of each tile inside mTilesetImage, indexed by tile number.
     */
    private short[] mTileX = null;
    private short[] mTileY = null;
    private short[] mTileWidth = null;
    private short[] mTileHeight = null;
    /**
     * Per frame, how many placement slots are used; each frame has 256, which fits any count read
     * from one unsigned byte.
     */
    private short[] mInFrameTileCount = null;
    private short[][] mInFrameTileIndex = null;
    private short[][] mInFrameTileX = null;
    private short[][] mInFrameTileY = null;
    private byte[][] mInFrameTileTransform = null;
    /**
     * Per frame, how many of the 10 collision box slots are used.
     */
    private short[] mInFrameCollisionCount = null;
    private short[][] mInFrameCollisionX = null;
    private short[][] mInFrameCollisionY = null;
    private short[][] mInFrameCollisionWidth = null;
    private short[][] mInFrameCollisionHeight = null;
    private short[] mActionSequenceCount = null;
    private short[] mActionSequenceDelay = null;
    public boolean[] mActionSequenceLooped = null;
    /**
     * Frame numbers of each action in play order, 100 slots per action, stored as signed bytes and
     * read back through singedByte2Unsigned.
     */
    private byte[][] mActionSequences = null;
    public byte mAction = 0;
    private byte[] mActionCurrentSeqence = null;
    private short mAnimationCounter = 0;
    public Image mTilesetImage = null;
    public short mPositionX = 0;
    public short mPositionY = 0;
    /**
     * True when a non-looping action has run past its last step, and also right after load.
     */
    public boolean mOver = true;

    public void load(DataInputStream dataStream){
        try{
            byte[] block = new byte[4];
            dataStream.read(block);
            String blockName = new String(block);
            // Each block starts with a 4-byte ASCII tag that must match in this order; a mismatch
            // or a bad count throws, but the catch below only prints it, leaving the arrays filled
            // so far.
            if(!blockName.equals("SPHD")){
                throw new RuntimeException("Error: Invalid map data, bad SPHD block.");
            }else{
                // Counts are unsigned bytes from 0 to 255, so zero is the only value the check
                // below rejects.
                mTileCount = (short) (dataStream.readByte()&0xFF);
                mFrameCount = (short) (dataStream.readByte()&0xFF);
                mActionCount = (short) (dataStream.readByte()&0xFF);
                if((mTileCount<1)||(mFrameCount<1)||(mActionCount<1)){
                    throw new RuntimeException("invalid sprite data, no tile, must define at least 1 tile, 1 frame, and 1 action with 1 seqence.");
                }else{
                    dataStream.read(block);
                    blockName = new String(block);
                    if(!blockName.equals("TLDT")){
                        throw new RuntimeException("Error: Invalid map data, bad TLDT block.");
                    }else{
                        mTileX = new short[mTileCount];
                        mTileY = new short[mTileCount];
                        mTileWidth = new short[mTileCount];
                        mTileHeight = new short[mTileCount];
                        for(int i = 0; i<mTileCount; i++){
                            mTileX[i] = (short) dataStream.readShort();
                            mTileY[i] = (short) dataStream.readShort();
                            mTileWidth[i] = (short) dataStream.readShort();
                            mTileHeight[i] = (short) dataStream.readShort();
                        }
                        dataStream.read(block);
                        blockName = new String(block);
                        if(!blockName.equals("FMDT")){
                            throw new RuntimeException("Error: Invalid map data, bad FMDT block.");
                        }else{
                            mInFrameTileCount = new short[(int) mFrameCount];
                            mInFrameTileIndex = new short[(int) mFrameCount][256];
                            mInFrameTileX = new short[(int) mFrameCount][256];
                            mInFrameTileY = new short[(int) mFrameCount][256];
                            mInFrameTileTransform = new byte[(int) mFrameCount][256];
                            mInFrameCollisionCount = new short[(int) mFrameCount];
                            mInFrameCollisionX = new short[(int) mFrameCount][10];
                            mInFrameCollisionY = new short[(int) mFrameCount][10];
                            mInFrameCollisionWidth = new short[(int) mFrameCount][10];
                            mInFrameCollisionHeight = new short[(int) mFrameCount][10];
                            for(int i = 0; i<mFrameCount; i++){
                                // A frame with no tiles reads no collision count either, so its
                                // collision count stays 0.
                                short inFrameTileCount = (short) (dataStream.readByte()&0xFF);
                                mInFrameTileCount[i] = inFrameTileCount;
                                if(inFrameTileCount>0){
                                    for(int k = 0; k<inFrameTileCount; k++){
                                        mInFrameTileIndex[i][k] = (short) dataStream.readShort();
                                        mInFrameTileX[i][k] = (short) dataStream.readShort();
                                        mInFrameTileY[i][k] = (short) dataStream.readShort();
                                        // Stored in the stream as a short but kept as a byte, then
                                        // passed as drawRegion's transform.
                                        mInFrameTileTransform[i][k] = (byte) dataStream.readShort();
                                    }

                                    short inFrameCollisionCount = (short) (dataStream.readByte()&0xFF);
                                    mInFrameCollisionCount[i] = inFrameCollisionCount;
                                    for(int k = 0; k<inFrameCollisionCount; k++){
                                        mInFrameCollisionX[i][k] = (short) dataStream.readShort();
                                        mInFrameCollisionY[i][k] = (short) dataStream.readShort();
                                        mInFrameCollisionWidth[i][k] = (short) dataStream.readShort();
                                        mInFrameCollisionHeight[i][k] = (short) dataStream.readShort();
                                    }
                                }
                            }
                            dataStream.read(block);
                            blockName = new String(block);
                            if(!blockName.equals("ACDT")){
                                throw new RuntimeException("Error: Invalid map data, bad ACDT block.");
                            }else{
                                mActionSequenceCount = new short[(int) mActionCount];
                                mActionSequenceDelay = new short[(int) mActionCount];
                                mActionSequenceLooped = new boolean[(int) mActionCount];
                                mActionSequences = new byte[(int) mActionCount][100];
                                mActionCurrentSeqence = new byte[(int) mActionCount];
                                for(int i = 0; i<mActionCount; i++){
                                    short seqCount = (short) (dataStream.readByte()&0xFF);
                                    mActionSequenceCount[i] = seqCount;
                                    mActionSequenceDelay[i] = (short) (dataStream.readByte()&0xFF);
                                    // The looped flag decides which clamp updateFrame applies at
                                    // the end of the sequence.
                                    mActionSequenceLooped[i] = dataStream.readBoolean();
                                    for(int k = 0; k<seqCount; k++){
                                        mActionSequences[i][k] = dataStream.readByte();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Starts on action 0 at step 0; this needs mActionCurrentSeqence, so it is reached
            // only after the ACDT block was read.
            setAction((byte) 0);
        } catch (Exception e){
            e.printStackTrace();
        }
        // Set after setAction, so a freshly loaded sprite reports as over until start or setAction
        // is called.
        mOver = true;
    }

    public int singedByte2Unsigned(int signedByte){
        if(signedByte<0){
            // Restores a frame number stored as a signed byte, e.g. -56 becomes 200.
            return signedByte+256;
        }else{
            return signedByte;
        }
    }

    public void setTilesetImage(Image tilesetImage){
        mTilesetImage = tilesetImage;
    }

    public void updateFrame(){
        mAnimationCounter++;
        final short LIMIT = 0x7fff;
        // The mask keeps the counter non-negative: 32767 plus one wraps to -32768, and the mask
        // turns that into 0.
        mAnimationCounter&=LIMIT;
        short currentSeqence = mActionCurrentSeqence[mAction];
        currentSeqence++;
        // Past the last step, looped actions pass the step and the range 0 to count-1 to
        // Util.sClampShortLoop; others pass them to Util.sClampShort and set mOver.
        if(currentSeqence>=mActionSequenceCount[mAction]){
            if(mActionSequenceLooped[mAction]){
                currentSeqence = Util.sClampShortLoop((short) 0, currentSeqence, (short) (mActionSequenceCount[mAction]-1));
            }else{
                currentSeqence = Util.sClampShort((short) 0, currentSeqence, (short) (mActionSequenceCount[mAction]-1));
                mOver = true;
            }
        }
        mActionCurrentSeqence[mAction] = (byte) currentSeqence;
    }

    public void setAction(byte action){
        // Any out-of-range action falls back to action 0; either way the chosen action restarts at
        // step 0 and mOver is cleared.
        if((action>=0)&&(action<mActionCount)){
            mAction = action;
            mActionCurrentSeqence[mAction] = 0;
            mOver = false;
        }else{
            mAction = 0;
            mActionCurrentSeqence[mAction] = 0;
            mOver = false;
        }
    }

    public void paint(Graphics graphics){
        paint(graphics, 0x00FFFFFF);
    }

    public void paint(Graphics graphics, int color){
        int frame = singedByte2Unsigned(mActionSequences[mAction][mActionCurrentSeqence[mAction]]);
        short tileCount = mInFrameTileCount[frame];
        // Each placement is clipped to its destination rectangle: the sprite position plus the
        // placement offset, with the tile's size.
        for(int i = 0; i<tileCount; i++){
            int txf = mInFrameTileX[frame][i];
            int tyf = mInFrameTileY[frame][i];
            int transform = mInFrameTileTransform[frame][i];
            int ti = mInFrameTileIndex[frame][i];
            int tx = mTileX[ti];
            int ty = mTileY[ti];
            int tw = mTileWidth[ti];
            int th = mTileHeight[ti];
            graphics.setClip(mPositionX+txf, mPositionY+tyf, tw, th);
            if(transform == 0){
                // Untransformed tiles draw the whole tileset shifted so the tile's source corner
                // lands on the destination, and the clip crops the rest; e.g. source (32,16)
                // placed at offset (5,0) with position (100,50) clips at (105,50) and draws the
                // image at (73,34).
                graphics.drawImage(mTilesetImage, mPositionX+txf-tx, mPositionY+tyf-ty);
            }else{
                // Transformed tiles copy only the source region, and anchor 0 places it by its
                // top-left corner.
                graphics.drawRegion(mTilesetImage, tx, ty, tw, th, transform,
                        mPositionX+txf, mPositionY+tyf, 0);
            }
        }
        // Clears the clip so later drawing on this Graphics is not cut to the last tile.
        graphics.resetClip();
    }

    public boolean collisionWith(int[] rectIn, int[] rectMe){
        int frame = singedByte2Unsigned(mActionSequences[mAction][mActionCurrentSeqence[mAction]]);
        // rectMe is overwritten with each box in turn, so it holds the hit box when true is
        // returned; a frame without boxes returns false.
        for(byte i = 0; i<mInFrameCollisionCount[frame]; i++){
            computeCollisionRect(rectMe, i);
            if(Util.sCollisionCheck(rectIn, rectMe)){
                return true;
            }
        }
        return false;
    }

    public void computeCollisionRect(int[] rect, int index){
        // Narrows the index to byte so both overloads read the same box.
        computeCollisionRect(rect, (byte) index);
    }

    public void computeCollisionRect(int[] rect, byte index){
        int frame = singedByte2Unsigned(mActionSequences[mAction][mActionCurrentSeqence[mAction]]);
        // A frame with no boxes yields a 1 by 1 rectangle at the sprite position, so rect is still
        // filled.
        if(mInFrameCollisionCount[frame]>0){
            // The sums are cast to short, so positions outside -32768 to 32767 wrap.
            rect[0] = (short) (mPositionX+mInFrameCollisionX[frame][index]);
        }else{
            rect[0] = mPositionX;
        }
        if(mInFrameCollisionCount[frame]>0){
            rect[1] = (short) (mPositionY+mInFrameCollisionY[frame][index]);
        }else{
            rect[1] = mPositionY;
        }
        if(mInFrameCollisionCount[frame]>0){
            rect[2] = mInFrameCollisionWidth[frame][index];
        }else{
            rect[2] = 1;
        }
        if(mInFrameCollisionCount[frame]>0){
            rect[3] = mInFrameCollisionHeight[frame][index];
        }else{
            rect[3] = 1;
        }
    }

    public short getCollisionCount(){
        int frame = singedByte2Unsigned(mActionSequences[mAction][mActionCurrentSeqence[mAction]]);
        return mInFrameCollisionCount[frame];
    }

    public void paintFrame(Graphics graphics, int direction){
        // The direction is used directly as a step index in the current action and stays set after
        // painting.
        mActionCurrentSeqence[mAction] = (byte) direction;
        paint(graphics, 0x00FFFFFF);
    }

    public void reset(){
        mActionCurrentSeqence[mAction] = 0;
    }

    public void setActionLooped(int action, boolean looped){
        // action indexes the per-action array, so it must be below the loaded action count.
        mActionSequenceLooped[action] = looped;
    }

    public byte getAction(){
        return mAction;
    }

    public void start(){
        // Rewinds the current action and clears mOver, as needed to replay after load or after a
        // non-looping action ends.
        reset();
        mOver = false;
    }
}
