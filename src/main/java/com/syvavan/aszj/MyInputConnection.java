package com.syvavan.aszj;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import ixvobex.ui.Edit;

/**
 * Keeps its own copy of the committed text and pushes the whole accumulated string to the active
 * edit observer.
 */
class MyInputConnection extends BaseInputConnection {

	public MyInputConnection(View view, boolean fullEditor) {
		super(view, fullEditor);
	}

	String	inputString	= "";

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		// A positive cursor position appends the committed text to the end.
		if (newCursorPosition > 0) {
			this.inputString = this.inputString + (String) text;
		} else {
			String tmp = this.inputString.substring(0, newCursorPosition);
			this.inputString = tmp + text;
		}
		// If no edit observer is registered, the text is still kept here.
		Edit edit = Global.gGameView.getEditObserver();
		if (edit != null) {
			edit.setEditString(inputString);
		}
		return true;
	}
}
