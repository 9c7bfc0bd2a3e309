package zennovik.cti.jcom.utils;

public class CTIConfig {
    private String configFileName  = "";

    public String ctiIPAddr ;
    public int    ctiPort;

    public CTIConfig(String cfgfile)
    {
        configFileName = cfgfile;
        try {
            ctiIPAddr = CTProfile.getProfileString(configFileName, "Setting", "CTIIPAddr", "127.0.0.1");
            String val = CTProfile.getProfileString(configFileName, "Setting", "CTIIPort", "10088");
            // A non-numeric port throws and is swallowed, leaving ctiPort at 0.
            ctiPort = Integer.valueOf(val);
        }
        catch(Exception x)
        {

        }
    }

}
