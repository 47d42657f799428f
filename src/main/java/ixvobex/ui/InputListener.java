package ixvobex.ui;

/**
 * <p>
 *   输入监听器
 * </p>
 */
public interface InputListener {
    /**
     * 处理传来的输入字符串
     * @param input 输入字符串
     * @param data  附加消息
     * @see Edit
     */
    public void processInput(String input,int data);
}
