/*
 * Wraps one MIDI player that is loaded from a resource and set to loop, and starts or stops it,
 * playing only when the canvas's sound flag is on. Errors are swallowed, so after a failed load
 * the other calls do nothing.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class SOUND implements PlayerListener {
    Player p;
    void loadMid(){
        try {
            InputStream is = Runtime.getRuntime().getClass().getResourceAsStream("/field.mid");
            p = Manager.createPlayer(is,"audio/midi");
            p.realize();
            p.prefetch();
            p.setLoopCount(-1);
            p.addPlayerListener(this);
            is.close();
        }
        catch (Exception e) {}
    }
    void releaseMid(){
        try { p.close();}
        catch ( Exception e) {}
    }
    SOUND(){ loadMid(); }
    void play(int Loop){
        if ( RagMerchant.gc.isSound == false ) return;
        // Values above 1 are ignored; resume passes 1 and the end-of-media callback passes 0.
        if ( Loop > 1 ) return;
        try { p.start();}
        catch ( Exception e) {}
    }
    void stop(){
        try {
            p.stop(); }
        catch ( Exception e) {}
    }
    void resume(){
        // No playback is resumed while the canvas's current value is 0.
        if ( RagMerchant.gc.current == 0 ) return;
        play(1);
    }
    public void playerUpdate(Player play, String evt, Object ret){
        if (evt.equals("endOfMedia")) {
            try {  play(0);}
            catch (Exception e){}
        }
    }
}
