/*
 * Maps numeric CTI error and call-cause codes to readable messages through a fixed table of 2000
 * strings indexed directly by code. The constructor loads English text, and initErrorChinese or
 * InitErrorEnglish can be called later to rewrite the whole table in the other language, so the
 * last loader called decides what getErrorString returns. Each loader first writes a generic
 * default into every slot, then overwrites the known codes. These codes are grouped in ranges:
 * general errors from 0, file errors from 200, device and call errors from 800, control and agent
 * errors from 900, and call causes from 1000. getErrorString reduces its argument modulo the table
 * size before indexing, so any non-negative int maps to some slot.
 */
package zennovik.cti.jcom.utils;

/**
 * Holds one language's messages at a time in a single array. Neither field is static, so every
 * instance owns its own table and switching language on one object leaves other objects unchanged.
 */
public class CTIError {
	/**
	 * Table size and lookup modulus. Every assigned code must stay below this value, as the
	 * highest one, 1133, does; raising a code to 2000 or more would throw during loading. It is an
	 * instance constant, so each object carries its own copy.
	 */
	public final int MAX_ERRCAUSEID = 2000; 
    /**
     * The array index equals the error code. No slot is null after construction, because the
     * constructor's loader fills every slot before any lookup can run.
     */
    private String errString[] = new String[MAX_ERRCAUSEID];
    
    /**
     * Builds a ready-to-use table in English, so callers wanting Chinese must call
     * initErrorChinese after construction.
     */
    public CTIError(){
    	 // Without this call the array would hold only nulls, and getErrorString would return null
    	 // for every code.
    	 InitErrorEnglish();
    }
    
    /**
     * Rewrites the whole table in Chinese. It can be called at any time after construction and
     * replaces whatever language was loaded before; the English text is gone until
     * InitErrorEnglish is called again.
     */
    public void initErrorChinese(){
        // Filling every slot first is what clears the previous language. Codes without a specific
        // entry below, such as 7, 10, 16 or 17, and every code between the ranges, return this
        // generic Chinese text instead of a leftover English "n/a".
        for( int i=0; i<MAX_ERRCAUSEID; i++ ){
            errString[i] = "普通错误";
        }

        // General errors 0 to 29. Assignments are by index, so their order does not matter; for
        // example, 25 is set before 24 with the same result.
        errString[0] = "无";
        errString[1] = "网络操作失败";
        errString[2] = "内存不够";
        errString[3] = "范围越界";
        errString[4] = "不匹配的版本号";
        errString[5] = "系统忙";
        errString[6] = "非法命令";

        errString[8] = "无效的消息";
        errString[9] = "鉴权失败";

        errString[11] = "没有数据";
        errString[12] = "已登录";
        errString[13] = "不存在";
        errString[14] = "超时/中断";
        errString[15] = "操作失败";
        errString[18] = "空对象";
        errString[19] = "无效的参数";
        errString[20] = "尚未登录";
        errString[21] = "其它用户已登录";
        errString[22] = "参数为空";
        errString[23] = "用户名非法";
        errString[25] = "AgentID非法";
        errString[24] = "密码非法";
        errString[26] = "IP地址为空";
        errString[27] = "IP地址非法";
        errString[28] = "目录不存在";
        errString[29] = "操作太频繁";

        // File errors occupy 200 to 209; codes 30 to 199 keep the generic default.
        errString[200] = "文件名非法";
        errString[201] = "文件访问模式不正确";
        errString[202] = "文件打开失败";
        errString[203] = "文件未打开";
        errString[204] = "文件无法写入";
        errString[205] = "无效的文件参数";
        errString[206] = "获取文件当前位置失败";
        errString[207] = "获取文件当前大小失败";
        errString[208] = "获取文件当前相关时间失败";
        errString[209] = "文件Seek操作失败";


        // Device, channel, conference, fax, ISDN and dialout errors occupy 800 to 874 without
        // gaps.
        errString[800] = "挂机";
        errString[801] = "指定呼叫为空";
        errString[802] = "呼叫被其它任务锁定";
        errString[803] = "呼叫为空或被其它任务锁定";
        errString[804] = "指定设备为空";
        errString[805] = "没有语音资源";
        errString[806] = "复位语音资源tpt参数失败";
        errString[807] = "复位语音资源digbuf参数失败";
        errString[808] = "放音失败";
        errString[809] = "设备检测到错误";
        errString[810] = "设备挂机失败";
        errString[811] = "呼叫对应的设备为空";
        errString[812] = "通道在会议中";
        errString[813] = "通道在用户会议中";
        errString[814] = "通道在系统会议中";
        errString[815] = "设备有连接通道";
        errString[816] = "通道应答失败";
        errString[817] = "通道不在同一会议";
        errString[818] = "设备不空闲";
        errString[819] = "设备不是挂机状态";
        errString[820] = "座席产生振铃失败";
        errString[821] = "外拨失败";
        errString[822] = "播放tone音失败";
        errString[823] = "录音失败";
        errString[824] = "没有传真资源";
        errString[825] = "初始化传真状态失败";
        errString[826] = "发送传真失败";
        errString[827] = "传真资源板产生错误";
        errString[828] = "接收传真失败";
        errString[829] = "加入会议失败";
        errString[830] = "创建会议失败";
        errString[831] = "Scroute失败";
        errString[832] = "Scunroute失败";
        errString[833] = "会议为空";
        errString[834] = "不是同一设备";
        errString[835] = "不在同一会议中";
        errString[836] = "会议成员太多";
        errString[837] = "会议成员非法";
        errString[838] = "非法设备类型";
        errString[839] = "两个设备没有互相连接";
        errString[840] = "设备Listen失败";
        errString[841] = "设备Unlisten失败";
        errString[842] = "设备不在指定会议中";
        errString[843] = "会议不是用户会议";
        errString[844] = "忙音";
        errString[845] = "不是MSI类型的设备";
        errString[846] = "操作员不是班长";
        errString[847] = "ISDN错误";
        errString[848] = "ISDN任务失败";
        errString[849] = "对端挂机";
        errString[850] = "ISDN链路Down";
        errString[851] = "通道停止振铃";
        errString[852] = "拨号对方忙";
        errString[853] = "拨号对方没有回铃音";
        errString[854] = "拨号对方没有应答";
        errString[855] = "拨号对方没有拨号音";
        errString[856] = "拨号对方停止";
        errString[857] = "拨号错误";
        errString[858] = "拨号设备故障";
        errString[859] = "选中的不是关联语音资源";
        errString[860] = "模拟外拨函数调用失败";
        errString[861] = "座席话机主动结束";
        errString[862] = "座席话机停振";
        errString[863] = "座席话机检测到错误事件";
        errString[864] = "函数setidle调用失败";
        errString[865] = "函数settssig调用失败";
        errString[866] = "DTE1信号检测异常";
        errString[867] = "DTE1帧同步异常";
        errString[868] = "DTE1远端告警";
        errString[869] = "函数playtone调用失败";
        errString[870] = "SS1呼出市话局忙";
        errString[871] = "SS1呼出长话局忙";
        errString[872] = "SS1呼出阻塞";
        errString[873] = "SS1呼出号码非法";
        errString[874] = "SS1呼出检测非法Tone音";
        
        // Control and agent parameter errors occupy 900 to 922. Writing 904 before 903 has no
        // effect on the result.
        errString[900] = "OCX控件被stop";
        errString[901] = "名称字符串过长";
        errString[902] = "UUD数据过长";
        
        errString[904] = "无效的ACD号码";
        errString[903] = "非法座席Skill值";
        errString[905] = "非法座席状态参数";
        errString[906] = "非法摘挂机参数";
        errString[907] = "放音文件为空";
        errString[908] = "录音文件为空";
        errString[909] = "TTS文本为空";
        errString[910] = "设备不匹配";
        errString[911] = "没有设置Net连接信息";
        errString[912] = "没有设置座席信息";
        errString[913] = "非法CALL状态";
        errString[914] = "非法CALL座席状态";
        errString[915] = "任务不存在";
        errString[916] = "设备DN号非法";
        errString[917] = "连接通道数太多(超过2方)";
        errString[918] = "没有发起InitTrans";
        errString[919] = "没有发起InitConf";
        errString[920] = "没有发起InitTrans或InitConf";
        
        errString[921] = "座席全忙";
        errString[922] = "免打扰设备";

        // Call failure causes start at 1000 and are sparse. Gaps such as 1006, 1007 or 1010 to
        // 1015 keep the generic text written by the loop above.
        errString[1000] = "呼叫失败: 原因未指定";
        errString[1001] = "呼叫失败: 未分配的号码";
        errString[1002] = "呼叫失败: 无路由到指定的转接网";
        errString[1003] = "呼叫失败: 无路由到目的地";
        errString[1004] = "呼叫失败: 发送专用信息音";
        errString[1005] = "呼叫失败: 误拨长途字管";
        errString[1008] = "呼叫失败: 预占";
        errString[1009] = "呼叫失败: 预占一电路留作再用";
        errString[1016] = "呼叫失败: 正常的呼叫拆线";
        errString[1017] = "呼叫失败: 用户忙";
        errString[1018] = "呼叫失败: 用户未响应";
        errString[1019] = "呼叫失败: 用户未应答";
        errString[1020] = "呼叫失败: 用户缺席";
        errString[1021] = "呼叫失败: 呼叫拒收";
        errString[1022] = "呼叫失败: 号码改变";
        errString[1027] = "呼叫失败: DestinationOutOfOrder";
        errString[1028] = "呼叫失败: 无效的号码格式";
        errString[1029] = "呼叫失败: 性能拒绝";
        errString[1031] = "呼叫失败: 正常－未指定";
        errString[1034] = "呼叫失败: 无电路/通路工作";
        errString[1038] = "呼叫失败: 网络未正常工作";
        errString[1041] = "呼叫失败: 临时故障";
        errString[1042] = "呼叫失败: 交换设备拥塞";
        errString[1043] = "呼叫失败: 接入信息舍弃";
        errString[1044] = "呼叫失败: 所请求的电路/通路不可用";
        errString[1046] = "呼叫失败: 优先呼叫闭塞";
        errString[1047] = "呼叫失败: 资源不可用－未指定";
        errString[1050] = "呼叫失败: 所请求的性能未预定";
        errString[1053] = "呼叫失败: CUG中限制去呼叫";
        errString[1055] = "呼叫失败: CUG中限制来呼叫";
        errString[1057] = "呼叫失败: 承载能力无权";
        errString[1058] = "呼叫失败: 承载能力目前不可用";
        errString[1063] = "呼叫失败: 业务/任选不可用－未指定";
        errString[1065] = "呼叫失败: 承载能力未实现";
        errString[1069] = "呼叫失败: 所请求的性能未实现";
        errString[1070] = "呼叫失败: 只有受限的数字信息承载能力可用";
        errString[1079] = "呼叫失败: 业务或任选未实现－未指定";
        errString[1087] = "呼叫失败: 被叫用户不是CUG的成员";
        errString[1088] = "呼叫失败: 不兼容的目的地";
        errString[1090] = "呼叫失败: 不存在的CUG";
        errString[1091] = "呼叫失败: 无效的转接网选择";
        errString[1095] = "呼叫失败: 无效的消息，未指定";
        errString[1097] = "呼叫失败: 消息类型不存在或未实现";
        errString[1099] = "呼叫失败: 参数不存在或未实现";
        errString[1102] = "呼叫失败: 定时器终了时恢复";
        errString[1103] = "呼叫失败: 参数不存在或未实现－传递";
        errString[1110] = "呼叫失败: 消息带有未被识别的参数－舍弃";
        errString[1111] = "呼叫失败: 协议错误，未指定";
        errString[1127] = "呼叫失败: 互通，未指定";
        errString[1129] = "呼叫失败: 同抢";
        errString[1130] = "呼叫失败: 远端阻断";
        errString[1131] = "呼叫失败: 远端阻断消除";
        errString[1132] = "呼叫失败: 电路复位";
        errString[1133] = "呼叫失败: 本地Local忙";
        

    }
    
    /**
     * Rewrites the whole table in English. The constructor calls it, and it can be called later to
     * switch back from Chinese. It assigns exactly the same set of codes as initErrorChinese, so
     * switching languages changes only the text, never which codes have a specific entry.
     */
    public void InitErrorEnglish(){
        // Gives every code without an entry the default "n/a". As in the Chinese loader, this pass
        // must come first, so that the specific entries below are not overwritten and no slot from
        // the previous language survives.
        for( int i=0; i<MAX_ERRCAUSEID; i++ ){
            errString[i] = "n/a";
        }

        // Code 0 means no error, so a caller can pass a zero result straight through and get
        // "none" rather than the default.
        errString[0] = "none";
        errString[1] = "socket fail";
        errString[2] = "out of memory";
        errString[3] = "out of range";
        errString[4] = "ersion not matched"; 
        errString[5] = "system busy";
        errString[6] = "invalid cmd";

        errString[8] = "invalid msg"; 
        errString[9] = "invalid authenication";

        errString[11] = "no data";
        errString[12] = "already login";
        errString[13] = "not exist";
        errString[14] = "timeout";
        errString[15] = "op fail";
        errString[18] = "null object";
        errString[19] = "invalid param";
        errString[20] = "not logined";
        errString[21] = "other user logined";
        errString[22] = "param is null";
        errString[23] = "invalid username";
        errString[25] = "invalid agentid";
        errString[24] = "invalid password";
        errString[26] = "ipaddr is null";
        errString[27] = "invalid ipaddr";
        errString[28] = "dir not exist";
        errString[29] = "operation is too soon";

        // File errors 200 to 209, mirroring the Chinese block entry for entry.
        errString[200] = "invalid filename";
        errString[201] = "invalid file access mode";
        errString[202] = "file open fail";
        errString[203] = "file not opened";
        errString[204] = "file write fail";
        errString[205] = "invalid file params";
        errString[206] = "get file position fail";
        errString[207] = "get file length fail";
        errString[208] = "get file datetime fail";
        errString[209] = "file seek fail";

        
        // Device and call-handling errors 800 to 874, with the same indexes as the Chinese table.
        errString[800] = "onhook";
        errString[801] = "call is null";
        errString[802] = "call is locked by others";
        errString[803] = "call is null or locked by others";
        errString[804] = "dev is null";
        errString[805] = "no vox resource"; 
        errString[806] = "reset tpt vox param fail";
        errString[807] = "reset digbuf vox param fail";
        errString[808] = "play fail";
        errString[809] = "device-error detected";
        errString[810] = "onhook fail";
        errString[811] = "dev of one call is null";
        errString[812] = "chn is in conf";
        errString[813] = "chn is in userconf";
        errString[814] = "chn is in sysconf";
        errString[815] = "chn has connected chn";
        errString[816] = "answer fail";
        errString[817] = "chns is not in the same conf";
        errString[818] = "dev is not idle"; 
        errString[819] = "dev is not onhooked"; 
        errString[820] = "msi generate ringing fail"; 
        errString[821] = "dailout fail"; 
        errString[822] = "invoke tone fail";  
        errString[823] = "record fail"; 
        errString[824] = "no fax resource";  
        errString[825] = "init fax-stat fail";   
        errString[826] = "sendfax fail";  
        errString[827] = "fax-device error";  
        errString[828] = "recv fax fail";  
        errString[829] = "join conf fail";  
        errString[830] = "create conf fail";  
        errString[831] = "scroute fail"; 
        errString[832] = "scunroute fail";
        errString[833] = "conf is null";
        errString[834] = "is not the same device";
        errString[835] = "is not the same conf";        
        errString[836] = "too many parties in one conf";        
        errString[837] = "invalid conf party";        
        errString[838] = "invalid device type";        
        errString[839] = "both device not connected";    
        errString[840] = "device listen fail";    
        errString[841] = "device unlisten fail";    
        errString[842] = "device is not in one conf";
        errString[843] = "is not userconf";
        errString[844] = "busy tone";
        errString[845] = "not msi device";
        errString[846] = "operator is not monitor";
        errString[847] = "isdn error";
        errString[848] = "isdn task fail";
        errString[849] = "peer onhooked";
        errString[850] = "isdn linkdown";
        errString[851] = "lsi ringstopped";
        errString[852] = "busy while dialout";
        errString[853] = "no ringback while dialout";
        errString[854] = "no answer while dialout";
        errString[855] = "no dialtone while dialout";
        errString[856] = "stopped while dialout";
        errString[857] = "error while dialout";
        errString[858] = "dev failuer while dialout";
        errString[859] = "is not associated vox";
        errString[860] = "call dialout fail";
        errString[861] = "msi terminated";
        errString[862] = "msi ringging stopped";
        errString[863] = "msi error detected"; 
        errString[864] = "call setidle func fail";
        errString[865] = "call settssig func fail";
        errString[866] = "DTE1LOS";
        errString[867] = "DTE1RRA";
        errString[868] = "DTE1RLOS";
        errString[869] = "call playtone fail";
        errString[870] = "SS1 city-busy when dialout";
        errString[871] = "SS1 long-busy when dialout";
        errString[872] = "SS1 block when dialout";
        errString[873] = "SS1 invalid-no when dialout";
        errString[874] = "SS1 unknown-sig when dialout";
        
        // Control and agent errors 900 to 922. As in the Chinese table, 904 is assigned before
        // 903, which only affects order, not content.
        errString[900] = "OCX-control stopped";
        errString[901] = "name is too long";
        errString[902] = "UUD is too long";       
        errString[904] = "invalid ACD number";
        errString[903] = "invalid agent skill"; 
        errString[905] = "invalid agent status"; 
        errString[906] = "invalid hook status"; 
        errString[907] = "play file is null";
        errString[908] = "record file is null";
        errString[909] = "text of TTS is null";
        errString[910] = "device not matched";
        errString[911] = "not set connection info";
        errString[912] = "not set agent info";   
        errString[913] = "invalid call status";   
        // This English text repeats that of 905, so a message string cannot always be mapped back
        // to a unique code. The Chinese texts for these two codes differ.
        errString[914] = "invalid agent status";   
        errString[915] = "task is null";
        errString[916] = "invalid dev dn";
        errString[917] = "too many connected chns(more than 2 parties)";
        errString[918] = "inittrans not invoked";
        errString[919] = "initconf not invoked";
        errString[920] = "inittrans or initconf not invoked";
             
        errString[921] = "all agent is busy";      
        errString[922] = "dev is dnd";      

        
        // Call-cause entries carry a "callcause:" prefix so they can be told apart from the
        // general errors at lower codes. For example, 1017 returns "callcause: UserBusy", while 17
        // returns "n/a".
        errString[1000] = "callcause: ReasonUnspecified";
        errString[1001] = "callcause: UnallocatedNumber";
        errString[1002] = "callcause: NoRouteToSpecifiedTransitNetwork";
        errString[1003] = "callcause: NoRouteToDestination";
        errString[1004] = "callcause: SendSpecialInformationTone";
        errString[1005] = "callcause: MisdialledTrunkPrefix";
        errString[1008] = "callcause: Preemption";
        errString[1009] = "callcause: PreemptionCircuitReservedForReuse";
        errString[1016] = "callcause: NormalCallClearing";
        errString[1017] = "callcause: UserBusy";
        errString[1018] = "callcause: NoUserResponding";
        errString[1019] = "callcause: UserAlertedNoAnswer";
        errString[1020] = "callcause: SubscriberAbsent";
        errString[1021] = "callcause: CallRejected";
        errString[1022] = "callcause: NumberChanged";
        errString[1027] = "callcause: DestinationOutOfOrder";
        errString[1028] = "callcause: InvalidNumberFormat";
        errString[1029] = "callcause: FacilityRejected";
        errString[1031] = "callcause: NormalUnspecified";
        errString[1034] = "callcause: NoCircuitChannelAvailable";
        errString[1038] = "callcause: NetworkOutOfOrder";
        errString[1041] = "callcause: TemporaryFailure";
        errString[1042] = "callcause: SwitchingEquipmentCongestion";
        errString[1043] = "callcause: AccessInformationDiscarded";
        errString[1044] = "callcause: RequestedCircuitChannelNotAvailable";
        errString[1046] = "callcause: PrecedenceCallBlocked";
        errString[1047] = "callcause: ResourceUnavailableUnspecified";
        errString[1050] = "callcause: RequestedFacilityNotSubscribed";
        errString[1053] = "callcause: OutgoingCallsBarredWithinCUG";
        errString[1055] = "callcause: IncomingCallsBarredWithinCUG";
        errString[1057] = "callcause: BearerCapabilityNotAuthorized";
        errString[1058] = "callcause: BearerCapabilityNotPresentlyAvailable";
        errString[1063] = "callcause: ServiceOrOptionNotAvailableUnspecified";
        errString[1065] = "callcause: BearerCapabilityNotImplemented";
        errString[1069] = "callcause: RequestedFacilityNotImplemented";
        errString[1070] = "callcause: RestrictedDigitalInfoBearerIsAvailable";
        errString[1079] = "callcause: ServiceOrOptionNotImplementedUnspecified";
        errString[1087] = "callcause: UserNotMemberOfCUG";
        errString[1088] = "callcause: IncompatibleDestination";
        errString[1090] = "callcause: NonExistentCUG";
        errString[1091] = "callcause: InvalidTransitNetworkSelection";
        errString[1095] = "callcause: InvalidMessageUnspecified";
        errString[1097] = "callcause: MessageTypeNonExistenOrNotImplemented";
        errString[1099] = "callcause: InfElementNonExistentOrNotImplemented";
        errString[1102] = "callcause: RecoveryOnTimerExpiry";
        errString[1103] = "callcause: ParameterNonExistentOrNotImplement";
        errString[1110] = "callcause: MessageWithUnrecognizedParameter";
        errString[1111] = "callcause: ProtocolErrorUnspecified";
        errString[1127] = "callcause: InterworkingUnspecified";
        errString[1129] = "callcause: DualSeizure";
        errString[1130] = "callcause: RemoteBlock";
        errString[1131] = "callcause: RemoteUnblock";
        errString[1132] = "callcause: ResetCircuit";  
        errString[1133] = "callcause: LocalBusy";        

    }

    /**
     * Returns the message for errno in whichever language was loaded last. The modulo wraps codes
     * of 2000 and above back into the table: 3017 becomes 1017 and returns the UserBusy call
     * cause, and 2000 becomes 0 and returns "none". Codes with no entry return the generic default
     * of the current language.
     */
    public String getErrorString(int errno){
        // Java's % keeps the sign of the dividend, so a negative errno such as -5 gives index -5,
        // and the array access throws ArrayIndexOutOfBoundsException instead of returning a
        // message. Only values from 0 upward reach a slot.
        return errString[errno%MAX_ERRCAUSEID];
    }
}
