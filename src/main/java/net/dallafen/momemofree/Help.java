/*
 * Shows a list of help topics where tapping a row shows or hides its explanation under the title.
 * The activity installs an inner adapter that keeps the nine titles and bodies in two parallel
 * arrays plus one expanded flag per row. A tap flips that flag through the adapter, which asks the
 * list to redraw, and each row view is built or reused with the flag applied as the body's
 * visibility.
 */
package net.dallafen.momemofree;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.dallafen.momemofree.model.DictionaryFunc;

public class Help extends ListActivity {

	public static String TAG = "Help";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is built here, after super.onCreate, because its field initializers call the
		// activity's getString.
		this.setListAdapter(new CustomListAdapter(this));

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		((CustomListAdapter) this.getListAdapter()).toggle(position);
	}

	private class CustomListAdapter extends BaseAdapter {

		/**
		 * Titles and bodies are matched by index, so entry i of this array belongs with entry i of
		 * mContent.
		 */
		private String mTitles[] = {
				getString(R.string.label_dictmanager),
				getString(R.string.label_ipaspeechcfg),
				getString(R.string.label_dictsearch),
				getString(R.string.label_learn),
				getString(R.string.label_test),
				getString(R.string.label_listnotebook),
				getString(R.string.label_config),
				getString(R.string.label_about),
				getString(R.string.label_ads) };

		private String mContent[] = {
				getString(R.string.message_help_dictmanager),
				getString(R.string.message_help_ipaspeechcfg),
				getString(R.string.message_help_search),
				getString(R.string.message_help_learn) ,
				getString(R.string.message_help_test),
				getString(R.string.message_help_wordbook),
				getString(R.string.message_help_configuration),
				getString(R.string.message_help_about),
				getString(R.string.message_help_ads)};

		private boolean[] mExpanded;

		private Context mContext;

		public CustomListAdapter(Context context) {
			super();
			// Sized to match the nine entries of mTitles and mContent; getView indexes all three
			// by position, so an entry added to those arrays needs this size raised too.
			mExpanded = new boolean[9];
			mContext = context;
		}

		public int getCount() {
			return mTitles.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView sv;

			// A recycled row still carries another position's title, body and visibility, so every
			// field is reset rather than only the ones that differ.
			if (convertView == null) {
				sv = new ItemView(mContext, mTitles[position],
						mContent[position], mExpanded[position]);
			} else {
				sv = (ItemView) convertView;
				sv.setTitle(mTitles[position]);
				sv.setContent(mContent[position]);
				sv.setExpanded(mExpanded[position]);
			}

			return sv;
		}

		public void toggle(int position) {
			mExpanded[position] = !mExpanded[position];
			// Makes the list call getView again for the visible rows, which reapplies the flipped
			// flag as the body's visibility.
			notifyDataSetChanged();
		}
	}

	private class ItemView extends LinearLayout {
		private TextView mTitle;
		private TextView mContent;

		public ItemView(Context context, String title, String dialogue,
				boolean expanded) {
			super(context);

			this.setOrientation(VERTICAL);

			mTitle = new TextView(context);
			mTitle.setText(title);
			mTitle.setTextAppearance(getBaseContext(),
					android.R.style.TextAppearance_Medium);
			addView(mTitle, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			mContent = new TextView(context);
			setContent(dialogue);
			addView(mContent, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			mContent.setVisibility(expanded ? VISIBLE : GONE);
		}

		public void setTitle(String title) {
			mTitle.setText(title);
		}

		public void setContent(String content) {
			// The body text is passed through DictionaryFunc.formatOutput and the result is
			// rendered as HTML markup, not shown as plain text.
			mContent.setText(Html.fromHtml(DictionaryFunc.formatOutput(content)));
		}

		public void setExpanded(boolean expanded) {
			mContent.setVisibility(expanded ? VISIBLE : GONE);
		}
	}
}
