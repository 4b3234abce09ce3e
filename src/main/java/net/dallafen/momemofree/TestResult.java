package net.dallafen.momemofree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.dallafen.momemofree.data.DataExchange;
import net.dallafen.momemofree.data.Setting;
import net.dallafen.momemofree.data.Word;

/**
 * Shows the outcome of a test run as a list, one row per word with a right, wrong or open mark.
 * The three buttons pass the user's choice on through DataExchange flags or Test.quitTest and then
 * finish().
 */
public class TestResult extends Activity {
	// ref
	private static final int CODE_SUC_TO_FINDTRANSLATION = 0;
	// config
	private static String TAG = "TestResult";

	// view
	Context context = null;
	TextView tv_word = null;
	TextView levelInfo = null;
	boolean isMarked = true;
	// buttons
	Button btnTestAgain;
	Button btnGoOnTest;
	Button btnTestEnd;

	private ProgressDialog pd;

	// list
	ListView lvResultList = null;
	/**
	 * Static so the static adapter class can read it. It starts as an empty array, so getCount()
	 * is 0 until onCreate or onResume assigns the list from DataExchange.
	 */
	static Word[] words = new Word[0];
	WordResultsListAdapter resultAdapter = null;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Every message dismisses pd first, so a message may only be sent once pd has been
			// created.
			pd.dismiss();

			switch (msg.what) {
			case CODE_SUC_TO_FINDTRANSLATION:
				resultAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		setContentView(R.layout.ac_testresult);

		// Stays true only when no word is WRONG or OPEN. An empty word list also leaves it true.
		boolean allright = true;
		words = DataExchange.getInstance().getTestWordList();
		int j = words.length;
		for (int i = 0; i < j; i++) {
			if (words[i].getTestStatus() == Word.TestStatus_WRONG || words[i].getTestStatus() == Word.TestStatus_OPEN) {
				allright = false;
			}
		}
		lvResultList = (ListView) findViewById(R.id.id_testresult_list);
		resultAdapter = new WordResultsListAdapter(context);
		lvResultList.setAdapter(resultAdapter);

		lvResultList.setOnItemClickListener(listListner);

		btnTestAgain = (Button) this.findViewById(R.id.id_testresult_testagain);
		btnTestAgain.setOnClickListener(clickListener);

		btnGoOnTest = (Button) this.findViewById(R.id.id_testresult_goontest);
		btnGoOnTest.setOnClickListener(clickListener);

		// Going on only makes sense while at least one word is wrong or still open, so the button
		// is disabled when all words are right.
		if (allright) {
			btnGoOnTest.setClickable(false);
			btnGoOnTest.setEnabled(false);
		} else {
			btnGoOnTest.setClickable(true);
			btnGoOnTest.setEnabled(true);
		}

		btnTestEnd = (Button) this.findViewById(R.id.id_testresult_finishtest);
		btnTestEnd.setOnClickListener(clickListener);

	}// end of on create

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both restart buttons set IsTestingWithWrongBegin to true. They differ only in the
			// IsTestingWithWrong flag: false for testing again, true for going on.
			if (v == btnTestAgain) {
				DataExchange.getInstance().setIsTestingWithWrong(false);
				DataExchange.getInstance().setIsTestingWithWrongBegin(true);
				finish();
			} else if (v == btnGoOnTest) {
				DataExchange.getInstance().setIsTestingWithWrong(true);
				DataExchange.getInstance().setIsTestingWithWrongBegin(true);
				finish();
			} else if (v == btnTestEnd) {
				// Ending sets the static Test.quitTest flag instead of the DataExchange flags.
				Test.quitTest = true;
				finish();
			}
		}
	};

	/**
	 * Reads the outer static words array directly. Each time words is reassigned,
	 * notifyDataSetChanged() must follow so getCount() and getView() agree.
	 */
	public static class WordResultsListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public WordResultsListAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The number of items in the list is determined by the number of words
		 * in our array.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		@Override
		public int getCount() {
			return words.length;
		}

		/**
		 * Since the data comes from an array, just returning the index is
		 * sufficent to get at the data. If we were using a more complex data
		 * structure, we would return whatever object represents one row in the
		 * list.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			// Returns the boxed row index, not the Word. Callers look the word up in words
			// themselves.
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary
			// calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no
			// need
			// to reinflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_testresult, null);

				// Creates a ViewHolder and store references to the two children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.word = (TextView) convertView.findViewById(R.id.id_listtestresult_item_word);
				holder.status = (ImageView) convertView.findViewById(R.id.id_listtestresult_item_status);

				// Bind the data efficiently with the holder.
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// position is below words.length only while words is the same array that getCount()
			// last reported.
			holder.word.setText(words[position].getWord());

			// Any status other than RIGHT or WRONG, including OPEN, gets the open icon.
			if (words[position].getTestStatus() == Word.TestStatus_RIGHT) {
				holder.status.setBackgroundResource(R.drawable.check_right);
			} else if (words[position].getTestStatus() == Word.TestStatus_WRONG) {
				holder.status.setBackgroundResource(R.drawable.check_wrong);
			} else {
				holder.status.setBackgroundResource(R.drawable.check_open);
			}

			return convertView;
		}

		static class ViewHolder {
			TextView word;
			ImageView status;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the list every time the screen returns to the front, so changes made through
		// DataExchange by another activity show up here.
		words = DataExchange.getInstance().getTestWordList();
		resultAdapter.notifyDataSetChanged();
	}

	private AdapterView.OnItemClickListener listListner = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			Intent intent = new Intent();
			intent.setClass(TestResult.this, WordResult.class);

			// WordResult receives the tapped word through DataExchange, not through the Intent.
			// The bundle carries only the result type, the origin flag and the row position.
			DataExchange.getInstance().resetActiveWord();
			DataExchange.getInstance().setActiveWord(words[position]);

			Bundle bundle = new Bundle();
			bundle.putInt(Setting.WORD_RESULT_TYPE, WordResult.WORD_RESULT_TYPE_MARKEDWORD);
			bundle.putBoolean(WordResult.CFG_FROM_TEST_RESULTLIST, true);
			bundle.putInt(WordResult.CFG_TEST_RESULTLIST_POSITION, position);
			intent.putExtras(bundle);

			startActivity(intent);
		}

	};

}
