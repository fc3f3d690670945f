package alarmer;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

//<（メッセージ部用レイアウト）>
//1.メッセージ番号:メッセージ内容
//2.ボタン毎のラベル
//<（印刷制御部用レイアウト）>
//1.印字指定フィールドの追加表示


public class alarmMessageDisplay extends Frame{
    //ＷＲＩＴＥ要求送信中フラグ
    private boolean sendflag = false;

    //受信管理用
    private boolean lflag      = false;            //リスト表示ボタン表示/非表示フラグ
    private int     dltflag;                       //メッセージ削除実行フラグ
    private boolean visible    = false;            //ウィンドウ表示済フラグ
    private int     doubleflag;                    //処理中重複入力防止フラグ
    private boolean actionflag;                    //Open/Closeアクションフラグ

    //イベント付加用パラメータ
    private Frame frame;
    private String sname;

    //ウィンドウ情報
    private Font   font;
    private alarmAccessServer as;
    private alarmAlarmDisplay ad;
    private alarmStreamData   sd;
    private alarmReadData     rd;
    private alarmWriteData    wd;
    private alarmMessageList  ml;
    private alarmOpenData     od;
    private Panel frstPane,scndPane;
    private String msg;
    private Frame  errfrm;
    private String reqhost;
    private byte[]  data;
    private int     width,height;
    private int     dspmode = 1;
    private int     fontSize;
    private int     backColorR,backColorG,backColorB;

    //フレーム第１面
    private TextArea     msgArea;
    private Panel        frstBtnPane;
    private Button[]     frstBtn;

    //フレーム第２面
    private Panel    Pane[];
    private Label[]  Lbl;
    private Panel    centerPane;

    //フレーム第２面（印刷再開指定部）
    private Panel    pgPane;
    private Label    pgLbl;
    private Label    stpPgLbl;        //途中停止ページ
    private Label    strtPgLbl1;      //再開ページ:相対表示用
    private Label    strtPgLbl2;      //再開ページ:絶対表示用
    private Panel    strtPgPane;
    private Panel    strtBtnPane;
    private TextField strtPg1,strtPg2;
    private Button   upBtn,dwnBtn;
    private Panel    chgprtPane;   //印刷先切り替えエリア用パネル
    private Panel    chgprtSPane1; //印刷先切り替えエリア用パネル
    private Panel    chgprtSPane2; //印刷先切り替えエリア用パネル
    private Label    chgprtLbl1;
    private Label    chgprtLbl2;
    private Choice   chgprtCmb;
    private Checkbox chgprtChk;

    //フレーム第２面（ボタン部）
    private Button[] scndBtn;


    //入力値リスナー
    private pageTextListener pageTxt;

    private static final int ON_A = 1;
    private static final int ON_B = 2;
    private static final int OFF  = 0;

    //フレーム第２面（添付ファイル・部数指定部）
    private Panel    addPane;
    private Panel    filPane;
    private Panel    filSPane;
    private Label    filLbl;
    private Label    filLbl2;
    private Label    filLbl3;
    private Panel    filNoPane;
    private Panel    filBtnPane;
    private TextField filNo;
    private Button   filupBtn,fildwnBtn;
    private Panel    cpyPane;
    private Panel    cpySPane;
    private Label    cpyLbl;
    private Label    cpyLbl2;
    private Label    cpyLbl3;
    private Panel    cpyNoPane;
    private Panel    cpyBtnPane;
    private TextField cpyNo;
    private Button   cpyupBtn,cpydwnBtn;
    private fileTextListener filTxt;
    private copyTextListener cpyTxt;

    //コンストラクタ
    public alarmMessageDisplay(String sname,
                               alarmAccessServer as,
                               alarmAlarmDisplay ad,
                               alarmStreamData sd,
                               alarmMessageList ml,
                               alarmOpenData od){
        super(sname);
        this.frame = this;
        this.sname = sname;
        this.as    = as;
        this.ad    = ad;
        this.sd    = sd;
        this.ml    = ml;
        this.od    = od;
        this.errfrm = new Frame();
    }

    public void dispose(){
        setAction(false);
        super.dispose();
        visible = false;
    }

    //ウィンドウ表示済フラグを返却する
    public boolean isVisible(){
        return visible;
    }

    //ウィンドウの初期処理を行う
    public void initWindow(int fontSize,int r,int g,int b){
        //表示中は初期処理不可
        while(isVisible()) {
            try {Thread.sleep(250);} catch(InterruptedException e){};
        }

        //ＧＵＩオブジェクトの生成
        GridBagLayout       gb    = new GridBagLayout();
        GridBagConstraints  gbc   = new GridBagConstraints();
        frstButtonListener  frstl = new frstButtonListener();
        scndButtonListener  scndl = new scndButtonListener();
        focusListener       fcsl  = new focusListener();
        pageUpDownListener  pudl  = new pageUpDownListener();
        checkboxListener    chkl  = new checkboxListener();
        comboboxListener    cmbl  = new comboboxListener();
        fileUpDownListener  fudl  = new fileUpDownListener();
        copyUpDownListener  cudl  = new copyUpDownListener();

        //重複入力防止フラグの初期化
        doubleflag  = 0;

        //ＧＵＩオブジェクトの生成（リスナーの生成）
        pageTxt = new pageTextListener();

        //ＧＵＩオブジェクトの生成（配列の生成）
        frstBtn = new Button[8];
        Pane    = new Panel[3];
        Lbl     = new Label[11];
        scndBtn = new Button[8];

        //ＧＵＩオブジェクトの生成（その他のオブジェクト）
        wd       = new alarmWriteData();

        //ＧＵＩオブジェクトの生成（入力フィールド用リスナー）
        filTxt  = new fileTextListener();
        cpyTxt  = new copyTextListener();

        //レイアウトの設定
        this.setBackground(new Color(190,190,190));

        //フォントサイズの設定
        this.fontSize = fontSize;
        this.font     = new Font("Monospaced",Font.PLAIN,this.fontSize);
        this.backColorR = r;
        this.backColorG = g;
        this.backColorB = b;

        //フレーム第１面のコンポーネントを配置する
        //第１面パネルの生成
        frstPane = new Panel(gb);

        //テキストエリアの生成・配置処理
        msgArea = new TextArea("",10,50,TextArea.SCROLLBARS_VERTICAL_ONLY);
        msgArea.setEditable(false);
        msgArea.setFont(font);
        msgArea.setBackground(new Color(backColorR,backColorG,backColorB));
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets    = new Insets((int)(fontSize/1.6),
                                   (int)(fontSize/0.8),
                                   0,
                                   (int)(fontSize/0.8));
        gbc.ipadx     = 5;
        gbc.ipady     = 5;
        gb.setConstraints(msgArea,gbc);
        frstPane.add(msgArea);

        //ボタン群パネルの生成・配置処理
        frstBtnPane = new Panel(new GridLayout());

        //ボタンの生成処理
        frstBtn[0] = new Button("");
        frstBtn[1] = new Button("");
        frstBtn[2] = new Button("");
        frstBtn[3] = new Button("");
        frstBtn[4] = new Button("");  //リスト表示ボタン
        frstBtn[5] = new Button("");
        frstBtn[6] = new Button("");
        frstBtn[7] = new Button("");
        frstBtn[0].setFont(font);
        frstBtn[1].setFont(font);
        frstBtn[2].setFont(font);
        frstBtn[3].setFont(font);
        frstBtn[4].setFont(font);  //リスト表示ボタン
        frstBtn[5].setFont(font);
        frstBtn[6].setFont(font);
        frstBtn[7].setFont(font);
        gbc.insets    = new Insets((int)(fontSize/1.6),
                                   10,
                                   (int)(fontSize/1.6),
                                   10);
        gbc.fill      = GridBagConstraints.HORIZONTAL;
        gbc.weightx   = 1;
        gb.setConstraints(frstBtnPane,gbc);
        frstPane.add(frstBtnPane);

        //第２面パネルの生成
        scndPane = new Panel(gb);

        //ラベルパネルの生成・配置処理
        //ラベルパネルの生成
        Pane[0] = new Panel(new GridLayout(1,1));

        //ラベルの生成・配置処理
        Lbl[0] = new Label("プリンタ名：");
        Lbl[1] = new Label("印刷名　　：");
        Lbl[2] = new Label("文書名　　：");
        Lbl[3] = new Label("所有者　　：");
        Lbl[4] = new Label("ユーザ名　：");
        Lbl[5] = new Label("要求ＩＤ　：");
        Lbl[6] = new Label("ＷＳ名　　：");
        Lbl[7] = new Label("ジョブ名　：");
        Lbl[8] = new Label("現印刷部数：");
        Lbl[9] = new Label("用紙コード：");
        Lbl[10]= new Label("総枚数　　：");
        gbc.insets    = new Insets((int)(fontSize/1.6),
                                   (int)(fontSize/1.6),
                                   0,
                                   (int)(fontSize/1.6));
        gbc.fill      = GridBagConstraints.NONE;
        gbc.anchor    = GridBagConstraints.WEST;
        gbc.weightx   = 0;
        gb.setConstraints(Pane[0],gbc);
        scndPane.add(Pane[0]);

        //右下パネルの生成・配置処理
        Pane[1] = new Panel(new BorderLayout(10,5));
        //centerPaneの生成・配置処理
        centerPane = new Panel(new BorderLayout(10,5));

        //添付ファイル情報(再開)の生成/配置処理
        addPane = new Panel(new BorderLayout(5,5));
        filPane = new Panel(new BorderLayout());
        filSPane= new Panel(new BorderLayout());
        filLbl  = new Label("");
        filLbl.setFont(font);


        filNoPane     = new Panel(new GridBagLayout());
        filLbl2       = new Label("ファイル指定");
        filLbl2.setFont(font);
        gbc.gridwidth = 6;
        gb.setConstraints(filLbl2,gbc);
        filNo         = new TextField("",11);
        filNo.setFont(font);
        filNo.setBackground(new Color(255,255,255));
        gb.setConstraints(filNo,gbc);
        filNoPane.add(filNo);
        filBtnPane    = new Panel(new BorderLayout());
        filupBtn      = new Button("▲");
        filupBtn.setFont(new Font("Monospaced",Font.PLAIN,(int)(fontSize*0.3)));
        gb.setConstraints(filupBtn,gbc);
        filBtnPane.add("North",filupBtn);
        fildwnBtn     = new Button("▼");
        fildwnBtn.setFont(new Font("Monospaced",Font.PLAIN,(int)(fontSize*0.3)));
        gb.setConstraints(fildwnBtn,gbc);
        filBtnPane.add("Center",fildwnBtn);
        filSPane.add("West",filLbl2);
        filSPane.add("Center",filNoPane);
        filSPane.add("East",filBtnPane);


        //添付ファイル情報(部数)の生成/配置処理
        cpyPane = new Panel(new BorderLayout());
        cpySPane= new Panel(new BorderLayout());
        cpyLbl  = new Label("");
        cpyLbl.setFont(font);
        cpyNoPane     = new Panel(new GridBagLayout());
        cpyLbl2       = new Label("部数指定　　");
        cpyLbl2.setFont(font);
        gbc.gridwidth = 6;
        gb.setConstraints(cpyLbl2,gbc);
        cpyNo         = new TextField("",11);
        cpyNo.setFont(font);
        cpyNo.setBackground(new Color(255,255,255));
        gb.setConstraints(cpyNo,gbc);
        cpyNoPane.add(cpyNo);
        cpyBtnPane    = new Panel(new BorderLayout());
        cpyupBtn      = new Button("▲");
        cpyupBtn.setFont(new Font("Monospaced",Font.PLAIN,(int)(fontSize*0.3)));
        gb.setConstraints(cpyupBtn,gbc);
        cpyBtnPane.add("North",cpyupBtn);
        cpydwnBtn     = new Button("▼");
        cpydwnBtn.setFont(new Font("Monospaced",Font.PLAIN,(int)(fontSize*0.3)));
        gb.setConstraints(cpydwnBtn,gbc);
        cpyBtnPane.add("Center",cpydwnBtn);


        cpySPane.add("West",cpyLbl2);
        cpySPane.add("Center",cpyNoPane);
        cpySPane.add("East",cpyBtnPane);


        //pgPaneの生成・配置処理
        pgPane = new Panel(new BorderLayout());
        pgLbl  = new Label("　ページ指定　");
        pgLbl.setFont(font);
        strtPgPane    = new Panel(new GridBagLayout());
        strtPgLbl1    = new Label("相対"); //相対ページ表記用
        strtPgLbl1.setFont(font);
        gbc.gridwidth = 6;
        gb.setConstraints(strtPgLbl1,gbc);
        strtPgPane.add(strtPgLbl1);
        strtPg1       = new TextField("",11);
        strtPg1.setFont(font);
        strtPg1.setBackground(new Color(255,255,255));
        strtPg1.setEditable(false);
        gb.setConstraints(strtPg1,gbc);
        strtPgPane.add(strtPg1);
        strtBtnPane   = new Panel(new BorderLayout());
        upBtn         = new Button("▲");
        upBtn.setFont(new Font("Monospaced",Font.PLAIN,(int)(fontSize*0.3)));
        gb.setConstraints(upBtn,gbc);
        strtBtnPane.add("North",upBtn);
        dwnBtn        = new Button("▼");
        dwnBtn.setFont(new Font("Monospaced",Font.PLAIN,(int)(fontSize*0.3)));
        gb.setConstraints(dwnBtn,gbc);
        strtBtnPane.add("Center",dwnBtn);
        strtPgPane.add(strtBtnPane);
        strtPg2       = new TextField("",11);
        strtPg2.setFont(font);
        strtPg2.setBackground(new Color(255,255,255));
        strtPg2.setEditable(false);
        gbc.anchor    = GridBagConstraints.WEST;
        gb.setConstraints(strtPg2,gbc);
        strtPgPane.add(strtPg2);
        strtPgLbl2    = new Label(" 絶対"); //絶対ページ表記用
        strtPgLbl2.setFont(font);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gb.setConstraints(strtPgLbl2,gbc);
        strtPgPane.add(strtPgLbl2);
        pgPane.add("West",pgLbl);
        pgPane.add("Center",strtPgPane);

        //chgprtPaneの生成・配置処理
        Font f = new Font("Dialog",Font.PLAIN,fontSize);
        chgprtPane  = new Panel(new GridLayout());
        chgprtSPane1= new Panel(new BorderLayout());
        chgprtSPane2= new Panel(new BorderLayout());
        chgprtLbl1  = new Label("故障時出力先　");
        chgprtLbl1.setFont(font);
        chgprtLbl2  = new Label("　　　　　　　");//二行目用
        chgprtLbl2.setFont(font);
        chgprtCmb   = new Choice();
        chgprtCmb.setFont(f);
        chgprtChk   = new Checkbox("出力先変更後も継続して使用する");
        chgprtSPane1.add("West",chgprtLbl1);
        chgprtSPane1.add("Center",chgprtCmb);
        chgprtSPane2.add("West",chgprtLbl2);
        chgprtSPane2.add("Center",chgprtChk);
        filPane.add("West",filLbl);
        cpyPane.add("West",cpyLbl);
        centerPane.add("North",pgPane);
        centerPane.add("Center",chgprtPane);
        stpPgLbl = new Label("");
        stpPgLbl.setFont(font);
        Pane[1].add("North",addPane);
        Pane[1].add("Center",stpPgLbl);
        Pane[1].add("South",centerPane);
        gbc.insets    = new Insets(fontSize/3,
                                   (int)(fontSize/1.6),
                                   0,
                                   fontSize/3);
        gb.setConstraints(Pane[1],gbc);
        scndPane.add(Pane[1]);

        //ボタン群パネル２の生成・配置処理
        Pane[2] = new Panel(new GridLayout());

        //ボタンの生成処理
        scndBtn[0] = new Button("");
        scndBtn[1] = new Button("");
        scndBtn[2] = new Button("");
        scndBtn[3] = new Button("");
        scndBtn[4] = new Button("");
        scndBtn[5] = new Button("");
        scndBtn[6] = new Button("");
        scndBtn[7] = new Button("");
        scndBtn[0].setFont(font);
        scndBtn[1].setFont(font);
        scndBtn[2].setFont(font);
        scndBtn[3].setFont(font);
        scndBtn[4].setFont(font);
        scndBtn[5].setFont(font);
        scndBtn[6].setFont(font);
        scndBtn[7].setFont(font);
        gbc.fill      = GridBagConstraints.HORIZONTAL;
        gbc.insets    = new Insets((int)(fontSize/1.6),
                                   10,
                                   (int)(fontSize/1.6),
                                   10);
        gbc.weightx   = 1;
        gbc.anchor    = GridBagConstraints.CENTER;
        gb.setConstraints(Pane[2],gbc);
        scndPane.add(Pane[2]);


        //リスナーの生成/付加
        //印刷再開ページ/チェック
        msgArea.addFocusListener(fcsl);
        for(int i = 0 ; i < 8 ; i ++){
        frstBtn[i].addActionListener(frstl);
        scndBtn[i].addActionListener(scndl);
        }
        strtPg1.addFocusListener(fcsl);
        strtPg2.addFocusListener(fcsl);
        upBtn.addActionListener(pudl);
        dwnBtn.addActionListener(pudl);
        chgprtChk.addItemListener(chkl);
        chgprtCmb.addItemListener(cmbl);
        filupBtn.addActionListener(fudl);
        fildwnBtn.addActionListener(fudl);
        cpyupBtn.addActionListener(cudl);
        cpydwnBtn.addActionListener(cudl);
        filNo.addTextListener(filTxt);
        cpyNo.addTextListener(cpyTxt);
    }

    //ウィンドウへの設定を行う
    public synchronized void setWindow(alarmReadData rd,boolean flag){
        this.rd = rd;
        this.lflag = flag;

        //ウィンドウのタイトルセット
        byte severity;
        if((severity = this.rd.getMessageSeverity()) == 0){
            this.setTitle(this.sname + "（エラー）");
        }else if(severity == 1){
            this.setTitle(this.sname + "（停止）");
        }else if(severity == 2){
            this.setTitle(this.sname + "（警告）");
        }else{
            this.setTitle(this.sname + "（情報）");
        }


        //フレーム第１面のウィンドウパーツ内容をセットする
        //メッセージ部に内容セット（番号が０以下の場合は番号を表示しない）
        String name;
        String temp;
        short code;
        if((code = rd.getMessageNumber()) <= 0){
          temp =  "         ";
        }else if(code < 10){
          temp =  "000" + code + "     ";
        }else if(code < 100){
          temp =  "00" + code + "     ";
        }else if(code < 1000){
          temp =  "0" + code + "     ";
        }else{
          temp =  code + "     ";
        }
        name = temp + this.rd.getProductName() +
               "\n"      +
               "\n"      +
               this.rd.getMessageString();
        msgArea.setText(name);

        //ボタン群に内容セット
        frstBtnPane.removeAll();
        for(int i = 0 ; i < 8 ; i ++){
            frstBtn[i].setLabel(rd.getButtonString_First(i));
        }
        int k;
        byte[] info = rd.getButtonInfo_First();
        //ボタン配置情報に従ってボタンを配置する
        for(k = 0 ; k < 8 ; k ++){
            if(info[k] == 0){break;}
            for(int i = 0 ; i < 9 ; i ++){
                if(i == info[k]){
                    frstBtnPane.add(frstBtn[i-1]);
                }
            }
        }
        if(lflag == true){
            frstBtnPane.add(frstBtn[4]);
        }
        if(k > 0){
            ((GridLayout)frstBtnPane.getLayout()).setRows(1);
            ((GridLayout)frstBtnPane.getLayout()).setColumns(k);
            ((GridLayout)frstBtnPane.getLayout()).setHgap(7);
            ((GridLayout)frstBtnPane.getLayout()).setVgap(7);
        }



        //フレーム第２面のウィンドウパーツ内容をセットする
        if(this.rd.getWindowCount() >= 2){
        //ラベル群に内容セット
        int data=0;

        //内容のあるラベルのみ出力する
        Label[] work_lbl = new Label[11];
        Label[] vw_lbl   = new Label[11];
        String str;
        for(int i= 0 ; i < 11 ; i++){
            str = this.rd.getPrintInfoString(i);
            if(str != null && this.rd.getPrintInfoLen(i) != 0){
                if(data < 6){
                    vw_lbl[data] = new Label(Lbl[i].getText() + str);
                }else{
                    vw_lbl[data] = new Label("　" + Lbl[i].getText() + str);
                }
                data++;
            }
        }
        Pane[0].removeAll();
        if(data <= 6){
            ((GridLayout)Pane[0].getLayout()).setRows(data);
            ((GridLayout)Pane[0].getLayout()).setColumns(1);
            for(int i=0; i < data; i++){
                work_lbl[i] = vw_lbl[i];
            }
        }else{
            ((GridLayout)Pane[0].getLayout()).setRows(6);
            ((GridLayout)Pane[0].getLayout()).setColumns(2);
            for(int i=0; i < data; i++){
                if(i < 6){
                    work_lbl[i*2] = vw_lbl[i];
                }else{
                    work_lbl[(i-5)*2-1] = vw_lbl[i];
                }
            }
        }
        for(int i=0;i < 11; i++){
            if(data > 6 && work_lbl[i] == null){
                work_lbl[i] = new Label("");
            }else if(data <= 6 && work_lbl[i] == null){
                break;
            }
            work_lbl[i].setFont(font);
            Pane[0].add(work_lbl[i]);
        }

        //ファイル添付情報の表示と同値の設定
        if(this.rd.getFileTotal() == 0){
            wd.setFileStart(0);
        }else{
            int file_start = this.rd.getFileElapsed() + 1;
            filNo.setText(Integer.toString(file_start));
            wd.setFileStart(file_start);
            int file_elaps,file_total;
            String file_sp,file_sp2;
            if((file_elaps = this.rd.getFileElapsed()) < 10){
                file_sp = "         ";
            }else if(file_elaps < 100){
                file_sp = "        ";
            }else if(file_elaps < 1000){
                file_sp = "       ";
            }else if(file_elaps < 10000){
                file_sp = "      ";
            }else if(file_elaps < 100000){
                file_sp = "     ";
            }else if(file_elaps < 1000000){
                file_sp = "    ";
            }else if(file_elaps < 10000000){
                file_sp = "   ";
            }else if(file_elaps < 100000000){
                file_sp = "  ";
            }else if(file_elaps < 1000000000){
                file_sp = " ";
            }else{
                file_sp = "";
            }
            if((file_total = this.rd.getFileTotal()) < 10){
                file_sp2 = "         ";
            }else if(file_total < 100){
                file_sp2 = "        ";
            }else if(file_total < 1000){
                file_sp2 = "       ";
            }else if(file_total < 10000){
                file_sp2 = "      ";
            }else if(file_total < 100000){
                file_sp2 = "     ";
            }else if(file_total < 1000000){
                file_sp2 = "    ";
            }else if(file_total < 10000000){
                file_sp2 = "   ";
            }else if(file_total < 100000000){
                file_sp2 = "  ";
            }else if(file_total < 1000000000){
                file_sp2 = " ";
            }else{
                file_sp2 = "";
            }
            temp = "経過ファイル：" +
                   this.rd.getFileElapsed() +
                   " / " +
                   this.rd.getFileTotal() +
                   file_sp +
                   file_sp2;
            filLbl.setText(temp);
            if(this.rd.getFileTotal() != 1){
                filPane.add("Center",filSPane);
            }
            if(od.isAddPanel() || this.rd.getFileTotal() != 1){
                addPane.add("North",filPane);
            }
        }


        //印刷部数の設定
        if(this.rd.getCopyTotal() == 0){
            wd.setCopyStart(0);
        }else{
            int copy_start = this.rd.getCopyElapsed() + 1; //加える
            cpyNo.setText(Integer.toString(copy_start));
            wd.setCopyStart(copy_start);
            int copy_elaps,copy_total;
            String copy_sp,copy_sp2;
            if((copy_elaps = this.rd.getCopyElapsed()) < 10){
                copy_sp = "         ";
            }else if(copy_elaps < 100){
                copy_sp = "        ";
            }else if(copy_elaps < 1000){
                copy_sp = "       ";
            }else if(copy_elaps < 10000){
                copy_sp = "      ";
            }else if(copy_elaps < 100000){
                copy_sp = "     ";
            }else if(copy_elaps < 1000000){
                copy_sp = "    ";
            }else if(copy_elaps < 10000000){
                copy_sp = "   ";
            }else if(copy_elaps < 100000000){
                copy_sp = "  ";
            }else if(copy_elaps < 1000000000){
                copy_sp = " ";
            }else{
                copy_sp = "";
            }
            if((copy_total = this.rd.getCopyTotal()) < 10){
                copy_sp2 = "         ";
            }else if(copy_total < 100){
                copy_sp2 = "        ";
            }else if(copy_total < 1000){
                copy_sp2 = "       ";
            }else if(copy_total < 10000){
                copy_sp2 = "      ";
            }else if(copy_total < 100000){
                copy_sp2 = "     ";
            }else if(copy_total < 1000000){
                copy_sp2 = "    ";
            }else if(copy_total < 10000000){
                copy_sp2 = "   ";
            }else if(copy_total < 100000000){
                copy_sp2 = "  ";
            }else if(copy_total < 1000000000){
                copy_sp2 = " ";
            }else{
                copy_sp2 = "";
            }
            temp = "経過部数　　：" +
                   this.rd.getCopyElapsed() +
                   " / " +
                   this.rd.getCopyTotal() +
                   copy_sp +
                   copy_sp2;
            cpyLbl.setText(temp);

            if(this.rd.getCopyTotal() != 1){
                cpyPane.add("Center",cpySPane);
            }
            if(od.isAddPanel() || this.rd.getCopyTotal() != 1){
                addPane.add("Center",cpyPane);
            }
        }



        //第２面パネル（ページ印刷）
        temp = "経過ページ　：" +
               this.rd.getPageElapsed() +
               " / " +
               this.rd.getPageTotal();
        stpPgLbl.setText(temp);
        int page_start = this.rd.getPageElapsed() + 1;//加える
        strtPg1.setText("+1");              //相対ページの初期値
        strtPg2.setText(Integer.toString(page_start));
        wd.setPageStart(page_start);


        //第２面パネル（印刷先変更）
        short chgprtvalid = (short)(this.rd.getChgPrinterValid() << 8);
        ((GridLayout)chgprtPane.getLayout()).setColumns(1);
        if((chgprtvalid & 0x8000) == 0x8000){
            ((GridLayout)chgprtPane.getLayout()).setRows(2);
            chgprtPane.add(chgprtSPane1);
            chgprtPane.add(chgprtSPane2);
            if((chgprtvalid & 0x4000) == 0x4000){
                chgprtChk.setEnabled(false);
            }
        }else{
            ((GridLayout)chgprtPane.getLayout()).setRows(1);
            chgprtPane.add(chgprtSPane1);
        }
        //出力先にコンボボックスの設定を行う
        chgprtCmb.removeAll();
        for(int i = 0; i < this.rd.getChgPrinterCount(); i++){
            chgprtCmb.addItem(this.rd.getChgPrinterName(i));
        }

        //ボタン群パネル２に内容セット
        Pane[2].removeAll();
        for(int i = 0 ; i < 8 ; i ++){
            scndBtn[i].setLabel(rd.getButtonString_Second(i));
        }

        byte[] info2 = rd.getButtonInfo_Second();
        //ボタン配置情報に従ってボタンを配置する
        for(k = 0 ; k < 8 ; k ++){
            if(info2[k]==0){
                break;
            }
            for(int i = 0 ; i < 9 ; i ++){
                if(i == info2[k]){
                    Pane[2].add(scndBtn[i-1]);
                }
            }
        }
        if(k > 0){
            ((GridLayout)Pane[2].getLayout()).setRows(1);
            ((GridLayout)Pane[2].getLayout()).setColumns(k);
            ((GridLayout)Pane[2].getLayout()).setHgap(7);
            ((GridLayout)Pane[2].getLayout()).setVgap(7);
        }
        }

        //ＷＲＩＴＥデータの初期値をセットする
        wd.setMessageSendClientID(rd.getMessageSendClientID());
        wd.setMessageID(rd.getMessageID());
        wd.setMessageDate(rd.getMessageDate());
        wd.setSelectButtonWindow((byte)1);
        wd.setSelectButtonID((byte)0);
        wd.setChgPrinterValid((byte)0);
        wd.setMessageKind(rd.getMessageKind());
        wd.setChgPrinterID((short)0);

        setAction(true);
    }

    //現在の表示面でウィンドウを表示する
    public  void  showWindow(){
        showWindow(dspmode);
    }

    //ウィンドウの表示を行う
    public  void  showWindow(int mode){

        //ウィンドウへの設定完了まで待機する
        while(!isAction()) {
            try {Thread.sleep(250);} catch(InterruptedException e){};
        }

        //パラメータの取り出し（共通）
        Toolkit  tk = getToolkit();
        int   sizeX = tk.getScreenSize().width;
        int   sizeY = tk.getScreenSize().height;

        this.removeAll();
        this.dspmode = mode;
        this.add("Center", (mode == 1) ? this.frstPane : this.scndPane);

        //Java 1.1より後のバージョンではウィンドウを通常状態に戻す
        String str  = System.getProperty("java.version");
        str = str.substring(0, str.indexOf(".", str.indexOf(".") + 1) < 0 ? str.length() :
                                   str.indexOf(".", str.indexOf(".") + 1));
        if(str.compareTo("1.1")>0) this.setFrameNormal();

        //画面サイズセット
        this.pack();
        visible = true;
        LayoutManager mgr = this.getLayout();
        this.height = mgr.preferredLayoutSize(this).height;
        if(mode==1){
            this.width  = mgr.preferredLayoutSize(this).width;
            frstBtn[rd.getCurButtonNumber_First()-1].requestFocus();
            if(ml.isShowing()){
                if(lflag == true){
                    if(frstBtn[4].isEnabled()){
                        setListButtonEnabled(false);
                    }
                }
            }else{
                if(lflag == true){
                    if(frstBtn[4].isEnabled() == false){
                        setListButtonEnabled(true);
                    }
                }
            }
        }else{
            this.width = (int)(fontSize*1.05*35);
            scndBtn[rd.getCurButtonNumber_Second()-1].requestFocus();
        }
        this.setSize(this.width,this.height);
        this.setLocation((sizeX-this.width)/2,(sizeY-this.height)/2);
        this.setResizable(false);
        wd.setSelectButtonWindow((byte)mode);
        //ウインドウを出さない条件をここにいれる
        if(ad.isNopCLOSE() != true){
            this.show();
            this.toFront();
        }

        //メッセージ削除フラグを１にする
        setMessageDeleted(1);
    }

    public void setFrameNormal(){
        setState(Frame.NORMAL);
    }

    public void setListButtonEnabled(boolean flag){
        if(lflag == true){
            frstBtn[4].setEnabled(flag);
        }
    }


    //ＷＲＩＴＥ要求送信中フラグ処理
    public  boolean  isWriteSending(){
        return sendflag;
    }

    //メッセージ削除フラグセット
    public  void   setMessageDeleted(int dltflag){
        this.dltflag = dltflag;
    }

    //メッセージ削除フラグ返却
    public  int    isMessageDeleted(){
        return dltflag;
    }

    //OPENフラグセット
    public void setAction(boolean flag){
        actionflag = flag;
    }

    //OPENフラグ返却
    public boolean isAction(){
        return actionflag;
    }

    //ＷＲＩＴＥ応答受信実行
    public synchronized boolean receiveWRITE(){

        boolean  ret = true;

        //ＷＲＩＴＥ要求発行時のみ応答実行
        if(!sendflag){
            return ret;
        }

        //ＷＲＩＴＥ応答受信
        if(sd.recvStreamData() == true){
            //受信処理（異常終了時）
            if(!sd.anlyzRespData()){
                msg  = "通信処理中にデータ異常を検出しました。(詳細情報：WRITE-OPERATE)";
                ret = false;
            }else{
                //正常受信時はステータスをチェックする
                String   str  = sd.getStatus();
                if(!str.equals(alarmStreamData.STATUS_NORMAL)){
                    msg = "通信処理中に異常を検出しました。(詳細：W" +
                          "RITE-OPERATE-" + str + ")";
                    ret = false;
                }
            }
            sendflag = false;
        }else{
            sendflag = false;
            msg  = as.getErrorMessage();
            ret = false;
        }

        //異常終了時は異常メッセージ表示
        if(ret == false && (ad.isNopCLOSE() != true)){
            new alarmErrorMessage(errfrm).showErrorMessage(msg);
        }
        return ret;
    }

    class frstButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent ev){

            //ボタンのチェックを行う
            Button  source = (Button) ev.getSource();
            Button  b[]   = frstBtn;
            int     i     = -1;
            for(i = 0 ; i < 8 ; i ++){
                if(source == b[i]){break;}
            }
            if(i >= 8){return;}

            //現在のボタンにフォーカスを戻す
            byte nowBtn_id = rd.getCurButtonNumber_First();
            int  cnt = nowBtn_id-1;
            b[cnt].requestFocus();

            //リスト表示／非表示要求
            if(i==4){
                //要求ホスト情報を初期値に戻す
                AlarmWindow.ReqHostId   = AlarmWindow.MsgHostId;
                AlarmWindow.ReqHostLen  = AlarmWindow.MsgHostLen;
                AlarmWindow.ReqHostName = AlarmWindow.MsgHostName;
                ml.start();
                ml.showWindow();
                ml.toFront();
            }else if(i==1){
                //キャンセルチェックを行う
                if(ad.isCanceled()){
                    return;
                }
                setVisible(false);
                //第２面を表示
                showWindow(2);
            }else{
                //すでに実行済みの場合は処理を抜ける
                if(doubleflag == 1){
                    return;
                }else{
                    doubleflag = 1;
                }


                //表示メッセージデータの削除通知を実行する
                ad.delMessageData();
                setMessageDeleted(0);
                dispose();

                //他スレッドを参照する場合は待機条件を設ける
                while(ad.isReadSending()){
                    try{Thread.sleep(250);
                    }catch(InterruptedException ee){};
                }

                //ＷＲＩＴＥ要求の実行
                wd.setSelectButtonID((byte)(i+1));
                sendflag = true;
                sd.makeSendData(alarmStreamData.STREAM_WRITE,
                                alarmStreamData.STREAM_WRITE_OPERATE,
                                alarmStreamData.STREAM_WRITEOPE_SEND_LEN,
                                (short)0,
                                alarmStreamData.STREAM_WRITEOPE_DATA_LEN,
                                wd.getWriteData());

                //ＷＲＩＴＥ要求の送信
                if(sd.sendStreamData()){
                    //ＷＲＩＴＥ要求フラグ代入
                    sendflag = true;

                    //読込処理の終了を待つ
                    while(true){
                        if(!ad.isReadProcessing()){
                            break;
                        }
                        try{
                            Thread.sleep(250);
                        }catch(InterruptedException ee){};
                    }

                    //ＷＲＩＴＥ要求の応答受信
                    if(!receiveWRITE()){
                        doubleflag = 0;
                        return;
                    }

                }else{
                    //送信失敗時はエラーメッセージを表示する
                    if(ad.isNopCLOSE() != true){
                        new alarmErrorMessage(errfrm).showErrorMessage(as.getErrorMessage());
                    }
                    //ＷＲＩＴＥ要求フラグ解除
                    sendflag = false;
                    doubleflag = 0;
                    return;
                }
            }
        }
    }

    class scndButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent ev){

            //ボタンのチェックを行う
            Button  source = (Button) ev.getSource();
            Button  b[]   = scndBtn;
            int     i     = -1;
            for(i = 0 ; i < 8 ; i ++){
                if(source == b[i]){break;}
            }
            if(i >= 8){return;}

            //現在のボタンにフォーカスを戻す
            byte backBtn_id = rd.getCurButtonNumber_Second();
            int  cnt = backBtn_id-1;
            b[cnt].requestFocus();

            //ＷＲＩＴＥ要求を送信する
            if(i != 6){
                //すでに実行済みの場合は処理を抜ける
                if(doubleflag == 1){
                    return;
                }else{
                    doubleflag = 1;
                }



                //印刷再開内容チェック
                //未入力の項目にフォーカスを移す
                if(i==0||i==5){
                    if(filNo.getText().length() == 0 && rd.getFileTotal() >= 2){
                        filNo.requestFocus();
                        doubleflag = 0;
                        return;
                    }
                    if(cpyNo.getText().length() == 0 && rd.getCopyTotal() >= 2){
                        cpyNo.requestFocus();
                        doubleflag = 0;
                        return;
                    }
                    if(strtPg2.getText().length() == 0){
                        strtPg2.requestFocus();
                        doubleflag = 0;
                        return;
                    }
                }

                //テキストフィールドのキャレットを一旦ゼロに戻す
                strtPg1.setCaretPosition(0);
                strtPg2.setCaretPosition(0);

                //表示メッセージデータの削除通知を実行する
                ad.delMessageData();
                setMessageDeleted(0);
                dispose();

                //他スレッドを参照する場合は待機条件を設ける
                while(ad.isReadSending()){
                    try{
                        Thread.sleep(250);
                    }catch(InterruptedException ee){};
                }

                //ＷＲＩＴＥ要求の実行
                wd.setSelectButtonID((byte)(i+1));
                sendflag = true;
                sd.makeSendData(alarmStreamData.STREAM_WRITE,
                                alarmStreamData.STREAM_WRITE_OPERATE,
                                alarmStreamData.STREAM_WRITEOPE_SEND_LEN,
                                (short)0,
                                alarmStreamData.STREAM_WRITEOPE_DATA_LEN,
                                wd.getWriteData());

                //ＷＲＩＴＥ要求の送信
                if(sd.sendStreamData()){
                    //ＷＲＩＴＥ要求フラグ代入
                    sendflag = true;

                    //読込処理の終了を待つ
                    while(true){
                        if(!ad.isReadProcessing()){
                            break;
                        }
                        try{
                            Thread.sleep(250);
                        }catch(InterruptedException ee){};
                    }

                    //ＷＲＩＴＥ要求の応答受信
                    if(!receiveWRITE()){
                        doubleflag = 0;
                        return;
                    }

                }else{
                    //送信失敗時はエラーメッセージを表示する
                    if(ad.isNopCLOSE() != true){
                        new alarmErrorMessage(errfrm).showErrorMessage(as.getErrorMessage());
                    }
                    //ＷＲＩＴＥ要求フラグ解除
                    sendflag = false;
                    doubleflag = 0;
                    return;
                }
            }else{
                //キャンセルチェックを行う
                if(ad.isCanceled()){
                    return;
                }
                //入力値を初期値に戻して第１面に戻る

                //strtPg2(絶対ページ)の設定記入
                int page_next = rd.getPageElapsed() + 1; //加える
                strtPg1.setText("+1");
                strtPg2.setText(Integer.toString(page_next));

                //出力先選択を初期化する
                chgprtCmb.select(rd.getChgPrinterName(0));
                wd.setChgPrinterID((short)0);
                chgprtChk.setState(false);
                wd.setChgPrinterValid((byte)0);

                //ページ再開（標準）
                wd.setPageStart(rd.getPageElapsed() + 1);//加える
                //添付ファイル（標準）
                int file_next = 0;
                if(rd.getFileTotal() != 0){
                    file_next = rd.getFileElapsed() + 1; //加える
                    filNo.setText(Integer.toString(file_next));
                }
                wd.setFileStart(file_next);

                //印刷部数（標準）
                int copy_next = 0;
                if(rd.getCopyTotal() != 0){
                    copy_next = rd.getCopyElapsed() + 1; //加える
                    cpyNo.setText(Integer.toString(copy_next));
                }
                wd.setCopyStart(copy_next);

                //第１面を表示
                setVisible(false);
                showWindow(1);
            }
        }
    }
    //印刷再開ページ用テキスト入力チェッカ
    class pageTextListener implements TextListener {
        public void textValueChanged(TextEvent te){
            alarmErrorMessage chk = new alarmErrorMessage(errfrm);
            //印刷再開ページテキスト入力チェック
            boolean out = false;
            int pg_max = Integer.MAX_VALUE;
            int pg_min = Integer.MIN_VALUE;
            long  conv;
            int conv2;
            String str;
            String stp;
            String add;
            int pg_elaps = rd.getPageElapsed();
            if(te.getSource() == strtPg1){
                if((str=strtPg1.getText()).equals("+") ||
                   str.equals("-") || str.length() == 0){
                    strtPg2.setText("");
                    return;
                }else if(str.substring(0,1).equals("+")){
                    str = str.substring(1);
                    conv=1;
                }else if(str.substring(0,1).equals("-")){
                    conv=2;
                }else{
                    conv=0;
                }
                try{
                    conv = Long.valueOf(str,10).longValue();
                }catch(NumberFormatException ns){
                    strtPg1.setEditable(false);
                    chk.showErrorMessage("印刷再開ページに数字以外が指定されました");
                    stp = strtPg2.getText();
                    if(stp.length()==0){
                        if(conv==1){
                            strtPg1.setText("+");
                        }else if(conv==2){
                            strtPg1.setText("-");
                        }else{
                            strtPg1.setText("");
                        }
                    }else{
                        conv = Long.valueOf(stp,10).longValue()-pg_elaps;
                        if(conv>=0){
                            strtPg1.setText("+"+conv);
                        }else{
                            strtPg1.setText(Long.toString(conv));
                        }
                    }
                    return;
                }
                if(conv < pg_min){
                    conv2 = pg_min;
                    strtPg1.setText(Integer.toString(conv2));
                    out = true;
                }else if(conv > pg_max){
                    conv2 = pg_max;
                    strtPg1.setText("+"+conv2);
                    out = true;
                }else{
                    conv2 = (int)conv;
                }
                conv = Long.valueOf(pg_elaps) + conv2;
                if(conv <= 0){
                    conv2 = 1 - pg_elaps;
                    out = true;
                }else if(conv > pg_max){
                    conv2 = pg_max - pg_elaps;
                    out = true;
                }
                if(out==true){
                    if(conv2>=0){
                        strtPg1.setText("+"+conv2);
                    }else{
                        strtPg1.setText(Integer.toString(conv2));
                    }
                }
                conv2 = pg_elaps + conv2;
                strtPg2.setText(Integer.toString(conv2));
            }else{
                if((str=strtPg2.getText()).length() == 0){
                    add = strtPg1.getText();
                    if(add.length() == 0){
                        strtPg1.setText("");
                    }else if(add.substring(0,1).equals("+")){
                        strtPg1.setText("+");
                    }else if(add.substring(0,1).equals("-")){
                        strtPg1.setText("-");
                    }
                    return;
                }
                try{
                    conv = Long.valueOf(str,10).longValue();
                }catch(NumberFormatException nf){
                    strtPg2.setEditable(false);
                    chk.showErrorMessage("印刷再開ページに数字以外が指定されました");
                    add = strtPg1.getText();
                    if(add.length() != 0 && (add.substring(0,1).equals("+")
                       || add.substring(0,1).equals("-"))){
                       add=add.substring(1);
                    }
                    if(add.length() == 0){
                        strtPg2.setText("");
                    }else{
                        //相対ページは符号付きで加える
                        conv     = Long.valueOf(strtPg1.getText(),10).longValue() + pg_elaps;
                        strtPg2.setText(Long.toString(conv));
                    }
                    return;
                }
                if(conv <= 0 ){
                    conv2 = 1;
                    strtPg2.setText(Integer.toString(conv2));
                    out = true;
                }else if(conv > pg_max){
                    conv2 = pg_max;
                    strtPg2.setText(Integer.toString(conv2));
                    out = true;
                }else{
                    conv2 = (int)conv;
                }
                int pg_rel = conv2 - pg_elaps;
                if(pg_rel >= 0){
                    strtPg1.setText("+"+pg_rel);
                }else{
                    strtPg1.setText(Integer.toString(pg_rel));
                }

            }
            if(out==true){
                chk.showErrorMessage("印刷再開ページが指定可能範囲を超えています");
            }
            wd.setPageStart(conv2);
        }
    }
    //変更先プリンタ用コンボボックスリスナ
    class comboboxListener implements ItemListener {
        public void itemStateChanged(ItemEvent ev){
            //コンボボックスの選択位置を変更先プリンタIDにセットする
            wd.setChgPrinterID((short)chgprtCmb.getSelectedIndex());
        }
    }
    //変更先プリンタ用チェックボックスリスナ
    class checkboxListener implements ItemListener {
        public void itemStateChanged(ItemEvent ev){
            //チェックボックスＯＮ時は有効フラグを立てる
            if(ev.getStateChange() == ItemEvent.SELECTED){
                wd.setChgPrinterValid((byte)0x80);
            }else{
                wd.setChgPrinterValid((byte)(0x00));
            }
        }
    }

    //印刷再開ページ用フォーカスリスナ
    class focusListener implements FocusListener {
        //フォーカスを得た時の処理
        public void focusGained(FocusEvent fe){
           if(fe.getSource() == strtPg1){
                strtPg1.addTextListener(pageTxt);
                strtPg1.setEditable(true);
            }else if(fe.getSource() == strtPg2){
                strtPg2.addTextListener(pageTxt);
                strtPg2.setEditable(true);
            }else if(fe.getSource() == msgArea){
                msgArea.transferFocus();
            }
        }

        //フォーカスを失った時の処理
        public void focusLost(FocusEvent fe){
            if(fe.getSource() == strtPg1){
                strtPg1.setEditable(false);
                strtPg1.removeTextListener(pageTxt);
            }else if(fe.getSource() == strtPg2){
                strtPg2.setEditable(false);
                strtPg2.removeTextListener(pageTxt);
            }
        }
    }

    //印刷再開ファイル用テキスト入力チェッカ
    class fileTextListener implements TextListener {
        public void textValueChanged(TextEvent te){
            alarmErrorMessage chk = new alarmErrorMessage(errfrm);
            boolean out = false;
            int  fil_max = rd.getFileTotal();
            int  fil_min = 1;
            String str = filNo.getText();
            if(str.length() == 0){
                return;
            }else{
                long  conv;
                int   conv2 = 0;
                try{
                    conv = Long.valueOf(str,10).longValue();
                }catch(NumberFormatException ns){
                    chk.showErrorMessage("印刷再開ファイルに数字以外が指定されました");
                    conv2 = wd.getFileStart();
                    filNo.setText(Long.toString(conv2));
                    return;
                }
                if(conv > fil_max){
                    conv2 = fil_max;
                    out = true;
                }else if(conv < fil_min){
                    conv2 = fil_min;
                    out = true;
                }else{
                    conv2 = (int)conv;
                }
                if(out==true){
                    filNo.setText(Integer.toString(conv2));
                    chk.showErrorMessage("印刷再開ファイルが指定可能範囲を超えています");
                }
                wd.setFileStart(conv2);
            }
        }
    }

    //印刷再開部数用テキスト入力チェッカ
    class copyTextListener implements TextListener {
        public void textValueChanged(TextEvent te){
            alarmErrorMessage chk = new alarmErrorMessage(errfrm);
            boolean out = false;
            int  cpy_max = rd.getCopyTotal();
            int  cpy_min = 1;
            String str = cpyNo.getText();
            if(str.length() == 0){
                return;
            }else{
                long   conv;
                int    conv2 = 0;
                try{
                    conv = Long.valueOf(str,10).longValue();
                }catch(NumberFormatException ns){
                    chk.showErrorMessage("印刷再開部数に数字以外が指定されました");
                    conv2 = wd.getCopyStart();
                    cpyNo.setText(Long.toString(conv2));
                    return;
                }
                if(conv > cpy_max){
                    conv2 = cpy_max;
                    out = true;
                }else if(conv < cpy_min){
                    conv2 = cpy_min;
                    out = true;
                }else{
                    conv2 = (int)conv;
                }
                if(out==true){
                    cpyNo.setText(Integer.toString(conv2));
                    chk.showErrorMessage("印刷再開部数が指定可能範囲を超えています");
                }
                   wd.setCopyStart(conv2);
            }
        }
    }

    //印刷再開ページ用アップダウンボタンリスナ
    class pageUpDownListener implements ActionListener {
        public void actionPerformed(ActionEvent spe){
            int  pg_elaps  = rd.getPageElapsed();
            String str = strtPg2.getText();
            long    conv;
            try{
                conv = Long.valueOf(str,10).intValue();
            }catch(NumberFormatException ne){
                if(str.length() != 0){
                    return;
                }else{
                    conv = 0;
                }
            }
            int hg;
            if(spe.getSource() == upBtn){
                if(conv >= Integer.MAX_VALUE){
                    hg = Integer.MAX_VALUE;
                }else{
                    hg = (int)conv + 1;
                }
            }else{
                if(conv == 1){
                    hg = 1;
                }else if(conv <= 0){
                    return;
                }else{
                    hg = (int)conv - 1;
                }
            }
            strtPg2.setText(Integer.toString(hg));
            int pg_this = hg - pg_elaps;
            if(pg_this >= 0){
                strtPg1.setText("+"+pg_this);
            }else{
                strtPg1.setText(Integer.toString(pg_this));
            }
            wd.setPageStart(hg);
        }
    }

    //印刷再開ファイル用アップダウンボタンリスナ
    class fileUpDownListener implements ActionListener {
        public void actionPerformed(ActionEvent spe){
            int  fil_max   = rd.getFileTotal();
            int  fil_min   = 1;
            String str = filNo.getText();
            long    conv;
            try{
                conv = Long.valueOf(str,10).intValue();
            }catch(NumberFormatException ne){
                if(str.length() != 0){
                    return;
                }else{
                    conv = 0;
                }
            }
            int hg;
            if(spe.getSource() == filupBtn){
                if(conv >= fil_max){
                    hg = fil_max;
                }else{
                    hg = (int)conv + 1;
                }
            }else{
                if(conv == fil_min){
                    hg = fil_min;
                }else if(conv <= 0){
                    return;
                }else{
                    hg = (int)conv - 1;
                }
            }
            filNo.setText(Integer.toString(hg));
            wd.setFileStart(hg);
        }
    }

    //印刷再開部数用アップダウンボタンリスナ
    class copyUpDownListener implements ActionListener {
        public void actionPerformed(ActionEvent spe){
            int  cpy_max  = rd.getCopyTotal();
            int  cpy_min   = 1;
            String str = cpyNo.getText();
            long    conv;
            try{
                conv = Long.valueOf(str,10).intValue();
            }catch(NumberFormatException ne){
                if(str.length() != 0){
                    return;
                }else{
                    conv = 0;
                }
            }
            int hg;
            if(spe.getSource() == cpyupBtn){
                if(conv >= cpy_max){
                    hg = cpy_max;
                }else{
                    hg = (int)conv + 1;
                }
            }else{
                if(conv == cpy_min){
                    hg = cpy_min;
                }else if(conv <= 0){
                    return;
                }else{
                    hg = (int)conv - 1;
                }
            }
            cpyNo.setText(Integer.toString(hg));
            wd.setCopyStart(hg);
        }
    }
}
