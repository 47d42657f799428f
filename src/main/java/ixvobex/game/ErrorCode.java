/*
 * Integer result codes: zero for success, small values for bag errors, thousands for store
 * failures.
 */
package ixvobex.game;

public class ErrorCode {
    public final static int OK = 0;
    public final static int BAG_EMPTY_GRID = 1;//背包已满
    public final static int BAG_EMPTY_BAG = 2;//背包为空
    public final static int STORE_SELL_FAILED = 1001;//卖出
    public final static int STORE_BUY_FAILED = 1002;//买入
}
