package norrevan;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the start image, then asks MIDlet1 for the menu after 2 seconds.
 */
public class SplashScreen extends Canvas
{
	MIDlet1 midlet1;
	
	private Image startImage;
	
	public SplashScreen(MIDlet1 M,Image s)
	{
		midlet1 = M;
		startImage = s;
		
		new Timer().schedule(new ChangePlayerTimer(this),2000L);
	}
	
	protected void paint(Graphics g)
	{
		g.setColor(255,255,255);
		g.fillRect(0,0,getWidth(),getHeight());
		// The image field stays null when start00.png failed to load.
		if(startImage != null)
			g.drawImage(startImage,0,0,Graphics.TOP|Graphics.LEFT);
	}
	
	public void nextScreen()
	{
		midlet1.rqMenuList();
	}
}
