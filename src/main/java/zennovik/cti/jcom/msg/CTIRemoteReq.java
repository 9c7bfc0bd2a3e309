package zennovik.cti.jcom.msg;

import zennovik.cti.jcom.object.SCPObject;

public class CTIRemoteReq extends CTIBaseMessage {

	public CTIRemoteReq(SCPObject reqObj, int cmdid) {
		// Fixed class 1 and type 100 for requests.
		super(reqObj, 1, 100, cmdid);
	}

}
