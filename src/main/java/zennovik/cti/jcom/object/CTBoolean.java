/*
 * Mutable holder for one boolean value, read and written through getValue and setValue; it starts
 * false.
 */
package zennovik.cti.jcom.object;

public class CTBoolean{
	
	private boolean boolValue;

	public boolean getValue()
	{
		return boolValue;
	}

	public void setValue(boolean value)
	{
		boolValue = value;
	}
	
}   // end of class CTBoolean
