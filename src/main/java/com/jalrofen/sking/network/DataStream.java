/*
 * Builds one outgoing message in a 1024-byte buffer and writes it to a ThreadSocket's output
 * stream as a single frame. Callers append big-endian values with writeHeader, writeShort,
 * writeInt, writeByte and writeString, each advancing writeIndex, and then call flush. flush puts
 * a five-byte frame head, which carries the payload length, in front of the payload. Because
 * sendBuffer is static, every DataStream instance writes into the same array.
 */
package com.jalrofen.sking.network;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import ixvobex.MyCanvas;

/**
 * 用于直接发送协议到socket
 */
public class DataStream {
    public static byte[] sendBuffer = new byte[1024];
    private int writeIndex;

    public DataStream() {
        writeIndex = 0;
    }

    public void writeString(String str) {
        try {
            // A string goes out as a two-byte byte count followed by its UTF-8 bytes, so "ab"
            // becomes 00 02 61 62; the count is in bytes, not characters.
            byte[] ch = str.getBytes("UTF-8");

            writeShort(ch.length);

            for (int c = 0, nAmount = ch.length; c < nAmount; c++) {
                writeByte(ch[c]);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void writeInt(int value) {
        sendBuffer[writeIndex++] = (byte) ((value >> 24) & 0xff);
        sendBuffer[writeIndex++] = (byte) ((value >> 16) & 0xff);
        sendBuffer[writeIndex++] = (byte) ((value >> 8) & 0xff);
        sendBuffer[writeIndex++] = (byte) (value & 0xff);
    }

    public void writeShort(int value) {
        sendBuffer[writeIndex++] = (byte) ((value >> 8) & 0xff);
        sendBuffer[writeIndex++] = (byte) (value & 0xff);
    }

    public void writeByte(int value) {
        sendBuffer[writeIndex++] = (byte) (value & 0xff);
    }

    public void writeHeader(int header) {
        writeShort(header);
    }

    public void flush(ThreadSocket socket) {
        try {
            if (socket != null && socket.isReady()) {
                DataOutputStream output = socket.getOutputStream();
                // The frame head is 0x20, 0x02, the payload length as two bytes, then a zero byte.
                // For a header plus one int, writeIndex is 6 and the head is 20 02 00 06 00.
                output.writeByte((byte) 0x20);
                output.writeByte((byte) 0x02);
                output.writeShort(writeIndex);
                output.write(0);
                output.write(sendBuffer, 0, writeIndex);
            } else {
                // If there is no socket or it is not ready, only this message is printed and
                // nothing is written.
                System.out.println("网络没未连接!");
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            MyCanvas.getInstance().onFatalError("服务器无法连接！");
        }
    }
}
