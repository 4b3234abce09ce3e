package net.dallafen.momemofree.data;

/**
 * One entry found in a dictionary index: the word, where its translation starts, how long it is
 * and, for sectioned dictionaries, the section that holds it.
 */
public class MoIndex {
	private String word = "";
	private int pos = 0;
	private int size = 0;
	private int sector = 0;

	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	public int getPos() {
		return pos;
	}
	public void setPos(int pos) {
		this.pos = pos;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public int getSector() {
		return sector;
	}
	public void setSector(int sector) {
		this.sector = sector;
	}

	/**
	 * Returns a new array holding the entries of the given one followed by the given entry.
	 */
	public static MoIndex[] appendArray(MoIndex[] org, MoIndex index) {
		MoIndex[] out = new MoIndex[org.length + 1];
		System.arraycopy(org, 0, out, 0, org.length);
		out[org.length] = index;
		return out;
	}
}
