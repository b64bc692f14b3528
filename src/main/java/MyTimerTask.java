/*
 * Advances the game once per timer tick while holding the canvas lock. Gravity is settled first
 * for the actor and for code-5 tiles; if anything fell, the tick repaints and ignores input.
 * Otherwise the actor steps one cell toward the tapped cell, trying horizontal first and then
 * vertical. Map edits land directly in the canvas's MapDataCal, since InitGame refills that array
 * in place.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

  //---------------------------------------------------------------------
  // Timer task, inherited from TimerTask.
  //---------------------------------------------------------------------
  public class MyTimerTask extends TimerTask {
    private GameCanvas m_can;		  // Parent.
	  private byte[][] m_MapData;	// Current canvas data.
	  
	//for touch.
    int destx;
    int desty;

    // Constructor.
	MyTimerTask(GameCanvas p) {
	  m_can = p;
	  m_MapData = m_can.MapDataCal;
	  System.out.println("ok");
    }
	
	//---------------------------------------------------
	//检测是否需要执行物理模拟。
	//---------------------------------------------------
	public int checkPhysical() {
		
		// Returns 1 if anything dropped, else 0. Rows are scanned bottom up, so a lower tile lands
		// before the one above it moves, and a stack falls together in one tick.
		int n = 0;
				
		//检测箱子的下落。
		for(int y = m_can.MAPHEIGHT-1; y >= 0 ; y--)
		{
			for(int x = 0; x < m_can.MAPWIDTH; x++)
			{
				//检测主角的下落。
				if(m_can.myactor.posx == x && m_can.myactor.posy == y)
				{
					//--------------------------------
					//掉落的时候检测是否接触到key.
					//--------------------------------
					int i = 1;
					// The actor sinks through codes 0 and 4 unless it stands on code 2, taking any
					// 4 it passes. From row 3, with 0 and 4 below and then 1, i ends at 3 and the
					// actor lands on row 5 holding the key.
					while(m_MapData[x][y] != 2 && (m_MapData[x][y+i] == 0 || m_MapData[x][y+i] == 4))
					{
						if(m_MapData[x][y+i] == 4)
						{
							m_MapData[x][y+i] = 0;
							m_can.myactor.isgetkey = true;
						}
						i++;
					}
					if(i > 1)
					{
						n = 1;
						m_can.MapDataDis[m_can.myactor.posx][m_can.myactor.posy] = -1;
					}
					m_can.myactor.posy += (i-1);
				}
				
				if(m_MapData[x][y] == 5)
				{
					int i = 1;
					// The tile drops to the last empty cell above anything non-empty or the actor.
					// When the cell below is blocked, i stays 1 and both writes leave the tile in
					// place.
					while(m_MapData[x][y+i] == 0 && !(m_can.myactor.posx == x && m_can.myactor.posy == (y+i)))
					{
						i++;
						n = 1;
					}
					m_MapData[x][y] = 0;
					m_MapData[x][y+i-1] = 5;
				}
				
			}
		}
		return n;
	}
	//---------------------------------------------------
	//横向移动。
	//---------------------------------------------------
	public int moveH(int dx)
	{
		//检测主角是否能够移动。
		switch(m_MapData[m_can.myactor.posx+dx][m_can.myactor.posy])
		{
		// Returns 1 after a step and 0 if blocked. Codes 0 and 2 are walked into, 3 needs the key
		// and wins, and 4 takes the key. Codes 5 and 6 react only when the tapped cell is that
		// tile.
		case 0:
		case 2:
			m_can.MapDataDis[m_can.myactor.posx][m_can.myactor.posy] = -1;
			m_can.myactor.posx += dx;
			return 1;
		case 3:
			if(m_can.myactor.isgetkey)
			{
				m_can.MapDataDis[m_can.myactor.posx][m_can.myactor.posy] = -1;
				m_can.myactor.posx += dx;
				m_can.IsWin = true;
				return 1;
			}
			break;
		case 4:
			m_can.MapDataDis[m_can.myactor.posx][m_can.myactor.posy] = -1;
			m_can.myactor.posx += dx;
			m_MapData[m_can.myactor.posx][m_can.myactor.posy] = 0;
			m_can.myactor.isgetkey = true;
			return 1;
		// Push example: the actor at (4,7) taps a box at (5,7). With (6,7) empty, the box moves to
		// (6,7) and the actor to (5,7).
		case 5:
			//检测前面的箱子是否能够移动。
			if(destx == (m_can.myactor.posx+dx) && desty == m_can.myactor.posy && 
					m_MapData[m_can.myactor.posx+dx+dx][m_can.myactor.posy] == 0)
			{
				m_can.MapDataDis[m_can.myactor.posx][m_can.myactor.posy] = -1;
				m_MapData[m_can.myactor.posx+dx][m_can.myactor.posy] = 0;
				m_MapData[m_can.myactor.posx+dx+dx][m_can.myactor.posy] = 5;
				m_can.myactor.posx += dx;
				return 1;
			}
			break;
		case 6:
			//检测是否吃掉木板。
			if(destx == (m_can.myactor.posx+dx) && desty == m_can.myactor.posy)
			{
				m_can.MapDataDis[m_can.myactor.posx][m_can.myactor.posy] = -1;
				m_MapData[m_can.myactor.posx+dx][m_can.myactor.posy] = 0;
				m_can.myactor.posx += dx;
				return 1;
			}
			break;
		}
		return 0;
	}

	
	//---------------------------------------------------
	//竖向移动。
	//---------------------------------------------------
	public int moveV(int dy)
	{
		//检测主角是否能够移动。
		if(dy > 0)	//向下移动比较当前位置和目标位置。
		{
			switch(m_MapData[m_can.myactor.posx][m_can.myactor.posy+dy])
			{
			case 0:case 2:
				m_can.MapDataDis[m_can.myactor.posx][m_can.myactor.posy] = -1;
				m_can.myactor.posy += dy;
				return 1;
			case 4: 
				m_can.MapDataDis[m_can.myactor.posx][m_can.myactor.posy] = -1;
				m_can.myactor.posy += dy;
				m_MapData[m_can.myactor.posx][m_can.myactor.posy] = 0;
				m_can.myactor.isgetkey = true;
				return 1;
			}
		}
		else if(dy < 0)
		{
			// Climbing needs the actor's own cell to be code 2. Otherwise control leaves the
			// switch and 0 is returned.
			switch(m_MapData[m_can.myactor.posx][m_can.myactor.posy+dy])
			{
			case 0: case 2:
				if(m_MapData[m_can.myactor.posx][m_can.myactor.posy] == 2)
				{
					m_can.MapDataDis[m_can.myactor.posx][m_can.myactor.posy] = -1;
					m_can.myactor.posy += dy;
					return 1;
				}
				
			}			
		}
		return 0;
	}

	
	/*************************************************************************
	 * Timer task run method.
	 *************************************************************************/
	public void run() {
		// Holds the canvas for the whole tick, so InitGame (synchronized) cannot refill the map meanwhile.
		synchronized(m_can) {
		//------------------------------------------------------
		// Run the game
		//------------------------------------------------------
		if(m_can.IsGameStart)
        {
	        if(!m_can.IsGamePause)
	        {		        	
        	  destx = m_can.destx;
        	  desty = m_can.desty;
        	  int n = 0;
			  
			  //检测是否物体执行物理模拟。
			  if(checkPhysical() == 1)
			  {
				  m_can.repaint();				  
				  return;
			  }

			if(destx != -1 && !(destx == m_can.myactor.posx && desty == m_can.myactor.posy))
			{
				//横向移动。
				if((destx - m_can.myactor.posx) > 0)
				{
					n = moveH(1);
				}
				else if((destx - m_can.myactor.posx) < 0)
				{
					n = moveH(-1);
				}
				
				// Vertical is tried when the horizontal step failed or the columns already match.
				// If that also fails, the target is cleared so a blocked actor stops trying.
				if(n == 0)
				{
					//竖直移动。
					if((desty - m_can.myactor.posy) > 0)
					{
						n = moveV(1);
					}
					else if((desty - m_can.myactor.posy) < 0)
					{
						n = moveV(-1);
					}
					
					if(n == 0)
					{
						m_can.destx = -1;
						m_can.desty = -1;
					}
				}
			}
	      }
      }
      m_can.repaint();
		}
	}
}
