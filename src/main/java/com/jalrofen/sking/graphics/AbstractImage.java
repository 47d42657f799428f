/*
 * Keeps a shared registry of loaded image resources, keyed by name, in three static hashtables:
 * screenDB, mapDB and overAllDB. Lookups search overall first, then map, then screen, so a name
 * found in an earlier table hides any later entry with the same name. Adding as overall takes the
 * name out of the map and screen tables, and adding as map takes it out of the screen table.
 * Removal acts only on the first table that holds the name, and screen entries are reference
 * counted through resourceCount. cleanAllObject empties the screen and map tables and keeps the
 * overall table.
 */
package com.jalrofen.sking.graphics;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class AbstractImage {
    private final static boolean DEBUG_RES_DB = false;
  
    //图片对象的 objType 取值,取值范围是0－2
    public static final byte SCREEN_RESOURCES=0;
    public static final byte MAP_RESOURCES=1; 
    public static final byte OVERALL_RESOURCES=2;
    //资源类型对象保存的表,有三个表
    private static Hashtable screenDB = new Hashtable();
    private static Hashtable mapDB = new Hashtable();
    private static Hashtable overAllDB = new Hashtable();
	
    //资源对象成员变量
    //objType标记资源的类型(资源对象从属类型)，目前分三个类型，地图对象，屏幕对象和整个游戏共享的资源对象
    public   byte   objType;
    //objName标记该资源的名字
    public   String objName;
    //resourceCount用来标记是否被引用。当加载资源时为0；每被使用一个次，其值加1；游戏图片清理策略会根据其值存在与否来操作列表
	public	int	resourceCount;
    public static void printRes(){
    }
    private static void printRes(Hashtable db){
    }
    //根据图片标识在相应的表中删除该资源
    public static void removeResources(String fileName, byte objType){
        if(fileName == null){
            return;
        }
                
        //1.从全局表overAllDB中查找名字为fileName的资源
        AbstractImage res = (AbstractImage)overAllDB.get(fileName);
        if(res != null) {
            //图片对象存在于全局表中
            if(objType == OVERALL_RESOURCES) {//删除图片对象的objType和参数可以相同，若不相同则存在操作错误
                //删除此图片在全局表
                overAllDB.remove(fileName);
            }
            return;
        }
        
        //2.从mapDB表中查找名字为fileName的资源
        res = (AbstractImage)mapDB.get(fileName);
        if(res != null){
            //图片对象存在于地图表中
            if(objType == MAP_RESOURCES) {//删除的图片类型和参数类型值相同时才执行删除操作
                mapDB.remove(fileName);
            }
            return;
        }
        
        //3.从screenDB表中查找
        res= (AbstractImage)screenDB.get(fileName);
        if(res != null){
            if(objType == SCREEN_RESOURCES) {
                //要删除的图片存在于屏幕资源表中
                res.resourceCount --; //引用计数自减
                if(res.resourceCount <= 0){//引用计数不大于零时将其从屏幕表中删除
                    screenDB.remove(fileName);
                }
            }
        }
    }


    //----get res from db
    public static AbstractImage getResources(String fileName){
        //1.在 overAllDB表中查找名字为fileName的对象
        AbstractImage res = (AbstractImage)overAllDB.get(fileName);
        if( res != null){
            return res;
        }

        //2.在 mapDB表中查找名字为fileName的对象
        res= (AbstractImage)mapDB.get(fileName);
        if(res != null) {
            return res;
        }

        //3.在 screenDB表中查找名字为filename的对象
        res= (AbstractImage)screenDB.get(fileName);

        if(res != null) {
            return res;
        }
       
        return null;
    }

    //----add res from db
    public static void addResources(String fileName, AbstractImage resource, byte objType){

        // Each branch also sets the resource's objType to the table it now lives in, and an
        // objType outside 0-2 registers nothing.
        if(objType == OVERALL_RESOURCES){              //需要添加的图片对象为全局对象，将其保存到全局表overAllDB中
            mapDB.remove(fileName);       //从地图表中删除
            screenDB.remove(fileName);    //从屏幕表中删除
            overAllDB.put(fileName, resource);    //将其添加到全局表中
            resource.objType=OVERALL_RESOURCES;         //置图片对象的类型为OVERALL_RESOURCES(全局)
        }else if(objType == MAP_RESOURCES){        //待添加的图片对象为地图对象
            screenDB.remove(fileName);               //首先将其从屏幕表中删除
            mapDB.put(fileName, resource);        //将其添加到地图对象保存表中
            resource.objType=MAP_RESOURCES;             //置图片对象的类型为MAP_RESOURCES(地图)
        }else if(objType == SCREEN_RESOURCES){     //待添加的图片对象为屏幕对象
            screenDB.put(fileName, resource);     //将其添加到屏幕表中
            resource.objType=SCREEN_RESOURCES;          //置图片类型为screen(屏幕)
        }
            
    }

    /**
     * Drops the entries whatever their resourceCount, so callers must not expect screen reference
     * counts to keep an image alive here.
     */
    public static void cleanAllObject(){
        screenDB.clear();
        mapDB.clear();
    }


    public static void cleanMapResources(){
        mapDB.clear();
    }


    public static void cleanScreenResource(){
        screenDB.clear();
    }
    
    /**
     * Visits every value and calls clearCache(true) only on ASprite instances, so GameImage
     * entries are skipped.
     */
    private static void cleanBspriteCache(Hashtable resDb){
        Enumeration elements = resDb.elements();
        while(elements.hasMoreElements()){
            Object obj = elements.nextElement();
            if(obj instanceof ASprite){
                ((ASprite)obj).clearCache(true);
            }
        }
    }
    /**
     * Clears the caches of sprites in all three tables and leaves every entry registered.
     */
    public static void cleanBspriteCache(){
        cleanBspriteCache(mapDB);
        cleanBspriteCache(screenDB);
        cleanBspriteCache(overAllDB);
    }
}
