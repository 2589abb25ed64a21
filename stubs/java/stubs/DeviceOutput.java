package stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in: where the stand-ins of the vendor devices put what they were sent. Each device appends
 * to its own file, NAME.bin, in the folder named by the system property stub.device.dir (default:
 * bycloud-devices in the temp folder), so that a run can read what reached the device.
 */
public class DeviceOutput {

    public static File file(String device) {
        File dir = new File(System.getProperty("stub.device.dir",
                new File(System.getProperty("java.io.tmpdir"), "bycloud-devices").getPath()));
        dir.mkdirs();
        return new File(dir, device + ".bin");
    }

    public static synchronized void write(String device, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(file(device), true)) {
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in device " + device + " could not keep its data", e);
        }
    }
}
