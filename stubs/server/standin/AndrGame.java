package standin;

import com.alibaba.fastjson.JSONObject;

import standin.StandInServer.Call;

/** AndrGame.*: the guessing game's question from the data's "game". */
public class AndrGame {

	/** The question: its picture, the answer picture, the text and the answers (flag "1" is right). */
	public static JSONObject game(Call c) {
		JSONObject game = c.data().getJSONObject("game");
		if (game == null) {
			return StandInServer.error("-1", "no game");
		}
		return StandInServer.ok(game);
	}
}
