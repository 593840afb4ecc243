/* Stand-in for org.firmata.Firmata (not served by any registry): the called members only. It
 * splits the incoming byte stream into channel messages (a status byte and two data bytes) and
 * hands each to handleMessage. */
package org.firmata;

public class Firmata {

    /**
     * Where bytes for the board go.
     */
    public interface Writer {
        void write(int val);
    }

    protected final Writer writer;
    private int status = -1;
    private final int[] data = new int[2];
    private int dataCount = 0;

    public Firmata(Writer writer) {
        this.writer = writer;
    }

    /**
     * Takes one byte of the stream; a status byte (0x80 and up) starts a message.
     */
    public void processInput(int inputData) {
        int b = inputData & 0xFF;
        if (b >= 0x80) {
            status = b;
            dataCount = 0;
        } else if (status >= 0) {
            data[dataCount++] = b;
            if (dataCount == 2) {
                handleMessage(status, data[0], data[1]);
                dataCount = 0;
            }
        }
    }

    /**
     * Called with each complete message; the stream keeps its status for the next two bytes.
     */
    protected void handleMessage(int status, int data1, int data2) {
    }
}
