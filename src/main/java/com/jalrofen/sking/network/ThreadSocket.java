/*
 * Owns the TCP connection to the game server. It connects, polls incoming bytes into receiveQueue
 * on a background thread, and flushes outgoing data together with a periodic heartbeat. The
 * constructor registers the object as MyCanvas.socket and connects at once. start() must then be
 * called to begin the read loop, and stop() ends the loop and closes the connection.
 * DataStream.flush writes outgoing frames to getOutputStream(), and flushRequestData pushes them
 * out.
 */
package com.jalrofen.sking.network;

import com.jalrofen.sking.util.CircleQueue;
import com.jalrofen.sking.util.Observer;
import com.jalrofen.sking.util.StopWatch;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import ixvobex.MyCanvas;
import ixvobex.model.AbstractModel;

/**
 * Socket的线程类，用于管理socket的连接和读取工作。
 */
public class ThreadSocket extends AbstractModel implements Runnable {

    public static Object NET_IO_LOCK = new Object();
    public CircleQueue receiveQueue = new CircleQueue();// receive data
    private volatile Thread thread;//线程
    /** TCP连接 */
    private Socket socket;
    /** 输入流 */
    private DataInputStream socketIn;

    /**
     * 获取写入数据流。 在发送数据之前设置好发送数据的格式！
     */
    public DataOutputStream getOutputStream() {
        return socketOut;
    }

    /** 输出流 */
    private DataOutputStream socketOut;
    // 以下为网络数据日志
    public static int totalByte = 0;
    private final int heartTime = 10000;
    private StopWatch heartsw = StopWatch.getInstance();
    long lastMovePacketSendTime = 0L;
    long lastMovePacketReceiveTime = 0L;
    /** the intervaling time for upload */
    public static final byte INTERVAL_UPLOAD = 1;
    public static final byte INTERVAL_SYNC = 1;
    /** response code:success */
    public static final byte STATUS_SUCCESS = 0;
    public static final byte STATUS_FAILURE = 1;
    /** bool value */
    public static final byte NO = 0;
    public static final byte YES = 1;
    /** 读取循环的间隔时间（毫秒） */
    public int interval;
    /**
     * 网络连接的方式，取值为TYPE_HTTP_CMWAP、TYPE_HTTP_CMNET或TYPE_SOCKET
     */
    public byte netType;
    public static final byte TYPE_HTTP_CMWAP = 0;
    public static final byte TYPE_HTTP_CMNET = 1;
    public static final byte TYPE_SOCKET = 2;

    private boolean IsValidResponseData(byte[] responseData) {
        return responseData.length >= 7;
    }

    /**
     * 重置tcp连接
     */
    public boolean resetSocket(String serverIp, int port) {
        System.out.println("socket url@:" + serverIp + ":" + port);
        try {
            // Closing first means a reset never leaves two sockets open. It also sets
            // MyCanvas.LOG_IN_GAME_SERVER_SUCCESS to false.
            closeSocket(); // if any connection is open, close it
            socket = new Socket(serverIp, port);
            System.out.println("open socket success. @:" + serverIp + ":" + port);
            socketOut = new DataOutputStream(socket.getOutputStream());
            socketIn = new DataInputStream(socket.getInputStream());
            // On success, observers are notified and then all removed, so a later reset reaches
            // only observers added after this point. On failure they are removed without being
            // notified, a fatal error is reported, and the method returns false.
            notifyObservers();//如果连接成功立即通知观察者去发送数据，如果无法连接则退出
            removeAllObservers();
            MyCanvas.getInstance().stopTempRefreshThread();
            receiveQueue.lastReadFrameTime = MyCanvas.globalAnimCounter;
        } catch (Exception e) {
            receiveQueue.lastReadFrameTime = -1;
            e.printStackTrace();
            MyCanvas.getInstance().onFatalError("服务器无法连接!");
            removeAllObservers();
            return false;
        }
        return true;
    }

    /**
     * 构造函数：创建一个Socket对象
     */
    public ThreadSocket(String serverIp, int port, int nType, Observer observer) {
        // The thread is only created here; nothing reads from the socket until start() is called.
        thread = new Thread(this);
        MyCanvas.socket = this;
        addObserver(observer);
        // Socket mode sets the read loop interval to 100 ms.
        SetNetType(TYPE_SOCKET);//默认初始化成socket方式
        heartsw.startTime();
        resetSocket(serverIp, port);
    }

    public void run() {
        System.out.println("Socket线程已经启动！" +
                Thread.currentThread());
        Thread t;
        // Reading the volatile field on each pass is what lets stop() end the loop. Once thread is
        // null, the current pass finishes and run returns.
        while ((t = thread) != null && t.isAlive()) {
            long start = System.currentTimeMillis();
            switch (netType) {
                case TYPE_HTTP_CMNET:
                case TYPE_HTTP_CMWAP:
                    // An HTTP net type ends the thread with this exception, because only socket
                    // reads are handled.
                    throw new RuntimeException("未实现HTTP协议连接方式！");
                case TYPE_SOCKET:
                    //socket通信方式
                    if (socketIn != null) {
                        receiveQueue.read(socketIn);
                    }
                    break;
            }
            // Waits, calling yield, until interval has passed since this pass began. With the 100
            // ms socket interval and a read that takes 30 ms, it yields for about 70 ms.
            while (interval > System.currentTimeMillis() - start) {
                Thread.yield();
            }
        }
        System.out.println("Socket线程已经正确关闭！" +
                Thread.currentThread());
    }

    /**
     * set the current network type and corresponding intervaling time.
     */
    private void SetNetType(int type) {
        netType = (byte) type;
        switch (netType) {
            case TYPE_HTTP_CMWAP:
                interval = 3 * 1000;
                break;
            case TYPE_HTTP_CMNET:
                interval = 1000;
                break;
            case TYPE_SOCKET:
                interval = 100;
                break;
        }
    }

    /**
     * 线程开始，监听数据
     */
    public void start() {
        if (thread != null) {
            // A Thread can be started only once, and stop() sets the field to null, so calling
            // start() after stop() does nothing.
            thread.start();
        }
    }

    /**
     * 关闭socket连接
     */
    public void stop() {
        if (thread != null) {
            thread = null;
        }
        closeSocket();
        receiveQueue.clear();
    }

    /**
     * 发送心跳
     */
    public void sendHeart() throws IOException {
        // The heartbeat goes out at most once per 10000 ms, and only when flushRequestData calls
        // this method. It is a five-byte frame: 0x20, 0x02, length 0, then flag 1, whereas
        // DataStream.flush sends flag 0.
        if (heartsw.getTime() >= heartTime) {
            heartsw.startTime();
            if (socketOut != null) {
                socketOut.writeByte(0x20);
                socketOut.writeByte(0x02);
                socketOut.writeShort(0);
                socketOut.writeByte(1);
                totalByte += 5;
            }
        }
    }

    /**
     * 发送请求包数据
     */
    public void flushRequestData() {
        if (socketOut != null) {
            try {
                sendHeart();
                // Flushes the output stream after the optional heartbeat; an IOException is
                // reported as a fatal connection error.
                socketOut.flush();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                MyCanvas.getInstance().onFatalError("服务器无法连接！");
            }
        }
    }

    /**
     * 关闭TCP连接
     */
    private void closeSocket() {
        MyCanvas.LOG_IN_GAME_SERVER_SUCCESS = false;
        // 关闭TCP连接
        if (socket != null) {// 清空连接
            try {
                socketIn.close();
                socketOut.close();
                socket.close();
                socket = null;
                socketIn = null;
                socketOut = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * if connection is open<br>
     * this method return true else false
     *
     * @return true if connection is ready,else false
     */
    public boolean isReady() {
        // Only checks that a socket object exists; closeSocket sets it back to null.
        return socket != null;
    }

    @Override
    public boolean handle(Packet p) {
        return false;
    }
}
