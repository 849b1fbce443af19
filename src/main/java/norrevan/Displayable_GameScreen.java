package norrevan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * The board and the rules. Seat 0 is the human, seats 1 and 2 the computers; a seat whose money is
 * below 0 is bankrupt and out of the game.
 */
public class Displayable_GameScreen extends Canvas implements CommandListener,Runnable
{
	/**
	 * Short tones: 0 when a roll starts, 1 when a computer's card is shown.
	 */
	static class GameEffects
	{
		static void playSound(int index)
		{
			try
			{
				Manager.playTone(index==0?60:72,100,80);
			}
			catch(Exception e)
			{
			}
		}
	}
	
	static int[] GV_charIndex = {0,1,2};
	
	// One digit a square: 0 land, 1 card, 2 chance, 3 news, 4 airport, 5 jail.
	private static final String kinds = "000100020003400001000520000030000001000042003100250030";
	private static final String[] kindNames = {"土地","卡片","机会","新闻","机场","监狱"};
	private static final String marks = " 卡机新场狱";
	private static final String[] chanceTexts = {"捡到钱包，获得US$500。","交通违章，罚款US$300。","股票大涨，获得US$1000。","缴纳所得税US$800。"};
	private static final int[] chanceMoney = {500,-300,1000,-800};
	private static final String[] newsTexts = {"以下土地的主人获得奖金US$500：","","地震摧毁了建筑：","龙卷风摧毁了建筑：","火灾烧毁了建筑："};
	private static final int[] colors = {0xFF6060,0x60C060,0x6060FF};
	
	MIDlet1 midlet1;
	
	int[] money = new int[3];
	int[] pos = new int[3];
	int[] jail = new int[3];
	// Turns lost asleep (睡眠卡), with no rent meanwhile.
	int[] sleep = new int[3];
	// Turns without buying land (衰神卡).
	int[] bad = new int[3];
	// Each hand ends at the first 16, as DP_Canvas reads it.
	int[][] cards = new int[3][6];
	int[] owner = new int[54];
	int[] level = new int[54];
	int current;
	int rounds;
	// The human's move is awaited; when flying, FIRE takes the flight.
	boolean waiting;
	boolean flying;
	String note = "";
	
	Random random = new Random();
	// One timer for each ChangePlayerTimer index: MicroEmulator's timer goes on waiting when a task
	// schedules another on its own timer, as changePlay does for turnPC.
	private Timer[] timers = {new Timer(),new Timer()};
	
	// The start image is not drawn on the board.
	public Displayable_GameScreen(MIDlet1 M,Image s)
	{
		midlet1 = M;
		addCommand(new Command("掷骰子",Command.SCREEN,0));
		addCommand(new Command("卡片",Command.SCREEN,1));
		addCommand(new Command("状态",Command.SCREEN,2));
		addCommand(new Command("存档",Command.SCREEN,3));
		addCommand(new Command("返回",Command.BACK,4));
		setCommandListener(this);
	}
	
	public void setcharIndex(int sel)
	{
		// The computers take the other two characters in order.
		GV_charIndex[0] = sel;
		GV_charIndex[1] = sel==0?1:0;
		GV_charIndex[2] = sel==2?1:2;
		for(int i=0;i<3;i++)
		{
			money[i] = 10000;
			pos[i] = jail[i] = sleep[i] = bad[i] = 0;
			cards[i][0] = 16;
		}
		for(int i=0;i<54;i++)
		{
			owner[i] = -1;
			level[i] = 0;
		}
		current = 0;
		rounds = 1;
		waiting = true;
		flying = false;
		note = "";
		repaint();
	}
	
	private int[][] state()
	{
		return new int[][]{GV_charIndex,money,pos,jail,sleep,bad,cards[0],cards[1],cards[2],owner,level};
	}
	
	private void saveData()
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			int[][] data = state();
			for(int i=0;i<data.length;i++)
				for(int j=0;j<data[i].length;j++)
					dos.writeInt(data[i][j]);
			dos.writeInt(current);
			dos.writeInt(rounds);
			dos.writeBoolean(flying);
			byte[] b = baos.toByteArray();
			
			RecordStore rs = RecordStore.openRecordStore("RichManSave",true);
			if(rs.getNumRecords() != 1)
				rs.addRecord(b,0,b.length);
			else
				rs.setRecord(1,b,0,b.length);
			rs.closeRecordStore();
			note = "已存档";
		}
		catch(Exception e)
		{
		}
		repaint();
	}
	
	public boolean loadData()
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore("RichManSave",false);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			rs.closeRecordStore();
			int[][] data = state();
			for(int i=0;i<data.length;i++)
				for(int j=0;j<data[i].length;j++)
					data[i][j] = dis.readInt();
			current = dis.readInt();
			rounds = dis.readInt();
			flying = dis.readBoolean();
		}
		catch(Exception e)
		{
			return false;
		}
		// A game is only saved on the human's turn.
		waiting = true;
		note = "";
		repaint();
		return true;
	}
	
	private int price(int p)
	{
		// A land's number is the count of lands before it.
		int n = 0;
		for(int i=0;i<p;i++)
			if(kinds.charAt(i) == '0')
				n++;
		return 1000+100*n;
	}
	
	/**
	 * A random land owned by who (any owner or none when who is -2) with a level from low to high,
	 * or -1 when there is none.
	 */
	private int pickLand(int who,int low,int high)
	{
		int[] found = new int[54];
		int n = 0;
		for(int i=0;i<54;i++)
			if(kinds.charAt(i) == '0' && (who == -2 || owner[i] == who) && level[i] >= low && level[i] <= high)
				found[n++] = i;
		return n==0 ? -1 : found[random.nextInt(n)];
	}
	
	private String name(int seat)
	{
		return midlet1.getPlayerName(GV_charIndex[seat]);
	}
	
	private int handSize(int seat)
	{
		int n = 0;
		while(cards[seat][n] != 16)
			n++;
		return n;
	}
	
	private void addCard(int seat,int type)
	{
		int n = handSize(seat);
		cards[seat][n] = type;
		cards[seat][n+1] = 16;
	}
	
	private void removeCard(int seat,int slot)
	{
		// Later cards move down one slot, the end marker with them.
		for(int i=slot;i<5;i++)
			cards[seat][i] = cards[seat][i+1];
	}
	
	private int findCard(int seat,int type)
	{
		for(int i=handSize(seat)-1;i>=0;i--)
			if(cards[seat][i] == type)
				return i;
		return -1;
	}
	
	private int nextOpponent()
	{
		int s = (current+1)%3;
		if(money[s] < 0)
			s = (s+1)%3;
		return s;
	}
	
	private int cardHolder()
	{
		for(int s=1;s<3;s++)
			if(money[(current+s)%3] >= 0 && handSize((current+s)%3) > 0)
				return (current+s)%3;
		return -1;
	}
	
	/**
	 * Takes money from the current player; one that falls below 0 is bankrupt, and its lands go
	 * back unowned and bare.
	 */
	private void pay(int amount)
	{
		money[current] -= amount;
		if(money[current] < 0)
			for(int i=0;i<54;i++)
				if(owner[i] == current)
				{
					owner[i] = -1;
					level[i] = 0;
				}
	}
	
	public void start(int steps)
	{
		pos[current] = (pos[current]+steps)%54;
		arrive();
	}
	
	public void Flight()
	{
		flying = false;
		pos[current] = pickLand(-2,0,3);
		// A computer's flight comes from DP_Form's timer, which would not run the next form that
		// the arrival schedules on it.
		new Thread(this).start();
	}
	
	public void run()
	{
		arrive();
	}
	
	private void arrive()
	{
		int p = pos[current];
		int comp = current==0?0:1;
		int kind = kinds.charAt(p)-'0';
		repaint();
		
		if(kind == 0)
		{
			int price = price(p);
			if(owner[p] == -1 && money[current] >= price && bad[current] == 0)
			{
				midlet1.rqBuyLand(p,price,comp,0);
				return;
			}
			else if(owner[p] == current && level[p] < 3 && money[current] >= price/2)
			{
				midlet1.rqBuyLand(p,price/2,comp,level[p]+1);
				return;
			}
			else if(owner[p] >= 0 && owner[p] != current && sleep[owner[p]] == 0)
			{
				int rent = price/5*(level[p]+1);
				money[owner[p]] += rent;
				pay(rent);
				midlet1.rqPayFee(rent,comp);
				return;
			}
		}
		else if(kind == 1 && handSize(current) < 5)
		{
			int type = random.nextInt(10);
			addCard(current,type);
			midlet1.rqGetCard(type,comp);
			return;
		}
		else if(kind == 2)
		{
			int k = random.nextInt(chanceTexts.length);
			pay(-chanceMoney[k]);
			midlet1.rqChance(chanceTexts[k]);
			return;
		}
		else if(kind == 3)
		{
			// Type 0 is a bonus to the owners, 2 to 4 destroy the buildings.
			int type = random.nextInt(4);
			if(type > 0)
				type++;
			int[] lands = new int[1+random.nextInt(3)];
			for(int i=0;i<lands.length;i++)
			{
				do
					lands[i] = pickLand(-2,0,3);
				while(i > 0 && (lands[i] == lands[0] || lands[i] == lands[i-1]));
				if(type > 0)
					level[lands[i]] = 0;
				else if(owner[lands[i]] >= 0)
					money[owner[lands[i]]] += 500;
			}
			midlet1.rqNews(newsTexts[type],lands,comp,type);
			return;
		}
		else if(kind == 4)
		{
			// The human's 返回 comes back to this screen, where FIRE takes the flight.
			waiting = flying = current == 0;
			midlet1.rqNews("乘飞机飞往任意一块土地。",null,comp,1);
			return;
		}
		else if(kind == 5)
		{
			int slot = findCard(current,4);
			if(slot >= 0)
			{
				removeCard(current,slot);
				midlet1.rqCardInfo("免罪卡：免去牢狱之灾。",comp);
			}
			else
			{
				jail[current] = 3;
				midlet1.rqJail();
			}
			return;
		}
		midlet1.changePlay();
	}
	
	public void buyLand()
	{
		int p = pos[current];
		if(owner[p] == -1)
		{
			pay(price(p));
			owner[p] = current;
		}
		else
		{
			pay(price(p)/2);
			level[p]++;
		}
	}
	
	private boolean canUse(int type)
	{
		int p = pos[current];
		switch(type)
		{
			case 0:
				return cardHolder() >= 0;
			case 2:
				return owner[p] >= 0 && owner[p] != current;
			case 4:
				return false;
			case 5:
				return pickLand(-2,1,3) >= 0;
			case 6:
				return pickLand(current,0,2) >= 0;
			case 8:
				return kinds.charAt(p) == '0' && owner[p] == -1;
		}
		return true;
	}
	
	public void useCard(int type)
	{
		if(!canUse(type))
		{
			note = "此卡现在不能使用";
			repaint();
			return;
		}
		waiting = false;
		removeCard(current,findCard(current,type));
		int p = pos[current];
		int o = nextOpponent();
		String msg = "";
		switch(type)
		{
			case 0:
				o = cardHolder();
				int slot = random.nextInt(handSize(o));
				addCard(current,cards[o][slot]);
				removeCard(o,slot);
				msg = "神偷卡：从"+name(o)+"处偷得一张卡片。";
				break;
			case 1:
				int sum = 0,n = 0;
				for(int i=0;i<3;i++)
					if(money[i] >= 0)
					{
						sum += money[i];
						n++;
					}
				for(int i=0;i<3;i++)
					if(money[i] >= 0)
						money[i] = sum/n;
				msg = "均富卡：每人现金US$"+sum/n+"。";
				break;
			case 2:
				owner[p] = current;
				msg = "强占卡："+midlet1.getLandName(p)+"归你所有。";
				break;
			case 3:
				sleep[o] = 3;
				msg = "睡眠卡："+name(o)+"睡三回合。";
				break;
			case 5:
				p = pickLand(-2,1,3);
				level[p] = 0;
				msg = "怪兽卡："+midlet1.getLandName(p)+"的建筑被摧毁。";
				break;
			case 6:
				p = pickLand(current,0,2);
				level[p]++;
				msg = "天使卡："+midlet1.getLandName(p)+"免费加盖一层。";
				break;
			case 7:
				// The dice screen adds ten times the roll and reports it itself.
				midlet1.rqDiceMoney(money,current);
				return;
			case 8:
				owner[p] = current;
				msg = "财神卡：免费获得"+midlet1.getLandName(p)+"。";
				break;
			case 9:
				bad[o] = 3;
				msg = "衰神卡："+name(o)+"三回合内不能买地。";
				break;
		}
		midlet1.rqCardInfo(msg,current==0?0:1);
	}
	
	public void delayChangePlay(int delay,int index)
	{
		timers[index].schedule(new ChangePlayerTimer(this,index),delay);
	}
	
	public void changePlay(boolean isFly)
	{
		note = "";
		flying = false;
		if(bad[current] > 0)
			bad[current]--;
		if(money[0] < 0 || money[1] < 0 && money[2] < 0)
		{
			// Lost when the human is bankrupt, won when both computers are.
			waiting = false;
			if(money[0] >= 0)
				midlet1.updateHighScore(GV_charIndex[0],rounds);
			midlet1.rqHighScore();
			return;
		}
		do
		{
			current = (current+1)%3;
			if(current == 0)
				rounds++;
		}
		while(money[current] < 0 || loseTurn(jail) || loseTurn(sleep));
		
		waiting = current == 0;
		if(!waiting)
			delayChangePlay(1000,1);
		repaint();
	}
	
	private boolean loseTurn(int[] turns)
	{
		if(turns[current] == 0)
			return false;
		turns[current]--;
		return true;
	}
	
	public void turnPC()
	{
		// A usable card is played one time in two instead of rolling.
		int slot = -1;
		for(int i=handSize(current)-1;i>=0;i--)
			if(canUse(cards[current][i]))
				slot = i;
		if(slot >= 0 && random.nextInt(2) == 0)
			midlet1.rqUseCard(cards[current],slot);
		else
			midlet1.rqDice(0,1);
	}
	
	private void fire()
	{
		waiting = false;
		if(flying)
			Flight();
		else
			midlet1.rqDice(0,0);
	}
	
	public void commandAction(Command com, Displayable disp)
	{
		// Nothing is taken while a computer plays or the human's move is under way.
		if(!waiting)
			return;
		if(com.getLabel()=="掷骰子")
		{
			fire();
		}
		else if(com.getLabel()=="卡片")
		{
			if(handSize(0) > 0)
				midlet1.rqUseCard(cards[0]);
			else
				midlet1.rqNoCard();
		}
		else if(com.getLabel()=="状态")
		{
			// Per seat: lands, then houses, then hotels.
			int[] c = new int[9];
			for(int i=0;i<54;i++)
				if(owner[i] >= 0)
				{
					c[owner[i]]++;
					if(level[i] == 3)
						c[6+owner[i]]++;
					else
						c[3+owner[i]] += level[i];
				}
			midlet1.rqGameStatus(money[0],money[1],money[2],c[0],c[1],c[2],c[3],c[4],c[5],c[6],c[7],c[8]);
		}
		else if(com.getLabel()=="存档")
		{
			saveData();
		}
		else if(com.getLabel()=="返回")
		{
			midlet1.rqMenuList();
		}
	}
	
	protected void keyPressed(int key)
	{
		if(waiting && getGameAction(key) == FIRE)
			fire();
	}
	
	protected void paint(Graphics g)
	{
		int c = 11;
		int x0 = (getWidth()-15*c)/2;
		g.setColor(255,255,255);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
		
		// The ring: 15 squares along the top, 13 down the right, 14 along the bottom, 12 up the left.
		for(int p=0;p<54;p++)
		{
			int x = x0+c*(p<15 ? p : p<28 ? 14 : p<42 ? 41-p : 0);
			int y = 2+c*(p<15 ? 0 : p<28 ? p-14 : p<42 ? 13 : 54-p);
			g.setColor(owner[p] >= 0 ? colors[owner[p]] : 0xFFFFFF);
			g.fillRect(x,y,c,c);
			g.setColor(0);
			g.drawRect(x,y,c,c);
			if(kinds.charAt(p) != '0')
				g.drawString(marks.substring(kinds.charAt(p)-'0',kinds.charAt(p)-'0'+1),x+1,y,Graphics.TOP|Graphics.LEFT);
			else if(level[p] > 0)
				g.drawString(""+level[p],x+3,y,Graphics.TOP|Graphics.LEFT);
			for(int s=0;s<3;s++)
				if(pos[s] == p && money[s] >= 0)
				{
					g.setColor(0);
					g.fillRect(x+3*s,y+c-4,4,4);
					g.setColor(colors[s]);
					g.fillRect(x+3*s+1,y+c-3,2,2);
				}
		}
		
		int x = x0+c+3;
		int y = 2+c+2;
		int h = g.getFont().getHeight();
		g.setColor(0);
		g.drawString("第"+rounds+"回合",x,y,Graphics.TOP|Graphics.LEFT);
		for(int s=0;s<3;s++)
		{
			g.setColor(s == current ? 0 : 0x808080);
			g.drawString((s == current ? "> " : "  ")+name(s)+(money[s] < 0 ? " 破产" : " US$"+money[s]),x,y+h*(s+1),Graphics.TOP|Graphics.LEFT);
		}
		int p = pos[current];
		g.setColor(0);
		g.drawString(kinds.charAt(p) == '0' ? midlet1.getLandName(p) : kindNames[kinds.charAt(p)-'0'],x,y+h*4,Graphics.TOP|Graphics.LEFT);
		g.drawString(!waiting ? "请稍候…" : flying ? "按FIRE起飞" : "按FIRE掷骰子",x,y+h*5,Graphics.TOP|Graphics.LEFT);
		g.drawString(note,x,y+h*6,Graphics.TOP|Graphics.LEFT);
	}
}
