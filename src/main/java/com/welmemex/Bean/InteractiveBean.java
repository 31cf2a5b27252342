/*
 * Holds one quiz question as parsed from a response: the BaseInfo root carries a game item, whose
 * data holds the two picture strings, the question text and the answer list. The nested types are
 * non-static inner classes, so each instance belongs to an instance of the type around it.
 */
package com.welmemex.Bean;

import com.welmemex.loopj.http.dao.BaseInfo;
import com.welmemex.loopj.http.dao.BaseInfoItem;

import java.util.List;

/**
 * A question of the interactive quiz: the question picture (shut), the answer picture (fact), the
 * question and the answers (the one whose flag is "1" is the correct answer).
 */
public class InteractiveBean extends BaseInfo {
	private game game;

	public game getGame() {
		return game;
	}

	public void setGame(game game) {
		this.game = game;
	}

	public class game extends BaseInfoItem {
		private data data;

		public data getData() {
			return data;
		}

		public void setData(data data) {
			this.data = data;
		}

		public class data {
			private String shut;
			private String fact;
			private String question;
			/**
			 * Stays null when the response has no answer list; the correct answer is found by
			 * comparing each flag as a String, not as a number.
			 */
			private List<answer> answer;

			public String getShut() {
				return shut;
			}

			public void setShut(String shut) {
				this.shut = shut;
			}

			public String getFact() {
				return fact;
			}

			public void setFact(String fact) {
				this.fact = fact;
			}

			public String getQuestion() {
				return question;
			}

			public void setQuestion(String question) {
				this.question = question;
			}

			public List<answer> getAnswer() {
				return answer;
			}

			public void setAnswer(List<answer> answer) {
				this.answer = answer;
			}

			/**
			 * Creating one outside parsing needs an enclosing data instance, as in someData.new
			 * answer().
			 */
			public class answer {
				private String content;
				private String flag;

				public String getContent() {
					return content;
				}

				public void setContent(String content) {
					this.content = content;
				}

				public String getFlag() {
					return flag;
				}

				public void setFlag(String flag) {
					this.flag = flag;
				}
			}
		}
	}
}
