/*
 * Runs a scripted tutorial from a properties asset. The keys are consecutive numbers and each
 * value is a comma-separated command. update drives AUTO commands on a timer, onTaskEvent drives
 * TASK commands when the game reports task changes, and onNpcDialogOpen completes CLICK_NPC steps.
 * All three move forward through prepareNextCommand, which advances scriptId and reparses
 * currentCommand. Path-finding steps span many ticks, so context_mode and the context_pf fields
 * hold the target between calls until the player is near it. Task targets come from tables filled
 * by recordTaskData, and a task not recorded by then causes its FIND_PATH_TASK command to be
 * skipped.
 */
package ixvobex;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.util.Fx32;
import com.jalrofen.sking.util.Properties;
import com.jalrofen.sking.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import ixvobex.game.TaskDetailSubData;
import ixvobex.model.FindPathModel;

public class GuildScript{
	Properties	script;

	/**
	 * Key of the current command in script; commands are looked up by its decimal string.
	 */
	int scriptId	= 1;
	int timer		= 0;
	int bagScriptID			= -1;
	/**
	 * Fields of the command at scriptId, split on commas: field 0 is the kind (AUTO or TASK) and
	 * field 1 is the action.
	 */
	String[]		currentCommand = null;
	
	/**
	 * CONTEXT_MODE_PATH_FINDING while a FIND_PATH or FIND_PATH_TASK step waits for the player to
	 * arrive; it goes back to NULL when the step finishes.
	 */
	private int							context_mode						= CONTEXT_MODE_NULL;
	private static final int			CONTEXT_MODE_NULL					= 0;
	private static final int			CONTEXT_MODE_PATH_FINDING			= 1;
	
	/**
	 * Target map and tile of the path-finding step in progress, kept so that later ticks check
	 * arrival against the same spot.
	 */
	private int							context_pf_map						= -1;
	private int							context_pf_x						= -1;
	private int							context_pf_y						= -1;
	
	/**
	 * Task data indexed by numeric id for TASK commands; the second table indexes the same objects
	 * by task name for FIND_PATH_TASK.
	 */
	private Hashtable		taskDataTableById	= new Hashtable();
	private Hashtable		taskDataTableByName	= new Hashtable();
	
	public void update(int fxDeltaTime){
		// The timer resets only when executeScript reports that it handled the command, so an
		// unhandled command is retried on the very next update.
		timer += fxDeltaTime;
		if(timer > Fx32.fxThousandValueOf(200)){
			if(executeScript(scriptId)){
				timer = 0;
			}
		}
	}
	
	public void loadScript(String file){
		InputStream in = null;
		try{
			script = new Properties();
			in = Global.gGameActivity.getAssets().open(file);
			script.load(in);
			// Starts at the first command as soon as the table is loaded; if opening fails, script
			// stays an empty Properties and no command is parsed.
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
	
	private boolean executeScript(int scriptId){
		boolean t = false;
		// Only AUTO commands run here, and TASK commands wait for onTaskEvent. The result tells
		// update whether to restart the timer.
		if(scriptId <= script.size()){
			String[] content = currentCommand;
		
			if(content[0].equals("AUTO")){
				t = doExecuteAutoScript(content);
			}
		}
		return t;
	}
	
	/***
	 * 
	 * @return whether the script is over
	 */
	public boolean isOver(){
		return (scriptId > script.size());
	}
	
	/***
	 * 
	 * @param taskId
	 * @param event 1 accepted, 3 finished, 4 submitted
	 */
	public void onTaskEvent(int taskId, int event){
		if (isOver())
			return;

		// The command is fetched fresh by key rather than taken from currentCommand; a TASK line
		// has the form TASK,<kind>,<task name>,<title>,<story>.
		String str = script.getProperty("" + scriptId);
		
		if(str.startsWith("TASK")){
			String[] content = Utils.splitString(str,',');
			
			// Each event code fires only the step whose second field names the matching kind, so
			// an out-of-order event leaves the script where it is.
			switch(event){
				case 1:
					if(content[1].equals("ACCEPT_TASK")){
						doExecuteTaskScript(content,taskId);
					}
					break;
				case 3:
					if(content[1].equals("FINISH_TASK")){
						doExecuteTaskScript(content,taskId);
					}
					break;
				case 4:
					if(content[1].equals("SUBMIT_TASK")){
						doExecuteTaskScript(content,taskId);
					}
					break;
			}
		}
	}
	
	/**
	 * Returns true for each known action even when the step has not finished, such as CLICK_NPC
	 * waiting for its dialog or a path still being walked; only an unknown action returns false.
	 */
	private boolean doExecuteAutoScript(String[] str){
		boolean t = false;
		if(str[1].equals("STORY")){
			String title = str[2];
			String story = str[3];
			MyCanvas.getInstance().scriptShowStory(title, story);
			prepareNextCommand();
		}
		else if(str[1].equals("CLICK_NPC")){
			String npc = str[2];
			// Does not advance: the click repeats each time the timer elapses, until
			// onNpcDialogOpen moves past this step.
			MyCanvas.getInstance().scriptClickNpc(npc);
		}
		else if(str[1].equals("FIND_PATH_TASK")){
			doExecuteFindPathTask(str);
		}
		else if(str[1].equals("FIND_PATH")){
			// The first tick starts walking to the given tile on the current map; later ticks only
			// check arrival, and the step ends once the player is near it.
			if(context_mode == CONTEXT_MODE_NULL){
				context_mode = CONTEXT_MODE_PATH_FINDING;
				
				context_pf_map = MyCanvas.getInstance().currentMap;
				context_pf_x = Integer.parseInt(str[2]); 
				context_pf_y = Integer.parseInt(str[3]);
	
				MyCanvas.getInstance().scriptFindPath(context_pf_map, context_pf_x, context_pf_y);
			}
			else{
				if(MyCanvas.getInstance().scriptCheckNearPosition(context_pf_map, context_pf_x, context_pf_y)){
					context_mode = CONTEXT_MODE_NULL;
					prepareNextCommand();
				}
			}
		}
		else if(str[1].equals("BAGJB")) {
			int tempInt = Integer.parseInt(str[2]);
			// bag guide script ids come in blocks of 32
			if (tempInt == 1) {
				bagScriptID = 1;
			} else {
				// For example, block 3 gives 1 + 2 × 32 = 65.
				bagScriptID = 1 + (tempInt-1)*32;
			}
			prepareNextCommand();
		}
		else return t;
		return true;
	}
	
	public boolean isScriptRunning(){
		return context_mode != CONTEXT_MODE_NULL;
	}
	
	private void doExecuteTaskScript(String[] str,int taskId){
		String taskName = str[2];
		
		// A task never passed to recordTaskData yields null, and the event is ignored without
		// advancing.
		TaskDetailSubData data = (TaskDetailSubData)taskDataTableById.get(new Integer(taskId));
		
		if(data != null){
			// The event's task must match the task named in the command; otherwise the step stays
			// and a warning is printed.
			if(taskName.equals(data.taskName)){
				
				MyCanvas.getInstance().scriptShowStory(str[3], str[4]);
				prepareNextCommand();
			}
			else{
				System.out.println("warnning: task script skipped.:" + taskId);
			}
		}
	}
	
	public void initialize(int startId){
		scriptId = startId;
		// Parses the command at startId right away so that executeScript can read currentCommand.
		currentCommand = Utils.splitString(script.getProperty("" + scriptId), ',');
		timer = 0;
	}
	
	private void doFindPathTask(String[] str){
		String taskName = str[2];
		String taskState = str[3];
		
		TaskDetailSubData data = (TaskDetailSubData)taskDataTableByName.get(taskName);
		if(data != null){
			context_mode = CONTEXT_MODE_PATH_FINDING;
			
			// FINISH_TASK walks to the task's completion point on mapID; SUBMIT_TASK walks to its
			// submit point on mapID2.
			if(taskState.equals("FINISH_TASK")){
				// finishing state.
				context_pf_map = data.mapID;
				context_pf_x = data.doneCoordinateX;
				context_pf_y = data.doneCoordinateY;

				MyCanvas.getInstance().scriptFindPath(context_pf_map, context_pf_x, context_pf_y);
			}
			else if(taskState.equals("SUBMIT_TASK")){
				//submit state
				context_pf_map = data.mapID2;
				context_pf_x = data.submitCoordinateX;
				context_pf_y = data.submitCoordinateY;

				MyCanvas.getInstance().scriptFindPath(context_pf_map, context_pf_x, context_pf_y);
			}
		}
		else{
			//we can not find the task,so we need to skip this command
			context_mode = CONTEXT_MODE_NULL;
			prepareNextCommand();
		}
	}
	
	private void doExecuteFindPathTask(String[] str){
		// The first call picks the target, and later calls check arrival before anything else.
		if(context_mode == CONTEXT_MODE_NULL){
			doFindPathTask(str);
		}
		else{
			//continue finding path.until it is near the npc
			if(MyCanvas.getInstance().scriptCheckNearPosition(context_pf_map, context_pf_x, context_pf_y)){
				context_mode = CONTEXT_MODE_NULL;
				prepareNextCommand();
			}
			else if(FindPathModel.getInstance().getFindState() == 0){
				// path finding has stopped, start it again
				doFindPathTask(str);
			}
		}
	}
	
	/**
	 * Both tables hold the same object; a later task with the same id or name replaces the earlier
	 * entry.
	 */
	public void recordTaskData(int curTaskID, TaskDetailSubData data) {
		taskDataTableById.put(new Integer(curTaskID),data);
		taskDataTableByName.put(data.taskName,data);
	}
	
	void onNpcDialogOpen(){
		// Opening a dialog completes only a pending CLICK_NPC step; other steps ignore it.
		if(currentCommand[1].equals("CLICK_NPC")){
			prepareNextCommand();
		}
	}
	
	private void prepareNextCommand(){
		// Skips keys missing from the table. tempNum grows with each skip so gaps do not cut the
		// search short: with keys 1, 2 and 4 (size 3), moving on from 2 tries 3, finds nothing,
		// then reads 4.
		int tempNum = script.size();

		scriptId ++;
	
		String str = script.getProperty("" + scriptId);
		while(str == null && scriptId <= tempNum){
			scriptId ++;
			str = script.getProperty("" + scriptId);
			tempNum ++;
		}		
		
		currentCommand = Utils.splitString(str,',');
	}
	private void printCommand(String[] currentCommand2){
		for (int i = 0; i < currentCommand2.length; i++) {
			// Debug helper that prints every field followed by " // " on a single line.
			System.out.print(currentCommand2[i] + " // ");
		}
		System.out.println();
	}
}
