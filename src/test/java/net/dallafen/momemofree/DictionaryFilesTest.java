package net.dallafen.momemofree;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.dallafen.momemofree.data.Dict;
import net.dallafen.momemofree.data.Word;
import net.dallafen.momemofree.model.DictionaryFunc;

@RunWith(RobolectricTestRunner.class)
public class DictionaryFilesTest {
	private static final String[][] WORDS = { { "apple", "a fruit" }, { "banana", "a long fruit" },
			{ "cherry", "a small red fruit" } };

	@Test
	public void mdtDictionaryImportsAndLooksUp() throws Exception {
		MainScreen main = Fixture.startApp();
		Dict d = Fixture.importFile(main, Fixture.writeMdt("tinymdt", WORDS));
		assertNotNull(d);
		assertEquals("tinymdt", d.getName());
		assertEquals("a fruit", lookUp(d, "apple", main));
		assertEquals("a small red fruit", lookUp(d, "cherry", main));
	}

	/**
	 * Looks a word up as Search and WordResult do: the tips for its first letters, then the exact
	 * word, then its translation. Returns the translation.
	 */
	static String lookUp(Dict d, String word, Context ctx) {
		Word[] tips = DictionaryFunc.fetchWordsTip(word.substring(0, 2), new Dict[] { d }, 10, true, ctx);
		List<String> tipWords = new ArrayList<String>();
		for (Word t : tips) {
			tipWords.add(t.getWord());
		}
		assertTrue(word + " in tips " + tipWords, tipWords.contains(word));
		Word exact = DictionaryFunc.fetchWordExactWithDictInfo(word, new Dict[] { d }, ctx);
		assertEquals(word, exact.getWord());
		return DictionaryFunc.getWordsFromFile(exact.getWord(), exact, ctx)[0].getTrans();
	}
}
