/*
 * Full-screen canvas that shows a dice roll, a single card, a browsable hand of cards or a
 * top-three table, chosen by the mode set through the setIndex overloads. Modes 0 and 1 start a
 * worker thread that rerolls and repaints every 200 ms, then reports the sum to the MIDlet. Mode 0
 * reports it as movement, and mode 1 reports ten times the sum as money. When the computer plays,
 * card modes schedule a ChangePlayerTimer that calls finished two seconds later, and input is
 * ignored. Dice, mode and tick are static, so all instances share them.
 */
package norrevan;

import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DP_Canvas extends Canvas implements CommandListener,Runnable
{
	MIDlet1 midlet1;
	
	/**
	 * Dice faces run from 1 to 6; paint subtracts one to index diceImages.
	 */
	private static int dice1;
	private static int dice2;
	/**
	 * 0 is dice for movement, 1 dice for money, 2 a single card, 3 a card hand, 4 the ranking
	 * table.
	 */
	private static int mode;
	/**
	 * Counts the roll thread's 200 ms steps; commandAction blocks dice modes until it reaches 7.
	 */
	private static int tick;
	private static Vector diceImages;
	private static Vector cardImages;
	
	private Image topBar;
	private Image background;
	
	/**
	 * Clearing this ends the run loop, which continues only while the running thread equals this
	 * field.
	 */
	private volatile Thread thread = null;
	
	/**
	 * Card ids in hand order, ended by the value 16 when there are fewer than five.
	 */
	private int[] cards;
	private int cardIndex;
	
	private int[] money;
	private int moneyIndex;
	
	private boolean comp;
	
	private Command okCmd,useCmd,backCmd,detailCmd,exitCmd;
	
	private String[][] playerInfo = null;
	
	private Timer timer;
	
    public DP_Canvas(MIDlet1 M,Image tB)
    {
        midlet1 = M;
        topBar = tB;
        loadImages();
        
		okCmd = new Command("确定", Command.ITEM, 0);
        useCmd = new Command("使用", Command.ITEM, 1);
        backCmd = new Command("返回", Command.ITEM, 2);
        detailCmd = new Command("细节", Command.ITEM, 2);
        exitCmd = new Command("退出", Command.EXIT, 2);
        
        timer = new Timer();
        
        setCommandListener(this);
    }
    
    //点数触发
    public void setIndex(int modeFlag,int[] money,int mIndex)
    {
    	// Money index 0 is treated as the human player; any other index marks a computer roll,
    	// whose input is ignored.
    	comp = mIndex!=0;
    	this.money = money;
    	moneyIndex = mIndex;
    	
    	this.setIndex(modeFlag,null,comp);
    }
    
    public void setIndex(int cIndex,boolean c)
    {
    	comp = c;
    	
    	cardIndex = cIndex;
    	
    	// Mode 2 draws cardImages at cardIndex directly, so here cIndex is an image index, not a
    	// slot in a hand.
    	this.setIndex(2,null,comp);
    }
    
    //卡片触发
    public void setIndex(int modeFlag,int[] cs,boolean c,int cIndex)
    {
    	cardIndex = cIndex;
    	this.setIndex(modeFlag,cs,c);
    }
    
    public void setIndex(int[] cs,int cIndex)
    {
    	cardIndex = cIndex;
    	// A hand shown through this overload always counts as the computer's, so it is used
    	// automatically after the delay.
    	this.setIndex(3,cs,true);
    }
    
    public void setIndex(int flag,int[] cs,boolean c)
    {
    	mode = flag;
    	cards = cs;
    	comp = c;
    	
    	// Modes above 3 show only exit, mode 3 shows use, back and detail, and modes 0 to 2 show
    	// only OK.
    	if(flag > 3)
    	{
    		removeCommand(okCmd);
    		removeCommand(useCmd);
    		removeCommand(backCmd);
    		removeCommand(detailCmd);
    		addCommand(exitCmd);
    	}
    	else if(flag == 3)
    	{
    		// A human starts browsing at the first slot; the computer keeps the slot it was given,
    		// which finished later uses.
    		if(!c)
    			cardIndex = 0;
    		removeCommand(okCmd);
    		removeCommand(exitCmd);
    		addCommand(useCmd);
    		addCommand(backCmd);
    		addCommand(detailCmd);
    	}
    	else
    	{
    		removeCommand(exitCmd);
    		removeCommand(useCmd);
    		removeCommand(backCmd);
    		removeCommand(detailCmd);
    		addCommand(okCmd);
    	}
    	
    	if(flag < 2)
    	{
    		// Faces are reset to 1 and 1 so any paint before the thread's first roll still finds
    		// valid images.
    		dice1 = 1;
    		dice2 = 1;
    		this.start();
    	}
    	else if(flag == 2&&c)
    	{
    		this.scheduleAfterDelay();
    	}
    	else if(flag == 3&&c)
    	{
    		this.scheduleAfterDelay();
    	}
    }
    
    //排行榜
    public void setIndex(int flag, String[][] ps)
    {
    	mode = flag;
    	playerInfo = ps;
    	comp = false;
    	
    	// Only back remains; commandAction sends back in mode 4 to the menu list.
    	removeCommand(okCmd);
    	removeCommand(exitCmd);
    	removeCommand(useCmd);
    	removeCommand(detailCmd);
    	addCommand(backCmd);
    	repaint();
    }
    
    private void rollDice()
    {
    	Random r = new Random();
    	// nextInt can be negative, so the remainder is shifted into 0..5 before adding one; for
    	// example -13 % 6 is -1, and (-1+6)%6 is 5, giving face 6.
    	dice1 = 1 + (r.nextInt()%6+6)%6;
    	dice2 = 1 + (r.nextInt()%6+6)%6;
    }
	
	public void start()
    {
        if (thread == null)
        {
            thread = new Thread(this);
            thread.start();
            // The sound plays only when a new thread is made, so calling start during a roll does
            // nothing.
            Displayable_GameScreen.GameEffects.playSound(0);
        }
    }

    public void stop()
    {
        thread = null;
        
        // Mode 0 returns the pip sum as the move; any other mode raises the money entry by ten per
        // pip, e.g. 3 and 4 add 70.
        if(mode==0)
        {
        	midlet1.gobackGameScreen(dice1 + dice2);
        }
        else
        {
            money[moneyIndex] += 10*(dice1 + dice2);
        	midlet1.getMoneybyDiceCard(10*(dice1 + dice2),comp);
        }
    }
    
    public void run()
    {
        Thread currentThread = Thread.currentThread();
        // Faces change on ticks 1 to 6, the first 1.2 s, then hold until tick 12 (2.4 s) reports
        // the result, unless OK clears the thread first.
        tick = 0;
        while (currentThread == thread)
        {
            try
            {
            	Thread.sleep(200);
            	tick++;
    	        if(tick == 12 && currentThread == thread)
    	        {
    	        	stop();
    	        }
    	        if(tick > 6)
    	        	continue;
            	rollDice();
    	        repaint();
            }
            catch (Exception e)
            {
            }
        }
    }
	
	public void commandAction(Command com, Displayable disp)
	{
		// The computer's screens advance only by timer, so every command is ignored.
		if(comp)
			return;
			
		// A dice result can be confirmed only from tick 7, after the faces have stopped changing.
		if(tick<7&&mode<2)
			return;
		if(com.getLabel()=="确定")
		{
			// The roll's thread stops here, so tick 12 does not send the result again.
			thread = null;
			if(mode == 0)
			{
				midlet1.gobackGameScreen(dice1 + dice2);
			}
			else if(mode == 1)
			{
				money[moneyIndex] += 10*(dice1 + dice2);	
				midlet1.getMoneybyDiceCard(10*(dice1 + dice2),comp);
			}
			else if(mode == 2)
			{
				midlet1.changePlay();
			}
		}
		else if(com.getLabel()=="使用")
		{
			// Uses the card in the currently selected slot of the hand.
			midlet1.useCard(cards[cardIndex]);
		}
		else if(com.getLabel()=="返回"&&mode==4)
		{
			midlet1.rqMenuList();
		}
		else if(com.getLabel()=="返回")
		{
			midlet1.gobackGameScreen();
		}
		else if(com.getLabel()=="退出")
		{
			MIDlet1.quitApp();
		}
		else if(com.getLabel()=="细节")
		{
			midlet1.rqCardDetail(cards[cardIndex]);
		}
	}
	
	public void keyPressed(int i)
    {
    	if(comp)
			return;
			
    	if(mode != 3)
    		return;
    	
	    switch (getGameAction(i))
	    {
	        case LEFT:
	        	// The card array ends at the first value 16 and holds at most five cards. Left
	        	// from slot 0 wraps to the last card before that marker or to slot 4, e.g.
	        	// {3,7,16} goes to slot 1.
	        	cardIndex--;
	        	if(cardIndex==-1)
	        		while(cardIndex<4&&cards[cardIndex+1]!=16)
	        			cardIndex++;
	            break;
	        case RIGHT:
	        	cardIndex++;
	        	// Right wraps to slot 0 after the fifth slot or on reaching the 16 marker, e.g.
	        	// {3,7,16} from slot 1 goes to slot 0.
	        	if(cardIndex==5||cards[cardIndex]==16)
	        		cardIndex=0;
	            break;
	    }
	    
	    repaint();
        // serviceRepaints makes the newly selected card draw before the key handler returns.
        serviceRepaints(); 
    }
	
    protected void paint(Graphics g)
    {
        g.setColor(255,255,255);
        g.fillRect(0,0, getWidth(),getHeight());
    	
    	if(mode < 2)
    	{
	        g.setColor(0,0,0);
	        g.drawRect(2,2+topBar.getHeight(),getWidth()-5,getHeight()-topBar.getHeight()-5);
	        // The two 20-pixel dice sit side by side and meet at the horizontal centre, shifted
	        // down by the top bar's height.
	        g.drawImage((Image)diceImages.elementAt(dice1 -1),getWidth()/2-20,getHeight()/2+topBar.getHeight()-20,Graphics.TOP|Graphics.LEFT);
	        g.drawImage((Image)diceImages.elementAt(dice2 -1),getWidth()/2,getHeight()/2+topBar.getHeight()-20,Graphics.TOP|Graphics.LEFT);
    	}
    	else if(mode == 2)
    	{
    		g.drawImage((Image)cardImages.elementAt(cardIndex),getWidth()/2-20,getHeight()/2-45+topBar.getHeight()/2,Graphics.TOP|Graphics.LEFT);
    	}
    	else if(mode == 3)
    	{
    		// Mode 3 takes the card id from the hand, unlike mode 2, which uses cardIndex itself
    		// as the id.
    		g.drawImage((Image)cardImages.elementAt(cards[cardIndex]),getWidth()/2-20,getHeight()/2-45+topBar.getHeight()/2,Graphics.TOP|Graphics.LEFT);
    	}
    	else if(mode == 4)
    	{
    		int i,j;
    		
    		// Tiles the 32-pixel background 6 by 7, covering 192 by 224 pixels.
    		for(i=0;i<6;i++)
    			for(j=0;j<7;j++)
    				g.drawImage(background,i*32,j*32,Graphics.TOP|Graphics.LEFT);
    		g.setColor(0,0,0);
    		g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_SMALL));
    		g.drawString("名次",5,22,Graphics.TOP|Graphics.LEFT);
    		g.drawString("1",5,42,Graphics.TOP|Graphics.LEFT);
    		g.drawString("2",5,62,Graphics.TOP|Graphics.LEFT);
    		g.drawString("3",5,82,Graphics.TOP|Graphics.LEFT);
    		g.drawString("姓名",35,22,Graphics.TOP|Graphics.LEFT);
    		g.drawString("回合数",100,22,Graphics.TOP|Graphics.LEFT);
    		// Each playerInfo row holds a name and then a round count for ranks 1 to 3, so at
    		// least three rows are needed.
    		g.drawString(playerInfo[0][0],35,42,Graphics.TOP|Graphics.LEFT);
    		g.drawString(playerInfo[1][0],35,62,Graphics.TOP|Graphics.LEFT);
    		g.drawString(playerInfo[2][0],35,82,Graphics.TOP|Graphics.LEFT);
    		g.drawString(playerInfo[0][1],100,42,Graphics.TOP|Graphics.LEFT);
    		g.drawString(playerInfo[1][1],100,62,Graphics.TOP|Graphics.LEFT);
    		g.drawString(playerInfo[2][1],100,82,Graphics.TOP|Graphics.LEFT);
    	}
		
		// The top bar is drawn last so it stays above every mode's content.
		g.drawImage(topBar,0,0,Graphics.TOP|Graphics.LEFT);
    }	
    
    private void scheduleAfterDelay()
    {
        // Each call adds one new task to the shared timer; finished then runs two seconds later on
        // the timer's thread.
        timer.schedule(new ChangePlayerTimer(this),2000L);
        
        if(mode == 2)
        {
        	Displayable_GameScreen.GameEffects.playSound(1);
        }
    }
    
	public void finished()
	{
		// Mode 2 passes the turn; mode 3 uses the card at cardIndex, which for the computer is the
		// slot given to setIndex.
		if(mode == 2)
			midlet1.changePlay();
		else if(mode == 3)
			midlet1.useCard(cards[cardIndex]);
	}
	
	private void loadImages()
	{
		diceImages = new Vector();
		cardImages = new Vector();
		
		try
        {
            Image temp = null;
            // dice.png is a vertical strip of 20-pixel faces; each face is cut out by drawing the
            // strip shifted up 20 pixels per index.
            Image strip = Image.createImage("/res/image/dice.png");
            background = Image.createImage("/res/image/sbback.png");
        
			for(int i=0;i<6;i++)
			{
				temp=Image.createImage(20,20);
				temp.getGraphics().drawImage(strip,0,-20*i,Graphics.TOP|Graphics.LEFT);
				diceImages.addElement(temp);
			}
			temp=null;
			strip=null;	        
			
			// card.png is a horizontal strip of ten 40 by 45 cards, cut out the same way with a
			// 40-pixel shift per index.
			strip=Image.createImage("/res/image/card.png");
			for(int i=0;i<10;i++)
			{
				temp=Image.createImage(40,45);
				temp.getGraphics().drawImage(strip,-40*i,0,Graphics.TOP|Graphics.LEFT);
				cardImages.addElement(temp);
			}
			temp=null;
			strip=null;
    	}
    	catch(Exception ex)
    	{	
    	}
    }  	
}
