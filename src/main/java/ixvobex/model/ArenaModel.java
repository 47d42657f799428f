/*
 * Holds arena match state as a lazily created singleton that handle fills from packets. A match
 * packet stores the arena id and countdown and opens a confirm box. A roster packet rebuilds the
 * two teams and records in t which team holds the local player. An entry packet stores cost,
 * fatigue, reward and score, then notifies observers. isArenaTeamPlayer and setRoleArenaState work
 * only on the team found through t.
 */
package ixvobex.model;

import com.jalrofen.sking.graphics.GameObject;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.util.Watch;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.game.ArenaPlayerData;
import ixvobex.game.ObjectManager;

public class ArenaModel extends AbstractModel
{
    /**
     * Bit flags ORed into arenaState; nothing in this class clears them.
     */
    public static final int STATE_ENTER_ARENA = 0x01;
    public static final int STATE_DISPLAY_OTHERPLAYER = 0x02;
    private static ArenaModel instance;
    public String titleName;
    public int arena_id;
    public int score;
    public byte fatigue;
    public int getMoney;
    public int wastMoney;
    public int second = 0;
    public int arenaState;
    public boolean ifSenfArenaEnterance = false;
    //竞技场双方玩家数据
    public ArenaPlayerData[][] playerData = new ArenaPlayerData[2][];
    /**
     * Index, 0 or 1, of the team that contains the local player; -1 when neither roster lists that
     * player.
     */
    private int t = -1;

    public ArenaModel()
    {
    }
    public Watch myWatch = new Watch();

    public static ArenaModel getInstance()
    {
        if (instance == null)
        {
            instance = new ArenaModel();
        }
        return instance;
    }

    public boolean handle(Packet p)
    {
        short header = p.getHeader();
        switch (header)
        {
            //匹配成功
            case 0xfd4:
                arena_id = p.readInt();
                // The two strings are read and dropped so later reads stay aligned with the
                // packet.
                p.readString();
                p.readString();
                second = p.readInt();
                arenaState |= STATE_DISPLAY_OTHERPLAYER;
                ifSenfArenaEnterance = true;
                // Passes second / 1000 to the popup, e.g. 5000 becomes 5.
                CtrlManager.getInstance().openConfirmPopUpBoxForArena(MyCanvas.getInstance(), "匹配对手", "对手匹配成功.即将进入……", "确认", " ", second / 1000, 0, 0);
                break;
            //显示其他玩家信息
            case 0xfd6:
                byte num = p.readByte();
                // Old rosters and the team index are cleared before reading, so nothing from the
                // previous match remains.
                playerData[0] = null;
                playerData[1] = null;
                t = -1;
                // num is a signed byte; zero or a negative count leaves that roster null and skips
                // its loop.
                if (num > 0)
                {
                    playerData[0] = new ArenaPlayerData[num];
                }
                for (int i = 0; i < num; i++)
                {
                    int playerID = p.readInt();
                    String name = p.readString();
                    playerData[0][i] = new ArenaPlayerData();
                    playerData[0][i].playerID = playerID;
                    playerData[0][i].playerName = name;
                    if (MyCanvas.player.id == playerID)
                    {
                        // If the local id appears in both rosters, the later assignment of 1 wins.
                        t = 0;
                    }
                }
                num = p.readByte();
                if (num > 0)
                {
                    playerData[1] = new ArenaPlayerData[num];
                }
                for (int i = 0; i < num; i++)
                {
                    int playerID = p.readInt();
                    String name = p.readString();
                    playerData[1][i] = new ArenaPlayerData();
                    playerData[1][i].playerID = playerID;
                    playerData[1][i].playerName = name;
                    if (MyCanvas.player.id == playerID)
                    {
                        t = 1;
                    }
                }
                // Applies the local role's arena state to every loaded object on its own team.
                setRoleArenaState(MyCanvas.player.getArenaState());
                break;
            //显示等待提示
            case 0xfd7:
                String str = p.readString();
                CtrlManager.getInstance().openWaittingPopUpBox(str);
                break;
            //进入竞技场信息
            case 0xfd9:
                arena_id = p.readInt();
                p.readString();
                wastMoney = p.readShort();
                // Masking turns the signed short into an unsigned value, e.g. -1 becomes 65535;
                // score and getMoney are read the same way.
                wastMoney &= 0xffff;
                fatigue = p.readByte();
                getMoney = p.readShort();
                getMoney &= 0xffff;
                score = p.readShort();
                score &= 0xffff;
                arenaState |= STATE_ENTER_ARENA;
                this.notifyObservers();
                break;
            // These headers are accepted as handled without any action.
            case 0xfda:
            case 0xfdb:
                break;
            default:
                return false;
        }
        return true;
    }

    public boolean isArenaTeamPlayer(int id)
    {
        boolean r = false;
        // Returns false when the local player is on no team or that team's roster is empty.
        if (t > -1 && playerData[t] != null)
        {
            int length = playerData[t].length;
            for (int i = 0; i < length; i++)
            {
                if (id == playerData[t][i].playerID)
                {
                    return true;
                }
            }
        }
        return r;
    }

    public void setRoleArenaState(int state)
    {
        if (t > -1 && playerData[t] != null)
        {
            int length = playerData[t].length;
            for (int i = 0; i < length; i++)
            {
                int id = playerData[t][i].playerID;
                // Team members that are not currently loaded are skipped.
                GameObject ob = ObjectManager.getInstance().findObjectById(id);
                if (ob != null)
                {
                    ob.setArenaState(state);
                }
            }
        }
    }
}
