/*
 * Thread-safe first-in first-out queue shared by a producer and a polling consumer. Appends add at
 * the tail and fetches take from the head, returning null when empty instead of blocking.
 */
package zennovik.cti.jcom.engine;

import java.util.Vector;

public class MessageQue {

    private Vector msglist = new Vector();

    public synchronized void append(String msg) {
        msglist.add(msg);
    }
    public synchronized void appendObj(Object obj) {
        msglist.add(obj);
    }
    /**
     * Casts the head to String, so use it only when every queued item is a String; objects added
     * by appendObj need fetchObj.
     */
    public synchronized String fetch() {
        if (msglist.size()>0) {
            String s=(String)msglist.elementAt(0);
            msglist.remove(0);
            return s;
        } else {
            return null;
        }
    }
    public synchronized Object fetchObj() {
        if (msglist.size()>0) {
            Object o=msglist.elementAt(0);
            msglist.remove(0);
            return o;
        } else {
            return null;
        }
    }
    public synchronized boolean IsEmpty() {
        return msglist.size()==0;
    }
}
