/*
 * Part of the stand-in for the game's server (GameServer): chat between the players in the game.
 */
package standin;

import java.io.IOException;

/**
 * Requests, and what they are answered with (fields in wire order; the client's reader named):
 * <pre>
 * 2023 a message: int me, byte channel (0 private, 1 world, 3 area), [string receiver if 0], string text
 *      → 2032: byte channel, [int srcId, string srcName, int dstId, string dstName if 0], string text
 *        (ChatModel.handle): a world message to every player in the game, an area message to
 *        those on the sender's map, a private one to the receiver and the sender;
 *      → 2047: string why, when no role of the receiver's name is in the game          (MyCanvas.handle)
 * 2049 look up what a message shows: int me, int playerId, string name, byte type (1 an item),
 *      int lowId, int highId → 2050: byte 1, ITEM of that player's item (Items), and for
 *      categories other than 1, 5, 7 and 9 string text (ChatModel.handle); → 2047 when the player
 *      is not in the game or holds no such item
 * </pre>
 */
public class Chat {
	private final GameServer server;

	Chat(GameServer server) {
		this.server = server;
		server.on(2023, this::say);
		server.on(2049, this::lookUp);
	}

	private void lookUp(Session s, Body body) throws IOException {
		body.readInt();
		int id = body.readInt();
		body.str();
		int type = body.readByte();
		int low = body.readInt();
		body.readInt();
		for (Session o : server.world.players()) {
			Items.Item i = o.account.id == id && type == 1 ? server.items.held(o.role).byLow(low) : null;
			if (i != null) {
				Msg m = i.write(new Msg(2050).b(1));
				int c = i.type & 15;
				s.send(c == 1 || c == 5 || c == 7 || c == 9 ? m : m.str(i.text));
				return;
			}
		}
		s.send(new Msg(2047).str("物品已不存在"));
	}

	private void say(Session s, Body body) throws IOException {
		body.readInt();
		int channel = body.readByte();
		String to = channel == 0 ? body.str() : null;
		String text = body.str();
		if (channel == 0) {
			for (Session o : server.world.players()) {
				if (o.role.name.equals(to)) {
					Msg m = new Msg(2032).b(0).i(s.account.id).str(s.role.name).i(o.account.id).str(o.role.name).str(text);
					o.send(m);
					if (o != s) {
						s.send(m);
					}
					return;
				}
			}
			s.send(new Msg(2047).str("对方不在线"));
			return;
		}
		for (Session o : server.world.players()) {
			if (channel == 1 || channel == 3 && o.role.mapId == s.role.mapId) {
				o.send(new Msg(2032).b(channel).str(text));
			}
		}
	}
}
