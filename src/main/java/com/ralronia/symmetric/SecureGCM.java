package com.ralronia.symmetric;

import com.ralronia.interfaces.IEncrypt;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

//
// This Class uses Galois/Counter Mode of Operation with the AES/GCM/NoPadding transformation;
// GCM itself doesn't use padding and it is an authenticated encryption scheme.
//

public class SecureGCM implements IEncrypt{

    public static int MAX_AES_KEY_SIZE = 256;
    public static int IV_SIZE = 64;
    public static int TAG_BIT_LENGTH = 128;
    public static String ALGO_TRANSFORMATION_STRING = "AES/GCM/NoPadding";
    private CipherParameters params = new CipherParameters();
    private CipherParameters testParams = new CipherParameters();
    private static volatile SecureGCM instance = null;
    private static final Object MUTEX = new Object();
    private static final boolean DEBUG = true;

    private SecureGCM() {

    }

    public static SecureGCM getInstance() {
        SecureGCM result = instance;
        if (instance == null) {
            synchronized (MUTEX) {
                result = instance;
                if (result == null) {
                    instance = result = new SecureGCM();
                }
            }
        }
        return result;
    }


    /**
     *
     * @param length      -          Key length in bits as a decimal string (128, 192 or 256; anything else uses 256)
     * @param algorithm   -          Algorithm name, for example: AES
     * @return            -          Generated key
     */

    @Override
    public synchronized SecretKey keyGen(String length, String algorithm) {
        int keyLength = 0;

        try {
            keyLength = Integer.parseInt(length);
            switch (keyLength) {
                case 128:
                case 192:
                case 256:
                    break;
                default:
                    System.out.println("Invalid key size, using " + MAX_AES_KEY_SIZE + " bit");
                    keyLength = MAX_AES_KEY_SIZE;
            }
        } catch (NumberFormatException numFormatExc) {
            System.out.println("Invalid length parameter for AES key, using " + MAX_AES_KEY_SIZE + " bit");
            keyLength = MAX_AES_KEY_SIZE;
        }

        SecretKey key = null;
        KeyGenerator keygen = null;
        try {
            keygen = KeyGenerator.getInstance(algorithm);
            keygen.init(keyLength);
            key = keygen.generateKey();
        } catch (NoSuchAlgorithmException noSuchAlgoExc) {
            System.out.println("Key being requested is for AES algorithm, but this cryptographic algorithm is not available in the environment " + noSuchAlgoExc);
        }
        System.out.println("keyGen(): Alg: " + key.getAlgorithm() + ", Format: " + key.getFormat());

        params.setKey(key);
        return key;
    }

    /**
     * This Method is for testing
     *
     * @param transformationString Ignored, AES/GCM/NoPadding is always used
     * @param message Ignored, a fixed test message is encrypted
     * @param key This is the AES key
     * @param aadData This is associated additional authenticated data
     * @return Returns the DECrypted message
     */
    public synchronized String testCipher(String transformationString, byte [] message, SecretKey key, byte [] aadData) {
        String result = "FAILED";
        message="This is a message to be encrypted".getBytes();
        transformationString = ALGO_TRANSFORMATION_STRING;

        byte[] cipherMessage = null;

        cipherMessage = encrypt(transformationString, key, message, 96, 0, aadData);

        testParams = new CipherParameters();
        testParams.setAadData(params.getAadData());
        testParams.setCipherText(params.getCipherText());
        testParams.setIv(params.getIv());
        testParams.setKey(params.getKey());
        testParams.setSpec(new GCMParameterSpec(params.getSpec().getTLen(), params.getSpec().getIV()));
        testParams.setTagLength(params.getTagLength());
        if (DEBUG) {
            System.out.println("Composite cipherText: " + new String(cipherMessage));
            System.out.println("Raw cipherText:       " + new String(params.getCipherText()));
            result = new String(decrypt(transformationString, params.getCipherText(), key, params.getSpec(), aadData));
            System.out.println("Message (raw decrypt): " + result + "\n\n");
        }
        result = new String(decrypt(cipherMessage, params.key, transformationString, params.getAadData()));
        System.out.println("Message (composite decrypt): " + result);

        return result;
    }

    /**
     * Method to Generate Initailization Vector (IV); sizes up to 64 give a 64 byte IV
     *
     * @param size IV Length has to be passed
     * @return Returns a byte array with IV
     */
    @Override
    public synchronized byte [] genIv(int size) {
        byte [] iv = new byte[IV_SIZE];
        if (size > IV_SIZE) {
            iv = new byte[size];
        }
        SecureRandom secRandom = null;
        try {
            secRandom = SecureRandom.getInstance("Windows-PRNG");
        } catch (NoSuchAlgorithmException ex) {
            secRandom = new SecureRandom();
        }

        secRandom.nextBytes(iv);

        System.out.println("genIv(): Size: " + iv.length + ", Value: " + new String(iv));
        params.setIv(iv);
        return iv;
    }

    /**
     * Method to create a GCM Parameter Spec from the IV and tag bit length and store it in the local state
     *
     * @param tagLength This is the size of Message Authentication Code (T) in bits; values below 128 are raised to 128
     * @param iv This is the Initialization Vector
     * @return Returns the GCMParameterSpec
     */
    @Override
    public synchronized GCMParameterSpec genGCM(int tagLength, byte[] iv) {

        if (tagLength < TAG_BIT_LENGTH) {
            tagLength = TAG_BIT_LENGTH;
        }
        GCMParameterSpec spec = new GCMParameterSpec(tagLength, iv);

        System.out.println("genGCM(): Length: " + spec.getTLen() + " IV: " + new String(spec.getIV()));
        params.setTagLength(tagLength);
        params.setSpec(spec);
        return spec;
    }

    /**
     * Method that takes in the AES key, message to be encrypted, associated AAD data, IV Length and Tag Bit length
     *
     * @param algorithm     Ignored, the default transformation is used
     * @param key           This is security key to be used
     * @param ivSize        This is the IV Length to be specified
     * @param tagBitLength  This is the tag bit length; values below 128 are raised to 128
     * @param message       This is the message to be encrypted
     * @param aaData        This is the associated additional authenticated data
     * @return  Returns a byte[] containing the IV length, IV, tag length and the encrypted message
     */

    @Override
    public synchronized byte [] encrypt (String algorithm, SecretKey key, byte[] message,  int ivSize, int tagBitLength, byte[] aaData) {
        params.setKey(key);
        // Generate an Initialization Vector
        genIv(ivSize);
        // Generate GCMParameterSpec
        genGCM(tagBitLength, params.getIv());
        params.setAadData(aaData);
        encrypt(null, message, params.getKey(), params.getSpec(), params.getAadData());
        // cipher buffer
        return composeCipherMessage();
    }
    /**
     * Method that takes in the IV, Tag Length, Key, and Message to be encrypted
     *
     * @param transformationString Cipher transformation; null or empty uses AES/GCM/NoPadding
     * @param message This is the message to be encrypted
     * @param key This is the AES key
     * @param gcmParamSpec This is the GCM Parameter Spec with the IV and tag length
     * @param aadData Associated data authenticated by the cipher; null for none
     * @return Returns the encrypted message
     */
    @Override
    public synchronized byte[] encrypt (String transformationString, byte[] message, SecretKey key,
                           GCMParameterSpec gcmParamSpec, byte[] aadData ){
        Cipher c = null;
        byte[] cipherText = null;

        if(DEBUG) {
            System.out.println("encrypt(): Parameters\n   Message:    " + Arrays.toString(message)
                    +"/n   IV Size:    " + gcmParamSpec.getIV().length
                    +"\n   IV:         " + Arrays.toString(gcmParamSpec.getIV())
                    +"/n   Tag Length: " + gcmParamSpec.getTLen()
                    +"/n   AadData:    " + aadData);
        }

        if(transformationString == null || transformationString.isEmpty()) {
            transformationString = ALGO_TRANSFORMATION_STRING;
        }

        try {
            c = Cipher.getInstance(transformationString);
        } catch (NoSuchAlgorithmException noSuchAlgoExc) {
            System.out.println("Exception while encrypting. Algorithm being requested is not available in this environment " + noSuchAlgoExc);
        } catch (NoSuchPaddingException noSuchPaddingExc) {
            System.out.println("Exception while encrypting. Padding Scheme being requested is not available this environment " + noSuchPaddingExc);
        }

        try {
            c.init(Cipher.ENCRYPT_MODE,  key, gcmParamSpec, new SecureRandom());
            if (aadData != null) {
                c.updateAAD(aadData);
            }
        } catch (InvalidKeyException invalidKeyExc) {
            System.out.println("Exception while encrypting. Key being used is not valid. It could be due to invalid encoding, wrong length or uninitialized " + invalidKeyExc);
        } catch (InvalidAlgorithmParameterException invalidAlgoParamExc) {
            System.out.println("Exception while encrypting. Algorithm parameters being specified are not valid " + invalidAlgoParamExc);
        }
        try {
            cipherText = c.doFinal(message);

        } catch (IllegalBlockSizeException illegalBlockSizeExc) {
            System.out.println("Exception while encrypting, due to block size " + illegalBlockSizeExc);
        } catch (BadPaddingException badPaddingExc) {
            System.out.println("Exception while encrypting, due to padding scheme " + badPaddingExc);
        }

        params.setCipherText(cipherText);
        return cipherText;
    }

    /**
     * Method that takes in the AAData, Algorithm, Key, and composite cipher message to be decrypted
     *
     * @param cipherMessage This is the composite cipher message with the IV length, IV, tag length and cipher text
     * @param key This is the AES key
     * @param algorithm Cipher transformation; null or empty uses AES/GCM/NoPadding
     * @param aaData This is the associated additional authenticated data
     * @return Returns the decrypted message, or null if cipherMessage is null
     */
    @Override
    public synchronized byte[] decrypt (byte[] cipherMessage, SecretKey key, String algorithm, byte[] aaData) {
        byte[] plainText = null;
        params = new CipherParameters();
        params.setKey(key);
        if (cipherMessage != null) {
            decomposeCipherMessage(cipherMessage);
            if (aaData != null){
                params.setAadData(aaData);
            }
            if(!Arrays.equals(testParams.getCipherText(), params.getCipherText())){
                System.out.println("--------> CipherText Mismatch <---------");
            }

            if(testParams.getSpec() != null && !Arrays.equals(testParams.getSpec().getIV(), params.getSpec().getIV())){
                System.out.println("--------> IV Mismatch <---------");
            }
            if(testParams.getKey() != null && !Arrays.equals(testParams.getKey().getEncoded(), params.getKey().getEncoded())){
                System.out.println("--------> Key Mismatch <---------");
            }
             plainText = decrypt(algorithm, params.getCipherText(), params.getKey(), params.getSpec(), params.getAadData());
        }
        return plainText;
    }
    /**
     * Method that can potentially be used to decrypt (first check the workflow) with specified cipher text, key,
     * IV and Tag length (GCM Parameter Spec)
     *
     * @param encryptionAlgorithm This is the name of the cipher transformation
     * @param encryptedMessage This is the raw encrypted message
     * @param key This is the AES key
     * @param paramSpec This is the GCM Parameter Spec containing the tag bit length and the IV
     * @param aadData Associated data authenticated by the cipher; null for none
     * @return Returns the decrypted message
     */
    @Override
    public byte[] decrypt(String encryptionAlgorithm, byte[] encryptedMessage, SecretKey key, AlgorithmParameterSpec paramSpec, byte [] aadData) {
        GCMParameterSpec gcmParamSpec = (GCMParameterSpec)paramSpec;
        System.out.println("decrypt() parameters:\n   Cipher    : " + Arrays.toString(encryptedMessage)
                        + "\n   IV Size   : " + gcmParamSpec.getIV().length
                        + "\n   IV        : " + Arrays.toString(gcmParamSpec.getIV())
                        + "\n   Tag Length: " + gcmParamSpec.getTLen()
                        + "\n   AA Data:    " + Arrays.toString(aadData));

        Cipher c = null;

        if(encryptionAlgorithm == null || encryptionAlgorithm.isEmpty()) {
            encryptionAlgorithm = ALGO_TRANSFORMATION_STRING;
        }

        try {
            c = Cipher.getInstance(encryptionAlgorithm);
        } catch (NoSuchAlgorithmException noSuchAlgoExc) {
            System.out.println("Exception while decrypting. Algorithm being requested is not available in environment " + noSuchAlgoExc);
        } catch (NoSuchPaddingException noSuchPaddingExc) {
            System.out.println("Exception while decrypting. Padding scheme being requested is not available in environment " + noSuchPaddingExc);
        }

        try {
            c.init(Cipher.DECRYPT_MODE,  key, gcmParamSpec, new SecureRandom());
            if (aadData != null) {
                c.updateAAD(aadData);
            }
        } catch (InvalidKeyException invalidKeyExc) {
            System.out.println("Exception while decrypting. Key being used is not valid. It could be due to invalid encoding, wrong length or uninitialized " + invalidKeyExc);
        } catch (InvalidAlgorithmParameterException invalidParamSpecExc) {
            System.out.println("Exception while decrypting. Algorithm Param being used is not valid. " + invalidParamSpecExc);
        }

        byte[] plainTextInByteArr = null;

        try {
            plainTextInByteArr = c.doFinal(encryptedMessage);

        } catch (IllegalBlockSizeException illegalBlockSizeExc) {
            System.out.println("Exception while decrypting due to block size " + illegalBlockSizeExc);
        } catch (BadPaddingException badPaddingExc) {
            System.out.println("Exception while decrypting, due to padding scheme " + badPaddingExc);
        }

        return plainTextInByteArr;
    }

    /**
     * Method to write the IV length, IV, Tag Length and cipher text to a byte buffer, so that the other side
     * can restore the parameters needed to decrypt.
     * @return Returns a byte[] containing the IV length, IV, Tag Length and cipherText.
     */
    @Override
    public synchronized byte[] composeCipherMessage() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(8 + params.getIv().length + params.getCipherText().length);
        byteBuffer.putInt(params.getIv().length);
        byteBuffer.put(params.getIv());
        byteBuffer.putInt( params.tagLength);
        byteBuffer.put(params.getCipherText());

        byte [] cipherMessage = byteBuffer.array();

        if(DEBUG){
            System.out.println("composeCipherMessage(): Parameters:"
                    + "\n   IV Size   : " + params.getIv().length
                    + "\n   IV        : " + new String(params.getIv())
                    + "\n   Tag Length: " + params.getTagLength()
                    + "\n   Cipher    : " + new String(params.getCipherText())
                    + "\n");
        }
        return cipherMessage;
    }

    /**
     * Method that reads the IV, Tag Length and cipher text from a composite cipher message and rebuilds the
     * Parameter Spec for a subsequent decrypt call.
     * @param cipherBuffer This is the composite cipher message which is specifically made for this class
     */

 @Override
 public synchronized void decomposeCipherMessage(byte[] cipherBuffer) {
     ByteBuffer byteBuffer = ByteBuffer.wrap(cipherBuffer);
        int ivSize = byteBuffer.getInt();
        params.setIv(new byte[ivSize]);
        byteBuffer.get(params.getIv());
        params.setTagLength(byteBuffer.getInt());
        params.setSpec(genGCM(params.tagLength, params.getIv()));
        params.setCipherText(new byte[byteBuffer.remaining()]);
        byteBuffer.get(params.getCipherText());
        if(DEBUG){
            System.out.println("decomposeCipherMessage(): Parameters:"
                    + "\n   IV Size   : " + params.getIv().length
                    + "\n   IV        : " + Arrays.toString(params.getIv())
                    + "\n   Tag Length: " + params.getTagLength()
                    + "\n   Cipher    : " + Arrays.toString(params.getCipherText())
                    + "\n");
        }

    }

    @Override
    public synchronized AlgorithmParameterSpec getParameterSpec(){ return params.getSpec();}

    /**
     * Helper class for storing the cipher parameters:GCMPSpec, IV, Tag Length,
     * Associated Data, cipher text and key
     */
    public static class CipherParameters {
        private byte[] cipherText = null;
        private byte[] iv = null;
        private byte[] aadData = null;
        private SecretKey key= null;
        private int tagLength = 0;

        GCMParameterSpec spec;

        public GCMParameterSpec getSpec() {
            return spec;
        }

        public void setSpec(GCMParameterSpec spec) {
            this.spec = spec;
        }

        public byte[] getCipherText() {
            return cipherText;
        }

        public void setCipherText(byte[] cipherText) {
            this.cipherText = cipherText;
        }

        public byte[] getIv() {
            return iv;
        }

        public void setIv(byte[] iv) {
            this.iv = iv;
        }

        public int getTagLength() {
            return tagLength;
        }

        public void setTagLength(int tagLength) {
            this.tagLength = tagLength;
        }

        public byte[] getAadData() {
            return aadData;
        }

        public void setAadData(byte[] aadData) {
            this.aadData = aadData;
        }

        public SecretKey getKey() { return key; }

        public void setKey(SecretKey key) { this.key = key; }

        public void destroy() {
            key = null;
            aadData = null;
            cipherText = null;
            iv = null;
        }
    }
}
