/*
 * Main menu list that first offers new game, continue, ranking and exit, then on new game swaps
 * those entries for three character choices. commandAction tells the two stages apart by the entry
 * count. With four entries it acts as the main menu; otherwise it hands the selected index to the
 * MIDlet as the chosen character.
 */
package norrevan;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class Displayable_MenuList extends List implements CommandListener
{
  private MIDlet1 midlet;
  private Image[] headImages;


  public Displayable_MenuList(MIDlet1 M)
  {
      super("kelan汉化",Choice.IMPLICIT);
      
      midlet = M;
      
      try
      {
        // heads.png is a vertical strip of 16-pixel portraits; each is cut out by drawing the
        // strip shifted up 16 pixels per index.
        Image heads = Image.createImage("/res/image/heads.png");
        headImages = new Image[3];
        
  		for(int i=0;i<3;i++)
  		{
  			headImages[i] = Image.createImage(16,16);
  			headImages[i].getGraphics().drawImage(heads,0,0-16*i,Graphics.TOP|Graphics.LEFT);
  		}
  		heads=null;      
      }
      catch(Exception ex)
      {
      }
    
      append("开始新游戏",null);
      append("继续游戏",null);
      append("高分排行榜",null);
      append("退出游戏",null);
      
      setCommandListener(this);
      addCommand(new Command("选择",Command.OK,0));
      addCommand(new Command("退出游戏",Command.EXIT,1));
  }

  public void commandAction(Command c, Displayable d)
  {
	if(c.getLabel() == "退出游戏")
	{
		MIDlet1.quitApp();
	}
	else if(size()==4)
	{
		switch(getSelectedIndex())
		{
		    case 0: showRoleSelection();
		    	break;
		    case 1: continueGame();
			    break;
		    case 2: showHighScores();
		    	break;
		    case 3: MIDlet1.quitApp();
		    	break;
		}
     }
     else
     {
     	midlet.rqGameScreen(getSelectedIndex());
     }
  }

  private void showRoleSelection()
  {
     for(int i = 0;i<4;i++)
     	delete(0);
     setTitle("选择角色");
     append("孙小美",Image.createImage(headImages[0]));
     append("阿土伯",Image.createImage(headImages[1]));
     append("钱夫人",Image.createImage(headImages[2]));
  }

  private void continueGame()
  {
  	// Continue passes 3, one past the character indexes 0 to 2 that a new game sends to
  	// rqGameScreen.
  	midlet.rqGameScreen(3);
  }

  private void showHighScores()
  {
  	midlet.rqHighScore();
  }

}
