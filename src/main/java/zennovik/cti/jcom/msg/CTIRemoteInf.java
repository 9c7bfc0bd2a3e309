package zennovik.cti.jcom.msg;

import zennovik.cti.jcom.object.SCPObject;

public class CTIRemoteInf extends CTIBaseMessage {

	public CTIRemoteInf(SCPObject reqObj, int cmdid) {
		// Fixed class 4 and type 102 for this message kind.
		super(reqObj, 4, 102, cmdid);
	}
}
