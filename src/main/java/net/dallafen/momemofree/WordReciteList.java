/*
 * Shows the words stored in the recite database as a list that the user can sort and filter, and
 * opens either a word detail screen or a grouped test from it. onCreate opens a ReciteDbAdapter
 * and calls fillList. fillList builds a query from the time, marked, level and dictionary filters
 * plus the current sort, and hands the resulting cursor to the inner RCursorAdapter. Menu items
 * either re-run fillList with a new sort or open dialogs that change the shared filter fields and
 * then call fillList again. The one cursor in mCursor feeds the list rows, is handed to WordResult
 * on a click, and is walked by selectWordsInGroup when a test group is chosen.
 */
package net.dallafen.momemofree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ResourceCursorAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.MessageFormat;

import net.dallafen.momemofree.data.DataExchange;
import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.data.Running;
import net.dallafen.momemofree.data.Setting;
import net.dallafen.momemofree.data.Word;
import net.dallafen.momemofree.db.ReciteDbAdapter;
import net.dallafen.momemofree.model.AlertFactory;
import net.dallafen.momemofree.model.CommonFunc;
import net.dallafen.momemofree.model.DateHelper;
import net.dallafen.momemofree.model.DictionaryFunc;
import net.dallafen.momemofree.preference.PreConfigLearn;

/**
 * list of words in database for reading
 */
public class WordReciteList extends ListActivity {

	private static final String TAG = WordReciteList.class.getSimpleName();

	private static final int DIALOG_ASKTOCLEARALLHISTORY = 0;
	private static final int DIALOG_TIMEFILTER = 1;
	private static final int DIALOG_WORDFILTER = 2;
	private static final int DIALOG_GOTOTEST = 3;
	public static int WORD_LIST_TYPE_MARKED = 0;
	public static int WORD_LIST_TYPE_HISTORY_REMOTE = 1;
	public static int WORD_LIST_TYPE_NOTEBOOK = 2;
	/**
	 * Static reference set to the current instance in onCreate; dialogs and the list adapter use
	 * it as their Context.
	 */
	private static Context mCtx;
	private ReciteDbAdapter reciteAdapter = null;

	public static int SORT_TYPE_TIME = 0;
	public static int SORT_TYPE_ALPHA = 1;
	public static int SORT_TYPE_LEVEL = 2;

	private static boolean mBusy = false;

	/**
	 * Time-filter buckets in milliseconds: row i selects words whose (ltime - time) lies in
	 * [Period[i][0], Period[i][1]), so row 1 is 300000 to 1800000, five to thirty minutes. The
	 * last row holds only a lower bound of fifteen days, which is why fillList checks for the last
	 * index before reading a second element. All products fit in int; the largest,
	 * 15*24*3600*1000, is 1296000000.
	 */
	public static int Period[][] = { 
		{ 0,5*60*1000 }, 
		{ 5*60*1000, 30*60*1000},
		{ 30*60*1000, 12*3600*1000 },
		{ 12*3600*1000 ,24*3600*1000 },
		{ 24*3600*1000 ,2*24*3600*1000 },
		{ 2*24*3600*1000 ,4*24*3600*1000 },
		{ 4*24*3600*1000 ,7*24*3600*1000 },
		{ 7*24*3600*1000 ,15*24*3600*1000 },
		{ 15*24*3600*1000 }};
	
	/**
	 * Marks the state with no time filter; fillList treats any periodId above it as a Period row
	 * index.
	 */
	public static int PeriodIdDefault = -1;
	/**
	 * Static, so it outlives an instance; onCreate resets it so a new list opens without a time
	 * filter.
	 */
	private static int periodId = PeriodIdDefault;

	RCursorAdapter listAdapter;	
	private ListView mListView;

	/**
	 * Read from the launching intent; fillList only queries when this is WORD_LIST_TYPE_MARKED.
	 */
	private int wordListType = WORD_LIST_TYPE_MARKED;
	/**
	 * Row count of the last fetched cursor; it gates the test menu (at least 10 words) and sizes
	 * the groups in the test dialog and in selectWordsInGroup.
	 */
	int wordCount = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCtx = this;
		periodId = PeriodIdDefault;
		
		wordListType = this.getIntent().getIntExtra(Setting.WORD_LIST_TYPE,WORD_LIST_TYPE_MARKED);
		mListView = getListView();

		// Failures opening or refreshing the database are swallowed here; fillList creates and
		// opens an adapter itself if reciteAdapter is still null.
		try {
			reciteAdapter = new ReciteDbAdapter(this);
			reciteAdapter.open();
			reciteAdapter.update();
		} catch (Exception e) {
		}
		
		// An empty dictionary filter would leave the dictid IN () clause in fillList empty, so the
		// active dictionary's id is stored as the starting filter.
		if(Running.getInstance().getConfigLearn().getReciteDictFilter().equals(""))
		{
			PreConfigLearn.setReciteDictFilter(this, Running.getInstance().getDictActive().getRsId()+"");
		}
		
		fillList(currentSortType, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The adapter is closed only for marked lists, the one mode in which fillList queries it.
		if (wordListType == WORD_LIST_TYPE_MARKED)
			reciteAdapter.close();
	}

	
	/**
	 * Direction each sort key will use the next time its menu item is chosen; fillList flips the
	 * flag after each use, so repeated taps alternate between the two orders.
	 */
	private boolean SORT_TYPE_TIME_ISASC = true;
	private boolean SORT_TYPE_ALPHA_ISASC = true;
	private boolean SORT_TYPE_LEVEL_ISASC = true;
	private int currentSortType = SORT_TYPE_TIME;
	/**
	 * Cursor shared by the list adapter, onListItemClick (which hands it to WordResult) and
	 * selectWordsInGroup; fillList replaces it on every refill.
	 */
	Cursor mCursor = null;
	/**
	 * Rebuilds the list for sort key type. changeSort is true only from the sort menu items and
	 * means: take the next direction and toggle it. When false, the direction last applied to that
	 * key is reused, so filter changes keep the current order.
	 */
	private void fillList(int type, boolean changeSort) {
		try
		{
		currentSortType = type;
		// The test dialog is cached after it is first created and holds the old wordCount;
		// removing it makes the next showDialog rebuild it for the new result.
		this.removeDialog(DIALOG_GOTOTEST);
		if (wordListType == WORD_LIST_TYPE_MARKED) {
			// The adapter onCreate opened serves every fill; onDestroy closes it.
			if (reciteAdapter == null) {
				reciteAdapter = new ReciteDbAdapter(this);
				reciteAdapter.open();
			}

			// The hand-built selection is used when a time filter is active or the word filter
			// dialog has been confirmed. Otherwise the adapter's fetchAllMarkedData queries run
			// with only the dictionary filter.
			if(periodId > PeriodIdDefault || selectionMarkedStatusChanged)
			{
				// Example with periodId 1, selectionIsMarked true, selectionLevel 3 and filter
				// "2,5": (ltime - time) >= 300000 and (ltime - time) < 1800000 AND iskey = 1 AND
				// level = 3 AND dictid IN (2,5).
				StringBuffer selection = new StringBuffer();
				boolean haswhere = false;
				boolean tempStatus = false;
				if(periodId > PeriodIdDefault)
				{
					if(periodId != Period.length-1)
						selection.append("(ltime - time) >= "+Period[periodId][0]+" and (ltime - time) < "+Period[periodId][1]);
					else 
						selection.append("(ltime - time) >= "+Period[periodId][0]);
					haswhere = true;
				}
				// haswhere and tempStatus record whether an earlier clause exists, so each later
				// clause gets an AND prefix.
				if(selectionIsMarked)
				{
					tempStatus = true;
					selection.append(new StringBuilder().append((haswhere)?" AND ":" ").append("iskey").append(" = ").append("1").append(" ").toString());
				}
				// Level 0, an empty rating bar, means any level, so no level clause is added.
				if(selectionLevel > 0)
				{
					selection.append(new StringBuilder().append((haswhere||tempStatus)?" AND ":" ").append("level").append(" = ").append(selectionLevel).append(" ").toString());
				}
				
				// The stored filter string goes verbatim into the IN list, so it must be
				// comma-separated numeric ids, as written by onCreate and the word filter dialog.
				selection.append(((haswhere||tempStatus||selectionLevel > 0)?" AND ":" ")+"dictid IN ("+ Running.getInstance().getConfigLearn().getReciteDictFilter()+") ");
				
				// These defaults apply only if type matches none of the three sort constants.
				String orderField = "word";
				boolean sort = SORT_TYPE_ALPHA_ISASC;
				// Trace for time: the next direction starts true and the last-used one false, so a
				// fill without changeSort passes false. The first Sort by time tap passes true,
				// records true as last used and sets the next direction to false.
				if (type == SORT_TYPE_TIME) {
					orderField = "ltime";
					if(changeSort)
					{
						sort = SORT_TYPE_TIME_ISASC;
						
						sortByOld_time = SORT_TYPE_TIME_ISASC;
						
						SORT_TYPE_TIME_ISASC = !SORT_TYPE_TIME_ISASC;
					}
					else
						sort = sortByOld_time;
				} else if (type == SORT_TYPE_ALPHA) {
					orderField = "word";
					if(changeSort)
					{
						sort = SORT_TYPE_ALPHA_ISASC;
						
						sortByOld_alpha = SORT_TYPE_ALPHA_ISASC;
						
						SORT_TYPE_ALPHA_ISASC = !SORT_TYPE_ALPHA_ISASC;
					}
					else
						sort = sortByOld_alpha;
				} else if (type == SORT_TYPE_LEVEL) {
					orderField = "level";
					if(changeSort)
					{
						sort = SORT_TYPE_LEVEL_ISASC;
						
						sortByOld_level = SORT_TYPE_LEVEL_ISASC;
						
						SORT_TYPE_LEVEL_ISASC = !SORT_TYPE_LEVEL_ISASC;
					}
					else
						sort = sortByOld_level;
				}

				Log.d(TAG, "selection: " + selection.toString());
				
				mCursor = reciteAdapter.fetchWords(sort, selection.toString(), orderField);
			}
			else 
			{
				// Unfiltered path: the direction bookkeeping is the same as above, but each sort
				// key has its own adapter query that takes the direction and the dictionary
				// filter.
				if (type == SORT_TYPE_TIME) {
					
					boolean dateASC = sortByOld_time;
					
					if(changeSort)
					{
						dateASC = SORT_TYPE_TIME_ISASC;
						sortByOld_time = SORT_TYPE_TIME_ISASC;
						SORT_TYPE_TIME_ISASC = !SORT_TYPE_TIME_ISASC;
					}
						
					mCursor = reciteAdapter.fetchAllMarkedDataTime(
							dateASC,
							Running.getInstance().getConfigLearn()
							.getReciteDictFilter());
				} else if (type == SORT_TYPE_ALPHA) {
					
					boolean alphaASC = sortByOld_alpha;
					
					if(changeSort)
					{
						alphaASC = SORT_TYPE_ALPHA_ISASC;
						sortByOld_alpha = SORT_TYPE_ALPHA_ISASC;
						SORT_TYPE_ALPHA_ISASC = !SORT_TYPE_ALPHA_ISASC;
					}
					
					mCursor = reciteAdapter.fetchAllMarkedDataAlpha(
							alphaASC,
							Running.getInstance().getConfigLearn()
							.getReciteDictFilter());
				} else if (type == SORT_TYPE_LEVEL) {
					
					boolean levelASC = sortByOld_level;
					
					if(changeSort)
					{
						levelASC = SORT_TYPE_LEVEL_ISASC;
						
						sortByOld_level = SORT_TYPE_LEVEL_ISASC;
						
						SORT_TYPE_LEVEL_ISASC = !SORT_TYPE_LEVEL_ISASC;
					}
						
					mCursor = reciteAdapter.fetchAllMarkedDataLevel(
							levelASC,
							Running.getInstance().getConfigLearn()
							.getReciteDictFilter());
				}
			}
		}

		// For list types other than marked no query runs above, so mCursor keeps its earlier value
		// (null on the first fill) and no list adapter is set.
		if (mCursor != null) {
			// Lets the activity deactivate and requery the cursor along with its own lifecycle.
			startManagingCursor(mCursor);

			int count = mCursor.getCount();
			wordCount = mCursor.getCount();
			Log.v(TAG, "word count: " + count);
			if (count == 0) {
				if (wordListType == WORD_LIST_TYPE_MARKED) {
					AlertFactory.ToastLong(
							this,
							getText(R.string.message_dict_nowordinnotebook)
									.toString());
				} else if (wordListType == WORD_LIST_TYPE_NOTEBOOK) {
					AlertFactory.ToastLong(
							this,
							getText(R.string.message_dict_nowordinnotebook)
									.toString());
				}
			}
			listAdapter = new RCursorAdapter(mCtx, mCursor,wordListType);
			setListAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
			// Restores the list position to the row last clicked in onListItemClick.
			mListView.setSelection(currentPosition);
		}
		}catch(Exception e)
		{
			// Any failure while querying or binding is logged and shown as a toast, and the
			// activity stays open.
			Log.e(TAG, "fillList: "+e.toString());
			AlertFactory.ToastLong(this, "fillList: "+e.toString());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_wordlistrecite, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.doSortByAlpha:
			fillList(SORT_TYPE_ALPHA, true);
			break;
		case R.id.doSortByTime:
			fillList(SORT_TYPE_TIME,true);
			break;
		case R.id.doSortByLevel:
			fillList(SORT_TYPE_LEVEL, true);
			break;
		case R.id.doFilterByTime:
			showDialog(DIALOG_TIMEFILTER);
			break;
		case R.id.doFilterByWord:
			showDialog(DIALOG_WORDFILTER);
			break;
		// A test needs at least 10 words in the current list; wordCount comes from the last
		// fillList.
		case R.id.doTestWord:
			if(wordCount < 10)
				AlertFactory.ToastLong(this, getText(R.string.message_wordlist_noenoughwordsfortest).toString());
			else
				showDialog(DIALOG_GOTOTEST);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Index of the row last clicked; fillList scrolls to it on each refill.
	 */
	private int currentPosition = 0;
	/**
	 * Direction last applied to each sort key, used when fillList runs without changeSort. Because
	 * it starts as the opposite of the next direction, the first tap on a sort item reverses the
	 * initial order.
	 */
	boolean sortByOld_time = !SORT_TYPE_TIME_ISASC;
	boolean sortByOld_alpha = !SORT_TYPE_ALPHA_ISASC;
	boolean sortByOld_level = !SORT_TYPE_LEVEL_ISASC;

	/**
	 * Opens WordResult for the clicked row. The list cursor is shared through a static field and
	 * moved to position, and a Word built from the same row becomes DataExchange's active word.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		currentPosition = position;

		Intent intent = new Intent();
		intent.setClass(this, WordResult.class);

		// retrieve corresponding meaning
		WordResult.mCursor = mCursor;
		WordResult.mCursor.moveToPosition(position);

		DataExchange.getInstance().resetActiveWord();// tell DataExchange active
														// word
		Cursor cur = (Cursor) listAdapter.getItem(position);
		Word Itemword = new Word();
		Itemword.setRsId(cur.getInt(cur
				.getColumnIndex("_id")));
		Itemword.setWord(cur.getString(cur
				.getColumnIndex("word")));
		Itemword
				.setLevel(cur.getInt(cur.getColumnIndex("level")));
		Itemword.setTime(cur.getLong(cur
				.getColumnIndex("time")));
		Itemword.setLasttime(cur.getLong(cur
				.getColumnIndex("ltime")));
		Itemword
				.setVisit(cur.getInt(cur.getColumnIndex("visit")));
		Itemword.setSector(cur.getInt(cur
				.getColumnIndex("sect")));
		Itemword
				.setLength(cur.getInt(cur.getColumnIndex("len")));
		Itemword.setOffset(cur.getInt(cur
				.getColumnIndex("pos")));
		// iskey is stored as an integer, and only 1 counts as a key word.
		Itemword.setIsKey(cur.getInt(cur
				.getColumnIndex("iskey")) == 1);

		DataExchange.getInstance().setActiveWord(Itemword);
		Bundle bundle = new Bundle();
		// Only marked lists tell WordResult which mode to use; other list types send no result
		// type.
		if (wordListType == WORD_LIST_TYPE_MARKED) {
			bundle.putInt(Setting.WORD_RESULT_TYPE,
					WordResult.WORD_RESULT_TYPE_MARKEDWORD);
		}

		// it is passed with cursor
		bundle.putInt("KEY_CURSOR_POSITION", position);

		intent.putExtras(bundle);

		startActivity(intent);
	}

	/**
	 * Builds each dialog on its first showDialog. The word-filter and test dialogs are removed
	 * after use or on refill, so they are rebuilt with fresh state.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_ASKTOCLEARALLHISTORY: {
			return new AlertDialog.Builder(this).setIcon(
					R.drawable.ic_dialog_alert).setTitle(
					R.string.label_dialog_ask).setMessage(
					R.string.message_dict_asktoclearallhistory)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Refreshes the list only if clearing succeeded; the cursor
									// itself is not requeried here.
									if (DictionaryFunc.clearHistory(mCtx))
										listAdapter.notifyDataSetChanged();
								}
							})
					.setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}
		// The tapped item index becomes periodId directly, so the goOverPeriod items must line up
		// with the rows of Period.
		case DIALOG_TIMEFILTER: {

			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.menu_timefilter)
					.setTitle(R.string.label_dialog_filterwithtime)
					.setItems(R.array.goOverPeriod,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									periodId = which;

									fillList(currentSortType, false);
								}
							}).create();
		}
		case DIALOG_WORDFILTER: {

			LayoutInflater factory = LayoutInflater.from(this);
			final View dialogView = factory.inflate(
					R.layout.dialog_reciteword_filter, null);

			final Button btnMark = (Button) dialogView.findViewById(R.id.id_dialog_filter_markaskey);
			// The background shows the current marked-only state. Tapping flips selectionIsMarked
			// at once, so Cancel does not restore it.
			if(selectionIsMarked)
				btnMark.setBackgroundResource(R.drawable.favorite);
			else 
				btnMark.setBackgroundResource(R.drawable.favoritein);
			
			btnMark.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					selectionIsMarked = !selectionIsMarked;
					
					if(selectionIsMarked)
						btnMark.setBackgroundResource(R.drawable.favorite);
					else 
						btnMark.setBackgroundResource(R.drawable.favoritein);
				}
			});
			
			final RatingBar levelRatingBar = (RatingBar) dialogView.findViewById(R.id.id_dialog_filter_ratingbar);
			
			// A selectionLevel of 0 shows an empty bar, meaning no level filter.
			levelRatingBar.setRating(selectionLevel);
			
			final Dict[] dicts = DictionaryFunc.getAllDicts(mCtx);
			// Dictionary rows are pre-checked by comparing each dict's id text with the ids in the
			// stored filter; with filter "3,7" the rows of dicts 3 and 7 start checked.
			String dictactids[] = Running.getInstance().getConfigLearn().getReciteDictFilter().split(",");

			String[] dictArray = DictionaryFunc.getArrayFromDictList(dicts);

			final ListView dictList = (ListView) dialogView.findViewById(R.id.id_dialog_filter_dictlist);
			ArrayAdapter<String> dictAdapter = new ArrayAdapter<String>(mCtx, android.R.layout.simple_list_item_multiple_choice, dictArray);
			dictList.setAdapter(dictAdapter);
			dictList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			
			int j = dicts.length;
			for(int i=0;i<j;i++)
			{
				int n = dictactids.length;
				for(int m = 0;m<n;m++)
				{
					if(dictactids[m].equals(dicts[i].getRsId()+""))
					dictList.setItemChecked(i, true);
				}
			}
			
			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.menu_wordfilter)
					.setTitle(R.string.label_dialog_filterwithword)
					.setView(dialogView)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									
									  // Confirming the filter makes fillList build its own
									  // selection from now on.
									  selectionMarkedStatusChanged = true;
									
									  selectionLevel = (int) levelRatingBar.getRating();
									  
									  // Collects the ids of checked rows in list order, each
									  // followed by a comma, as in "3,7,".
									  StringBuffer tempids = new StringBuffer();
									  SparseBooleanArray checked = dictList.getCheckedItemPositions();
									  
									  int j = dictList.getCount();
									  for(int i=0;i<j;i++)
									  {
										  if(checked.get(i))
											  tempids.append(dicts[i].getRsId()+",");
									  }
									  
									  // The trailing comma is cut, so "3,7," becomes "3,7". With
									  // nothing checked, the active dictionary id is used so the
									  // IN list is never empty.
									  String lastdictids = tempids.toString().trim();
									  if(lastdictids.length()>0)
										  if(lastdictids.lastIndexOf(",") == lastdictids.length()-1)
											  lastdictids = lastdictids.substring(0, lastdictids.length()-1);
									  if(lastdictids.length()==0)
										  lastdictids = Running.getInstance().getDictActive().getRsId()+"";
									  
									  PreConfigLearn.setReciteDictFilter(mCtx, lastdictids);
									  
									  fillList(currentSortType, false);
									  
									// Discards the cached dialog so its next opening reflects the
									// stored filter.
									removeDialog(DIALOG_WORDFILTER);
								}
							})
					.setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									
									// Cancel sends fillList back to the unfiltered queries at the
									// next refill, without refilling now.
									selectionMarkedStatusChanged = false;
									
									removeDialog(DIALOG_WORDFILTER);
								}
							}).create();
		}

		case DIALOG_GOTOTEST: {
			int countvalue = wordCount;
			Dict dict = Running.getInstance().getDictActive();
			// Dictionary id 0 uses a fixed group size of 20; other dictionaries use their own
			// group size.
			int groupsizevalue = 0;
			if (dict.getRsId() == 0)
				groupsizevalue = 20;
			else
				groupsizevalue = dict.getGroupSize();

			final int groupsizevalue_ = groupsizevalue;

			final int groupcount;
			// Ceiling division: 45 words in groups of 20 gives 45/20 = 2, plus 1 for the remainder
			// of 5, so 3 groups.
			if (countvalue % groupsizevalue == 0)
				groupcount = countvalue / groupsizevalue;
			else
				groupcount = countvalue / groupsizevalue + 1;

			LayoutInflater factory = LayoutInflater.from(this);
			final View dialogView = factory.inflate(
					R.layout.dialog_reciteword_grouptest, null);

			final TextView labelgroupposition = (TextView) dialogView
					.findViewById(R.id.id_label_wordlistfilter_groupposition);
			labelgroupposition.setText(MessageFormat.format(
					getString(R.string.label_filterdialog_groupposition), "1",
					groupcount + ""));

			final SeekBar groupposition = (SeekBar) dialogView
					.findViewById(R.id.id_wordlistfilter_groupposition);
			// The bar runs from 0 to groupcount; 0 is shown and used as group 1, so the groups are
			// 1 to groupcount.
			groupposition.setMax(groupcount);
			groupposition.setProgress(1);
			groupposition.setKeyProgressIncrement(1);

			groupposition
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar arg0) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar arg0) {
						}

						@Override
						public void onProgressChanged(SeekBar arg0,
								int progress, boolean arg2) {
							int position = progress;
							if (position == 0)
								position = 1;
							labelgroupposition.setText(MessageFormat.format(
									getString(R.string.label_filterdialog_groupposition),
									position + "", groupcount + ""));
						}
					});

			final Button increaseButton = (Button) dialogView
					.findViewById(R.id.id_wordlistfilter_groupposition_increase);
			increaseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Together with the decrease button, this keeps the bar between 1 and
					// groupcount.
					if (groupposition.getProgress() < groupcount) {
						groupposition.incrementProgressBy(1);
					}
				}
			});

			final Button decreaseButton = (Button) dialogView
					.findViewById(R.id.id_wordlistfilter_groupposition_decrease);
			decreaseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (groupposition.getProgress() > 1) {
						groupposition.incrementProgressBy(-1);
					}
				}
			});

			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.menu_gototest)
					.setTitle(R.string.label_dialog_filtergototest)
					.setView(dialogView)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The 1-based group number chosen on the bar becomes gppos in
									// selectWordsInGroup; progress 0 is group 1, as the label shows.
									int gppos = Math.max(1, groupposition.getProgress());

									// Marks the run as a selected-words test, not a wrong-word
									// test, then starts Tabs_Test and closes this list.
									DataExchange.getInstance()
											.setTestWordList(
													selectWordsInGroup(gppos,
															groupsizevalue_,
															groupcount));
									DataExchange.getInstance()
											.setIsTestingWithSelectedWords(true);
									DataExchange.getInstance().setIsTesting(
											true);
									DataExchange.getInstance()
											.setIsTestingWithWrong(false);
									DataExchange.getInstance()
											.setIsTestingWithWrongBegin(false);

									Intent intent = new Intent();
									intent.setClass(WordReciteList.this,
											Tabs_Test.class);
									startActivity(intent);
									finish();
								}
							})
					.setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}
		}

		return null;
	}

	/**
	 * Returns the words of 1-based group gppos from mCursor rows start to end-1. For 45 words,
	 * size 20 and group 3: start is 40 and end 60; since this is the last group and 45 % 20 = 5,
	 * end becomes 45, giving rows 40 to 44.
	 */
	private Word[] selectWordsInGroup(int gppos, int gpsize, int gpcount) {

		Word[] out = {};

		int start = (gppos - 1) * gpsize;
		int end = start + gpsize;
		if (gppos == gpcount && wordCount % gpsize != 0)
			end = start + (wordCount % gpsize);

		Log.d(TAG, "selectWordsInGroup start/end: " + start + "/" + end);

		Word Itemword = new Word();

		// the list adapter leaves the cursor on the last bound row
		mCursor.moveToPosition(-1);
		// Rows before start are skipped, and the loop stops at the first row at or past end.
		while (mCursor.moveToNext()) {
			if (mCursor.getPosition() >= start && mCursor.getPosition() < end) {
				Itemword = new Word();
				// Only marked lists contribute words; for other list types the result stays empty.
				if (wordListType == WORD_LIST_TYPE_MARKED) {
					Itemword.setRsId(mCursor.getInt(mCursor
							.getColumnIndex("_id")));
					Itemword.setWord(mCursor.getString(mCursor
							.getColumnIndex("word")));
					Itemword.setLevel(mCursor.getInt(mCursor
							.getColumnIndex("level")));
					Itemword.setTime(mCursor.getLong(mCursor
							.getColumnIndex("time")));
					Itemword.setLasttime(mCursor.getLong(mCursor
							.getColumnIndex("ltime")));
					Itemword.setVisit(mCursor.getInt(mCursor
							.getColumnIndex("visit")));
					Itemword.setSector(mCursor.getInt(mCursor
							.getColumnIndex("sect")));
					Itemword.setLength(mCursor.getInt(mCursor
							.getColumnIndex("len")));
					Itemword.setOffset(mCursor.getInt(mCursor
							.getColumnIndex("pos")));
					Itemword.setIsKey(mCursor.getInt(mCursor
							.getColumnIndex("iskey")) == 1);

					out = Word.appendArray(out, Itemword);
				}
			} else if (mCursor.getPosition() >= end)
				break;
		}

		return out;
	}

	/**
	 * Word filter state from the dialog: marked-only defaults to true and level 0 means any level.
	 * These take effect in the query only once selectionMarkedStatusChanged is true.
	 */
	private boolean selectionIsMarked = true;
	private int selectionLevel = 0;
	private boolean selectionMarkedStatusChanged = false;
	
	/**
	 * Binds each cursor row to list_recitewords, showing the recite time, the word and, for marked
	 * lists, a level image.
	 */
	private class RCursorAdapter extends ResourceCursorAdapter {

		/**
		 * Shadows the activity's field of the same name; set from the constructor argument.
		 */
		private int wordListType = WORD_LIST_TYPE_MARKED;

		public RCursorAdapter(Context context, Cursor cur, int fromwhere) {
			super(context, R.layout.list_recitewords, cur);

			this.wordListType = fromwhere;
		}

		@Override
		public View newView(Context context, Cursor cur, ViewGroup parent) {
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return li.inflate(R.layout.list_recitewords, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cur) {

			TextView date = (TextView) view.findViewById(R.id.id_listreciteword_item_date);
			TextView word = (TextView) view.findViewById(R.id.id_listreciteword_item_name);
			ImageView level = (ImageView) view.findViewById(R.id.id_listreciteword_item_level);

			// Time and level are read through mCursor, which fillList passed in as this adapter's
			// cursor, so it sits on the same row as cur. The second DateHelper argument is the
			// current time in default mode and the row's ltime when a time filter is active,
			// matching the (ltime - time) span the filter selects.
			if (periodId == PeriodIdDefault) // default mode
			{
				date.setText(DateHelper.getReciteTime(
						mCursor.getLong(mCursor
								.getColumnIndex("time")),
								System.currentTimeMillis(), mCtx));
			} 
			else // time filter mode
			{
				date.setText(DateHelper.getReciteTime(
						mCursor.getLong(mCursor
								.getColumnIndex("time")),
						mCursor.getLong(mCursor
								.getColumnIndex("ltime")),
						mCtx));
			}

			word.setText(cur.getString(cur
					.getColumnIndex("word")));

			if (wordListType == WORD_LIST_TYPE_MARKED) {
				setLevel(
						level,
						mCursor.getInt(mCursor
								.getColumnIndex("level")));
			}

			CommonFunc.setTextViewFontSize(word, mCtx);
		}

		/**
		 * Levels 0 to 5 pick rate0 to rate5. Any other value leaves the image's background
		 * unchanged, which on a recycled view is the previous row's.
		 */
		private void setLevel(ImageView level, int lev) {
			switch (lev) {
			case 0:
				level.setBackgroundResource(R.drawable.rate0);
				break;
			case 1:
				level.setBackgroundResource(R.drawable.rate1);
				break;
			case 2:
				level.setBackgroundResource(R.drawable.rate2);
				break;
			case 3:
				level.setBackgroundResource(R.drawable.rate3);
				break;
			case 4:
				level.setBackgroundResource(R.drawable.rate4);
				break;
			case 5:
				level.setBackgroundResource(R.drawable.rate5);
				break;
			}
		}
	}

}
