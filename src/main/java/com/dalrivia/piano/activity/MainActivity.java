/*
 * Runs a screen with two scrollable piano keyboards, an upper and a lower one, each paired with
 * its own scroll view and scrollbar, and both given the same list of TimeStamp entries through
 * setPlayStartArray. onCreate looks up the views, sizes the toolbar and links each keyboard,
 * scroll view and scrollbar trio. onStart then builds the instrument dialog and attaches the
 * button listeners, so it relies on the fields onCreate filled. Recording clears the shared list
 * when it starts and hands it to Midi when it stops; loading lists saved .mid files and plays or
 * deletes one through a single MediaPlayer, which the lifecycle callbacks pause, resume and
 * release.
 */
package com.dalrivia.piano.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.xp.controller.ExchangeDataService;
import com.umeng.xp.view.ExchangeViewManager;
import com.dalrivia.piano.midi.Midi;
import com.dalrivia.piano.myView.KeyBoardView;
import com.dalrivia.piano.myView.MyHorizontalScrollView;
import com.dalrivia.piano.myView.MyLinearLayout;
import com.dalrivia.piano.myView.ScrollbarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MainActivity extends Activity {
	/**
	 * Tag shared by every lifecycle log line, so all callbacks can be filtered together.
	 */
	private static final String LIFE_CYCLE = "LIFECYCLE";

	private MyHorizontalScrollView myHorizontalScrollViewUp;
	private MyHorizontalScrollView myHorizontalScrollViewDown;

	private KeyBoardView keyBoardViewUp;
	private KeyBoardView keyBoardViewDown;

	private ScrollbarView scrollbarViewUp;
	private ScrollbarView scrollbarViewDown;

	private GridView gridView;
	private PopupWindow popupWindow = null;
	private PopupWindow instruPopupWindow = null;
	/**
	 * Instrument names from resources, read by grid position in onStart, so the array needs at
	 * least nine entries to match that loop.
	 */
	private String[] instrString;
	/**
	 * Popup size is a third of the screen width by three quarters of its height; on a 1280x720
	 * screen that is 426 by 540 pixels.
	 */
	private int popupWindowWidth = 0;
	private int popupWindowHeight = 0;

	private ImageView appNetworkButton;
	private ImageView record;
	private ImageView load;
	private ImageView labelControl;
	/**
	 * Labels start shown; only the label button changes this, and it assigns only literal values,
	 * so the == true tests never meet null.
	 */
	private Boolean isLabelOn = true;// label control
	/**
	 * Every place that flips this flag also pushes it into both keyboards with setIsRecord and
	 * swaps the record icon, keeping the three in step.
	 */
	private Boolean isRecord = false;
	
	private String chooseInstrString;
	private String startRecording;
	private String noInput;
	private String inputFileName;
	private String ok;
	private String cancel;
	private String warning;
	private String storeSucceed;
	private String noSong;
	private String delete;
	private String selectSong;
	private String play;
	/**
	 * One list object is handed to both keyboards in onCreate; starting a recording clears it in
	 * place instead of replacing it, so the keyboards keep holding the same instance.
	 */
	private ArrayList<TimeStamp> timeStampArrayList = new ArrayList<TimeStamp>();

	private ImageView chooseInstrUp;
	private ImageView chooseInstrDown;
	/**
	 * instrId, instrChosenId and instr are parallel arrays indexed by grid position 0 to 8: the
	 * icon shown in the grid, the icon put on the chooser button after a pick, and the value given
	 * to setInstrument.
	 */
	private int[] instrId = { R.drawable.piano, R.drawable.organ,
			R.drawable.guitar, R.drawable.bass, R.drawable.violin,
			R.drawable.trumpet, R.drawable.saxophone, R.drawable.koto,
			R.drawable.drum };
	private int[] instrChosenId = { R.drawable.piano_chosen,
			R.drawable.organ_chosen, R.drawable.guitar_chosen,
			R.drawable.bass_chosen, R.drawable.violin_chosen,
			R.drawable.trumpet_chosen, R.drawable.saxophone_chosen,
			R.drawable.koto_chosen, R.drawable.drum_chosen };
	/**
	 * Value passed to setInstrument for each grid position; for example, position 3 selects 28.
	 */
	private int[] instr = { 0, 22, 26, 28, 40, 56, 65, 107, 116 };
	/**
	 * Written by chooseInstruOnClickListener just before the dialog opens, and read by the grid's
	 * item click to decide which keyboard the pick applies to.
	 */
	private boolean isChangeUpInstr = false;

	private LinearLayout normalLinearLayout;
	private MyLinearLayout mainLinearLayout;

	private AlertDialog myDialog;
	/**
	 * One player created with the activity and reused for every playback; it is reset before each
	 * new source and released in onDestroy.
	 */
	private MediaPlayer mp = new MediaPlayer();
	/**
	 * Index of the song picked in the load dialog; it is reset to 0 each time that dialog is
	 * built.
	 */
	private int songChoose = 0;
	int screenWidth;
	int screenHeight;
	/**
	 * Folder that checkFile copies assets into; recordPath below is its record subfolder, which is
	 * where saved songs are listed from.
	 */
	private String path = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "PianoHero" + File.separator;
	public static String recordPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ File.separator
			+ "PianoHero"
			+ File.separator
			+ "record" + File.separator;
	/**
	 * Default scroll position, counted in white keys; with white keys 40 px wide both keyboards
	 * scroll to 23 * 40 = 920 px.
	 */
	public static final int SPAN_WHITEKEY_NUM = 23;
	/**
	 * Package looked up at the end of onCreate; if it is missing, mHandler offers to open its
	 * store page.
	 */
	private String pName = "com.jike.piano2.activity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LIFE_CYCLE, "onCreate");

		UmengUpdateAgent.update(this);

		setContentView(R.layout.main);
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Resources res = this.getResources();
		instrString = res.getStringArray(R.array.instrument);
		chooseInstrString = res.getString(R.string.chooseInstr);
		startRecording = res.getString(R.string.startRecording);
		noInput = res.getString(R.string.noInput);
		inputFileName = res.getString(R.string.inputfileName);
		ok = res.getString(R.string.ok);
		cancel = res.getString(R.string.cancel);
		warning = res.getString(R.string.warning);
		storeSucceed = res.getString(R.string.storeSucceed);
		noSong = res.getString(R.string.noSong);
		selectSong = res.getString(R.string.selectSong);
		play=res.getString(R.string.play);
		delete=res.getString(R.string.delete);

		WindowManager manage = this.getWindowManager();
		Display display = manage.getDefaultDisplay();
		// Screen size in pixels; it drives the popup size, the toolbar button size and the size
		// handed to mainLinearLayout.
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		popupWindowWidth = screenWidth / 3;
		popupWindowHeight = screenHeight * 3 / 4;

		// 实例化MyHorizontalScrollView与keyBoardView，并关联两者
		myHorizontalScrollViewUp = (MyHorizontalScrollView) this
				.findViewById(R.id.myHorizontalScrollViewUp);// 实例化myHorizontalscrollview
		myHorizontalScrollViewDown = (MyHorizontalScrollView) this
				.findViewById(R.id.myHorizontalScrollViewDown);// 实例化myHorizontalscrollview
		
		keyBoardViewUp = (KeyBoardView) this.findViewById(R.id.keyBoardViewUp);// 实例化keyboardview
		keyBoardViewUp.setHsv(myHorizontalScrollViewUp); // 关联MyHorizontalScrollView
		keyBoardViewUp.setPlayStartArray(timeStampArrayList); // 传递播放结构数组
		
		keyBoardViewDown = (KeyBoardView) this.findViewById(R.id.keyBoardViewDown);// 实例化keyboardview
		keyBoardViewDown.setHsv(myHorizontalScrollViewDown); // 关联MyHorizontalScrollView
		keyBoardViewDown.setPlayStartArray(timeStampArrayList); // 传递播放结构数组

		// 实例化ScrollbarView与MyHorizontalScrollView并关联两者
		scrollbarViewUp = (ScrollbarView) this.findViewById(R.id.scrollbarViewUp);
       
		scrollbarViewUp.setLocalHorizontalScrollView(myHorizontalScrollViewUp);
		// The scrollbar copies the keyboard's resized white-key width here, in onCreate, before
		// any layout pass has run.
		scrollbarViewUp.setResizeWhiteKeyWidth(keyBoardViewUp
				.getResizeWhiteKeyWidth());
		

		scrollbarViewDown = (ScrollbarView) this.findViewById(R.id.scrollbarViewDown);
		scrollbarViewDown.setLocalHorizontalScrollView(myHorizontalScrollViewDown);
		scrollbarViewDown.setResizeWhiteKeyWidth(keyBoardViewDown
				.getResizeWhiteKeyWidth());

		chooseInstrUp = (ImageView) this.findViewById(R.id.chooseInstrUp);// 更换乐器
		chooseInstrDown = (ImageView) this.findViewById(R.id.chooseInstrDown);// 更换乐器
		appNetworkButton = (ImageView) this.findViewById(R.id.appNetwork);// app网络
		record = (ImageView) this.findViewById(R.id.record);// 录音
		load = (ImageView) this.findViewById(R.id.load);// 加载
		labelControl = (ImageView) this.findViewById(R.id.labelControl);// 标签开关

		// Toolbar buttons are made square with a side of one eighth of the screen height, e.g. 720
		// / 8 = 90 px; their layout params are edited in place before the first layout.
		int functionalbarHeight = screenHeight / 8;
		ViewGroup.LayoutParams lpChooseInstrUp = chooseInstrUp
				.getLayoutParams();
		lpChooseInstrUp.height = functionalbarHeight;
		lpChooseInstrUp.width = functionalbarHeight;
		
		ViewGroup.LayoutParams lpChooseInstrDown = chooseInstrDown
				.getLayoutParams();
		lpChooseInstrDown.height = functionalbarHeight;
		lpChooseInstrDown.width = functionalbarHeight;
		
		
		ViewGroup.LayoutParams lpAppNetwork = appNetworkButton
				.getLayoutParams();
		lpAppNetwork.height = functionalbarHeight;
		lpAppNetwork.width = functionalbarHeight;
		ViewGroup.LayoutParams lpRecord = record.getLayoutParams();
		lpRecord.height = functionalbarHeight;
		lpRecord.width = functionalbarHeight;
		ViewGroup.LayoutParams lpLoad = load.getLayoutParams();
		lpLoad.height = functionalbarHeight;
		lpLoad.width = functionalbarHeight;
		ViewGroup.LayoutParams lpLabelControl = labelControl.getLayoutParams();
		lpLabelControl.height = functionalbarHeight;
		lpLabelControl.width = functionalbarHeight;

		mainLinearLayout = (MyLinearLayout) this
				.findViewById(R.id.mainLinearLayout);
		// The main layout receives the screen size and both the upper and lower keyboard, scroll
		// view and scrollbar.
		mainLinearLayout.setSize(screenWidth, screenHeight);
		mainLinearLayout.setRelativeKeyBoardView(keyBoardViewUp,keyBoardViewDown);
		mainLinearLayout
				.setRelativeMyHorizontalScrollView(myHorizontalScrollViewUp,myHorizontalScrollViewDown);
		mainLinearLayout.setRelativeScrollbarView(scrollbarViewUp,scrollbarViewDown);

		normalLinearLayout = (LinearLayout) this
				.findViewById(R.id.normalLinearLayout);

		// set default instruments
		keyBoardViewUp.setInstrument(0);
		keyBoardViewDown.setInstrument(0);
		scrollbarViewUp.setInstrument(0);
		scrollbarViewDown.setInstrument(0);

		// scroll both keyboards to the default position once laid out
		myHorizontalScrollViewDown.getViewTreeObserver().addOnGlobalLayoutListener(
		new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				myHorizontalScrollViewDown.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				myHorizontalScrollViewDown
						.scrollTo(keyBoardViewDown.getResizeWhiteKeyWidth()
								* SPAN_WHITEKEY_NUM, 0);
				scrollbarViewDown.invalidate();
				
				// The listener was registered only on the lower view's observer; the upper scroll
				// view is removed from and positioned in this same callback.
				myHorizontalScrollViewUp.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				myHorizontalScrollViewUp
						.scrollTo(keyBoardViewUp.getResizeWhiteKeyWidth()
								* SPAN_WHITEKEY_NUM, 0);
				scrollbarViewUp.invalidate();
			}
		});

		// recommend pName if it is not installed
		PackageManager mPm = this.getPackageManager();
		// getPackageInfo throws NameNotFoundException when pName is not installed, and only in
		// that case is message 0 posted.
		try {
			mPm.getPackageInfo(pName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			System.out.println("NameNotFoundException!");
			// Sending the message queues it on the main looper, so the recommendation dialog is
			// built after onCreate returns rather than inside it.
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		Log.i(LIFE_CYCLE, "onStart");
		super.onStart();
		// This runs on every start, not just the first, so the grid, myDialog and all click
		// listeners are rebuilt whenever the activity comes back from being stopped.
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.gridview, null);
		gridView = (GridView) popupView.findViewById(R.id.gridView);
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		// One grid entry per instrument; 9 equals the length of instrId, instrChosenId and instr.
		for (int i = 0; i < 9; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", instrId[i]);
			map.put("ItemText", instrString[i]);
			lstImageItem.add(map);
		}

		// SimpleAdapter binds the value under each key to the view id at the same index, so
		// ItemImage fills the image and ItemText the label.
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.gridview_item, new String[] { "ItemImage",
						"ItemText" }, new int[] { R.id.ItemImage,
						R.id.ItemText });
		gridView.setAdapter(saImageItems);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position selects both the instrument value and the chosen icon; e.g. position 2
				// plays 26 and shows instrChosenId[2].
				int instrumentToPlay = instr[position];
				if (isChangeUpInstr == true) {
					keyBoardViewUp.setInstrument(instrumentToPlay);
					scrollbarViewUp.setInstrument(instrumentToPlay);
					chooseInstrUp.setImageResource(instrChosenId[position]);
					// After a change the keyboard is scrolled back to the default offset and its
					// scrollbar is redrawn to show the new position.
					myHorizontalScrollViewUp
							.scrollTo(keyBoardViewUp.getResizeWhiteKeyWidth()
									* SPAN_WHITEKEY_NUM, 0);
					scrollbarViewUp.invalidate();
				} else {
					keyBoardViewDown.setInstrument(instrumentToPlay);
					scrollbarViewDown.setInstrument(instrumentToPlay);
					chooseInstrDown.setImageResource(instrChosenId[position]);
					myHorizontalScrollViewDown
					.scrollTo(keyBoardViewDown.getResizeWhiteKeyWidth()
							* SPAN_WHITEKEY_NUM, 0);
					scrollbarViewDown.invalidate();
				}

				myDialog.dismiss();
			}
		});

		// Created once per onStart around the grid above; chooseInstruOnClickListener shows it,
		// and a grid tap dismisses it.
		myDialog = new AlertDialog.Builder(this).setTitle(chooseInstrString)
				.setView(gridView).create();

		record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starting a recording empties the shared list, so both keyboards, which hold this
				// same object, begin from nothing.
				if (isRecord == false) {
					timeStampArrayList.clear();
					Toast.makeText(MainActivity.this, startRecording,
							Toast.LENGTH_SHORT).show();
					record.setImageResource(R.drawable.pause);
					isRecord = true;
					keyBoardViewUp.setIsRecord(isRecord);
					keyBoardViewDown.setIsRecord(isRecord);
				} else {
					record.setImageResource(R.drawable.record);
					isRecord = false;
					keyBoardViewUp.setIsRecord(isRecord);
					keyBoardViewDown.setIsRecord(isRecord);
					// Stopping with an empty list only shows a toast; otherwise a dialog asks for
					// a file name.
					if (timeStampArrayList.size() == 0) {
						Toast.makeText(MainActivity.this, noInput,
								Toast.LENGTH_SHORT).show();
					} else {
						final EditText editText = new EditText(MainActivity.this);// 实例化一个编辑框
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MainActivity.this);// 创建一个builder提示框
						builder.setTitle(inputFileName);// 设置标题
						builder.setView(editText);
						builder.setPositiveButton(ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Midi midi=new Midi();
										String songTitle=editText.getText().toString();
										// An empty title only shows a warning, and the dialog
										// still closes on OK, so nothing is written; the list
										// keeps its entries until the next recording clears them.
										if(songTitle.length()==0) {
											Toast.makeText(MainActivity.this, 
													warning,
													Toast.LENGTH_SHORT).show();
										}else {
											midi.setSongTitle(editText.getText().toString());
											midi.setTimeStampArrayList(timeStampArrayList);
											// genMidi reports whether the file was written, and
											// that result picks which toast is shown.
											boolean isWriteSucc = midi.genMidi();
											if(isWriteSucc) {
												Toast.makeText(MainActivity.this,
														storeSucceed,
														Toast.LENGTH_SHORT).show();
											}else {
												Toast.makeText(MainActivity.this,
														"write to file system failed!",
														Toast.LENGTH_SHORT).show();
											}
											}
									}
								});
						builder.setNegativeButton(cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.create().show();
					}
				}

			}

		});

		load.setOnClickListener(loadClickListener);

		chooseInstrUp.setOnClickListener(chooseInstruOnClickListener);
		chooseInstrDown.setOnClickListener(chooseInstruOnClickListener);

		labelControl.setOnClickListener(labelControlOnClickListener);

		// Hands appNetworkButton and its current drawable to ExchangeViewManager, which is fed by
		// a new ExchangeDataService.
		new ExchangeViewManager(this, new ExchangeDataService()).addView(
				7, appNetworkButton,
				appNetworkButton.getDrawable());
	}

	/**
	 * Frees the player and both keyboards' SoundPools, taken from getSnd, before super.onDestroy;
	 * none of them can be used after this.
	 */
	protected void onDestroy() {
		Log.i(LIFE_CYCLE, "onDestroy");
		mp.release();
		SoundPool sndUp = keyBoardViewUp.getSnd();
		SoundPool sndDown = keyBoardViewDown.getSnd();
		sndUp.release();
		sndDown.release();
		super.onDestroy();
	}

	protected void onRestart() {
		Log.i(LIFE_CYCLE, "onRestart");
		super.onRestart();
	}

	/**
	 * Pairs with onPause: it restarts the shared player paused there and reports the resume to the
	 * analytics agent.
	 */
	protected void onResume() {
		Log.i(LIFE_CYCLE, "onResume");
		super.onResume();
		MobclickAgent.onResume(this);
		if (mp != null)
			mp.start();
	}

	protected void onSaveInstanceState(Bundle outState) {
		Log.i(LIFE_CYCLE, "onSaveInstanceState");
		// Ends an active recording before state is saved, as the record button's stop branch does,
		// but without asking for a name, so the captured entries stay in the list unsaved.
		if (isRecord == true) {
			record.setImageResource(R.drawable.record);
			isRecord = false;
			keyBoardViewUp.setIsRecord(isRecord);
			keyBoardViewDown.setIsRecord(isRecord);
		}
		super.onSaveInstanceState(outState);
	}

	protected void onStop() {
		Log.i(LIFE_CYCLE, "onStop");
		super.onStop();
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i(LIFE_CYCLE, "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onPause() {
		Log.i(LIFE_CYCLE, "onPause");
		super.onPause();
		MobclickAgent.onPause(this);
		if (mp != null)
			mp.pause();
	}

	/**
	 * Opens the saved-song chooser: it stops recording, checks storage, lists .mid files in
	 * recordPath and shows them with play, delete and cancel buttons.
	 */
	View.OnClickListener loadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Loading ends an active recording without offering to save it.
			if (isRecord == true) {
				record.setImageResource(R.drawable.record);
				isRecord = false;
				keyBoardViewUp.setIsRecord(isRecord);
				keyBoardViewDown.setIsRecord(isRecord);
				Toast.makeText(MainActivity.this, // 提示
						"recording is over", Toast.LENGTH_SHORT).show();
			}
			
			// Matches the item preselected by setSingleChoiceItems below, so a stale index from an
			// earlier, longer list cannot carry over.
			songChoose=0;
			
			String state = Environment.getExternalStorageState();
			// We have external storage
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				File file = new File(recordPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				// list returns null if the folder still does not exist or cannot be read, which is
				// the case the null branch reports.
				final String[] songsWithMidEnd = file.list(new MyFilenameFilter());
				if (songsWithMidEnd == null) {
					Toast.makeText(MainActivity.this,
							"no such directory! mkdirs() wrong!",
							Toast.LENGTH_SHORT).show();
				} else if (songsWithMidEnd.length == 0) {
					Toast.makeText(MainActivity.this, noSong,
							Toast.LENGTH_SHORT).show();
				} else {
					final String[] songs = new String[songsWithMidEnd.length];
					
					for(int i=0;i<songsWithMidEnd.length;i++)
					{
						// Drops the last four characters, the extension the filter matched, so
						// song.mid is shown as song; the matching is case-insensitive, so SONG.MID
						// shows as SONG.
						songs[i]=songsWithMidEnd[i].substring(0,songsWithMidEnd[i].length()-4);
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);// 创建一个builder提示框
					builder.setTitle(selectSong);// 设置标题
					// A tap only stores the index; nothing plays until the play button is pressed.
					builder.setSingleChoiceItems(songs, 0, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							songChoose=which;
						}
					});
					builder.setPositiveButton(play,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										// reset returns the player to idle so a new source can be
										// set even while a song plays; prepare is synchronous and
										// blocks the UI thread until the file is ready.
										mp.reset();
										// Uses the full file name from songsWithMidEnd, not the
										// trimmed display name, at the same index songChoose.
										mp.setDataSource(recordPath+songsWithMidEnd[songChoose]);
										mp.prepare();
										mp.start();
									} catch (IllegalArgumentException e) {
										System.out.println("node0");
										e.printStackTrace();
										Toast.makeText(MainActivity.this, "cannot play this song",
												Toast.LENGTH_SHORT).show();
									} catch (IllegalStateException e) {
										System.out.println("node1");
										e.printStackTrace();
										Toast.makeText(MainActivity.this, "cannot play this song",
												Toast.LENGTH_SHORT).show();
									} catch (IOException e) {
										System.out.println("node2");
										e.printStackTrace();
										Toast.makeText(MainActivity.this, "cannot play this song",
												Toast.LENGTH_SHORT).show();
									}
								}
							});
					builder.setNeutralButton(delete,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Deletes the selected file; the list is read from disk again
									// on the next load click, so the song no longer appears there.
									File file = new File(recordPath+songsWithMidEnd[songChoose]);
									file.delete();
								}
							});
					builder.setNegativeButton(cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			else if (state.equals(Environment.MEDIA_SHARED)) {
				Toast.makeText(
						MainActivity.this,
						"file system state: " + state
								+ ", cannot access the media",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MainActivity.this,
						"file system state: " + state, Toast.LENGTH_SHORT)
						.show();
			}

		}
	};

	/**
	 * Accepts names ending in .mid in any letter case; it is used to list recordPath.
	 */
	public static class MyFilenameFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String filename) {
			return filename.toLowerCase().endsWith(".mid");
		}

	}

	/**
	 * Copies the named asset into path only when no file of that name exists, so an existing copy
	 * is never refreshed. try-with-resources closes both streams before the catch body runs, which
	 * lets the delete there remove the file.
	 */
	public void checkFile(String assetname) {
		String state = Environment.getExternalStorageState();

		// We have external storage
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(path);
			if (!file.exists())
				file.mkdirs();
			File asset = new File(path + assetname);
			if (!asset.exists()) {
				System.out.println("create file");
				AssetManager assets = this.getAssets();
				try (InputStream in = assets.open(assetname);
						FileOutputStream outFile = new FileOutputStream(asset)) {
					// Streams the asset in 1024-byte chunks; read returns -1 at the end, and count
					// limits each write to the bytes actually read.
					byte[] buffer = new byte[1024];
					int count;
					while ((count = in.read(buffer)) != -1) {
						outFile.write(buffer, 0, count);
						outFile.flush();
					}

				} catch (IOException e) {
					e.printStackTrace();
					// A part copy is removed, so the next start copies the asset again.
					asset.delete();
					System.out.println("checkFile error");
				}
			}
		}
		// Something else is wrong. It may be one of many other states, but all
		// we need
		// to know is we can neither read nor write
		else if (state.equals(Environment.MEDIA_SHARED)) {
			Toast.makeText(this,
					"file system state: " + state + ", cannot access the media",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "file system state: " + state,
					Toast.LENGTH_SHORT).show();
		}
	}

	View.OnClickListener chooseInstruOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any view other than chooseInstrUp counts as the lower chooser; the flag is set
			// before show so the grid click knows which keyboard to change.
			if (v.getId() == R.id.chooseInstrUp) {
				isChangeUpInstr = true;
			} else {
				isChangeUpInstr= false;
			}

			myDialog.show();
		}

	};

	/**
	 * Created during field initialisation on the main thread, so the no-argument Handler uses the
	 * main looper and the dialog is built on the UI thread; only what == 0 is handled.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				Locale locale = Locale.getDefault();
				final String country = locale.getCountry();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivity.this);
				builder.setTitle(R.string.recommendTitle);// 设置标题

				builder.setMessage(MainActivity.this.getResources().getString(
						R.string.recommend));// 设置内容
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								// Outside the CN country code the intent is limited to one store
								// package; in CN it is left open, so any app that handles market:
								// links can take it.
								if (!country.equals("CN"))
									intent.setPackage("com.android.vending");
								intent.setData(Uri
										.parse("market://details?id="
												+ MainActivity.this.pName));
								MainActivity.this.startActivity(intent);
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.create().show();// 显示提示框
			}
				break;
			}
		}
	};

	/**
	 * Toggles labels on both keyboards and redraws them; the icon shows what the next tap does, so
	 * label_on appears while labels are off.
	 */
	View.OnClickListener labelControlOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isLabelOn == true) {
				isLabelOn = false;
				keyBoardViewUp.setIsLabelOn(isLabelOn);
				keyBoardViewUp.invalidate();
				keyBoardViewDown.setIsLabelOn(isLabelOn);
				keyBoardViewDown.invalidate();
				labelControl.setImageResource(R.drawable.label_on);
			} else {
				isLabelOn = true;
				keyBoardViewUp.setIsLabelOn(isLabelOn);
				keyBoardViewUp.invalidate();
				keyBoardViewDown.setIsLabelOn(isLabelOn);
				keyBoardViewDown.invalidate();
				labelControl.setImageResource(R.drawable.label_off);
			}
		}
	};
}
