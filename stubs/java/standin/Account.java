/*
 * Part of the stand-in for the game's server (GameServer): an account.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

/** An account; its id is the player's object id in the game, so it stays below 20 000 000. */
public class Account {
	public final int id;
	public final String name;
	public String password;
	/** What the account is bound to: {e-mail, phone, ID card}, or null. */
	public final String[] bound = new String[3];
	public final List<Role> roles = new ArrayList<>();

	Account(int id, String name, String password) {
		this.id = id;
		this.name = name;
		this.password = password;
	}
}
