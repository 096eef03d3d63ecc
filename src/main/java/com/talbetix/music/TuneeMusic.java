package com.talbetix.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.airpush.android.Airpush;
import com.extras.ui.ActionItem;
import com.extras.ui.QuickActionMenu;
import com.extras.ui.StartupHook;

import java.io.File;
import java.util.ArrayList;

/**
 * Main screen with a search field and button, a result list and a quick-action menu offering play,
 * download and share. Views, the adapter, the player and the result lists are static so that
 * DownloadService, the listeners and the album-art loader can reach them without a reference to
 * the activity. onCreate builds the UI and starts DownloadService, and later searches go through
 * submitSearch to the service's DownloadManager. onNewIntent either runs a search from an incoming
 * intent or shows a cancel-download dialog for a job index, and onDestroy deletes the cache
 * directory.
 */
public class TuneeMusic extends Activity {
	
	private final String emptyText = "";
	public static Context appContext;
	QuickActionMenu actionMenu;
	ActionItem playItem;
	ActionItem downloadItem;
	ActionItem shareItem;
	public static EditText searchField;
	public static ImageView searchButton;
	public static ListView listView;
	int menuPosition=0;
	public static SongListAdapter resultAdapter;
	static int selectedPosition=-1;
	/**
	 * One player shared by the whole app, and stopped before each new search and on exit.
	 */
	static QueuedMediaPlayer player=new QueuedMediaPlayer(StringDecoder.decode(""));
	public static ArrayList<Track> items=new ArrayList<Track>();
	public static ArrayList<AlbumInfo> results=new ArrayList<AlbumInfo>();
	public static ListScrollListener scrollListener=new ListScrollListener();
	/**
	 * ListScrollListener runs this each time the list stops scrolling.
	 */
	static Runnable albumArtLoader=new VisibleRangeDownloader();
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Initialise the Airpush SDK
		new Airpush(getApplicationContext(),StringDecoder.decode(""),StringDecoder.decode(""));

		setContentView(R.layout.main);
		appContext=this;
		
		actionMenu=new QuickActionMenu(this);
		playItem=new ActionItem();
		playItem.setTitle(getString(R.string.play));
		playItem.setIcon(getResources().getDrawable(R.drawable.ic_play));

		downloadItem=new ActionItem();
		downloadItem.setTitle(getString(R.string.download));
		downloadItem.setIcon(getResources().getDrawable(R.drawable.ic_download));
		
		shareItem=new ActionItem();
		shareItem.setTitle(getString(R.string.share));
		shareItem.setIcon(getResources().getDrawable(R.drawable.ic_share));

		actionMenu.addActionItem(playItem);	
		actionMenu.addActionItem(downloadItem);
		actionMenu.addActionItem(shareItem);
		TrackActionListener trackActionListener=new TrackActionListener(this);
		actionMenu.setOnActionItemClickListener(trackActionListener);
		
		listView=(ListView) findViewById(R.id.list_view);
		searchButton=(ImageView)findViewById(R.id.search_image);
		searchButton.setOnClickListener(new ButtonClickListener(this));

		searchField=(EditText)findViewById(R.id.search_string);
		searchField.setOnEditorActionListener(new SearchEditorListener(this));
		
		resultAdapter=new SongListAdapter(this, appContext);
		listView.setAdapter(resultAdapter);
		listView.setOnScrollListener(scrollListener);
		listView.setOnItemClickListener(new TrackItemClickListener(this, trackActionListener));

		// startService only schedules the service, whose onCreate runs after this method returns;
		// on a first start, any search text set just below is therefore already in the field when
		// the service checks it and searches.
		startService(new Intent(this,DownloadService.class));
		
		// Search text is taken from the launching intent only when the intent's action matches.
		if(getIntent()!=null && StringDecoder.decode("").equals(getIntent().getAction())){
			String text=StringDecoder.getDecodedExtra(getIntent());
			searchField.setText(text);
		}
		StartupHook.run(this);
		System.gc();
	}

	/**
	 * The id is the download index that onNewIntent passed to showDialog, and
	 * CancelDownloadListener receives it so that Yes targets that job; Android builds the dialog
	 * once per id and reuses it after that.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    return new AlertDialog.Builder(this)
		.setTitle(getString(R.string.confirm))
		.setMessage(getString(R.string.cancel_download))
		.setPositiveButton(getString(R.string.yes), new CancelDownloadListener(this,id))
		.setNegativeButton(getString(R.string.no), new NoOpClickListener(this))
		.create();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Drawable exitDrawable = getResources().getDrawable(R.drawable.ic_menu_exit);
		Drawable rateDrawable = getResources().getDrawable(R.drawable.ic_menu_wizard);
		
		// Ids 1 and 2 are matched in onOptionsItemSelected; order values 2 and 0 place the rate
		// item before exit.
		menu.add(Menu.NONE,1,2,getString(R.string.exit)).setIcon(exitDrawable);
		menu.add(Menu.NONE,2,0,getString(R.string.please_rate)).setIcon(rateDrawable);
	
		return true;
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any failure while deleting is swallowed, so destruction continues.
		try{
			File appCacheDir=this.getCacheDir();
			// The cache directory itself is removed along with its contents, because
			// deleteRecursive ends with file.delete.
			if(appCacheDir!=null && appCacheDir.isDirectory())
				deleteRecursive(appCacheDir);
		}
		catch (Exception ignore) {
			
		}
	}



	/**
	 * Deletes depth-first, children before the parent, and returns false at the first child that
	 * cannot be deleted; a plain file is deleted directly.
	 */
	private static boolean deleteRecursive(File file){
		if(file!=null && file.isDirectory()){
			String[] children = file.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteRecursive(new File(file, children[i]));
	            if (!success) {
	                return false;
	            }
	        }			
		}
        return file.delete();
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// An intent with the search action and non-empty text replaces the field's text and
		// searches at once; any other intent is read as a download index to cancel, with -1
		// meaning none.
		if(StringDecoder.decode("").equals(intent.getAction())){
			String text=StringDecoder.getDecodedExtra(intent);
			if(text!=null && text.length()!=0){
				searchField.setText(text);
				submitSearch();
			}
		}
		else {
			int downloadIndex=intent.getIntExtra(StringDecoder.decode(""),-1);
			if(downloadIndex != -1) {
				showDialog(downloadIndex);
			}
		}
	}
	
	/**
	 * Does nothing for empty text; otherwise it stops playback, starts the search and hides the
	 * keyboard.
	 */
	public final void submitSearch(){
		if(searchField.getText().toString().length()!=0){
			TuneeMusic.player.stop();
			// downloadManager stays null until DownloadService.onCreate has run, and until then
			// the search is skipped without notice.
			if(DownloadService.downloadManager!=null)
				DownloadService.downloadManager.search(TuneeMusic.searchField.getText().toString());	
			final InputMethodManager inputManager = 
			(InputMethodManager) getSystemService(StringDecoder.decode(""));
			inputManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
		}
		System.gc();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem aItem){
		boolean menuHandled=false;
		switch(aItem.getItemId()){
		// On exit, stopping the service triggers its onDestroy, which aborts running downloads,
		// and the list is detached and cleared before the activity finishes.
		case 1:
			stopService(new Intent(TuneeMusic.appContext,DownloadService.class));
			player.stop();
			listView.setAdapter(null);
			if(items!=null)
				items.clear();
			finish();
			menuHandled=true;
			break;
		case 2:
			// Opens a view intent for the rate item, but menuHandled stays false.
			startActivity(new Intent(StringDecoder.decode(""), Uri.parse(StringDecoder.decode(""))));
			break;

		}
		return menuHandled;
	}
}
