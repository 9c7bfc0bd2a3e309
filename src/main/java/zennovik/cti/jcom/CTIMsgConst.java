/*
 * Holds the integer codes used by the CTI messaging layer: error codes, file error codes, command
 * numbers built as offsets from one base, message classes and types, inform event numbers and
 * call-clearing cause codes. Every member is a public static final int set from a constant
 * expression, so there is no state, no method and no call order; other classes read the values
 * directly. The same number can appear in more than one group; for example 1 is ET_USER,
 * EC_SOCKET_FAILED, CLS_REQ and MT_POOLING. Because the fields are compile-time constants, javac
 * copies their values into each class that reads them, so changing one means recompiling those
 * classes too.
 */
package zennovik.cti.jcom;

/**
 * Holds only static constants, so callers reach it through the class name; an instance would carry
 * no state.
 */
public class CTIMsgConst
{
	// basic
	public static final int ET_OK = 0;
	/**
	 * ET_ values form a small run from 0 to 3, and ET_OK shares the value 0 with EC_NONE below.
	 */
	public static final int ET_USER = 1;
	public static final int ET_SYSTEM = 2;
	public static final int ET_BOARD = 3;
	/**
	 * The EC_ codes in this block run from 0 to 29 but are not declared in numeric order. The
	 * compiler accepts two constants with the same value, so check the existing numbers before
	 * adding a code.
	 */
	public static final int EC_NONE = 0;
	public static final int EC_SOCKET_FAILED = 1;
	public static final int EC_OUT_OF_MEMORY = 2;
	public static final int EC_OUT_OF_RANGE = 3;
	public static final int EC_VERSION_MISMATCH = 4;
	public static final int EC_BUSY = 5;
	public static final int EC_INVALID_CMD = 6;

	public static final int EC_INVALID_MSG = 8;

	public static final int EC_INVALID_AUTH = 9;
	/**
	 * EC_ALREADY_LOGINED is 12 while EC_NO_DATA on the next line is 11; declaration order has no
	 * effect on the values.
	 */
	public static final int EC_ALREADY_LOGINED = 12;
	public static final int EC_NO_DATA = 11;
	public static final int EC_NOT_EXIST = 13;
	public static final int EC_TIMEOUT = 14;
	public static final int EC_OPFAIL = 15;
	public static final int EC_INVALID_PARAM = 19;
	public static final int EC_NOT_LOGINED = 20;
	public static final int EC_OTHER_LOGINED = 21;
	public static final int EC_PARAMISNULL = 22;
	public static final int EC_INVALID_PASSWD = 24;
	public static final int EC_INVALID_AGENTID = 25;

	/**
	 * Also declared out of order: EC_INVALID_USERNAME is 23 and EC_NULLOBJECT is 18, which fill
	 * numbers left open by the codes above.
	 */
	public static final int EC_INVALID_USERNAME = 23;
	public static final int EC_NULLOBJECT = 18;
	public static final int EC_INVALIDIP = 27;
	
	/**
	 * 服务器不存在此目录
	 */
	public static final int EC_DIRNOTEXIST = 28;
	
	/**
	 * IP地址为空
	 */
	public static final int EC_IPISNULL = 26;
		
	/**
	 * At 29, EC_TOSOON is the highest code in the basic block.
	 */
	public static final int EC_TOSOON = 29;

	// SYSEVENT
	public static final int INF_SYS_ASYNCFINISHED = 4006;

	// FILE
	// File Manage Error Code
	public static final int EC_FILE_INVALIDFILENAME = 200;
	/**
	 * The file error codes form a contiguous run from 200 to 209. That is above every basic EC_
	 * code, so a file failure is told apart from those by value alone.
	 */
	public static final int EC_FILE_INVALIDACCESSMODE = 201;
	public static final int EC_FILE_OPENFAIL = 202;
	public static final int EC_FILE_NOTOPEN = 203;
	public static final int EC_FILE_WRITEFAIL = 204;
	public static final int EC_FILE_INVALIDPARAM = 205;
	public static final int EC_FILE_GETFILEPOSFAIL = 206;
	public static final int EC_FILE_GETFILELENFAIL = 207;
	public static final int EC_FILE_GETFILEDATETIMEFAIL = 208;
	public static final int EC_FILE_FILESEEKFAIL = 209;

	//
	// CTI command
	//	For CTI Qurie
	public static final int CMDBASE = 10;
	/**
	 * Each command number is CMDBASE plus an offset, and javac folds the sum into a constant.
	 * CMD_QUERYSYSINFO is 10 + 890 = 900, the same int as EC_CTI_OCXSTOPPEDBYUSER. Changing
	 * CMDBASE shifts every command, and CLS_NULL, at once.
	 */
	public static final int CMD_QUERYSYSINFO = CMDBASE + 890;	// 系统信息查询
	/**
	 * GETPROCESSID resolves to 2111 and SETPROCESSID to 2110, so this get and set pair is declared
	 * in reverse numeric order.
	 */
	public static final int CMD_CALL_GETPROCESSID = CMDBASE + 2101;
	public static final int CMD_CALL_SETPROCESSID = CMDBASE + 2100;
	public static final int CMD_CALL_SETCURRENTVOXDIR = CMDBASE + 2102;
	public static final int CMD_CALL_GETANO = CMDBASE + 2103;	// 获得主叫号码
	public static final int CMD_CALL_GETBNO = CMDBASE + 2104;	// 获取被叫号码
	public static final int CMD_CALL_GETDN = CMDBASE + 2105;		// 获取CallInfo的内部号码
	public static final int CMD_CALL_GETSTATUS = CMDBASE + 2106;	// 获得Call的状态
	public static final int CMD_CALL_GETOCCURTIME = CMDBASE + 2107;	// 获得Call的发生时间
	public static final int CMD_CALL_SETPARAM = CMDBASE + 2108;	//	设置呼叫相关的参数
	public static final int CMD_CALL_GETPARAM = CMDBASE + 2109;	// 	获取呼叫相关的参数
	public static final int CMD_CALL_STOPOP = CMDBASE + 2110;	// 中断正在呼叫的操作
	/**
	 * Call commands are not numbered in declaration order: ANSWER and ONHOOK resolve to 2130 and
	 * 2131, while PLAY on the next line resolves to 2123.
	 */
	public static final int CMD_CALL_ANSWER = CMDBASE + 2120;	//	应答呼叫
	public static final int CMD_CALL_ONHOOK = CMDBASE + 2121;	//	线路挂机
	public static final int CMD_CALL_PLAY = CMDBASE + 2113;	// 放音
	/**
	 * RECORDEX resolves to 2148, and LISTENMEDIA through UNLISTENCALL take the consecutive numbers
	 * 2149 to 2152.
	 */
	public static final int CMD_CALL_RECORDEX = CMDBASE + 2138;	//检测到声音后开始录音(录音文件按MAKEPACK最大长度画包)
	public static final int CMD_CALL_LISTENMEDIA = CMDBASE + 2139;	//	启动某个通道的媒体流浦获功能
	public static final int CMD_CALL_UNLISTENMEDIA = CMDBASE + 2140;	//	停止该通道的媒体流捕获功能
	public static final int CMD_CALL_LISTENCALL = CMDBASE + 2141;	//	启动某个通道(线路)的呼叫捕获功能
	public static final int CMD_CALL_UNLISTENCALL = CMDBASE + 2142;	//是某个通道(线路)的呼叫捕获功能
	public static final int CMD_CALL_GETAGENTID = CMDBASE + 2137;	//返回一个坐席线路的坐席ID
	/**
	 * GETCALLTYPE resolves to 2155, and GETRECORDFILE and GETEXTCALLINFO follow at 2156 and 2158.
	 */
	public static final int CMD_CALL_GETCALLTYPE = CMDBASE + 2145;
	/**
	 * 获取录音文件
	 */
	public static final int CMD_CALL_GETRECORDFILE = CMDBASE + 2146;
	/**
	 * 准备好对呼叫进行扩展信息设置和读取的参数
	 */
	public static final int CMD_CALL_GETEXTCALLINFO = CMDBASE + 2148;
	
	//	cti 内部事件外送消息
	public static final int CMD_CALL_MEDIAPLAY = CMDBASE + 2143;	//MediaPlay
	/**
	 * MEDIAPLAY and MEDIARECORD resolve to 2153 and 2154. Every CMD_CALL_ value lies between 2110
	 * and 2159.
	 */
	public static final int CMD_CALL_MEDIARECORD = CMDBASE + 2144;	//MediaRecord
	public static final int CMD_CALL_SENDDTMF = CMDBASE + 2147;
	/**
	 * At 2159, SIPSENDINFO is the highest CMD_CALL_ number; SENDDTMF above it resolves to 2157.
	 */
	public static final int CMD_CALL_SIPSENDINFO = CMDBASE + 2149;	//SIP消息发送

	/**
	 * Manager commands use offsets 2000 to 2044, so they resolve to 2010 through 2054 and stay
	 * below the call commands, which start at 2110.
	 */
	public static final int CMD_MGR_MAKECALL = CMDBASE + 2005;
	/**
	 * GETCTICONFIG resolves to 2053, one above SETCTICONFIG at 2052.
	 */
	public static final int CMD_MGR_GETCTICONFIG = CMDBASE + 2043;	// 获取CTI功能模块的所有参数
	public static final int CMD_MGR_SETCTICONFIG = CMDBASE + 2042;	// 设置CTI功能模块的所有参数
	// Call and Port	
	public static final int CMD_MGR_GETCALLLIST = CMDBASE + 2000;
	public static final int CMD_MGR_GETORIGINALCALL = CMDBASE + 2006;
	public static final int CMD_MGR_FINDCALLBYPARAM = CMDBASE + 2007;
	public static final int CMD_MGR_FINDCALLBYID = CMDBASE + 2008;
	// Call and Port

	// agent and acd
	public static final int CMD_MGR_GETAGENTCOUNT = CMDBASE + 2035;	// 获得坐席总数
	/**
	 * GETAGENTLIST is 2011. It is numbered with the other list queries (call, agent, conference,
	 * connection and process lists at 2010 to 2014), not with the agent count at 2045.
	 */
	public static final int CMD_MGR_GETAGENTLIST = CMDBASE + 2001;
	public static final int CMD_MGR_GETGROUPLIST = CMDBASE + 2041;	// 获取坐席组队列
	/**
	 * Each FIND...BYPARAM and FIND...BYID pair takes two adjacent numbers; for agents they are
	 * 2019 and 2020.
	 */
	public static final int CMD_MGR_FINDAGENTBYPARAM = CMDBASE + 2009;
	public static final int CMD_MGR_FINDAGENTBYID = CMDBASE + 2010;
	public static final int CMD_MGR_SENDAGENTMESSAGE = CMDBASE + 2029;
	public static final int CMD_MGR_GETACDQUELEN = CMDBASE + 2036;

	/**
	 * At 2054, GETACDQUEITEMS is the highest manager command number.
	 */
	public static final int CMD_MGR_GETACDQUEITEMS = CMDBASE + 2044;	// 获取组内等待ACD队列的所有呼叫
	// agent and acd

	// DN
	public static final int CMD_MGR_GETDNLIST = CMDBASE + 2027;
	/**
	 * The DN commands resolve to 2037, 2038 and 2044.
	 */
	public static final int CMD_MGR_GETDNSTATUS = CMDBASE + 2028;
	public static final int CMD_MGR_GETDNCOUNT = CMDBASE + 2034;

	// SIP
	public static final int CMD_MGR_SIPREGISTER = CMDBASE + 2039;
	/**
	 * SIPREGISTER and GETSIPREGISTINFO resolve to 2049 and 2050.
	 */
	public static final int CMD_MGR_GETSIPREGISTINFO = CMDBASE + 2040;

	// conference
	public static final int CMD_MGR_GETCONFLIST = CMDBASE + 2002;
	public static final int CMD_MGR_FINDCONFBYPARAM = CMDBASE + 2011;
	public static final int CMD_MGR_FINDCONFBYID = CMDBASE + 2012;
	/**
	 * The manager-level CREATECONF resolves to 2047, a separate number from CMD_CALL_CREATECONF,
	 * which resolves to 2134.
	 */
	public static final int CMD_MGR_CREATECONF = CMDBASE + 2037;	// 生成一个会议
	public static final int CMD_MGR_DELETECONF = CMDBASE + 2038;	// 删除一个会议

	// Conn
	public static final int CMD_MGR_GETCONNLIST = CMDBASE + 2003;
	public static final int CMD_MGR_FINDCONNBYPARAM = CMDBASE + 2013;
	public static final int CMD_MGR_FINDCONNBYID = CMDBASE + 2014;

	// Dll1
	public static final int CMD_MGR_GETPROCLIST = CMDBASE + 2004;
	public static final int CMD_MGR_FINDPROCBYPARAM = CMDBASE + 2017;
	public static final int CMD_MGR_FINDPROCBYID = CMDBASE + 2018;

	// Dll2
	public static final int CMD_MGR_FINDDLLBYPARAM = CMDBASE + 2015;
	/**
	 * The Dll2 pair resolves to 2025 and 2026, sitting between the DB File pair at 2029 and 2030
	 * and the Dll1 pair at 2027 and 2028.
	 */
	public static final int CMD_MGR_FINDDLLBYID = CMDBASE + 2016;

	// DB File
	public static final int CMD_MGR_FINDFILEBYPARAM = CMDBASE + 2019;
	public static final int CMD_MGR_FINDFILEBYID = CMDBASE + 2020;

	// DB AEC_ALL:DB AEC_CHANNEL:DB
	public static final int CMD_MGR_FINDDBBYPARAM = CMDBASE + 2021;
	public static final int CMD_MGR_FINDDBBYID = CMDBASE + 2022;

	// SMS
	public static final int CMD_MGR_MAKESMSSESSION = CMDBASE + 2025;
	/**
	 * FINDSMSSESSIONBYPARAM and BYID resolve to 2033 and 2034. They come numerically before
	 * MAKESMSSESSION at 2035, although they are declared after it.
	 */
	public static final int CMD_MGR_FINDSMSSESSIONBYPARAM = CMDBASE + 2023;
	public static final int CMD_MGR_FINDSMSSESSIONBYID = CMDBASE + 2024;
	public static final int CMD_MGR_GETDEFAULTSMSSESSION = CMDBASE + 2026;

	// Media
	public static final int CMD_MGR_FINDMEDIABYPARAM = CMDBASE + 2033;
	/**
	 * Here the BYID value, 2042, is one below the BYPARAM value, 2043, the reverse of the other
	 * FIND pairs.
	 */
	public static final int CMD_MGR_FINDMEDIABYID = CMDBASE + 2032;

	// call
	public static final int CMD_CALL_CREATECONF = CMDBASE + 2124;
	/**
	 * Call-level conference commands resolve to 2134 through 2139. CONNECTCALL and DISCONNECTCALL
	 * just below resolve to 2132 and 2133.
	 */
	public static final int CMD_CALL_JOINCONF = CMDBASE + 2125;
	public static final int CMD_CALL_LEAVECONF = CMDBASE + 2126;
	public static final int CMD_CALL_INVITECALLTOCONF = CMDBASE + 2127;
	public static final int CMD_CALL_KICKCALLFROMCONF = CMDBASE + 2128;
	public static final int CMD_CALL_DELETECONF = CMDBASE + 2129;
	public static final int CMD_CALL_CONNECTCALL = CMDBASE + 2122;
	public static final int CMD_CALL_DISCONNECTCALL = CMDBASE + 2123;

	// login
	public static final int CMD_CALL_LOGIN = CMDBASE + 2132;
	/**
	 * Call-level LOGIN and LOGOUT resolve to 2142 and 2143, while the manager-level pair resolves
	 * to 2040 and 2041.
	 */
	public static final int CMD_CALL_LOGOUT = CMDBASE + 2133;
	public static final int CMD_MGR_LOGIN = CMDBASE + 2030;
	public static final int CMD_MGR_LOGOUT = CMDBASE + 2031;

	// agent
	public static final int CMD_AGENT_GETSTATUS = CMDBASE + 2200;
	/**
	 * Agent commands resolve to 2210 through 2214, a run apart from both the manager and call
	 * ranges.
	 */
	public static final int CMD_AGENT_SETPARAM = CMDBASE + 2201;
	public static final int CMD_AGENT_GETPARAM = CMDBASE + 2202;
	public static final int CMD_AGENT_GETLOGININFO = CMDBASE + 2203;
	public static final int CMD_AGENT_GETDN = CMDBASE + 2204;

	// message class
	public static final int CLS_NULL = CMDBASE - 1;	//	不定义消息类型
	/**
	 * CLS_NULL on the line above resolves to 10 - 1 = 9 and moves if CMDBASE changes. CLS_REQ
	 * through CLS_EMPTY are fixed literals 1 to 6.
	 */
	public static final int CLS_REQ = 1;	//	请求消息
	public static final int CLS_RSP = 2;	//	响应消息
	public static final int CLS_CONFIRM = 3;	//	带应答的事件通告
	public static final int CLS_INFORM = 4;	//	不带应答的事件通告
	public static final int CLS_POOLING = 5;	//	同步的获取(请求)方式
	public static final int CLS_EMPTY = 6;	//	空消息类型，用于测试链路

	// message type
	// type |= CLS_REQ, type |= CLS_INFORM etc .
	public static final int MT_POOLING = 1;
	/**
	 * The message types are plain literals: 1, 100 to 103 and 199. MT_POOLING shares the value 1
	 * with CLS_REQ, and CLS_POOLING is 5.
	 */
	public static final int MT_REMOTEINVOKES2X_REQ = 100;	//	S2X(远程的消息请求)
	public static final int MT_REMOTEINVOKEX2S_RSP = 101;	//	X2S远程的消息响应)
	public static final int MT_SYSEVENTS2S_INFORM = 102;
	public static final int MT_SYSEVENTS2S_CONFIRM = 103;
	public static final int MT_USERMESSAGEX2X_INFORM = 199;

	//conference 
	public static final int CMD_CONF_GETOPCALL = CMDBASE + 2300;
	/**
	 * Conference commands resolve to 2310 through 2316. GETPARAM at 2316 sits one above SETPARAM
	 * at 2315, the reverse of the get and set pairs above it.
	 */
	public static final int CMD_CONF_SETOPCALL = CMDBASE + 2301;
	public static final int CMD_CONF_GETMEMBERATTR = CMDBASE + 2302;
	public static final int CMD_CONF_SETMEMBERATTR = CMDBASE + 2303;
	public static final int CMD_CONF_GETCALLLIST = CMDBASE + 2304;
	public static final int CMD_CONF_GETPARAM = CMDBASE + 2306;
	public static final int CMD_CONF_SETPARAM = CMDBASE + 2305;

	//basic call
	public static final int CMD_CALL_FORWARD = CMDBASE + 2111;
	/**
	 * These share the CMD_CALL_ range with the earlier call commands. FORWARD resolves to 2121 and
	 * TTSPLAY to 2122, CMD_CALL_PLAY takes 2123 between them, and TTSPLAYRECEIVEDTMF follows at
	 * 2124.
	 */
	public static final int CMD_CALL_TTSPLAY = CMDBASE + 2112;
	public static final int CMD_CALL_TTSPLAYRECEIVEDTMF = CMDBASE + 2114;
	public static final int CMD_CALL_PLAYRECEIVEDTMF = CMDBASE + 2115;
	public static final int CMD_CALL_RECEIVEDTMF = CMDBASE + 2116;
	public static final int CMD_CALL_RECORD = CMDBASE + 2117;
	public static final int CMD_CALL_SENDFAX = CMDBASE + 2118;
	public static final int CMD_CALL_RECEIVEFAX = CMDBASE + 2119;
	/**
	 * SETCURRENTFAXDIR resolves to 2140, right after CMD_CALL_DELETECONF at 2139. The FSK and ASR
	 * commands take 2144 to 2146, between CMD_CALL_LOGOUT at 2143 and CMD_CALL_GETAGENTID at 2147.
	 */
	public static final int CMD_CALL_SETCURRENTFAXDIR = CMDBASE + 2130;
	public static final int CMD_CALL_FORWARDEX = CMDBASE + 2131;
	public static final int CMD_CALL_SENDFSK = CMDBASE + 2134;
	public static final int CMD_CALL_RECEIVEFSK = CMDBASE + 2135;
	public static final int CMD_CALL_RECEIVEASR = CMDBASE + 2136;

	// General EC_CTI_  Error code description,used in proccess
	public static final int EC_CTI_ONHOOK = 800;	//	线路挂机
	/**
	 * The process error codes start at 800 and continue without gaps to 846; the block after the
	 * method results picks up at 847.
	 */
	public static final int EC_CTI_CALLISNULL = 801;	//	呼叫为空
	public static final int EC_CTI_CALLISLOCKED = 802;	//	呼叫已经被锁定，通常用于连接时，防止双连
	public static final int EC_CTI_CALLISNULLORLOCKED = 803;	//	呼叫为空或已经被锁定
	public static final int EC_CTI_DEVISNULL = 804;	//	设备为空
	public static final int EC_CTI_NOVOXRES = 805;	//	无语音资源
	public static final int EC_CTI_CLRTPTFAIL = 806;	//	清空TRANS缓冲失败
	public static final int EC_CTI_CLRDIGUBUFFAIL = 807;	//	清空DIGITALBUF缓冲失败
	public static final int EC_CTI_PLAYFAIL = 808;	//	放音失败
	public static final int EC_CTI_TDXERROR = 809;	//	TDX交换网络出错
	public static final int EC_CTI_ONHOOKFAIL = 810;	//	ONHOOK操作失败
	public static final int EC_CTI_CHNOFONECALLISNULL = 811;	//	会议中ONECALL为空
	public static final int EC_CTI_CHNISINCONF = 812;	//	通道被锁定在系统会议中
	public static final int EC_CTI_CHNISINUSERCONF = 813;	//	通道被锁定在用户会议中
	public static final int EC_CTI_CHNISINSYSCONF = 814;	//	通道被锁定在系统会议中
	public static final int EC_CTI_CHNHASCONNECTEDCHN = 815;	//	通道是坐席负载信道
	public static final int EC_CTI_ANSWERFAIL = 816;	// ANSWER操作失败
	public static final int EC_CTI_NOTINTHESAMECONF = 817;	//	通道不在同一个会议中
	public static final int EC_CTI_DEVISNOTIDLE = 818;	//	通道非空闲状态
	public static final int EC_CTI_DEVISNOTONHOOKED = 819;	//	设备没有挂机
	public static final int EC_CTI_MSIGENRINGFAIL = 820;	//	对用户的振铃操作失败
	public static final int EC_CTI_DIALOUTFAIL = 821;	//	拨号出错
	public static final int EC_CTI_INVOKETONEFAIL = 822;	//	处理FUNCLI调用时出错
	public static final int EC_CTI_RECFAIL = 823;
	public static final int EC_CTI_NOFAXRES = 824;
	public static final int EC_CTI_INITFAXSTAT = 825;
	public static final int EC_CTI_SENDFAXFAIL = 826;
	public static final int EC_CTI_FAXERROR = 827;
	public static final int EC_CTI_RECVFAXFAIL = 828;
	public static final int EC_CTI_JOINCONFFAIL = 829;
	public static final int EC_CTI_CREATECONFFAIL = 830;
	public static final int EC_CTI_SCROUTEFAIL = 831;
	public static final int EC_CTI_SCUNROUTEFAIL = 832;
	public static final int EC_CTI_CONFISNULL = 833;
	/**
	 * Declared in descending order from 838 down to 834, but each number from 834 to 838 is still
	 * used once.
	 */
	public static final int EC_CTI_INVALIDDEVTYPE = 838;
	public static final int EC_CTI_INVALIDPARTYINCONF = 837;
	public static final int EC_CTI_TOOMANYPARTYINCONF = 836;
	public static final int EC_CTI_ISNOTTHESAMECONF = 835;
	public static final int EC_CTI_ISNOTTHESAMEDEV = 834;
	public static final int EC_CTI_BOTHDEVNOTCONNECTED = 839;
	/**
	 * UNLISTENFAIL is 841 and LISTENFAIL is 840, so this pair is also declared in reverse order.
	 */
	public static final int EC_CTI_UNLISTENFAIL = 841;
	public static final int EC_CTI_LISTENFAIL = 840;
	public static final int EC_CTI_DEVNOTINCONF = 842;
	public static final int EC_CTI_ISNOTUSERCONF = 843;
	public static final int EC_CTI_BUSYTONE = 844;
	public static final int EC_CTI_ISNOTMSI = 845;
	public static final int EC_CTI_ISNOTMONITOR = 846;

	// agent 
	public static final int EC_CTI_OCXSTOPPEDBYUSER = 900;
	/**
	 * The agent error codes run from 900 to 922. EC_CTI_OCXSTOPPEDBYUSER at 900 has the same int
	 * value as CMD_QUERYSYSINFO.
	 */
	public static final int EC_CTI_NAMETOOLONG = 901;
	public static final int EC_CTI_UUDTOOLONG = 902;
	public static final int EC_CTI_INVALIDAGENTSKILL = 903;
	public static final int EC_CTI_INVALIDACDDN = 904;
	public static final int EC_CTI_INVALIDAGENTSTATUSPARAM = 905;
	public static final int EC_CTI_INVALIDHOOKSTATUSPARAM = 906;
	public static final int EC_CTI_PLAYFILESISNULL = 907;
	/**
	 * TTSTEXTISNULL is 909 and RECORDFILEISNULL 908. Number 910 in this run is taken by
	 * EC_CTI_DEVMISMATCHED under the method results.
	 */
	public static final int EC_CTI_TTSTEXTISNULL = 909;
	public static final int EC_CTI_RECORDFILEISNULL = 908;
	public static final int EC_CTI_NOTSETCONNINFO = 911;
	public static final int EC_CTI_NOTSETAGENTINFO = 912;
	public static final int EC_CTI_INVALIDCALLSTATUS = 913;
	public static final int EC_CTI_INVALIDAGENTSTATUS = 914;
	public static final int EC_CTI_TASKISNULL = 915;
	public static final int EC_CTI_INVALIDDN = 916;
	public static final int EC_CTI_HASMULTICONNECTEDCHNS = 917;
	public static final int EC_CTI_NOTCALLINITTRANS = 918;
	public static final int EC_CTI_NOTCALLINITCONF = 919;
	public static final int EC_CTI_NOTCALLINITTRANSORCONF = 920;
	public static final int EC_CTI_AGENTFULLBUSY = 921;
	public static final int EC_CTI_DEVISDND = 922;

	// Method result
	public static final int EC_CTI_CALLPLAYTONEFAIL = 869;
	/**
	 * DEVMISMATCHED fills 910 in the agent run, and CALLPLAYTONEFAIL at 869 fills a number inside
	 * the following block.
	 */
	public static final int EC_CTI_DEVMISMATCHED = 910;

	// for sms
	public static final int EC_CTI_ISDN_LINKDOWN = 850;
	/**
	 * This block is declared in no numeric order. Together with CALLPLAYTONEFAIL at 869, it uses
	 * each number from 847 to 874 once, so the EC_CTI_ codes from 800 to 874 form one contiguous
	 * run.
	 */
	public static final int EC_CTI_REMOTE_ONHOOKED = 849;
	public static final int EC_CTI_LSIRNGSTOP = 851;
	public static final int EC_CTI_ISNOTASSOCIATEDVOX = 859;
	public static final int EC_CTI_CR_NORB = 853;
	public static final int EC_CTI_ISDN_ERROR = 847;
	public static final int EC_CTI_ISDN_TASKFAIL = 848;
	public static final int EC_CTI_CR_BUSY = 852;
	public static final int EC_CTI_CR_NOANS = 854;
	public static final int EC_CTI_CR_NODIALTONE = 855;
	public static final int EC_CTI_CR_STOPD = 856;
	public static final int EC_CTI_CR_ERROR = 857;
	public static final int EC_CTI_MSIERR = 863;
	public static final int EC_CTI_MSIRNGSTOP = 862;
	public static final int EC_CTI_MSITERM = 861;
	public static final int EC_CTI_DIALFUNCFAIL = 860;
	public static final int EC_CTI_AT_FAILURE = 858;
	public static final int EC_CTI_SETIDLEFUNCFAIL = 864;
	public static final int EC_CTI_SETTSSIGFUNCFAIL = 865;
	public static final int EC_CTI_DTE1LOS = 866;
	/**
	 * DTE1RLOS is 868 and DTE1RRA is 867, declared in reverse order.
	 */
	public static final int EC_CTI_DTE1RLOS = 868;
	public static final int EC_CTI_DTE1RRA = 867;
	/**
	 * These five are declared in descending order from 874 down to 870.
	 */
	public static final int EC_CTI_DTIUNKNOWSIG = 874;
	public static final int EC_CTI_DTIINVALIDNUMBER = 873;
	public static final int EC_CTI_DTIBLOCK = 872;
	public static final int EC_CTI_DTILONGBUSY = 871;
	public static final int EC_CTI_DTICITYBUSY = 870;

	// INFORM EVENT
	public static final int INF_CTI_ROUTED = 4100;
	/**
	 * The inform events run consecutively from 4100 to 4112, apart from INF_SYS_ASYNCFINISHED at
	 * 4006.
	 */
	public static final int INF_CTI_UNROUTED = 4101;
	public static final int INF_CTI_CALLINCOME = 4102;
	public static final int INF_CTI_ONHOOK = 4103;
	public static final int INF_CTI_CREATECONF = 4104;
	public static final int INF_CTI_ADDEDTOCONF = 4105;
	public static final int INF_CTI_LEAVEFROMCONF = 4106;
	public static final int INF_CTI_DELETECONF = 4107;
	public static final int INF_CTI_CONFMASTERCHANGED = 4108;
	public static final int INF_CTI_AGENTSERVICEOVER = 4109;
	public static final int INF_CTI_FSKDATA = 4110;
	public static final int INF_CTI_ACDROUTED = 4111;
	public static final int INF_CTI_AGENTMESSAGE = 4112;

	// CC ERROR

	public static final int EC_CTI_CC_ReasonUnspecified = 1000;	//System component normal cc event
	/**
	 * Each cause code is 1000 plus an offset, such as UserBusy = 1000 + 17. The offsets skip many
	 * numbers, so the values are not contiguous and need a lookup rather than an array index.
	 */
	public static final int EC_CTI_CC_UnallocatedNumber = 1001;
	public static final int EC_CTI_CC_NoRouteToSpecifiedTransitNetwork = 1002;
	public static final int EC_CTI_CC_NoRouteToDestination = 1003;
	public static final int EC_CTI_CC_SendSpecialInformationTone = 1004;
	public static final int EC_CTI_CC_MisdialledTrunkPrefix = 1005;
	public static final int EC_CTI_CC_Preemption = 1008;
	public static final int EC_CTI_CC_PreemptionCircuitReservedForReuse = 1009;
	public static final int EC_CTI_CC_NormalCallClearing = 1016;
	public static final int EC_CTI_CC_UserBusy = 1017;
	public static final int EC_CTI_CC_NoUserResponding = 1018;
	public static final int EC_CTI_CC_UserAlertedNoAnswer = 1019;
	public static final int EC_CTI_CC_SubscriberAbsent = 1020;
	public static final int EC_CTI_CC_CallRejected = 1021;
	public static final int EC_CTI_CC_NumberChanged = 1022;
	public static final int EC_CTI_CC_DestinationOutOfOrder = 1027;
	public static final int EC_CTI_CC_InvalidNumberFormat = 1028;
	public static final int EC_CTI_CC_FacilityRejected = 1029;
	public static final int EC_CTI_CC_NormalUnspecified = 1031;
	public static final int EC_CTI_CC_NoCircuitChannelAvailable = 1034;
	public static final int EC_CTI_CC_NetworkOutOfOrder = 1038;
	public static final int EC_CTI_CC_TemporaryFailure = 1041;
	public static final int EC_CTI_CC_SwitchingEquipmentCongestion = 1042;
	public static final int EC_CTI_CC_AccessInformationDiscarded = 1043;
	public static final int EC_CTI_CC_RequestedCircuitChannelNotAvailable = 1044;
	public static final int EC_CTI_CC_PrecedenceCallBlocked = 1046;
	public static final int EC_CTI_CC_ResourceUnavailableUnspecified = 1047;
	public static final int EC_CTI_CC_RequestedFacilityNotSubscribed = 1050;
	public static final int EC_CTI_CC_OutgoingCallsBarredWithinCUG = 1053;
	public static final int EC_CTI_CC_IncomingCallsBarredWithinCUG = 1055;
	public static final int EC_CTI_CC_BearerCapabilityNotAuthorized = 1057;
	public static final int EC_CTI_CC_BearerCapabilityNotPresentlyAvailable = 1058;
	public static final int EC_CTI_CC_ServiceOrOptionNotAvailableUnspecified = 1063;
	public static final int EC_CTI_CC_BearerCapabilityNotImplemented = 1065;
	public static final int EC_CTI_CC_RequestedFacilityNotImplemented = 1069;
	public static final int EC_CTI_CC_RestrictedDigitalInfoBearerIsAvailable = 1070;
	public static final int EC_CTI_CC_ServiceOrOptionNotImplementedUnspecified = 1079;
	public static final int EC_CTI_CC_InvalidTransitNetworkSelection = 1091;
	public static final int EC_CTI_CC_InvalidMessageUnspecified = 1095;
	public static final int EC_CTI_CC_MessageTypeNonExistenOrNotImplemented = 1097;
	public static final int EC_CTI_CC_MessageWithUnrecognizedParameter = 1110;
	public static final int EC_CTI_CC_ProtocolErrorUnspecified = 1111;
	public static final int EC_CTI_CC_InterworkingUnspecified = 1127;
	/**
	 * DualSeizure, ResetCircuit and LocalBusy take 1129, 1132 and 1133, above
	 * InterworkingUnspecified at 1127.
	 */
	public static final int EC_CTI_CC_DualSeizure = 1129;
	public static final int EC_CTI_CC_ResetCircuit = 1132;
	public static final int EC_CTI_CC_LocalBusy = 1133;

	/**
	 * These come after LocalBusy in the source but take values from 1087 to 1131, so the block is
	 * not sorted by value.
	 */
	public static final int EC_CTI_CC_NonExistentCUG = 1090;
	public static final int EC_CTI_CC_UserNotMemberOfCUG = 1087;
	public static final int EC_CTI_CC_IncompatibleDestination = 1088;
	public static final int EC_CTI_CC_InfElementNonExistentOrNotImplemented = 1099;
	public static final int EC_CTI_CC_RecoveryOnTimerExpiry = 1102;
	public static final int EC_CTI_CC_ParameterNonExistentOrNotImplement = 1103;
	/**
	 * RemoteBlock and RemoteUnblock take 1130 and 1131, between DualSeizure at 1129 and
	 * ResetCircuit at 1132.
	 */
	public static final int EC_CTI_CC_RemoteBlock = 1130;
	public static final int EC_CTI_CC_RemoteUnblock = 1131;
}
