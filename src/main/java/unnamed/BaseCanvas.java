/*
 * Runs a full-screen repaint loop. paint draws the scene and queues run through callSerially; run
 * asks for another repaint while a scene is set and isAnimating is true. Otherwise run drops the
 * images, pixel arrays and scene, and switches the display back to returnScreen. Key events go to
 * the scene, which is then drawn again into the back buffer.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseCanvas extends Canvas implements Runnable {

    protected Display display;

    protected Scene scene;

    protected Image frameImage;

    protected int[] framePixels;

    protected Image bufferImage;

    protected int[] bufferPixels;

    protected int width;

    protected int height;

    protected Displayable returnScreen;

    public BaseCanvas() {
        setFullScreenMode(true);
    }

    protected abstract boolean isAnimating();

    protected abstract void drawScene(Graphics g);

    /**
     * Nothing is drawn until bufferImage exists. callSerially makes run execute after this paint
     * returns, so each frame schedules the check for the next one. Any exception is swallowed.
     */
    public final void paint(Graphics g) {
		try {
	        if(bufferImage != null) {
	    		drawScene(g);
	            display.callSerially(this);
	        }
		} catch(Exception e) { }
    }

    public void showNotify() {
        setFullScreenMode(true);
    }

    public void hideNotify() {
    }

    public void sizeChanged(int width, int height) {
    }

    public void keyRepeated(int keyCode) {
    	// The scene and back buffer are read into locals once, because run can null the fields
    	// between the null check and the render.
    	Scene lscene = scene;
    	Image lbufferImage = bufferImage;
		try {
			if(lscene != null) {
				lscene.keyRepeated(keyCode);
				renderScene(lscene, lbufferImage, bufferPixels);
	        }
		} catch(Exception e) { }
    }

    public void keyReleased(int keyCode) {
    	Scene lscene = scene;
    	Image lbufferImage = bufferImage;
		try {
	        if(lscene != null) {
	        	lscene.keyReleased(keyCode);
	        	renderScene(lscene, lbufferImage, bufferPixels);
	        }
		} catch(Exception e) { }
    }

    public void keyPressed(int keyCode) {
    	Scene lscene = scene;
    	Image lbufferImage = bufferImage;
		try {
			if(lscene != null) {
	        	lscene.keyPressed(keyCode);
	        	renderScene(lscene, lbufferImage, bufferPixels);
	        }
		} catch(Exception e) { }
    }

    /**
     * backPixels must hold at least width*height ints, because getRGB writes rows of width pixels
     * with a scan length of width. For example, a 240x320 canvas needs 76800.
     */
    protected void renderScene(Scene scene, Image backBuffer, int[] backPixels) {
        scene.paint(backBuffer.getGraphics());
        if (backPixels != null) {
            backBuffer.getRGB(backPixels, 0, width, 0, 0, width, height);
        }
    }

    public void run() {
		try {
			if(scene != null && isAnimating())
				repaint();
			else {
				// References are cleared before System.gc so the images can be collected before
				// the return screen is shown.
				frameImage = null;
				framePixels = null;
				bufferImage = null;
				bufferPixels = null;
				scene = null;
				Display d = display;
				display = null;
				Displayable s = returnScreen;
				returnScreen = null;
				System.gc();
				if(d != null && s != null) {
					d.setCurrent(s);
				}
			}
		} catch(Exception e) {
			// On any failure the canvas still tries to hand the display back to returnScreen, if
			// both fields are still set.
			Display d = display;
			Displayable s = returnScreen;
			if(d != null && s != null) {
				d.setCurrent(s);
			}
		}
    }
}
