package com.jalrofen.sking.network;

/**
 * 应用程序中一个封包的数据 提供各种数据类型的读取 包括整数/字节/字符串
 */
public interface Packet
{
	/**
	 * Returns the value stored by the last readHeader call. readHeader consumes two bytes at the
	 * current read position.
	 */
	short getHeader();

	short readHeader();

	/** 读取一个字符串 */
	String readString();

	/** 4字节有符号整形取值范围:-2147483648 ~ 2147483647 */
	int readInt();

	/** 读取一个字节值 */
	byte readByte();

	/** 读取一个16位带符号值 */
	short readShort();
	
	/** 读取一个16位无符号值 */
	int readUnsignedShort();
	
	/** 放弃读取该包 */
	void discard();

	/** 获取封包的长度 */
	int getPacketSize();

}
