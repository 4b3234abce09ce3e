/*
 * Holds a start offset and a length for one section as public fields.
 */
package net.dallafen.momemofree.model.pdb;

public class Section {
	public int sectionStart;
	public int sectionLength;

	public Section() 
	{
	
	}
}
