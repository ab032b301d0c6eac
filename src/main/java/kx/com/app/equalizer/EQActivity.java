/*
 * Drives the equalizer screen: volume, bass and virtualizer knobs, five band seek bars, a
 * database-backed preset picker, an audio visualizer with a fullscreen popup, and ads. onCreate
 * picks a layout, loads presets, builds the views and binds EQService. Once layoutWaiter sees the
 * layout measured, it rebinds through volumeServiceConnection, which copies the service's levels
 * and on/off state into the views. User input then goes to the service through eqService, while
 * broadcasts bring back effect state, music state and media volume. The preset label, customPreset
 * and the static EQService.presetName are updated together on every preset change.
 */
package kx.com.app.equalizer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.skyill.equalizer.sound.booster.audio.control.R;

import java.util.ArrayList;
import java.util.List;

import kx.com.app.equalizer.visualizer.VisualizerView;

import net.coocent.tool.visualizer.VisualizerActivity;

import unnamed.Analytics;
import unnamed.AppInfo;
import unnamed.BarGraphRenderer;
import unnamed.EqualizerServiceBinder;
import unnamed.ExitListener;
import unnamed.FlameRenderer;
import unnamed.FlipAnimator;
import unnamed.IEqualizerService;
import unnamed.PermissionHelper;
import unnamed.Preset;
import unnamed.PresetDatabase;
import unnamed.PresetListAdapter;
import unnamed.PromotionListener;
import unnamed.PromotionManager;
import unnamed.SpectrumRenderer;
import unnamed.SystemBarHelper;
import unnamed.WaveRenderer;

/**
 * Serves as the preference listener, the single click handler for most buttons, the promotion
 * listener and the exit listener. onClick tells buttons apart by comparing the clicked view with
 * the stored fields, so every button it handles must be stored in a field before it is clicked.
 */
@SuppressLint("NewApi")
public class EQActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener, OnClickListener,PromotionListener, ExitListener{
	/**
	 * Static, so code outside this activity can read them without an instance. onCreate loads both
	 * from the default preferences, and onSharedPreferenceChanged keeps them current while the
	 * screen is open.
	 */
	public static boolean enableReverb = true;
	public static boolean autoStartOnBoot = false;
	private SharedPreferences appPrefs;
	private RotatView volumeRotat;
	private RotatView volumeThumbRotat;
	private RotatView bassRotat;
	private RotatView virtualizerRotat;
	private View eqBtn;
	private View backBtn;
	private View closeBtn;
	private View settingsBtn;
	private View fullBtn;
	private View unfullBtn;
	private View moreVisualBtn;
	private ViewAnimator viewFlipper;
	private ImageView eqOnOffBtn;
	private TextView presetTv;
	private TextView volumeTv;
	private TextView reverbTv;
	private TextView bar1BottomTv;
	private TextView bar2BottomTv;
	private TextView bar3BottomTv;
	private TextView bar4BottomTv;
	private TextView bar5BottomTv;
	private TextView bar1TopTv;
	private TextView bar2TopTv;
	private TextView bar3TopTv;
	private TextView bar4TopTv;
	private TextView bar5TopTv;
	ArcProgressView volumeLevelArc;
	private VolumeReceiver volumeReceiver;
	private View promotionLayout;
	private ImageView promotionIcon;
	private TextView promotionInfoTv;
	private Dialog payDialog;
	private Button payNegativeBtn;
	private Button payPositiveBtn;
	private ListView presetList;
	private TextView saveUserTv;
	private PresetDatabase presetDb;
	private List<Preset> presets;
	private VisualizerView visualizerView;
	private AudioManager audioManager;
	private PopupWindow presetPopup;
	private PopupWindow visualizerPopup;
	/**
	 * Tokens from EqualizerServiceBinder.bind. eqBinding belongs to the first binding made in
	 * onCreate and is released in layoutWaiter. volumeBinding belongs to the second binding and is
	 * released in onDestroy.
	 */
	private EqualizerServiceBinder.ServiceToken volumeBinding;
	private EqualizerServiceBinder.ServiceToken eqBinding;
	private SeekBar eqBar1;
	private SeekBar eqBar2;
	private SeekBar eqBar3;
	private SeekBar eqBar4;
	private SeekBar eqBar5;
	private View bar1Bg;
	private View bar2Bg;
	private View bar3Bg;
	private View bar4Bg;
	private View bar5Bg;
	ArcProgressView volumeLevelBgArc;
	ArcProgressView bassLevelArc;
	ArcProgressView bassLevelBgArc;
	ArcProgressView virtualizerLevelArc;
	ArcProgressView virtualizerLevelBgArc;
	RelativeLayout bar1Layout;
	Vibrator vibrator; 
	/**
	 * Last level seen for each knob. Volume is kept in service units. Bass and virtualizer are
	 * kept as steps 0..12, which only decide when to vibrate once per step.
	 */
	float currentVolume;
	int currentBass;
	int currentVirtualizer;
	ImageView playButton;
	SharedPreferences prefs;
	AdView adView;
	InterstitialAd interstitialAd;
	/**
	 * Read in onCreate from APP_BASE_INFOS. When true, no ads are created, so interstitialAd stays
	 * null and every interstitial check falls through to the direct action.
	 */
	private boolean noAdVersion=false;
	/**
	 * True while the current bands are labelled as the user setting rather than a stored preset.
	 * showPresetPopup reads it to decide whether the save row appears.
	 */
	boolean customPreset = false;
	/**
	 * Record whether the fullscreen/more buttons and the popup's exit button are visible. The
	 * visualizer touch and click listeners read them to decide whether a tap reveals the buttons
	 * or changes the visualizer.
	 */
	private boolean fullBtnShown = false;
	private boolean unfullBtnShown = false;
	/**
	 * Set by both service connections and cleared only when volumeServiceConnection disconnects.
	 */
	private IEqualizerService eqService = null;
	/**
	 * Raised by a preset click while it pushes the preset's bands onto the bars. It makes the bar
	 * listener skip preset matching for those programmatic moves.
	 */
	boolean suppressPresetUpdate=false;
	/**
	 * True when onCreate chose the equalizer layout. animateFlipper uses it to pick the flip
	 * direction.
	 */
	private boolean flippedLayout = false;
	private boolean vibrationEnabled = false;
	private boolean startFromNotification = false;
	private boolean startEqualizerFirst = false;
	/**
	 * adShownOnExit marks an interstitial shown from showExitAd. pendingAdAction holds the button
	 * whose action waits for the interstitial to close (eqBtn, backBtn or settingsBtn), or null
	 * when nothing waits.
	 */
	boolean adShownOnExit = false;
	View pendingAdAction = null;

	/**
	 * While true, promotionRunnable reposts itself every 10 seconds. onResume sets it and posts
	 * the first run; onPause clears it, so the chain stops after the run already queued.
	 */
	private boolean promotionRunning = false;
	private Handler hideHandler = new Handler();

	//用来启动promotion
	private Runnable promotionRunnable = new Runnable() {
		@Override
		public void run() {
			// Refreshes the promoted app's icon and text in promotionLayout, then queues the next
			// run only while promotionRunning holds.
			PromotionManager.showPlayIcon(promotionLayout, promotionIcon, promotionInfoTv);
			if(promotionRunning)
				hideHandler.postDelayed(promotionRunnable,10000);
		}
	};
	/**
	 * Request codes for RECORD_AUDIO. Code 44 is used by button taps, and a refusal under it opens
	 * an explanation dialog. Code 45 is used by onCreate and by that dialog's retry; a refusal
	 * under it is ignored, so a second refusal does not reopen the dialog.
	 */
	private static int audioPermissionRequest = 44;
	private static int audioPermissionRetry = 45;
	/**
	 * Set by onActivityResult on return from app settings (108) or VisualizerActivity (101).
	 * onResume reads them to re-link the visualizer. Only onDestroy clears them, so every later
	 * onResume repeats that re-link.
	 */
	private boolean returnedFromPermission = false;
	boolean returnedFromVisualizer = false;

	private ServiceConnection eqServiceConnection = new ServiceConnection() {
		//获取到Service
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			// Only stores the interface. The views are filled by volumeServiceConnection, which
			// layoutWaiter binds in place of this one.
			eqService = IEqualizerService.Stub.asInterface(iBinder);
		}
		@Override
		public void onServiceDisconnected(ComponentName componentName) { }
	};

	private ServiceConnection volumeServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			// Runs after layoutWaiter binds. It copies all service state into the views and only
			// at the end sets EQService.activityReady, which allows bar changes to relabel the
			// preset as user.
			eqService = IEqualizerService.Stub.asInterface(iBinder);
			if(eqService != null){
				EQService.firstConnection = false;
				try {
					// The bars run 0..30 and a band level is progress minus 15, so levels -15..15
					// fit. A band at -3 sets progress 12; a band at 15 sets progress 30. Each
					// setProgress that changes a value fires the bar listener, which sends that
					// level back to the service.
					eqBar1.setMax(30);
					eqBar2.setMax(30);
					eqBar3.setMax(30);
					eqBar4.setMax(30);
					eqBar5.setMax(30);
					eqBar1.setProgress(eqService.getBandLevel(0) + 15);
					eqBar2.setProgress(eqService.getBandLevel(1) + 15);
					eqBar3.setProgress(eqService.getBandLevel(2) + 15);
					eqBar4.setProgress(eqService.getBandLevel(3) + 15);
					eqBar5.setProgress(eqService.getBandLevel(4) + 15);
					// Read as five labels, one per bar. Fewer than five entries would throw into
					// the catch below, which skips the rest of this setup.
					String[] bandValues = eqService.getBandFrequencies();
					bar1TopTv.setText(bandValues[0]);
					bar2TopTv.setText(bandValues[1]);
					bar3TopTv.setText(bandValues[2]);
					bar4TopTv.setText(bandValues[3]);
					bar5TopTv.setText(bandValues[4]);
					// Finds the first preset whose five levels equal the service's. Each
					// non-matching preset before it writes the user label and sets customPreset; a
					// match overwrites that and ends the loop. The net result is the first match's
					// name, or the user label when none match. With an empty list the label stays
					// as it was. notifyPresetChanged is sent on every pass, so the service hears
					// each intermediate label.
					for(int index=0;index<presets.size();index++) {
						if (eqService.getBandLevel(0)!=presets.get(index).getBand1() ||
								eqService.getBandLevel(1)!=presets.get(index).getBand2() ||
								eqService.getBandLevel(2)!=presets.get(index).getBand3() ||
								eqService.getBandLevel(3)!=presets.get(index).getBand4() ||
								eqService.getBandLevel(4)!=presets.get(index).getBand5()){
							presetTv.setText(R.string.user);
							EQService.presetName = getString(R.string.user);
							if (eqService != null){
								eqService.notifyPresetChanged(true);
							}
							customPreset=true;
						}else {
							presetTv.setText(presets.get(index).getName());
							EQService.presetName = presets.get(index).getName();
							if (eqService != null){
								eqService.notifyPresetChanged(true);
							}
							customPreset=false;
							break;
						}
					}


					// get the current volume
					float f=eqService.getVolume();
					// Volume maps linearly to knob angle: startDegree plus the volume's share of
					// degreeRange. At half of maxVolume the knob sits halfway through degreeRange.
					// Zero volume parks the knob, the arc and the thumb at startDegree and
					// disables the thumb.
					if (f > 0){
						volumeRotat.setDegree(f/ EQService.maxVolume*RotatView.degreeRange+RotatView.startDegree);
						volumeThumbRotat.setDegree(f/ EQService.maxVolume*RotatView.degreeRange+RotatView.startDegree);
						volumeLevelArc.setDegree(f/ EQService.maxVolume*RotatView.degreeRange+RotatView.startDegree);
						volumeThumbRotat.setEnabled(true);
						volumeRotat.setEnabled(true);
					}else {
						volumeRotat.setDegree(RotatView.startDegree);
						volumeLevelArc.setDegree(RotatView.startDegree);
						volumeThumbRotat.setDegree(RotatView.startDegree);
						volumeThumbRotat.setEnabled(false);
					}
					// currentVolume takes the raw service value, so the volume knob listener calls
					// setVolume only when the user reaches a different integer level.
					volumeTv.setText((int) f+"");
					currentVolume=f;

					//get the current bass
					f=eqService.getBassStrength();
					// Bass and virtualizer use the same angle mapping. Their step is the
					// strength's share of the maximum times 12, truncated, so half strength gives
					// step 6.
					bassRotat.setDegree(f/EQService.maxBassStrength*RotatView.degreeRange+RotatView.startDegree);
					bassLevelArc.setDegree(f/EQService.maxBassStrength*RotatView.degreeRange+RotatView.startDegree);
					currentBass=(int) (f/ EQService.maxBassStrength*12);

					f=eqService.getVirtualizerStrength();
					virtualizerRotat.setDegree(f/EQService.maxVirtualizerStrength*RotatView.degreeRange+RotatView.startDegree);
					virtualizerLevelArc.setDegree(f/EQService.maxVirtualizerStrength*RotatView.degreeRange+RotatView.startDegree);
					currentVirtualizer=(int) (f/EQService.maxVirtualizerStrength*12);

					// When the effect is off, the bars, preset label, reverb and knobs are
					// disabled and greyed (82,82,82), and the arcs switch to their off images. The
					// other branch enables the label, knobs and reverb and restores the light
					// colours. eqStateReceiver repeats this mapping when the state later changes.
					if (!eqService.isEnabled()){
						eqBar1.setEnabled(false);
						eqBar2.setEnabled(false);
						eqBar3.setEnabled(false);
						eqBar4.setEnabled(false);
						eqBar5.setEnabled(false);
						presetTv.setEnabled(false);
						eqOnOffBtn.setImageResource(R.drawable.eq_off);
						virtualizerRotat.setEnabled(false);
						bassRotat.setEnabled(false);

						reverbTv.setEnabled(false);
						reverbTv.setTextColor(Color.rgb(82, 82, 82));

						bar1BottomTv.setTextColor(Color.rgb(82, 82, 82));
						bar2BottomTv.setTextColor(Color.rgb(82, 82, 82));
						bar3BottomTv.setTextColor(Color.rgb(82, 82, 82));
						bar4BottomTv.setTextColor(Color.rgb(82, 82, 82));
						bar5BottomTv.setTextColor(Color.rgb(82, 82, 82));
						presetTv.setTextColor(Color.rgb(82, 82, 82));
						bassLevelArc.setImageResource(R.drawable.progress_bar_bg_off);
						virtualizerLevelArc.setImageResource(R.drawable.progress_bar_bg_off);
					}else{
						presetTv.setEnabled(true);
						eqOnOffBtn.setImageResource(R.drawable.eq_on);
						virtualizerRotat.setEnabled(true);
						bassRotat.setEnabled(true);
						reverbTv.setEnabled(true);
						reverbTv.setTextColor(Color.rgb(209, 209, 209));
						presetTv.setTextColor(Color.rgb(209, 209, 209));
						bar1BottomTv.setTextColor(Color.rgb(255, 255, 255));
						bar2BottomTv.setTextColor(Color.rgb(255, 255, 255));
						bar3BottomTv.setTextColor(Color.rgb(255, 255, 255));
						bar4BottomTv.setTextColor(Color.rgb(255, 255, 255));
						bar5BottomTv.setTextColor(Color.rgb(255, 255, 255));
						bassLevelArc.setImageResource(R.drawable.progress_bar_bg_on);
						virtualizerLevelArc.setImageResource(R.drawable.progress_bar_bg_on);
					}
					// enable the reverb item
					if (enableReverb)
						reverbTv.setVisibility(View.VISIBLE);
					else
						reverbTv.setVisibility(View.GONE);

					// Links the main visualizer with 0, the same value passed as AUDIOSESSION_ID
					// to VisualizerActivity. It then reapplies the stored visualizer type without
					// advancing it.
					visualizerView.link(0);
					changeVisualizer(null);

					// auto hide the button
					if (playButton.getVisibility() == View.GONE) {
						fullBtn.setVisibility(View.VISIBLE);
						fullBtnShown = true;
						Animation animation = AnimationUtils.loadAnimation(EQActivity.this, R.anim.full_btn_show);
						fullBtn.startAnimation(animation);
						moreVisualBtn.setVisibility(View.VISIBLE);
						moreVisualBtn.startAnimation(animation);
					}
					cancelHideTimer();
					scheduleHideTimer();
				}catch (Exception e) {
					e.printStackTrace();
				}
				// Set even when a step above threw, because the catch does not return.
				EQService.activityReady=true;
			}else {
				Toast.makeText(EQActivity.this, "Connect to the service Erro, please try to restart the app.", Toast.LENGTH_LONG).show();
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			eqService = null;
		}
	};

	/**
	 * Reacts to three service broadcasts. EQ stopped closes the screen. Music state swaps the play
	 * button for the visualizer buttons. EQ state re-reads isEnabled to enable or grey the
	 * controls; that branch does nothing until a service connection has set eqService.
	 */
	private BroadcastReceiver eqStateReceiver = new BroadcastReceiver() {
		@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(EQService.ACTION_EQ_STOPPED)) {
					Toast.makeText(EQActivity.this, getString(R.string.toast_eq_stop), Toast.LENGTH_SHORT).show();
					finish();
				}else if (intent.getAction().equals(EQService.ACTION_MUSIC_STATE_CHANGED)) {
					if (playButton != null) {
						// Whether music plays is asked of AudioManager, not read from the intent.
						if (audioManager.isMusicActive()) {
							playButton.setVisibility(View.GONE);
							fullBtn.setVisibility(View.VISIBLE);
							fullBtnShown = true;
							Animation animation = AnimationUtils.loadAnimation(EQActivity.this, R.anim.full_btn_show);
							fullBtn.startAnimation(animation);
							moreVisualBtn.setVisibility(View.VISIBLE);
							moreVisualBtn.startAnimation(animation);
							cancelHideTimer();
							scheduleHideTimer();
						} else {
							playButton.setVisibility(View.VISIBLE);
						}
					}
				}else if (intent.getAction().equals(EQService.ACTION_EQ_STATE_CHANGED)) {
					if (eqService!=null) {
						try {
							if (!eqService.isEnabled()){
								eqBar1.setEnabled(false);
								eqBar2.setEnabled(false);
								eqBar3.setEnabled(false);
								eqBar4.setEnabled(false);
								eqBar5.setEnabled(false);
								presetTv.setEnabled(false);
								presetTv.setTextColor(Color.rgb(82, 82, 82));
								reverbTv.setEnabled(false);
								reverbTv.setTextColor(Color.rgb(82, 82, 82));
								eqOnOffBtn.setImageResource(R.drawable.eq_off);
								virtualizerRotat.setEnabled(false);
								bassRotat.setEnabled(false);
								bassLevelArc.setImageResource(R.drawable.progress_bar_bg_off);
								virtualizerLevelArc.setImageResource(R.drawable.progress_bar_bg_off);
								bar1BottomTv.setTextColor(Color.rgb(82, 82, 82));
								bar2BottomTv.setTextColor(Color.rgb(82, 82, 82));
								bar3BottomTv.setTextColor(Color.rgb(82, 82, 82));
								bar4BottomTv.setTextColor(Color.rgb(82, 82, 82));
								bar5BottomTv.setTextColor(Color.rgb(82, 82, 82));
							}else{
								eqBar1.setEnabled(true);
								eqBar2.setEnabled(true);
								eqBar3.setEnabled(true);
								eqBar4.setEnabled(true);
								eqBar5.setEnabled(true);
								presetTv.setEnabled(true);
								presetTv.setTextColor(Color.rgb(209, 209, 209));
								reverbTv.setEnabled(true);
								reverbTv.setTextColor(Color.rgb(209, 209, 209));
								bar1BottomTv.setTextColor(Color.rgb(255, 255, 255));
								bar2BottomTv.setTextColor(Color.rgb(255, 255, 255));
								bar3BottomTv.setTextColor(Color.rgb(255, 255, 255));
								bar4BottomTv.setTextColor(Color.rgb(255, 255, 255));
								bar5BottomTv.setTextColor(Color.rgb(255, 255, 255));
								eqOnOffBtn.setImageResource(R.drawable.eq_on);
								virtualizerRotat.setEnabled(true);
								bassRotat.setEnabled(true);
								virtualizerLevelArc.setImageResource(R.drawable.progress_bar_bg_on);
								bassLevelArc.setImageResource(R.drawable.progress_bar_bg_on);
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};

		/**
		 * A tap changes the visualizer only while its buttons are visible: in the popup when
		 * unfullBtnShown is set, on the main screen when music is playing and fullBtnShown is set.
		 * On API 23 and later without RECORD_AUDIO, the tap only requests the permission under
		 * code 44.
		 */
		private OnClickListener visualizerClickListener = new OnClickListener() {
				@Override
					public void onClick(View v) {
						try {
							// Analytics failures, including a class missing at run time, are
							// swallowed so the rest of the handler still runs.
							Analytics.onEvent(EQActivity.this, "mVisualizerListener");
						} catch (Exception e) {
						} catch (NoClassDefFoundError e) {
						}

						if (Build.VERSION.SDK_INT > 22) {
							int permission = PermissionHelper.checkSelfPermission(
									EQActivity.this,
								"android.permission.RECORD_AUDIO");
							if (permission != PackageManager.PERMISSION_GRANTED) {
								//请求权限
								PermissionHelper.requestPermissions(
									EQActivity.this,
									new String[]{"android.permission.RECORD_AUDIO"},
									audioPermissionRequest);
								return;
							}
						}

						if (visualizerPopup!=null&&visualizerPopup.isShowing()){
							if (unfullBtnShown) {
								changeVisualizer(v);
							}
						}else{
							if (playButton.getVisibility() == View.GONE&&fullBtnShown) {
								changeVisualizer(v);
							}
						}
					}
				};

		/**
		 * With buttons already showing, any touch restarts the 3 second hide countdown and returns
		 * false, so the click listener still fires. Otherwise a press reveals the hidden buttons
		 * (on the main screen when music plays, the exit button in the popup), restarts the
		 * countdown and returns true. Returning true consumes the touch, so the first tap reveals
		 * and does not change the type.
		 */
		private OnTouchListener visualizerTouchListener = new OnTouchListener() {
			@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (unfullBtnShown){
							cancelHideTimer();
							scheduleHideTimer();
							return false;
						}else if (fullBtnShown){
							cancelHideTimer();
							scheduleHideTimer();
							return false;
						}else{
							if(event.getAction() == MotionEvent.ACTION_DOWN) {
								if (playButton.getVisibility() == View.GONE && fullBtn.getVisibility() == View.GONE) {
									fullBtn.setVisibility(View.VISIBLE);
									fullBtnShown = true;
									Animation animation = AnimationUtils.loadAnimation(EQActivity.this, R.anim.full_btn_show);
									fullBtn.startAnimation(animation);
									moreVisualBtn.setVisibility(View.VISIBLE);
									moreVisualBtn.startAnimation(animation);
								}
								if (visualizerPopup != null && visualizerPopup.isShowing()) {
									if (unfullBtn.getVisibility() == View.GONE) {
										unfullBtn.setVisibility(View.VISIBLE);
										unfullBtnShown = true;
										Animation animation = AnimationUtils.loadAnimation(EQActivity.this, R.anim.full_btn_show);
										unfullBtn.startAnimation(animation);
									}
								}
								cancelHideTimer();
								scheduleHideTimer();
							}
							return true;
						}
					}
				};

		/**
		 * Message 1 is the hide timer. scheduleHideTimer posts it with a 3 second delay and
		 * cancelHideTimer removes pending ones, so calling both restarts the countdown.
		 */
		Handler uiHandler = new Handler() {
				@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
							case 1:
								hideFullButtons();
								break;
							default:
								break;
						}
						super.handleMessage(msg);
					}
				};

		/**
		 * Only used to poll layoutWaiter until the layout is measured.
		 */
		Handler layoutHandler = new Handler();


		/**
		 * Builds the fullscreen visualizer popup but does not show it; onClick calls
		 * showAtLocation right after. The main screen's visualizer is released before the popup's
		 * own view is linked and given the same listeners. Dismissing the popup reverses this by
		 * releasing the popup's view and re-linking the one in the activity layout.
		 */
		private void showVisualizerPopup() {
				visualizerPopup = null;

				LayoutInflater layoutInflater = getLayoutInflater();
				View root = layoutInflater.inflate(R.layout.visualizer_popwindow, null);
				if (visualizerView != null) {
										visualizerView.release();
										visualizerView = null;
								}

				visualizerView = (VisualizerView) root.findViewById(R.id.visualizer);
				visualizerView.link(0);
				changeVisualizer(null);

				visualizerView.setOnClickListener(visualizerClickListener);
				visualizerView.setOnTouchListener(visualizerTouchListener);

				unfullBtn=root.findViewById(R.id.unfull);
				unfullBtn.setOnClickListener(this);

					// The exit button starts visible, and restarting the hide timer makes it fade
					// after 3 seconds.
					unfullBtn.setVisibility(View.VISIBLE);
					unfullBtnShown = true;
					Animation animation = AnimationUtils.loadAnimation(EQActivity.this, R.anim.full_btn_show);
					unfullBtn.startAnimation(animation);

				cancelHideTimer();
				scheduleHideTimer();

				visualizerPopup=new PopupWindow(root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				visualizerPopup.setOutsideTouchable(true);
				// A background drawable together with outside touch and focus lets a touch outside
				// the popup or the back key dismiss it, which runs the dismiss listener below.
				visualizerPopup.setBackgroundDrawable(new BitmapDrawable());
				visualizerPopup.setFocusable(true);

				visualizerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						if (visualizerView != null) {
							visualizerView.release();
							visualizerView = null;
						}
						visualizerView = (VisualizerView) findViewById(R.id.visualizer);
						visualizerView.link(0);
						changeVisualizer(null);

						visualizerView.setOnClickListener(visualizerClickListener);
						visualizerView.setOnTouchListener(visualizerTouchListener);

						unfullBtnShown=false;
					}
				});

				visualizerPopup.setAnimationStyle(R.style.popwin_anim_style1);
		}

		/**
		 * Rebuilds the preset popup on each call and reloads presets from the database, so saves,
		 * renames and deletes since the last call appear. The reload also replaces the list the
		 * bar listeners and the connection match against. The popup is as wide as presetTv's
		 * measured width; the caller shows it.
		 */
		private void showPresetPopup() {
				presetPopup = null;
				presets = presetDb.getPresets();


				LayoutInflater layoutInflater = getLayoutInflater();
				View root = layoutInflater.inflate(R.layout.preset_list_layout, null);
				presetList = (ListView) root.findViewById(R.id.preset_list);

				saveUserTv = (TextView) root.findViewById(R.id.save_user);
				saveUserTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (presetPopup.isShowing()){
							presetPopup.dismiss();
						}


						final Dialog saveDialog = new Dialog(EQActivity.this);
						saveDialog.show();
						saveDialog.setCanceledOnTouchOutside(false);
						Window window = saveDialog.getWindow();

						window.setBackgroundDrawable(new ColorDrawable(0));
								View dialogView = LayoutInflater.from(EQActivity.this).inflate(R.layout.save_preset, null);
								window.setContentView(dialogView);

								final EditText nameEdit = (EditText) dialogView.findViewById(R.id.rename_etv);

								nameEdit.requestFocus();
								InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								inputMethodManager.showSoftInput(nameEdit,InputMethodManager.SHOW_FORCED);
								inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY );

								dialogView.findViewById(R.id.save).setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
												// Band levels are read back from the bottom text
												// views, which the bar listener keeps at progress
												// minus 15, so a bar at progress 20 stores 5. An
												// empty name only shows a hint toast and keeps the
												// dialog open.
												if (!nameEdit.getText().toString().equals("")) {
														Preset preset = new Preset();
														preset.setName(nameEdit.getText().toString());
														preset.setBand1(Integer.parseInt(bar1BottomTv.getText().toString()));
														preset.setBand2(Integer.parseInt(bar2BottomTv.getText().toString()));
														preset.setBand3(Integer.parseInt(bar3BottomTv.getText().toString()));
														preset.setBand4(Integer.parseInt(bar4BottomTv.getText().toString()));
														preset.setBand5(Integer.parseInt(bar5BottomTv.getText().toString()));
														try {
															// A failing insert lands in the catch. A message
															// starting with UNIQUE opens the replace dialog; any
															// other failure leaves the save dialog open with no
															// message.
															presetDb.insert(preset);
															presetTv.setText(nameEdit.getText().toString());
															EQService.presetName=nameEdit.getText().toString();
															if (eqService != null){
																eqService.notifyPresetChanged(true);
															}
															customPreset=false;
															InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
															if (inputMethodManager.isActive()) {
																inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
															}
															saveDialog.dismiss();
														} catch (Exception e) {							
															if (e.getMessage() != null && e.getMessage().startsWith("UNIQUE")){
																final Dialog dialog = new Dialog(EQActivity.this);
																dialog.show();
																dialog.setCanceledOnTouchOutside(false);
																Window window = dialog.getWindow();
																window.setBackgroundDrawable(new ColorDrawable(0));
																View replaceView = LayoutInflater.from(EQActivity.this).inflate(R.layout.replace_preset, null);
																window.setContentView(replaceView);
																final View view=replaceView.findViewById(R.id.replace);
																view.setOnClickListener(new OnClickListener() {
																	@Override
																	public void onClick(View v) {
																		// Replace rebuilds the preset from the current bars,
																		// passes it with the entered name to update,
																		// relabels presetTv and closes both dialogs.
																		Preset preset = new Preset();
																		preset.setName(nameEdit.getText().toString());
																		preset.setBand1(Integer.parseInt(bar1BottomTv.getText().toString()));
																		preset.setBand2(Integer.parseInt(bar2BottomTv.getText().toString()));
																		preset.setBand3(Integer.parseInt(bar3BottomTv.getText().toString()));
																		preset.setBand4(Integer.parseInt(bar4BottomTv.getText().toString()));
																		preset.setBand5(Integer.parseInt(bar5BottomTv.getText().toString()));
																		presetDb.update(preset, nameEdit.getText().toString());
																		presetTv.setText(nameEdit.getText().toString());
																		EQService.presetName=nameEdit.getText().toString();
																		try {
																			if (eqService != null){
																				eqService.notifyPresetChanged(true);
																			}
																		} catch (RemoteException e) {
																		}
																		customPreset=false;
																		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
																		if (inputMethodManager.isActive()) {
																			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
																		}
																		dialog.dismiss();
																		saveDialog.dismiss();
																	}
																});

																replaceView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
																	@Override
																	public void onClick(View v) {
																		dialog.cancel();
																	}
																});

															}
														}
												} else {
														Toast.makeText(EQActivity.this, getString(R.string.enter_preset_name_hint), Toast.LENGTH_SHORT).show();
												}
											}
									});

								dialogView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
												InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
												if (inputMethodManager.isActive()) {
													inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
												}
												saveDialog.dismiss();
											}
									});
							}
					});





				// saving is offered only for a custom (user) setting
				if(customPreset) {
					saveUserTv.setVisibility(View.VISIBLE);
				}else {
					saveUserTv.setVisibility(View.GONE);
				}



				PresetListAdapter presetListAdapter = new PresetListAdapter(this, presets);
				presetList.setAdapter(presetListAdapter);
				presetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
						// The label and EQService.presetName change first, then each band is
						// applied. suppressPresetUpdate stays raised across all five bands so the
						// bar listeners do not relabel midway, and the finally block clears it
						// even if a remote call throws. A bar already at its target progress fires
						// no listener, so the direct setBandLevel call is what applies that band.
						suppressPresetUpdate=true;
						presetTv.setText(presets.get(i).getName());
						EQService.presetName=presets.get(i).getName();
						customPreset=false;
						if (presetPopup.isShowing()){
							presetPopup.dismiss();
						}
						try {
							if (eqService != null){
								eqService.notifyPresetChanged(true);
							}
							// Each band is sent to the service, while bound, and also set on its
							// bar. The bar's own listener repeats the same level.
							SeekBar[] eqBars = {eqBar1, eqBar2, eqBar3, eqBar4, eqBar5};
							TextView[] eqTvs = {bar1BottomTv, bar2BottomTv, bar3BottomTv, bar4BottomTv, bar5BottomTv};

							if (eqService != null) eqService.setBandLevel(0, presets.get(i).getBand1());
							eqBars[0].setProgress(presets.get(i).getBand1() + 15);
							eqTvs[0].setText(presets.get(i).getBand1()+"");

							if (eqService != null) eqService.setBandLevel(1, presets.get(i).getBand2());
							eqBars[1].setProgress(presets.get(i).getBand2() + 15);
							eqTvs[1].setText(presets.get(i).getBand2()+"");

							if (eqService != null) eqService.setBandLevel(2, presets.get(i).getBand3());
							eqBars[2].setProgress(presets.get(i).getBand3() + 15);
							eqTvs[2].setText(presets.get(i).getBand3()+"");

							if (eqService != null) eqService.setBandLevel(3, presets.get(i).getBand4());
							eqBars[3].setProgress(presets.get(i).getBand4() + 15);
							eqTvs[3].setText(presets.get(i).getBand4()+"");

							if (eqService != null) eqService.setBandLevel(4, presets.get(i).getBand5());
							eqBars[4].setProgress(presets.get(i).getBand5() + 15);
							eqTvs[4].setText(presets.get(i).getBand5()+"");

						} catch (RemoteException e) {
							e.printStackTrace();
						} finally {
							suppressPresetUpdate=false;
						}

					}
				});
				presetList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
						// Long press vibrates for 30 ms when enabled, closes the popup and opens
						// the edit dialog for preset i, prefilled with its name.
						if (vibrationEnabled)
						vibrator.vibrate(new long[]{0,30},-1);

						if (presetPopup.isShowing()){
							presetPopup.dismiss();
						}
						final Dialog editDialog = new Dialog(EQActivity.this);
						editDialog.show();
						editDialog.setCanceledOnTouchOutside(false);
						Window window = editDialog.getWindow();

						window.setBackgroundDrawable(new ColorDrawable(0));
						View v = LayoutInflater.from(EQActivity.this).inflate(R.layout.edit_preset, null);
						window.setContentView(v);

						final EditText nameEdit = (EditText) v.findViewById(R.id.rename_etv);
						nameEdit.setText(presets.get(i).getName());

						nameEdit.requestFocus();
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.showSoftInput(nameEdit,InputMethodManager.SHOW_FORCED);
						inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY );


						v.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Deleting the preset that presetTv currently shows drops the
								// label back to user and sets customPreset. The in-memory presets
								// list is left as is; the next showPresetPopup reloads it.
								presetDb.delete(presets.get(i));
								if (presetTv.getText().equals(presets.get(i).getName())) {
									presetTv.setText(R.string.user);
									EQService.presetName=getString(R.string.user);
									if (eqService != null){
										try {
											eqService.notifyPresetChanged(true);
										} catch (RemoteException e) {
										}
									}
									customPreset=true;
								}
								InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
								if (inputMethodManager.isActive()) {
									inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
								}
								editDialog.dismiss();
							}
						});

						v.findViewById(R.id.save).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Rename updates the stored preset under the new name. presetTv
								// follows only if it showed the old name. A duplicate name,
								// reported by a message starting with UNIQUE, shows a toast and
								// keeps the dialog open.
								if (!nameEdit.getText().toString().equals("")) {
									try {
										presetDb.update(presets.get(i), nameEdit.getText().toString());
										if (presetTv.getText().equals(presets.get(i).getName())) {
											presetTv.setText(nameEdit.getText().toString());
											EQService.presetName=nameEdit.getText().toString();
											if (eqService != null){
												eqService.notifyPresetChanged(true);	
											}
											customPreset=false;
										}
											InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
											if (inputMethodManager.isActive()) {
												inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
											}
											editDialog.dismiss();								
									} catch (Exception e) {
										if (e.getMessage() != null && e.getMessage().startsWith("UNIQUE")) {
											Toast.makeText(EQActivity.this, getString(R.string.toast_isHavePreset), Toast.LENGTH_SHORT).show();
										}
									}
								} else {
									Toast.makeText(EQActivity.this, getString(R.string.enter_preset_name_hint), Toast.LENGTH_SHORT).show();
								}

							}
						});

						v.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
								if (inputMethodManager.isActive()) {
									inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
								}
								editDialog.dismiss();
							}
						});

						return false;
					}
				});

				presetPopup = new PopupWindow(root, presetTv.getWidth(), LayoutParams.WRAP_CONTENT);
				presetPopup.setOutsideTouchable(true);
				presetPopup.setBackgroundDrawable(new BitmapDrawable());
				presetPopup.setFocusable(true);

				presetPopup.setAnimationStyle(R.style.popwin_anim_style);

		}


		/**
		 * The reverb label does not set any effect. It opens a dialog whose two buttons are
		 * handled by identity in onClick: the positive one opens the store listing, the negative
		 * one closes the dialog.
		 */
		private void showReverbDialog() {
				payDialog = new Dialog(this);
				payDialog.show();
				payDialog.setCanceledOnTouchOutside(false);
				Window window = payDialog.getWindow();
				window.setBackgroundDrawable(new ColorDrawable(0));
				View v = LayoutInflater.from(this).inflate(R.layout.get_pay, null);
				window.setContentView(v);
				payNegativeBtn=(Button) v.findViewById(R.id.negativeButton);
				payPositiveBtn=(Button) v.findViewById(R.id.positiveButton);
				payNegativeBtn.setOnClickListener(this);
				payPositiveBtn.setOnClickListener(this);
		}

		/**
		 * Each apply method adds one renderer to visualizerView. changeVisualizer, the only
		 * caller, clears the renderers first, so one renderer is active after each switch.
		 */
		private void applyBarVisualizer() {

			Paint paint = new Paint();
			paint.setStrokeWidth(3f);
			paint.setAntiAlias(true);
			paint.setColor(Color.rgb(0, 252, 255));
			BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(3, paint, true);
			visualizerView.addRenderer(barGraphRendererBottom);
		}

		private void applyGlowVisualizer(){
			Paint originalPaint = new Paint();
			originalPaint.setStrokeWidth(8f);
			originalPaint.setAntiAlias(true);
			// LIGHTEN keeps the brighter of the new and the existing pixel, so overlapping
			// spectrum strokes never darken one another.
			originalPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
			originalPaint.setColor(Color.argb(255,222,92,143));
			SpectrumRenderer spectrumRenderer = new SpectrumRenderer(originalPaint, 32, true);
			visualizerView.addRenderer(spectrumRenderer);
	}

		private void applyFlameVisualizer(){
			Paint flamePaint = new Paint();
			flamePaint.setStrokeWidth(3f);
			flamePaint.setAntiAlias(true);
			flamePaint.setColor(Color.argb(255,222,92,143));
			FlameRenderer flameRenderer = new FlameRenderer(flamePaint, true);
			visualizerView.addRenderer(flameRenderer);

		}

		private void applyWaveVisualizer(){
			Paint wavePaint = new Paint();
			wavePaint.setStrokeWidth(1f);
			wavePaint.setAntiAlias(true);
			// 透明度
			wavePaint.setColor(Color.argb(88, 0, 128, 255));

			Paint linePaint = new Paint();
			linePaint.setStrokeWidth(5f);
			linePaint.setAntiAlias(true);
			linePaint.setColor(Color.argb(188, 255, 255, 255));

			WaveRenderer waveRenderer = new WaveRenderer(wavePaint, linePaint, true);
			visualizerView.addRenderer(waveRenderer);

		}
		/**
		 * Run by the hide timer. It hides the fullscreen and more buttons with the dismiss
		 * animation, and hides the popup's exit button while the popup shows. The shown flags are
		 * cleared, so the next touch on the visualizer reveals the buttons again instead of
		 * changing the type.
		 */
		private void hideFullButtons() {
		    if (fullBtn.getVisibility() == View.VISIBLE) {
				Animation animation = AnimationUtils.loadAnimation(EQActivity.this, R.anim.full_btn_dismis);
				fullBtn.startAnimation(animation);
				fullBtn.setVisibility(View.GONE);
				moreVisualBtn.setVisibility(View.GONE);
				moreVisualBtn.startAnimation(animation);
				fullBtnShown = false;
		    }

		    if (visualizerPopup!=null&&visualizerPopup.isShowing()){
				if (unfullBtn.getVisibility() == View.VISIBLE) {
				    Animation animation = AnimationUtils.loadAnimation(EQActivity.this, R.anim.full_btn_dismis);
				    unfullBtn.startAnimation(animation);
				    unfullBtn.setVisibility(View.GONE);
				    unfullBtnShown = false;
				}
		    }

		}



		/**
		 * Looks up the views and wires their listeners. It runs from onCreate after setContentView
		 * and after presets is loaded, because the views exist only once a layout is set and the
		 * bar listeners read presets.
		 */
		public void initViews() {
				// initView
				promotionLayout = findViewById(R.id.promotion_play_icon_layout);
				promotionIcon = (ImageView) findViewById(R.id.promotion_play_icon_layout_icon);
				promotionInfoTv = (TextView) findViewById(R.id.promotion_play_icon_layout_app_info);
				vibrator=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

				viewFlipper = (ViewAnimator) findViewById(R.id.viewFlipper);

				playButton=(ImageView) findViewById(R.id.play);
				playButton.setOnClickListener(this);

				eqBtn = findViewById(R.id.eq_btn);
				eqBtn.setOnClickListener(this);

				reverbTv = (TextView) findViewById(R.id.reverb);
				reverbTv.setOnClickListener(this);

				settingsBtn = findViewById(R.id.settings_btn);
				settingsBtn.setOnClickListener(this);

				fullBtn = findViewById(R.id.full);
				fullBtn.setOnClickListener(this);

				moreVisualBtn = findViewById(R.id.moreVisualBtn);
				moreVisualBtn.setOnClickListener(this);

				// A tap on the visualizer area only asks for RECORD_AUDIO on API 23 and later when
				// it is missing. A grant re-links the visualizer in onRequestPermissionsResult.
				findViewById(R.id.visualizer_layout).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (Build.VERSION.SDK_INT > 22) {
							int permission = PermissionHelper.checkSelfPermission(
									EQActivity.this,
									"android.permission.RECORD_AUDIO");
							if (permission != PackageManager.PERMISSION_GRANTED) {
								//请求权限
								PermissionHelper.requestPermissions(
										EQActivity.this,
										new String[]{"android.permission.RECORD_AUDIO"},
										audioPermissionRequest);
								return;
							}
						}
					}


				});

				closeBtn = findViewById(R.id.close_btn);
				closeBtn.setOnClickListener(this);
				closeBtn.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Long press stops the equalizer: it sends ACTION_STOP to EQService,
						// closes the screen and shows a toast. Returning true keeps the
						// short-click exit path from also running.
						startService(new Intent(EQActivity.this, EQService.class).setAction(EQService.ACTION_STOP));
						if (vibrationEnabled)
						vibrator.vibrate(new long[]{0,30},-1);

						finish();
						Toast.makeText(EQActivity.this, getString(R.string.toast_eq_stop), Toast.LENGTH_SHORT).show();
						return true;
					}
				});
				visualizerView=(VisualizerView) findViewById(R.id.visualizer);

				backBtn = findViewById(R.id.back_btn);
				backBtn.setOnClickListener(this);

				presetTv = (TextView) findViewById(R.id.preset_tv);
				presetTv.setOnClickListener(this);

				volumeTv = (TextView) findViewById(R.id.volume_tv);

				eqOnOffBtn = (ImageView) findViewById(R.id.eq_off_on_btn);
				eqOnOffBtn.setOnClickListener(this);

				bassRotat = (RotatView) findViewById(R.id.bassRotatView);
				bassRotat.setOnChangeListener(new RotatView.OnChangeListener() {
					@Override
					public void onChange(float degree) {
						try {
							// getFraction() is how far the knob is turned, 0..1. 0.5
							// gives level 6 of 12, and each level change vibrates once.
							int currentBassLevel=(int)(bassRotat.getFraction()*12);
							if (currentBass!=currentBassLevel) {
								if (vibrationEnabled)
								vibrator.vibrate(new long[]{0,15},-1);
								currentBass=currentBassLevel;
							}

							// The strength sent is the fraction of maxBassStrength, truncated, and
							// the arc copies the knob's angle. A second vibration fires whenever
							// the truncated angle is a multiple of 22, such as 44 or 66,
							// independent of the step count.
							eqService.setBassStrength((int) (bassRotat.getFraction() * EQService.maxBassStrength));
							bassLevelArc.setDegree(bassRotat.getDegree());

							if ((int) bassRotat.getDegree() % 22 == 0&&vibrationEnabled) {
								vibrator.vibrate(new long[]{0,15},-1);
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				});

				volumeRotat = (RotatView) findViewById(R.id.myRotatView);
				volumeRotat.setOnChangeListener(new RotatView.OnChangeListener() {
					@Override
					public void onChange(float degree) {
						try {
							// The volume level is the knob fraction times maxVolume, truncated, so
							// several angles share one level. setVolume, the vibration and the
							// text update fire only when that level changes. The thumb is enabled
							// only above startDegree, and the arc, thumb and knob all take the
							// reported degree so they stay aligned.
							int currentLevel = (int) (volumeRotat.getFraction() * EQService.maxVolume);
							if (currentVolume != currentLevel) {
								eqService.setVolume(currentLevel);
								if (vibrationEnabled)
								vibrator.vibrate(new long[]{0,15},-1);
								volumeTv.setText(currentLevel + "");
								currentVolume = currentLevel;
							}
							if (degree > RotatView.startDegree) {
								volumeThumbRotat.setEnabled(true);
							} else {
								volumeThumbRotat.setEnabled(false);
							}

							volumeLevelArc.setDegree(degree);
							volumeThumbRotat.setDegree(degree);
							volumeRotat.setDegree(degree);

						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				});

				volumeThumbRotat = (RotatView) findViewById(R.id.volume_thumb);

				virtualizerRotat = (RotatView) findViewById(R.id.virtualizerRotatView);
				virtualizerRotat.setOnChangeListener(new RotatView.OnChangeListener() {
					@Override
					public void onChange(float degree) {
						try {
							// Same stepping as the bass knob: the fraction times 12 gives the
							// vibration step, and the fraction times maxVirtualizerStrength gives
							// the value sent.
							int currentVirtualizerLevel=(int)(virtualizerRotat.getFraction()*12);
							if (currentVirtualizer!=currentVirtualizerLevel) {
								if (vibrationEnabled)
								vibrator.vibrate(new long[]{0,15},-1);
								currentVirtualizer=currentVirtualizerLevel;
							}

							eqService.setVirtualizerStrength((int) (virtualizerRotat.getFraction() * EQService.maxVirtualizerStrength));
							virtualizerLevelArc.setDegree(virtualizerRotat.getDegree());

							if ((int) virtualizerRotat.getDegree() % 22 == 0&&vibrationEnabled) {
								vibrator.vibrate(new long[]{0,15},-1);
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				});

				visualizerView.setOnClickListener(visualizerClickListener);
				visualizerView.setOnTouchListener(visualizerTouchListener);

				volumeLevelArc = (ArcProgressView) findViewById(R.id.volume_level);
				volumeLevelArc.setImageResource(R.drawable.volume_level);

				volumeLevelBgArc = (ArcProgressView) findViewById(R.id.volume_level_bg);
				volumeLevelBgArc.setImageResource(R.drawable.volume_level_defalt);
				volumeLevelBgArc.setDegree(360);

				bassLevelBgArc = (ArcProgressView) findViewById(R.id.bassboot_level_bg);
				bassLevelBgArc.setImageResource(R.drawable.progress_bar_bg);
				bassLevelBgArc.setDegree(360);

				virtualizerLevelBgArc = (ArcProgressView) findViewById(R.id.virtualizer_level_bg);
				virtualizerLevelBgArc.setImageResource(R.drawable.progress_bar_bg);
				virtualizerLevelBgArc.setDegree(360);

				bassLevelArc = (ArcProgressView) findViewById(R.id.bassboot_level);
				virtualizerLevelArc = (ArcProgressView) findViewById(R.id.virtualizer_level);

				eqBar1 = (SeekBar) findViewById(R.id.eq_bar1);
				eqBar2 = (SeekBar) findViewById(R.id.eq_bar2);
				eqBar3 = (SeekBar) findViewById(R.id.eq_bar3);
				eqBar4 = (SeekBar) findViewById(R.id.eq_bar4);
				eqBar5 = (SeekBar) findViewById(R.id.eq_bar5);

				bar1Bg = findViewById(R.id.bar1_bg);
				bar2Bg = findViewById(R.id.bar2_bg);
				bar3Bg = findViewById(R.id.bar3_bg);
				bar4Bg = findViewById(R.id.bar4_bg);
				bar5Bg = findViewById(R.id.bar5_bg);

				bar1Layout = (RelativeLayout) findViewById(R.id.bar1_layout);

				bar1BottomTv = (TextView) findViewById(R.id.bar1_bottom_tv);
				bar2BottomTv = (TextView) findViewById(R.id.bar2_bottom_tv);
				bar3BottomTv = (TextView) findViewById(R.id.bar3_bottom_tv);
				bar4BottomTv = (TextView) findViewById(R.id.bar4_bottom_tv);
				bar5BottomTv = (TextView) findViewById(R.id.bar5_bottom_tv);

				bar1TopTv = (TextView) findViewById(R.id.bar1_top_tv);
				bar2TopTv = (TextView) findViewById(R.id.bar2_top_tv);
				bar3TopTv = (TextView) findViewById(R.id.bar3_top_tv);
				bar4TopTv = (TextView) findViewById(R.id.bar4_top_tv);
				bar5TopTv = (TextView) findViewById(R.id.bar5_top_tv);


				// the volume thumb only follows the knob and takes no touches itself
				volumeThumbRotat.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
								return true;
							}
					});

				// each bar sets its band and looks for a matching preset
				SeekBar[] eqBars = {eqBar1, eqBar2, eqBar3, eqBar4, eqBar5};
				TextView[] eqTvs = {bar1BottomTv, bar2BottomTv, bar3BottomTv, bar4BottomTv, bar5BottomTv};
				for (int i = 0; i < eqBars.length; i++) {
						// Copied into a final local, so each anonymous listener keeps its own band
						// index 0..4.
						final int barIndex = i;
						eqBars[barIndex].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
								@Override
								public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
										try {
												// Every progress, the bottom (band level -15)
												// included, goes to the service and is matched
												// against the presets.
												if (eqService != null) {
														eqService.setBandLevel(barIndex, progress - 15);

														// The first preset whose five levels equal the
														// service's wins and ends the loop. A non-match
														// before it sets the user label only when
														// EQService.activityReady is set, which happens
														// after volumeServiceConnection finishes its setup.
														// Before binding, eqService is null, so a bar move
														// only updates its text.
														if (!suppressPresetUpdate) {
															for (int index = 0; index < presets.size(); index++) {
																if (eqService.getBandLevel(0) == presets.get(index).getBand1() &&
																		eqService.getBandLevel(1) == presets.get(index).getBand2() &&
																		eqService.getBandLevel(2) == presets.get(index).getBand3() &&
																		eqService.getBandLevel(3) == presets.get(index).getBand4() &&
																		eqService.getBandLevel(4) == presets.get(index).getBand5()) {
																	presetTv.setText(presets.get(index).getName());
																	EQService.presetName = presets.get(index).getName();

																	if (eqService != null) {
																		eqService.notifyPresetChanged(true);
																	}

																	customPreset=false;
																	break;
																} else {
																	// your custom preset
																	if (EQService.activityReady) {
																		presetTv.setText(R.string.user);
																		EQService.presetName = getString(R.string.user);
																		if (eqService != null) {
																			eqService.notifyPresetChanged(true);
																		}
																		customPreset=true;
																	}
																}
															}
														}
												}

												// The bottom text is updated even without a service.
												// The save flows parse it with Integer.parseInt, so
												// it has to stay a plain integer.
												eqTvs[barIndex].setText(progress - 15 + "");
												if (vibrationEnabled)
												vibrator.vibrate(new long[]{0,15},-1);
										} catch (RemoteException e) {
												e.printStackTrace();
										}
								}
								@Override
								public void onStartTrackingTouch(SeekBar seekBar) {
								}
								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {
								}
							});
				}
		}

		@Override
		public void onEffectsUpdated(ArrayList<AppInfo> effects) {
			if (!noAdVersion){
				PromotionManager.setApps(effects);
				PromotionManager.notifyAppsLoaded();
			}

		}


public void cancelHideTimer() {
		uiHandler.removeMessages(1);
}

public void scheduleHideTimer() {
		uiHandler.sendEmptyMessageDelayed(1, 3000);
}

/**
 * Applies EQService.visualizerType to visualizerView; a non-null view, meaning a click, advances
 * the type first. The type lives in a static on EQService, so it survives the swaps between the
 * main view, the popup and re-links. Nothing happens while visualizerView is null, for example
 * after moreVisualBtn released it.
 */
public void changeVisualizer(View v){
	if (visualizerView!= null){
		if (v!=null )
		{
			// The type cycles 0→1→2→3→0 on each click. With v == null the current type is just
			// reapplied.
			EQService.visualizerType = (EQService.visualizerType + 1) % 4;
		}
		switch (EQService.visualizerType) {
		case 0:
			visualizerView.clearRenderers();
			applyBarVisualizer();
			break;
		case 1:
			visualizerView.clearRenderers();
			applyGlowVisualizer();
		break;
		case 2:
			visualizerView.clearRenderers();
			applyWaveVisualizer();
				break;
		case 3:
			visualizerView.clearRenderers();
			applyFlameVisualizer();
				break;
		}
	}
}

@Override
public void showExitAd() {
		// With a loaded interstitial, it is shown, and adShownOnExit routes its close to
		// PromotionManager.onExitAdClosed. Without one, the screen finishes at once.
		adShownOnExit = true;
		if(interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();
		}
		else {
				finish();
		}
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 101 returns from VisualizerActivity and code 108 from the app settings screen. Both
		// only set flags that onResume acts on; the result code is not read.
		if (requestCode == 101) {
				returnedFromVisualizer = true;
		}
		if(requestCode == 108) {
				returnedFromPermission = true;
		}
}

// handle back button
@Override
public void onBackPressed() {
		// Back does not finish directly; the exit is handed to the promotion exit dialog.
		PromotionManager.showExitDialog(true);

}
@Override
public void onClick(View v) {
	// Buttons guarded by an interstitial show it when loaded and record pendingAdAction;
	// onAdClosed, set up in onCreate, later runs the flip or opens settings. The on/off and popup
	// exit buttons show the ad with no pending action and act at once.
	if (v == payNegativeBtn) {
		payDialog.cancel();
	}
	else if (v == payPositiveBtn) {
		payDialog.cancel();
		try {
			// Tries the store app's launch intent, turned into a view intent for the store URI. If
			// that app is missing, getLaunchIntentForPackage returns null, the chained call
			// throws, and the catch falls back to a plain view intent for the same URI.
			Uri uri = Uri
					.parse("market://details?id=com.skyill.equalizer.sound.booster.audio.control.pro");
			Intent it = getPackageManager()
					.getLaunchIntentForPackage("com.android.vending")
					.setAction(Intent.ACTION_VIEW);
			it.setData(uri);
			startActivity(it);
		} catch (Exception e) {
			Uri uri = Uri
					.parse("market://details?id=com.skyill.equalizer.sound.booster.audio.control.pro");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
		try {
			Analytics.onEvent(this, "getpay");
		} catch (Exception e) {
		} catch (NoClassDefFoundError e) {
		}
	}else
	if(v==eqBtn){
		try {
			Analytics.onEvent(this, "eq_btn");
		} catch (Exception e) {
		} catch (NoClassDefFoundError e) {
		}
		if (interstitialAd != null && interstitialAd.isLoaded()){
			interstitialAd.show();
			pendingAdAction = eqBtn;
		}
		else { animateFlipper(); }
}else if(v==settingsBtn){
	try {
		Analytics.onEvent(this, "settings1");
	} catch (Exception e) {
	} catch (NoClassDefFoundError e) {
	}
	    if (interstitialAd != null && interstitialAd
	.isLoaded()) {
	interstitialAd.show();
	pendingAdAction = settingsBtn;
			} else { startActivity(new Intent(this, SettingsActivity.class)); }
	}else if(v==closeBtn) {
	try {
		Analytics.onEvent(this, "close_btn");
	} catch (Exception e) {
	} catch (NoClassDefFoundError e) {
	}

	onBackPressed();

	}else if (v==fullBtn) {
		// On API 23 and later without RECORD_AUDIO, the tap only requests it. Otherwise, on API 21
		// and later the window switches to black system bars, and then the fullscreen popup is
		// built and shown centred.
		if (Build.VERSION.SDK_INT > 22) {
			int permission = PermissionHelper.checkSelfPermission(
					EQActivity.this,
					"android.permission.RECORD_AUDIO");
			if (permission != PackageManager.PERMISSION_GRANTED) {
				//请求权限
				PermissionHelper.requestPermissions(
						EQActivity.this,
						new String[]{"android.permission.RECORD_AUDIO"},
						audioPermissionRequest);
				return;
			}
		}

		if (Build.VERSION.SDK_INT >= 21) {
			SystemBarHelper.setupFullscreenSystemBars(EQActivity.this);
			Window window=getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION|WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.BLACK);
			window.setNavigationBarColor(Color.BLACK);
		}
		try {
			Analytics.onEvent(this, "fullscreen");
		} catch (Exception e) {
		} catch (NoClassDefFoundError e) {
		}
		showVisualizerPopup();
		visualizerPopup.showAtLocation(closeBtn, Gravity.CENTER,0, 0);

		}else if (v==moreVisualBtn) {
		if (Build.VERSION.SDK_INT > 22) {
			int permission = PermissionHelper.checkSelfPermission(
					EQActivity.this,
					"android.permission.RECORD_AUDIO");
			if (permission != PackageManager.PERMISSION_GRANTED) {
				//请求权限
				PermissionHelper.requestPermissions(
						EQActivity.this,
						new String[]{"android.permission.RECORD_AUDIO"},
						audioPermissionRequest);
				return;
			}
		}
		// The main visualizer is released before VisualizerActivity starts. It stays null until
		// onResume re-links it 1.5 seconds after the result with request code 101 comes back.
		if (visualizerView!=null){
			visualizerView.release();
			visualizerView=null;
		}
		Intent intent =new Intent(EQActivity.this,VisualizerActivity.class);
		intent.putExtra("AUDIOSESSION_ID", 0);
		startActivityForResult(intent, 101);
		}else if (v==unfullBtn){
		if (interstitialAd != null && interstitialAd
				.isLoaded()) {
			interstitialAd.show();
			pendingAdAction = null;
		}
		// Dismissing the popup runs its dismiss listener, which re-links the main visualizer.
		if (visualizerPopup.isShowing()) {
		visualizerPopup.dismiss();
		unfullBtnShown=false;
		}

	}else if(v==backBtn) {
		try {
			Analytics.onEvent(this, "back_btn");
		} catch (Exception e) {
		} catch (NoClassDefFoundError e) {
		}
		if (interstitialAd != null && interstitialAd
				.isLoaded()) {
			interstitialAd.show();
			pendingAdAction = backBtn;
		}
		else { animateFlipper(); }
	} else if(v==eqOnOffBtn) {
		try {
			Analytics.onEvent(this, "eq_off_on_btn");
		} catch (Exception e) {
		} catch (NoClassDefFoundError e) {
		}
		if (interstitialAd != null && interstitialAd
				.isLoaded()) {
			interstitialAd.show();
			pendingAdAction = null;
		}
		// Only asks the service to flip its state. No view changes here; eqStateReceiver updates
		// the controls when ACTION_EQ_STATE_CHANGED arrives.
		try {
			boolean on = eqService.isEnabled();
			eqService.setEnabled(!on);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}	else if(v == presetTv){
		try {
			Analytics.onEvent(this, "preset_tv");
		} catch (Exception e) {
		} catch (NoClassDefFoundError e) {
		}
		// The popup is rebuilt on each tap and then dropped under presetTv.
		showPresetPopup();
				if (presetPopup.isShowing())
						presetPopup.dismiss();
				else
						presetPopup.showAsDropDown(v, 0, 0);
		}else if(v == reverbTv){
		try {
			Analytics.onEvent(this, "reverb_tv");
		} catch (Exception e) {
		} catch (NoClassDefFoundError e) {
		}

		showReverbDialog();

		}else if (v==playButton) {
		try {
			Analytics.onEvent(this, "play");


		} catch (Exception e) {
		} catch (NoClassDefFoundError e) {
		}
		// Opens an app that handles the music player action. When none exists, startActivity
		// throws and a toast reports it.
		try {
			startActivity(new Intent(
					"android.intent.action.MUSIC_PLAYER"));
		} catch (Exception e) {
			Toast.makeText(EQActivity.this,
					R.string.can_not_open_musicplayer,
					Toast.LENGTH_SHORT).show();
		}
	}
}

@Override
public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);


		// In the ad version, each configuration change creates another banner, loads it and adds
		// it to the adview container.
		if (!noAdVersion){
			adView = new AdView(this);
			adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			adView.setAdSize(AdSize.SMART_BANNER);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			((LinearLayout) findViewById(R.id.adview)).addView(adView);

		}
}

@Override
protected void onCreate(Bundle savedInstanceState) {
		// EQService is started before super.onCreate whenever its running flag is false; binding
		// comes later in this method.
		if (!EQService.running) {
				startService(new Intent(this, EQService.class));
		}
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which is why it precedes the
		// layout choice below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		// Tablets keep the free orientation; phones are held in portrait.
		if (PromotionManager.isTablet(this)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}


		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	prefs.registerOnSharedPreferenceChangeListener(this);
	startEqualizerFirst = prefs.getBoolean("start_equalizer_first", false);
		startFromNotification = prefs.getBoolean("start_equalizer_from_notification", false);
	autoStartOnBoot = prefs.getBoolean("auto_start_on_boot", false);
	enableReverb = prefs.getBoolean("enable_reverb",true);

		// The notification action opens the equalizer layout when
		// start_equalizer_from_notification is set and the audio layout otherwise. The .Volume
		// action always opens the audio layout and .Bass the equalizer layout. With no matching
		// action, start_equalizer_first decides. Each choice has a tablet variant, and every
		// equalizer choice sets flippedLayout.
		String action = getIntent().getAction();
		if ((EqualizerServiceBinder.packageName+".EQActivity").equals(action)) {
				if (startFromNotification) {
					if (PromotionManager.isTablet(this)){
						setContentView(R.layout.tab_main_equalizer_layout);
					}else{
						setContentView(R.layout.main_equalizer_layout);
					}
				flippedLayout = true;
				} else {
					if (PromotionManager.isTablet(this)){
						setContentView(R.layout.tab_main_audio_layout);
					}else{
						setContentView(R.layout.main_audio_layout);
					}
				}
		}else if ((EqualizerServiceBinder.packageName+".EQActivity.Volume").equals(action)) {
					if (PromotionManager.isTablet(this)){
						setContentView(R.layout.tab_main_audio_layout);
					}else{
						setContentView(R.layout.main_audio_layout);
					}
		}else if ((EqualizerServiceBinder.packageName+".EQActivity.Bass").equals(action)) {
					if (PromotionManager.isTablet(this)){
						setContentView(R.layout.tab_main_equalizer_layout);
					}else{
						setContentView(R.layout.main_equalizer_layout);
					}
				flippedLayout = true;
		}else if (startEqualizerFirst) {
				if (PromotionManager.isTablet(this)){
					setContentView(R.layout.tab_main_equalizer_layout);
				}else{
					setContentView(R.layout.main_equalizer_layout);
				}
		flippedLayout = true;
		} else {
					if (PromotionManager.isTablet(this)){
						setContentView(R.layout.tab_main_audio_layout);
					}else{
						setContentView(R.layout.main_audio_layout);
					}
	}

	SystemBarHelper.setupSystemBars(this);
	// On API 21 and later, the translucent flags added above are cleared again, and transparent
	// bars are drawn over a stable fullscreen layout.
	if (Build.VERSION.SDK_INT >= 21) {
		Window window=getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION|WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		//更改状态栏颜色
		window.setStatusBarColor(Color.TRANSPARENT);
		window.setNavigationBarColor(Color.TRANSPARENT);
	}

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// init Database
		presetDb = new PresetDatabase(this);
		// Loaded before initViews and before binding, because the bar listeners and the
		// connection's matching loop read this list.
		presets = presetDb.getPresets();

		// Register receiver for eq state events
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(EQService.ACTION_EQ_STOPPED);
		intentFilter.addAction(EQService.ACTION_EQ_STATE_CHANGED);
		intentFilter.addAction(EQService.ACTION_MUSIC_STATE_CHANGED);
		// Stays registered until onDestroy.
		registerReceiver(eqStateReceiver, intentFilter);

		initViews();

		// The first binding uses eqServiceConnection, which only stores the interface;
		// layoutWaiter later swaps it for volumeServiceConnection. A null token calls finish, but
		// the rest of onCreate still runs.
		eqBinding = EqualizerServiceBinder.bind(this, eqServiceConnection);
		if (eqBinding == null) {
				finish();
		}

	/*
	 * The on screen icons depends on the dimensions of the bars,
	 * and the bars dimensions are only known after the layout has been
	 * inflated and measured, so wait until it has.
	 */

	layoutHandler.post(layoutWaiter);

	// register a volume change receiver
	volumeReceiver = new VolumeReceiver();
	// Media volume broadcasts move the volume knob through VolumeReceiver.
	IntentFilter filter = new IntentFilter();
	filter.addAction("android.media.VOLUME_CHANGED_ACTION");
	registerReceiver(volumeReceiver, filter);

	//动态申请权限
	if (Build.VERSION.SDK_INT > 22) {
		// Uses the retry code, so a refusal here is silent; only a grant re-links the visualizer.
		int permission = PermissionHelper.checkSelfPermission(
				EQActivity.this,
				"android.permission.RECORD_AUDIO");
		if (permission != PackageManager.PERMISSION_GRANTED) {
			//请求权限
			PermissionHelper.requestPermissions(
					EQActivity.this,
					new String[]{"android.permission.RECORD_AUDIO"},
					audioPermissionRetry);
		}
	}
	
	PromotionManager.init(this, this, "http://promotion.example/mediagift/");
	
	appPrefs = getSharedPreferences("APP_BASE_INFOS", 0);
	noAdVersion = appPrefs.getBoolean("EQ_BASS_NO_AD_VERSION", false);
	// Only the ad version loads an interstitial and a banner. The interstitial's close handler
	// below runs any action that waited for it.
	if (!noAdVersion){
		PromotionManager.prepareAds();
		interstitialAd = new InterstitialAd(this);
		// Insert the Ad Unit ID
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		// Request for Ads
		AdRequest adRequest = new AdRequest.Builder()
		.build();

		// Load ads
		interstitialAd.loadAd(adRequest);

		interstitialAd.setAdListener(new AdListener() {
		@Override
		public void onAdClosed() {
			super.onAdClosed();
				// On close, the exit flag takes priority and hands control back to
				// PromotionManager. Otherwise eqBtn or backBtn flip the view, settingsBtn opens
				// SettingsActivity, and pendingAdAction is cleared. With no pending action,
				// nothing more happens.
				if (adShownOnExit) {
					adShownOnExit = false;
					PromotionManager.onExitAdClosed();
				} else {
					if (pendingAdAction == eqBtn
					|| pendingAdAction == backBtn) {
				animateFlipper();
				pendingAdAction = null;
				} else if (pendingAdAction == settingsBtn) {
				startActivity(new Intent(EQActivity.this, SettingsActivity.class));
				pendingAdAction = null;
				}
				}
			}
				});
		adView = new AdView(this);
		adView.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.loadAd(new AdRequest.Builder().build());
		((LinearLayout) findViewById(R.id.adview)).addView(adView);

	}

}

/**
 * Polls every 50 ms until viewFlipper has a non-zero size, then aligns the bars and makes the
 * second binding. The bar padding depends on the measured thumb, which is why it waits for layout.
 */
Runnable layoutWaiter = new Runnable() {
		@Override
			public void run() {
				View v = findViewById(R.id.viewFlipper);
				if (v != null && v.getWidth() > 0 && v.getHeight() > 0) {
					layoutHandler.removeCallbacks(this);

					// Read only here, so knob and bar moves before layout never vibrate.
					vibrationEnabled = prefs.getBoolean("enable_vibration", true);

					// Thumb offset
					int offset = 0;
					// The offset is half the thumb width on API 16 and later, where getThumb
					// exists. Otherwise, or when that width is zero, it is the seekbar padding
					// dimension times density, rounded. A 24 px thumb gives 12, and 12 is also the
					// last fallback.
					if (Build.VERSION.SDK_INT >= 16) {
						offset = eqBar1.getThumb().getBounds().width() / 2;
						if (offset == 0) {
							offset = (int) (getResources().getDimension(R.dimen.seekbar_verticalPadding) * getResources().getDisplayMetrics().density + 0.5f);
						}
					} else {
						offset = (int) (getResources().getDimension(R.dimen.seekbar_verticalPadding) * getResources().getDisplayMetrics().density + 0.5f);
					}
					if (offset == 0) offset = 12;
				
						// The offset becomes each bar's thumb offset and horizontal padding, and
						// the top and bottom margin of each background. One LayoutParams object,
						// taken from bar1Bg, is set on all five backgrounds.
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bar1Bg.getLayoutParams();
						params.setMargins(0, offset, 0, offset);
						eqBar1.setThumbOffset(offset);
						eqBar1.setPadding(offset, 0, offset, 0);
						bar1Bg.setLayoutParams(params);
					
						eqBar2.setThumbOffset(offset);
						eqBar2.setPadding(offset, 0, offset, 0);
						bar2Bg.setLayoutParams(params);

						eqBar3.setThumbOffset(offset);
						eqBar3.setPadding(offset, 0, offset, 0);
						bar3Bg.setLayoutParams(params);

						eqBar4.setThumbOffset(offset);
						eqBar4.setPadding(offset, 0, offset, 0);
						bar4Bg.setLayoutParams(params);

						eqBar5.setThumbOffset(offset);
						eqBar5.setPadding(offset, 0, offset, 0);
						bar5Bg.setLayoutParams(params);


					// 初始化eqService
					EqualizerServiceBinder.unbind(eqBinding);
					volumeBinding = EqualizerServiceBinder.bind(EQActivity.this, volumeServiceConnection);
					if (volumeBinding == null) {
						finish();
						return;
					}

				}
				else {
					layoutHandler.postDelayed(this, 50);
				}
			}
		};

private void animateFlipper() {
		// The flip direction follows flippedLayout, which is set when onCreate chose the equalizer
		// layout.
		if (flippedLayout) {
			FlipAnimator.flip(viewFlipper, FlipAnimator.Direction.RIGHT_LEFT);
		}
		else {
			FlipAnimator.flip(viewFlipper, FlipAnimator.Direction.LEFT_RIGHT);
		}
}

@Override
public void onDestroy() {
	// Clearing EQService.activityReady keeps the next instance's first bar fill from relabelling
	// the preset as user. The method also releases the visualizer and drops the second binding and
	// both receivers.
	EQService.activityReady = false;
	returnedFromPermission = false;
	returnedFromVisualizer = false;
	if (visualizerView != null) {
		visualizerView.release();
	}
		EqualizerServiceBinder.unbind(volumeBinding);
	if (eqStateReceiver != null)
			unregisterReceiver(eqStateReceiver);
	if (volumeReceiver != null) {
		unregisterReceiver(volumeReceiver);
	}
	
	PromotionManager.release();
	super.onDestroy();
}
@Override
protected void onPause() {
		super.onPause();
		// Stops the promotion repost loop; a run already queued still fires once but does not
		// queue another.
		promotionRunning = false;
		try {
			Analytics.onPause(this);
		} catch (Exception e) {
		} catch (NoClassDefFoundError e) {
		}

}
@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	// Both request codes re-link the main visualizer when the permission is granted. Only a
	// refusal of the tap request (44) shows a dialog. Its OK asks again under the retry code when
	// the system still allows a rationale, and otherwise opens app settings for result 108. A
	// refusal under the retry code does nothing.
	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	if (null != grantResults && grantResults.length > 0) {
		if (audioPermissionRetry == requestCode) {
			// 授权成功
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				//  执行业务逻辑
				try {
					if (visualizerView != null) {
						visualizerView.release();
						visualizerView = null;
					}
					// The main view is released and looked up again, so it links now that
					// recording is granted. Any exception in this step is swallowed.
					visualizerView = (VisualizerView) findViewById(R.id.visualizer);
					visualizerView.link(0);
					changeVisualizer(null);

					visualizerView.setOnClickListener(visualizerClickListener);
					visualizerView.setOnTouchListener(visualizerTouchListener);
				} catch (Exception e) {
				}
			}
		} else if (audioPermissionRequest == requestCode) {
			// 授权成功
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				//  执行业务逻辑
				try {
					if (visualizerView != null) {
						visualizerView.release();
						visualizerView = null;
					}
					visualizerView = (VisualizerView) findViewById(R.id.visualizer);
					visualizerView.link(0);
					changeVisualizer(null);

					visualizerView.setOnClickListener(visualizerClickListener);
					visualizerView.setOnTouchListener(visualizerTouchListener);
				} catch (Exception e) {
				}
			} else {
				// 授权失败
				//进行弹窗提示
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle(R.string.requestPermission);
				builder.setIcon(R.mipmap.icon);
				builder.setMessage(R.string.permission_sum);


				builder.setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (PermissionHelper.shouldShowRequestPermissionRationale(
								EQActivity.this,
								"android.permission.RECORD_AUDIO")) {
							//重新请求
							PermissionHelper.requestPermissions(
									EQActivity.this,
									new String[]{"android.permission.RECORD_AUDIO"},
									audioPermissionRetry);
						} else {
							//跳转到设置
							Intent startNewActivityIntent = buildAppSettingsIntent(EQActivity.this);
							startActivityForResult(startNewActivityIntent, 108); // 注意要在onActivityResult中处理返回
						}
						return;
					}

				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}

				});
				AlertDialog ad = builder.create();
				ad.show();    //显示对话框


			}
		}
	}
}
// 生成跳转权限设置的Intent
private Intent buildAppSettingsIntent(Context context) {
	// API 9 and later open this package's app details screen. Older releases target the settings
	// app's installed-app details component, with the package name as an extra. NEW_TASK is added
	// in both cases.
	Intent intent = new Intent();
	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	if (Build.VERSION.SDK_INT >= 9) {
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", getPackageName(), null));
	} else if (Build.VERSION.SDK_INT <= 8) {
		intent.setAction(Intent.ACTION_VIEW);
		intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
		intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
	}
	return intent;
}
@Override
protected void onResume() {
		super.onResume();
		// The whole body sits in one try, so an exception at any step silently skips the steps
		// after it.
		try {

				// Ad version only: resumes promotions and starts the 10 second promotion loop.
				if (!noAdVersion){
						PromotionManager.resume();
						if (Build.VERSION.SDK_INT >= 11) {
								invalidateOptionsMenu();
						}
						//promotion ads
						promotionRunning = true;
						hideHandler.post(promotionRunnable);

				}

	Analytics.onResume(EQActivity.this);

				// Same reveal as the music broadcast: playing music hides the play button and
				// shows the visualizer buttons under a 3 second hide timer.
				if (playButton != null) {
						if (audioManager.isMusicActive()) {
								playButton.setVisibility(View.GONE);
								//auto hide the button
								fullBtn.setVisibility(View.VISIBLE);
								moreVisualBtn.setVisibility(View.VISIBLE);
								fullBtnShown = true;
								Animation animation = AnimationUtils.loadAnimation
										(EQActivity.this, R.anim.full_btn_show);
								fullBtn.startAnimation(animation);
								moreVisualBtn.startAnimation(animation);
								cancelHideTimer();
								scheduleHideTimer();

						} else {
								playButton.setVisibility(View.VISIBLE);
						}
				}

				// After VisualizerActivity returns, the main visualizer is re-linked with a 1.5
				// second delay.
				if (returnedFromVisualizer){
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (visualizerView != null) {
								visualizerView.release();
								visualizerView = null;
							}
							visualizerView = (VisualizerView) findViewById(R.id.visualizer);
							visualizerView.link(0);
							changeVisualizer(null);
							visualizerView.setOnClickListener(visualizerClickListener);
							visualizerView.setOnTouchListener(visualizerTouchListener);

						}
					}, 1500);
				}

				// After app settings, the visualizer is re-linked only if RECORD_AUDIO is now
				// granted.
				if (returnedFromPermission){
							if ( PermissionHelper.checkSelfPermission(
										EQActivity.this,
										"android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED)
				{
					if (visualizerView != null) {
						visualizerView.release();
						visualizerView = null;
					}
					visualizerView = (VisualizerView) findViewById(R.id.visualizer);
					visualizerView.link(0);
					changeVisualizer(null);

					visualizerView.setOnClickListener(visualizerClickListener);
					visualizerView.setOnTouchListener(visualizerTouchListener);
				}
		}
	} catch (Exception e) {
	} catch (NoClassDefFoundError e) {
	}

}

@Override
public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Keeps the cached preference fields current while the screen is open. Only enable_reverb
		// also changes a view, showing or hiding the reverb label at once.
		if ("enable_vibration".equals(key)) {
			vibrationEnabled = prefs.getBoolean("enable_vibration", true);
		}else if ("start_equalizer_from_notification".equals(key)) {
				startFromNotification = prefs.getBoolean("start_equalizer_from_notification", false);
		}else if ("start_equalizer_first".equals(key)) {
				startEqualizerFirst = prefs.getBoolean("start_equalizer_first", false);
		}else if ("auto_start_on_boot".equals(key)) {
			autoStartOnBoot = prefs.getBoolean("auto_start_on_boot", false);
		}else if ("enable_reverb".equals(key)) {
				enableReverb = prefs.getBoolean("enable_reverb", false);
		try {
			if (enableReverb)
				reverbTv.setVisibility(View.VISIBLE);
			else
				reverbTv.setVisibility(View.GONE);	     
		 } catch (Exception e) {
				e.printStackTrace();
		} 
		}
}

	/**
	 * Keeps the volume knob in step with media volume changes. It reads the level from the service
	 * rather than the broadcast and uses the same angle mapping as volumeServiceConnection.
	 * Writing currentVolume means a knob change event at that same level does not call setVolume
	 * again.
	 */
	class VolumeReceiver extends BroadcastReceiver {
		private VolumeReceiver() {
		}

		@Override
					public void onReceive(Context context, Intent intent) {
						boolean isMediaVolume = intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION");
						try {
								if (isMediaVolume && eqService != null) {
										float f = eqService.getVolume();
										if (f > 0) {
											volumeRotat.setDegree(f / EQService.maxVolume * RotatView.degreeRange + RotatView.startDegree);
											volumeThumbRotat.setDegree(f / EQService.maxVolume * RotatView.degreeRange + RotatView.startDegree);
											volumeLevelArc.setDegree(f / EQService.maxVolume * RotatView.degreeRange + RotatView.startDegree);
											volumeThumbRotat.setEnabled(true);
										} else {
											volumeRotat.setDegree(RotatView.startDegree);
											volumeLevelArc.setDegree(RotatView.startDegree);
											volumeThumbRotat.setDegree(RotatView.startDegree);
											volumeThumbRotat.setEnabled(false);
										}
										volumeTv.setText((int) f + "");
										currentVolume = f;
								}
						} catch (RemoteException e) {
								e.printStackTrace();
						}
				}
	}



}
