/*
 * Shared CTI constants: return values 0 and -1, operation codes 1 to 7, node types 1 and 2, and an
 * asynchronous-mode switch that starts as true.
 */
package zennovik.cti.jcom;

/**
 * CTI 相关常量:返回值、操作类型、节点类型
 */
public class CTIConst {
	public static int RET_SUCC = 0;
	public static int RET_FAIL = -1;
	
	public static int OP_TTSPALY = 1;
	public static int OP_PALY  = 2;
	public static int OP_TTPALYGETDTMF  = 3;
	public static int OP_PALYGETDTMF = 4;
	public static int OP_RECORD = 5;
	public static int OP_SENDFAX = 6;
	public static int OP_RECEIVEFAX = 7;
	
	public static int NT_IDENODE = 1;
	public static int NT_CTINODE = 2;
	
	public static boolean ASYNC_MODE = true;
}
