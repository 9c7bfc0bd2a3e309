package zennovik.cti.jcom.msg;

import zennovik.cti.jcom.object.SCPObject;

public class CTIRemoteRsp extends CTIBaseMessage {

	public CTIRemoteRsp(SCPObject reqObj, int cmdid) {
		// Fixed class 2 and type 101 for responses.
		super(reqObj, 2, 101, cmdid);
	}

}
