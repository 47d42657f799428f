/*
 * Plain record of one mail's details: sender, times, attached item fields, money and text.
 */
package ixvobex.game;

public class MailDetailData {
    public String sendPlayName;
    public int validTime;
    public String sendTime;
    public byte itemType;
    public byte itemNum;
    public short itemIndex;
    public int money;
    public String content;
}
