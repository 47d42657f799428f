/*
 * Keeps one shared RecordData and moves it between memory and a save file opened through the game
 * activity. load reads the file when it exists and otherwise writes the current default values, so
 * a first run leaves a save file behind. save writes the whole record out.
 */
package ixvobex;

import com.syvavan.aszj.Global;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecordManager {
	private static final String RECORD_NAME = "sking_2012a.sav";
	private static RecordManager INSTANCE;
	public RecordData record = new RecordData();
	
	public RecordData getRecord(){
		return record;
	}
	
	private RecordManager(){
	}
	
	/**
	 * Creates the single instance lazily on the first call and returns the same one after that.
	 */
	public static RecordManager getInstance(String name){
		if(INSTANCE == null){
			INSTANCE = new RecordManager();
			
		}
		return INSTANCE;
	}
	
	public void	save(){
		OutputStream os = Global.gGameActivity.openSaveFileOutputStream( RECORD_NAME );
		DataOutputStream dos = new DataOutputStream(os);
		
		record.write(dos);
		
		try{
			os.close();
			dos.close();
		}
		catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 in both branches.
	 */
	public int load(){
		InputStream is = Global.gGameActivity.openSaveFileInputStream( RECORD_NAME );
		if(is != null){
			DataInputStream dis = new DataInputStream(is);
			record.read(dis);
			try{
				is.close();
			}
			catch(IOException e){
				e.printStackTrace();
			}
		}
		else{
			// no save file yet, write the defaults
			OutputStream os = Global.gGameActivity.openSaveFileOutputStream( RECORD_NAME );
			DataOutputStream dos = new DataOutputStream(os);
			
			record.write(dos);
			
			try{
				os.close();
				dos.close();
			}
			catch(IOException e){
				e.printStackTrace();
			}
		}
		
		return 0;
	}
}
