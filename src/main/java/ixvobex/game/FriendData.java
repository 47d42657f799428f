/*
 * Plain record of public fields describing one friend entry, with no behaviour.
 */
package ixvobex.game;

public class FriendData {
    public int id;
    public String friendName;
    public int freindlyLevel;
    public int friendLevel;
    public int frienFroession;
    public int progress;
    public int onLine;
}
