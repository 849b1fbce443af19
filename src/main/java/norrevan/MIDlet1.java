/*
 * Acts as the hub that decides which screen is showing, switching between the splash screen, the
 * menu, the game screen, one shared DP_Form and one shared DP_Canvas. The game screen calls the
 * rq* methods, which fill the form or canvas with text or data through activate or setIndex and
 * then make it current. The goback*, useCard, changePlay and buyLand methods hand the display back
 * to GameScreen. High scores live in the RecordStore "RichManScore" as one record of three (player
 * index, score) int pairs.
 */
package norrevan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MIDlet1 extends MIDlet
{

    /**
     * Set by the constructor; quitApp uses it to reach the running MIDlet from static code and
     * then clears it.
     */
    private static MIDlet1 instance = null;
    /**
     * Holds 38 names, read only through getLandName, which turns a board position into an index
     * here.
     */
    private String[] landNames =
    {
        "阿拉斯加","阿肯色","费尔班克斯","佛罗里达","迪斯尼世界","美国博物馆",
        "夏威夷","欧胡岛","威基基沙滩","德克萨斯","奥斯汀","达拉斯","圣安东尼","内华达",
        "拉斯维加斯","太浩湖","纽约","曼哈顿","布碌仑","皇后市","长岛","华盛顿","西雅图",
        "斯普肯","华盛顿D.C.","白宫","议会大厦酒店","伊利诺伊","芝加哥","南达科他","拉什莫尔山",
        "加里福尼亚","洛杉机","好莱坞","比佛利山","旧金山","渔人码头","39码头"
    };
    /**
     * Indexed by character index 0 to 2; rqGameStatus reaches it through
     * Displayable_GameScreen.GV_charIndex, which gives the character for each seat.
     */
    private String[]playerNames={
    	"孙小美","阿土伯","钱夫人"
    };
    
    /**
     * Indexed by card type in rqCardDetail, so valid types are 0 to 9.
     */
    private String[] cardTexts = {
        "神偷卡：\n\n卡片功用：从对手处偷取卡片一张。\n\n使用对象：对手。",
        "均富卡：\n\n卡片功用：敛取所有人的现金并且均分。\n\n使用对象：对手。",
        "强占卡：\n\n卡片功用：你可以将对手的土地及房屋占为己用。\n\n使用时机：当你停留在对手土地上。",
        "睡眠卡：\n\n卡片功用：使对手停在原地睡上三回合，并且在此期间其不能收取租金。\n\n使用时机：任何时候。",
        "免罪卡：\n\n卡片功用：当你被送进监狱时，使用此卡可免牢狱之灾。\n\n使用时机：进监狱时。",
        "怪兽卡：\n\n卡片功用：可以彻底摧毁土地上的所有房屋等建筑。\n\n使用地点：随机选择。",
        "天使卡：\n\n卡片功用：自动在土地上免费建造房屋。\n\n使用地点：随机。",
        "财富卡：\n\n卡片功用：可获得你所投的骰子数10倍的金钱。\n\n使用时机：任何时候。",
        "财神卡：\n\n卡片功用：可免费购买土地。\n\n使用时机：停留在空地。",
        "衰神卡：\n\n卡片功用：被其缠身者不可购买任何土地。\n\n使用时机：停留在空地。"};
    /**
     * Created on the first rqGameScreen call and reused after that, so every method that touches
     * GameScreen needs rqGameScreen to have run first.
     */
    public static Displayable_GameScreen GameScreen = null;
    private static SplashScreen splashScreen = null;

	
    private Image startImage;
	private Image barImage;
	private static DP_Form dpForm = null;
    private static DP_Canvas dpCanvas = null;
    	
	public MIDlet1() 
    {
        instance = this;
        // A failed image load is swallowed, so that image stays null and is passed on as null to
        // the screens built below.
        try {
			startImage = Image.createImage("/res/image/start00.png");

			barImage = Image.createImage("/res/image/bar.png");
		} catch (Exception e) {
		}
		splashScreen = new SplashScreen(this,startImage);
		dpCanvas = new DP_Canvas(this,barImage);
		dpForm = new DP_Form(this,barImage);
    }

    void rqMenuList()
    {
        Display.getDisplay( this ).setCurrent( new Displayable_MenuList( this ) );
    }
    
    /**
     * @param selection character index (0-2) for a new game, 3 or more to load the saved game
     */
    void rqGameScreen( int selection )
    {
        // Reusing the existing instance keeps its state when the player comes back through the
        // menu.
        if( GameScreen == null )
        {
            GameScreen = new Displayable_GameScreen( this,startImage);
        }
        
        if(selection<3)
        {
            GameScreen.setcharIndex(selection);
            Display.getDisplay( this ).setCurrent( GameScreen );
        }
        else
        {
            // If loadData fails, an alert shows for 2000 ms; by MIDP rules the display then
            // returns to the screen that was current before.
            if(!GameScreen.loadData())
            {
                Alert alert = new Alert("无数据");
                alert.setType(AlertType.ERROR);
                alert.setString("没存档");
                alert.setTimeout(2000);

                Display.getDisplay( this ).setCurrent( alert );
            }
            else
                Display.getDisplay( this ).setCurrent( GameScreen );
        }

        // Drops the splash screen reference once a game is requested.
        splashScreen = null;
    }
    
    void gobackGameScreen( int state )
    {
        Display.getDisplay( this ).setCurrent( GameScreen );
        // Shows the game screen first, then restarts it in the given state.
        GameScreen.start(state);
    }
    
    
    void getMoneybyDiceCard(int money,boolean cardGet)
    {
        // For money 60 this builds "你获得60."; cardGet true becomes needDraw 1 for rqCardInfo.
        String msg = "你获得";
        msg += money;
        msg+=".";
        rqCardInfo(msg,cardGet?1:0);
    }
    
    void gobackGameScreen()
    {
        Display.getDisplay( this ).setCurrent( GameScreen );
    }

    
    void rqCardDetail(int type)
    {
         // Form mode 4, with no draw flag.
         dpForm.activate("卡片信息",4,cardTexts[type],false);
         Display.getDisplay( this ).setCurrent( dpForm );
    }
    
    void gobackCardCanvas()
    {
        Display.getDisplay( this ).setCurrent( dpCanvas );
    }
    
    void useCard(int cardIndex)
    {
        Display.getDisplay( this ).setCurrent( GameScreen );
        GameScreen.useCard(cardIndex);
    }
    
    void changePlay()
    {
        Display.getDisplay( this ).setCurrent( GameScreen );
        // Passes 1000 and 0 to delayChangePlay after showing the game screen.
        GameScreen.delayChangePlay(1000,0);
    }
    
    void changePlay(boolean isFly)
    {
        Display.getDisplay( this ).setCurrent( GameScreen );
        // The isFly argument is not read; this overload starts Flight instead of a delayed turn
        // change.
        GameScreen.Flight();
    }
    
    
    void rqDice(int mode,int needDraw)
    {
        // Any nonzero needDraw becomes true.
        dpCanvas.setIndex(mode,null,(needDraw!=0));
        Display.getDisplay( this ).setCurrent( dpCanvas );
    }
    
    void rqDiceMoney(int[] money,int moneyIndex)
    {
        dpCanvas.setIndex(1,money,moneyIndex);
        Display.getDisplay( this ).setCurrent( dpCanvas );
    }
    
    void rqNews(String news , int[] details ,  int canBuy , int type)
    {
        String msg=news;
        // Type 0 is a news report, 1 the airport, 2 an earthquake, 3 a tornado, and anything else
        // a fire.
        String title = (type==0)?"新闻报道":(type==1)?"机场":(type==2)?"地震":(type==3)?"龙卷风":"火灾";

        if(details!=null)
        {
            // Appends each land name with a leading space and a comma between names; for details
            // {1,4} it adds " 阿肯色, 佛罗里达", because position 4 maps to landNames[3].
            for(int i=0;i<details.length;i++)
            {
                msg+=(" "+getLandName(details[i]));
                if(i!=details.length-1)
                    msg+=",";
            }
            
            // With details the form uses mode 1; without details it uses mode 11, and the title
            // can only be news or airport.
            dpForm.activate(type==0?"新闻报道":title,1,msg,(canBuy!=0));
        }
        else
            dpForm.activate(type==0?"新闻报道":"机场",11,msg,(canBuy!=0));
        
        Display.getDisplay( this ).setCurrent( dpForm );
    }
    
    void rqCardInfo(String newMsg , int needDraw)
    {
        dpForm.activate("卡片生效",1,newMsg,(needDraw!=0));
        
        Display.getDisplay( this ).setCurrent( dpForm );
    }
    
    /**
     * Maps a board position to its land name, skipping the non-land squares.
     */
    String getLandName(int index)
    {  
        // Each range subtracts a growing offset. For example, index 12 falls in the index<17
        // range, and 12-4=8 gives 威基基沙滩. Index 53 gives landNames[37], the last entry. A negative
        // index, or one above 53, throws ArrayIndexOutOfBoundsException.
        if(index<3)
            return landNames[index];
        if(index<7)
            return landNames[index-1];
        if(index<11)
            return landNames[index-2];
        if(index<17)
            return landNames[index-4];
        if(index<21)
            return landNames[index-5];

        if(index<28)
            return landNames[index-7];
        if(index<35)
            return landNames[index-8];
        if(index<40)
            return landNames[index-9];
        if(index<44)
            return landNames[index-11];
        if(index<48)
            return landNames[index-13];
        if(index<52)
            return landNames[index-15];
       
        return landNames[index-16];
    }
    
    String getPlayerName(int index)
    {
        // Expects 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
        return playerNames[index];
    }
    
    void rqGetCard(int type,int needDraw)
    {
        dpCanvas.setIndex(type,(needDraw!=0));
        Display.getDisplay( this ).setCurrent( dpCanvas );
    }
    
    void rqUseCard(int[] cards)
    {
        // Canvas mode 3 lists the given cards, with drawing off.
        dpCanvas.setIndex(3,cards,false);
        Display.getDisplay( this ).setCurrent( dpCanvas );
    }
    
    void rqUseCard(int[] cards , int cardIndex)
    {
        // This overload hands the canvas both the card list and a selected position.
        dpCanvas.setIndex(cards,cardIndex);
        Display.getDisplay( this ).setCurrent( dpCanvas );
    }
    
    void rqNoCard()
    {
        // Shown for 2000 ms; afterwards the display returns to the previous screen.
        Alert alert = new Alert("没有卡片");
        alert.setType(AlertType.ERROR);
        alert.setString("你尚未拥有任何卡片！");
        alert.setTimeout(2000);

        Display.getDisplay( this ).setCurrent( alert );
    }
    
    void rqPayFee(int fee,int needDraw)
    {
        // For fee 200 the text reads "支付费用 -US$ 200".
        dpForm.activate("支付",2,"支付费用"+" -US$ "+fee,(needDraw!=0));
        Display.getDisplay( this ).setCurrent( dpForm );
    }
    
    void rqChance(String detail)
    {
        // Chance and jail messages always pass true as the draw flag.
        dpForm.activate("机会：",2,detail,true);
        Display.getDisplay( this ).setCurrent( dpForm );
    }
    
    void rqJail()
    {
        dpForm.activate("监狱",2,"由于犯罪，拘留三天！",true);
        Display.getDisplay( this ).setCurrent( dpForm );
    }
    
    void rqHighScore()
    {
        String names[]=
        {
            "孙小美", "阿土伯" ,"钱夫人"
        };
        
        // Each row is {player name, score as text}.
        String[][] scoreTable = new String[3][2];
        try
        {
            RecordStore rs = RecordStore.openRecordStore("RichManScore",false);
            
            //read each (player, score) pair
            ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
            DataInputStream dis = new DataInputStream(bais);
            for(int i=0;i<3;i++)
            {
                // The first int of each pair indexes names. A missing store, a short record or a
                // bad index throws, and the catch then overwrites all three rows with defaults.
                scoreTable[i][0]=names[dis.readInt()];
                scoreTable[i][1]=""+dis.readInt();
            }
            rs.closeRecordStore();
        }
        catch(Exception e)
        {
            scoreTable[0][0]="孙小美";
            scoreTable[0][1]="105";
            
            scoreTable[1][0]="阿土伯";
            scoreTable[1][1]="155";
            
            scoreTable[2][0]="钱夫人";
            scoreTable[2][1]="166";
        }
        
        // Canvas mode 4 shows the score table.
        dpCanvas.setIndex(4,scoreTable);
        Display.getDisplay( this ).setCurrent( dpCanvas );
    }
    
    
    void updateHighScore(int index,int money)
    {
        //try to get a Record Store
        RecordStore rs = null;
         // Every slot starts at -1; the slots stay at -1 when the store opens but its record
         // cannot be read.
         int[][] scoreData = new int[3][2];
         for(int i=0;i<3;i++)
          {
            for(int j=0;j<2;j++)
            {
                scoreData[i][j]=-1;
            }

          }
        try
        {
            // With create set to false this throws when the store does not exist yet, which loads
            // the default table.
            rs = RecordStore.openRecordStore("RichManScore",false);
        }
        catch(Exception en)
        {
            //fall back to the default scores
            scoreData[0][0]=0;
            scoreData[0][1]=105;
            
            scoreData[1][0]=1;
            scoreData[1][1]=155;
            
            scoreData[2][0]=2;
            scoreData[2][1]=166;
        }

        //try to read the Record Store
        try
        {
            if(rs!=null)
            {
                //now read all score
                ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
                DataInputStream dis = new DataInputStream(bais);
                for(int i=0;i<3;i++)
                {
                    scoreData[i][0]=dis.readInt();
                    scoreData[i][1]=dis.readInt();
                }
                rs.closeRecordStore();
            }
        }
        catch(Exception e){}
        
        //have a check if a new record here
        if(money<scoreData[0][1])
        {
            scoreData[2][0]=scoreData[1][0];
            scoreData[2][1]=scoreData[1][1];
            
            scoreData[1][0]=scoreData[0][0];
            scoreData[1][1]=scoreData[0][1];

            scoreData[0][0]=index;
            scoreData[0][1]=money;

        }
        else if(money<scoreData[1][1])
        {
            scoreData[2][0]=scoreData[1][0];
            scoreData[2][1]=scoreData[1][1];

            scoreData[1][0]=index;
            scoreData[1][1]=money;
            
        }
        else if(money<scoreData[2][1])
        {
            scoreData[2][0]=index;
            scoreData[2][1]=money;
        }
        
        byte b[]=null;
        //encode High Score first
        try
        {
            //try to get output Stream
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Writes the six ints row by row (24 bytes), the same layout both readers expect.
            for(int i=0;i<3;i++)
            {
                for(int j=0;j<2;j++)
                    dos.writeInt(scoreData[i][j]);
            }
            b = baos.toByteArray();
            baos.close();
            dos.close();
        }
        catch(Exception e)
        {
        }
        
        
        try
        {
            // With create set to true the store is created if needed. When the store does not hold
            // exactly one record, addRecord runs; on a fresh store this produces record 1, which
            // the readers use.
            RecordStore newrs = RecordStore.openRecordStore("RichManScore",true);
            if( newrs.getNumRecords() !=1 )
                newrs.addRecord(b,0,b.length);
            else
                newrs.setRecord(1,b,0,b.length);
            newrs.closeRecordStore();
        }
        catch(Exception e)
        {
        }
        
    }
    
    void rqGameStatus(int player1Money,int  player2Money ,int player3Money ,
     int player1Land ,int player2Land ,int player3Land ,
     int player1House,int player2House ,int player3House ,
     int player1Hotel,int player2Hotel,int player3Hotel)
    {
        
        // GV_charIndex maps each seat to its character name. The first line has no leading break,
        // while later lines start with two newlines.
        String player1Msg=playerNames[Displayable_GameScreen.GV_charIndex[0]]+": "+player1Money+" US 美圆, "+player1Land +" "+giveMeWord( 0, player1Land)+", "+player1House+" "+giveMeWord(1, player1House)+" 和 "+player1Hotel+" "+giveMeWord(2, player1Hotel)+".";
        String player2Msg="\n\n"+playerNames[Displayable_GameScreen.GV_charIndex[1]]+": "+player2Money+" US 美圆, "+player2Land +" "+giveMeWord( 0, player2Land)+", "+player2House+" "+giveMeWord(1, player2House)+" 和 "+player2Hotel+" "+giveMeWord(2, player2Hotel)+".";
        String player3Msg="\n\n"+playerNames[Displayable_GameScreen.GV_charIndex[2]]+": "+player3Money+" US 美圆, "+player3Land +" "+giveMeWord( 0, player3Land)+", "+player3House+" "+giveMeWord(1, player3House)+" 和 "+player3Hotel+" "+giveMeWord(2, player3Hotel)+".";
        
        // A negative balance replaces that seat's line with a bankrupt notice, which uses a single
        // newline.
        if(player1Money<0)
            player1Msg="Player1: bankrupted";
        if(player2Money<0)
            player2Msg="\nPlayer2: bankrupted";
        if(player3Money<0)
            player3Msg="\nPlayer3: bankrupted";
        dpForm.activate("游戏状态",3,player1Msg+player2Msg+player3Msg,false);
        
        Display.getDisplay( this ).setCurrent( dpForm );
    }
    
    String giveMeWord(int type , int count)
    {
        switch(type)
        {
            case 0:
                // Both branches return the same word, so count has no effect; an unknown type
                // gives an empty string.
                return (count>1)?"块土地":"块土地";
            case 1:
                return (count>1)?"幢房屋":"幢房屋";
            case 2:
                return (count>1)?"家旅馆":"家旅馆";
        }
        return "";
    }
    
    void rqBuyLand(int index,int price,int needDraw,int type)
    {
        
        // Type 0 asks to buy the named land, type 3 asks to build a hotel, and any other type asks
        // to build a house; all three use form mode 0.
        if(type==0)
        {
            dpForm.activate("土地",0,"是否购买"+getLandName(index)+"这块土地？"+"\nUS$"+price,(needDraw!=0));
        }
        else if(type==3)
        {
            dpForm.activate("土地",0,"是否建造旅馆？"+"\nUS$"+price,(needDraw!=0));
        }
        else
            dpForm.activate("土地",0,"是否建造房屋？"+"\nUS$"+price,(needDraw!=0));
        Display.getDisplay( this ).setCurrent( dpForm );
    }

    
    public void startApp() 
    {
        // Runs at launch and again on each resume, and each time it shows the splash screen.
        Display.getDisplay( this ).setCurrent( splashScreen );
    }
    
    public void pauseApp()
    {
    }
    
    public void destroyApp(boolean unconditional)
    {
    }
    
    public static void quitApp()
    {
        // destroyApp runs first, then notifyDestroyed tells the platform the MIDlet has finished.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }


	public void buyLand() {
		// Completes the purchase and then passes control back through changePlay, which shows the
		// game screen and schedules the next turn.
		GameScreen.buyLand();
		changePlay();
	}
}
