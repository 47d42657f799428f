/*
 * Runs the character-creation screen: the player picks one of three professions, watches an
 * animated preview, types a name and sends a role-creation request. The reply with header 2013
 * turns the previewed role into the player. onInit reads profession descriptions from the
 * player.properties asset and builds three MyRole previews above the profession icons; draw does
 * nothing until initOK is set there. keyPressed and notifyEvent route input either to onJobChange,
 * which sets selIndex and refreshes the preview through updateActorPreview, or to sendNewActor.
 * selIndex is the shared state: it indexes roles and description, and it offsets the icon and
 * sprite-image control ids.
 */
package ixvobex.windows;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.graphics.ASpriteInstance;
import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.ImageBox;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.TextEx;
import com.jalrofen.sking.util.Const;
import com.jalrofen.sking.util.Properties;
import com.jalrofen.sking.util.Utils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;
import ixvobex.MyCanvas;
import ixvobex.RecordData;
import ixvobex.RecordManager;
import ixvobex.RequestMaker;
import ixvobex.game.MyRole;
import ixvobex.game.Role;
import ixvobex.ui.Edit;

public class CreateActorScreen extends ScreenBase
{
    private static final int MAX_CHARACTOR_NUMBER = 3;
    //创建人物相关
    Edit edit;

    /**
     * Control ids for getCtrl. Icons 413 to 415 are consecutive, so UID_IMAGEBOX63 plus selIndex
     * gives the selected icon. UID_IMAGEBOX106 (11403) is the base of three sprite-image controls,
     * 11403 to 11405, which are also reached by index offset.
     */
    public final int UID_CUSTOMSCREEN1 = 400;
    public final int UID_IMAGEBOX35 = 401;
    public final int UID_IMAGEBOX7 = 402;
    public final int UID_IMAGEBOX290 = 10205;
    public final int UID_IMAGEBOX291 = 10206;
    public final int UID_IMAGEBOX106 = 11403;
    public final int UID_BUTTON273 = 405;
    public final int UID_TEXTEX35 = 406;
    public final int UID_STATIC460 = 420;
    public final int UID_IMAGEBOX51 = 416;
    public final int UID_IMAGEBOX52 = 417;
    public final int UID_IMAGEBOX53 = 418;
    public final int UID_BUTTON287 = 404;
    public final int UID_IMAGEBOX292 = 10207;
    public final int UID_IMAGEBOX43 = 10086;
    public final int UID_IMAGEBOX44 = 10087;
    public final int UID_IMAGEBOX45 = 10088;
    public final int UID_IMAGEBOX46 = 10089;
    public final int UID_IMAGEBOX47 = 10090;
    public final int UID_IMAGEBOX48 = 10091;
    public final int UID_IMAGEBOX63 = 413;
    public final int UID_IMAGEBOX64 = 414;
    public final int UID_IMAGEBOX65 = 415;
    public final int UID_IMAGEBOX49 = 10092;
    public final int UID_EDIT62 = 412;

    /**
     * One preview role per profession, indexed by selIndex. Its profession type is index + 1, the
     * same typeId that sendNewActor sends.
     */
    MyRole[]roles = new MyRole[3];//前台显示的角色
    private int selIndex = 0;//当前选择的角色职业
    /**
     * Sent as the color in sendNewActor and passed to setRoleAnimation by the suit demo in draw.
     */
    int colorId = 0;
    
    /**
     * Id of the control that last got event 18, or -1 if none has. notifyEvent uses it to tell
     * whether focus moved between icons or arrived from another control.
     */
    int lastItem = -1;//上次获得焦点的控件
    private String []description = new  String[3];
    ImageBox[]professionIcon = new ImageBox[3];
    
    boolean initOK = false;
    /**
     * These two timers add up MyCanvas.sFxDeltaTime each frame and drive the demo: fxTimer for
     * random actions and fxTimer2 for suit changes.
     */
    private int fxTimer = 0;
    private int fxTimer2 = 0;
    private int demoSuit = 0;
    /**
     * Cleared by sendNewActor, which freezes the preview while creation is pending.
     */
    boolean demoRunning = true;
    
    public CreateActorScreen()
    {
        super();
    }
    
    @Override
    public boolean onInit()
    {
        String fileName = "player.properties";
        Properties tempScript = null;
        InputStream in = null;
        try
        {
            tempScript = new Properties();
            in = Global.gGameActivity.getAssets().open(fileName);
            tempScript.load(in);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            System.out.println("Exception: file not found:loading_tips.properties");
        }
        finally
        {
            if(in != null)
            {
                try
                {
                    in.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Keys run from player_01 to player_03, and field 2 of each comma-separated value becomes
        // the description. For example, i = 1 reads "player_01" into description[0].
        for(int i = 1;i<description.length+1;i++)
        {
            description[i-1] = Utils.splitString(tempScript.getProperty("player_0"+i), ',')[2];
        }
        {
            professionIcon[0] = (ImageBox) getCtrl(UID_IMAGEBOX63);
            professionIcon[1] = (ImageBox) getCtrl(UID_IMAGEBOX64);
            professionIcon[2] = (ImageBox) getCtrl(UID_IMAGEBOX65);
            for(int i = 0; i < roles.length; i++)
            {
                roles[i] = new MyRole(0, 0, MyCanvas.accountId, "");
                roles[i].setDirection(1);
                roles[i].setState(1);
                // Anchors each preview above its icon's horizontal centre. For example, with px
                // 100, width 40 and py 200, x is 120, y is 195, and worldPosition becomes (120,
                // 190) divided by IMAGE_SCALE, because 5 is subtracted a second time.
                int x = professionIcon[i].px + professionIcon[i].width / 2;
                int y = professionIcon[i].py - 5;
                roles[i].worldPosition.set(x / Const.IMAGE_SCALE, (y - 5) / Const.IMAGE_SCALE);
                // The profession argument is 1-based, while roles is 0-based.
                roles[i].setRoleAnimation(i + 1, 0, 0);
            }
            TextEx desc = ((TextEx)getCtrl(UID_TEXTEX35));
            desc.clean();
            desc.addString(description[selIndex]);
            // Centres the description horizontally; a width of 200 on a 480-wide screen gives px
            // 140.
            desc.px = (Const.UI_RES_SCREEN_WIDTH - desc.width)/2;
            desc.init();

            // Hides the sprite image of index 0 to match the initial selIndex of 0, as
            // updateActorPreview does for any selection.
            disactiveSpriteImg(0);

            edit = (Edit)getCtrl(UID_EDIT62);
            edit.focusColor = 0;//去除边框
            edit.setEditString("触摸此处取名");
            getCtrl(UID_IMAGEBOX43).setMode(262144, true);
             getCtrl(UID_IMAGEBOX45).setMode(262144, true);
            getCtrl(UID_IMAGEBOX48).setMode(262144, true);
        }
        
        // Called only after all controls above are configured.
        super.onInit();
        
        initOK = true;
        
        return initOK;
    }

    private void activeSpriteImg(int index)
    {
        activeCtrl(index+UID_IMAGEBOX106);
    }
    public void disactiveSpriteImg(int index)
    {
        disactiveCtrl(index+UID_IMAGEBOX106);
        getCtrl(index+UID_IMAGEBOX106).hide();
    }
    
    @Override
    public void draw(Graphics g)
    {
        if(initOK)
        {
            touchDirty();

            super.draw(g);
            // Only the selected role is animated and painted; the other two are left untouched.
            for(int i = 0; i < roles.length; i++)
            {
                if(i != selIndex)
                {
                    continue;
                }

                roles[i].asprite.update(MyCanvas.sFxDeltaTime);
                roles[i].paint(g);
            }

            if(demoRunning)
            {
                fxTimer += MyCanvas.sFxDeltaTime;
                // Once the threshold is passed, the change still waits for the current animation
                // to end. Until then fxTimer keeps growing, so the next action starts right when
                // the sprite finishes.
                if(fxTimer > 512)
                {
                    final ASpriteInstance sprite = roles[selIndex].asprite;
                    if(sprite.isEnd())
                    {
                        sprite.SetAnim(Role.getDemoRandomAction());
                        fxTimer = 0;
                    }
                }

                fxTimer2 +=  MyCanvas.sFxDeltaTime;
                // The post-increment passes the current demoSuit to setRoleAnimation and moves on.
                // The counter then goes through Utils.sClampIntLoop with bounds 0 and 5 before its
                // next use.
                if(fxTimer2 > 1280)
                {
                    final ASpriteInstance sprite = roles[selIndex].asprite;
                    if(sprite.isEnd())
                    {
                        roles[selIndex].setRoleAnimation(selIndex + 1, colorId, demoSuit++);
                        demoSuit = Utils.sClampIntLoop(0, demoSuit, 5);
                        fxTimer2 = 0;
                    }
                }
            }
        }
    }


    @Override
    public void keyPressed(int clickKey)
    {
        // Key 17 focuses the name edit and forwards the key to it. Key 18 submits. Key 19 returns
        // to the previous screen, or opens the actor-select screen if there is none.
        switch(clickKey)
        {
            case 17:
                if(!edit.isFocused())
                {
                    setCtrlFocus(edit);
                    edit.update(17, 17, -1, -1, 0);
                }
                break;
            case 18:
            {
                sendNewActor();
            }
            break;
            case 19:
            {    
                if(getPreviousScreen() != null)
                      CtrlManager.getInstance().showScreenBack2();
               else
                  CtrlManager.getInstance().openFile(CtrlManager.ACTORSELSCREEN);

            }
            break;
        }    
    }
    

    @Override
    public void notifyEvent(byte eventType, ItemBase obj)
    {
        int objId = obj.getID();
        // The three selection boxes map to icons 63, 64 and 65, that is, indices 0 to 2. Any other
        // control is handled only in the else branch.
        if(obj.getID() == UID_IMAGEBOX43)
        {
            onJobChange(UID_IMAGEBOX63);
        }
        else if(obj.getID() == UID_IMAGEBOX45)
        {
            onJobChange(UID_IMAGEBOX64);
        }
        else if(obj.getID() == UID_IMAGEBOX48)
        {
            onJobChange(UID_IMAGEBOX65);
        }
        else
        {
            // Event 7 on button 287 submits and on button 273 goes back, the same as keys 18 and
            // 19.
            if(obj.getID() == UID_BUTTON287 && eventType == 7)
            {
                sendNewActor();
            }
            if(obj.getID() == UID_BUTTON273 && eventType == 7)
            {
                if(getPreviousScreen() != null)
                    CtrlManager.getInstance().showScreenBack2();
                else
                    CtrlManager.getInstance().openFile(CtrlManager.ACTORSELSCREEN);
            }

            // Event 18 on an icon changes the job only when the previous focus was none or another
            // icon. Focus arriving from elsewhere is redirected to the current job's icon. For
            // example, with selIndex 1 and focus coming from the edit onto 413, focusId is 414 and
            // focus moves there.
            if(eventType == 18)
            {
                if(objId == UID_IMAGEBOX63|| objId == UID_IMAGEBOX64 || objId == UID_IMAGEBOX65)
                {
                    if(lastItem == -1 || lastItem == UID_IMAGEBOX63 || lastItem == UID_IMAGEBOX64 || lastItem == UID_IMAGEBOX65)
                    {
                        onJobChange(objId);
                    }
                    else
                    {
                        final int focusId = selIndex + UID_IMAGEBOX63;
                        if(getfocusedID() != focusId)
                            setFocusedId(focusId);
                    }
               }
                // Recorded for every event-18 object, not only for icons.
                lastItem = obj.getID();
            }
        }
    }
    
    /**
     * 发新角色包
     */
    public void sendNewActor()
    {
        String charactorName = edit.getString();
        // An empty name shows a popup and returns before any request or state change.
        if(charactorName.equals(""))
        {
            CtrlManager.getInstance().openWaittingPopUpBox("请输入角色名.");
            return;
        }
        int typeId = selIndex + 1;
        RequestMaker.sendRegRole(MyCanvas.accountId, charactorName, typeId, colorId);
        // The reply header 2013 is in this list and is handled in handle below.
        CtrlManager.getInstance().startLoading("正在创建角色...", new short[]{2013, 2047});
        // Stops the demo and resets the selected role to base state and animation, with color 0
        // and suit 0, because this object becomes the player on success.
        demoRunning = false;
        roles[selIndex].setState(1);
        roles[selIndex].setRoleAnimation(selIndex + 1, 0, 0);
    }
    
    @Override
    public boolean handle(Packet packet)
    {
        // Returns false for any header other than 2013, so the caller can route the packet
        // elsewhere.
        boolean handled = true;
        switch(packet.getHeader())
        {
            case 2013:
            {
                //创建角色返回包
                short code = packet.readShort();
                int charactorId = packet.readInt();// role id
                switch(code)
                {
                    case 2013:// 成功
                    {
                        // Uses selIndex and the edit text as they are at reply time; the preview
                        // object itself becomes MyCanvas.player.
                        String actorName = edit.getString();
                        MyCanvas.player = roles[selIndex];
                        MyCanvas.player.name = actorName;
                        MyCanvas.player.roleId = charactorId;
                        MyCanvas.player.level = 1;
                        CtrlManager.getInstance().openFile(-1);
                        // Stores the new role id as lastRoleId in the record and saves it before
                        // loading starts.
                        final RecordData rd = RecordManager.getInstance("SK2010JKL").getRecord();
                        rd.lastRoleId = MyCanvas.player.roleId;
                        RecordManager.getInstance("SK2010JKL").save();
                        MyCanvas.getInstance().startLoading();
                        MyCanvas.getInstance().setLoadingInfo(30, "检查更新");
                    }
                    break;

                    // Code 2014 reports that the role already exists; any other code is ignored.
                    case 2014:// 存在
                        CtrlManager.getInstance().openWaittingPopUpBox("角色已经存在!");
                        break;
                    
                    default:
                        break;
                }
            }
            break;
            
            default:
                handled = false;
                break;
        }
        
        return handled;
    }
    
    
    private void onJobChange(int objId)
    {
        // Ids other than the three icons leave selIndex unchanged, but the preview is still
        // refreshed.
        switch(objId)
        {
            case UID_IMAGEBOX63:
                selIndex = 0;
                break;
            case UID_IMAGEBOX64:
                selIndex = 1;
                break;
            case UID_IMAGEBOX65:
                selIndex = 2;
                break;
        }
        updateActorPreview();
    }

    private void updateActorPreview()
    {
        ((TextEx)getCtrl(UID_TEXTEX35)).clean();
        ((TextEx)getCtrl(UID_TEXTEX35)).addString(description[selIndex]);
        // Resets all three roles to state 1, then starts a random demo action on the selected one.
        roles[0].setState(1);
        roles[1].setState(1);
        roles[2].setState(1);
        roles[selIndex].asprite.SetAnim(Role.getDemoRandomAction());
        // Shows all three sprite images, then hides the one for the current selection.
        activeSpriteImg(0);
        activeSpriteImg(1);
        activeSpriteImg(2);
      disactiveSpriteImg(selIndex);
    }
}
