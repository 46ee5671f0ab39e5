/*
 * Entry point that builds the game canvas once, shows it, and keeps the display, canvas and midlet
 * in static fields for other classes to reach.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class RagMerchant extends MIDlet {
    static Display dis = null;
    static myGameCanvas gc = null;
    static RagMerchant _this = null;
    protected void startApp() throws MIDletStateChangeException {
	   // Guard so a later startApp, such as after a pause, does not build a second canvas.
	   if (dis == null){
		  dis = Display.getDisplay(this);
          gc = new myGameCanvas();
          dis.setCurrent(gc);
		  _this = this;
		  gc.run();
        }

    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

}
