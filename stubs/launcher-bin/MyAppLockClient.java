// Stand-in for the launcher's client (host program; not available here): holds ./myapp.lock with an
// fcntl lock (as FileChannel.lock takes it, which the launcher's Monitor tests with tryLock) until it is
// killed or its standard input ends. Run it from the launcher's working folder: java MyAppLockClient.java
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

public class MyAppLockClient {
    public static void main(String[] args) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile("myapp.lock", "rw");
             FileLock lock = file.getChannel().lock()) {
            System.out.println("holding myapp.lock");
            while (System.in.read() != -1) {
                // wait for end of input
            }
        }
    }
}
