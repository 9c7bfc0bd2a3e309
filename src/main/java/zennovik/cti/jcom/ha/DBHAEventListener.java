/*
 * Callbacks that DBHAThread fires from its polling loop when this host gains or loses the master
 * role.
 */
package zennovik.cti.jcom.ha;

public abstract class DBHAEventListener {
    public abstract void onSwitchToMaster();
    public abstract void onSwitchToSlave();
}
