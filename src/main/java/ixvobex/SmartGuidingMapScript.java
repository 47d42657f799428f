/*
 * Shows map hints from a properties asset whose numbered lines hold a map id and a text.
 * executeScript shows the current text in a confirmation popup titled with the current map name.
 * prepareNextCommand advances one command and sets scriptId to -1 after the last one. setInactive
 * empties the table, and setActive reloads the asset from its first command.
 */
package ixvobex;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.util.Properties;
import com.jalrofen.sking.util.Utils;

import java.io.IOException;
import java.io.InputStream;

public class SmartGuidingMapScript {
	private Properties	script;

	int scriptId	= 1;
	int timer		= -1;
	private boolean	isActive				= false;
	
	String[]		currentCommand			= null;
	int				currentCmdMap		= 0;
	
	public void loadScript(String file){
		InputStream in = null;
		try{
			script = new Properties();
			in = Global.gGameActivity.getAssets().open(file);
			script.load(in);
			initialize(1);
		}
		catch(IOException ex){
			ex.printStackTrace();
			System.out.println("Exception: file not found:" + file);
		}
		finally{
			if(in != null){
				try{
					in.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/***
	 * 
	 * @return whether the script is over
	 */
	public boolean isOver(){
		// Ids below 1 cover the -1 end marker. After setInactive empties the table its size is 0,
		// so the script counts as over.
		return (scriptId < 1 || scriptId > script.size());
	}
	
	public void executeScript(){
		if(!isOver()){
			// The map name is wrapped in "~" characters for the title; nothing is shown once the
			// script is over.
			CtrlManager.getInstance().openConfirmPopUpBox(null, "~"+MyCanvas.getInstance().currentMapName+"~", currentCommand[1], 200);
			CtrlManager.getInstance().prepareSceneBuffer();
		}
	}
	
	public boolean isScriptActive(){
		return isActive;
	}
	
	public void initialize(int startId){
		scriptId = startId;
		currentCommand = Utils.splitString(script.getProperty("" + scriptId), ',');
		// Field 0 is parsed as the map id, and field 1 holds the text that executeScript shows.
		currentCmdMap = Integer.parseInt(currentCommand[0]);
		isActive = true;
	}
	
	/***
	 * prepare for next command
	 */
	public void prepareNextCommand(){
		// Does not change isActive at the end; only setInactive does that.
		scriptId ++;
		if(!isOver()){
			currentCommand = Utils.splitString(script.getProperty("" + scriptId), ',');
			currentCmdMap = Integer.parseInt(currentCommand[0]);
		}else{
			scriptId = -1;
		}
	}
	
	public void setInactive(){
		script.clear();
		isActive = false;
	}
	
	public void setActive(){
		loadScript("smartguiding_map.properties");
		isActive = true;
	}	
}
