package decorder.model;

/* A fixed-size record that is read from and written to a byte array */
public interface ByteSerializable {
    void read(byte[] data, int offset);

    void write(byte[] buf, int offset);

    int size();
}
