package ixvobex.windows;

import com.jalrofen.sking.network.Packet;
import com.jalrofen.sking.ui.ItemBase;
import com.jalrofen.sking.ui.ScreenBase;
import com.jalrofen.sking.ui.StringList;

import ixvobex.CtrlManager;
import ixvobex.Def;
import ixvobex.MyCanvas;
import ixvobex.RecordData;
import ixvobex.RecordManager;
import ixvobex.RequestMaker;

/**
 * Server choice (screen 10). On its first frame it connects to the login server of
 * server.properties and asks for the list (request 6). The reply, Def.LC_RETURN_SERVER_LIST_MSG
 * (3), is: byte count (0..255), then per server int serverId and string name. Every server is
 * reached through this same connection; the chosen id travels in the login (4) and registration
 * (1) requests.
 */
public class ServerList extends ScreenBase {
	public final int UID_STRINGLIST1 = 1001;
	public final int UID_BUTTON2 = 1002;
	/**
	 * 0 goes on to the login screen (24), or to quick play while the record holds no account or a
	 * guest one ("yk…"); 1 goes to the registration screen (2). LogoScreen sets it after openFile,
	 * so it is read only when a server is chosen.
	 */
	public int nextScreen = 0;
	private StringList list;
	private int[] serverIds = new int[0];
	private String[] serverNames;
	private boolean connected = false;

	public boolean onInit() {
		super.onInit();
		list = (StringList) getCtrl(UID_STRINGLIST1);
		list.clean();
		setFocusedId(UID_STRINGLIST1);
		return true;
	}

	public void update(int key, int clickKey, int nKeyx, int nKeyy, int fxTime) {
		// Connecting waits for the first frame: a failed connect opens the title screen
		// (MyCanvas.onFatalError), which openFile would overwrite with this screen if it came
		// from onInit.
		if (!connected) {
			connected = true;
			MyCanvas.getInstance().createLoginSocket(RequestMaker.getSetting("login.host"),
					Integer.parseInt(RequestMaker.getSetting("login.port")), this);
			return;
		}
		super.update(key, clickKey, nKeyx, nKeyy, fxTime);
	}

	/**
	 * The socket calls this once while connecting and once more when connected.
	 */
	public void update(Object observeable) {
		if (MyCanvas.socket.isReady()) {
			CtrlManager.startLoading("正在获取服务器列表", Def.LC_RETURN_SERVER_LIST_MSG);
			RequestMaker.sendServerList(MyCanvas.VERSION_NOW, MyCanvas.VERSION_OLD);
		}
	}

	public boolean handle(Packet packet) {
		if (packet.getHeader() != Def.LC_RETURN_SERVER_LIST_MSG)
			return false;
		int count = packet.readByte() & 0xff;
		serverIds = new int[count];
		serverNames = new String[count];
		list.clean();
		int lastServerId = RecordManager.getInstance("SK2010JKL").getRecord().lastServerId;
		int last = 0;
		for (int i = 0; i < count; i++) {
			serverIds[i] = packet.readInt();
			serverNames[i] = packet.readString();
			list.addString(serverNames[i]);
			if (serverIds[i] == lastServerId)
				last = i;
		}
		list.setSelPos(last);
		return true;
	}

	public void keyPressed(int clickKey) {
		if (clickKey == 19) {
			if (MyCanvas.socket != null)
				MyCanvas.socket.stop();
			CtrlManager.getInstance().openFile(CtrlManager.LOGOSCREEN);
		}
	}

	public void notifyEvent(byte eventType, ItemBase obj) {
		if (eventType == 7 && obj.getID() == UID_BUTTON2) {
			keyPressed(19);
		} else if (eventType == 1 && obj == list && serverIds.length > 0) {
			int index = list.getSelIndex();
			MyCanvas.serverID = serverIds[index];
			MyCanvas.selectedGameServer = index;
			RecordManager rm = RecordManager.getInstance("SK2010JKL");
			RecordData record = rm.getRecord();
			record.lastServerId = serverIds[index];
			record.lastServerName = serverNames[index];
			rm.save();
			if (nextScreen == 0 && (record.accountName.length() == 0 || record.accountName.startsWith("yk"))) {
				// Quick play: with no account yet, or with the guest account the server made, the
				// connection goes to MyCanvas, which registers a guest or logs in with the saved
				// account while the loading screen shows.
				MyCanvas.getInstance().startLoading();
				MyCanvas.getInstance().update(MyCanvas.socket);
			} else {
				CtrlManager.getInstance().openFile(nextScreen == 1 ? CtrlManager.REGIST_SCREEN : CtrlManager.LOGIN_SCREEN);
			}
		}
	}
}
