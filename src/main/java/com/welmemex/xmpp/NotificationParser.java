/*
 * Turns an androidpn notification IQ into a NotificationIQ, acting as a Smack IQ provider. parseIQ
 * pulls events until the closing notification tag and copies the id, apiKey, title and message
 * child texts onto the packet. A message ending in </yms> is parsed again as an embedded payload.
 * Its content replaces the message text, its image URL and URL become the packet's uri and mid,
 * and its title is reported back to the server by a background PushBackTask. The last payload and
 * its two derived values are kept in provider fields, so they persist from one parse to the next
 * on the same instance.
 */
package com.welmemex.xmpp;

import android.os.AsyncTask;

import com.welmemex.YiMShowApplication;
import com.welmemex.model.ShareInfo;
import com.welmemex.model.StatusInfo;
import com.welmemex.parser.MessageParser;
import com.welmemex.parser.ResultParser;
import com.welmemex.result.ResultCode;
import com.welmemex.util.HttpUtil;
import com.welmemex.util.StreamUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

/**
 * This class is to parse the notification.
 * 
 */
public final class NotificationParser implements org.jivesoftware.smack.provider.IQProvider {
    
    /**
     * Set only when a parsed message carries a payload; a later message without one leaves the
     * values from the earlier packet in place.
     */
    private ShareInfo pushResponse = null;
    private String functionName = null;
    private String functionArg = null;

	/**
	 * Parses notification packets.
	 * 
	 * @param parser the XML parser, positioned at the start of a message
	 *        packet.
	 * @return a NotificationIQ for the packet
	 * @throws Exception if an exception occurs
	 * 
	 */
	@Override
	public final org.jivesoftware.smack.packet.IQ parseIQ(final XmlPullParser parser) throws Exception {
		NotificationIQ notificationIQ = new NotificationIQ();
		String message;

		boolean done = false;

		while (!done) {
			// next() advances one event. nextText() on a start tag reads its text and leaves the
			// parser on the matching end tag, so the next pass starts after that child. Tags other
			// than the ones checked are passed over.
			int type = parser.next();

			// START_TAG 开始标签
			if (type == XmlPullParser.START_TAG) {
				if ("id".equals(parser.getName())) {
					notificationIQ.setNotificationId(parser.nextText());
				}
				if ("apiKey".equals(parser.getName())) {
					notificationIQ.setApiKey(parser.nextText());
				}
				if ("title".equals(parser.getName())) {
					notificationIQ.setTitle(parser.nextText());
				}
				if ("message".equals(parser.getName())) {
					message = parser.nextText();
					// Only text ending exactly with "</yms>" is treated as a payload. For plain
					// text such as "hello", the message is stored unchanged and uri and mid stay
					// null.
					if(message.endsWith("</yms>")){
						
	                    try {
                            InputStream stream = StreamUtils.stringToInputStream(message);
                            MessageParser messageParser = new MessageParser();
                            pushResponse = messageParser.parse(stream);
                            if(pushResponse != null){
                                message = pushResponse.getContent();
                                functionName = pushResponse.getImageUrl();
                                functionArg = pushResponse.getUrl();
                                notificationIQ.setUri(functionName);
                                notificationIQ.setMid(functionArg);
								// The push-back runs off the calling thread, so parsing does not
								// wait for the network. The payload title is sent as the message
								// id.
								new PushBackTask(pushResponse.getTitle()).execute(new String[]{});
                            }
                        } catch (Exception e) {
                            // A failure inside the payload parser leaves message as the raw text,
                            // which is still stored below.
                            System.out.println("pushback error : " + e);
                        } 
					}
					notificationIQ.setMessage(message);
				}
				if ("uri".equals(parser.getName())) {
					// the uri element is ignored; the uri comes from the message payload
				}
			}

			// END_TAG 结束标签
			else if (type == XmlPullParser.END_TAG) {
				// Only the closing notification tag ends the loop; the closing tags of its
				// children are skipped.
				if ("notification".equals(parser.getName())) {
					done = true;
				}
			}
		}

		return notificationIQ;
	}
	

    /**
     * Sends one acknowledgment GET built from the mod, act, pv and token parameters, with the
     * message id passed in at construction as pv.
     */
    private final class PushBackTask extends AsyncTask{
        
        private StatusInfo response;
        private String msgId = "";
        
        @Override
        protected Object doInBackground(Object... params) {
            return sendPushBack();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }
        
        private PushBackTask(String msgId){
            this.msgId = msgId;
        }
        
        /**
         * Returns OK when the server reply parses to a StatusInfo, FAILED when the parser returns
         * null, and null if any step throws, including the retried HTTP call or reading its
         * stream.
         */
        private ResultCode sendPushBack(){
            ResultCode resultCode = null;
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("mod", "push"));
                params.add(new BasicNameValuePair("act", "pushBack"));
                params.add(new BasicNameValuePair("pv", msgId));
                // The token is read from the application when the task runs, not when it was
                // created.
                params.add(new BasicNameValuePair("token", YiMShowApplication.getToken()));
                InputStream resultStream = StreamUtils.stringToInputStream(StreamUtils.readStreamToString(
                        HttpUtil.executeWithRetry(HttpUtil.createGetRequest(params))));
                ResultParser resultParser = new ResultParser();
                response = resultParser.parseResult(resultStream);
                if(response != null){
                    resultCode = ResultCode.OK;
                }
                else {
                    resultCode = ResultCode.FAILED;
                }
            } catch (Exception e) {
                // a failed push-back leaves the result null
            }
            return resultCode;
        }
        
    }
}
