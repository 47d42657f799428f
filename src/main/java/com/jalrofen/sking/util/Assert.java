/*
 * Prints a warning with the given text when a condition is false, without throwing.
 */
package com.jalrofen.sking.util;

public class Assert
{
	public static void doAssert(boolean value, String info)
	{
		if (!value)
		{
			System.out.println("警告：" + info);
		}
	}
}
