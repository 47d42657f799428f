/*
 * Joins several frames from the receive queue into one byte array and reads typed values from it.
 * The constructor takes getNumSplit() from the queue and parses that many SinglePacket frames. It
 * copies each frame's payload into buffer and then calls discard on that frame. Reads then move
 * readPos through buffer, big-endian. For two frames of sizes 10 and 6, buffer holds 16 bytes.
 */
package com.jalrofen.sking.network;

import com.jalrofen.sking.util.CircleQueue;

import java.io.ByteArrayOutputStream;

/**
 * 高级封包 </br>
 * 支持自动接合多个底层封包</br>
 */
public class PacketAdv implements Packet {
	/** 封包头 定义该包的用途 */
	private short header;
	/** 接合后的封包数据 */
	private byte[] buffer;
	/** 数据队列 */
	private CircleQueue queue;
	/** 封包自身的长度（以字节为单位） */
	private int packetSize;
	/** 是否启动压缩 默认不启用 */
	private boolean compress;
    /**
     * 设定的读取值的指针
     */
    private int readPos = 0;

	/**
	 * 构造方法,从接收队列中读取并接合多个底层封包
	 * 
	 * @param receiveQueue 接收数据的队列
	 */
	public PacketAdv(CircleQueue receiveQueue) {
		int numSplit = receiveQueue.getNumSplit();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		packetSize = 0;
		for (int i = 0; i < numSplit; i++) {
			SinglePacket p = new SinglePacket();
			p.initialize(receiveQueue);
			if (i == 0) {
				// 写入第一个封包开头的两个字节
				bos.write(p.readByte());
				bos.write(p.readByte());
			}
			// The two bytes copied above count toward the first frame's size, so every frame adds
			// exactly getPacketSize() bytes.
			int readCount = 0;
			if (i == 0) {
				readCount = 2;
			}
			int psize = p.getPacketSize();
			while (readCount++ < psize) {
				bos.write(p.readByte());
			}
			p.discard();
		}
		buffer = bos.toByteArray();
	}

	/**
	 * There is nothing to release here, because the constructor has already called discard on each
	 * underlying frame.
	 */
	@Override
	public void discard() {
        // do nothing
	}

	@Override
	public short getHeader() {
		return header;
	}

	@Override
	public int getPacketSize() {
		return buffer.length;
	}

	@Override
	public byte readByte() {
		return  buffer[readPos++];
	}

	@Override
	public short readHeader() {
		header = readShort();
		return header;
	}

	@Override
	public int readInt() {
        byte hia = buffer[readPos++];
        byte lowa = buffer[readPos++];
        byte hib = buffer[readPos++];
        byte lowb = buffer[readPos++];
		return ((hia & 0xFF) << 24) | ((lowa & 0xFF) << 16)
				| ((hib & 0xFF) << 8) | (lowb & 0xFF);
	}

	@Override
	public short readShort() {
		byte hi = buffer[readPos++];
		byte low = buffer[readPos++];
		short ret = (short) (((hi & 0xFF) << 8) | (low & 0xFF));
		return ret;
	}

	@Override
	public String readString() {
		try {
			// Masking keeps lengths above 32767 positive, so 0x8001 gives 32769; the layout
			// matches DataStream.writeString. Any exception, including reading past the end of
			// buffer, is printed and the method returns null.
			int charLen = readShort() & 0xFFFF;
			byte[] ch = new byte[charLen];
			for (int i = 0; i < charLen; i++) {
				ch[i] = readByte();
			}
			return new String(ch, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public int readUnsignedShort() {
		return readShort() & 0xFFFF;
	}
}
