/*
 * Form that shows one message under an image bar and offers yes/no, OK or back commands, depending
 * on an action index. activate replaces the previous message. For the computer it schedules a
 * ChangePlayerTimer, so finished runs after two seconds instead of waiting for input.
 */
package norrevan;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public class DP_Form extends Form implements CommandListener
{
	MIDlet1 midlet1;

	int actionIndex;
	
	Command OkC,YesC,NoC,BackC;
	
	boolean Comp;
	
	Image bar;
	
	private Timer timer;

	public DP_Form(MIDlet1 M,Image b)
	{
		super(null);
		midlet1 = M;
	
		bar = b;
		
		actionIndex = 0;
		OkC = new Command("确定",Command.ITEM, 0);
		YesC = new Command("是",Command.ITEM, 0);
		NoC = new Command("否",Command.ITEM, 0);
		BackC = new Command("返回",Command.ITEM, 0);
		
		timer = new Timer();
		
		setCommandListener(this);
		
		append(bar);
		// This placeholder makes item 1 exist, since removeOldText deletes item 1 and keeps the
		// bar at item 0.
		append("just once");
	}
	
	public void activate(String title,int aIndex,String msg,boolean comp)
	{
		setTitle(title);
		removeOldText();
		
		actionIndex = aIndex;
		Comp = comp;
		
		// Action 0 gets yes and no, where yes calls buyLand; actions above 2 get back; actions 1
		// and 2 get OK.
		if(aIndex == 0)
		{
			removeCommand(OkC);
			removeCommand(BackC);
			addCommand(YesC);
			addCommand(NoC);
		}
		else if(aIndex > 2)
		{
			removeCommand(YesC);
			removeCommand(NoC);
			removeCommand(OkC);
			addCommand(BackC);
		}
		else
		{
			removeCommand(YesC);
			removeCommand(NoC);			
			removeCommand(BackC);
			addCommand(OkC);
		}
		
		append(msg);
		
		if(comp)
			scheduleChange();
	}
	
	private void removeOldText()
	{
		if(size() != 0)
			delete(1);
	}
	
	private void scheduleChange()
	{
        timer.schedule(new ChangePlayerTimer(this), 2000L);
	}
	
	public void commandAction(Command com, Displayable disp)
	{
		if(Comp)
			return;
			
		if(com.getLabel()=="确定")
		{
			midlet1.changePlay();
		}
		else if(com.getLabel()=="是")
		{
			midlet1.buyLand();
		}
		else if(com.getLabel()=="否")
		{
			midlet1.changePlay();
		}
		else if(com.getLabel()=="返回"&&actionIndex==4)
		{
			midlet1.gobackCardCanvas();
		}
		else if(com.getLabel()=="返回"&&actionIndex==5)
		{
			midlet1.rqMenuList();
		}
		else if(com.getLabel()=="返回")
		{
			midlet1.gobackGameScreen();
		}
	}
	
	public void finished()
	{
		// The computer's choice follows the action index: 0 buys, 11 passes the turn with true,
		// and any other value passes it plainly.
		if(actionIndex==0)
			midlet1.buyLand();
		else if(actionIndex==11)
			midlet1.changePlay(true);
		else
			midlet1.changePlay();	
	}
}
