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
		// The committed text is appended to the end, where the cursor stays.
		this.inputString = this.inputString + text;
		// If no edit observer is registered, the text is still kept here.
		Edit edit = Global.gGameView.getEditObserver();
		if (edit != null) {
			edit.setEditString(inputString);
		}
		return true;
	}
}
