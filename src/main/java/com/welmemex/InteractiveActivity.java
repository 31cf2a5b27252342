/*
 * Runs a one-question guessing game. onCreate loads the question through ApiRequestTask, fills the
 * question text, both images and the six answer buttons, and stores each answer's flag in
 * answerFlags by button index. Each button click calls showAnswer, which counts guesses in
 * answerStep. A flag of "1" switches to the answer scroll view with a star rating that drops as
 * earlier guesses add up; any other flag slides an encouragement message into whichever of the two
 * content panels is hidden. The peep button shows a prompt before the first guess and, after it, a
 * bottom strip that HideHandler hides two seconds later. Close and Back both open
 * HomeFragmentActivity and finish this activity.
 */
package com.welmemex;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welmemex.Bean.InteractiveBean;
import com.welmemex.loopj.http.api.ApiRequestTask;
import com.welmemex.loopj.http.api.BrandRequests;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.api.UrlConfig;
import com.welmemex.util.AppUtils;
import com.welmemex.util.ImageLoader3;
import com.welmemex.view.NeatTextView;

import java.lang.ref.WeakReference;

public class InteractiveActivity extends Activity implements OnClickListener,
		OnTouchListener {

	// ********** Variables ************
	private ImageView interactiveImage;

	private NeatTextView content;

	/**
	 * Created in onCreate, then recycled and nulled in onDestroy.
	 */
	ImageLoader3 imageLoader;

	private Button peepButton;

	private TextView bottomSpace;

	private RelativeLayout contentRl;

	private ImageView title;

	private ImageView icon;

	/**
	 * Button n (1 to 6) maps to answer index n − 1 in both answerFlags and the server's answer
	 * list.
	 */
	Button btn1, btn2, btn3, btn4, btn5, btn6;

	private ImageView gifAnim;

	private Button closeButton;

	private RelativeLayout contentRl2;

	private ImageView title2;

	private ImageView icon2;

	private NeatTextView content2;

	private RelativeLayout imageRl;

	/**
	 * Pixels, set once in onCreate and used in both the image request URLs and the layout heights.
	 */
	int screenWidth = 0;

	float density = 0;

	/**
	 * True while the bottom strip is shown; it stops a second peep from restarting the animation
	 * and queueing another hide message until HideHandler clears it.
	 */
	private boolean hintShowing = false;

	/**
	 * Count of guesses so far. A value of 0 makes peep show the first-guess prompt, and showAnswer
	 * uses the value to pick the star and error resources before incrementing it.
	 */
	private int answerStep = 0;

	/**
	 * Holds only a weak reference to this activity, so a pending hide message does not keep the
	 * activity in memory.
	 */
	private final HideHandler hideHandler = new HideHandler(this);

	/**
	 * Flags keyed 0–5. The map stays empty when the response lacks exactly six answers, and then
	 * every guess counts as wrong.
	 */
	SparseArray<String> answerFlags = new SparseArray<String>();

	private RelativeLayout answerImageLayout;
	ImageView answerImage;
	private ImageView answerIcon;
	private NeatTextView answerContent;

	private ImageView starsFour;

	private ImageView starsFive;

	/**
	 * One icon per error step, indexed by errorStep (0–4) in showAnswer.
	 */
	TypedArray errorIcons;

	private ScrollView scroll;

	private ScrollView answerScroll;

	// ********** Methods ************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.interactive);
		density = AppUtils.getDensity(this);
		// Every image size below derives from the screen width.
		screenWidth = (int) AppUtils.getScreenWidth(this);
		imageLoader = new ImageLoader3(this);

		errorIcons = getResources().obtainTypedArray(
				R.array.interactive_error_icons);

		imageRl = (RelativeLayout) findViewById(R.id.interactive_image_rl);
		LayoutParams layoutParams = imageRl.getLayoutParams();
		// The area is the screen width minus 58.6dp, times 1.136; at 1080 px and density 3 that is
		// (1080 − 175.8) × 1.136 ≈ 1027 px.
		layoutParams.height = Math.round((screenWidth - 58.6f * density)
				* 1.136f);
		imageRl.setLayoutParams(layoutParams);

		bottomSpace = (TextView) findViewById(R.id.interactive_bottom_space);
		contentRl = (RelativeLayout) findViewById(R.id.interactive_content_rl);
		interactiveImage = (ImageView) findViewById(R.id.interactive_image);
		content = (NeatTextView) findViewById(R.id.interactive_content);
		peepButton = (Button) findViewById(R.id.interactive_peep_btn);
		title = (ImageView) findViewById(R.id.interactive_title);
		icon = (ImageView) findViewById(R.id.interactive_icon);
		btn1 = (Button) findViewById(R.id.interactive_btn_1);
		btn2 = (Button) findViewById(R.id.interactive_btn_2);
		btn3 = (Button) findViewById(R.id.interactive_btn_3);
		btn4 = (Button) findViewById(R.id.interactive_btn_4);
		btn5 = (Button) findViewById(R.id.interactive_btn_5);
		btn6 = (Button) findViewById(R.id.interactive_btn_6);
		gifAnim = (ImageView) findViewById(R.id.interactive_gif_anim);

		gifAnim.setBackgroundResource(R.anim.gif_anim);

		// The animation is started from a post so it runs once the view is attached; starting it
		// directly in onCreate may leave it on its first frame.
		gifAnim.post(new Runnable() {

			@Override
			public void run() {
				((AnimationDrawable) gifAnim.getBackground()).start();
			}
		});

		peepButton.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		// The touch listeners only swap backgrounds and return false, so clicks still reach
		// onClick.
		btn1.setOnTouchListener(this);
		btn2.setOnTouchListener(this);
		btn3.setOnTouchListener(this);
		btn4.setOnTouchListener(this);
		btn5.setOnTouchListener(this);
		btn6.setOnTouchListener(this);

		contentRl2 = (RelativeLayout) findViewById(R.id.interactive_content_rl_2);
		title2 = (ImageView) findViewById(R.id.interactive_title_2);
		icon2 = (ImageView) findViewById(R.id.interactive_icon_2);
		content2 = (NeatTextView) findViewById(R.id.interactive_content_2);

		scroll = (ScrollView) findViewById(R.id.scroll);
		answerScroll = (ScrollView) findViewById(R.id.anser_scroll);
		answerImageLayout = (RelativeLayout) findViewById(R.id.interactive_anser_image_rl);
		answerIcon = (ImageView) findViewById(R.id.interactive_anser_icon);
		answerContent = (NeatTextView) findViewById(R.id.interactive_anser_content);
		answerImage = (ImageView) findViewById(R.id.interactive_anser_image);
		starsFour = (ImageView) findViewById(R.id.stars_four);
		starsFive = (ImageView) findViewById(R.id.stars_five);

		closeButton = (Button) findViewById(R.id.closeBtn);
		closeButton.setOnClickListener(this);

		// The result arrives through the callback. onFailure and onError do nothing, so a failed
		// request leaves the layout's own content in place and answerFlags empty.
		ApiRequestTask task = new ApiRequestTask(null, BrandRequests.game(),
				new ResultCallback() {

					@Override
					public void onSuccess(Object response) {
						InteractiveBean bean = (InteractiveBean) response;
						if (null != bean) {
							String shutUrl = bean.getGame().getData().getShut();
							String url;
							// An empty path leaves the question image unloaded. The requested size
							// is the width minus 60dp by 1.136 times that; 1080 px at density 3
							// gives w=900 and h=1022.
							if (!"".equals(shutUrl)) {
								url = UrlConfig.thumbPicUrl
										+ shutUrl
										+ "&w="
										+ Math.round(screenWidth - density
												* 60) + "&h="
										+ Math.round((screenWidth - density
												* 60) * 1.136f) + "&c=1";
								imageLoader.display(url, interactiveImage, -1);
							}

							// The answer image is always requested, using the taller 1.482 ratio;
							// a width of 900 gives h=round(1333.8)=1334.
							String factUrl = UrlConfig.thumbPicUrl
									+ bean.getGame().getData().getFact()
									+ "&w="
									+ Math.round(screenWidth - density * 60)
									+ "&h="
									+ Math.round((screenWidth - density * 60)
											* 1.482f) + "&c=1";
							imageLoader.display(factUrl, answerImage, -1);

							content.setContentText(AppUtils.toFullWidth(bean
									.getGame().getData().getQuestion()));

							// Texts and flags are set only for exactly six answers; with any other
							// count the buttons keep their layout text and no flags are stored.
							if (bean.getGame().getData().getAnswer().size() == 6) {
								btn1.setText(bean.getGame().getData()
										.getAnswer().get(0).getContent());
								btn2.setText(bean.getGame().getData()
										.getAnswer().get(1).getContent());
								btn3.setText(bean.getGame().getData()
										.getAnswer().get(2).getContent());
								btn4.setText(bean.getGame().getData()
										.getAnswer().get(3).getContent());
								btn5.setText(bean.getGame().getData()
										.getAnswer().get(4).getContent());
								btn6.setText(bean.getGame().getData()
										.getAnswer().get(5).getContent());
								for (int i = 0; i < 6; i++) {
									answerFlags.put(i, bean.getGame()
											.getData().getAnswer().get(i)
											.getFlag());
								}
							}
						}
					}

					@Override
					public void onFailure() {

					}

					@Override
					public void onError(int code, String message) {
					}
				}, InteractiveBean.class);
		task.load();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.interactive_peep_btn:
			// Before any guess, peep only slides in the second panel with a prompt to guess first;
			// repeat taps do nothing while that panel is visible.
			if (answerStep == 0) {
				if (contentRl2.getVisibility() != View.VISIBLE) {
					Animation leftOutAnim = AnimationUtils.loadAnimation(this,
							R.anim.push_left_out);
					contentRl.startAnimation(leftOutAnim);
					contentRl.setVisibility(View.INVISIBLE);

					Animation leftInAnim = AnimationUtils.loadAnimation(this,
							R.anim.push_left_in);
					contentRl2.startAnimation(leftInAnim);
					contentRl2.setVisibility(View.VISIBLE);
					content2.setContentText("一次都不猜，我们小编可要伤心啦，要先猜一次才可以偷瞄呀");
				}
			} else {
				if (!hintShowing) {
					Animation downInAnim = AnimationUtils.loadAnimation(this,
							R.anim.push_down_in);
					bottomSpace.startAnimation(downInAnim);
					// Negative top padding shifts the image up by 58dp while the strip shows;
					// HideHandler resets it to 0.
					interactiveImage
							.setPadding(0, -Math.round(58 * density), 0, 0);
					bottomSpace.setVisibility(View.VISIBLE);
					hintShowing = true;
					// Message 0 is the only one HideHandler acts on; onDestroy removes it if it is
					// still pending.
					hideHandler.sendEmptyMessageDelayed(0, 2000);
				}
			}
			break;
		case R.id.interactive_btn_1:
			// Each button is disabled after its guess, so it cannot count twice; six buttons allow
			// at most six calls to showAnswer, which keeps answerStep between 0 and 5 inside it.
			showAnswer(0);
			btn1.setClickable(false);
			break;
		case R.id.interactive_btn_2:
			showAnswer(1);
			btn2.setClickable(false);
			break;
		case R.id.interactive_btn_3:
			showAnswer(2);
			btn3.setClickable(false);
			break;
		case R.id.interactive_btn_4:
			showAnswer(3);
			btn4.setClickable(false);
			break;
		case R.id.interactive_btn_5:
			showAnswer(4);
			btn5.setClickable(false);
			break;
		case R.id.interactive_btn_6:
			showAnswer(5);
			btn6.setClickable(false);
			break;
		case R.id.closeBtn:
			navigateHome();
			break;
		}
	}

	/**
	 * Shared by the close button and Back; finishing keeps this screen out of the back stack.
	 */
	private void navigateHome() {
		Intent intent = new Intent(this, HomeFragmentActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (null != imageLoader) {
				imageLoader.recycle();
				imageLoader = null;
			}
			// Dropping a pending hide message keeps handleMessage from animating views of a
			// destroyed activity.
			if (null != hideHandler && hideHandler.hasMessages(0)) {
				hideHandler.removeMessages(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showAnswer(int position) {
		// Indexed by answerStep: 0 selects the five-star strings, 1 the four-star strings, and 2
		// to 5 the three-star strings, one entry for each possible guess.
		String[] awesomeStrings = getResources()
				.getStringArray(
						(new int[] { R.array.interactive_five_star,
								R.array.interactive_four_star,
								R.array.interactive_three_star,
								R.array.interactive_three_star,
								R.array.interactive_three_star,
								R.array.interactive_three_star })[answerStep]);
		// Only the exact string "1" is correct; a missing flag is null and takes the wrong branch.
		if ("1".equals(answerFlags.get(position))) {
			scroll.setVisibility(View.INVISIBLE);
			answerScroll.setVisibility(View.VISIBLE);
			LayoutParams layoutParams = imageRl
					.getLayoutParams();
			// Height is (width − 60dp) × 1.482, matching the requested answer image; a width of
			// 900 px available gives 1334 px.
			layoutParams.height = Math.round((screenWidth - 60 * density)
					* 1.482f);
			answerImageLayout.setLayoutParams(layoutParams);
			answerContent
					.setContentText(awesomeStrings[(int) (Math.random() * (awesomeStrings.length - 1))]);

			// A right first guess shows 5 stars, a right second guess 4, and any later one 3;
			// lower ratings also hide the larger star views.
			if (answerStep <= 0) {
				answerIcon.setImageResource(R.drawable.interactive_stars_5);
			} else if (answerStep <= 1) {
				starsFive.setVisibility(View.GONE);
				answerIcon.setImageResource(R.drawable.interactive_stars_4);
			} else {
				starsFive.setVisibility(View.GONE);
				starsFour.setVisibility(View.GONE);
				answerIcon.setImageResource(R.drawable.interactive_stars_3);
			}
		} else {
			// Steps 0–4 have a message set each. A sixth wrong guess (a question without six
			// answers or without a right one) keeps the fifth step's message and icon.
			int errorStep = Math.min(answerStep, 4);
			String[] encourageStrings = getResources()
					.getStringArray(
							(new int[] { R.array.first_error,
									R.array.sencond_error, R.array.third_error,
									R.array.fourth_error, R.array.fifth_error })[errorStep]);
			// Wrong guesses alternate panels: the visible one slides out left, and the hidden one,
			// filled with the error icon, title and a random message, slides in.
			if (contentRl2.getVisibility() == View.VISIBLE) {
				Animation leftOutAnim = AnimationUtils.loadAnimation(this,
						R.anim.push_left_out);
				contentRl2.startAnimation(leftOutAnim);
				contentRl2.setVisibility(View.INVISIBLE);

				icon.setImageDrawable(errorIcons.getDrawable(errorStep));
				title.setImageResource(R.drawable.interactive_error_title);
				content.setContentText(encourageStrings[(int) (Math.random() * (encourageStrings.length - 1))]);

				Animation leftInAnim = AnimationUtils.loadAnimation(this,
						R.anim.push_left_in);
				contentRl.startAnimation(leftInAnim);
				contentRl.setVisibility(View.VISIBLE);
			} else {
				Animation leftOutAnim = AnimationUtils.loadAnimation(this,
						R.anim.push_left_out);
				contentRl.startAnimation(leftOutAnim);
				contentRl.setVisibility(View.INVISIBLE);

				icon2.setImageDrawable(errorIcons.getDrawable(errorStep));
				title2.setImageResource(R.drawable.interactive_error_title);
				content2.setContentText(encourageStrings[(int) (Math.random() * (encourageStrings.length - 1))]);

				Animation leftInAnim = AnimationUtils.loadAnimation(this,
						R.anim.push_left_in);
				contentRl2.startAnimation(leftInAnim);
				contentRl2.setVisibility(View.VISIBLE);
			}
		}
		// Runs after either branch, so the next guess sees one more step.
		answerStep++;
	}

	/**
	 * DOWN sets the pressed background and CANCEL restores the default; UP changes nothing, so a
	 * clicked button stays marked. Returning false lets the button still handle the touch and fire
	 * onClick.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.interactive_btn_1:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				btn1.setBackgroundResource(R.drawable.interactive_button_press);
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_CANCEL:
				btn1.setBackgroundResource(R.drawable.interactive_button_default);
				break;
			default:
				break;
			}
			break;
		case R.id.interactive_btn_2:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				btn2.setBackgroundResource(R.drawable.interactive_button_press);
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_CANCEL:
				btn2.setBackgroundResource(R.drawable.interactive_button_default);
				break;
			default:
				break;
			}
			break;
		case R.id.interactive_btn_3:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				btn3.setBackgroundResource(R.drawable.interactive_button_press);
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_CANCEL:
				btn3.setBackgroundResource(R.drawable.interactive_button_default);
				break;
			default:
				break;
			}
			break;
		case R.id.interactive_btn_4:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				btn4.setBackgroundResource(R.drawable.interactive_button_press);
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_CANCEL:
				btn4.setBackgroundResource(R.drawable.interactive_button_default);
				break;
			default:
				break;
			}
			break;
		case R.id.interactive_btn_5:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				btn5.setBackgroundResource(R.drawable.interactive_button_press);
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_CANCEL:
				btn5.setBackgroundResource(R.drawable.interactive_button_default);
				break;
			default:
				break;
			}
			break;
		case R.id.interactive_btn_6:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				btn6.setBackgroundResource(R.drawable.interactive_button_press);
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_CANCEL:
				btn6.setBackgroundResource(R.drawable.interactive_button_default);
				break;
			default:
				break;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Requiring a repeat count of 0 ignores auto-repeated Back events from a held key; other
		// keys get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			navigateHome();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Being static, this handler holds no implicit reference to the activity, only the weak one
	 * below.
	 */
	private static final class HideHandler extends Handler {

		private final WeakReference<InteractiveActivity> activityRef;

		public HideHandler(InteractiveActivity activity) {
			activityRef = new WeakReference<InteractiveActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			InteractiveActivity activity = activityRef.get();
			switch (msg.what) {
			// Reverses the peep: slides the strip out, restores the image padding, hides the strip
			// and allows the next peep.
			case 0:
				Animation downOutAnim = AnimationUtils.loadAnimation(activity,
						R.anim.pull_down_out);
				activity.bottomSpace.startAnimation(downOutAnim);
				activity.interactiveImage.setPadding(0, 0, 0, 0);
				activity.bottomSpace.setVisibility(View.GONE);
				activity.hintShowing = false;
				break;
			}
		}
	}

}
