/*
 * Part of the stand-in for the game's server (GameServer): the resources to gather and the boxes
 * to open on the maps.
 */
package standin;

import java.io.IOException;

/**
 * Requests, and what they are answered with (fields in wire order; the client's reader named):
 * <pre>
 * 2752 gather: int me, int resourceId; a resource on the role's map is taken
 *      → 2021: int resourceId, byte 5 gone (ObjectManager.onObjectState); 2753: byte 0
 *      → 2753: byte 4 when it is not there                                        (MyCanvas.handle)
 * 2708 open a box: int me, int boxId → 2701: int boxId, byte 0, byte n, n × {int itemLowId,
 *      int itemHighId, string name, byte 1 num, byte 1 quality, byte slot, byte 1 useLevel,
 *      byte 7 mount, byte 0 binding, byte 0 profession, byte 0 rider, byte 0 refine, u16 3000
 *      prepare, byte 0 canRefine, int 0 properties} of what is left in it (n = 0 when it is gone)
 *                                                                   (BoxModel.onReceiveBoxItem)
 *      → 2705: int me owner, int boxId, when it holds something: the opener may take (BoxModel.handle)
 * 2706 an item's detail: int me, int boxId, int itemLowId, int itemHighId
 *      → 2707: int me, int itemLowId, int itemHighId, string detail                (BoxModel.handle)
 * 2702 take an item: int me, int boxId, byte slot → 2703: byte slot, byte 0 left   (BoxModel.handle)
 *      → 2502: byte 3 got, ITEM (Items) of the horse at the bag's first free place (MyCanvas.onGainItem)
 *      → 2047: string why, when the bag is full                                 (MyCanvas.handle)
 * 2704 close a box: int me, int boxId; an emptied box is gone → 2021: int boxId, byte 5
 * </pre>
 * Each box holds one horse in slot 0 (icon 0 of the mounts, item low id 0x10000, high id its box).
 */
public class Loot {
	private final GameServer server;

	Loot(GameServer server) {
		this.server = server;
		server.world.things.add(new Thing(300500001, 1, 12, 14, "草药", 0));
		Thing box = new Thing(500600001, 1, 9, 14, "宝箱", 0);
		box.hp = 1;
		server.world.things.add(box);
		server.on(2752, this::gather);
		server.on(2708, this::open);
		server.on(2706, this::detail);
		server.on(2702, this::take);
		server.on(2704, this::close);
	}

	private Thing at(Session s, int id) {
		Thing t = server.world.thing(id);
		return t != null && t.mapId == s.role.mapId ? t : null;
	}

	private void gather(Session s, Body body) throws IOException {
		body.readInt();
		Thing t = at(s, body.readInt());
		if (t == null) {
			s.send(new Msg(2753).b(4));
			return;
		}
		server.world.things.remove(t);
		s.send(new Msg(2021).i(t.id).b(5));
		s.send(new Msg(2753).b(0));
	}

	private void open(Session s, Body body) throws IOException {
		body.readInt();
		int id = body.readInt();
		Thing t = at(s, id);
		// a box's hp is what it holds: 1 the horse, 0 nothing
		Msg m = new Msg(2701).i(id).b(0).b(t == null ? 0 : t.hp);
		if (t != null && t.hp > 0) {
			m.i(0x10000).i(id).str("小马").b(1).b(1).b(0).b(1).b(7).b(0).b(0).b(0).b(0).s(3000).b(0).i(0);
		}
		s.send(m);
		if (t != null && t.hp > 0) {
			s.send(new Msg(2705).i(s.account.id).i(id));
		}
	}

	private void detail(Session s, Body body) throws IOException {
		int me = body.readInt();
		body.readInt();
		int low = body.readInt(), high = body.readInt();
		s.send(new Msg(2707).i(me).i(low).i(high).str("坐骑：小马，骑乘后移动更快。"));
	}

	private void take(Session s, Body body) throws IOException {
		body.readInt();
		Thing t = at(s, body.readInt());
		int slot = body.readByte();
		if (t != null && t.hp > 0 && slot == 0) {
			Items.Held h = server.items.held(s.role);
			Items.Item horse = new Items.Item(6001, "小马", 7, 0, "坐骑：小马，骑乘后移动更快。");
			horse.place = h.free();
			if (horse.place < 0) {
				s.send(new Msg(2047).str("背包已满"));
				return;
			}
			h.bag[horse.place] = horse;
			t.hp = 0;
			s.send(new Msg(2703).b(slot).b(0));
			s.send(horse.write(new Msg(2502).b(3)));
		}
	}

	private void close(Session s, Body body) throws IOException {
		body.readInt();
		Thing t = at(s, body.readInt());
		if (t != null && t.hp == 0) {
			server.world.things.remove(t);
			s.send(new Msg(2021).i(t.id).b(5));
		}
	}
}
