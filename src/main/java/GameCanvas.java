/*
 * Holds one level as a 14 by 12 grid of byte tile codes plus the actor's cell, and paints it in
 * 16-pixel cells. A timer runs MyTimerTask every 250 ms; each tick reads the tap target set by
 * pointerPressed, edits MapDataCal and the actor, then requests a repaint. MapDataDis holds what
 * each cell last showed, so paint redraws only changed cells, and code that moves the actor marks
 * its old cell -1. Nothing moves until InitGame sets IsGameStart.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas {
    // Map element.
    public final byte UNITWIDTH = 16;
    public final byte UNITHEIGHT = 16;
    public final byte MAPWIDTH = 14;
    public final byte MAPHEIGHT = 12;
	public int NowLevel = 0;
	
	//---------------------------------------
	// Game Datas.
	//---------------------------------------
	
	//Actor.
	public Actor myactor = new Actor();

    //Map currently drawn on screen (-1 forces a redraw).
    public byte[][] MapDataDis = new byte[MAPWIDTH][MAPHEIGHT];
    
    //Map calculated.
    public byte[][] MapDataCal = new byte[MAPWIDTH][MAPHEIGHT];	
   
    // Image area.    
    public static Image imageActor;                        // Actor image.
    /**
     * Indexed by tile code, so map codes must stay within 0 to 6. The constructor allocates the
     * array, so GameRoom can only fill it after constructing the canvas.
     */
    public static Image[] imageElements;                   // Element image.

	//for touch control.
	public byte destx = -1;
	/**
	 * -1 means no target. The timer task resets both once the actor can step no further toward the
	 * tapped cell.
	 */
	public byte desty = -1;
    
	// Objects of timer.
	protected MyTimerTask timerTsk; // Timer task.
	protected Timer timer;          // Timer.
		
	// Flags of Game running.	
	public boolean IsGameStart =false; // Game On or Off.
	public boolean IsGamePause = false; // Pause or not.
	public boolean IsWin = false;       // if you are win.
	  
  	//---------------------------------------------------------------
  	// Function definitions.
  	//---------------------------------------------------------------
 
  	// Constructor.
  	public GameCanvas() 
  	{
    	// Initialize data.
    	imageElements = new Image[7];
	    NowLevel = 0;
    	IsGameStart = false;
    	IsGamePause = false;
    	IsWin = false;
    		
    	// Timer.
		timerTsk = new MyTimerTask(this);
		timer = new Timer();
		timer.schedule(timerTsk, 0, 250);
	}
  	
  	//-------------------------------------------
  	// Initialize game.
  	//-------------------------------------------
  	public synchronized void InitGame() {
	    // Synchronized like the timer tick, so a reset never interleaves with a move. Level data
	    // is row-major: cell (3,2) reads index 2*14+3 = 31.
	    myactor.posx = BoxLevel.ActorPos[NowLevel][0];
	    myactor.posy = BoxLevel.ActorPos[NowLevel][1];
	    myactor.isgetkey = false;
	    for(int x = 0; x < MAPWIDTH; x++)
	    	for(int y = 0; y < MAPHEIGHT; y++)
	    	{
	    		// -1 is never a valid image index, so every cell mismatches and the next paint
	    		// draws the whole map.
	    		MapDataDis[x][y]=-1;
	    		MapDataCal[x][y]=BoxLevel.MapData[NowLevel][y*MAPWIDTH+x];
	    	}
	    destx=-1;
	    desty=-1;

	    IsWin = false;
	    IsGameStart = true;	            
  	}

  	//--------------------------------------------
  	// Here come a new challenge.
  	//--------------------------------------------
	public void GotoNextLevel()
	{
		NowLevel++;
		// From level 9 the count reaches 10 and wraps to 0.
		if(NowLevel >= 10)
			NowLevel = 0;
		InitGame();
	     repaint();	        	
	}

	protected void Restart()
	{
		
	}
	
	/*************************************************************************
	 * 离开此界面时暂停游戏，并标记整个地图需要重绘。
	 *************************************************************************/
	public void hideNotify() {
		IsGamePause = true;
	    for(int x = 0; x < MAPWIDTH; x++)
	    	for(int y = 0; y < MAPHEIGHT; y++)
	    		MapDataDis[x][y]=-1;
	}
	
	/*************************************************************************
	 * 进入次Form时，激活游戏线程。
	 *************************************************************************/
	public void showNotify() {
		IsGamePause = false;
	}

	
	//---------------------------
	//触摸屏/按键事件处理部分
	//---------------------------
	protected void pointerPressed(int x,int y)
	{
		// A tap at (50,40) targets cell (3,2). Taps at x 224 or more, or y 192 or more, fall off
		// the map and clear the target.
		destx = (byte)(x / UNITWIDTH);
		desty = (byte)(y / UNITHEIGHT);
		if(destx >= MAPWIDTH || desty >= MAPHEIGHT)
		{
			destx = -1;
			desty = -1;
		}
	}
	
	//************************************************
	//Paint method...
	//************************************************
    protected void drawActor(Graphics g, int x, int y) {
    	g.drawImage(imageActor, x*UNITWIDTH, y*UNITHEIGHT, Graphics.TOP | Graphics.LEFT);
    }
    
    protected void drawElement(Graphics g, int x, int y) {
		g.drawImage(imageElements[MapDataCal[x][y]], x*UNITWIDTH, y*UNITHEIGHT, Graphics.TOP | Graphics.LEFT);
		//保存图像。
		MapDataDis[x][y] = MapDataCal[x][y];
    }
    //------------------------------------------------------------------------------
    //-------------------   Draw region   ------------------------------------------
	//绘图。
	protected void paint(Graphics g) {

		// Draw Map.
      	for(int y = 0; y < MAPHEIGHT; y++)
      		for(int x = 0; x < MAPWIDTH; x++)
      		{
      			// The actor is drawn over the map on every paint, so its previous cell shows again
      			// only if a mover set it to -1.
      			if(MapDataDis[x][y] != MapDataCal[x][y])
      				drawElement(g, x, y);
      		}
      	// Draw Actor.
	    drawActor(g, myactor.posx, myactor.posy);

	    // While IsWin holds, each paint shows the banner and clears IsGameStart, which halts any
	    // further moves.
	    if(IsWin)
	    {
	        g.setColor(0x000000);
	        g.fillRect(80, 100, 80, 40);
	    	g.setColor(0xFFFFFF);
	        g.drawString("You win!", 95, 110, Graphics.TOP | Graphics.LEFT);
	        g.setColor(0x000000);
	        IsGameStart = false;	    	
	   }
	}
}
