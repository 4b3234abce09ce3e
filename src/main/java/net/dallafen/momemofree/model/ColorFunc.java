package net.dallafen.momemofree.model;

import android.graphics.Color;

import java.util.Random;

/**
 * Color functions
 * 
 */
public class ColorFunc {
	
	
	/**
	 * Create an array of integers, representing colors (ARGB)
	 * @param STRIDE width of image
	 * @param WIDTH width to fill
	 * @param HEIGHT height to fill
	 * @param r red colour value
	 * @param g green colour value
	 * @param b blue colour value
	 * @return
	 */
	public static int[] createColors(int STRIDE, int WIDTH, int HEIGHT, int r, int g, int b){
        final int[] colors = new int[STRIDE * HEIGHT];
        final int alpha = 0xFF;

        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                final int index = y * STRIDE + x;
                colors[index] = (alpha << 24) | (r << 16) | (g << 8) | b;//ARGB
            }
        }
        return colors;
	}
	
	/**
	 * Generates a random number in a certain range
	 * 
	 * @param min
	 * @param max
	 * @return Integer
	 */
	public static int getRandomInt(int min, int max){
		
	      try{
	    	  java.lang.Thread.sleep(2);
	      }catch(InterruptedException e){
	    	  
	      }
		Random randomizer = new Random(System.currentTimeMillis());
		return min + randomizer.nextInt(max - min + 1);
	}
	
	
	/**
	 * Get a random color
	 * @return Hex value
	 */
	public static String getRandomColor()
	{
		int r = getRandomInt(0, 200);
		int g = getRandomInt(0, 200);
		int b = getRandomInt(0, 200);
		         
		return String.format("%02x%02x%02x", r, g, b);
	}
	
	
	/**
	 * Get RGB values (Integer) from Hex code
	 * @param hex values
	 * @return array of rgb Integers
	 */
	public static int[] getRGBIntFromHex(String hex)
	{
		int[] rgbc = new int[3];
		
		if(hex != null){
			rgbc[0] = Integer.parseInt(hex.substring(0, 2), 16);
			rgbc[1] = Integer.parseInt(hex.substring(2, 4), 16);
			rgbc[2] = Integer.parseInt(hex.substring(4, 6), 16);
		}
		return rgbc;
	}
	
	
	/**
	 * Get Hex code for a color
	 * @param rgb value
	 * @return Hex code
	 */
	public static String getHexFromColorInt(int rgb)
	{		
		int r = Color.red(rgb);
		int g = Color.green(rgb);
		int b = Color.blue(rgb);
		         
		return String.format("%02x%02x%02x", r, g, b);
	}
	
	
	/**
	 * Generate the opposite color for a given RGB color
	 * @param rgb
	 * @return int array for opposite color
	 */
	public static int[] getConverseRGB(int[] rgb)
	{
		int[] srgb = { emp(255 - rgb[0]), emp(255 - rgb[1]), emp(255 - rgb[2]) };
		return srgb;
	}

	public static int emp(int c) {

		if (c > 128){
			c = c * (150) / 100;

	   }

		if (c > 255){
			c = 255;
	}
		 if (c <= 128){
	            c = c * (100) / 150;
	            
	   }

	   if (c < 0){
	  	c = 0;
	  }

	   return c;
	}

}
