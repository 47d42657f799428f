/*
 * A byte ring buffer that collects stream input and hands it back as big-endian shorts, ints and
 * length-prefixed UTF-8 strings. The read and write counters grow between clear calls and are
 * masked with MAX_MASK to index the 32768-byte array, so the capacity must stay a power of two.
 * Callers check isCurrentPacketFinished, which reads a size field in the header, before popping a
 * packet's fields; discard skips ahead to a known read position.
 */
package com.jalrofen.sking.util;

import java.io.IOException;
import java.io.InputStream;

import ixvobex.MyCanvas;

public class CircleQueue
{
	// 默认最大长度；大于等于最大包长度；必须是2的n次方；
	private static final int MAX_COUNT = 32768;
	private static final int MAX_MASK = MAX_COUNT - 1;
	private static final int SIZE_WRAP = 1024 * 256;
	
	private static final int MAX_PACKET_SIZE = 4099;
	// flag低位：
	// 第0位：消息包使用的时间记录
	private static final int FLAG_TIME_TICK = 1;// 0x01

	// 第1位：消息包是否压缩标志
	private static final int FLAG_COMPRESS = 2;// 0x02

	// 消息包总个数
	private static final int FLAG_PACKET_TOTAL = 3;
	
	// 消息包是否系统内部消息
	private static final int FLAG_INNER = 4;
	private int Push_Count, Pop_Count;
	private byte[] List = new byte[MAX_COUNT];
	private static byte[]charBuffer=new byte[2048];
	public int lastReadFrameTime=-1;
	public int getPopCount()
	{
		return Pop_Count;
	}
	
	public boolean isEmpty()
	{
		return Push_Count == Pop_Count;
	}

	/**
	 * Returns the difference of the two counters; a negative difference is corrected by adding
	 * SIZE_WRAP.
	 */
	public int count()
	{
		 int len = (Push_Count - Pop_Count);
		if(len<0)len+=SIZE_WRAP;
		return len;
	}

	public void CircleQueue()
	{
		Push_Count = 0;
		Pop_Count = 0;
		for (int i = 0; i < List.length; i++)
		{
			List[i] = 0;
		}
	}

	public void push(byte data)
	{
		if(isFull())
		{
			throw new RuntimeException("环形队列已满！"+Push_Count+"/"+Pop_Count);
		}
		List[Push_Count & MAX_MASK] = data;
		Push_Count++;
	}

	public void pushShort(int data)
	{
		push((byte) ((data >> 8) & 0x00FF));
		push((byte) ((data >> 0) & 0x00FF));
	}
	
	public void pushInt(int data)
	{
		push((byte) ((data >> 24) & 0xff));
		push((byte) ((data >> 16) & 0xff));
		push((byte) ((data >> 8) & 0xff));
		push((byte) ((data >> 0) & 0xff));
	}
	
	public void pushString(String str)
	{
		try
		{
			byte[] ch = str.getBytes("UTF-8");
			// Checks for room for the 2-byte length plus the text before writing anything, so a
			// string is never half written. The exception is caught below and only printed,
			// leaving the queue unchanged.
			if(MAX_COUNT-count()<ch.length+2)
			{
				throw new RuntimeException("环形队列已满！"+Push_Count+"/"+Pop_Count);
			}
			pushShort(ch.length);
			int nAmount = ch.length;
			for (int c = 0; c < nAmount; c++)
				push(ch[c]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public byte pop()
	{
		if (!isEmpty())
			return (List[Pop_Count++ & MAX_MASK]);
		else
			return 0;
	}

	public short popShort()
	{
		byte v1 = pop();
		byte v0 = pop();

		return (short) ((0x00FF & v1) << 8 | (0x00FF & v0));
	}

	public int popInt()
	{
		byte v3 = pop();
		byte v2 = pop();
		byte v1 = pop();
		byte v0 = pop();

		return ((0x000000FF & v3) << 24 | (0x000000FF & v2) << 16 | (0x000000FF & v1) << 8
				| (0x000000FF & v0));
	}
	/**
	 * count[0] receives the number of bytes consumed, length prefix included. When the text lies
	 * in one unbroken run of the array, it is decoded in place. If it wraps past the end (for
	 * example, start 32760 with 10 bytes ending at index 2), the bytes are copied into the shared
	 * 2048-byte charBuffer, and any bytes beyond 2048 are popped but dropped. A zero length also
	 * takes the copy branch and yields an empty string.
	 */
	public String popString(int[] count)
	{
		int c = popShort() & 0xFFFF;
		count[0] = c + 2;
		//需要检查是否从第一个依次放入，否则按照顺序取出。
		int popStart=(Pop_Count&MAX_MASK);
		int popEnd=(Pop_Count+c)&MAX_MASK;
		if(popStart<popEnd)
		{
			try
			{
				for(int i = 0; i < c; i++)
					pop();
				return new String(List,popStart,c,"UTF-8");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else//大循环，需要复制数组。
		{
			try
			{
				int n=Math.min(c, charBuffer.length);
				for(int i = 0; i < c; i++)
				{
					byte b=pop();
					if(i<n)charBuffer[i]=b;
				}
				return new String(charBuffer,0,n,"UTF-8");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * 查看包头后偏移i处的短整形，无法防止溢出，需要手动检查
	 */
	public short peekShort(int i)
	{
		// Reads the two bytes at offsets i+2 and i+3 from the read position; with fewer than i+5
		// bytes queued, it returns -1.
		int v = -1;
		if (count() >= i + 5)
		{
			byte v1 = List[(Pop_Count + i+2) & MAX_MASK];
			byte v0 = List[(Pop_Count + 1 + i+2) & MAX_MASK];
			v = (((0x00FF & v1) << 8) | (0x00FF & v0));
		}
		return (short) v;
	}
	public byte peekPacketFlags()
	{
		byte v = List[(Pop_Count+2) & MAX_MASK];
		return v;
	}
	public void read(InputStream input)
	{
		try
		{
			while (!isFull())
			{
				int b = input.read();
				if (b == -1)
				{
					break;
				}
				lastReadFrameTime=MyCanvas.globalAnimCounter;
				push((byte) b);
			}
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
	}
	public void readFully(InputStream input)
	{
		try
		{
			int count=input.available();
			while (!isFull() && count-->0)
			{
				int b = input.read();
				lastReadFrameTime=MyCanvas.globalAnimCounter;
				push((byte)b);
			}
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
	}
	public boolean isFull()
	{
		return count()==MAX_COUNT;
	}
	/**
	 * 抛弃数据直到读位置到达startIndex+length，忽略错误包
	 */
	public int discard(int startIndex,int length)
	{
		int endPopCount=startIndex+length;
		int c=0;
		while(endPopCount!=Pop_Count && !isEmpty())
		{
			pop();
			c++;
		}
		return c;
	}
	/**
	 * Takes bits 3 to 6 of the flags byte at offset 2: flags 0x2A gives (42 >> 3) & 15 = 5.
	 */
	public int getNumSplit()
	{
		byte flags=peekPacketFlags();
		return (flags>>3)&15;
	}
	/**
	 * A packet is complete when its 5 header bytes plus the size read at offsets 2..3 are all
	 * queued. A size above the array capacity is drained byte by byte, yielding the thread while
	 * the queue is empty, so this call blocks until those bytes arrive.
	 */
	public boolean isCurrentPacketFinished()
	{
		boolean packetFinish=false;
		int msgSize=peekShort(0)&0xFFFF;
		if(count()<5)return packetFinish;
		msgSize+=5;
		if(msgSize>MAX_COUNT)
		{
			System.out.println("WARNNING:A BIG PACKET IS IGNORED::::::"+msgSize);
			for(int i=0;i<msgSize;)
			{
				if(!isEmpty())
				{
					pop();
					i++;
				}
				else
				Thread.yield();
			}
		}
		else if(count()>=msgSize)packetFinish=true;
		return packetFinish;
	}
	public void clear()
	{
		Push_Count = 0;
		Pop_Count = 0;
	}
}
