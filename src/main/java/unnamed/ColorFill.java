/*
 * A background that fills the area with one ARGB color, clipping negative origins and drawing
 * nothing when the color's alpha byte is zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ColorFill extends Background {
	private int color;
	private transient int[] pixels;
	private transient int cachedLength;
	public void paint(int x, int y, int width, int height, Graphics graphics) {
		if(width != cachedLength) {
			cachedLength = width;
			int[] buf= new int[width];
			for (int i= buf.length-1; i>=0; --i) buf[i]= color;
			pixels= buf;
		}
		if (x<0) {
			width+= x;
			x= 0;
		}
		if (width<=0) return;
		if (y<0) {
			height+= y;
			y= 0;
		}
		if (height<=0) return;
		// For example, 0x00FF0000 draws nothing, while 0xFFFF0000 fills red, since setColor uses
		// only the low 24 bits.
		if ((color >>> 24) != 0) { graphics.setColor(color); graphics.fillRect(x, y, width, height); }
	}
	public void onShow() {
		pixels= null;
		cachedLength = 0;
	}
	public ColorFill(int color) {
		this.color = color;
	}
	public ColorFill() { }
}
