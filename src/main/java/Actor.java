public class Actor {
	//Actor position.
public int posx;
public int posy;

/**
 * Set once a key tile is collected; entering a door needs it.
 */
public boolean isgetkey;

}
