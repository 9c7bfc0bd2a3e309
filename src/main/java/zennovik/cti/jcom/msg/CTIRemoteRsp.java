/*
 * Base message fixed to the response class and the remote-invoke response type; each instance
 * draws a new msgID from the shared counter.
 */
package zennovik.cti.jcom.msg;

import zennovik.cti.jcom.CTIMsgConst;
import zennovik.cti.jcom.object.SCPObject;

public class CTIRemoteRsp extends CTIBaseMessage {

	public CTIRemoteRsp(SCPObject reqObj, int cmdid) {
		super(reqObj, CTIMsgConst.CLS_RSP, CTIMsgConst.MT_REMOTEINVOKEX2S_RSP, cmdid);
	}

}
