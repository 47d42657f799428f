/*
 * Shows level-based hints from a properties asset whose numbered lines hold a level and a text.
 * initialize moves to the first command near the player's level, and each timed update opens a
 * hint popup with the current text. prepareNextCommand advances one command. It switches the
 * script off and clears the table when the next command's level is above the player's, and it sets
 * scriptId to -1 after the last command. setActive reloads the asset from the start.
 */
package ixvobex;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.util.Properties;
import com.jalrofen.sking.util.Utils;

import java.io.IOException;
import java.io.InputStream;

import ixvobex.windows.popbox.SmartGuiding;

public class SmartGuidingLevelUpScript {
	private Properties	script;

	int scriptId	= 1;
	int timer		= 0;
	private boolean	isActive				= false;
	
	String[]		currentCommand			= null;
	int				currentCmdLevel		= 0;
	
	/**
	 * Command count cached by initialize. isOver compares against it, so it still works after
	 * setInactive clears the table.
	 */
	private int scriptSize = 1;
	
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
	
	public void update(int fxDeltaTime){
		timer += fxDeltaTime;
		// Runs once the accumulated time passes 768; a finished script returns false, so the timer
		// is not reset.
		if(timer > 768){
			if(executeScript()){
				timer = 0;
			}
		}
	}
	
	private boolean executeScript(){
		boolean t = true;
		if(!isOver()){
			SmartGuiding sg = (SmartGuiding) CtrlManager.getInstance().openPopFile(68);
			CtrlManager.getInstance().prepareSceneBuffer();
			sg.setText(currentCommand[1]);
		}else{
			setInactive();
			scriptId = -1;
			t = false;
		}
		return t;
	}
	
	/***
	 * 
	 * @return whether the script is over
	 */
	public boolean isOver(){
		// -1 marks a script ended by prepareNextCommand or executeScript.
		return (scriptId == -1 || scriptId > scriptSize);
	}
	
	public boolean isScriptActive(){
		return isActive;
	}
	
	public void initialize(int startId){
		scriptId = startId;
		currentCommand = Utils.splitString(script.getProperty("" + scriptId), ',');
		currentCmdLevel = Integer.parseInt(currentCommand[0]);
		timer = 0;
		isActive = true;
		scriptSize = script.size();
		// skip commands meant for levels well below the player's
		while(!(scriptId == -1 || isOver()) && MyCanvas.player.level > currentCmdLevel + 4){
			prepareNextCommand();
		}
	}
	
	/***
	 * prepare for next command
	 */
	public void prepareNextCommand(){
		if(!(scriptId == -1)){
			scriptId ++;
			if(!isOver()){
				currentCommand = Utils.splitString(script.getProperty("" + scriptId), ',');
				currentCmdLevel = Integer.parseInt(currentCommand[0]);
				
				if (MyCanvas.player.level < currentCmdLevel && isScriptActive()) {
					//the player has not reached this command's level yet
					setInactive();
				}

			}else{
				setInactive();
				scriptId = -1;
			}
		}
	}
	
	/**
	 * Empties the command table; setActive reloads it from the asset.
	 */
	public void setInactive(){
		script.clear();
		isActive = false;
	}
	
	public void setActive(){
		loadScript("smartguiding_levelup.properties");
		isActive = true;
	}
}
