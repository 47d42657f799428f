/*
 * Its one method, set, takes a task list entry and has an empty body.
 */
package ixvobex.model;

import ixvobex.game.TaskListData;

public class Task {
	public void set(TaskListData task){
		
	}
}
