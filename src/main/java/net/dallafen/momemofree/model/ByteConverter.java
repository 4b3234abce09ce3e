/*
 * Static helpers that convert between signed Java bytes and unsigned values, hex text or four-byte
 * big-endian arrays; intToBytes and bytesToInt undo each other through ByteBuffer's default
 * big-endian order.
 */
package net.dallafen.momemofree.model;

import java.nio.ByteBuffer;

public class ByteConverter {

  
  public static int unsignedByteToInt(byte b) {
    return (int) b & 0xFF;
  }

  public static String byteToHex(byte b) {
    int i = b & 0xFF;
    return Integer.toHexString(i);
  }
  
  /***
   * from 4 bytes to long
   * */
  public static long unsigned4BytesToInt(byte[] buf, int pos) {
    long ret = 0;
    // The cast to long comes before the shift so that a first byte of 0x80 or more stays positive;
    // for example, FF 00 00 01 gives 4278190081.
    ret+=(long) unsignedByteToInt(buf[pos++]) << 24;
    ret+=unsignedByteToInt(buf[pos++]) << 16;
    ret+=unsignedByteToInt(buf[pos++]) << 8;
    ret+=unsignedByteToInt(buf[pos++]) << 0;
    return ret;
  }
  
  public static byte[] intToBytes( int myInteger ){
	    ByteBuffer bb = ByteBuffer.allocate(4); 
	    bb.putInt(myInteger); 
	    return bb.array();	    
	}
  
  public static int bytesToInt(byte[] intBytes){
		ByteBuffer bb = ByteBuffer.wrap(intBytes); 
		return bb.getInt();		
	} 

}
