/*
 * Pairs this node with one peer over UDP for failover and tells registered remote nodes which of
 * the pair is master. A heartbeat goes to the peer every 5 s, and peer silence over 15 s promotes
 * this node. Role changes are sent to the peer as HM or HS so it takes the opposite role,
 * broadcast as HI records and queued for the CTI event thread.
 */
package zennovik.cti.jcom.ha;

import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import zennovik.cti.jcom.CTIConst;
import zennovik.cti.jcom.msg.CTIBaseMessage;
import zennovik.cti.jcom.object.SCPMANAGER;

public class UDPHASink {
	public boolean isMaster=false;
	public boolean heartbeatOk=true;
	public UDPHAThread theHAThread=null;
	public UDPSockThread theSockThread=null;
	private Vector remoteNodeList=new Vector();
	/**
	 * Both start at 0, so the first check sends a heartbeat at once and, unless a peer message was
	 * processed first, finds the peer silent and promotes this node.
	 */
	private long lastSendTime=0;
	private long lastRecvTime=0;
	public int nodeType;
	public int localPort;
	public int peerPort;
	public String localAddr;
	public String peerAddr;

	static final String HBSTR="HB";       //心跳
	static final String HBMASTERSTR="HM";//被通告方应该转为从机
	static final String HBSLAVESTR="HS"; //被通告方应该转为主机
	static final String HBINFORM="HI";   //通报模块坐标， 通报数据格式：字符串+TAB+类型+TAB+主机IP+TAB+主机端口+TAB+从机IP+TAB+从机端口
	static final int HBINTVAL=5; //心跳间隔，单位秒；超过三倍间隔未收到对方消息即视为失败
	
	public UDPHASink(int nodetype,String localaddr,int localport,String peeraddr,int peerport) {
		nodeType=nodetype;
		localPort=localport;
		peerPort=peerport;
		localAddr=localaddr;
		peerAddr=peeraddr;
	}
	public boolean addRemoteNode(String ipaddr,int port,int nodetype){
		remoteNodeList.add(new NodeInfo(nodetype,ipaddr,port,false));
		return true;
	}
	/**
	 * Removes only the first matching entry and returns true whether or not one matched.
	 */
	public boolean removeRemoteNode(String ipaddr,int port){
		for (int i=0;i<remoteNodeList.size();i++){
			NodeInfo ni=(NodeInfo)remoteNodeList.elementAt(i);
			if (ni.ipAddr.equals(ipaddr) && ni.port==port){
				remoteNodeList.remove(i);
				break;
			}
		}
		return true;
	}
	/**
	 * No-op when the role is unchanged, so a repeated HM or HS does not echo back. Becoming master
	 * reports self as master; stepping down reports the peer.
	 */
	public void switchMaster(boolean master){
		if (master!=isMaster){
			isMaster=master;
			if (isMaster){
				theSockThread.udpClient.sendUDPData(peerAddr,peerPort,HBMASTERSTR);
				sendMasterChangedMsg(nodeType,localAddr,localPort,peerAddr,peerPort);
			} else {
				theSockThread.udpClient.sendUDPData(peerAddr,peerPort,HBSLAVESTR);
				sendMasterChangedMsg(nodeType,peerAddr,peerPort,localAddr,localPort);
			}
			broadCastRemoteInform();
		}
	}
	/**
	 * The record lists the current master's address first; remote entries with an empty IP are
	 * skipped.
	 */
	void broadCastRemoteInform(){
		String buf;
		if (isMaster) 
			buf=HBINFORM+"\t"+nodeType+"\t"+localAddr+"\t"+localPort+"\t"+peerAddr+"\t"+peerPort;
		else 
			buf=HBINFORM+"\t"+nodeType+"\t"+peerAddr+"\t"+peerPort+"\t"+localAddr+"\t"+localPort;
		for (int i=0;i<remoteNodeList.size();i++){
			NodeInfo ni=(NodeInfo)remoteNodeList.elementAt(i);
			if (ni.ipAddr.length()>0){
				theSockThread.udpClient.sendUDPData(ni.ipAddr,ni.port,buf);
			}
		}
	}
	/**
	 * theHAThread is assigned before the socket thread starts, because that thread queues into
	 * theHAThread.udpMQ.
	 */
	public void start() {
		theHAThread=new UDPHAThread(this);
		theSockThread=new UDPSockThread(this);
		theSockThread.start();
		theHAThread.start();
	}
	public void stop(){
		theHAThread.terminated=true;
		theSockThread.terminated=true;
		// Closing the socket makes the blocked receive fail, letting the socket thread see its
		// flag.
		theSockThread.udpServer.close();
	}
	public void onCheckIt(){
		long nt=new Date().getTime();
		if (nt-lastSendTime>HBINTVAL*1000L) {
			//发送一次心跳和本机状态的broadCast广播
			lastSendTime=nt;
			theSockThread.udpClient.sendUDPData(peerAddr,peerPort,HBSTR);
			broadCastRemoteInform();
		}
		// 15 s is three 5 s intervals; a node that is already master stays master and only
		// heartbeatOk drops.
		if (nt-lastRecvTime>HBINTVAL*3*1000L){
			if (!isMaster) switchMaster(true);
			heartbeatOk=false;
		} else heartbeatOk=true;
	}
	public void onDataReceived(String peerip,int peerport,String aMsg){
		long nt=new Date().getTime();
		// Peer control messages are matched by IP only, since UDPSockClient sends from an
		// ephemeral port, not peerPort.
		if (peerAddr.equals(peerip)) {
			if (aMsg.equals(HBSTR)) {
				lastRecvTime=nt;
			} else if (aMsg.equals(HBMASTERSTR)){
				lastRecvTime=nt;
				switchMaster(false);
			} else if (aMsg.equals(HBSLAVESTR)){
				lastRecvTime=nt;
				switchMaster(true);
			}
		}
        // Accepted from any sender whose IP is the record's master or slave. Example: HI, 2, ipA,
        // 7001, ipB, 7002 marks listed node ipA:7001 master and ipB:7002 slave, and reports a
        // change only if a flag flipped.
        if (aMsg.startsWith(HBINFORM)) {
        	StringTokenizer st=new StringTokenizer(aMsg,"\t");
        	// Exactly six tab-separated tokens are required and the first is skipped; a
        	// non-numeric type or port drops the message.
        	if (st.countTokens()==6){
        		st.nextToken();
        		int nodetype,masterport,slaveport;
        		String masterip,slaveip;
        		try{
        			nodetype=Integer.valueOf(st.nextToken().trim()).intValue();
        			masterip=st.nextToken().trim();
        			masterport=Integer.valueOf(st.nextToken().trim()).intValue();
        			slaveip=st.nextToken().trim();
        			slaveport=Integer.valueOf(st.nextToken().trim()).intValue();
        		}catch (NumberFormatException e){
        			return;
        		}
        		if (!peerip.equals(masterip) && !peerip.equals(slaveip)) return;
        		boolean masterchanged=false;
        		for (int i=0;i<remoteNodeList.size();i++){
        			NodeInfo ni=(NodeInfo)remoteNodeList.elementAt(i);
        			if (ni.ipAddr.equals(masterip) && ni.port==masterport) {
        				if (!ni.isMaster) masterchanged=true;
        				ni.isMaster=true;
        			}
        			if (ni.ipAddr.equals(slaveip) && ni.port==slaveport) {
        				if (ni.isMaster) masterchanged=true;
        				ni.isMaster=false;
        			}
        		}
        		if (masterchanged)
        			sendMasterChangedMsg(nodetype,masterip,masterport,slaveip,slaveport);
        	} 
        }
	}
	
	/**
	 * For CTI nodes the manager's CTI address is first pointed at the new master; then a
	 * NODE/MIP/MPT/SIP/SPT parameter string is queued for the CTI event thread.
	 */
	private void sendMasterChangedMsg(int nodetype, String masterip, int masterport, String slaveip, int slaveport) {
		if (nodetype==CTIConst.NT_CTINODE)
			SCPMANAGER.mainSCPManager.setCTIAddress(masterip, masterport);
		
		CTIBaseMessage hamsg=new CTIBaseMessage();
		hamsg.putParamField("NODE", String.valueOf(nodetype));
		hamsg.putParamField("MIP", masterip);
		hamsg.putParamField("MPT", String.valueOf(masterport));
		hamsg.putParamField("SIP", slaveip);
		hamsg.putParamField("SPT", String.valueOf(slaveport));
		SCPMANAGER.ctiEventThread.mq.append(hamsg.paramString);
	}
}
