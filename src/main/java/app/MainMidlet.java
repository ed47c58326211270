/*
 * Builds the game loop and starts it on its own thread when constructed, then shows it on the
 * first startApp.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends MIDlet {
	public Display display;
	public GameLoop loop;
	// 1 = created, 2 = started, 0 = destroyed
	public byte state;
	public MainMidlet() {
		this.state = 1;
		this.display = Display.getDisplay(this);
		if (this.state == 1) {
			this.loop = new GameLoop(this);
			this.loop.init();
			new Thread(this.loop).start();
		}
	}

	public final void startApp() {
		// After the first start, state is 2, so later startApp calls do nothing.
		if (this.state == 1) {
			this.display.setCurrent(loop);
			this.state = 2;
		}
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
		this.state = 0;
	}
}
