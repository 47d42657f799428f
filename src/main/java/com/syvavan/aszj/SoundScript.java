/*
 * Maps game events to sound playback. Callers pass an event id and an optional parameter to
 * playEventSound, which returns at once while the game's sound volume setting is 0. Otherwise it
 * picks a music or effect file name and hands it to the single SoundEngine field. Map music comes
 * from two tables: an index-to-name array and a name-to-loop-mode table. Ride, NPC and boss sounds
 * are chosen from an index or from the ending of a name. initialize gives the engine its sound
 * folder, preload loads effects ahead of use, and pause, resume, stopSounds and enableSound pass
 * lifecycle changes to the same engine.
 */
package com.syvavan.aszj;

import com.jalrofen.sking.util.StopWatch;
import com.jalrofen.sking.util.Utils;

import java.util.Hashtable;

import ixvobex.MyCanvas;

public class SoundScript {

    /**
     * Event ids are grouped by hundreds: 0s general, 100s UI, 200 skill, 300s hero, 400 boss.
     * playEventSound switches on these exact values, so a new id needs its own case there or it
     * plays nothing.
     */
    static public final int EVENT_TITLE = 0;

    static public final int EVENT_ENTER_MAP = 1;

    static public final int EVENT_NEW_MESSAGE = 2;

    static public final int EVENT_SWITCH_SHORTCUT = 3;

    static public final int EVENT_SAII_LOGO = 4;

    static public final int EVENT_TEAM_CREATE_DISMISS = 5;

    static public final int EVENT_GAIN_NICE_ITEM = 6;

    static public final int EVENT_START_PICKING = 7;
    
    static public final int EVENT_CLICK_NPC = 8;

    // Over all UI effect
    // UI相关音效
    static public final int EVENT_UI_BUTTON_OK = 100;

    static public final int EVENT_UI_BUTTON_CANCEL = 101;

    static public final int EVENT_UI_CHAT_ROOM = 102;

    static public final int EVENT_UI_SILVER_COIN = 103;

    static public final int EVENT_UI_BOX_SCREEN = 104;

    static public final int EVENT_UI_AREANA_SUCCESS = 105;

    static public final int EVENT_UI_AREANA_FAIL = 106;

    static public final int EVENT_UI_STORE_SCREEN = 107;

    static public final int EVENT_UI_TIPS = 108;

    //英雄相关
    static public final int EVENT_SKILL_NORMAL_ATTACK = 200;


    static public final int EVENT_HERO_DEATH = 300;

    static public final int EVENT_HERO_RESPAWN = 301;

    static public final int EVENT_HERO_BAD_HEALTH = 302;

    static public final int EVENT_HERO_CALL_PET = 303;

    static public final int EVENT_HERO_LEVELUP = 304;

    static public final int EVENT_HERO_RIDE_GO = 305;

    static public final int EVENT_HERO_RIDE_STOP = 306;

    //------------------------------------------------------
    // Monster 怪物
    //------------------------------------------------------
    // Boss
    static public final int EVENT_BOSS_DEATH = 400;

    /**
     * Every playback, stop and load in this class, including those in the inner LoopRandomBgm,
     * goes through this one engine instance.
     */
    SoundEngine soundEngine = new SoundEngine();

    // 按地图id索引的背景音乐，空串表示没有背景音乐
    String mapBgmName[] = {
            "",
            "m_pisi",
            "m_lvxing",
            "m_lvxing",
            "m_cunzhen",
            "m_lvxing",
            "m_senlin",
            "m_chengbao",
            "m_chengbao",
            "m_pingyuan",
            "m_cunzhen",
            "m_shangu",
            "m_shangu",
            "m_shangu",
            "",
            "m_shamo",
            "m_shamo",
            "m_shamo",
            "m_shamo",
            "m_kuangkeng",
            "m_kuangkeng",
            "m_kuangkeng",
            "m_senlin",
            "",
            "",
            "",
            "m_shangu",
            "m_fuben",
            "m_xueshan",
            "m_didi",
            "",
            "m_xishuai",
            "m_cunzhen",
            "m_xishuai",
            "m_xishuai",
            "m_fuben",
            "m_jingjiqu",
            "",
            "",
            "",
            "", "m_fuben",
            "",
            "",
            "m_fuben",
            "m_fuben", "m_fuben", "m_fuben", "m_fuben",
            "", "", "", "", "", "", "", };

    // 普通攻击音效
    String normalAttacSfxNames[] = { "", "e_zhanpg", "e_fapg", "e_gongpg" };

    /**
     * Indexed by the same integer parameter as normalAttacSfxNames. Slot 0 is empty, so preload
     * skips it, and an index past 3 throws inside the try of the EVENT_HERO_DEATH case, where it
     * is printed and nothing plays.
     */
    String heroDeathSfxNames[] = { "", "e_nansi2", "e_nvsi1", "e_nvsi2" };

    Hashtable loopSfxTable = new Hashtable();

    /**
     * getMapBgmLoopMode and getMapBgmLength look rows up by case-insensitive name. Each non-empty
     * name in mapBgmName has a row here; a name with no row gets mode "" and is played once. The
     * third column must parse as an int or Integer.parseInt throws.
     */
    String mapBgmLoopMode[][] = {
		//地图音乐名，循环模式：ONCE、LOOP_FOREVER 或 LOOP_RANDOM_INTERVAL，音乐长度
            {"m_chengbao", "ONCE", "17"}, {"m_jingjiqu", "LOOP_FOREVER", "9"},
            {"m_fuben", "LOOP_RANDOM_INTERVAL", "28"},
            {"m_lvxing", "LOOP_FOREVER", "25"},
            {"m_senlin", "LOOP_RANDOM_INTERVAL", "8"},
            {"m_xueshan", "LOOP_RANDOM_INTERVAL", "3"},
            {"m_pingyuan", "LOOP_RANDOM_INTERVAL", "28"},
            {"m_pisi", "LOOP_FOREVER", "19"},
            {"m_cunzhen", "LOOP_FOREVER", "16"},
            {"m_didi", "LOOP_RANDOM_INTERVAL", "9"},
            {"m_kuangkeng", "LOOP_RANDOM_INTERVAL", "12"},
            {"m_shangu", "LOOP_RANDOM_INTERVAL", "3"},
            {"m_xishuai", "LOOP_FOREVER", "7"},
            {"m_shamo", "LOOP_FOREVER", "6"}, };

    /**
     * Passes "sounds/" to the engine's initialize and empties loopSfxTable.
     */
    public void initialize() {
        soundEngine.initialize("sounds/");
        loopSfxTable.clear();
    }

    /**
     * Loads each non-empty name with ".mp3" appended. Empty slots such as index 0 of the
     * profession arrays are skipped, so normalAttacSfxNames loads three files.
     */
    private void preload(String names[]) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].length() > 0) {
                soundEngine.loadSoundEffect(names[i] + ".mp3");
            }
        }
    }

    public void update(int fxDeltaTime) {
    }

    /**
     * Each case either plays a fixed effect file or reads parameters, whose type depends on the
     * event. It is an Integer for map, profession and ride index, a Boolean for bad health, and a
     * String for NPC and boss. Ids with no case do nothing.
     */
    public void playEventSound(int eventId, Object parameters) {
        // At volume 0 every event is dropped, including the stop requests of EVENT_HERO_BAD_HEALTH
        // with false and of EVENT_HERO_RIDE_STOP. A sound started before the volume reached 0 is
        // therefore not stopped through this method.
        if (MyCanvas.sGameSetting.soundVolume == 0) {
            return;
        }

        switch (eventId) {
            case EVENT_TITLE:
                soundEngine.playMusic("m_denglu.mp3", true);
                break;
            case EVENT_ENTER_MAP: {
                try {
                    // parameters must be an Integer map id; a parameter of another type makes the
                    // cast throw, and the catch below logs it.
                    int mapIndexLvna = (Integer) parameters;

                    mapIndexLvna = Utils.sClampIntLoop(0, mapIndexLvna, mapBgmName.length - 1);// 确保索引处于有效范围
                    String strFileNameShort = mapBgmName[mapIndexLvna] + ".mp3"; // 声音文件名称，搜索时使用短名称（不含后缀名），但是在播放时要使用长名称（含后缀名）
                    // Map slots holding "" mean no music for that map: nothing is played, and any
                    // music already playing is left as it is.
                    if (mapBgmName[mapIndexLvna].length() != 0) {
                        String loopMode = getMapBgmLoopMode(mapBgmName[mapIndexLvna]);
                        int sndFileLengthSec = getMapBgmLength(mapBgmName[mapIndexLvna]);

                        // Both looping modes play with looping on, while ONCE or a name with no
                        // table row plays once. Example: map 4 is m_cunzhen, LOOP_FOREVER, so it
                        // loops; map 7 is m_chengbao, ONCE, so it plays once.
                        if (loopMode.equalsIgnoreCase("LOOP_FOREVER") || loopMode.equalsIgnoreCase("LOOP_RANDOM_INTERVAL")) {
                            soundEngine.playMusic(strFileNameShort, true); // 循环播放
                        } else {
                            soundEngine.playMusic(strFileNameShort, false); // 不循环
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Error:when play map bgm,mapId:" + ((Integer) parameters).intValue());
                    e.printStackTrace();
                }

            }
            break;

            case EVENT_NEW_MESSAGE:
                soundEngine.playSoundEffect("e_hudong.mp3", 0);
                break;
            case EVENT_SWITCH_SHORTCUT:
                soundEngine.playSoundEffect("e_qiehuan.mp3", 0);
                break;
            case EVENT_SAII_LOGO:
                soundEngine.playSoundEffect("e_saii.mp3", 0);
                break;
            case EVENT_TEAM_CREATE_DISMISS:
                soundEngine.playSoundEffect("e_zdgh.mp3", 0);
                break;
            case EVENT_GAIN_NICE_ITEM:
                soundEngine.playSoundEffect("e_zhongyao.mp3", 0);
                break;
            case EVENT_START_PICKING:
                soundEngine.playSoundEffect("e_dccj.mp3", 0);
                break;
            case EVENT_CLICK_NPC:
                onClickNpc(parameters);
                break;
            case EVENT_BOSS_DEATH:
                onBossDeath(parameters);
                break;

            case EVENT_UI_BUTTON_OK:
                soundEngine.playSoundEffect("e_jiadian.mp3", 0);
                break;

            case EVENT_UI_BUTTON_CANCEL:
                soundEngine.playSoundEffect("e_no.mp3", 0);
                break;
            case EVENT_UI_CHAT_ROOM:
                soundEngine.playSoundEffect("e_liaotian.mp3", 0);
                break;
            case EVENT_UI_SILVER_COIN:
                soundEngine.playSoundEffect("e_yinbi.mp3", 0);
                break;
            case EVENT_UI_BOX_SCREEN:
                soundEngine.playSoundEffect("e_kaibao.mp3", 0);
                break;
            case EVENT_UI_AREANA_SUCCESS:
                soundEngine.playSoundEffect("e_jjcend.mp3", 0);
                break;
            case EVENT_UI_AREANA_FAIL:
                soundEngine.playSoundEffect("e_jjcend.mp3", 0);
                break;
            case EVENT_UI_STORE_SCREEN:

                soundEngine.playSoundEffect("e_shangdian.mp3", 0);
                break;
            case EVENT_UI_TIPS:
                soundEngine.playSoundEffect("e_tips.mp3", 0);
                break;

            case EVENT_SKILL_NORMAL_ATTACK:
                try {
                    // parameters is the index into normalAttacSfxNames. An index outside 0..3 or a
                    // parameter that is not an Integer throws, is printed, and plays nothing.
                    int 	nProfession=(Integer)parameters;
                    soundEngine.playSoundEffect(normalAttacSfxNames[nProfession]+".mp3", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case EVENT_HERO_DEATH:
                try {
                    int 	nProfession=(Integer)parameters;
                    soundEngine.playSoundEffect(heroDeathSfxNames[nProfession]+".mp3", 0);
                } catch (Exception e) {
                   e.printStackTrace();
                }

                break;
            case EVENT_HERO_RESPAWN:
                soundEngine.playSoundEffect("e_huifuhuo.mp3", 0);
                break;

            case EVENT_HERO_BAD_HEALTH:
                try {

                    // true starts e_xintiao.mp3 and false stops that same file, so the caller
                    // toggles one effect with a Boolean.
                    boolean							bZero=(Boolean)parameters;

                    if(bZero)
                        soundEngine.playSoundEffect("e_xintiao.mp3", 0);
                    else
                        soundEngine.stopSound("e_xintiao.mp3");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case EVENT_HERO_LEVELUP:

                soundEngine.playSoundEffect("e_shengji.mp3", 0);

                break;
            case EVENT_HERO_CALL_PET:
                soundEngine.playSoundEffect("e_zhaohuan.mp3", 0);
                break;
            case EVENT_HERO_RIDE_GO: {
                // Unlike the other parameter cases there is no try here, so a parameter that is
                // not an Integer throws out of playEventSound. An index whose group has no sound
                // yields "" and plays nothing. The effect is started with -1 where other effects
                // pass 0.
                int nIndex = (Integer) parameters;
                String soundName = getSoundName(nIndex);
                if (soundName.length() > 0) {
                    soundEngine.playSoundEffect(soundName, -1);
                    System.out.println("on ride go>>>>>>>>>>>>>>>>>>>>>>" + soundName);
                }
            }
            break;
            case EVENT_HERO_RIDE_STOP: {
                // The name is recomputed from the index, so this stops what RIDE_GO started only
                // when given an index in the same block of four.
                int nIndex = (Integer) parameters;
                String soundName = getSoundName(nIndex);
                if (soundName.length() > 0) {
                    soundEngine.stopSound(soundName);
                    System.out.println("on ride stop>>>>>>>>>>>>>>>>>>>>>>" + soundName);
                }
            }
            break;
        }
    }

    /**
     * Returns the ride effect file name, or "" when the index's group has none.
     */
    private String getSoundName(int nIndex) {
        String soundNmae = "";
        // 每4个坐骑id共用一个基础id
        int originId = ((nIndex - 1) / 4) * 4 + 1;
        // originId rounds the index down to the first id of its block of four. Index 7 gives
        // (6/4)*4+1 = 5, so e_ma.mp3, and indexes 1..4 give 1. Index 0 also gives 1 because -1/4
        // truncates to 0, while -3 gives -3 and matches nothing.
        switch (originId) {
            case 5:
            case 9:
            case 45:
                soundNmae = "e_ma.mp3";
                break;
            case 13:
                soundNmae = "e_klong.mp3";
                break;
            case 17:
            case 29:
                soundNmae = "e_zhu.mp3";
                break;
            case 21:
            case 49:
                soundNmae = "e_feilong.mp3";
                break;
            case 25:
                soundNmae = "e_moto.mp3";
                break;
            case 33:
                soundNmae = "e_palong.mp3";
                break;
            case 37:
                soundNmae = "e_gui.mp3";
                break;
            case 41:
                soundNmae = "e_xiezi.mp3";
                break;
            case 1:
                soundNmae = "e_niao.mp3";
                break;
            case 53:
                soundNmae = "e_zsj.mp3";
                break;
        }
        return soundNmae;
    }

    /**
     * parameters must be a String, with no try here, so any other value throws to the caller.
     * Suffixes are tested in the order written and the first one the text ends with picks the
     * file. Text ending in none of them plays nothing.
     */
    private void onClickNpc(Object parameters) {


        String npcDialog = (String)parameters;
        if(npcDialog.endsWith("卡其"))
            soundEngine.playSoundEffect("e_npc21.mp3",0);

        else if(npcDialog.endsWith("纳斯"))
            soundEngine.playSoundEffect("e_npc6.mp3",0);

        else if(npcDialog.endsWith("泰尔"))
            soundEngine.playSoundEffect("e_npc14.mp3",0);
        else if(npcDialog.endsWith("兰德"))
            soundEngine.playSoundEffect("e_npc14.mp3",0);
        else if(npcDialog.endsWith("曼姨"))
            soundEngine.playSoundEffect("e_npc19.mp3",0);

        else if(npcDialog.endsWith("卫兵"))
            soundEngine.playSoundEffect("e_npc2.mp3",0);
        else if(npcDialog.endsWith("管理员"))
            soundEngine.playSoundEffect("e_npc4.mp3",0);
        else if(npcDialog.endsWith("莉莉"))
            soundEngine.playSoundEffect("e_npc9.mp3",0);
        else if(npcDialog.endsWith("拉姆"))
            soundEngine.playSoundEffect("e_npc.mp3",0);
        else if(npcDialog.endsWith("公爵"))
            soundEngine.playSoundEffect("e_npc12.mp3",0);
        else if(npcDialog.endsWith("拉姆"))
            soundEngine.playSoundEffect("e_npc2.mp3",0);
        else if(npcDialog.endsWith("训练师"))
            soundEngine.playSoundEffect("e_npc15.mp3",0);
        else if(npcDialog.endsWith("竞技场"))
            soundEngine.playSoundEffect("e_npc13.mp3",0);
        else if(npcDialog.endsWith("公会管理员"))
            soundEngine.playSoundEffect("e_npc4.mp3",0);

        else if(npcDialog.endsWith("大使"))
            soundEngine.playSoundEffect("e_npc25.mp3",0);
        else if(npcDialog.endsWith("队长"))
            soundEngine.playSoundEffect("e_npc13.mp3",0);
        else if(npcDialog.endsWith("格林"))
            soundEngine.playSoundEffect("e_npc22.mp3",0);
        else if(npcDialog.endsWith("拉里萨"))
            soundEngine.playSoundEffect("e_npc.mp3",0);
        else if(npcDialog.endsWith("库拉"))
            soundEngine.playSoundEffect("e_npc20.mp3",0);

        else if(npcDialog.endsWith("奥斯拉"))
            soundEngine.playSoundEffect("e_npc23.mp3",0);
        else if(npcDialog.endsWith("兰切斯"))
            soundEngine.playSoundEffect("e_npc7.mp3",0);
        else if(npcDialog.endsWith("莫古"))
            soundEngine.playSoundEffect("e_npc25.mp3",0);
        else if(npcDialog.endsWith("竞技场商人"))
            soundEngine.playSoundEffect("e_npc3.mp3",0);
        else if(npcDialog.endsWith("琳娜"))
            soundEngine.playSoundEffect("e_npc10.mp3",0);

    }

    /**
     * Follows the same first-matching-suffix rule as onClickNpc, applied to boss names; a name
     * that matches none plays nothing.
     */
    private    void onBossDeath(Object parameters){

        String bossName = (String)parameters;
        if(bossName.endsWith("羊角魔"))
            soundEngine.playSoundEffect("e_yjm.mp3",0);

        else if(bossName.endsWith("图腾雪兽"))
            soundEngine.playSoundEffect("e_tts.mp3",0);

        else if(bossName.endsWith("石将军"))
            soundEngine.playSoundEffect("e_str.mp3",0);
        else if(bossName.endsWith("狼王"))
            soundEngine.playSoundEffect("e_langw.mp3",0);
        else if(bossName.endsWith("晶尾蝎"))
            soundEngine.playSoundEffect("e_xiezi.mp3",0);
        else if(bossName.endsWith("石像鬼"))
            soundEngine.playSoundEffect("e_sxg.mp3",0);
        else if(bossName.endsWith("火龙"))
            soundEngine.playSoundEffect("e_sxg.mp3",0);
    }

    /**
     * Linear, case-insensitive scan of mapBgmLoopMode that returns the parsed third column of the
     * first matching row, or 0 when no row matches. Example: "M_SHAMO" matches m_shamo and returns
     * 6.
     */
    private int	getMapBgmLength(String name) {
        int				length=0;
        for ( int i=0; i<mapBgmLoopMode.length; i++ ) {
            String aLooperMode[]=mapBgmLoopMode[i];
            if ( aLooperMode[0].equalsIgnoreCase(name)) {
                length=Integer.parseInt(aLooperMode[2]);
                break;
            }
        }
        return length;
    }

    /**
     * Same scan as getMapBgmLength, but returns the mode column, or "" when no row matches;
     * playEventSound treats "" as play once.
     */
    private String	getMapBgmLoopMode(String name) {
        String			mode="";
        for ( int i=0; i<mapBgmLoopMode.length; i++ ) {
            String aLooperMode[]=mapBgmLoopMode[i];
            if ( aLooperMode[0].equalsIgnoreCase(name)) {
                mode=aLooperMode[1];
                break;
            }
        }
        return mode;
    }

    /**
     * Stops effects outright but only pauses music, so resume can bring the music back while
     * effects stay stopped.
     */
    public void pause() {
        soundEngine.stopSounds();
        soundEngine.pauseMusic();
    }

    /**
     * Resumes music only; effects stopped by pause are not restarted.
     */
    public void resume() {
        soundEngine.resumeMusic();
    }

    /**
     * Unlike pause, stops the music instead of pausing it, and also stops effects.
     */
    public void stopSounds() {
        soundEngine.stopMusic();
        soundEngine.stopSounds();
    }

    /**
     * false does the same as pause, and true the same as resume.
     */
    public void enableSound(boolean enalbed) {
        if (!enalbed) {
            soundEngine.stopSounds();
            soundEngine.pauseMusic();
        } else {
            soundEngine.resumeMusic();
        }
    }

    //preload
    public void preload() {
        //普通攻击音效
        preload(normalAttacSfxNames);
        preload(heroDeathSfxNames);


        // Fixed-name effects are loaded one by one. Effects played elsewhere but absent here, such
        // as e_npc21.mp3 and the ride files, are not loaded by this method.
        soundEngine.loadSoundEffect("e_huifuhuo.mp3");
        soundEngine.loadSoundEffect("e_jiadian.mp3");
        soundEngine.loadSoundEffect("e_shengji.mp3");

        soundEngine.loadSoundEffect("e_yjm.mp3");
        soundEngine.loadSoundEffect("e_tts.mp3");
        soundEngine.loadSoundEffect("e_str.mp3");
        soundEngine.loadSoundEffect("e_langw.mp3");
        soundEngine.loadSoundEffect("e_xiezi.mp3");
        soundEngine.loadSoundEffect("e_sxg.mp3");
        soundEngine.loadSoundEffect("e_sxg.mp3");
        soundEngine.loadSoundEffect("e_yinbi.mp3");
        soundEngine.loadSoundEffect("e_zhaohuan.mp3");
        soundEngine.loadSoundEffect("e_hudong.mp3");
        soundEngine.loadSoundEffect("e_kaibao.mp3");
        soundEngine.loadSoundEffect("e_qiehuan.mp3");
        soundEngine.loadSoundEffect("e_liaotian.mp3");
        soundEngine.loadSoundEffect("e_jjcend.mp3");
        soundEngine.loadSoundEffect("e_shangdian.mp3");
        soundEngine.loadSoundEffect("e_xintiao.mp3");
        soundEngine.loadSoundEffect("e_saii.mp3");
        soundEngine.loadSoundEffect("e_tips.mp3");
        soundEngine.loadSoundEffect("e_zdgh.mp3");
        soundEngine.loadSoundEffect("e_zhongyao.mp3");
        soundEngine.loadSoundEffect("e_dccj.mp3");
        soundEngine.loadSoundEffect("e_no.mp3");

        //NPC
        soundEngine.loadSoundEffect("e_npc.mp3");
        soundEngine.loadSoundEffect("e_npc6.mp3");

        soundEngine.loadSoundEffect("e_npc7.mp3");
        soundEngine.loadSoundEffect("e_npc2.mp3");
        soundEngine.loadSoundEffect("e_npc4.mp3");
        soundEngine.loadSoundEffect("e_npc9.mp3");
    }

    //set music volume
    public  void setSoundVolume(int volume){
        // Does nothing until the engine has a music player. Once it does, it applies the current
        // sound volume setting to both the left and right channels of that music player.
        if(soundEngine.mMusicPlayer!=null){
            float barr=MyCanvas.sGameSetting.getSoundVolume();
            soundEngine.mMusicPlayer.setVolume(barr, barr);
        }

    }

    /**
     * Timer-driven helper: restart resets the StopWatch, and isEnd compares the elapsed time with
     * the window set by randomIntervalBegin and randomIntervalEnd. play sends the file through the
     * effect path, not playMusic.
     */
    class LoopRandomBgm {
        StopWatch timer = new StopWatch();
        int randomIntervalBegin;
        int randomIntervalEnd;

        //randomLooper end
        public boolean isEnd() {
            // Inside the open window (begin, end), each call draws a fresh cutoff randNextInt(end
            // - begin) + begin and returns true once the elapsed time passes it, so repeated polls
            // reroll. At or before begin the result is false, and at or after end it is true.
            // Example with begin 10 and end 20: time 5 gives false, time 15 with a draw of 12
            // gives true, and time 20 gives true.
            boolean result = true;
            if (timer.getTime() > randomIntervalBegin && timer.getTime() < randomIntervalEnd) {
                int randomVal = Utils.randNextInt(randomIntervalEnd - randomIntervalBegin) + randomIntervalBegin;
                if (timer.getTime() > randomVal) {
                    //end now
                    return true;
                } else {
                    return false;
                }

            } else if (timer.getTime() < randomIntervalEnd) {
                return false;
            }
            return result;

        }

        public void play(String abgmFile) {
            soundEngine.playSoundEffect(abgmFile, 0);
        }

        public void restart() {
            timer.resetTime();
        }
    }
}
