package at.bdc.mbsV6.helper;

/**
 * Class which holds a pair of name and value.
 *
 */
public class NameValuePair {

    private String value;
    private String name;

    public NameValuePair(String inName, String inValue) {
        this.name = inName;
        this.value = inValue;
    }

    public String getName() {
        return (this.name);
    }

    public String getValue() {
        return (this.value);
    }

}
