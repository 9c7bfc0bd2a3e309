/*
 * Mutable holder for one int value, read and written through getValue and setValue; it starts at
 * zero.
 */
package zennovik.cti.jcom.object;

public class CTInteger {
	
	private int intValue;

	public int getValue()
	{
		return intValue;
	}

	public void setValue(int value)
	{
		intValue = value;
	}

}   // end of class
