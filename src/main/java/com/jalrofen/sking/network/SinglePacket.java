/*
 * Reads one frame's fields straight from a shared CircleQueue. initialize must run first: it pops
 * the frame head in the layout DataStream.flush writes (a short, the size short, then a flag
 * byte). After that, each read pops from the queue, and discard hands the payload's start position
 * and size back to the queue.
 */
package com.jalrofen.sking.network;

import com.jalrofen.sking.util.CircleQueue;

/**
 * 应用程序中一个封包的数据 提供各种数据类型的读取 包括整数/字节/字符串
 */
public class SinglePacket implements Packet {
	/** 封包头 定义该包的用途 */
	private short header;
	/** 数据队列 */
	private CircleQueue queue;
	/** 封包自身的长度（以字节为单位） */
	private int packetSize;
	/** 是否启动压缩 默认不启用 */
	private boolean compress;
	/** 封包数据在队列中的起始位置 丢弃数据时使用 */
	private int startIndex;
	private int dataRead;// 调试
	int strLength[] = new int[1];

	public SinglePacket() {
		queue = null;
		packetSize = 0;
		compress = false;
		startIndex = 0;
		dataRead = 0;
	}

	@Override
	public int getPacketSize() {
		return packetSize;
	}

	public void initialize(CircleQueue receiveQueue) {
		queue = receiveQueue;
		// The first two head bytes are popped and not checked.
		queue.popShort();
		packetSize = queue.popShort();
		// A non-zero flag byte sets compress; DataStream.flush always sends 0 here.
		compress = (queue.pop() != 0) ? true : false;
		// Recorded after the head is consumed, so it marks where the payload starts for discard.
		startIndex = queue.getPopCount();
	}

	@Override
	public short getHeader() {
		return header;
	}

	@Override
	public short readHeader() {
		header = readShort();
		return header;
	}

	@Override
	public String readString() {
		strLength[0] = 0;
		String v = queue.popString(strLength);
		return v;
	}

	@Override
	public int readInt() {
		int v = queue.popInt();
		return v;
	}

	@Override
	public short readShort() {
		short v = queue.popShort();
		return v;
	}
	public int readUnsignedShort() {
		int v = queue.popShort()&0xFFFF;
		return v;
	}

	@Override
	public byte readByte() {
		byte v = queue.pop();
		return v;
	}

	@Override
	public void discard() {
		queue.discard(startIndex, packetSize);
	}

	private void checkDataReadCount() {
		if (dataRead > packetSize)
			System.out.println("异常：包解析错误，读取计数超过了包的数据大小："+packetSize+" 消息头："+header);
	}
}
