/*
 * Address, node type and last known master flag of one remote node, updated in place when inform
 * messages arrive.
 */
package zennovik.cti.jcom.ha;

class NodeInfo {
	public int nodeType;
	public String ipAddr;
	public int port;
	public boolean isMaster;
	
	public NodeInfo(int nodetype,String ip,int pt,boolean ismaster) {
		nodeType=nodetype;
		ipAddr=ip;
		port=pt;
		isMaster=ismaster;
	}
}
