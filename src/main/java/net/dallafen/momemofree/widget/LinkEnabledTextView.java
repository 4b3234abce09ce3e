/*
 * Shows a translation as HTML and makes every "@word" run in the shown text a clickable span. A
 * click passes the matched text and the Word given through setOnTextLinkClickListener to the
 * listener. The listener and word are read when the click happens, not when the spans are built,
 * so the latest values set are the ones used.
 */
package net.dallafen.momemofree.widget;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dallafen.momemofree.data.Word;

/**
 * A TextView that shows a translation as HTML and turns its cross-references, the "@word" marks
 * that DictionaryFunc.formatOutputSpecs leaves, into clickable links reported to a
 * TextLinkClickListener.
 */
public class LinkEnabledTextView extends TextView {
	private static final Pattern LINK = Pattern.compile("@[^\\s@,;:.()\\[\\]<>]+");

	private TextLinkClickListener listener;
	private Word word;

	public LinkEnabledTextView(Context context) {
		super(context);
	}

	public LinkEnabledTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTextLinkClickListener(TextLinkClickListener listener, Word word) {
		this.listener = listener;
		this.word = word;
	}

	public void gatherLinksForText(String text) {
		// The HTML is parsed first, so the pattern runs on the displayed text and its offsets line
		// up with the spans.
		SpannableString spannable = new SpannableString(Html.fromHtml(text));
		Matcher m = LINK.matcher(spannable);
		while (m.find()) {
			// The matched text keeps its leading "@".
			final String link = m.group();
			spannable.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View view) {
					// With no listener set, a click does nothing.
					if (listener != null) {
						listener.onTextLinkClick(view, link, word);
					}
				}
			}, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(spannable);
	}
}
