/*
 * Shows a tournament result with two number fields, an entry fee and a score, above a list of
 * players. setTitleName fills the title and both numbers. Choosing a list row, by key 18 or by a
 * select event, opens the OperateTournamentPlayer screen with the row's text and index and this
 * screen as its previous screen.
 */
package ixvobex.windows;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.Digit;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.StringList;

import javax.microedition.lcdui.Graphics;

import ixvobex.CtrlManager;

public class TournamentResult  extends ScreenBase{
	
	public	final	int		UID_CUSTOMSCREEN1=3300;//640480
 	public	final	int		UID_STATIC8=3306;//结果
 	public	final	int		UID_IMAGEBOX2=3301;//className
 	public	final	int		UID_IMAGEBOX3=3302;//召唤王
 	public	final	int		UID_STATIC4=3305;//报名费用
 	public	final	int		UID_STATIC5=3307;
 	public	final	int		UID_STATIC6=3308;//积分
 	public	final	int		UID_STATIC7=3309;
 	public	final	int		UID_IMAGEBOX9=3304;//积分外框
 	public	final	int		UID_STRINGLIST10=3312;
 	public	final	int		UID_IMAGEBOX11=3303;//框
 	public	final	int		UID_IMAGEBOX12=3313;//框（最下）
 	public	final	int		UID_DIGIT13=3310;//报名费用数据
 	public	final	int		UID_DIGIT14=3311;//积分数据
 	private StringList list;
  	/**
  	 * Filled in onInit from consecutive ids: index 0 is control 3310, the fee, and index 1 is
  	 * 3311, the score.
  	 */
  	private	Digit[]		aDigit							= new Digit[2];
 	public boolean onInit(){
 		for ( int i = 0; i < aDigit.length; i++ ) {
			 ( ( Digit ) getCtrl( UID_DIGIT13 + i ) ).setText( "" ); 
		}
 		fullScreen = false; useDirtyRect = true;
 		
 		for ( int i = 0; i < aDigit.length; i++ ) {
			aDigit[i] = ( Digit ) getCtrl( UID_DIGIT13 + i );
		}
 		
 		list = (StringList) getCtrl(UID_STRINGLIST10);
 		list.setPerfectHeight4NpcCmdList(3);
 		return super.onInit( );
 	}
 	
 	/**
 	 * Needs onInit to have run first, since aDigit is filled there. Money goes to digit 0 and
 	 * score to digit 1.
 	 */
 	public	void		setTitleName( String str,String score,String money ){
 		title = str;
 		aDigit[1].setText( score );
 		aDigit[0].setText( money );  
 	}
 	
 	public	void		draw( Graphics g ){
 		super.draw(g);
 		
 	}

 	 /**
 	  * Key 19 and button 10380 both call openFile(-1) to leave the screen.
 	  */
 	 public		void		keyPressed( int clickKey ){
 		 if ( clickKey == 19 ) {
 			CtrlManager.getInstance().openFile(-1);
 		}else if ( clickKey == 18 ) {
 			processList();
 		}
 	}
 	 
 	 public		void		notifyEvent( byte eventType, ItemBase obj ){
 		 if ( eventType == 7 && obj.getID() == 10380 ){
 			 CtrlManager.getInstance().openFile(-1);
 		 }else if ( eventType == 1 ) {
 			processList();
 		}
 		 
 	 }
 	 
 	 private void processList(){
 		 String str = list.getSelString();
 		 int index = list.getSelIndex();
 		 
 		 OperateTournamentPlayer otp =  (OperateTournamentPlayer)CtrlManager.getInstance().openFile(CtrlManager.OPERATETOURNAMENTPLAYER);
 		otp.setPreviousScreen(this);
 		 otp.setTitleName(str,index);
 	 }
 	 
 	 /**
 	  * No packets are handled here.
 	  */
 	 public		boolean		handle( Packet p ){
 		 return false;
 	 }
 	 
 	 
}
