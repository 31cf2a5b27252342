package standin;

import standin.StandInServer.Call;

/** The legacy mod/act calls (Legacy.mod_act), answered as <yms> XML. */
public class Legacy {

	/**
	 * A push receipt: pv is the id of the pushed message; the receipts are kept for the token.
	 */
	public static String push_pushBack(Call c) {
		if (c.get("pv").isEmpty()) {
			return StandInServer.yms("0", "no message id", "");
		}
		c.server.stateList(c.token(), "pushBacks").add(c.get("pv"));
		return StandInServer.yms("1", "", "");
	}
}
