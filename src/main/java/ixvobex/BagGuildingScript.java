/*
 * Drives a step-by-step bag tutorial read from a properties asset. Each entry is a comma-separated
 * command: field 0 is the prompt text, field 1 the action (GRID, TOUCH, CHOOSE, GET, FIND, END)
 * and later fields its target. loadScript picks the file and entry from scriptId, and
 * onBagScreenChanged compares each UI event with the current command and moves forward or back.
 * Every such change is pushed to CtrlManager. The slot cached in tempNumber_0 links FIND and GRID
 * EQP steps to the TOUCH steps that follow them.
 */
package ixvobex;

import com.syvavan.aszj.Global;
import com.jalrofen.sking.util.Properties;
import com.jalrofen.sking.util.Utils;

import java.io.IOException;
import java.io.InputStream;

import ixvobex.game.Bag;

public class BagGuildingScript {
	public final static byte SCRIPT_GRID_SEL_CHANGED = 0;
	public final static byte SCRIPT_GRID_TOUCH = 2;
	public final static byte SCRIPT_SEL_STRINGLIST = 3;
	public final static byte SCRIPT_MOVE_STRINGLIST = 4;
	public final static byte SCRIPT_GRID_CHANGED = 5;
	public final static byte SCRIPT_EQIP_TOUCH = 6;
	public final static byte SCRIPT_STRINGLIST_CLOSE = 7;

	public final static byte STATE_NORMAL = 0;
	public final static byte STATE_MOVE = 1;
	public final static byte STATE_CHANGE = 2;

	Properties script;
	public boolean firstUpdate = true;
	/**
	 * Encodes both file and entry: the file number is scriptId / 32 + 1 and the key is scriptId %
	 * 32, so 37 means key "5" of bagguiding_2.properties.
	 */
	int scriptId = 0;
	int timer = 0;
	/**
	 * Slot found by FIND or picked by GRID EQP, later matched by TOUCH steps; -1 means none.
	 */
	private int tempNumber_0 = -1;// 该脚本的临时数据储存空间

	// 描述玩家当前操作状态
	private byte state = STATE_NORMAL;

	String[] currentCommand = null;

	public void loadScript() {
		String file = "bagguiding_" + (scriptId / 32 + 1) + ".properties";
		InputStream in = null;
		try {
			// Replaced before the asset is opened, so if opening fails script is left empty and
			// isOver then reports true.
			script = new Properties();
			in = Global.gGameActivity.getAssets().open(file);
			script.load(in);
			initialize(scriptId % 32);
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("Exception: file not found:" + file);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void tryExecuteScript(short tempCommend) {
		CtrlManager.getInstance().update(this);
	}

	/** 是否完成了引导脚本 */
	public boolean isOver() {
		String str = script.getProperty(scriptId % 32 + "");
		// A missing entry counts as finished, as does one whose text ends in END.
		return str == null || str.endsWith("END") ? true : false;

	}

	public void setState(byte tempState) {
		state = tempState;
	}

	public byte getState() {
		return state;
	}

	public void setScriptIDtoGScript() {
		if (isOver()) {
			MyCanvas.gscript.bagScriptID = scriptId;
		} else {
			// Unfinished progress is saved as key 1 of the same file, e.g. 37 becomes 33, so a
			// resumed tutorial restarts that file from its first step.
			MyCanvas.gscript.bagScriptID = scriptId / 32 * 32 + 1;
		}
	}

	public void setGScripttoScriptID() {

		scriptId = MyCanvas.gscript.bagScriptID;
	}

	public int getGridID() {

		// Prefers the cached slot; otherwise reads field 3 of a GRID command.
		return tempNumber_0 == -1 ? Integer.parseInt(currentCommand[3])
				: tempNumber_0;
	}

	public void initialize(int startId) {

		currentCommand = Utils.splitString(script.getProperty(scriptId % 32
				+ ""), ',');
		timer = 0;
		CtrlManager.getInstance().update(this);
	}

	public String getCurrentText() {
		return currentCommand[0];
	}

	private void prepareNextCommand() {
		// Steps scriptId forward over keys with no entry, stopping at the first key that has one
		// or once the key index passes the bound, which starts at the entry count and rises by one
		// per step.
		int tempNum = script.size();
		String str;
		do {
			scriptId++;
			str = script.getProperty(scriptId % 32 + "");
			tempNum++;
		} while (str == null && scriptId % 32 <= tempNum);
		currentCommand = Utils.splitString(str, ',');
		// STATE_CHANGE marks that the command was just replaced, before CtrlManager is refreshed.
		setState(STATE_CHANGE);
		CtrlManager.getInstance().update(this);
	}

	private void prepareLastCommand() {
		// Searches backward through at most 31 keys for one that has an entry.
		int tempNum = 31;
		String str;
		do {
			scriptId--;
			str = script.getProperty(scriptId % 32 + "");
			tempNum--;
		} while (str == null && tempNum > 0);
		currentCommand = Utils.splitString(str, ',');
		setState(STATE_CHANGE);
		CtrlManager.getInstance().update(this);
	}

	private void printCommand(String[] currentCommand) {
		for (int i = 0; i < currentCommand.length; i++)
			System.out.print(currentCommand[i] + " // ");
		System.out.println();
	}

	/** 获取当前命令对应的坐标序号 */
	public int getCurrentXYNum() {
		// Maps the command to a position index for the guide: GRID BAG 0, GRID EQP 1, TOUCH 2,
		// CHOOSE 3, END 4; GRID with another target shows an error box and ends with -1, as does
		// any unknown action.
		if (currentCommand[1].equals("GRID")) {
			if (currentCommand[2].equals("BAG")) {
				return 0;
			} else if (currentCommand[2].equals("EQP")) {
				return 1;
			} else {
				CtrlManager.openWaittingPopUpBox("error_bagscript_0");
			}
		}

		else if (currentCommand[1].equals("TOUCH")) {
			return 2;
		}

		else if (currentCommand[1].equals("CHOOSE")) {
			return 3;
		}

		else if (currentCommand[1].equals("END")) {
			// Reaching END also saves progress to the global script state.
			setScriptIDtoGScript();
			return 4;
		} else if (currentCommand[1].equals("FIND")) {
			// The item lookup runs once; the found slot, or -1, is kept for later TOUCH checks,
			// and a missing item yields 4, the END index.
			if (tempNumber_0 == -1) {
				tempNumber_0 = Integer.parseInt(currentCommand[2]);
				tempNumber_0 = Bag.getInstance().findItem(tempNumber_0);
			}
			return tempNumber_0 == -1 ? 4 : 1;
		}

		return -1;
	}

	public void onBagScreenChanged(int tempNum, int tempNum2) {
		// tempNum is one of the SCRIPT_ event codes and tempNum2 the slot or list row it concerns.
		// The checks within a case run in order against currentCommand as each leaves it, so one
		// event can advance and then be tested against the next command.
		switch (tempNum) {
		case SCRIPT_GRID_SEL_CHANGED:
			setState(STATE_MOVE);
			if (currentCommand[1].equals("FIND") && tempNumber_0 == tempNum2) {
				prepareNextCommand();
			}
			if (currentCommand[1].equals("GRID") && currentCommand[2].equals("BAG")) {
				if (tempNum2 == Integer.parseInt(currentCommand[3])) {
					prepareNextCommand();
				}
			}
			if (tempNumber_0 != -1) {
				if (currentCommand[1].equals("TOUCH")
						&& currentCommand[2].equals("BAG")) {
					// Moving the selection off the found slot while a TOUCH BAG step waits steps
					// back to the selection step.
					if (tempNum2 != tempNumber_0) {
						prepareLastCommand();
					}
				}
			}
			CtrlManager.getInstance().update(this);
			break;
		case SCRIPT_GRID_TOUCH:
			if (currentCommand[1].equals("TOUCH")
					&& currentCommand[2].equals("BAG")) {
				if (tempNum2 == tempNumber_0) {
					prepareNextCommand();
				}
			}
			if (currentCommand[1].equals("GET")) {
				// GET with a count of 1 advances on any touch; other counts advance only through
				// SCRIPT_MOVE_STRINGLIST.
				int tempInt = Integer.parseInt(currentCommand[2]) - 1;
				if (tempInt == 0) {
					prepareNextCommand();
				}
			}
			break;
		case SCRIPT_SEL_STRINGLIST:
			if (currentCommand[1].equals("CHOOSE")) {
				// List rows are 0-based while CHOOSE stores a 1-based number, so CHOOSE,2 accepts
				// row 1; any other row steps back.
				if (tempNum2 + 1 == Integer.parseInt(currentCommand[2])) {
					prepareNextCommand();
				} else {
					prepareLastCommand();
				}
			}
			break;

		case SCRIPT_MOVE_STRINGLIST:
			setState(STATE_MOVE);
			if (currentCommand[1].equals("GET")) {
				int tempInt = Integer.parseInt(currentCommand[2]) - 1;
				if (tempNum2 == tempInt) {
					prepareNextCommand();
				}
			}
			if (currentCommand[1].equals("CHOOSE")) {
				int tempInt = Integer.parseInt(currentCommand[2]) - 1;
				if (tempNum2 != tempInt) {// 如果错误重新拾取

					prepareLastCommand();

				}
			}
			CtrlManager.getInstance().update(this);
			break;
		case SCRIPT_GRID_CHANGED:
			setState(STATE_MOVE);
			if (currentCommand[1].equals("GRID")
					&& currentCommand[2].equals("EQP")) {
				if (tempNum2 == Integer.parseInt(currentCommand[3])) {
					// The equipment slot is cached so the following TOUCH EQP step can check it.
					tempNumber_0 = tempNum2;
					prepareNextCommand();
				}
			} else if (tempNumber_0 != -1) {
				if (currentCommand[1].equals("TOUCH")
						&& currentCommand[2].equals("EQP")) {
					if (tempNum2 != tempNumber_0) {
						// Leaving that slot clears the cache before stepping back to the GRID EQP
						// step.
						tempNumber_0 = -1;
						prepareLastCommand();
					}
				}
			}
			CtrlManager.getInstance().update(this);
			break;

		case SCRIPT_EQIP_TOUCH:
			if (currentCommand[1].equals("TOUCH")
					&& currentCommand[2].equals("EQP")) {
				if (tempNum2 == tempNumber_0) {
					prepareNextCommand();
				}
			}
			break;
		case SCRIPT_STRINGLIST_CLOSE:
			setState(STATE_MOVE);
			// If stepping back from CHOOSE lands on a GET entry, the GET check below steps back
			// once more.
			if (currentCommand[1].equals("CHOOSE")) {
				prepareLastCommand();
			}
			if (currentCommand[1].equals("GET")) {
				prepareLastCommand();
			}
			CtrlManager.getInstance().update(this);
			break;
		}

	}

	public boolean isStarted() {
		// Key 0 counts as not started; any later key in a file counts as started.
		return scriptId % 32 > 0;
	}

	public void CheckUpdate() {
		// Refreshes CtrlManager only while firstUpdate is set.
		if (firstUpdate) {
			CtrlManager.getInstance().update(this);
		}
	}
}
