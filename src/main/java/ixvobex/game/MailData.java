/*
 * Plain record of one mail summary: id, title, sender and boolean status flags.
 */
package ixvobex.game;

public class MailData {
    public int mailID;
    public String mailName;
    public String senderName;
    public boolean hasMailItem;
    public boolean isRead;
    public boolean mailSys;
    public boolean isStoreMail;
    
}
