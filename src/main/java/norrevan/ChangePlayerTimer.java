/*
 * A one-shot timer task that calls back whichever screen built it once its delay ends. The
 * constructor used decides the target, and run checks the fields in this order: game screen,
 * canvas, splash, form.
 */
package norrevan;

import java.util.TimerTask;

public class ChangePlayerTimer extends TimerTask
{
	Displayable_GameScreen gs = null;
	DP_Canvas dc = null;
	SplashScreen ss = null;
	DP_Form df = null;
	
	int index = 0;
	
	public ChangePlayerTimer(Displayable_GameScreen dgs,int i)
	{
		gs = dgs;
		index = i;
	}
	
	public ChangePlayerTimer(DP_Canvas dp_c)
	{
		dc = dp_c;
	}
	
	public ChangePlayerTimer(SplashScreen s)
	{
		ss = s;
	}
	
	public ChangePlayerTimer(DP_Form d)
	{
		df = d;
	}

	public void run()
	{
		if(gs != null)
		{
			if(index==0)
				gs.changePlay(false);
			else
				gs.turnPC();	
		}
		else if(dc != null)
			dc.finished();
		else if(ss != null)
			ss.nextScreen();
		else if(df != null)
			df.finished();
	}
}
