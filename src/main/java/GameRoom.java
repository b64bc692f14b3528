/*
 * Application entry point. It builds the title, help and game screens, attaches commands, loads
 * tile images into the canvas's shared image slots, and routes every command through
 * commandAction. startApp shows the title form. Start resets to the first level and shows the
 * canvas, and the effect of Exit depends on which screen sent it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameRoom extends MIDlet implements CommandListener {
	//---------------------------------------
	//游戏大厅。管理各个游戏的进入、退出。
	//---------------------------------------
	
	GameCanvas gameCanvas;
	
	private Form frmMain;
	private Form frmLnk;
	private Form frmHlp;
	private Display myDisplay;
	
	Command cmdExit;
	Command cmdStart;
	Command cmdLnk;
	Command cmdHlp;
	Command cmdDefault;
	Command cmdPeace;
	Command cmdNextLevel;
	Command cmdRestart;
	
	StringItem HelpInfo;
	
	public GameRoom()
	{
		myDisplay = Display.getDisplay(this);
	    frmMain = new Form(null);
	    frmLnk = new Form(null);
	    frmHlp = new Form(null);
	    
	    // A missing or unreadable title image is ignored, leaving the title form without it.
	    try {
	    	// Title image.
	    	ImageItem img = new ImageItem("", Image.createImage("title.png"),
	    				   ImageItem.LAYOUT_CENTER,"Image");
	    	frmMain.append(img);
	    }
	    catch(Exception ex) {
	    }
	    
	    // A lower priority number ranks a command ahead of others of the same type when the device
	    // lays out its menu.
	    cmdExit   = new Command("Exit",    Command.BACK,   2);
	    cmdStart  = new Command("Start",   Command.SCREEN,   1);
	    cmdLnk = new Command("Lnk", Command.SCREEN,   3);
	    cmdHlp = new Command("Help", Command.SCREEN,   4);
	    cmdPeace = new Command("Peace", Command.SCREEN,   3);
	    cmdNextLevel = new Command("Next level", Command.SCREEN,   4);
	    cmdRestart = new Command("Restart", Command.SCREEN,   1);
	      
	    frmMain.addCommand(cmdExit);
	    frmMain.addCommand(cmdStart);
	    frmMain.setCommandListener(this);
	    
	    HelpInfo = new  StringItem("", "You must give the key, and open the door.");
	    frmHlp.append(HelpInfo);
	    frmHlp.addCommand(cmdExit);
    	frmHlp.setCommandListener(this);


	    // The canvas constructor allocates imageElements and starts its timer, so the image
	    // loading below must follow this line.
	    gameCanvas = new GameCanvas();
	    gameCanvas.addCommand(cmdRestart);
	    gameCanvas.addCommand(cmdHlp);
	    gameCanvas.addCommand(cmdExit);
	    gameCanvas.addCommand(cmdNextLevel);
	    
        gameCanvas.setCommandListener(this);
        
		// Load image.
		try {
			// Slot order must match the tile codes the game logic uses, since drawElement draws
			// imageElements[code]. If a load throws, the later slots stay null and only the
			// message is printed.
			GameCanvas.imageActor    = Image.createImage("actor.png");
			GameCanvas.imageElements[0] = Image.createImage("null.png");
			GameCanvas.imageElements[1] = Image.createImage("wall.png");
			GameCanvas.imageElements[2] = Image.createImage("ladder.png");
			GameCanvas.imageElements[3] = Image.createImage("door.png");
			GameCanvas.imageElements[4] = Image.createImage("key.png");
			GameCanvas.imageElements[5] = Image.createImage("box.png");
			GameCanvas.imageElements[6] = Image.createImage("wood.png");
		}
		catch(Exception e)
		{
			System.out.println("Error:: "+e.getMessage());
		}
  	}
	//--------------------------------------------------------
	//系统自动调用方法
	//--------------------------------------------------------
	/***************************
	 * 程序初始化，启动程序
	 * ***************************/
	protected void startApp() throws MIDletStateChangeException {
		// 启动先显示游戏大厅界面。
		myDisplay.setCurrent(frmMain);
	}
	
	/**********************************
	 * 当程序状态暂停时候自动调用
	 **********************************/
	protected void pauseApp() {}

	/****************************************************************
	 * 程序退出时自动调用。
	 ****************************************************************/
	
	protected void destroyApp(boolean arg0) {
	}
	
	/**********************************
	 * 中断事件响应
	 * @param cmd 中断事件触发源
	 * @param d 事件相应的目标
	 **********************************/
	public void commandAction(Command cmd, Displayable d) 
	{
		// Start always begins at level 0. InitGame runs before the canvas is shown, so the first
		// paint already has the map.
		if(cmd == cmdStart)
		{
			gameCanvas.NowLevel = 0;
			gameCanvas.InitGame();
			myDisplay.setCurrent(gameCanvas);
			
		}
		else if(cmd == cmdHlp)
		{
	            myDisplay.setCurrent(frmHlp);
		}
		else if(cmd == cmdExit)
		{
			// Exit is shared by all three screens. From the title it ends the application, from
			// help it returns to the game, and from the canvas it returns to the title while the
			// game state stays as it was.
			if(d == frmMain)
			{
				notifyDestroyed();
			}
			else if(d == frmHlp)
			{				
				myDisplay.setCurrent(gameCanvas);
			}
			else
			{
	            myDisplay.setCurrent(frmMain);
			}
		}
		else if(cmd == cmdRestart)
		{ 
			// Restart reloads the current level from its initial data.
			gameCanvas.InitGame();
		}
		else if(cmd == cmdNextLevel)
		{ 
			gameCanvas.GotoNextLevel();			
		}
		
	}
}
