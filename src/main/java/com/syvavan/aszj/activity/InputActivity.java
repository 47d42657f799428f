/*
 * Collects one line of text in a full-screen landscape activity and passes it to a static
 * InputListener. Before showing it, the caller sets Global.initContent, Global.charInputLimit,
 * Global.inputTxtType and the listener. onResume applies the three Global settings each time the
 * screen comes back. Tapping the button or triggering an editor action brings MainActivity forward
 * and then hands the text to the listener.
 */
package com.syvavan.aszj.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvavan.aszj.Global;
import com.syvavan.aszj.yibao.R;
import com.jalrofen.sking.util.Utils;

import ixvobex.ui.InputListener;

/**用于实现输入的Activity
 */
public class InputActivity extends Activity {
	EditText et = null;

	Button finishButton = null;
	
	/**
	 * Static so a caller can set it before the activity exists; it stays set until replaced.
	 */
	private static InputListener listener = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utils.println("create input activity ....................");
		super.onCreate(savedInstanceState);
		Global.gInputActivity = this;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
        setContentView(R.layout.input);
        
        finishButton = (Button)this.findViewById(R.id.button1);
        finishButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					onEditFinished( et.getText().toString() );
			}
		});
        
        et = (EditText)this.findViewById(R.id.editText1);
        et.setText("");
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// A hardware key sends a down event and then an up event. Only the down event, or
				// a null event from a soft-keyboard action, submits the text, so one press sends
				// it once.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true;
				onEditFinished( et.getText().toString() );
				return true;
			}
		});
	}

	protected void onResume() {
		super.onResume();
		
		Utils.println("InputNameActivity.onResume() ......................");
		
		
		
		et = (EditText)this.findViewById(R.id.editText1);
		et.setText("");
		
		
		Utils.println("char input limit::::"+Global.charInputLimit);
		Utils.println("char input type::::"+Global.inputTxtType);
		et.setText(Global.initContent);
		
		// The length cap replaces any filters set earlier on the field.
		InputFilter[] FilterArray = new InputFilter[]{new InputFilter.LengthFilter(Global.charInputLimit)};    
		et.setFilters(FilterArray);
		
		switch(Global.inputTxtType){
		// Type 2 allows signed decimal numbers; any other value gives plain text.
		case 2:
			et.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			break;
		
		default:
			et.setInputType(InputType.TYPE_CLASS_TEXT);	
		}
	}
	
	public static void setInputListener(InputListener il){
		listener = il;
	}
	public static InputListener getListener(){
		return listener;
	}
	
	/**
	 * The game view is requested before the listener runs, and the listener always receives 0 as
	 * its second argument.
	 */
	private void onEditFinished(String editContent){
		showGameView();
		if(listener!=null){	
			listener.processInput(editContent,0);
		}
	}
	
	private void showGameView(){
		Intent it = new Intent(Global.gGameActivity, MainActivity.class);
		it.addFlags(

		Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(it);
	}
}
