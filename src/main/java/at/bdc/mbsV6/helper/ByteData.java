/*
 * Wraps a byte array by reference; when built with null, getData returns null and getLength throws
 * NullPointerException.
 */
package at.bdc.mbsV6.helper;

public class ByteData {
    
    private byte[] data;
    
    public ByteData( byte[] data ) {
        super();
        if (data != null) {
            this.data = data;
        }
    }
    
    
    public byte[] getData() {
        return this.data;
    }

    
    public int getLength() {
        return this.data.length;
    }
}
