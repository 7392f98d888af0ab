import com.ralronia.facade.RalroNia;

import javax.crypto.SecretKey;

/**
 * Example: encrypts the message and associated data given on the command line, then decrypts them.
 * Run from the project root after the build: java -cp target/classes example/Example.java MESSAGE AAD
 */
public class Example {
    public static void main(String[] args) {
        RalroNia ralroNia = new RalroNia("aesgcm");
        SecretKey key = ralroNia.keyGen("256", "AES");
        byte[] composite = ralroNia.encrypt(null, key, args[0].getBytes(), 12, 128, args[1].getBytes());
        byte[] message = ralroNia.decrypt(null, key, composite, args[1].getBytes());
        System.out.println("Decrypted: " + new String(message));
    }
}
