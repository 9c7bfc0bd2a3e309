/*
 * Holds the build's version selector and maps it to a key number and a type label.
 */
package zennovik.cti.jcom.engine;

public class CTIVer {
	public static final int VER_BOARD_DJ_DEMO=0;
	public static final int VER_BOARD_DJ=1;
	public static final int VER_XMS_DEMO=2;
	public static final int VER_XMS=3;
	/**
	 * set the current version .
	 */
	public static int version=VER_XMS;
	
	public static String VerNo="V5.5.0";
	public static String BDStr="BD110607";
	
	/**
	 * All four known versions give 8; any other version value gives -1.
	 */
	public static int getXMLKey(){
		int key=8;
		switch(version){
			case VER_BOARD_DJ_DEMO:
			case VER_BOARD_DJ:
				key=8;
				break;
			case VER_XMS_DEMO:
			case VER_XMS:
				key=8;
				break;
			default:
				key=-1;
		}
		return key;
	}
	
	/**
	 * Both demo versions map to "DEMO"; an unknown version gives an empty string.
	 */
	public static String getVersionType(){
		String str="";
		switch(version){
			case VER_BOARD_DJ_DEMO:
				str="DEMO";
				break;
			case VER_BOARD_DJ:
				str="BRD_DJ";
				break;
			case VER_XMS_DEMO:
				str="DEMO";
				break;
			case VER_XMS:
				str="XMS";
				break;
			default:
				str="";
				break;
		}
		return str;
	}
}
