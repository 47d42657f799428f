/*
 * Measures elapsed milliseconds with the system clock; the span keeps growing until endTime
 * freezes it, and zero stamps mean not started or not stopped.
 */
package com.jalrofen.sking.util;

/**
 * 秒表类
 */

public class StopWatch {
	private long startTime = 0;
	private long endTime = 0;

	public static StopWatch getInstance() {
		return new StopWatch();
	}

	/**
	 * 开始计时
	 */
	public void startTime() {
		startTime = System.currentTimeMillis();
		endTime = 0;
	}

	/**
	 * 停止计时
	 */

	public void endTime() {
		endTime = System.currentTimeMillis();
	}

	/**
	 * 判断定时器是否启动
	 * @return boolean
	 */
	public boolean isStarted() {
		return startTime > 0;
	}

	/**
	 * 重置时间
	 */
	public void resetTime() {
		startTime = 0;
		endTime = 0;
	}

	/**
	 * 得到计时时间
	 * @return int
	 */
	public int getTime() {
		// With no end stamp, the span is taken against the current clock, then cast to int.
		return endTime > 0 ? (int) (endTime - startTime) :
			(int) (System.currentTimeMillis() - startTime);
	}

	/**
	 * 得到耗费的时间
	 * @return int
	 */
	public int getTimeElaps() {
		int i = 0;
		if (isStarted()) {
			// Stops the watch as a side effect.
			endTime();
			i = (int) (endTime - startTime);
		}

		return i;
	}
}
