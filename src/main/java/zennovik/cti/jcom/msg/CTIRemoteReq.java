/*
 * Base message fixed to the request class and the remote-invoke request type; each instance draws
 * a new msgID from the shared counter.
 */
package zennovik.cti.jcom.msg;

import zennovik.cti.jcom.CTIMsgConst;
import zennovik.cti.jcom.object.SCPObject;

public class CTIRemoteReq extends CTIBaseMessage {

	public CTIRemoteReq(SCPObject reqObj, int cmdid) {
		super(reqObj, CTIMsgConst.CLS_REQ, CTIMsgConst.MT_REMOTEINVOKES2X_REQ, cmdid);
	}

}
