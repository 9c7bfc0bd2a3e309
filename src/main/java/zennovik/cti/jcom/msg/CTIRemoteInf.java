/*
 * Base message fixed to the inform class and the system-event inform type; callers supply only the
 * object and the command.
 */
package zennovik.cti.jcom.msg;

import zennovik.cti.jcom.CTIMsgConst;
import zennovik.cti.jcom.object.SCPObject;

public class CTIRemoteInf extends CTIBaseMessage {

	public CTIRemoteInf(SCPObject reqObj, int cmdid) {
		super(reqObj, CTIMsgConst.CLS_INFORM, CTIMsgConst.MT_SYSEVENTS2S_INFORM, cmdid);
	}
}
